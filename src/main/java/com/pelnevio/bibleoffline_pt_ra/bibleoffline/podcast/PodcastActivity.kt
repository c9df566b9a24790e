/*
 * Shows a list of places where a podcast can be heard, built from two parallel resource arrays,
 * and opens the chosen one either in its installed app or as a web page through AppUtils.openLink.
 * onCreate reads the shared "Options" preferences and applies the theme before setContentView.
 * Only when the no-ads purchase flag is false does it create a banner, whose loading waits for the
 * first layout of its container so getAdSize can measure its width. The banner field stays
 * uninitialized otherwise, which is why each lifecycle override checks it before use. The options
 * menu adds a help link and maps the home button to back navigation.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.podcast

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.DisplayItem
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import notelist.NoteListAdapter

class PodcastActivity: AppCompatActivity() {

    /**
     * Read from the preference compra_noads; the banner is built only when this is exactly false,
     * so a null value also leaves the screen without ads.
     */
    private var noAds: Boolean? = null
    /**
     * Guards loadAd so that the repeated global layout callbacks start only one ad request.
     */
    private var adLoaded: Boolean = false
    /**
     * Theme mode from the preference modo; 0 keeps the manifest theme, and any value of 1 or more
     * picks a theme through AppUtils.themeForMode.
     */
    private var mode: Int =0
    private var bibleVersion: String? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var prefs: SharedPreferences? = null
    private lateinit var backupManager: BackupManager
    private lateinit var adView: AdView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)!!
        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob))

        // setTheme has to run before setContentView so that the inflated views take the chosen
        // theme.
        if(mode >= 1)
            setTheme(AppUtils.themeForMode(mode, true))

        setContentView(R.layout.activity_podcast)

        if (noAds == false) {
            adView = AdView(this)
            findViewById<FrameLayout>(R.id.adContainer).addView(adView)
            // Once an ad arrives the container background turns black; until then the container
            // keeps its layout background.
            adView.adListener = object : AdListener() {

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(Color.BLACK)
                }

            }
            // The listener fires on every layout pass; waiting for it lets getAdSize read the
            // container's real width instead of 0.
            findViewById<FrameLayout>(R.id.adContainer).viewTreeObserver.addOnGlobalLayoutListener {
                if (!adLoaded) { // ensure loadAd is called only once
                    adLoaded = true
                    loadAd()
                }
            }
        }

        loadPodcasts()

    }

    private fun loadPodcasts(){

        // The two arrays are matched by index, so entry i of podcast_img is the icon for entry i
        // of podcast; that icon id is what the click handler later compares.
        val podcasts = resources.getStringArray(R.array.podcast)
        val podcastsImages = resources.obtainTypedArray(R.array.podcast_img)
        val arrayPodcasts = ArrayList<DisplayItem>()
        for (i in podcasts.indices)
            arrayPodcasts.add(DisplayItem(podcastsImages.getResourceId(i, -1),podcasts[i], podcasts[i], -2))
        // recycle releases the TypedArray, so it must come after the last getResourceId call.
        podcastsImages.recycle()
        findViewById<RecyclerView>(R.id.podcastList)?.setHasFixedSize(true)
        val manager = GridLayoutManager(this, 1)
        manager.setOrientation(LinearLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.podcastList)?.layoutManager= manager
        val dividerItemDecoration = DividerItemDecoration(this, manager.getOrientation())
        findViewById<RecyclerView>(R.id.podcastList)?.addItemDecoration(dividerItemDecoration)
        findViewById<RecyclerView>(R.id.podcastList)?.isNestedScrollingEnabled = false
        // The click handler picks its target by comparing the item's image id with four drawables;
        // the checks are independent ifs, so an item whose icon matches none of them does nothing.
        findViewById<RecyclerView>(R.id.podcastList)?.adapter =
            NoteListAdapter(arrayPodcasts, this) { bookModel, _ ->

                var app_spotify_is_installed = false
                var app_deezer_is_installed = false

                val packageManager = this.packageManager

                // getPackageInfo throws NameNotFoundException when the package is absent, so
                // reaching the next line means the app is installed; both checks run on every
                // click.
                try {
                    packageManager.getPackageInfo("com.spotify.music", 0)
                    app_spotify_is_installed = true
                } catch (ignored: PackageManager.NameNotFoundException) {
                }

                try {
                    packageManager.getPackageInfo("deezer.android.app", 0)
                    app_deezer_is_installed = true
                } catch (ignored: PackageManager.NameNotFoundException) {
                }



                // The else below belongs to the inner if: with the app present, a VIEW intent
                // carrying the show URI opens it, otherwise the web page opens.
                if(bookModel.imageInt == R.drawable.ic_new_spotify)
                    if (app_spotify_is_installed) {
                        val spotifyIntent = Intent("android.intent.action.VIEW")
                        spotifyIntent.data =
                            Uri.parse("spotify:show:1oPpsdhC8TKSyBH9VDD0uM")
                        // The referrer extra, naming this app as an android-app URI, is attached
                        // only from API 17 up, where EXTRA_REFERRER exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            spotifyIntent.putExtra(
                                "android.intent.extra.REFERRER",
                                Uri.parse("android-app://" + this.packageName)
                            )
                        startActivity(spotifyIntent)
                    } else { // If spotify is not installed, open the web page
                        AppUtils.openLink(this, "https://open.spotify.com/show/1oPpsdhC8TKSyBH9VDD0uM",
                            getString(R.string.menu_podcast) )}

                if(bookModel.imageInt == R.drawable.ic_new_googlepodcast){
                    AppUtils.openLink(this, "https://podcasts.google.com/?feed=aHR0cHM6Ly9hbmNob3IuZm0vcy8xMGJiNjFiNC9wb2RjYXN0L3Jzcw%3D%3D",
                        getString(R.string.menu_podcast))}

                if(bookModel.imageInt == R.drawable.ic_new_podanchor){
                    AppUtils.openLink(this, "https://anchor.fm/bibliacast-jfa",
                        getString(R.string.menu_podcast))
                }

                // Same pattern as the Spotify branch, with the deezer URI scheme and its web
                // fallback.
                if(bookModel.imageInt == R.drawable.ic_new_deezer)
                    if (app_deezer_is_installed) {
                        val deezerIntent = Intent("android.intent.action.VIEW")
                        deezerIntent.data =
                            Uri.parse("deezer://www.deezer.com/show/929752")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            deezerIntent.putExtra(
                                "android.intent.extra.REFERRER",
                                Uri.parse("android-app://" + this.packageName)
                            )
                        startActivity(deezerIntent)
                    } else { // If deezer is not installed
                        AppUtils.openLink(this, "https://www.deezer.com/br/show/929752",
                            getString(R.string.menu_podcast) )}



                }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_help, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.menuhelp -> {
                AppUtils.openLink(this, "https://podcast-app.example/help/",
                    getString(R.string.menu_podcast))
                return true
             }

        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Width in dp for an anchored adaptive banner is the container width in pixels divided by
     * density, e.g. 1080 px at density 2.75 gives 392 dp; if the container has not been laid out
     * yet and reports 0, the full screen width is used instead.
     */
    private fun getAdSize(): AdSize {
        val display = this.windowManager.defaultDisplay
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
     * Unit id and size must be set before loadAd; this runs once, from the layout listener in
     * onCreate.
     */
    private fun loadAd() {
        adView.adUnitId = getString(R.string.banner_devocionais)
        adView.adSize = getAdSize()
        val adRequest = AdRequest.Builder()
            .build()
        adView.loadAd(adRequest)
    }

    /**
     * adView exists only when ads are enabled, so each lifecycle hook checks isInitialized before
     * forwarding; pause and destroy run before the super call, resume after it.
     */
    override fun onDestroy() {
        if (this::adView.isInitialized)  adView.destroy()
        super.onDestroy()
    }
    override fun onResume() {
        super.onResume()
        if (this::adView.isInitialized)  adView.resume()
    }
    override fun onPause() {
        if (this::adView.isInitialized)  adView.pause()
        super.onPause()
    }

}
