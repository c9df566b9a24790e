/*
 * Shows a store list as cards in a vertical grid, with one column in portrait and two in
 * landscape, built from the Firebase Remote Config key "lojajfa". onCreate reads preferences and
 * the theme, then calls loadRemoteConfig to fill destaqueModels before passing it to
 * DestaqueAdapter. A tap logs an analytics event and then opens one of four purchase screens,
 * chosen by the item's tipo, or otherwise passes the item's caption and comment to
 * AppUtils.openLink. A banner ad is set up only when showAds is false: it is requested once after
 * layout, and it follows the activity's pause, resume and destroy.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lojajfa

import adapters.DestaqueAdapter
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.BuyMsgActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import app.bible.model.CardItem2
import app.bible.model.LojaJfaInfo
import app.bible.ui.AppUtils
import java.util.Locale

class LojaJFAActivity : AppCompatActivity() {

    /**
     * These four lists are parallel and come from the parsed config. loadRemoteConfig reads the
     * same index from each up to lojajfaCod.size, so the other three must be at least that long.
     */
    lateinit var lojajfaCod: ArrayList<String>
    lateinit var lojajfaLink: ArrayList<String>
    lateinit var lojajfaTitle: ArrayList<String>
    lateinit var lojajfaSubtitle: ArrayList<String>
    /**
     * Set by requestAdOnce so that the banner is loaded a single time, even though the global
     * layout listener fires on every layout pass.
     */
    private var adRequested = false

    private lateinit var analytics: FirebaseAnalytics
    private lateinit var preferences: SharedPreferences
    private lateinit var preferencesEditor: SharedPreferences.Editor
    private lateinit var backupManager: BackupManager
    /**
     * Theme mode read from the "modo" preference; 0 leaves the activity's default theme, while
     * values of 1 or more are mapped through AppUtils.themeForMode.
     */
    private var mode = 0
    private var showAds: Boolean? = null
    private var adView: AdView? = null
    private lateinit var destaqueModels: MutableList<CardItem2>
    private var bibleVersion: String? = null

    /**
     * Busca a lista da loja no Firebase Remote Config e monta os itens exibidos.
     */
    private fun loadRemoteConfig() {
        val rc = FirebaseRemoteConfig.getInstance()
        val jfaPref = rc.getString("lojajfa")
        // For an empty config string Gson returns null, so jfa is null and the lateinit lists stay
        // unassigned.
        val jfa = Gson().fromJson(
            if (jfaPref.length != 0) rc.getString("lojajfa") else "",
            LojaJfaInfo::class.java
        )
        jfa?.let {
            lojajfaCod = it.lojajfa_cod
            lojajfaLink = it.lojajfa_link
            lojajfaTitle = it.lojajfa_title
            lojajfaSubtitle = it.lojajfa_subtitle
        }

        destaqueModels = ArrayList()
        // The isInitialized check covers the case where parsing gave null; destaqueModels then
        // stays empty and the screen shows no cards.
        if (this::lojajfaCod.isInitialized && lojajfaCod.size >= 1) {
            val language = Locale.getDefault().language
            val len= lojajfaCod.size
            for (i in 0 until len) {
                val cardItem = CardItem2(lojajfaLink[i],lojajfaTitle[i],lojajfaCod[i],lojajfaSubtitle[i],lojajfaCod[i])
                destaqueModels.add(cardItem)
            }

        }

    }

    /**
     * Calcula o tamanho ideal do anúncio baseado na largura atual da tela.
     *
     * @return Tamanho do anúncio.
     */
    private fun computeAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density

        val findViewByID = findViewById<FrameLayout>(R.id.adContainer)
        // Container width in pixels, converted to dp below; for example, 1080 px at density 2.75
        // gives 392 dp after truncation.
        var adWidth = findViewByID.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidth == 0f) {
            adWidth = outMetrics.widthPixels.toFloat()
        }

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (adWidth / density).toInt())
    }

    /**
     * Carregar o anúncio.
     */
    private fun loadAd() {
        // adView must already exist here. loadAd is reached only through requestAdOnce, which is
        // called from the layout listener added after adView is created.
        adView!!.setAdUnitId(getString(R.string.banner_devocionais))
        adView!!.setAdSize(computeAdSize())

        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    /**
     * Solicitar o anúncio apenas uma vez.
     */
    private fun requestAdOnce() {
        // By the first layout pass the container has a measured width, so computeAdSize can use it
        // instead of falling back to the screen width.
        if (!adRequested) {
            adRequested = true
            loadAd()
        }
    }


    /**
     * Create.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize backup manager
        backupManager = BackupManager(this)
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE)
        preferencesEditor = preferences.edit()
        showAds = true
        mode = preferences.getInt("modo", 0)
        bibleVersion = preferences.getString("versaob", getString(R.string.versaob))
        analytics = FirebaseAnalytics.getInstance(this)

        // The theme is applied before setContentView so that the inflated views use it.
        if (mode >= 1) setTheme(AppUtils.themeForMode(mode, true))
        setContentView(R.layout.activity_devocionais)
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // Two columns in landscape, one otherwise.
        val manager = GridLayoutManager(this,(if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1))

        manager.setOrientation(RecyclerView.VERTICAL)
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(manager)

        // Carregar o Remote Config
        loadRemoteConfig()

        // destaqueModels is lateinit and is only assigned by loadRemoteConfig, so that call has to
        // come before this adapter is built.
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(
            DestaqueAdapter(
                    destaqueModels,
                    this@LojaJFAActivity,
            fun(itemDto: CardItem2, position: Int) {
                val bundle = Bundle()
                // The item's tipo is logged under ITEM_ID in a "lojajfa" event before any
                // navigation.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID,itemDto.tipo)
                analytics.logEvent("lojajfa", bundle)
                    // Types are matched exactly; any tipo other than the four below falls through
                    // to opening the item's link.
                    if (itemDto.tipo.contentEquals("noads")) {
                        val gotoSubscribeMsg = Intent(this, RemoveAdsActivity::class.java)
                        startActivity(gotoSubscribeMsg)

                    } else if (itemDto.tipo.contentEquals("apostolica")) {
                        val gotoSubscribeMsg = Intent(this, SubApostolicaActivity::class.java)
                        startActivity(gotoSubscribeMsg)
                    } else if (itemDto.tipo.contentEquals("msgpt")) {
                        val gotoSubscribeMsg = Intent(this, BuyMsgActivity::class.java)
                        startActivity(gotoSubscribeMsg)
                    } else if (itemDto.tipo.contentEquals("nivlive")) {
                        val gotoNivLive = Intent(this, NivLiveBuyActivity::class.java)
                        startActivity(gotoNivLive)
                    } else {
                        AppUtils.openLink(this,itemDto.caption,itemDto.comment)
                    }
            }

            )
        )
        title = getString(R.string.lojajfa)

        // Ad setup runs only in this branch, and its listener turns the container black once an ad
        // has loaded.
        if (showAds == false) {
            adView = AdView(this)
            findViewById<FrameLayout>(R.id.adContainer).addView(adView)
            adView!!.setAdListener(
                object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(Color.BLACK)
                    }
                }
            )

            // The listener is never removed and fires on every layout, which is why it goes
            // through requestAdOnce.
            findViewById<FrameLayout>(R.id.adContainer).viewTreeObserver.addOnGlobalLayoutListener(
                ViewTreeObserver.OnGlobalLayoutListener {
                    requestAdOnce()
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // adView is created only in the ad branch, so it may be null here.
        if (adView != null) {
            adView!!.destroy()
        }
    }

    /**
     * Option item selected.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.getItemId()) {
            // The toolbar's home button behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(menuItem)
        }
    }


    /**
     * Pause.
     */
    override fun onPause() {
        // The ad is paused or resumed only when a banner was created; otherwise the call does
        // nothing.
        adView?.pause()
        super.onPause()
    }


    /**
     * Resume.
     */
    override fun onResume() {
        adView?.resume()
        super.onResume()

    }
}
