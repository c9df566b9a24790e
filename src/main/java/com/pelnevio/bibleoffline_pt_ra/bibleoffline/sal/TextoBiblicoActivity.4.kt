package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import app.verse.adapter.VerseAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.database.Cursor
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import app.bible.model.ColorButton
import app.bible.model.VerseView
import org.json.JSONArray
import app.bible.ui.AppUtils
import java.io.File
import java.io.FileInputStream

/**
 * Shows one chapter's verses with selection, colour marks, per-verse notes and an audio player
 * that highlights the verse being played.
 */
class TextoBiblicoActivity : AppCompatActivity() {

    private var cursor: Cursor? = null
    /**
     * Index i holds the notes for verse i + 1, or null where none apply. Filled by loadNotes.
     */
    lateinit var verseNotes: Array<String?> //notes shown for each verse



    //session
    private var prefs: SharedPreferences? = null
    private var book : String? = null
    private var chapter: Int? = null
    private var audioTitle: String? = null
    private var context: Context? = null
    private var language : String? = null
    private var playbackSpeed : Float? = null
    private var bookName2: String? = null
    private var colorIndex : Int? = null
    private var pendingIndex: Int? = null
    private var audioAvailable: Boolean = false

    private var apostolicaPurchased: Boolean? = null
    private lateinit var scrollnotas : ScrollView
    private lateinit var textnotas : TextView



    private val dismissListener: BroadcastReceiver

    private var audioMenuItem: MenuItem? = null
    private var bibleDatabase: BibleDbHelper? = null
    private var apostolicaDbHelper: ApostolicaDbHelper? = null


    private var verseCount: Int = 0
    private var verseAdapter: VerseAdapter? = null
    private val clickListener2: View.OnClickListener
    private var verseList: List<VerseView>? = null
    private var colorButtons: ArrayList<ColorButton?> = ArrayList()

    /**
     * Set in setupPlayer. Reading it before then throws.
     */
    private lateinit var timeversesarray :Array<String>

    //language
    private var linguaBan : String? = "acf"




    private fun loadNotes() {
        val notasveri = ArrayList<Int>()
        val notasverf = ArrayList<Int>()
        val notesbyChapter3 = ArrayList<String>()
        var string : String? = null

        // A missing or unreadable notes file is only logged. Notes parsed before the failure are
        // kept.
        try {

            val path = filesDir.toString() + "/unzipFolder/files/notas"
            val file = File("$path/$book.json")
            val stream = FileInputStream(file)

            val size = stream.available()
            val buffer = ByteArray(size)
            stream.read(buffer)
            stream.close()
            string = String(buffer, Charsets.UTF_8)
            val obj = JSONArray(string)
            for (i in 0 until obj.length()) {
                val cap = Integer.parseInt(obj.getJSONObject(i).getString("cap"))

                if (cap == chapter) {
                    notasveri.add(Integer.parseInt(obj.getJSONObject(i).getString("veri")))
                    notasverf.add(Integer.parseInt(obj.getJSONObject(i).getString("verf")))
                    notesbyChapter3.add(obj.getJSONObject(i).getString("texto"))
                }

            }

        } catch (ex: Exception) {
            Log.v("Pergunta Apo:", ex.localizedMessage)
        }





        //collect the notes that cover each verse of the chapter
        verseNotes = arrayOfNulls(cursor!!.count)


        for (i in 0 until cursor!!.count) {
            val x = i + 1

           if (string != null) {
                for (apoi in notasveri.indices) {

                   // A note whose first and last verse match is labelled with one number, e.g. "3
                   // : text". A range is labelled "3-5 : text" on every verse it covers. Ranges
                   // whose first verse exceeds the last are skipped.
                   if (notasverf[apoi] == notasveri[apoi]) {
                       if (x == notasveri[apoi]) {
                           if (verseNotes[i] == null) {
                               verseNotes[i] = notasveri[apoi].toString() + " : " + notesbyChapter3[apoi]
                           } else  {
                               // Later notes go in front, so a verse with several notes lists them
                               // one per line in reverse file order.
                               verseNotes[i] = notasveri[apoi].toString() + " : " + notesbyChapter3[apoi] + "\n" + verseNotes[i]!!
                           }
                       }
                   } else if (notasveri[apoi] <= notasverf[apoi]) {
                       for (a in notasveri[apoi]..notasverf[apoi]) {
                           if (x == a) {
                               if (verseNotes[i] == null) {
                                   verseNotes[i] = notasveri[apoi].toString() + "-" + notasverf[apoi].toString() + " : " + notesbyChapter3[apoi]
                               } else {
                                   verseNotes[i] = notasveri[apoi].toString() + "-" + notasverf[apoi].toString() + " : " + notesbyChapter3[apoi] + "\n" + verseNotes[i]
                               }
                           }
                       }
                   }

               }
            }
        }



    }

    private fun scrollToVerse(timeversesarray: Array<String>, progress: Int) {
        try {
            // Progress is in milliseconds and cue times in seconds. A progress of 12500 gives
            // 12.5, and with cues "5,12,20" the first larger cue is at index 2, which becomes the
            // highlighted verse.
            val floatVal = (progress * 0.001).toDouble()

            for (i in timeversesarray.indices) {
                // The "naotem" placeholder fails here with a NumberFormatException, which the
                // catch below swallows, so without cue times nothing is highlighted.
                val tnum = timeversesarray[i].toDouble()
                if (floatVal < tnum) {

                    if (i < timeversesarray.size) {
                        radifIndexes[i] = 1

                        // A hidden verse gets no bar and no scroll, though it is still marked
                        // selected above.
                        if (verseList!![i].visibilidade != View.GONE) {
                        for (x in 0 until verseCount) {
                            if (x == i) {
                                verseList!![x].audiobar = View.VISIBLE
                            }
                            else {
                                verseList!![x].audiobar = View.INVISIBLE
                            }
                        }

                            verseAdapter!!.notifyDataSetChanged()
                            if (!isVerseVisible(i)) {
                                val ssmoothScroller2: RecyclerView.SmoothScroller = object : LinearSmoothScroller(this) {
                                    override fun getVerticalSnapPreference(): Int {
                                        return LinearSmoothScroller.SNAP_TO_START
                                    }
                                }

                                ssmoothScroller2.targetPosition = i
                                findViewById<RecyclerView>(R.id.versesRecyclerView).layoutManager!!
                                    .startSmoothScroll(ssmoothScroller2)
                            }
                        return
                        }

                    }
                    return
                }
            }

        } catch (ignored: Exception) {
        }
    }



    private fun updateVerseSelection(position: Int) {
        Log.d("Pergunta", "Cheguei no inicio 0")
        try {
            Log.d("Pergunta", "Cheguei no inicio")
            // Rebuilds the options menu so its items follow the selection change.
            invalidateOptionsMenu()
            
            // position is zero-based, while the saved colour key uses the verse number, position +
            // 1.
            if (position <= verseCount) {
                if (radifIndexes[position] == 1) { //deselect verse and restore its saved colour

                    // For "niv", deselecting restores the note title and selecting shows the full
                    // note text, but only where noteColors is positive.
                    if (linguaBan!!.contentEquals("niv")) {
                        if (noteColors[position]!! > 0) {
                            verseList!![position].noti = notificationTitles[position]
                            verseList!![position].notiHTML =
                                HtmlCompat.fromHtml(notificationTitles[position].toString(), 0)
                        }
                    }
                    bookName2 = prefs!!.getString("cores_" + AppUtils.bookIndex(
                        book) + "_" + chapter + "_" + (position + 1), "")

                    verseList!![position].cores = bookName2
                    verseList!![position].getBookmarkBack = AppUtils.coresColor(bookName2, context)
                    verseList!![position].getTextColor =
                        AppUtils.textColor(bookName2, context, colorIndex)


                    radifIndexes[position] = 0

                } else {
                    radifIndexes[position] = 1

                    if (linguaBan!!.contentEquals("niv")) {
                        if (noteColors[position]!! > 0) {
                            verseList!![position].noti = noteTexts[position]
                            verseList!![position].notiHTML =
                                HtmlCompat.fromHtml(noteTexts[position].toString(), 0)
                        }
                    }

                    if (linguaBan!!.contentEquals("apostolica")) {
                        if (AppUtils.canShowNotes(book, apostolicaPurchased)) {
                            textnotas.text = verseNotes[position]
                        } else {

                            textnotas.text = getString(R.string.apobuydialogtext) + "\n"
                        }
                        scrollnotas.scrollTo(0, 0)
                        // The panel is hidden whenever the verse has no note, even when the
                        // purchase text was set above.
                        if (verseNotes[position] == null) {
                            scrollnotas.visibility = View.INVISIBLE
                        }
                    }



                    highlightVerseRow(position)

                    bookName2 = prefs!!.getString("cores_" + AppUtils.bookIndex(
                        book) + "_" + chapter + "_" + (position + 1), "")

                    // Marks the colour button matching the verse's saved colour, so the palette
                    // shows the current choice.
                    for (i in colorButtons.indices) {
                        if (colorButtons.get(i) != null) {
                            colorButtons.get(i)!!.selButton =
                                colorButtons[i]?.intCor == AppUtils.coresColor(bookName2, this)
                        }
                    }

                    findViewById<RecyclerView>(R.id.colorsRecyclerView).adapter?.notifyDataSetChanged()

                    // "cinza" only marks the selection on screen. The saved colour is read back
                    // from prefs when the verse is deselected.
                    verseList!![position].cores = "cinza"
                    verseList!![position].getBookmarkBack = AppUtils.coresColor(verseList!![position].cores, context)
                    verseList!![position].getTextColor = AppUtils.textColor(verseList!![position].cores, context, colorIndex)


                }

            }



            verseAdapter!!.notifyDataSetChanged()

            // reset the views when no verse is selected any more
            var checked = false
            for (i in 0 until verseCount) {
                if ((radifIndexes[i] == 1)) {
                     checked = true
                }
            }
           // Once no verse is selected, the selection views are reset.
           if (!checked) {
               resetViews()
           }
            Log.d("Pergunta", "Cheguei no final")
        } catch (ex: Exception) {
            Log.d("Pergunta", "Error pos = " + ex.localizedMessage)
        }
    }

    private fun setupVerseList() {
        verseAdapter =
            VerseAdapter(verseList, this)
        verseAdapter!!.setListener(SwipeItemListener(this))
        findViewById<RecyclerView>(R.id.versesRecyclerView).adapter = verseAdapter
    }

    private fun isVerseVisible(position: Int): Boolean {
       try {
           val layoutManager = findViewById<RecyclerView>(R.id.versesRecyclerView).layoutManager
           val gridLayoutManager: LinearLayoutManager = layoutManager as GridLayoutManager
           val firstVisibleItemPosition: Int = gridLayoutManager.findFirstVisibleItemPosition()
           // The last five visible rows count as off-screen, so a verse near the bottom is
           // scrolled to the top before reading reaches the edge. If the layout manager is not a
           // GridLayoutManager, the cast fails and every verse counts as not visible.
           val lastVisibleItemPosition: Int = gridLayoutManager.findLastVisibleItemPosition() - 5

           return firstVisibleItemPosition <= position && lastVisibleItemPosition >= position

        }
       catch (ex: Exception) {
           return false
       }


    }

    private fun setupPlayer(stringVersicles: String?) {
        try {

            // Falls back to a name derived from linguaBan when no language is set.
            val x = language ?: AppUtils.convertSQL(linguaBan)

            findViewById<TextView>(R.id.playerTitleText).text =
                String.format("%s %d - %s", bookNames[AppUtils.bookIndex(book)], chapter, x)

            Log.v("Marcel", "Entrei aqui no showCustom")
            setupCustomToolbar()

            // Set click listener on rewing button
            findViewById<ImageButton>(R.id.rewindButton).setOnClickListener { view -> onRewindClick(this, view) }
            findViewById<ImageButton>(R.id.forwardButton).setOnClickListener { view -> onForwardClick(this, view) }


            findViewById<SeekBar>(R.id.audioSeekBar).max = audioService.getDuration()
            findViewById<TextView>(R.id.durationText).text = audioService.getDurationText()

            findViewById<SeekBar>(R.id.audioSeekBar).setOnTouchListener { view, event -> onSeekTouch(this, view, event) }

            timeversesarray = if (stringVersicles != null) {
                // Trailing empty items are dropped, so "5.0,12.0," gives two cues.
                stringVersicles.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            } else {
                arrayOf<String>("naotem")
            }

            try {
                // An IllegalStateException from playTimes is ignored so the remaining buttons
                // still get their listeners.
                playTimes(timeversesarray)
            } catch (ex: IllegalStateException) {
            }

            findViewById<ImageButton>(R.id.playPauseButton).setImageResource(R.drawable.ic_pause_black_24dp)
            findViewById<ImageButton>(R.id.playPauseButton).setOnClickListener { view -> onPlayPauseClick(this, view) }

            findViewById<ImageButton>(R.id.nextVerseButton).setImageResource(R.drawable.ic_pause_black_24dp)
            findViewById<ImageButton>(R.id.nextVerseButton).setOnClickListener { view -> onNextVerseClick(this, view) }

            findViewById<ImageButton>(R.id.previousVerseButton).setOnClickListener { view -> onPreviousVerseClick(this, view) }

            findViewById<ImageButton>(R.id.playTimesButton).setOnClickListener { view -> onPlayTimesClick(this, view) }
            findViewById<ImageButton>(R.id.timeButton).setOnClickListener { view -> onTimeClick(this, view) }
            findViewById<ImageButton>(R.id.timeVersesButton).setOnClickListener { view -> onTimeVerseClick(this, view) }

            // A null playbackSpeed throws here, and the catch below then leaves the speed button
            // without its listener.
            findViewById<Button>(R.id.speedButton).text = formatTextSize(playbackSpeed!!)
            findViewById<Button>(R.id.speedButton).setOnClickListener { view -> onSpeedClick(this, view) }


        }
        catch (ex: NullPointerException)
        {
            Log.v("score error", ex.toString())
        }
    }








    companion object {
        private val LOG_TAG: String
        private val TAG_DEBUG: String
        private val OPTIONS_TITLE: String

        /**
         * Dismissing and cancelling both refresh the verses, so the list is redrawn however the
         * dialog closes.
         */
        private fun onDialogDismiss(activity: TextoBiblicoActivity, dialog: DialogInterface) {
            activity.refreshVerses()
        }

        private fun onDialogCancel(activity: TextoBiblicoActivity, dialog: DialogInterface) {
            activity.refreshVerses()
        }

        private fun onCopyExplanationClick(activity: TextoBiblicoActivity, view: View) {
            activity.copyExplanation()
        }

        private fun onBuyNotesClick(activity: TextoBiblicoActivity, view: View) {
            activity.buyNotes()
        }
    }
}
