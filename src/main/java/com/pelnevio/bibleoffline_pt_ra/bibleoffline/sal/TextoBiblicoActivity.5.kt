package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import app.progress.ActivityResultHandler
import app.bible.model.ColorButton
import app.verse.adapter.CoreListAdapter
import ads.AdManager
import ids.ViewIds
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

class TextoBiblicoActivity : AppCompatActivity() {


    @JvmField
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private val typefaces = arrayOf(Typeface.DEFAULT,
        Typeface.MONOSPACE,
        Typeface.SANS_SERIF,
        Typeface.SERIF)

    private lateinit var audioBaseUrl: String
    private lateinit var book: String
    private lateinit var colorButtons: java.util.ArrayList<ColorButton>
    private var prefs: SharedPreferences? = null
    private lateinit var timeVerses: Array<String>
    private var autoScroll = false
    private var audioAvailable = false
    private var endIndex: Int? = null
    private var isTimerOn: Boolean? = null
    private var hasNotes = false


    lateinit var container: LinearLayout
    lateinit var adapter: ActivityResultHandler
    lateinit var bookNames: Array<String>
    lateinit var bannerAd: AdManager
    lateinit var pauseFab: FloatingActionButton

    lateinit var bookCodeText: String
    private lateinit var textNotas: TextView


    companion object {
        private lateinit var LOG_TAG: String
        private lateinit var OPTIONS_TITLE: String
    }

    // Fills the marker colour list and sets the callback that applies a marker to the selected verses.
    private fun loadMarkers() {
        // These keys are read again in invoke and written by saveMarkerName, so all three places
        // must use the same key names.
        val marker1 = prefs!!.getString("MarkerAmarelo", getString(R.string.amarelo))
        val marker2 = prefs!!.getString("MarkerVermelho", getString(R.string.vermelho))
        val marker3 = prefs!!.getString("MarkerVerde", getString(R.string.verde))
        val marker4 = prefs!!.getString("MarkerAzul", getString(R.string.azul))
        val marker5 = prefs!!.getString("MarkerLaranja", getString(R.string.laranja))
        val marker6 = prefs!!.getString("MarkerRosa", getString(R.string.rosa))
        val marker7 = prefs!!.getString("MarkerRoxo", getString(R.string.roxo))


        // Load all the custom color markers here
        val stringSet = prefs!!.getStringSet("coresCustom", HashSet())
        // Copied into a new list because the set returned by SharedPreferences must not be
        // modified. The order of a HashSet is not defined, so custom markers can appear in any
        // order; a missing key gives an empty set and no custom buttons.
        val colorsArr: ArrayList<String> = ArrayList(stringSet!!)

        for (i in colorsArr.indices) {
            // A custom marker with no saved name is labelled with its own hex code.
            val marker8 = prefs!!.getString(("namemarker_" + colorsArr.get(i)), colorsArr.get(i))
            // Each stored entry must be a hex colour without "#", for example "FF5722". Any other
            // value makes Color.parseColor throw, and the marker list is never built.
            colorButtons.add(ColorButton(colorsArr.get(i), Color.parseColor("#" + colorsArr.get(i)), marker8, false, false))
        }

        // Custom markers come first, then the seven built-in ones, with "more" always last.
        colorButtons.add(ColorButton("amarelo", this.getResources().getColor(R.color.anotacoes_bible_offline_amarelo), marker1, false, false))
        colorButtons.add(ColorButton("vermelho", this.getResources().getColor(R.color.anotacoes_bible_offline_vermelho), marker2, false, false))
        colorButtons.add(ColorButton("verde", this.getResources().getColor(R.color.anotacoes_bible_offline_verde), marker3, false, false))
        colorButtons.add(ColorButton("azul", this.getResources().getColor(R.color.anotacoes_bible_offline_azul), marker4, false, false))
        colorButtons.add(ColorButton("laranja", this.getResources().getColor(R.color.anotacoes_bible_offline_laranja), marker5, false, false))
        colorButtons.add(ColorButton("rosa", this.getResources().getColor(R.color.anotacoes_bible_offline_rosa), marker6, false, false))
        colorButtons.add(ColorButton("roxo", this.getResources().getColor(R.color.anotacoes_bible_offline_roxo), marker7, false, false))
        colorButtons.add(ColorButton("more", this.getResources().getColor(R.color.white), getString(R.string.more), true, false))

        val list = `_$_findCachedViewById`(ViewIds.markerColorList) as RecyclerView

        // Called by CoreListAdapter with the tapped button and its position. The position is not
        // used; the selected verses decide what is changed.
        val adapterCallback: Function2<ColorButton?, Int, Unit> = object : Function2<ColorButton?, Int, Unit> {
            private fun showEditDialog(editString: String, corCode: String, view: View?) {
                val builder = AlertDialog.Builder(this@TextoBiblicoActivity)
                builder.setTitle(this@TextoBiblicoActivity.getString(R.string.editmarker))

                // Inflate dialog view
                val inflater = this@TextoBiblicoActivity.getLayoutInflater()
                val dialogView = inflater.inflate(R.layout.coresnewdialog, null)
                val inputField = dialogView.findViewById<View>(R.id.categoryEditText) as EditText

                builder.setView(dialogView)
                inputField.setText(editString) // set current name
                // Set buttons
                builder.setPositiveButton(this@TextoBiblicoActivity.getString(R.string.save),
                { dialog, which -> saveMarkerName(inputField, corCode, dialog, which) })

                builder.setNegativeButton(android.R.string.cancel,
                { dialog, i -> cancelDialog(dialog, i) }
                )
                builder.show()
            }

            private fun saveMarkerName(
                inputField: EditText,
                corCode: String,
                dialog: android.content.DialogInterface,
                which: Int
            ) {
                val newName = inputField.text.toString()
                // Validate
                if (newName.isBlank()) {
                    inputField.error = this@TextoBiblicoActivity.getString(R.string.new_macador_color)
                    val snackbar = Snackbar.make(`_$_findCachedViewById`(ViewIds.snack) as CoordinatorLayout,
                        this@TextoBiblicoActivity.getString(R.string.new_macador_color), Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    // Custom marker keys are "namemarker_" plus the hex code. A name is written
                    // only if that code is still in "coresCustom"; otherwise nothing is written,
                    // but the commit below still runs.
                    if (corCode.contains("namemarker_")) {
                        val stringSet = prefs!!.getStringSet("coresCustom", HashSet())
                        val colorsArr: ArrayList<String> = ArrayList(stringSet!!)

                        var i = 0
                        val len = colorsArr.size
                        while (i < len) {
                            if (corCode.contentEquals("namemarker_" + colorsArr[i])) {
                                prefsEditor!!.putString(("namemarker_" + colorsArr[i]), inputField.text.toString())
                            }
                            i++
                        }
                    } else {
                        // Built-in markers are saved under their "Marker…" key, for example
                        // "MarkerAzul".
                        prefsEditor!!.putString(corCode, inputField.text.toString())
                    }
                    prefsEditor!!.commit()
                }
                // Dismissed in both branches, so a blank name closes the dialog and keeps the old
                // name.
                dialog.dismiss()
            }

            private fun cancelDialog(dialog: android.content.DialogInterface, which: Int) {
                dialog.cancel()
            }

            override fun invoke(button: ColorButton?, positoin: Int) {

                try {
                    val verseArrayList = ArrayList<String>()
                    val textoArrayList = ArrayList<String>()

                    var selectedLoop = false
                    var colorName = ""
                    var stringName = ""
                    var counterAdded = 0
                    var i = 0
                    val count = getVerseIndex()

                    while (i < count) {
                        // A value of 1 marks a selected verse; only those verses are changed.
                        if (getRadifIndexes()[i] == 1) {
                            // A null button throws here, and the catch below swallows it.
                            if (button?.nomeCor!!.contentEquals("amarelo")) {
                                selectedLoop = true
                                setMarkerColor("amarelo", i)
                                colorName = prefs!!.getString("MarkerAmarelo", this@TextoBiblicoActivity.getString(R.string.amarelo)).toString()
                                stringName = "MarkerAmarelo"
                            } else if (button?.nomeCor!!.contentEquals("azul")) {
                                selectedLoop = true
                                setMarkerColor("azul", i)
                                colorName = prefs!!.getString("MarkerAzul", this@TextoBiblicoActivity.getString(R.string.azul)).toString()
                                stringName = "MarkerAzul"
                            } else if (button?.nomeCor!!.contentEquals("verde")) {
                                selectedLoop = true
                                setMarkerColor("verde", i)
                                colorName = prefs!!.getString("MarkerVerde", this@TextoBiblicoActivity.getString(R.string.verde)).toString()
                                stringName = "MarkerVerde"
                            } else if (button?.nomeCor!!.contentEquals("vermelho")) {
                                selectedLoop = true
                                setMarkerColor("vermelho", i)
                                colorName = prefs!!.getString("MarkerVermelho", this@TextoBiblicoActivity.getString(R.string.vermelho)).toString()
                                stringName = "MarkerVermelho"
                            } else if (button?.nomeCor!!.contentEquals("laranja")) {
                                selectedLoop = true
                                setMarkerColor("laranja", i)
                                colorName = prefs!!.getString("MarkerLaranja", this@TextoBiblicoActivity.getString(R.string.laranja)).toString()
                                stringName = "MarkerLaranja"
                            } else if (button?.nomeCor!!.contentEquals("rosa")) {
                                selectedLoop = true
                                setMarkerColor("rosa", i)
                                colorName = prefs!!.getString("MarkerRosa", this@TextoBiblicoActivity.getString(R.string.rosa)).toString()
                                stringName = "MarkerRosa"
                            } else if (button?.nomeCor!!.contentEquals("roxo")) {
                                selectedLoop = true
                                setMarkerColor("roxo", i)
                                colorName = prefs!!.getString("MarkerRoxo", this@TextoBiblicoActivity.getString(R.string.roxo)).toString()
                                stringName = "MarkerRoxo"
                            } else if (button?.nomeCor!!.contentEquals("more")) {
                                val verse = mModelVerses!![i].versiculo
                                // counterAdded keeps the verse and text lists index-aligned, so
                                // entry n in both arrays is the same verse.
                                verseArrayList.add(counterAdded, verse)
                                val text = mModelVerses!![i].texto
                                textoArrayList.add(counterAdded, text)
                                counterAdded++
                                println("Renzo Entrei More 2")
                                selectedLoop = false
                            } else {
                                selectedLoop = true
                                setMarkerColor(button?.nomeCor.toString(), i)
                                colorName = prefs!!.getString(("namemarker_" + button?.nomeCor), button?.nomeCor).toString()
                                stringName = "namemarker_" + button?.nomeCor
                            }
                            // When selButton is set, the colour just applied is replaced with
                            // "transparent" and no snackbar is shown.
                            if (button.selButton) {
                                selectedLoop = false
                                setMarkerColor("transparent", i)
                            }
                        }
                        i++
                    }

                    // The selection array is added to the intent and the activities are started
                    // before the reset loop below clears it.
                    if (button?.nomeCor!!.contentEquals("more")) {
                        println("Renzo Entrei More 3")
                        val intent = Intent(this@TextoBiblicoActivity, CoresNew::class.java)
                        intent.putExtra("radif", getRadifIndexes())
                        intent.putExtra("livrod", getBookKey())
                        intent.putExtra("capd", getCurrentChapter()!!)
                        intent.putExtra("versiculoArray", verseArrayList.toTypedArray())
                        intent.putExtra("textoArray", textoArrayList.toTypedArray())
                        intent.putExtra("bibleoffline.sal.LIVRO", getBookKey())
                        intent.putExtra("bibleoffline.sal.CAP", getVersionName())
                        intent.putExtra("bibleoffline.sal.VER", getBookName())
                        intent.putExtra("bibleoffline.sal.BOL", true)
                        // The current activity's own intent is started first, then CoresNew, so
                        // CoresNew ends up on top.
                        this@TextoBiblicoActivity.startActivity(this@TextoBiblicoActivity.getIntent())
                        this@TextoBiblicoActivity.startActivity(intent)
                        println("Renzo Entrei More 4")
                        selectedLoop = false
                    }

                    val adapter: RecyclerView.Adapter<*> = versesAdapter!!
                    adapter.notifyDataSetChanged()

                    // The selection is cleared after every tap, whichever button was pressed.
                    i = 0
                    val len = getVerseIndex()
                    while (i < len) {
                        getRadifIndexes()[i] = 0
                        i++
                    }
                    refreshTitle()
                    refreshAudioTimer()

                    // Markers have changed, so a backup is requested.
                    val manager = backupManager!!
                    manager.dataChanged()
                    // colorName and stringName come from the last selected verse processed. With
                    // no verse selected, selectedLoop stays false and no snackbar is shown.
                    if (selectedLoop) {
                        val realContent = `_$_findCachedViewById`(ViewIds.snack) as CoordinatorLayout
                        val mensage = String.format(this@TextoBiblicoActivity.getString(R.string.snackmarkertext), colorName)

                        val snackbar = Snackbar.make(realContent, mensage, Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE)
                        // The edit action reopens the name dialog for the marker just applied,
                        // using its preference key.
                        snackbar.setAction(this@TextoBiblicoActivity.getString(R.string.eanotacoes_editar)) { showEditDialog(colorName, stringName, it) }
                        snackbar.show()
                    }
                } catch (e: Exception) {
                    println("Renzo " + e.localizedMessage)
                }
            }
        }

        list.adapter = CoreListAdapter(colorButtons, this, adapterCallback)
    }


}
