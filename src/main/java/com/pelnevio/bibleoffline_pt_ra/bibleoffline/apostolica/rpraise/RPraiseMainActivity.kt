/*
 * Shows a searchable list of songs that are downloaded as JSON, and can show an adaptive banner ad
 * below it. onCreate applies the stored theme, sets up the list and starts loadSongs on a
 * background thread. When the download ends, the full list is kept in items and handed to a new
 * HymnAdapter. Each change to the search text filters items again and gives the subset to that
 * adapter, and collapsing the search view restores items. The banner is requested after the first
 * layout pass and is paused, resumed and destroyed along with the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.rpraise

import android.app.backup.BackupManager
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.ChapterProgress
import app.bible.ui.AppUtils
import app.model.HymnBook
import app.ui.adapters.HymnAdapter
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import java.net.URL
import java.util.Locale
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class RPraiseMainActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    /**
     * Readable from outside the activity, but only assigned in onCreate.
     */
    var temasList: RecyclerView? = null
        private set
    private var letterFloat: TextView? = null
    private var floatButton: FloatingActionButton? = null
    private var selectedIndex = 0
    private var adView: AdView? = null
    private var adLoaded = false
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var mode = 0
    private var noAds: Boolean? = null
    private var versionName: String? = null
    private var adapter: HymnAdapter? = null
    /**
     * Holds the full downloaded list, and each search filters this list, not the previous result,
     * so deleting characters widens the matches again; until the download ends it is null.
     */
    private var items: MutableList<ChapterProgress>? = null
    /**
     * Replaced inside loadSongs by a URL built from AppUtils.getBaseUrl() before any request is
     * made.
     */
    private var jsonUrl = "https://files.example/res/xml/renascerpraise.json"

    // Downloads the hymn books and flattens their songs into one list, tagged with the book number.
    private fun loadSongs() {
        // Network reads and JSON parsing run off the main thread, and the list is only touched in
        // the uiThread blocks.
        doAsync {
            val songs: MutableList<ChapterProgress> = ArrayList()
            val hinarios = try {
                jsonUrl = AppUtils.getBaseUrl() + "/res/xml/renascerpraise.json"
                val url = URL(jsonUrl)
                val bytes = url.readBytes()
                val json = String(bytes, Charsets.UTF_8)

                val gson = Gson()
                gson.fromJson(json, Array<HymnBook>::class.java)
            } catch (e: Exception) {
                // On failure a toast shows the error and hinarios becomes null, so an empty list
                // is still installed below.
                uiThread { Toast.makeText(it, e.localizedMessage ?: e.toString(), Toast.LENGTH_SHORT).show() }
                null
            }

            if (hinarios != null) {
                var idMusica = 1
                for (cyrinex in hinarios) {
                    for (musica in cyrinex.musicas) {
                        val chapterProgress = ChapterProgress()
                        chapterProgress.verses = AppUtils.parseVerses(musica.letra)
                        chapterProgress.title = musica.titulo
                        chapterProgress.nota = "RP" + idMusica
                        songs.add(chapterProgress)
                    }
                    // The counter advances per book, not per song, so every song of the first book
                    // gets note RP1 and every song of the second gets RP2.
                    idMusica++
                }
            }
            uiThread {
                items = songs
                // The adapter exists only from this point, so search callbacks that run earlier
                // find adapter null and change nothing.
                adapter = HymnAdapter(items, applicationContext)
                temasList?.adapter = adapter
            }
        }
    }

    // Keeps the songs whose note or title contains the search text, ignoring case.
    private fun filterSongs(
        songs: MutableList<ChapterProgress>?,
        text: String
    ): List<ChapterProgress> {
        // An empty query matches every song, since any string contains the empty string; a null
        // list yields an empty result.
        val lowerText = text.lowercase(Locale.getDefault())
        val filtered: MutableList<ChapterProgress> = ArrayList()
        if (songs != null) {
            for (song in songs) {
                val nota = song.getNota().lowercase(Locale.getDefault())
                val titulo = song.getTitle().lowercase(Locale.getDefault())
                if (nota.contains(lowerText) || titulo.contains(lowerText)) {
                    filtered.add(song)
                }
            }
        }
        return filtered
    }

    /**
     * Computes the banner width in dp from the container's width in pixels.
     */
    private fun adSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()
        // Before layout the container reports width 0, so the screen width is used instead; for
        // example 1080 px at density 2.75 gives 392 dp.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        // Assumes adView is non-null, which holds because loadAdOnce is only registered when the
        // ad view is created.
        adView!!.adUnitId = getString(R.string.banner_hinarios)
        adView!!.adSize = adSize()
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    // The banner width is only known after layout, so the ad is requested on the first layout pass.
    private fun loadAdOnce() {
        // The global layout listener fires on every layout pass and is never removed, so this flag
        // is what keeps the ad to a single request.
        if (!adLoaded) {
            adLoaded = true
            loadAd()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()

        noAds = prefs?.getBoolean("compra_noads", false)

        // The mode read here decides both the activity theme and, in onCreateOptionsMenu, whether
        // menu icons are tinted.
        mode = prefs!!.getInt("modo", 0)
        versionName = prefs?.getString(
            "versaob",
            getString(R.string.versaob)
        )

        // The theme must be set before setContentView so that the inflated views use it; mode 0
        // keeps the default theme.
        if (mode >= 1) setTheme(AppUtils.themeForMode(mode, true))

        setContentView(R.layout.activity_temas_main)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        temasList = findViewById(R.id.temasList)
        temasList!!.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        temasList!!.layoutManager = mLayoutManager

        // Starts the download before the rest of the views are set up; the list remains empty
        // until it finishes.
        loadSongs()

        letterFloat = findViewById<View>(R.id.letterFloat) as TextView
        floatButton = findViewById<View>(R.id.floatButton) as FloatingActionButton
        selectedIndex = 0
        floatButton!!.hide()
        letterFloat!!.visibility = View.GONE

        // Ads are set up only when the stored purchase flag is false.
        if (noAds == false) {
            adView = AdView(this)
            adView!!.adListener = object : com.google.android.gms.ads.AdListener() {
                override fun onAdLoaded() {
                    // The container is painted black only once an ad has actually loaded.
                    findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(
                        Color.BLACK
                    )
                }
            }
            val bannerLayout = findViewById<FrameLayout>(R.id.adContainer)
            bannerLayout.addView(adView)

            findViewById<FrameLayout>(R.id.adContainer).viewTreeObserver.addOnGlobalLayoutListener {
                loadAdOnce()
            }
        }

        // The spinner is hidden right away, not when loadSongs finishes.
        findViewById<ProgressBar>(R.id.progressBarCenter).visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_temas_biblia, menu)
        val isLightTheme: Boolean = AppUtils.lightTema(mode)

        // On light themes every menu icon is tinted white.
        if (isLightTheme) {
            for (i in 0 until menu.size()) {
                val icon = menu.getItem(i).icon
                if (icon != null) {
                    // mutate gives this icon its own drawable state, so the colour filter does not
                    // spread to other users of the same drawable.
                    icon.mutate()
                    icon.setColorFilter(
                        ContextCompat.getColor(this@RPraiseMainActivity, R.color.white),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }

        val searchItem = menu.findItem(R.id.action_search)
        val searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)

        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Closing the search view puts the full list back, even if a filter is active.
                adapter?.setItems(items)
                return true
            }
        })

        return true
    }

    override fun onDestroy() {
        // Releases the banner's resources before the activity is torn down.
        if (adView != null) adView!!.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        if (adView != null) {
            adView!!.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // This local name hides the temasList property and holds only the filtered songs.
        val temasList = filterSongs(items, newText)
        adapter?.setItems(temasList)
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves the submit to SearchView's default handling, because filtering
        // already happens as the text changes.
        return false
    }
}
