/*
 * Search screen for hymnals, backed by the "Options" preferences. Radio buttons store the chosen
 * "hino". The action-bar SearchView stores the query under "textpesq", sets "realpesq", and opens
 * CyrinexBuscaResultActivity. Every preference write uses commit and then tells BackupManager the
 * data changed. A banner ad is added only when "compra_noads" is false. It is loaded once, after
 * the first layout pass, so its width can be measured. The AdView follows the activity's pause,
 * resume and destroy.
 */
package com.pelnevio.cyrinex

import android.app.SearchManager
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import locale.LocaleHelper
import androidx.core.view.MenuItemCompat
import app.bible.ui.AppUtils

class CyrinexBuscaActivity : AppCompatActivity() {
    private var adView: AdView? = null
    /**
     * The global layout listener fires on every layout pass and is never removed, so this flag
     * keeps loadAd to a single call.
     */
    private var adRequested = false
    private var pconf: Int? = null
    /**
     * Stored "hino", defaulting to "cc"; the values cc, nc, hcc and adv each check one radio
     * button in onCreate.
     */
    private var hino: String? = null
    private var mode = 0

    private val prefsName = "Options"
    private var prefs: SharedPreferences? = null

    private var prefsEditor: SharedPreferences.Editor? = null

    private var backupManager: android.app.backup.BackupManager? = null
    /**
     * The ad is built only when this is exactly false; null skips it.
     */
    private var noAds: Boolean? = null

    /** Clears the stored search text. */
    private val clickListener = View.OnClickListener { view ->
        onClearSearchClicked(this, view)
    }

    /**
     * Writes an empty "textpesq" synchronously with commit, then schedules a backup through
     * dataChanged.
     */
    private fun onClearSearchClicked(activity: CyrinexBuscaActivity, view: View) {
        activity.prefsEditor!!.putString("textpesq", "")
        activity.prefsEditor!!.commit()
        activity.backupManager!!.dataChanged()
    }

    /** Calculate ad size. */
    private fun buildAdSize(): AdSize {
        // Uses the container's width in pixels, or the screen width if the container has not been
        // laid out yet, and converts it to dp by dividing by density. For example, 1080 px at
        // density 3.0 gives 360 dp for the anchored adaptive banner.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density
        var adWidth = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()
        if (adWidth == 0f) {
            adWidth = widthPixels
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (adWidth / density).toInt())
    }

    /** Request a banner ad from AdMob. */
    private fun loadAd() {
        // The ad unit id and size are set before loadAd.
        adView!!.setAdUnitId(getString(R.string.banner_buscahinarios))
        adView!!.setAdSize(buildAdSize())
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    private fun saveHinoChoice(activity: CyrinexBuscaActivity, view: View) {
        // Each checked button writes "hino" in turn, so if none is checked the previous value
        // stays. If more than one were checked, the last write wins.
        if (activity.findViewById<RadioButton>(R.id.radioCc).isChecked == true) activity.prefsEditor!!.putString("hino", "cc")
        if (activity.findViewById<RadioButton>(R.id.radioNc).isChecked == true) activity.prefsEditor!!.putString("hino", "nc")
        if (activity.findViewById<RadioButton>(R.id.radioHcc).isChecked == true) activity.prefsEditor!!.putString("hino", "hcc")
        if (activity.findViewById<RadioButton>(R.id.radioAdv).isChecked == true) activity.prefsEditor!!.putString("hino", "adv")
        activity.prefsEditor!!.commit()
        activity.backupManager!!.dataChanged()
    }

    private fun onLayoutReady(activity: CyrinexBuscaActivity) {
        if (!activity.adRequested) {
            activity.adRequested = true
            activity.loadAd()
        }
    }

    override fun attachBaseContext(newBase: android.content.Context) {
        super.attachBaseContext(newBase)
        LocaleHelper.onAttach(this)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        hino = prefs?.getString("hino", "cc")
        noAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs!!.getInt("modo", 0)
        // Applied before setContentView, like the theme in the settings screen, but passing true
        // as the second argument.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(com.pelnevio.bibleoffline_pt_mulher.cyrinex.R.layout.activity_cyrinex_busca)
        // radioAdv is hidden but still gets checked when the stored value is "adv", and it still
        // receives the save listener.
        findViewById<RadioButton>(R.id.radioAdv).visibility = View.INVISIBLE
        pconf = prefs?.getInt("pconf", 0)
        if (hino!!.contentEquals("cc")) findViewById<RadioButton>(R.id.radioCc).isChecked = true
        if (hino!!.contentEquals("nc")) findViewById<RadioButton>(R.id.radioNc).isChecked = true
        if (hino!!.contentEquals("hcc")) findViewById<RadioButton>(R.id.radioHcc).isChecked = true
        if (hino!!.contentEquals("adv")) findViewById<RadioButton>(R.id.radioAdv).isChecked = true

        // One shared listener saves the state of the whole group on any radio click.
        val saveHinoClick = View.OnClickListener { view -> saveHinoChoice(this, view) }
        findViewById<RadioButton>(R.id.radioCc).setOnClickListener(saveHinoClick)
        findViewById<RadioButton>(R.id.radioNc).setOnClickListener(saveHinoClick)
        findViewById<RadioButton>(R.id.radioHcc).setOnClickListener(saveHinoClick)
        findViewById<RadioButton>(R.id.radioAdv).setOnClickListener(saveHinoClick)

        // add anúncio
        if (noAds == false) {
            // Only runs when the flag read from "compra_noads" is false.
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                // The container turns black only once an ad has actually loaded.
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(R.id.adContainer)
                            .setBackgroundColor(Color.BLACK)
                }
            })
            val mAdView1 = findViewById<FrameLayout>(R.id.adContainer)
            mAdView1.addView(adView)
            // Loading is deferred until layout so buildAdSize can read a non-zero container width.
            mAdView1.viewTreeObserver.addOnGlobalLayoutListener { onLayoutReady(this) }
        }
        title = getString(R.string.hinarios_menu)
    }

    /* Aqui coloca menu no actionbar*/
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(com.pelnevio.bibleoffline_pt_mulher.cyrinex.R.menu.busca_menu, menu)
        // For the themes that AppUtils.lightTema accepts, every menu icon is tinted white. mutate
        // keeps the tint from reaching other users of the same drawable.
        val granted = AppUtils.lightTema(mode)
        if (granted) {
            val menuItemCount = menu!!.size()
            for (i in 0 until menuItemCount) {
                val item = menu.getItem(i)
                val drawable = item.icon
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
        //Get the SearchView and set the searchable configuration
        val menuItem = MenuItemCompat.getActionView(menu?.findItem(com.pelnevio.bibleoffline_pt_mulher.cyrinex.R.id.action_search))
        // The cast assumes the search item's action view is an androidx SearchView.
        val searchView = menuItem as SearchView
        // Keeping the field expanded lets requestFocus put the cursor straight into it.
        searchView.setIconifiedByDefault(false) //add this to expand
        searchView.requestFocus()
        searchView.setQueryHint(getString(R.string.search_hint))
        // Assumes current activity is the searchable activity
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves typing to the SearchView's default behaviour.
            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // The query and the "realpesq" flag are committed before the results activity
                // starts. Returning false keeps the SearchView's default submit handling.
                prefsEditor!!.putString("textpesq", query)
                prefsEditor!!.putBoolean("realpesq", true)
                prefsEditor!!.commit()
                backupManager!!.dataChanged()
                val intent = Intent(this@CyrinexBuscaActivity, CyrinexBuscaResultActivity::class.java)
                startActivity(intent)
                return false
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up button behaves like Back.
            android.R.id.home -> {
                // Respond to the action bar's Up/Home button
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        // Pausing the AdView while the activity is in the background, and resuming it below, stops
        // ad work while the screen is hidden.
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

    /** Called before the activity is destroyed. */
    override fun onDestroy() {
        // The AdView is destroyed before super.onDestroy releases the activity.
        adView?.destroy()
        super.onDestroy()
    }
}
