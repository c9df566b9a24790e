package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import app.verse.adapter.VerseAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.FileInputStream
import app.bible.model.CardModel
import app.bible.model.ColorButton
import app.bible.model.VerseView
import org.json.JSONArray
import app.bible.ui.AppUtils
import ids.ViewIds

class NewPlanoTexto : AppCompatActivity() {

    private lateinit var scrollnotas: ScrollView
    private lateinit var textnotas: TextView
    private var colorIndex: Int? = null
    private var verseCount: Int = 0
    private var aplicou: Int? = null
    private var verseObjects: List<VerseView>? = null
    private var verseAdapter: VerseAdapter? = null
    private var first_selected: Int? = null
    lateinit var chapterIndexes: Array<Int?>
    private var adView: AdView? = null
    private var group_pos: Int = 0
    private var cards: ArrayList<CardModel>? = null
    private var context: Context? = null
    private var textItems: List<String>? = null
    private var preferences: SharedPreferences? = null
    private var addonsDownloaded: Boolean = false
    private var cursor: Cursor? = null
    private var apostolicaPurchased: Boolean? = null
    private var cores: String? = null
    private var bookCode: String = "01O"
    private var versionCode: String? = "acf"
    private var chapter: Int = 1
    private var colorButtons = ArrayList<ColorButton?>()

    private val onLangClick = View.OnClickListener {
        try {
            // Both this and versionListener use request code 500, so the result code alone cannot
            // tell which screen returned.
            startActivityForResult(Intent(this, LangNewActivity::class.java), 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (e: Exception) {
        }
    }

    private val versionListener = View.OnClickListener {
        try {
            startActivityForResult(Intent(this, LivroActivity::class.java), 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (e: Exception) {
        }
    }

    private fun copyNotes(){
        var notes = textnotas.text.toString()
        val clipboard =
            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var cont = getString(R.string.apo_biblia_menu)

        // Copied text reads "Explicação da passagem <book> <chapter>:<notes> - <label>", with the
        // two-char surrogate-pair marker removed from the notes. Selection is cleared only after
        // the note text has been read.
        val clip = ClipData.newPlainText(getString(R.string.apo_biblia_menu), "Explicação da passagem "+bookNames[AppUtils.bookPosition(bookCode)] + " "+chapter+":"+notes.replace("\uD83D\uDCAC","") + " - " + cont)
        clipboard.setPrimaryClip(clip)
        val root = findViewById<CoordinatorLayout>(ViewIds.coordinator)
        val snackbar = Snackbar.make(root, getString(R.string.copiarm), Snackbar.LENGTH_LONG)
        snackbar.show()
        clearSelection()
        refreshVerses()
    }

    /**
     * Joins the plain-text notes of every selected verse. first_selected stays 0 when nothing is
     * selected, so showNoteDialog always gets a number.
     */
    private fun updateNotes( error: Boolean = false ){
        var peri = ""
        var notePressed2 = ""
        first_selected = 0
        var pos = 0
        var firstIsSelected = false
        while( pos < verseCount ) {
            if( selectedVerses[pos] == 1 ) {
                // trim() applies only to the converted note, so each note is joined with a leading
                // space.
                notePressed2 = notePressed2 + " " + Html.fromHtml(verseObjects!![pos].noti).toString()
                    .trim()

                /* Selected verses */
                if (notePressed2 == "")
                    peri = "" + (pos + 1)
                else
                    peri = peri + ";" + (pos + 1)

                if( versionCode!! == "niv" ) {
                    if( noteCounts[pos]!! > 0 ) {
                        // NIV notes drop the text inside braces, then the empty braces, then one
                        // pass of double spaces. Example: "a {x} b" becomes "a {} b", then "a  b",
                        // then "a b".
                        notePressed2 = Regex("(?<=\\{).*?(?=\\})").replace(notePressed2, "")
                        notePressed2 = Regex("\\{\\}").replace(notePressed2, "")
                        notePressed2 = Regex("  ").replace(notePressed2, " ")
                    }
                }

                if (!firstIsSelected) {
                    firstIsSelected = true
                    first_selected = pos
                }
            }
            pos++
        }
        var cont = getString(R.string.app_name)
        if(versionCode!! == "kja"){
            cont = "Bíblia KJA Offline"
        }
        if(versionCode!! == "apostolica"){
            cont = getString(R.string.apo_biblia_menu)
        }

        val sharenotePressed = bookNames[AppUtils.bookPosition(bookCode)] + " "+chapter+":"+notePressed2.replace("\uD83D\uDCAC","") + " - " + cont
        val notePressed = bookNames[AppUtils.bookPosition(bookCode)] + " "+chapter+":"+notePressed2.replace("\uD83D\uDCAC","")
        // The shared and displayed strings are built before clearSelection, because that call
        // resets selectedVerses.
        clearSelection()
        invalidateOptionsMenu()
        showNoteDialog(sharenotePressed, bookCode, chapter, first_selected!!, peri, notePressed, error)
    }

    /**
     * timesa holds times in seconds as strings. Position is in ms and is scaled by 0.001 to match.
     * The scan finds the first index i whose time is past the position, then seeks to timesa[i -
     * 2]. Example: ["3","8","14"] at 10000 ms gives i = 2 and seekTo(3000). i == 1 seeks to 0. i
     * == 0 or no later time means no seek.
     */
    private fun seekBackward(timesa: Array<String?>) {
        var position = audioService.getPosition()
        var endTime = position.toDouble()
        var ntime = 0.0
        try {
            endTime *= 0.001
            var i = 0
            while (true) {
                if (i >= timesa.size) {
                    return
                }
                // Any non-numeric entry throws here, and the catch ends the method without
                // seeking.
                val tnum = java.lang.Double.valueOf(timesa[i].toString())
                if (endTime < tnum) { // Procura versículo atual
                    if (i < 1) {
                        return
                    }
                    if (i == 1) {
                        audioService.seekTo(0)
                        return
                    }
                    // Start of the verse before the current one
                    ntime = timesa[i - 2].toString().toDouble()
                    break
                }
                i++
            }
        } catch (e: Exception) {
            return
        }

        try {
            ntime *= 1000.0
            audioService.seekTo(ntime.toInt())
        } catch (e: Exception) {
        }
    }

    /**
     * Seeks to the first time after the current position, unless that time is the last entry.
     * Example: ["3","8","14"] at 5000 ms seeks to 8000, but at 10000 ms it does nothing. "naotem"
     * entries are skipped. A null entry makes !! throw, which also ends without seeking.
     */
    private fun seekForward(timesa: Array<String?>) {
        var position = audioService.getPosition()
        var endTime = position.toDouble()
        var ntime = 0.0

        try {
            endTime *= 0.001
            var found = false
            /* Scan for current verse */
            for (i in timesa.indices) {
                val stime = timesa[i]
                if (!stime?.contentEquals("naotem")!!) {
                    val tnum = java.lang.Double.valueOf(timesa[i].toString())
                    if (endTime < tnum) {
                        if (i < timesa.size - 1) {
                            ntime = timesa[i].toString().toDouble()
                            found = true
                            break
                        } else {
                            return
                        }
                    }
                }
            }
            if (!found) {
                return
            }
        } catch (e: Exception) {
            return
        }

        try {
            ntime *= 1000.0
            audioService.seekTo(ntime.toInt())
        } catch (e: Exception) {
        }
    }

    private fun togglePlayback(timesa: Array<String?>) {
        // The returned position is not used.
        audioService.getPosition()

        if (audioService.isPlaying()) {
            findViewById<ImageButton>(ViewIds.playButton).setImageResource(R.drawable.ic_play_arrow_black_24dp)
            findViewById<ImageButton>(ViewIds.playButton2).setImageResource(R.drawable.ic_play_arrow_black_24dp)
            audioService.pause()
        } else {
            findViewById<ImageButton>(ViewIds.playButton).setImageResource(R.drawable.ic_pause_black_24dp)
            findViewById<ImageButton>(ViewIds.playButton2).setImageResource(R.drawable.ic_pause_black_24dp)
            try {
                audioService.play()
                // If play() throws IllegalStateException, setTimes is skipped and playback is
                // paused again.
                setTimes(timesa)
            } catch (e: IllegalStateException) {
                audioService.pause()
            }

        }
    }

    /**
     * Reads notas/<bookCode>.json and keeps entries whose "cap" equals the current chapter. "veri"
     * and "verf" give the first and last verse of each entry. Any read or parse failure is only
     * logged, and entries collected before the failure stay in the lists.
     */
    private fun loadSavedNotes() {
        val notas = ArrayList<Int>()
        val notas2 = ArrayList<Int>()
        val nota3 = ArrayList<String>()

        var notaa: String? = null

        try {
            val directory = filesDir.toString() + "/unzipFolder/files/notas"
            val file = File("$directory/$bookCode.json")

            val stream = FileInputStream(file)

            val buffer = ByteArray(stream.available())
            stream.read(buffer)
            stream.close()

            notaa = String(buffer)

            val jsonArray = JSONArray(notaa)

            var i = 0
            while (i < jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val cap2 = jsonObject.getString("cap")
                val numCap2 = cap2.toInt()
                if (numCap2 == chapter) {
                    val veni = jsonObject.getString("veri")
                    val num2i = veni.toInt()
                    notas.add(num2i)

                    val verf = jsonObject.getString("verf")
                    val num2f = verf.toInt()
                    notas2.add(num2f)

                    val texto = jsonObject.getString("texto")
                    nota3.add(texto)
                }
                i++
            }
        } catch (e: Exception) {
            Log.v("Pergunta Apo:", e.getLocalizedMessage())
        }

        // One slot per cursor row; slot i belongs to verse i + 1.
        notes = arrayOfNulls(cursor!!.count)

        var i = 0
        var p = cursor!!.count

        while (i < p) {

            // Skip if there are no notes in JSON
            if (notaa != null) {

                // Check if current verse has note then add note to display string
                var v = 0
                var obs = notas.size
                while (v < obs) {
                    if (notas2[v] == notas[v]) {
                        if (i + 1 == notas[v]) {
                            if (notes[i] == null)
                                // A later entry is prepended, so it appears above the earlier ones
                                // in the same slot.
                                notes[i] = notas[v].toString() + " : " + nota3[v]
                            else
                                notes[i] = notas[v].toString() + " : " + nota3[v] + "\n" + notes[i]

                        }
                    } else {
                        // Note spans a verse range
                        if (notas[v] <= notas2[v]) {
                            // Every verse in the range gets the same "veri-verf : texto" line.
                            // Example: veri 3 and verf 5 fill slots 2, 3 and 4. An entry with verf
                            // < veri is ignored.
                            var r = notas[v]
                            while (r <= notas2[v]) {
                                if (i + 1 == r) {

                                    if (notes[i] == null)
                                        notes[i] = notas[v].toString() + "-" + notas2[v].toString() + " : " + nota3[v]
                                    else
                                        notes[i] = notas[v].toString() + "-" + notas2[v].toString() + " : " + nota3[v] + "\n" + notes[i]

                                }

                                r++
                            }
                        }
                    }
                    ++v
                }
            }

            ++i
        }
    }


    /**
     * Selecting a verse paints it "cinza" and leaves the saved color untouched. Deselecting reads
     * the saved color back from "cores_<bookPosition>_<chapter>_<verse>", where verse is pos + 1.
     * Exceptions are only logged.
     */
    private fun toggleVerse(pos: Int ) {
        Log.d("Pergunta", "Cheguei no inicio 0")
        try {
            Log.d("Pergunta", "Cheguei no inicio")
            invalidateOptionsMenu()

            if( pos <= verseCount ) {
                if( selectedVerses[pos] == 1 ) {
                    if( versionCode!! == "niv" ) {
                        if( noteCounts[pos]!! > 0 ) {
                            // NIV verses show formattedNotes while unselected and plainNotes while
                            // selected.
                            verseObjects!![pos].noti = formattedNotes[pos]
                            verseObjects!![pos].notiHTML = HtmlCompat.fromHtml(formattedNotes[pos].toString(), 0)
                        }
                    }

                    cores = preferences!!.getString("cores_" + AppUtils.bookPosition(bookCode) +
                            "_" + chapter + "_" + (pos+1), "")
                    verseObjects!![pos].cores = cores
                    verseObjects!![pos].getBookmarkBack = AppUtils.bookmarkBackground(cores, context)
                    verseObjects!![pos].getTextColor = AppUtils.textColorFor(cores, context, colorIndex)
                    selectedVerses[pos] = 0
                } else {
                    selectedVerses[pos] = 1

                    if( versionCode!! == "niv" ) {
                        if( noteCounts[pos]!! > 0 ) {
                            verseObjects!![pos].noti = plainNotes[pos]
                            verseObjects!![pos].notiHTML = HtmlCompat.fromHtml(plainNotes[pos].toString(), 0)
                        }
                    }

                    if(versionCode!! == "apostolica"){
                        // The note text is shown only when AppUtils.isUnlocked allows it;
                        // otherwise the purchase prompt is shown.
                        if (AppUtils.isUnlocked(bookCode, apostolicaPurchased)) {
                            textnotas.setText(notes[pos])
                        } else {
                            textnotas.setText(getString(R.string.apobuydialogtext) + "\n")
                        }
                        scrollnotas.scrollTo(0, 0)
                        // The note pane is hidden when this verse has no note.
                        if(notes[pos]==null){
                            scrollnotas.visibility = View.INVISIBLE
                        }
                    }

                    showControls( pos )

                    cores = preferences!!.getString("cores_" + AppUtils.bookPosition(bookCode) +
                            "_" + chapter + "_" + (pos+1), "")
                    // Marks the color button whose color equals this verse's saved bookmark
                    // background.
                    for (i in 0 until colorButtons.size) {
                        colorButtons[i]?.setSelButton(colorButtons[i]?.getIntCor() == AppUtils.bookmarkBackground(cores, this))
                    }
                    findViewById<RecyclerView>(ViewIds.colorList).adapter?.notifyDataSetChanged()
                    verseObjects!![pos].cores = "cinza"
                    verseObjects!![pos].getBookmarkBack = AppUtils.bookmarkBackground(verseObjects!![pos].cores, context)
                    verseObjects!![pos].getTextColor = AppUtils.textColorFor(verseObjects!![pos].cores, context, colorIndex)
                }


            }
            /* Notify RecyclerView of updated items */
            verseAdapter!!.notifyDataSetChanged()

            /* If no selections exist, clear all */
            var selected = 0


            // Once the last selection is removed, clearSelection resets the selection UI.
            var i = 0
            while( i < verseCount ) {
                if( selectedVerses.get(i) == 1 ) {
                    selected = 1
                    break
                }
                i++

            }
            if( selected == 0 ) {
                clearSelection()
            }

            Log.d("Pergunta", "Cheguei no final")
        } catch (e: Exception) {
            Log.d("Pergunta", "Error pos = " + e.localizedMessage)
        }
    }

    private fun setupAdapter() {
        /* RecyclerView for loading verse view for each verse */
        verseAdapter = VerseAdapter(verseObjects, this)

        // The touch listener is set before the adapter is attached to the list.
        verseAdapter!!.setListener(PlanoTouchListener(this))

        /* Attach RecyclerView adapter */
        findViewById<RecyclerView>(ViewIds.verseList).adapter = verseAdapter
    }
}
