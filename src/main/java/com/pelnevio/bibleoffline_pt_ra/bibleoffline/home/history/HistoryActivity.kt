/*
 * Shows a reading history kept as a JSON array of strings under the "history" key of the "Options"
 * preferences, with one list row per entry. onCreate reads preferences, applies the theme and
 * calls loadHistory, which splits each "@"-separated entry into the parallel arrays books,
 * chapters, versions and values; values backs the ArrayAdapter. Tapping a row writes that row's
 * fields to "livro", "cap" and "ver" and opens one of two main activities. Erasing overwrites the
 * history with placeholder entries and keeps the old JSON in previousHistory for a Snackbar undo.
 * Both paths reload the history and rebuild the adapter, because loadHistory allocates new arrays.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.history

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.android.material.snackbar.Snackbar
import org.json.JSONArray
import java.util.Calendar
import java.util.Locale

class HistoryActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any other method uses it, which is why the later calls use "!!".
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private val context: Context = this
    private val TAG = "MyActivity"

    private val prefsName = "Options"
    private val fragTag = "HISTORY_FRAGMENT"
    private var backupManager: BackupManager? = null

    /**
     * Parallel arrays indexed by list position: values holds the displayed text, while books,
     * chapters and versions hold the fields the click listener writes back. loadHistory replaces
     * all four together.
     */
    lateinit var values: Array<String?>
    lateinit var books: Array<String?>
    lateinit var verses: Array<String>
    lateinit var chapters: Array<Int?>
    lateinit var versions: Array<Int?>
    lateinit var adapter: ArrayAdapter<String>
    lateinit var listView: ListView

    private var counter: Int = 0

    private var adFree: Boolean? = null

    /**
     * Raw JSON text of the history as last read from preferences; erase copies it into
     * previousHistory before overwriting the stored value.
     */
    private var historyJson: String? = null

    private var previousHistory: String? = null

    private var bibleVersion: String? = null

    lateinit var bookAbbreviations: Array<String>

    private var mode: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)

        prefs = getSharedPreferences(prefsName, MODE_PRIVATE)
        prefsEditor = prefs!!.edit()

        // Appends this screen to a counter-indexed list of names in preferences: with
        // "tfragment_size" at 3, it writes "tfragment_3" and sets the size to 4, so each onCreate
        // adds one entry.
        val fragmentCount = prefs!!.getInt("tfragment_size", 0)
        prefsEditor!!.putString("tfragment_" + fragmentCount, HistoryActivity::class.java.simpleName)

        prefsEditor!!.putInt("tfragment_size", fragmentCount + 1)
        prefsEditor!!.commit()

        adFree = prefs!!.getBoolean("compra_noads", false)

        // When no history is stored, the default is twenty identical four-field entries, which
        // loadHistory turns into twenty rows.
        historyJson = prefs!!.getString("history", "[\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"]")

        bibleVersion = prefs!!.getString("versaob", getString(R.string.versaob))
        // The abbreviations depend on the stored version, and loadHistory indexes into them, so
        // they must be loaded before loadHistory runs.
        bookAbbreviations = AppUtils.getBookNames(bibleVersion, context)

        mode = prefs!!.getInt("modo", 0)
        // The theme is applied before setContentView so the layout inflates with it; mode 0 keeps
        // the manifest theme.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }

        setContentView(R.layout.history_new)

        title = getString(R.string.history)

        // load the reading history from the preferences
        loadHistory()

        // values is lateinit. loadHistory leaves it allocated, empty if the history could not be
        // read.
        adapter = ArrayAdapter(this, R.layout.list_history, values)
        // The same ListView is attached to the adapter here and fetched again on the next line;
        // erase and undo look it up by id again when they replace the adapter.
        findViewById<ListView>(R.id.listView).adapter = adapter
        listView = findViewById(R.id.listView)
        listView.isTextFilterEnabled = true
        // position indexes the parallel arrays filled by loadHistory. A blank placeholder row has
        // a null book, and the null chapter and verse are skipped rather than written. The catch
        // discards any failure, so a bad row does nothing.
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->

            try {

                prefsEditor!!.putString("livro", books[position])
                if (chapters[position] != null) prefsEditor!!.putInt("cap", chapters[position]!!)

                if (versions[position] != null) prefsEditor!!.putInt("ver", versions[position]!!)

                prefsEditor!!.commit()

                // Marks the preferences as changed for the platform backup service after the new
                // position is committed.
                backupManager!!.dataChanged()

                // Estado do menu alterado pelo usuário (1: Drawer ou 0: Lateral)
                val choosenMenu = prefs?.getInt("escolheumenu", 1) ?: 1

                val mainActIntent: Intent

                // Any value other than 1 opens YourAppMainActivity; a missing key or null prefs
                // falls back to 1.
                if (choosenMenu == 1) {
                    mainActIntent = Intent(this@HistoryActivity, YourAppMainActivityDrawer::class.java)
                } else {
                    mainActIntent = Intent(this@HistoryActivity, YourAppMainActivity::class.java)
                }

                startActivity(mainActIntent)

            } catch (e: Exception) {

            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.history, menu)


        if (AppUtils.lightTema(mode)) { // Tint the menu icons white
            for (i in 0 until (menu?.size() ?: 0)) {
                var drawable = menu?.getItem(i)?.icon

                if (drawable != null) {
                    // Mutate the icon
                    drawable!!.mutate()
                    // mutate() gives this icon its own drawable state, so the white tint is not
                    // shared with other users of the same icon resource.
                    drawable!!.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {

                // This ID represents the Home or Up button.
                onBackPressed()
                return true
            }
            R.id.erasehistory -> {

                // Captured before the overwrite so undoEraseHistory can write the earlier JSON
                // back.
                previousHistory = historyJson

                // Each placeholder has five "@" fields, so loadHistory shows twenty blank rows
                // instead of dated entries.
                prefsEditor!!.putString("history", "[\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"]")

                prefsEditor!!.commit()

                // The undo action is only available while the Snackbar is shown, and it restores
                // whatever previousHistory holds at that moment.
                Snackbar.make(findViewById<LinearLayout>(R.id.historyLayout), getString(R.string.erasehistorysnack), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.undo)) { view -> undoEraseHistory(view) }.show()

                // loadHistory allocates new arrays while the old adapter still wraps the old
                // values array, so a new adapter must be built and attached.
                loadHistory()
                adapter = ArrayAdapter(this, R.layout.list_history, values)
                findViewById<ListView>(R.id.listView).adapter = adapter
                adapter.notifyDataSetChanged()

                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun formatDate(input: Long): String {
        val finalDate: String
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        // The stored timestamp is in seconds and Calendar expects milliseconds; for example, 86400
        // becomes 86,400,000, which is one day after the epoch in the default time zone.
        calendar.timeInMillis = input * 1000
        finalDate = DateFormat.format("dd-MM-yyyy", calendar).toString()
        return finalDate
    }

    private fun loadHistory() {
        try {

            historyJson = prefs!!.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]")

            val jsonArray = JSONArray(historyJson)

            // join keeps each element in its JSON quoted form, which is why every piece is later
            // stripped of quotes.
            val jsonArrayStr = jsonArray.join(",")

            // Splitting on commas gives one piece per entry. For "[]", join gives "", and
            // dropLastWhile removes the single empty piece, so the count is 0 and the list is
            // empty.
            verses = jsonArrayStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            this.counter = verses.size

            // These are new arrays on every call, so any adapter built on an earlier values array
            // no longer sees the changes.
            values = arrayOfNulls<String>(this.counter)
            books = arrayOfNulls<String>(this.counter)
            chapters = arrayOfNulls<Int>(this.counter)
            versions = arrayOfNulls<Int>(this.counter)


            for (i in 0 until this.counter) {

                // strip the quotes and split the entry into book, chapter, verse and timestamp
                val verse = this.verses[i].replace("\"", "")
                val saughtVerses = verse.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // Entries with four "@" fields (book, chapter, verse, timestamp) become a row. The
                // erase placeholders carry a fifth field, so they land here as blank rows. An
                // entry with fewer than four fields throws, and the catch below ends the loop,
                // leaving that row and later rows blank.
                if (saughtVerses.size < 5) {
                    this.books[i] = saughtVerses[0]
                    // Integer.valueOf throws on non-numeric text, which ends the loop through the
                    // catch.
                    this.chapters[i] = Integer.valueOf(saughtVerses[1])
                    this.versions[i] = Integer.valueOf(saughtVerses[2])
                    // For an entry "B@3@16@T", the row reads "<date of T> - <abbreviation for B>
                    // 3.16". AppUtils.getBookIndex chooses which abbreviation is shown.
                    this.values[i] = formatDate(java.lang.Long.parseLong(saughtVerses[3])) + " - " + this.bookAbbreviations[AppUtils.getBookIndex(this.books[i])] + " " + this.chapters[i] + "." + this.versions[i]

                } else {
                    // An empty string gives a blank but clickable row; the book, chapter and verse
                    // stay null for that position.
                    this.values[i] = ""
                }

            }

        } catch (e: Exception) {
            Log.v("History: C", e.toString())
            // If JSON parsing failed before the arrays were allocated, an empty array lets
            // onCreate still build its adapter.
            if (!this::values.isInitialized) values = arrayOfNulls<String>(0)
            // Rows left unfilled by an early exception become empty strings, so every element
            // handed to the adapter is a string.
            for (j in values.indices) if (values[j] == null) values[j] = ""
        }

    }

    private fun undoEraseHistory(view: View) {
        try {

            // Writes back the JSON captured at the start of the erase; the reload and adapter swap
            // below follow the same order as in the erase path.
            prefsEditor!!.putString("history", previousHistory)
            prefsEditor!!.commit()

            loadHistory()
            adapter = ArrayAdapter(this, R.layout.list_history, values)
            findViewById<ListView>(R.id.listView).adapter = adapter
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {

        }

    }


}
