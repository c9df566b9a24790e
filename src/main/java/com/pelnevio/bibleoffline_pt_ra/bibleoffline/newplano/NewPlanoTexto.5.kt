package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import app.verse.adapter.CoreListAdapter
import ads.AdManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.google.android.material.snackbar.Snackbar
import ids.ViewIds
import app.bible.model.ColorButton
import app.bible.model.VerseView

class NewPlanoTexto : AppCompatActivity() {
    companion object {
        fun getPlanId(): Int = baseUrl()
    }

    private var scrollView: ScrollView? = null
    private var isEditing = false
    lateinit var planTitle: String
    lateinit var planText: String
    lateinit var downloadManager: AdManager
    private var isLoaded = false
    private var pendingIndex: Int? = null
    private var fontSize: Float? = null
    lateinit var labels: Array<String>
    private var isFirst = false
    lateinit var items: Array<String>
    private var preferences: SharedPreferences? = null
    private var isActive = false
    private lateinit var bookCodes: Array<String>
    private var typefaces = arrayOf(
        Typeface.DEFAULT,
        Typeface.MONOSPACE,
        Typeface.SANS_SERIF,
        Typeface.SERIF
    )
    private var defaultCode = "01O"
    private lateinit var currentLanguage: String

    /**
     * Builds the marker palette in a fixed order: custom colours first, then the seven built-in
     * colours, then the "more" entry last. Each call appends to colorButtons and never clears it.
     */
    private fun loadMarkers() {
        // Recuperar as ancotações salvas
        val markerYellow = preferences!!.getString("MarkerAmarelo", getString(R.string.amarelo))
        val markerRed = preferences!!.getString("MarkerVermelho", getString(R.string.vermelho))
        val markerGreen = preferences!!.getString("MarkerVerde", getString(R.string.verde))
        val markerBlue = preferences!!.getString("MarkerAzul", getString(R.string.azul))
        val markerOrange = preferences!!.getString("MarkerLaranja", getString(R.string.laranja))
        val markerPink = preferences!!.getString("MarkerRosa", getString(R.string.rosa))
        val markerViolet = preferences!!.getString("MarkerRoxo", getString(R.string.roxo))

        // retorna a lista salva
        val set = preferences!!.getStringSet("coresCustom", HashSet())

        // The default is an empty HashSet, so with no saved custom colours the loop below does
        // nothing.
        val list: MutableList<String> = set!!.toMutableList()

        //Filtra as cores da lista
        for (i in 0 until list.size) {
            //Verifica se tem nome salvo para essa cor
            val markerCustom = preferences!!.getString("namemarker_" + list[i], list[i])
            // Codes are stored without "#", so one is added before parsing. A code that
            // Color.parseColor rejects is left out of the palette.
            try {
                colorButtons.add(ColorButton(list[i], Color.parseColor("#" + list[i]), markerCustom, false, false))
            } catch (e: IllegalArgumentException) {
                // Invalid colour codes are skipped
            }

        }

        colorButtons.add(ColorButton("amarelo", resources.getColor(R.color.anotacoes_bible_offline_amarelo), markerYellow, false, false))
        colorButtons.add(ColorButton("vermelho", resources.getColor(R.color.anotacoes_bible_offline_vermelho), markerRed, false, false))
        colorButtons.add(ColorButton("verde", resources.getColor(R.color.anotacoes_bible_offline_verde), markerGreen, false, false))
        colorButtons.add(ColorButton("azul", resources.getColor(R.color.anotacoes_bible_offline_azul), markerBlue, false, false))
        colorButtons.add(ColorButton("laranja", resources.getColor(R.color.anotacoes_bible_offline_laranja), markerOrange, false, false))
        colorButtons.add(ColorButton("rosa", resources.getColor(R.color.anotacoes_bible_offline_rosa), markerPink, false, false))
        colorButtons.add(ColorButton("roxo", resources.getColor(R.color.anotacoes_bible_offline_roxo), markerViolet, false, false))
        val markerMore = getString(R.string.more)
        // Only the "more" entry is built with the fourth flag set to true.
        colorButtons.add(ColorButton("more", resources.getColor(R.color.white), markerMore, true, false))

        //Acessando o RecyclerView
        val recyclerViewCores = findViewById<RecyclerView>(ViewIds.coresRecyclerView)

        //Repassando os valores a serem exibidos no RecyclerView
        recyclerViewCores.adapter = CoreListAdapter(colorButtons, this) { selectedItem, mPosition ->
            applyMarkerColor(selectedItem, mPosition)
        }
    }

    private fun showEditDialog(editString: String, corCode: String, view: View) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.editmarker))

        // Inflate the layout for the dialog
        val dialogView = layoutInflater.inflate(R.layout.coresnewdialog, null)
        val categoryEditText = dialogView.findViewById<View>(R.id.categoryEditText) as EditText
        builder.setView(dialogView)

        categoryEditText.setText(editString)

        builder.setPositiveButton(getString(R.string.save)) { dialog, which -> saveMarkerEdit(categoryEditText, corCode, dialog, which) }
        builder.setNegativeButton(android.R.string.cancel) { dialog, which -> cancelDialog(dialog, which) }
        builder.show()
    }

    /**
     * A blank name is refused: the field shows an error, a snackbar repeats it, and the dialog
     * still closes without saving.
     */
    private fun saveMarkerEdit(categoryEditText: EditText, corCode: String, dialog: DialogInterface, which: Int) {
        val newcorCode = categoryEditText.text
        val check: Boolean = newcorCode.isBlank()
        if (check) {
            categoryEditText.error = getString(R.string.new_macador_color)
        }
        if (!check) {
            // Custom colours use keys of the form "namemarker_<code>". The name is only written if
            // that code is still in the saved "coresCustom" set.
            if (corCode.contains("namemarker_")) {
                val mpref = audioBaseUrl(this)!!
                val set = mpref.getStringSet("coresCustom", HashSet())
                val list: MutableList<String> = set!!.toMutableList()
                for (i in 0 until list.size) {
                    if (corCode == "namemarker_" + list[i]) {
                        getPrefsEditor(this)!!.putString("namemarker_" + list[i], newcorCode.toString())
                    }
                }
            } else {
                // Built-in colours use their preference key directly, such as "MarkerAmarelo".
                getPrefsEditor(this)!!.putString(corCode, newcorCode.toString())
            }
            getPrefsEditor(this)!!.commit()
            dialog.dismiss()
        } else {
            val rootLayout = findViewById<CoordinatorLayout>(ViewIds.ancRootLayout)
            // The 0 passed here is Snackbar.LENGTH_LONG.
            val snackbar = Snackbar.make(rootLayout, getString(R.string.new_macador_color), 0)
            snackbar.show()
            dialog.dismiss()
        }
    }

    private fun cancelDialog(dialog: DialogInterface, whichButton: Int) {
        dialog.cancel()
    }

    /**
     * Applies the tapped colour to every verse whose selection flag is 1, then clears all flags.
     * Any exception is printed and swallowed, and in that case the flags are not cleared.
     */
    private fun applyMarkerColor(selectedItem: ColorButton?, mPosition: Int) {
        try {
            // markerName and maker keep the values from the last selected verse. With no verse
            // selected, varAlert stays false and no snackbar appears.
            var varAlert = false
            var markerName = ""
            var maker = ""
            // Declara arrays para inicializar listas mais "dinâmicas"
            val vrsArray = ArrayList<String>()
            val txtArray = ArrayList<String>()
            var n = 0
            // Applies the chosen colour to every selected verse
            for (c in 0 until getVerseCount()) {
                if (getSelectedVerses()[c] == 1) {
                    // A null selectedItem throws here and ends up in the catch below.
                    when (selectedItem?.nomeCor!!) {
                        "amarelo" -> {
                            loaded(this, "amarelo", c)
                            markerName = audioBaseUrl(this)!!.getString("MarkerAmarelo", getString(R.string.amarelo)).toString()
                            maker = "MarkerAmarelo"
                            varAlert = true
                        }
                        "azul" -> {
                            loaded(this, "azul", c)
                            markerName = audioBaseUrl(this)!!.getString("MarkerAzul", getString(R.string.azul)).toString()
                            maker = "MarkerAzul"
                            varAlert = true
                        }
                        "verde" -> {
                            loaded(this, "verde", c)
                            markerName = audioBaseUrl(this)!!.getString("MarkerVerde", getString(R.string.verde)).toString()
                            maker = "MarkerVerde"
                            varAlert = true
                        }
                        "vermelho" -> {
                            loaded(this, "vermelho", c)
                            markerName = audioBaseUrl(this)!!.getString("MarkerVermelho", getString(R.string.vermelho)).toString()
                            maker = "MarkerVermelho"
                            varAlert = true
                        }
                        "laranja" -> {
                            loaded(this, "laranja", c)
                            markerName = audioBaseUrl(this)!!.getString("MarkerLaranja", getString(R.string.laranja)).toString()
                            maker = "MarkerLaranja"
                            varAlert = true
                        }
                        "rosa" -> {
                            loaded(this, "rosa", c)
                            markerName = audioBaseUrl(this)!!.getString("MarkerRosa", getString(R.string.rosa)).toString()
                            maker = "MarkerRosa"
                            varAlert = true
                        }
                        "roxo" -> {
                            loaded(this, "roxo", c)
                            markerName = audioBaseUrl(this)!!.getString("MarkerRoxo", getString(R.string.roxo)).toString()
                            maker = "MarkerRoxo"
                            varAlert = true
                        }
                        "more" -> {
                            val verseInfo: VerseView = callbackManager(this)!!.get(c)
                            val vrsd = verseInfo.versiculo
                            // Verse numbers and texts are collected in selection order for the
                            // CoresNew screen. n is their shared index.
                            vrsArray.add(n, vrsd)
                            val txtd = callbackManager(this)!!.get(c).texto
                            txtArray.add(n, txtd)
                            n++

                            // Tratamento para a opção "more"
                            println("Alex Entrei More 2")
                            varAlert = false
                        }
                        else -> {
                            loaded(this, selectedItem?.nomeCor.toString(), c)
                            markerName = audioBaseUrl(this)!!.getString("namemarker_" + selectedItem?.nomeCor, selectedItem?.nomeCor).toString()
                            maker = "namemarker_" + selectedItem?.nomeCor
                            varAlert = true
                        }
                    }

                    // When selButton is set, the colour just applied is replaced by "transparent"
                    // and no snackbar is shown.
                    if (selectedItem!!.selButton) {
                        loaded(this, "transparent", c)
                        varAlert = false
                    }
                }
            }

            // versículo selecionado
            if (selectedItem?.nomeCor!! == "more") {
                println("Alex Entrei More 3")
                val intMensagemDraw = Intent(this, CoresNew::class.java)
                intMensagemDraw.putExtra("radif", getSelectedVerses())
                intMensagemDraw.putExtra("livrod", getBookName())
                intMensagemDraw.putExtra("capd", getChapter())
                intMensagemDraw.putExtra("versiculoArray", vrsArray.toTypedArray())
                intMensagemDraw.putExtra("textoArray", txtArray.toTypedArray())
                intMensagemDraw.putExtra(ReflexaoTextoActivityAnimation.EXTRA_STYLE_THEME, getStyleTheme())
                intMensagemDraw.putExtra(ReflexaoTextoActivityAnimation.EXTRA_NIGHT_THEME, getNightTheme())
                intMensagemDraw.putExtra(ReflexaoTextoActivityAnimation.EXTRA_LINE_SPACING, getLineSpacing())
                // getPlanId() serves as the request code for the result.
                startActivityForResult(intMensagemDraw, getPlanId())
                println("Alex Entrei More 4")
                varAlert = false
            }

            // Fim versículo selecionado
            // Notify the adapter for all views
            getVerseAdapter(this)!!.notifyDataSetChanged()
            for (c in 0 until getVerseCount()) {
                getSelectedVerses()[c] = 0
            }
            hasFocus(this)
            playPrevious(this)
            backupManager(this)!!.dataChanged()
            if (varAlert) {
                val rootLayout = findViewById<CoordinatorLayout>(ViewIds.ancRootLayout)
                val messageText = getString(R.string.snackmarkertext)
                val formattedText = String.format(messageText, markerName)
                // -1 is Snackbar.LENGTH_SHORT, which replaces the LENGTH_LONG given to make.
                val snackbar = Snackbar.make(rootLayout, formattedText, 0).setDuration(-1)
                val actionText = getString(R.string.eanotacoes_editar)
                // The edit action receives the display name and its preference key, and
                // saveMarkerEdit uses that key to pick which name to overwrite.
                snackbar.setAction(actionText) { view -> showEditDialog(markerName, maker, view) }
                snackbar.show()
            }
        } catch (e: Exception) {
            println("Alex " + e.localizedMessage)
        }
    }
    private var colorButtons = arrayListOf<ColorButton>()
    private val handler = Handler()

}
