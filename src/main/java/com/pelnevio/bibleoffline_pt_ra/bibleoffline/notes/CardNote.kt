package com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes

import android.app.backup.BackupManager
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import app.bible.ui.AppUtils
import app.bible.ui.LangEntry
import app.bible.ui.NotesAdapter

import java.util.ArrayList
import java.util.Collections
import java.util.Locale

/**
 * Atividade que exibe todas as notas do usuário em um RecyclerView.
 * Suporta filtragem por pesquisa e exclusão de todas as notas.
 */
class CardNote : AppCompatActivity(), SearchView.OnQueryTextListener {

    // Nomes dos arquivos do fragmento
    private val prefsName = "Options"
    private val fragmentTag = "NOTES_FRAGMENT"

    // Utilitários de SharedPreferences
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null

    // Utilitários de Recursos
    private var bookNames: Array<String>? = null

    // Dados da tabela de dados selecionada
    private var noteKeys: MutableList<String>? = null
    private var labels: Array<String>? = null
    private var bookIds: Array<String>? = null
    private var chapters: Array<Int?>? = null
    private var verses: Array<Int?>? = null
    private var cardNotesInfo: MutableList<LangEntry>? = null

    // Configuração de prefixos
    private var bibleVersion: String? = null
    private var noNotes = false
    private var mode: Int = 0

    // Vinculações de visualização
    private var notesAdapter: NotesAdapter? = null

    // Visualização do anúncio
    private var adView: AdView? = null
    private var container: ViewGroup? = null
    private var adsRemoved = false
    private var adRequested = false

    private var backupManager: BackupManager? = null

    /**
     * Create notes list from saved local notes with content previews
     */
    private fun createNotesList(labels: Array<String>): List<LangEntry> {
        //Create list to hold Saved Notes entries
        cardNotesInfo = ArrayList()
        // Any exception stops building, and the entries added so far are still returned. A blank
        // bookId left in an unfilled slot ends the list at that point.
        try {
            var counter = 0
            // Create a note object for every saved note
            for (label in labels) {
                // Create note object to hold data
                val notas = LangEntry()
                // Set note content
                notas.content = label

                // Creates note titles
                if (noNotes) {
                    notas.reference = ""
                } else {
                    // The numeric book id is used directly as an index into bookNames. For
                    // example, "2" gives bookNames[2] + " 10:1".
                    notas.reference =
                        (bookNames!![Integer.valueOf(bookIds!![counter])] + " "
                                + chapters!![counter] + ":" + verses!![counter])
                }
                // Set book id, chapter id and verse id
                notas.bookId = Integer.valueOf(bookIds!![counter])
                notas.chapter = chapters!![counter]
                notas.verse = verses!![counter]

                // Add note object to list
                cardNotesInfo!!.add(notas)
                counter += 1
            }
        } catch (e: Exception) {
        }

        // Return note list
        return cardNotesInfo!!
    }

    private fun filterNotes(notes: List<LangEntry>, query: String?): List<LangEntry> {
        // Instantiate variables
        var query = query
        val lowerCaseQuery: String
        val filteredNoteModelList: MutableList<LangEntry> = ArrayList()

        // Ensure query is lowercase
        lowerCaseQuery = query!!.lowercase(Locale.getDefault())

        // do for every part of note
        for (notes in notes) {
            // Extract content and ensure it is in lower case
            val content = notes.getNota().lowercase(Locale.getDefault())
            val titulo = notes.getTitle().lowercase(Locale.getDefault())
            // Check if note contains search query
            if (content.contains(lowerCaseQuery) || titulo.contains(lowerCaseQuery)) {
                // Note matches search add it to return list
                filteredNoteModelList.add(notes)
            }
        }

        // Return filtered list
        return filteredNoteModelList
    }

    /**
     * Gets the ad size according to screen width.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display: Display = this.getWindowManager().getDefaultDisplay()
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels: Float =
            findViewById<FrameLayout>(R.id.adViewContainer).getWidth().toFloat()
        // The container width is 0 before its first layout, so the full screen width is used
        // instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        // Adaptive banners take a width in dp. For example, 1080 px / 2.75 density = 392 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Gerencia a configuração de visibilidade para banners e carrega um determinado banner.
     */
    private fun loadBanner() {
        adView!!.setAdUnitId(getString(R.string.banner_vazios))
        adView!!.setAdSize(getAdSize())
        val adRequest: AdRequest = AdRequest.Builder()
            .build()

        // Start loading the ad in the background.
        adView!!.loadAd(adRequest)
    }

    private fun loadBannerOnLayout(obj: CardNote){
        // The global layout listener fires on every layout pass. This flag limits the banner to a
        // single request.
        if (!obj.adRequested) {
            obj.adRequested = true
            obj.loadBanner()
        }
    }

    /**
     * Function to handle deleting all the notes
     */
    private fun showDeleteDialog() {
        val obj = this
        val builder = AlertDialog.Builder(this)
        // Set the builder message, positive, and negative button properties
        builder.setTitle(getString(R.string.deleteall))
            .setMessage(getString(R.string.deletenotes))
            .setPositiveButton(android.R.string.yes) { _, _ ->
                // Get notes saved preferences
                var key: String? = null
                // Every key containing "anotacoes_" is removed. Other options in the same file are
                // kept.
                val prefsMap = obj.prefs!!.all
                for (entry in prefsMap.keys) {
                    // Extract only notes keys
                    key = entry
                    if (key!!.contains("anotacoes_")) {
                        // found notes preference so delete
                        obj.prefsEditor!!.remove(key)
                    }
                }
                // Make prefs editor save changes
                obj.prefsEditor!!.commit()
                // Notify the backup manager that the preferences changed
                obj.backupManager!!.dataChanged()
                // Refresh the activity to show all notes have been deleted
                obj.recreate()
            }
            .setNegativeButton(android.R.string.no) { _, _ ->
                // didn't want to delete so do nothing
            }
            .show()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set up the backup manager object so Saved Notes can be backed up
        backupManager = BackupManager(this)

        // Get user preferences
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE)
        bibleVersion = prefs?.getString(
            "versaob",
            getString(R.string.versaob)
        )
        bookNames = AppUtils.getBookNames(
            bibleVersion,
            this
        )
        mode = prefs?.getInt("modo", 0) ?: 0
        adsRemoved = prefs?.getBoolean("compra_noads", false) ?: false
        // Create editable preferences
        prefsEditor = prefs?.edit()

        // Set theme
        if (mode >= 1) {
            setTheme(
                AppUtils.themeForMode(
                    mode,
                    true
                )
            )
        }

        // Inflate layout for fragment
        setContentView(R.layout.cardnotesfragment)

        // Count the saved notes
        var notesAvailable = 0
        // Get notes saved preferences
        var key: String?
        val prefsMap = prefs!!.all
        // contains() is used, not a prefix test, so any key with "anotacoes_" anywhere in it
        // counts as a note. The delete dialog uses the same rule.
        for (s in prefsMap.keys) {
            key = s
            if (key!!.contains("anotacoes_")) {
                // Found a note preference, increment count
                notesAvailable++
            }
        }

        // Check if any notes are available
        if (notesAvailable == 0) {
            // No notes available so create empty list
            this.labels = arrayOf("")
            this.bookIds = arrayOf("")
            chapters = arrayOfNulls(1)
            verses = arrayOfNulls(1)

            // Create empty notes content details
            bookIds!![0] =
                AppUtils.getBookIndex(
                    prefs?.getString(
                        "livro",
                        "01O"
                    )
                ).toString()
            chapters!![0] = prefs?.getInt("cap", 1) ?: 1
            verses!![0] = prefs?.getInt("ver", 1) ?: 1
            labels!![0] = getString(R.string.resultado2)
            noNotes = true
        } else {
            // Create list to hold existing notes
            noteKeys = ArrayList()
            // notesAvailable notes found so extract the data from them
            noNotes = false
            for (s in prefsMap.keys) {
                // Get all notes preferences
                key = s
                if (key!!.contains("anotacoes_")) {
                    // Found a note preference, add to list
                    try {
                        Log.v("Notas 0", key)
                        // A key such as "anotacoes_2_10_1" splits into ["anotacoes", "2", "10",
                        // "1"], giving book, chapter and verse at indexes 1 to 3. A key with fewer
                        // parts throws here, so it is logged and skipped.
                        val notesStart = key.split("_").toTypedArray()
                        Log.v("Notas 0", notesStart.size.toString() + "")
                        // A "null" segment is read as 1 so that toInt() does not throw and drop
                        // the note.
                        if (notesStart[1] == "null") notesStart[1] = "1"
                        if (notesStart[2] == "null") notesStart[2] = "1"
                        if (notesStart[3] == "null") notesStart[3] = "1"
                        // Zero-padding makes the later string sort follow numeric order:
                        // "anotacoes_2_10_1" becomes "anotacoes_002_010_001", so book 10 sorts
                        // after book 2 and not before it.
                        val notesID1 = String.format("%03d", notesStart[1].toInt())
                        val notesID2 = String.format("%03d", notesStart[2].toInt())

                        Log.v("Notas 100", "Nao deu pau")
                        val notesID3 = String.format("%03d", notesStart[3].toInt())

                        Log.v("Notas 101", "Deu pau")
                        this.noteKeys!!.add("anotacoes_" +
                                notesID1 + "_" +
                                notesID2 + "_" +
                                notesID3)
                    } catch (e: Exception) {
                        Log.v("Notas 0", e.toString())
                    }
                }
            }
            // Keys are sorted before the arrays are filled, so the list shows notes ordered by
            // book, chapter and verse.
            try {
                noteKeys?.let { noteKeys ->
                    Collections.sort(noteKeys) }
                //Instantiate Lists and Array lengths based on number of Notes Available
                labels = Array(notesAvailable) { "" }
                bookIds = Array(notesAvailable) { "" }
                chapters = arrayOfNulls(notesAvailable)
                verses = arrayOfNulls(notesAvailable)
                var counter = 0
                for (s in noteKeys!!) {
                    Log.v("Notas 05", noteKeys!![counter] + " " + counter)
                    // Extract prefs info and put values in label arrays
                    val notesStart = noteKeys!![counter].split("_").toTypedArray()
                    if (notesStart[1] == "null") notesStart[1] = "1"
                    if (notesStart[2] == "null") notesStart[2] = "1"
                    if (notesStart[3] == "null") notesStart[4] = "1"
                    // Add pref values to arrays for further extraction
                    bookIds!![counter] = notesStart[1].toInt().toString()
                    chapters!![counter] = notesStart[2].toInt()
                    verses!![counter] = notesStart[3].toInt()
                    noteKeys!![counter] =
                        "anotacoes_" + bookIds!![counter] + "_" + chapters!![counter] + "_" + verses!![counter]
                    // If no preference exists under the rebuilt key, the label becomes "error" and
                    // is not skipped.
                    labels!![counter] = prefs?.getString(noteKeys!![counter], "error") ?: "error"
                    counter++
                }
            } catch (e: Exception) {
                Log.v("Notas 1", e.toString())
            }

        }
        /*
     * Instantiate widgets and get stored bookmarks
     */
        val notesList = findViewById<View>(R.id.cardList) as RecyclerView

        // Greater efficiency if item size does not change
        notesList.setHasFixedSize(true)

        // Get linear layout for activity
        val layoutManager = LinearLayoutManager(this)

        // Vertical scrolling
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)

        // set layout manager of recycler view
        notesList.layoutManager = layoutManager

        // Notify user in the case of no saved notes
        if (labels == null) {
            noNotes = true
            labels = arrayOf(getString(R.string.resultado2))
        }
        // Take all the items found in the notes table and save them into the
        // list of type NotesModel
        // Display these results to the user in formatted labels
        val notes = this.createNotesList(this.labels!!)
        // Create note adapter from the note information
        notesAdapter = NotesAdapter(notes, this, this.container, noNotes)
        // Set note adapter
        notesList.adapter = notesAdapter

        // Set the toolbar label
        title = getString(R.string.anotacoes)

        // Create banner ad if required
        if (!this.adsRemoved) {
            // Create banner ad
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(R.id.adViewContainer
                    ).setBackgroundColor(Color.BLACK)
                }
            })

            findViewById<FrameLayout>(R.id.adViewContainer
            ).addView(adView)

            // Load the banner once the container has been laid out
            val viewTreeObserver =
                this.findViewById<FrameLayout>(R.id.adViewContainer)
                    .viewTreeObserver
            // Loading waits for layout so getAdSize can read the container's real width.
            viewTreeObserver.addOnGlobalLayoutListener {
                loadBannerOnLayout(this)
            }
        }
    }

    /**
     * Cria o menu padrão para usuários logados. Adiciona o botão de lixeira para limpar as notas
     */
    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_notes, menu)

        // Retorna a cor padrão do menu
        val modoNoturno = AppUtils.lightTema(mode)
        // Icons are tinted white only when AppUtils.lightTema(mode) returns true.
        if (modoNoturno) {
            var index = 0
            val size = menu!!.size()
            while (index < size) {
                val item = menu.getItem(index)
                val drawable = item.icon
                if (drawable != null) {
                    // mutate() keeps the white tint from changing the same drawable where it is
                    // shared elsewhere.
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(this, R.color.white),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
                index++
            }
        }

        // Associate searchable configuration with the SearchView
        // Configura a pesquisa
        val searchItem = menu!!.findItem(R.id.action_search)

        // obtem a visualização da barra de pesquisa do item
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView

        searchView.setOnQueryTextListener(this)

        //Expand and Collapse listener
        MenuItemCompat.setOnActionExpandListener(
            searchItem,
            object : MenuItemCompat.OnActionExpandListener {

                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    // Do something when action item expands
                    return true // Return true to expand action view
                }

                // Collapsing the search restores the full, unfiltered list.
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    //Reset notes recyclerView Adapter/List
                    notesAdapter!!.updateNotes(cardNotesInfo!!)
                    return true // Return true to collapse action view
                }
            })
        return super.onCreateOptionsMenu(menu)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // The ad view exists only when ads are not removed, so each lifecycle call checks for null
        // first.
        if (adView != null) {
            adView!!.destroy()
        }
    }

    /**
     * Permite que os botões de menu realizem sua função desejada
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.erasenotes -> {
                this.showDeleteDialog()
                true
            }
            android.R.id.home -> {
                this.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    public override fun onPause() {
        super.onPause()
        if (adView != null) {
            adView!!.pause()
        }
    }

    public override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }

    /**
     * Returning false leaves the submit action to the SearchView, since filtering already happens
     * as the text changes.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * Each change filters the full list again, not the previous result, so deleting characters
     * widens the matches.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        val filteredModelList =
            filterNotes(cardNotesInfo!!, newText)
        notesAdapter!!.updateNotes(filteredModelList)
        return true
    }

}
