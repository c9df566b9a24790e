/*
 * Shows a tabbed screen whose pages come from a SectionsPagerAdapter on a ViewPager linked to a
 * TabLayout, plus an adaptive banner ad unless the stored "compra_noads" flag is true. onCreate
 * reads the "Options" preferences first, because the theme they select must be applied before the
 * layout is inflated. Ad loading runs as a chain: onCreate builds the AdView and adds it to
 * adContainer, a global layout listener calls loadAdOnce, that calls loadAd, and loadAd takes its
 * size from computeAdSize. The lifecycle callbacks pass pause, resume and destroy on to the AdView
 * when one exists.
 */
package com.pelnevio.cyrinex

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.bible.ui.AppUtils
import app.cyrinex.SectionsPagerAdapter
import locale.LocaleHelper
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_mulher.cyrinex.R as CyrinexR
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout

class CyrinexTabMainActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var mode = 0
    private var version: String? = null
    private  var adView: AdView? = null
    private var noAds:Boolean = false
    /**
     * Set by loadAdOnce before the first load, so the layout listener, which runs on every layout
     * pass, starts only one ad request.
     */
    private var adLoaded  = false
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        LocaleHelper.onAttach(this)

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()

        noAds = prefs?.getBoolean("compra_noads",false) ?: false
        mode = prefs?.getInt("modo",0)!!
        version = prefs?.getString("versaob", getString(R.string.versaob))

        // Mode 0 keeps the activity's current theme; any mode of 1 or more is mapped through
        // AppUtils.themeForMode before setContentView, so the inflated views pick it up.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(CyrinexR.layout.activity_cyrinex_tab_main)
        val sectionsPagerAdapter = SectionsPagerAdapter(this, supportFragmentManager)
        val viewPager: ViewPager = findViewById(CyrinexR.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(CyrinexR.id.tabs)
        tabs.setupWithViewPager(viewPager)
        title = getString(R.string.hinarios_menu)
        if(!noAds ) {

            adView = AdView(this).also {
                it.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        // Runs once an ad has loaded and turns the container behind the banner
                        // black.
                        findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(Color.BLACK)
                    }
                }
            }

            findViewById<FrameLayout>(R.id.adContainer).addView(adView)

            // The ad is loaded once the container has been laid out and its width is known
            findViewById<FrameLayout>(R.id.adContainer).viewTreeObserver.addOnGlobalLayoutListener{
                loadAdOnce()
            }

        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
    /** Called when leaving the activity  */
    public override fun onPause() {
        super.onPause()
        // adView stays null when ads are turned off, so the safe call does nothing in that case.
        adView?.pause()

    }

    /** Called when returning to the activity  */
    public override fun onResume() {
        super.onResume()
        adView?.resume()
    }
    private fun computeAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // Before the container has been measured its width is 0, so the full screen width is used
        // instead.
        var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Pixels are converted to density-independent units, e.g. 1080 px at density 2.75 gives
        // 392.7, which toInt truncates to 392.
        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        adView?.let { adView ->


            // Set the ad unit ID and size on the ad view.
            adView.adUnitId = getString(R.string.banner_vazios)
            // The unit ID and size are set here, inside the one-time load, rather than in
            // onCreate, because the size depends on the laid-out container width.
            adView.adSize = computeAdSize()
            val adRequest = AdRequest.Builder().build()

            // Start loading the ad in the background.
            adView.loadAd(adRequest)
        }
    }
    private fun loadAdOnce() {
        if (!adLoaded) {
            adLoaded = true
            loadAd()
        }
    }
}
