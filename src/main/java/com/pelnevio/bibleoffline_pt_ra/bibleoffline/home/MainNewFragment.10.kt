package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import app.verse.adapter.CoreListAdapter
import ads.AdManager
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.snackbar.Snackbar
import app.bible.model.ColorButton

// Marker colour list, marker edit dialog and refresh of the verse list after a marker is chosen.
// Members used here that are declared in the rest of the class:
// fun getRadif(): IntArray
// fun getChapter(): Int
// fun getBookId(): String
// fun getVerseCount2(): Int
// fun invokeRefresh()
// fun invokeResetPanels()
// fun showVerse(s: String, i1: Int)
// var prefsEditor: SharedPreferences.Editor?
// var mModelVerses: List<VerseView>?
// var versesController: VerseAdapter?
class MainNewFragment : Fragment() {

    companion object

    private var requestCodeJob = 0

    lateinit var audioService: AudioPlaybackService
    lateinit var adManager: AdManager

    private var isLoaded = false

    lateinit var versiculo: Array<String>

    private var interstitialAd: InterstitialAd? = null

    private var viewHolder: RecyclerView.a0? = null

    // Control of markers
    private var prefs: SharedPreferences? = null

    //NOVO BACKUP
    private var backupManager: BackupManager? = null

    private lateinit var mainView: View
    private var container: ViewGroup? = null

    private var pendingFlag: Boolean? = null

    private var verseItems: ArrayList<ColorButton> = ArrayList()

    private val subscribeClickListener: View.OnClickListener = SubscribeClickListener()

    inner class SubscribeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // The subscribe screen is started from the clicked view's context, so this listener
            // does not depend on the fragment being attached.
            val intent = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(intent)
        }
    }

    /**
     * Buttons are appended to verseItems, which this method does not clear; each call adds the
     * full set again.
     */
    fun loadMarkers() {
        // Each built-in label is the user's saved name, or the localized default when none was
        // saved.
        val amarelo = prefs!!.getString("MarkerAmarelo", this.getString(R.string.amarelo))
        val vermelho = prefs!!.getString("MarkerVermelho", this.getString(R.string.vermelho))
        val verde = prefs!!.getString("MarkerVerde", this.getString(R.string.verde))
        val azul = prefs!!.getString("MarkerAzul", this.getString(R.string.azul))
        val laranja = prefs!!.getString("MarkerLaranja", this.getString(R.string.laranja))
        val rosa = prefs!!.getString("MarkerRosa", this.getString(R.string.rosa))
        val roxo = prefs!!.getString("MarkerRoxo", this.getString(R.string.roxo))

        // ;NEW COLOR
        val cores = prefs!!.getStringSet("coresCustom", HashSet())!!
        // The set has no defined order, so custom buttons can appear in any order. They always
        // come before the seven built-in colours and "more".
        val arrayList3: ArrayList<String> = ArrayList(cores)
        val sizeArray = arrayList3.size
        var i1 = 0
        while (i1 < sizeArray) {
            // A custom marker without a saved name is labelled with its own hex code, for example
            // "FF8800".
            val name = prefs!!.getString("namemarker_" + arrayList3[i1], arrayList3.get(i1))
            try {
                // Entries are stored without '#'. A value parseColor rejects throws and is
                // skipped, so it gets no button.
                val corint = Color.parseColor("#" + arrayList3[i1])
                verseItems.add(ColorButton(arrayList3[i1], corint, name, false, false))
            } catch (e: Exception) {
            }
            i1++
        }
        // ;NEW COLOR

        // Built-in colors and the "more" button
        verseItems.add(
            ColorButton(
                "amarelo",
                resources.getColor(R.color.anotacoes_bible_offline_amarelo),
                amarelo,
                false,
                false
            )
        )
        verseItems.add(
            ColorButton(
                "vermelho",
                resources.getColor(R.color.anotacoes_bible_offline_vermelho),
                vermelho,
                false,
                false
            )
        )
        verseItems.add(
            ColorButton(
                "verde", resources.getColor(R.color.anotacoes_bible_offline_verde),
                verde,
                false,
                false
            )
        )
        verseItems.add(
            ColorButton(
                "azul", resources.getColor(R.color.anotacoes_bible_offline_azul),
                azul,
                false,
                false
            )
        )
        verseItems.add(
            ColorButton(
                "laranja",
                resources.getColor(R.color.anotacoes_bible_offline_laranja),
                laranja,
                false,
                false
            )
        )
        verseItems.add(
            ColorButton(
                "rosa",
                resources.getColor(R.color.anotacoes_bible_offline_rosa),
                rosa,
                false,
                false
            )
        )
        verseItems.add(
            ColorButton(
                "roxo", resources.getColor(R.color.anotacoes_bible_offline_roxo),
                roxo,
                false,
                false
            )
        )
        // "more" is added last, so it is always the final cell of the grid.
        verseItems.add(ColorButton("more", resources.getColor(R.color.white), getString(R.string.more), true, false))

        // Create a CoreListAdapter object with colors
        val myGrid = mainView.findViewById<View>(R.id.color_grid) as RecyclerView

        val context: Context = requireContext()

        // This runs for one tapped button. It applies it to every verse whose radif entry is 1,
        // then clears the selection, refreshes, notifies backup and offers a rename snackbar.
        val onColorClick: (ColorButton?, Int) -> Unit = { bt: ColorButton?, position: Int ->
            try {
                val testeVers = ArrayList<String>()
                val testeVersBook = ArrayList<String>()
                var otherFileKnown: Boolean? = false

                var editString = ""
                // editString and corCode end up holding the values from the last selected verse;
                // every selected verse uses the same button, so they match. corCode is the
                // preference key that the rename dialog writes to.
                var corCode = ""
                // radif must hold at least this many entries, or the read below throws and ends in
                // the catch.
                val length = getVerseCount2()
                var blocks = 0

                for (index in 0 until length) {
                    if (getRadif()[index] == 1) {
                        when (bt?.nomeCor!!) {
                            "amarelo" -> {
                                showVerse("amarelo", index)
                                editString =
                                    prefs?.getString(
                                        "MarkerAmarelo",
                                        this.getString(R.string.amarelo)
                                    )
                                        .toString()
                                corCode = "MarkerAmarelo"
                                otherFileKnown = true
                            }

                            "azul" -> {
                                showVerse("azul", index)
                                editString =
                                    prefs?.getString("MarkerAzul", this.getString(R.string.azul))
                                        .toString()
                                corCode = "MarkerAzul"
                                otherFileKnown = true
                            }

                            "verde" -> {
                                showVerse("verde", index)
                                editString =
                                    prefs?.getString("MarkerVerde", this.getString(R.string.verde))
                                        .toString()
                                corCode = "MarkerVerde"
                                otherFileKnown = true
                            }

                            "vermelho" -> {
                                showVerse("vermelho", index)
                                editString =
                                    prefs?.getString(
                                        "MarkerVermelho",
                                        this.getString(R.string.vermelho)
                                    )
                                        .toString()
                                corCode = "MarkerVermelho"
                                otherFileKnown = true
                            }

                            "laranja" -> {
                                showVerse("laranja", index)
                                editString =
                                    prefs?.getString(
                                        "MarkerLaranja",
                                        this.getString(R.string.laranja)
                                    )
                                        .toString()
                                corCode = "MarkerLaranja"
                                otherFileKnown = true
                            }

                            "rosa" -> {
                                showVerse("rosa", index)
                                editString =
                                    prefs?.getString("MarkerRosa", this.getString(R.string.rosa))
                                        .toString()
                                corCode = "MarkerRosa"
                                otherFileKnown = true
                            }

                            "roxo" -> {
                                showVerse("roxo", index)
                                editString =
                                    prefs?.getString("MarkerRoxo", this.getString(R.string.roxo))
                                        .toString()
                                corCode = "MarkerRoxo"
                                otherFileKnown = true
                            }

                            "more" -> {
                                // CORESNEW
                                testeVers.add(blocks, mModelVerses!![index].versiculo)
                                testeVersBook.add(blocks, mModelVerses!![index].texto)
                                blocks++ // indice do array
                                println("Teodoro Entrei More 2")
                                otherFileKnown = false
                            }

                            else -> {
                                // New Colors

                                showVerse(bt.nomeCor.toString(), index)

                                editString =
                                    prefs?.getString("namemarker_" + bt.nomeCor, bt.nomeCor)
                                        .toString()
                                corCode = "namemarker_" + bt.nomeCor
                                otherFileKnown = true
                            }
                        }

                        // When the tapped button is already selected, the colour just applied is
                        // replaced with "transparent", so a second tap on the same colour clears
                        // the marker. No rename is offered.
                        if (bt.selButton) {
                            showVerse("transparent", index)
                            otherFileKnown = false
                        }
                    }

                }
                if (bt?.nomeCor!! == "more") {
                    println("Teodoro Entrei More 3")

                    invokeResetPanels()
                    invokeRefresh()
                    val intentcolor = Intent(activity, CoresNew::class.java)
                    // radif is put into the intent before the loop below zeroes it, so CoresNew
                    // receives the selection as it was at the tap.
                    intentcolor.putExtra("radif", getRadif())
                    intentcolor.putExtra("livrod", getBookId())
                    intentcolor.putExtra("capd", getChapter())
                    intentcolor.putExtra("versiculoArray", testeVers.toTypedArray())
                    intentcolor.putExtra("textoArray", testeVersBook.toTypedArray())
                    startActivity(intentcolor)
                    otherFileKnown = false
                    println("Teodoro Entrei More 4")
                }

                // Notified once, after all showVerse calls, instead of once per verse.
                versesController!!.notifyDataSetChanged()

                val length2 = getVerseCount2()
                // Reseta o array
                for (index in 0 until length2) {
                    // The selection is cleared for every button, including "more", once the
                    // colours and the intent have been handled.
                    getRadif()[index] = 0
                }
                invokeResetPanels()
                invokeRefresh()

                // Avisa o BackupManager de que os dados mudaram
                backupManager!!.dataChanged()

                // This is true only if at least one verse was selected, the button was a named or
                // custom colour, and that button's selButton was false. "more", an empty selection
                // and a selected button show no snackbar.
                if (otherFileKnown == true) {
                    Snackbar.make(
                        mainView.findViewById<View>(R.id.snack) as CoordinatorLayout,
                        String.format(getString(R.string.snackmarkertext), editString),
                        Snackbar.LENGTH_LONG
                    ).setActionTextColor(Color.WHITE)
                        .setAction(getString(R.string.eanotacoes_editar)) {
                            val alertMarker = AlertDialog.Builder(requireActivity())
                            alertMarker.setTitle(getString(R.string.editmarker))

                            // Infla o layout do diálogo e obtém a referência para o EditText
                            val layoutInflaterAssets = this.layoutInflater
                            // Passing a null root gives the dialog's view its own layout
                            // parameters; the AlertDialog places it.
                            val layoutve = layoutInflaterAssets.inflate(R.layout.coresnewdialog, null)
                            val categoryEditText = layoutve.findViewById<View>(R.id.categoryEditText) as EditText
                            alertMarker.setView(layoutve)

                            categoryEditText.setText(editString)

                            // Define o botão de salvar
                            alertMarker.setPositiveButton(getString(R.string.save)) { dialog, _ ->
                                val newCategory = categoryEditText.text

                                if (!newCategory.isBlank()) {
                                    // Custom markers are renamed only while their hex code is
                                    // still in coresCustom. If the colour was removed meanwhile,
                                    // nothing is written, but commit and dismiss still run.
                                    if (corCode.contains("namemarker_")) {
                                        val cores = prefs!!.getStringSet("coresCustom", HashSet())!!
                                        val arrayList3: ArrayList<String> = ArrayList(cores)
                                        val sizeArray = arrayList3.size
                                        var i1 = 0
                                        while (i1 < sizeArray) {
                                            // This needs an exact match on the full key; a hex
                                            // code that merely shares a prefix is not renamed.
                                            if (corCode.contentEquals("namemarker_" + arrayList3.get(i1))) {
                                                prefsEditor!!.putString(
                                                    "namemarker_" + arrayList3.get(i1),
                                                    newCategory.toString()
                                                )
                                            }
                                            i1++
                                        }
                                    } else {
                                        prefsEditor!!.putString(corCode, newCategory.toString())
                                    }
                                    // commit writes synchronously, so the new name is stored
                                    // before the dialog closes and before loadMarkers reads it
                                    // again.
                                    prefsEditor!!.commit()

                                    dialog.dismiss()
                                }

                                // Exibe uma mensagem de erro se o campo estiver vazio
                                if (newCategory.isBlank()) {
                                    categoryEditText.error = getString(R.string.new_macador_color)
                                    val snack = Snackbar.make(
                                        mainView.findViewById<View>(R.id.snack) as CoordinatorLayout,
                                        getString(R.string.new_macador_color),
                                        Snackbar.LENGTH_LONG
                                    )
                                    snack.show()
                                    dialog.dismiss()
                                }
                            }

                            // Define o botão de cancelar
                            alertMarker.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }

                            // Exibe o diálogo na tela
                            alertMarker.show()
                        }
                        .show()
                }
            } catch (e: Exception) {
                // Any exception ends the handler here, including a null button at the when or a
                // null prefs, mModelVerses or versesController. Steps not yet reached, such as
                // clearing radif and the backup notice, are then skipped.
                println("Teodoro " + e.localizedMessage)
            }

        }

        // The adapter receives the same list instance that loadMarkers filled.
        myGrid.adapter = CoreListAdapter(verseItems, context, onColorClick)
    }
}
