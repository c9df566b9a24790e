/*
 * Shows a searchable dictionary list. Entries come either from a string-array resource split on
 * "|" or, for other versions, from a "dicionario" table in a database that DownloadTask fetches
 * into internal storage on first use. Both paths fill the same parallel arrays. buildNotes then
 * turns those arrays into ChapterProgress rows, records where each two-character group starts and
 * hands the rows to a TopicAdapter. Search filters the full list kept in mNotesInfo and restores
 * it when closed, and the floating button jumps to a group. A banner ad is requested after the ad
 * container is laid out, unless the "compra_noads" preference is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario

import android.app.ProgressDialog
import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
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
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.bible.ui.AppUtils
import app.bible.ui.TopicAdapter
import app.database.CompressedDbHelper
import app.bible.model.ChapterProgress
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.util.Locale

class DicionarioActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    /**
     * Null on the resource-backed path; otherwise created in onCreate or after the download, and
     * closed in onStop and onDestroy.
     */
    var myDbDicHelper: CompressedDbHelper? = null
    /**
     * livro, resultTitulo, resultTexto, cap and ver are parallel arrays of length resCont, indexed
     * by entry position. They must be reallocated together, since buildNotes walks
     * resultTitulo.indices and reads the others at the same index.
     */
    lateinit var livro: Array<String?>
    /**
     * Full unfiltered list: search filters from it, collapsing the search view restores it, and
     * NoteScrollListener reads its nota by adapter position.
     */
    internal lateinit var mNotesInfo: ArrayList<ChapterProgress>
    private var adapter: TopicAdapter? = null
    /**
     * Only set by loadEntries; rows are read by position, so it stays open until onDestroy.
     */
    private var cursor: Cursor? = null
    private lateinit var resultTitulo: Array<String?>
    private lateinit var resultTexto: Array<String?>
    lateinit var cap: Array<Int?>
    lateinit var ver: Array<Int?>
    private lateinit var alfabeto: Array<String>
    /**
     * Group labels and the position where each group first appears, kept at the same length and
     * order; created once in onCreate and only appended to by buildNotes.
     */
    private lateinit var letters: ArrayList<String>
    private lateinit var lettersIndex: ArrayList<Int>
    private var progressDialog: ProgressDialog? = null
    private var adView: AdView? = null
    /**
     * Guards loadAd so the global layout listener, which fires on every layout pass, requests an
     * ad only once.
     */
    private var adRequested = false
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private lateinit var backupManager: BackupManager
    /**
     * Theme mode from the "modo" preference; 0 keeps the manifest theme, and AppUtils.lightTema
     * decides icon tinting.
     */
    private var mode = 0
    private var resCont = 0
    var version: String? = null
        private set
    /**
     * Ads are created only when this is exactly false, so a null value shows none.
     */
    private var noAds: Boolean? = null
    private val prefsName = "Options"
    private val fragment_tag = "DICIONARIO_FRAGMENT"
    /**
     * Replaced in onCreate by a URL built from AppUtils.getBaseUrl() and the chosen file name.
     */
    private var downloadUrl = "https://downloads.example/dicionario/libplayservices.jpg"
    var filePath = ""
        private set

    /**
     * Downloads the dictionary file to filePath behind a horizontal progress dialog, then opens it
     * through CompressedDbHelper and loads the list. doInBackground returns null, so success
     * travels through the status field, which onPostExecute reads on the main thread.
     */
    inner class DownloadTask : AsyncTask<String?, String?, String?>() {
        private var status = ""

        override fun doInBackground(vararg sUrl: String?): String? {
            try {
                val url = URL(sUrl[0])
                val connection = url.openConnection()
                connection.connect()
                // Total size used for the percentage; the content itself is read through a second
                // stream from url.openStream().
                val fileLength = connection.contentLength
                BufferedInputStream(url.openStream()).use { input ->
                FileOutputStream(filePath).use { uri ->
                val data = ByteArray(1024)
                var total: Long = 0
                var count: Int
                while (input.read(data).also { count = it } != -1) {
                    total += count.toLong()
                    // Percentage so far: 524288 of 2097152 bytes gives 25, which onProgressUpdate
                    // parses back into the dialog's progress.
                    publishProgress("" + (total * 100 / fileLength).toInt())
                    uri.write(data, 0, count)
                }
                uri.close()
                input.close()
                }
                }
                // Reached only if every write completed; any exception, including a failed
                // connection, leaves status "false" and nothing is loaded.
                status = "true"
            } catch (e: Exception) {
                Log.v("dicionario", e.localizedMessage)
                status = "false"
            }
            return null
        }

        override fun onPostExecute(result: String?) {
            try {
                // Dismissed first so the dialog closes whether or not the download succeeded.
                progressDialog?.dismiss()
                if (status.equals("true", ignoreCase = true)) {
                    try {
                        // Same sequence onCreate uses for an existing database: createDatabase,
                        // then openDatabase, then loadEntries.
                        if (!AppUtils.isPortuguese(version)) {
                            myDbDicHelper = CompressedDbHelper(this@DicionarioActivity)
                            try {
                                myDbDicHelper?.createDatabase()
                            } catch (e: IOException) {
                                // Error is not an Exception subclass, so neither catch block below
                                // handles it.
                                throw Error("Unable to create database")
                            }
                            try {
                                myDbDicHelper?.openDatabase()
                            } catch (sqle: SQLException) {
                                throw sqle
                            }
                            loadEntries(this@DicionarioActivity, 1)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (err: Exception) {
                Log.v("dicionario", err.localizedMessage)
            }
        }

        override fun onProgressUpdate(vararg progress: String?) {
            // The value is the percentage string built in doInBackground.
            progressDialog?.progress = progress[0]!!.toInt()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@DicionarioActivity)
            progressDialog!!.setMessage(getString(R.string.progress_downloading))
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setCancelable(true)
            progressDialog!!.show()
        }
    }

    /**
     * Lists the group labels; picking index which scrolls so the entry at lettersIndex[which] sits
     * at the top with offset 0.
     */
    private fun showLetterDialog() {
        val letterDialog = AlertDialog.Builder(this)
        val adapter: ArrayAdapter<String> = ArrayAdapter(this, android.R.layout.select_dialog_item, letters)
        letterDialog
                .setNegativeButton(getString(android.R.string.cancel)) { dialog, _ -> dialog.dismiss() }
        letterDialog
                .setAdapter(adapter) { _, which ->
                    val layoutManager = findViewById<RecyclerView>(R.id.topicsList).layoutManager as LinearLayoutManager
                    layoutManager.scrollToPositionWithOffset(lettersIndex[which], 0)
                }
        letterDialog.show()
    }

    /**
     * Turns the parallel arrays into ChapterProgress rows and records group boundaries. The group
     * key is the first two characters of the trimmed title, or one for a single-character title. A
     * label is added only when the key differs from the previous row's key. So titles "Aarão",
     * "Abel", "Abismo" give keys "Aa", "Ab", "Ab", letters ["Aa","Ab"] and lettersIndex [0,1].
     * Since only neighbours are compared, a key repeats in letters if its titles are not
     * contiguous.
     */
    private fun buildNotes(): List<ChapterProgress> {
        mNotesInfo = ArrayList()
        var nota = ""
        for (i in resultTitulo.indices) {
            val ci = ChapterProgress()
            ci.verses = livro[i]
            ci.title = resultTitulo[i]
            ci.subtitle = resultTexto[i]
            ci.cap = cap[i] ?: 0
            ci.ver = ver[i] ?: 0
            ci.livro = livro[i]
            var codigo = resultTitulo[i]?.trim()?.substring(0, 1)
            val sizeTitulo = resultTitulo[i]?.trim()?.length!!
            if (sizeTitulo > 1) {
                codigo = resultTitulo[i]?.trim()?.substring(0, 2)
            }
            ci.nota = codigo.toString()
            if (ci.nota != nota) {
                nota = ci.nota!!
                letters.add(nota)
                lettersIndex.add(i)
            }
            mNotesInfo.add(ci)
        }
        return mNotesInfo
    }

    /**
     * Treats the clicked view's id as the entry position and saves that entry's book, chapter and
     * verse with commit, which writes synchronously. For book "41N" with chapter 78, chapter 5 and
     * verse 15 are stored instead, and the arrays are changed in place too.
     */
    private val clickListener = View.OnClickListener { view ->
        val pos = view.id
        val tempbook = livro[pos]
        if (tempbook!!.contentEquals("41N")) {
            if (cap[pos] == 78) {
                cap[pos] = 5
                ver[pos] = 15
            }
        }
        prefsEditor!!.putString("livro", livro[pos])
        prefsEditor!!.putInt("cap", cap[pos] ?: 1)
        prefsEditor!!.putInt("ver", ver[pos] ?: 1)
        prefsEditor!!.commit()
    }

    /**
     * Case-insensitive substring match, in the default locale, on either the group key or the
     * title; query "ab" keeps a note keyed "Ab" or titled "Abel". An empty query keeps every note.
     * Only the list passed in is filtered, so callers pass the full list rather than an earlier
     * result.
     */
    private fun filterNotes(notes: List<ChapterProgress>, query: String): List<ChapterProgress?> {
        var query: String? = query
        query = query?.lowercase(Locale.getDefault())
        val filteredNotesData: MutableList<ChapterProgress?> = ArrayList()
        for (note in notes) {
            var nota: String? = note.nota
            var text: String? = note.title
            nota = note.nota.lowercase(Locale.getDefault())
            text = note.title
            text = text.lowercase(Locale.getDefault())
            if (nota.contains(query!!) || text.contains(query)) {
                filteredNotesData.add(note)
            }
        }
        return filteredNotesData
    }

    /**
     * Adaptive banner width in dp is the container width in pixels divided by density, so 1080 px
     * at density 2.75 gives 392. Before layout the container width is 0, so the full screen width
     * is used instead.
     */
    private val adSize: AdSize
        private get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    /**
     * Called after layout so adSize can read the container's real width; the ad unit id comes from
     * a string resource.
     */
    private fun loadAd() {
        adView!!.setAdUnitId(this.getString(R.string.banner_dicionariobiblico))
        adView!!.setAdSize(adSize)
        val request = AdRequest.Builder().build()
        adView!!.loadAd(request)
    }

    /**
     * Reads every row of the "dicionario" table ordered by termo, fills the parallel arrays and
     * installs the adapter. Column 0 (termo) becomes the title. Column 1 (descricao) becomes the
     * text, which is also parsed for a book name, chapter and verse. Any failure hides the
     * progress bar and shows an error toast instead of a list. The alfa argument only selects the
     * letter written to the log.
     */
    private fun loadEntries(context: Context?, alfa: Int) {
        try {
            alfabeto = resources.getStringArray(R.array.alfa_arrays)
            if (!AppUtils.isPortuguese(version)) {
                cursor = myDbDicHelper!!.writableDatabase.query("dicionario", arrayOf("termo", "descricao"),
                        null, null, null, null, "termo ASC")
            }
            Log.v("dicionario", "termo like '" + alfabeto[alfa - 1] + "%'")
            // With no cursor the arrays are empty and the adapter shows nothing.
            resCont = if (cursor == null) 0 else cursor!!.count
            var pos = 0
            resultTitulo = arrayOfNulls(resCont)
            resultTexto = arrayOfNulls(resCont)
            livro = arrayOfNulls(resCont)
            cap = arrayOfNulls(resCont)
            ver = arrayOfNulls(resCont)
            while (pos < this.resCont) {
                cursor!!.moveToPosition(pos)
                livro[pos] = AppUtils.bookNameFromPath(cursor!!.getString(1))
                val str = cursor!!.getString(1).split(":").toTypedArray()
                val tamanho = str.size
                // Defaults used when the text has no colon or a part fails to parse.
                cap[pos] = 1
                ver[pos] = 1
                // Capítulo: últimos dois caracteres antes de ":"; versículo: até três caracteres depois
                if (tamanho >= 2) {
                    // Example: "Jo 3:16," splits into "Jo 3" and "16,". The last two characters "
                    // 3" lose the space to give chapter 3, and the three-character branch strips
                    // the comma to give verse 16.
                    try {
                        val valor = str[0].substring(str[0].length - 2, str[0].length).replace(";", "").replace(" ", "").replace(",", "").replace(")", "").replace(".", "")
                        cap[pos] = valor.toInt()
                    } catch (nfe: NumberFormatException) {
                        cap[pos] = 1
                        Log.v("dicionario 1", nfe.localizedMessage)
                    }
                    if (str[1].length <= 1) {
                        try {
                            val valor = str[1].substring(0, 1).replace(";", "").replace(" ", "").replace(",", "").replace(")", "").replace(".", "")
                            ver[pos] = valor.toInt()
                        } catch (nfe: NumberFormatException) {
                            ver[pos] = 1
                            Log.v("dicionario 2", nfe.localizedMessage)
                        }
                    } else if (str[1].length == 2) {
                        try {
                            val valor = str[1].substring(0, 2).replace(";", "").replace(" ", "").replace(",", "").replace(")", "").replace(".", "")
                            ver[pos] = valor.toInt()
                        } catch (nfe: NumberFormatException) {
                            ver[pos] = 1
                            Log.v("dicionario 3", nfe.localizedMessage)
                        }
                    } else {
                        try {
                            val valor = str[1].substring(0, 3).replace(";", "").replace(" ", "").replace(",", "").replace(")", "").replace(".", "")
                            ver[pos] = valor.toInt()
                        } catch (nfe: NumberFormatException) {
                            ver[pos] = 1
                            Log.v("dicionario 4", nfe.localizedMessage)
                        }
                    }
                }
                resultTitulo[pos] = cursor!!.getString(0)
                resultTexto[pos] = cursor!!.getString(1)
                pos++
            }
            // buildNotes also refills mNotesInfo and the letter groups before the adapter receives
            // the list.
            adapter = TopicAdapter(buildNotes(), applicationContext)
            findViewById<RecyclerView>(R.id.topicsList).adapter = adapter
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        } catch (err: Exception) {
            Log.v("dicionario", err.localizedMessage ?: err.toString())
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences(prefsName, 0)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)!!
        version = prefs?.getString("versaob", getString(R.string.versaob))
        // The theme has to be set before setContentView so the inflated views use it.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.activity_temas_main)
        Log.v("dicionario", "Entrei 1")
        // Both the download URL and the local target path in filesDir use this name.
        var filename = if (AppUtils.isPortuguese(version)) "libplayservicesPT.jpg" else "libplayservices.jpg"
        downloadUrl = AppUtils.getBaseUrl()
                .toString() + "/dicionario/" + filename
        filePath = filesDir.toString() + "/" + filename
        // These must exist before buildNotes runs below, since it appends to them.
        letters = ArrayList()
        lettersIndex = ArrayList()
        findViewById<RecyclerView>(R.id.topicsList).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.topicsList).setLayoutManager(layoutManager)
        // Updates the letter header while scrolling; it reads mNotesInfo, which is unset until the
        // list is built, and its own catch absorbs that case.
        findViewById<RecyclerView>(R.id.topicsList).addOnScrollListener(NoteScrollListener(layoutManager, this))
        Log.v("dicionario", "Entrei 2")
        if (AppUtils.isPortuguese(version)) {
            //Dicionário em Português
            val notas = resources.getStringArray(R.array.dicionariopt)
            resCont = notas.size
            resultTitulo = arrayOfNulls(resCont)
            resultTexto = arrayOfNulls(resCont)
            livro = arrayOfNulls(resCont)
            cap = arrayOfNulls(resCont)
            ver = arrayOfNulls(resCont)
            var pos = 0
            while (pos < resCont) {
                val nota = notas[pos]
                // Each resource entry is "term|text", so "Abel|Gn 4:2" gives title Abel, text "Gn
                // 4:2", chapter 4 and verse 2.
                val item = nota.split("|")
                livro[pos] = AppUtils.bookNameFromPath(item[1])
                val str = item[1].split(":").toTypedArray()
                val tamanho = str.size
                cap[pos] = 1
                ver[pos] = 1
                // Capítulo: últimos dois caracteres antes de ":"; versículo: até três caracteres depois
                if (tamanho >= 2) {
                    try {
                        // maxOf keeps the start at 0 when the part before the colon has a single
                        // character, so "5" yields chapter 5.
                        val valor = str[0].substring(maxOf(0, str[0].length - 2), str[0].length).replace(";", "").replace(" ", "").replace(",", "").replace(")", "").replace(".", "")
                        cap[pos] = valor.toInt()
                    } catch (nfe: NumberFormatException) {
                        cap[pos] = 1
                        Log.v("dicionario 1", nfe.localizedMessage)
                    }
                    if (str[1].length <= 1) {
                        try {
                            // Uses the whole part, so an empty part gives "" and falls to the
                            // catch, leaving verse 1.
                            val valor = str[1].substring(0, str[1].length).replace(";", "").replace(" ", "").replace(",", "").replace(")", "").replace(".", "")
                            ver[pos] = valor.toInt()
                        } catch (nfe: NumberFormatException) {
                            ver[pos] = 1
                            Log.v("dicionario 2", nfe.localizedMessage)
                        }
                    } else if (str[1].length == 2) {
                        try {
                            val valor = str[1].substring(0, 2).replace(";", "").replace(" ", "").replace(",", "").replace(")", "").replace(".", "")
                            ver[pos] = valor.toInt()
                        } catch (nfe: NumberFormatException) {
                            ver[pos] = 1
                            Log.v("dicionario 3", nfe.localizedMessage)
                        }
                    } else {
                        try {
                            val valor = str[1].substring(0, 3).replace(";", "").replace(" ", "").replace(",", "").replace(")", "").replace(".", "")
                            ver[pos] = valor.toInt()
                        } catch (nfe: NumberFormatException) {
                            ver[pos] = 1
                            Log.v("dicionario 4", nfe.localizedMessage)
                        }
                    }
                }
                resultTitulo[pos] = item[0]
                resultTexto[pos] = item[1]
                pos++
            }
            adapter = TopicAdapter(buildNotes(), applicationContext)
            findViewById<RecyclerView>(R.id.topicsList).adapter = adapter
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        } else {
            //Dicionário do banco de dados baixado
            myDbDicHelper = CompressedDbHelper(this)
            // When the helper reports an existing database it is prepared and opened here;
            // otherwise DownloadTask fetches it and runs the same steps in onPostExecute.
            if (myDbDicHelper!!.databaseExists()) {
                try {
                    myDbDicHelper!!.createDatabase()
                } catch (e: IOException) {
                    throw Error("Unable to create database")
                }
                try {
                    myDbDicHelper!!.openDatabase()
                } catch (sqle: SQLException) {
                    throw sqle
                }
                loadEntries(this, 1)
            } else {
                val download = DownloadTask()
                // Runs asynchronously, and the list stays empty until onPostExecute loads it.
                download.execute(downloadUrl)
            }
        }
        if (noAds == false) {
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // The container turns black only after an ad has loaded.
                    findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(Color
                            .BLACK)
                }
            })
            val layout = findViewById<FrameLayout>(R.id.adContainer)
            layout.addView(adView)
            val observer = layout.viewTreeObserver
            // Fires on every layout pass; adRequested limits it to one request, made once the
            // container has a width.
            observer.addOnGlobalLayoutListener {
                if (!adRequested) {
                    adRequested = true
                    loadAd()
                }
            }
        }
        this.setTitle(getString(R.string.dicionario))
        findViewById<FloatingActionButton>(R.id.fabLetters).setOnClickListener { showLetterDialog() }
        Log.v("dicionario", "Entrei 3")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
// Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu)
        val inflater = this.menuInflater
        inflater.inflate(R.menu.menu_temas_biblia, menu)
        // On light themes every menu icon is tinted white. mutate gives the drawable its own state
        // so the tint does not spread to other uses of the same resource.
        val isLight = AppUtils.lightTema(mode)
        if (isLight) {
            for (i in 0 until menu.size()) {
                val drawable = menu.getItem(i).icon
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
        val menuItem = menu.findItem(R.id.action_search)
        val searchView = MenuItemCompat.getActionView(menuItem) as SearchView
        searchView.setOnQueryTextListener(this)

// Detect Search View Close
        MenuItemCompat.setOnActionExpandListener(menuItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true // Return true to expand the action view.
            }

            // Restores the full list when search closes; if nothing was loaded the adapter is null
            // and the exception is ignored.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                try {
                    adapter!!.replaceTopics(mNotesInfo)
                } catch (e: Exception) {
                }
                return true // Return true to collapse the action view.
            }
        })
        return true
    }

    override fun onDestroy() {
        // Releases the cursor, the database helper and the ad view before the activity is
        // destroyed.
        cursor?.close()
        if (myDbDicHelper != null) {
            myDbDicHelper!!.close()
        }
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // The ad view is paused and resumed alongside the activity when it exists.
        if (adView != null) {
            adView!!.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        if (adView != null) {
            adView!!.resume()
        }
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * The helper is also closed again in onDestroy.
     */
    override fun onStop() {
        super.onStop()
        if (myDbDicHelper != null) {
            myDbDicHelper!!.close()
        }
    }

    /**
     * Filters from the full list on each keystroke, so deleting characters widens the result
     * again. Before any list exists the null adapter throws, and the error is only logged.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        try {
            adapter!!.replaceTopics(filterNotes(mNotesInfo, newText))
        } catch (e: Exception) {
            Log.v("dicionario", e.localizedMessage ?: e.toString())
        }
        return true
    }

    /**
     * Returning false lets the SearchView handle submission itself; filtering already happens as
     * the text changes.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }
}
