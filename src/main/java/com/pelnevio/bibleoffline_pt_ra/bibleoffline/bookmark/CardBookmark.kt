/*
 * Shows the user's saved verse bookmarks, or the verses tagged with one colour marker, as a
 * scrolling list, with a toolbar spinner that switches between them. All state lives in the
 * "Options" shared preferences: "bookmark_" and "cores_" keys name a book, chapter and verse, the
 * spinner index is kept under "posicao", and custom marker colours are a string set whose names
 * sit under "namemarker_" keys. onCreate builds the spinner entries, and applySavedMarker then
 * picks the loader for the saved index. That loader turns the matching keys into sorted
 * references, fetches their text from the bible table and fills the list handed to the adapter.
 * Choosing another entry or deleting markers rewrites preferences and recreates the activity, so
 * every change passes through onCreate again. Unless the no-ads flag is set, a banner ad is added
 * and loaded once its container has been laid out.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.Spinner

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import app.bible.ui.AppUtils
import app.bible.ui.BookmarkAdapter
import app.bible.ui.ColorOption
import app.bible.ui.VerseEntry
import app.database.BibleDbHelper
import app.verse.adapter.ColorArrayAdapter
import app.verse.adapter.ItemSelectListener


import androidx.core.view.MenuItemCompat

import java.io.IOException

/**
 * Activity that lists bookmarked or colour-marked verses and also acts as the ItemSelectListener
 * handed to the spinner's ColorArrayAdapter.
 */
class CardBookmark : AppCompatActivity(), ItemSelectListener {
    /**
     * Together with books, chapters and verseTexts, this is a parallel array rebuilt by each
     * loader, with one slot per list entry, so index j of each array describes the same verse.
     */
    private var verses: Array<Int> = emptyArray()
    /**
     * Snapshot of "posicao" taken in onCreate, which onItemSelected compares against to tell a
     * real change from a reselection.
     */
    private var selectedPosition: Int? = null
    private var themeFlag: Boolean? = null
    private var bibleCursor: Cursor? = null
    private var settings: SharedPreferences? = null
    /**
     * One editor obtained in onCreate and shared by every method that writes preferences; changes
     * reach storage only when commit is called.
     */
    private var settingsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var adapterParent: ViewGroup? = null
    private var modeSpinner: Spinner? = null
    private var versionName: String? = null
    /**
     * The seven built-in marker display names, read in onCreate from the "Marker..." preferences
     * with the localized colour name as the default.
     */
    private var yellowMarkerName: String? = null
    private var redMarkerName: String? = null
    private var greenMarkerName: String? = null
    private var blueMarkerName: String? = null
    private var orangeMarkerName: String? = null
    private var pinkMarkerName: String? = null
    private var purpleMarkerName: String? = null
    /**
     * Theme mode from the "modo" preference, where 0 keeps the manifest theme and values of 1 or
     * more are passed to AppUtils.themeForMode.
     */
    private var mode: Int = 0
    private var customColors: MutableSet<String>? = null
    /**
     * Custom colour codes copied from the "coresCustom" set in onCreate; it must be set before
     * getCoresCustomArray is read.
     */
    private lateinit var coresCustomArray: List<String>
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Items shown by bookmarkAdapter; each loader replaces it with a new list, and onCreate builds
     * the adapter only after applySavedMarker has filled it.
     */
    private var mRecyclerViewItems: MutableList<Any> = mutableListOf()
    private lateinit var bookmarkAdapter: BookmarkAdapter
    private var adView: AdView? = null
    private var noAds = false
    /**
     * Guard that makes loadAdWhenLaidOut request an ad only once, even though the global layout
     * listener fires on every layout pass.
     */
    private var adLoaded = false
    private var databaseHelper: BibleDbHelper? = null
    /**
     * Book numbers kept as decimal strings with no padding, such as "43", and converted back with
     * toInt wherever they are used.
     */
    private var books: Array<String> = emptyArray()
    private var bookNames: Array<String>? = null
    private var verseTexts: Array<String?> = emptyArray()
    /**
     * Preference keys after padding and sorting, which sets the order of the displayed list.
     */
    private var sortedKeys: Array<String> = emptyArray()
    private var chapters: Array<Int> = emptyArray()
    private val prefsName = "Options"
    private val logTag = "MyActivity"
    private val fragmentTag = "BOOKMARK_FRAGMENT"
    /**
     * Spinner entries, where indices 0 to 7 are the bookmark entry and the seven built-in colours
     * in the same order as applySavedMarker's cases, followed by custom colours.
     */
    private val markerItems: ArrayList<ColorOption> = ArrayList()
    private val slotCount = 8
    private val listHeight = 150
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Chooses a loader from the saved spinner index, so it must run after markerItems is filled.
     * Index 0 shows bookmarks, 1 to 7 show a built-in colour by its stored name, and any higher
     * index uses the custom entry's hex code, so with one custom colour "FF8800" the index 8 loads
     * values that start with "FF8800".
     */
    private fun applySavedMarker() {
        val savedPosition = settings?.getInt("posicao", 0) ?: 0
        when (savedPosition) {
            0 -> loadBookmarkItems()
            1 -> loadColorItems("amarelo")
            2 -> loadColorItems("vermelho")
            3 -> loadColorItems("verde")
            4 -> loadColorItems("azul")
            5 -> loadColorItems("laranja")
            6 -> loadColorItems("rosa")
            7 -> loadColorItems("roxo")
            else -> loadColorItems(markerItems[savedPosition].colorCode)
        }
    }

    /**
     * Offered only for custom colour entries, because onCreateOptionsMenu hides this menu item
     * when the selected entry's colorCode is empty.
     */
    private fun confirmRemoveMarker() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.remove_color_marker))
            .setMessage(getString(R.string.remove_color_marker_dialog))
            .setPositiveButton(android.R.string.yes) { _, _ ->
                val selectedPosition = settings?.getInt("posicao", 0) ?: 0
                // Only custom entries carry a non-empty code, so this is the hex string shared by
                // the "cores_" values, the "coresCustom" set and the "namemarker_" key.
                val colorName = markerItems[selectedPosition].colorCode ?: ""
                // Removes every verse tagged with this colour, matching the stored value exactly.
                for (key in settings!!.all.keys) {
                    if (key.startsWith("cores_")) {
                        val storedColor = settings?.getString(key, "error") ?: "error"
                        if (storedColor.contentEquals(colorName)) {
                            settingsEditor?.remove(key)
                        }
                    }
                }
                customColors = settings?.getStringSet("coresCustom", HashSet<String>())
                customColors?.remove(colorName)
                settingsEditor?.putStringSet("coresCustom", customColors)
                settingsEditor?.remove("namemarker_$colorName")
                // The list falls back to bookmarks at index 0, because this colour's spinner slot
                // disappears once the activity is recreated.
                settingsEditor?.putInt("posicao", 0)
                settingsEditor?.commit()
                backupManager?.dataChanged()
                // Recreating reruns onCreate, which rebuilds markerItems without the removed
                // colour and reloads the list.
                recreate()
            }
            .setNegativeButton(android.R.string.no) { _, _ -> }
            .show()
    }

    /**
     * Works out the banner width in density-independent pixels for an adaptive anchored ad size.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()
        // The container measures 0 before it has been laid out, so the full screen width is used
        // instead; for example, 1080 px at density 2.75 gives 392 dp.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        // The unit id comes from a string resource, and the size is set before loadAd is called.
        adView?.setAdUnitId(getString(R.string.banner_vazios))
        adView?.setAdSize(getAdSize())
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
    }

    private fun loadAdWhenLaidOut() {
        if (!adLoaded) {
            // The flag is set before loading, so any layout pass that loadAd itself triggers does
            // not start a second request.
            adLoaded = true
            loadAd()
        }
    }

    /**
     * Deletes every bookmark and every colour tag, built-in or custom, but keeps the "coresCustom"
     * set and the "namemarker_" names, so custom spinner entries remain with empty lists.
     */
    private fun confirmDeleteAll() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.deleteall))
            .setMessage(getString(R.string.deletebook))
            .setPositiveButton(android.R.string.yes) { _, _ ->
                for (key in settings!!.all.keys) {
                    if (key.startsWith("bookmark_") || key.startsWith("cores_")) {
                        settingsEditor!!.remove(key)
                    }
                }
                settingsEditor!!.commit()
                backupManager!!.dataChanged()
                recreate()
            }
            .setNegativeButton(android.R.string.no) { _, _ -> }
            .show()
    }

    /**
     * Maps a stored marker value to a colour: the seven Portuguese names map to colour resources,
     * and any other value is treated as a hex code and parsed with a "#" prefix, so "FF8800"
     * becomes #FF8800. Color.parseColor throws IllegalArgumentException for text it cannot parse.
     */
    fun getColorFor(type: String): Int {
        val transparent = resources.getColor(R.color.anotacoes_bible_offline_transparent)
        return when {
            type.contentEquals("amarelo") -> resources.getColor(R.color.anotacoes_bible_offline_amarelo)
            type.contentEquals("azul") -> resources.getColor(R.color.anotacoes_bible_offline_azul)
            type.contentEquals("verde") -> resources.getColor(R.color.anotacoes_bible_offline_verde)
            type.contentEquals("vermelho") -> resources.getColor(R.color.anotacoes_bible_offline_vermelho)
            type.contentEquals("laranja") -> resources.getColor(R.color.anotacoes_bible_offline_laranja)
            type.contentEquals("rosa") -> resources.getColor(R.color.anotacoes_bible_offline_rosa)
            type.contentEquals("roxo") -> resources.getColor(R.color.anotacoes_bible_offline_roxo)
            else -> Color.parseColor("#$type")
        }
    }

    /**
     * Returns the display name for a marker value: built-in names come from the fields loaded in
     * onCreate, and a custom code reads "namemarker_<code>", falling back to the generic bookmark
     * string.
     */
    fun getMarkerName(type: String): String? {
        val defaultName = getString(R.string.bookmark)
        val name: String? = when {
            type.contentEquals("amarelo") -> yellowMarkerName
            type.contentEquals("azul") -> blueMarkerName
            type.contentEquals("verde") -> greenMarkerName
            type.contentEquals("vermelho") -> redMarkerName
            type.contentEquals("laranja") -> orangeMarkerName
            type.contentEquals("rosa") -> pinkMarkerName
            type.contentEquals("roxo") -> purpleMarkerName
            else -> settings?.getString("namemarker_$type", defaultName) ?: defaultName
        }
        return name
    }

    fun <T> concatArrays(first: Array<T>, second: Array<T>): Array<T> {
        return first + second
    }

    fun getCoresCustomArray(): List<String> {
        return coresCustomArray
    }

    /**
     * Builds the list from every "bookmark_<book>_<chapter>_<verse>" key. When there are none, it
     * shows a single placeholder message located at the reader's current "livro", "cap" and "ver"
     * preferences.
     */
    fun loadBookmarkItems() {
        mRecyclerViewItems = mutableListOf()
        val settingsMap = settings!!.all
        var count = 0
        for (key in settingsMap.keys) {
            if (key.startsWith("bookmark_")) {
                count++
            }
        }
        // The placeholder entry has an empty reference and a transparent background, and it still
        // gets a real book, chapter and verse.
        if (count == 0) {
            verseTexts = arrayOfNulls(1)
            books = Array(1) { "" }
            chapters = Array(1) { 0 }
            verses = Array(1) { 0 }
            books[0] = AppUtils.getBookIndex(settings!!.getString("livro", "01O")).toString()
            chapters[0] = settings!!.getInt("cap", 1)
            verses[0] = settings!!.getInt("ver", 1)
            verseTexts[0] = getString(R.string.resultado1)
            mRecyclerViewItems.add(
                VerseEntry(
                    "",
                    verseTexts[0],
                    "",
                    books[0].toInt(),
                    chapters[0],
                    verses[0],
                    resources.getColor(R.color.fui_transparent),
                    "bookmark"
                )
            )
        } else {
            Log.v("bookmark2", "Anton $count")
            // Each key is rewritten with three-digit parts so a plain string sort gives numeric
            // order; unpadded, "bookmark_10" would sort before "bookmark_2".
            sortedKeys = Array(count) { "" }
            var idx = 0
            for (key in settingsMap.keys) {
                if (key.startsWith("bookmark_")) {
                    var bookStr = ""
                    var chapterStr = ""
                    var verseStr = ""
                    try {
                        Log.v("Bookmark: ", key)
                        val parts = key.split("_")
                        // A key whose book or chapter is not numeric throws here, is skipped by
                        // the outer catch and does not advance idx.
                        bookStr = String.format("%03d", parts[1].toInt())
                        chapterStr = String.format("%03d", parts[2].toInt())
                        // Used when the key has no fourth part or that part is not numeric.
                        verseStr = "001"
                        // A verse range like "3-5" is keyed by its first verse
                        try {
                            val vPart = parts[3].split("-")[0]
                            verseStr = String.format("%03d", vPart.toInt())
                        } catch (_: Exception) {}
                        // For example, "bookmark_43_3_16" becomes "bookmark_043_003_016".
                        sortedKeys[idx] = "bookmark_${bookStr}_${chapterStr}_$verseStr"
                        idx++
                    } catch (_: Exception) {}
                }
            }
            sortedKeys.sort()
            verseTexts = arrayOfNulls(count)
            books = Array(count) { "" }
            chapters = Array(count) { 0 }
            verses = Array(count) { 0 }
            val backgroundColors = IntArray(count)
            val markerTypes = Array(count) { "" }
            val markerNames = arrayOfNulls<String>(count)
            val referenceLabels = Array(count) { "" }
            // The selection is built in two parts: the first 900 entries and the rest
            var whereClause1 = ""
            var whereClause2 = ""
            for (i in 0 until count) {
                try {
                    val parts = sortedKeys[i].split("_")
                    // Parsing the padded parts with toInt drops the zeros again, so "043" becomes
                    // "43" and the key is rebuilt unpadded.
                    books[i] = parts[1].toInt().toString()
                    chapters[i] = parts[2].toInt()
                    verses[i] = parts[3].toInt()
                    sortedKeys[i] = "bookmark_${books[i]}_${chapters[i]}_${verses[i]}"
                    // Plain bookmarks have no colour, so each row gets a transparent background
                    // and the generic bookmark name.
                    backgroundColors[i] = resources.getColor(R.color.fui_transparent)
                    markerNames[i] = getString(R.string.bookmark)
                    markerTypes[i] = "bookmark"
                    if (i < 900) {
                        // Each new condition is placed in front with OR, so whereClause1 ends up
                        // matching entries 0 to 899 and whereClause2 matches every entry from 900
                        // on.
                        whereClause1 = if (i == 0) {
                            " ( livro = '${AppUtils.getBookCode(books[i].toInt())}' and capitulo = '${chapters[i]}' and versiculo = '${verses[i]}') "
                        } else {
                            " ( livro = '${AppUtils.getBookCode(books[i].toInt())}' and capitulo = '${chapters[i]}' and versiculo = '${verses[i]}') OR $whereClause1"
                        }
                        // bookNames is indexed by book number, so book 43, chapter 3, verse 16 is
                        // labelled with bookNames[43] followed by " 3:16".
                        referenceLabels[i] = "${bookNames!![books[i].toInt()]} ${chapters[i]}:${verses[i]}"
                    } else {
                        whereClause2 = if (i == 900) {
                            " ( livro = '${AppUtils.getBookCode(books[i].toInt())}' and capitulo = '${chapters[i]}' and versiculo = '${verses[i]}') "
                        } else {
                            " ( livro = '${AppUtils.getBookCode(books[i].toInt())}' and capitulo = '${chapters[i]}' and versiculo = '${verses[i]}') OR $whereClause2"
                        }
                        referenceLabels[i] = "${bookNames!![books[i].toInt()]} ${chapters[i]}:${verses[i]}"
                    }
                } catch (_: Exception) {
                }
            }
            // With 1000 entries this makes one query for 900 texts and a second for 100, then
            // joins them in that order.
            if (count > 900) {
                verseTexts = concatArrays(
                    queryVerseTexts(whereClause1, 900),
                    queryVerseTexts(whereClause2, count - 900)
                )
            } else {
                verseTexts = queryVerseTexts(whereClause1, count)
            }
            // Texts are paired with entries by position alone. This relies on the query's ORDER BY
            // returning rows in the same order as sortedKeys and on one row per entry; any rows
            // the query did not return leave null text.
            for (j in 0 until count) {
                mRecyclerViewItems.add(
                    VerseEntry(
                        referenceLabels[j],
                        verseTexts[j],
                        markerNames[j],
                        books[j].toInt(),
                        chapters[j],
                        verses[j],
                        backgroundColors[j],
                        markerTypes[j]
                    )
                )
            }
        }
    }

    /**
     * Builds the list of verses tagged with one marker from "cores_<book>_<chapter>_<verse>" keys
     * whose stored value starts with markerType; removal in confirmRemoveMarker uses exact
     * equality instead.
     */
    fun loadColorItems(markerType: String?) {
        mRecyclerViewItems = mutableListOf()
        val settingsMap = settings!!.all
        var count = 0
        for (key in settingsMap.keys) {
            if (key.startsWith("cores_")) {
                val value = settings!!.getString(key, "error")!!
                if (value.startsWith(markerType!!)) {
                    count++
                }
            }
        }
        // With no matching tags, a single placeholder showing the marker1 message is placed at the
        // reader's current location.
        if (count == 0) {
            verseTexts = arrayOfNulls(1)
            books = Array(1) { "" }
            chapters = Array(1) { 0 }
            verses = Array(1) { 0 }
            books[0] = AppUtils.getBookIndex(settings!!.getString("livro", "01O")).toString()
            chapters[0] = settings!!.getInt("cap", 1)
            verses[0] = settings!!.getInt("ver", 1)
            verseTexts[0] = getString(R.string.marker1)
            mRecyclerViewItems.add(
                VerseEntry(
                    "",
                    verseTexts[0],
                    "",
                    books[0].toInt(),
                    chapters[0],
                    verses[0],
                    resources.getColor(R.color.fui_transparent),
                    "cores"
                )
            )
        } else {
            Log.v("bookmark2", "Cores $count")
            sortedKeys = Array(count) { "" }
            var idx = 0
            for (key in settingsMap.keys) {
                if (key.startsWith("cores_")) {
                    val value = settings!!.getString(key, "error")!!
                    if (value.startsWith(markerType!!)) {
                        var bookStr = ""
                        var chapterStr = ""
                        var verseStr = ""
                        // This parsing is not wrapped in a try block, so every matching key needs
                        // three numeric parts; verse ranges are not split here.
                        val parts = key.split("_")
                        bookStr = String.format("%03d", parts[1].toInt())
                        chapterStr = String.format("%03d", parts[2].toInt())
                        verseStr = String.format("%03d", parts[3].toInt())
                        // Padding to three digits makes the string sort below follow numeric
                        // order, as in loadBookmarkItems.
                        sortedKeys[idx] = "cores_${bookStr}_${chapterStr}_$verseStr"
                        Log.v("Bookmark: ", key)
                        idx++
                    }
                }
            }
            sortedKeys.sort()
            verseTexts = arrayOfNulls(count)
            books = Array(count) { "" }
            chapters = Array(count) { 0 }
            verses = Array(count) { 0 }
            val backgroundColors = IntArray(count)
            val markerTypes = Array(count) { "" }
            val markerNames = arrayOfNulls<String>(count)
            val referenceLabels = Array(count) { "" }
            // The selection is built in two parts: the first 900 entries and the rest
            var whereClause1 = ""
            var whereClause2 = ""
            for (i in 0 until count) {
                val parts = sortedKeys[i].split("_")
                books[i] = parts[1].toInt().toString()
                chapters[i] = parts[2].toInt()
                verses[i] = parts[3].toInt()
                sortedKeys[i] = "cores_${books[i]}_${chapters[i]}_${verses[i]}"
                // The key has been rebuilt unpadded, which gives back the original preference key
                // when it was stored without leading zeros; the value read there selects the row's
                // colour and name.
                val markerKey = settings?.getString(sortedKeys[i], "error") ?: "error"
                backgroundColors[i] = getColorFor(markerKey)
                markerNames[i] = getMarkerName(markerKey)
                println("Anton - cores - 1  - $markerType")
                println("Anton - cores - 2  - $markerKey")
                println("Anton - cores - 3  - ${markerNames[i]}")
                println("Anton - cores - 4  - ${backgroundColors[i]}")
                markerTypes[i] = "cores"
                // As in loadBookmarkItems, the conditions for entries from 900 on go into a second
                // clause and are queried separately.
                if (i < 900) {
                    whereClause1 = if (i == 0) {
                        " ( livro = '${AppUtils.getBookCode(books[i].toInt())}' and capitulo = '${chapters[i]}' and versiculo = '${verses[i]}') "
                    } else {
                        " ( livro = '${AppUtils.getBookCode(books[i].toInt())}' and capitulo = '${chapters[i]}' and versiculo = '${verses[i]}') OR $whereClause1"
                    }
                    referenceLabels[i] = "${bookNames!![books[i].toInt()]} ${chapters[i]}:${verses[i]}"
                } else {
                    whereClause2 = if (i == 900) {
                        " ( livro = '${AppUtils.getBookCode(books[i].toInt())}' and capitulo = '${chapters[i]}' and versiculo = '${verses[i]}') "
                    } else {
                        " ( livro = '${AppUtils.getBookCode(books[i].toInt())}' and capitulo = '${chapters[i]}' and versiculo = '${verses[i]}') OR $whereClause2"
                    }
                    referenceLabels[i] = "${bookNames!![books[i].toInt()]} ${chapters[i]}:${verses[i]}"
                }
            }
            // The two result arrays are joined in order, so entry j still lines up with text j.
            if (count > 900) {
                verseTexts = concatArrays(
                    queryVerseTexts(whereClause1, 900),
                    queryVerseTexts(whereClause2, count - 900)
                )
            } else {
                verseTexts = queryVerseTexts(whereClause1, count)
            }
            Log.v("Bookmark2: ", whereClause1)
            for (j in 0 until count) {
                mRecyclerViewItems.add(
                    VerseEntry(
                        referenceLabels[j],
                        verseTexts[j],
                        markerNames[j],
                        books[j].toInt(),
                        chapters[j],
                        verses[j],
                        backgroundColors[j],
                        markerTypes[j]
                    )
                )
            }
        }
    }

    /**
     * Fetches the "texto" column for the rows selected by pquery, in book, chapter and verse
     * order, into an array of exactly count slots. A new BibleDbHelper is created, prepared,
     * opened and closed on every call. Failures while preparing or querying are swallowed, and
     * slots left unfilled stay null.
     */
    fun queryVerseTexts(pquery: String, count: Int?): Array<String?> {
        val result = arrayOfNulls<String>(count!!)
        databaseHelper = BibleDbHelper(this)
        try {
            // IOException from preparing the database file is ignored, and the query below is
            // still attempted.
            databaseHelper!!.ensureDatabase()
        } catch (_: IOException) {
        }
        try {
            databaseHelper!!.openDatabase()
        } catch (_: SQLException) {
        }
        try {
            // The where text is built by the loaders from numbers parsed out of preference keys
            // and book codes from AppUtils.
            val db = databaseHelper!!.writableDatabase
            Log.v("Bookmark2: ", pquery)
            bibleCursor = db.query(
                "bible",
                arrayOf("texto"),
                "$pquery ORDER by livro,capitulo,versiculo",
                null,
                null,
                null,
                null
            )
            val cursorCount = bibleCursor?.count ?: 0
            for (i in 0 until cursorCount) {
                bibleCursor?.moveToPosition(i)
                var text: String? = null
                val rawText = bibleCursor?.getString(0)
                if (rawText != null) {
                    // Each U+FFFD replacement character becomes "à", and the "{~}" sequences are
                    // removed.
                    var cleaned = rawText.replace("\ufffd", "\u00e0")
                    cleaned = cleaned.replace("{~}", "")
                    // Drop everything enclosed in <n>...</n>
                    cleaned = Regex("(?<=<n>).*?(?=</n>)").replace(cleaned, "")
                    text = cleaned
                }
                result[i] = text
            }
            bibleCursor?.close()
        } catch (_: Exception) {
        }
        // This closes the helper opened at the start of this call, so the next call starts fresh.
        databaseHelper?.close()
        return result
    }

    fun setCoresCustomArray(array: List<String>) {
        coresCustomArray = array
    }

    /**
     * Selecting the entry already shown does nothing. Any other index is saved with commit before
     * recreate, so the new instance's applySavedMarker and onCreateOptionsMenu read it.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        println("Anton - cliquei - $position - $selectedPosition")
        if (selectedPosition != position) {
            settingsEditor!!.putInt("posicao", position)
            settingsEditor!!.commit()
            // Simulate a back key press on the spinner's root view
            parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            recreate()
        }
    }

    /**
     * Sets up preferences, theme, spinner entries, the list and the ad, in that order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        versionName = settings?.getString("versaob", getString(R.string.versaob))
        settingsEditor = settings?.edit()
        themeFlag = true
        bookNames = AppUtils.getBookNames(versionName, this)
        mode = settings?.getInt("modo", 0) ?: 0
        noAds = settings?.getBoolean("compra_noads", false) ?: false
        selectedPosition = settings?.getInt("posicao", 0)
        // setTheme has to run before setContentView so the inflated views pick up the mode's
        // theme.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, themeFlag))
        }
        setContentView(R.layout.cardbookmarkfragment)
        title = ""
        yellowMarkerName = settings?.getString("MarkerAmarelo", getString(R.string.amarelo))
        redMarkerName = settings?.getString("MarkerVermelho", getString(R.string.vermelho))
        greenMarkerName = settings?.getString("MarkerVerde", getString(R.string.verde))
        blueMarkerName = settings?.getString("MarkerAzul", getString(R.string.azul))
        orangeMarkerName = settings?.getString("MarkerLaranja", getString(R.string.laranja))
        pinkMarkerName = settings?.getString("MarkerRosa", getString(R.string.rosa))
        purpleMarkerName = settings?.getString("MarkerRoxo", getString(R.string.roxo))
        // These eight fixed entries have an empty colorCode, which onCreateOptionsMenu uses to
        // hide the remove-marker item.
        markerItems.add(ColorOption(getString(R.string.bookmark), resources.getColor(R.color.anotacoes_bible_offline_transparent), ""))
        markerItems.add(ColorOption(yellowMarkerName, resources.getColor(R.color.anotacoes_bible_offline_amarelo), ""))
        markerItems.add(ColorOption(redMarkerName, resources.getColor(R.color.anotacoes_bible_offline_vermelho), ""))
        markerItems.add(ColorOption(greenMarkerName, resources.getColor(R.color.anotacoes_bible_offline_verde), ""))
        markerItems.add(ColorOption(blueMarkerName, resources.getColor(R.color.anotacoes_bible_offline_azul), ""))
        markerItems.add(ColorOption(orangeMarkerName, resources.getColor(R.color.anotacoes_bible_offline_laranja), ""))
        markerItems.add(ColorOption(pinkMarkerName, resources.getColor(R.color.anotacoes_bible_offline_rosa), ""))
        markerItems.add(ColorOption(purpleMarkerName, resources.getColor(R.color.anotacoes_bible_offline_roxo), ""))
        // Custom colours follow from index 8 in the set's iteration order, and the index stored in
        // "posicao" refers to that order.
        customColors = settings!!.getStringSet("coresCustom", HashSet<String>())
        setCoresCustomArray(ArrayList(customColors!!))
        println("Anton - cores - ${getCoresCustomArray()}")
        for (i in 0 until getCoresCustomArray().size) {
            val name = settings!!.getString("namemarker_${getCoresCustomArray()[i]}", "Marcador Teste")
            var color: Int
            try {
                // A code that is not a valid hex colour is skipped and gets no spinner entry,
                // which shifts the index of every later custom colour down by one.
                color = Color.parseColor("#" + getCoresCustomArray()[i])
            } catch (_: Exception) {
                continue
            }
            markerItems.add(ColorOption(name, color, getCoresCustomArray()[i]))
        }
        val layoutManager = LinearLayoutManager(this)
        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerViewItems = mutableListOf()
        // The list must be filled before the adapter is built, because the adapter receives this
        // list instance.
        applySavedMarker()
        bookmarkAdapter = BookmarkAdapter(this, mRecyclerViewItems, adapterParent)
        mRecyclerView.adapter = bookmarkAdapter
        // AdView is created only without the no-ads purchase, so adView stays null otherwise and
        // the lifecycle calls below do nothing.
        if (!noAds) {
            adView = AdView(this)
            adView?.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // The container turns black only after an ad has actually been loaded.
                    findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(Color.BLACK)
                }
            })
            val container = findViewById<FrameLayout>(R.id.adContainer)
            container.addView(adView)
            // The load waits for a layout pass so getAdSize can read the container's measured
            // width.
            findViewById<FrameLayout>(R.id.adContainer).viewTreeObserver.addOnGlobalLayoutListener { loadAdWhenLaidOut() }
        }
    }

    /**
     * The spinner lives in the action view of the select_bookmark menu item and is given the
     * markerItems list built in onCreate.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_bookmark, menu)
        val menuItem = menu!!.findItem(R.id.select_bookmark)
        modeSpinner = MenuItemCompat.getActionView(menuItem).findViewById<View>(R.id.bookmark_mode_spinner) as Spinner
        val adapter = ColorArrayAdapter(this, R.layout.anotacoes_new_spinner, R.id.txt, markerItems, this, mode, true)
        modeSpinner!!.adapter = adapter
        val savedPosition = settings!!.getInt("posicao", 0)
        // Restores the entry matching the list that applySavedMarker loaded.
        modeSpinner!!.setSelection(savedPosition)
        // The remove-marker action appears only for custom colours, because built-in entries have
        // an empty code.
        menu.findItem(R.id.erasemarker).setVisible(markerItems[savedPosition].colorCode != "")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the banner, which is null when ads are disabled.
        adView?.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow acts like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.erasebookmark -> {
                confirmDeleteAll()
                true
            }
            R.id.erasemarker -> {
                confirmRemoveMarker()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses the banner while the activity is in the background.
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes the banner when the activity returns to the foreground.
        adView?.resume()
    }
}
