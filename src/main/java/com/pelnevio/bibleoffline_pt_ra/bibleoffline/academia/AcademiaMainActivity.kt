/*
 * Shows a list of courses that comes from a Firebase Remote Config JSON value and opens a welcome
 * screen for the course the user taps. The activity reads theme settings, inflates its layout,
 * parses the remote value into four parallel lists, turns them into CourseInfo items, and hands a
 * copy of those items to a grid adapter. A tap packs the course code, title, subtitle and day
 * count into an Intent for BoasVindasAnimation. An optional banner ad is sized from its
 * container's width and loaded once, on the first layout pass.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.academia

import adapter.DestaqueAdapter
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import app.bible.model.AcademiaInfo
import app.bible.model.CourseInfo
import app.bible.ui.AppUtils
import java.util.Locale

class AcademiaMainActivity : AppCompatActivity() {
    /**
     * These four parallel lists are filled from the parsed AcademiaInfo. Index i in each list
     * describes the same course, and they stay uninitialized when parsing yields null.
     */
    lateinit var devocionais_cod: ArrayList<String>
    lateinit var devocionais_title: ArrayList<String>
    lateinit var devocionais_subtitle: ArrayList<String>
    lateinit var devocionais_dias: ArrayList<Int>
    private lateinit var ca: DestaqueAdapter
    /**
     * A global layout listener fires on every layout pass, so this flag keeps the banner load to
     * one per activity instance.
     */
    private var adShown: Boolean = false
    private var adFlag: Boolean? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var mode = 0
    private var versaoBiblia: String? = null
    private lateinit var adView: AdView
    /**
     * Rebuilt on each loadRemoteConfig call, and it must be assigned before setupRecyclerView
     * reads it.
     */
    private lateinit var mDestaqueModel: MutableList<CourseInfo>

    private fun loadRemoteConfig() {
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        val gson = Gson()


        // The Remote Config value under "academialista" is expected to be JSON matching
        // AcademiaInfo.
        val valmessage = mFirebaseRemoteConfig.getString("academialista")



        var trimmedString: String? = null
        if (valmessage.isNotEmpty()) {
            trimmedString = mFirebaseRemoteConfig.getString("academialista")
        } else {
            trimmedString = ""
        }

        // Gson returns null for an empty string, so an empty remote value leaves the lists
        // uninitialized and mDestaqueModel empty.
        val planoinfo = gson.fromJson(trimmedString, AcademiaInfo::class.java)
        print(planoinfo)
        val depois2: AcademiaInfo? = planoinfo as AcademiaInfo?

        if (depois2 != null) {
            devocionais_cod = depois2.academia_cod
            devocionais_title = depois2.academia_title
            devocionais_subtitle = depois2.academia_subtitle
            devocionais_dias = depois2.academia_dias
        }

        mDestaqueModel = ArrayList()
        // The isInitialized check covers the null-parse case. The loop length comes from
        // devocionais_cod alone, so the other three lists must be at least that long: with three
        // codes, items 0, 1 and 2 are added in order.
        if (this::devocionais_cod.isInitialized && devocionais_cod.size >= 1) {
            val languageCode = Locale.getDefault().language
            for (i in 0 until devocionais_cod.size) {
                if (i == 0) {
                    val destaque = CourseInfo(devocionais_dias[i], devocionais_cod[i], devocionais_title[i], devocionais_subtitle[i])

                    // Add the destaque to the list
                    mDestaqueModel.add(destaque)
                } else {
                    // Courses after the first are skipped when the edition is "apostolica"
                    if ("mulher" != "apostolica") {
                        // Create a CourseInfo object and add it to the destaque list
                        val destaque = CourseInfo(devocionais_dias[i], devocionais_cod[i], devocionais_title[i], devocionais_subtitle[i])
                        mDestaqueModel.add(destaque)
                    }

                }
            }
        }
    }


    private fun setupRecyclerView() {

        val recyclerView = findViewById<RecyclerView>(R.id.academiaRecyclerView)
        recyclerView.isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.academiaRecyclerView).adapter?.setHasStableIds(true)
        findViewById<RecyclerView>(R.id.academiaRecyclerView).setHasFixedSize(true)
        var mlayout: RecyclerView.LayoutManager? = null
        mlayout = GridLayoutManager(this, 1)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mlayout = GridLayoutManager(this, 2)
        }
        (mlayout as GridLayoutManager).setOrientation(GridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.academiaRecyclerView).layoutManager = mlayout

        // toList() gives the adapter its own copy, so changes made to mDestaqueModel afterwards do
        // not reach the adapter unless a new adapter is built.
        ca =
            DestaqueAdapter(mDestaqueModel.toList(), this) { item, texto ->
                // Handle the click event here
               try {
                   // The clicked item may be null, so each field falls back to a default: empty
                   // strings, and 1 for the day count.
                   val cod = item?.cod ?: ""
                   val title = item?.title ?: ""
                   val subtitle = item?.subtitle ?: ""
                   val dias = item?.dias ?: 1

                   var intent: Intent? = Intent(this@AcademiaMainActivity, BoasVindasAnimation::class.java)
                   intent?.putExtra(ReflexaoTextoActivityAnimation.EXTRA_COD, cod)
                   intent?.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITLE, title)
                   intent?.putExtra(ReflexaoTextoActivityAnimation.EXTRA_SUBTITLE, subtitle)
                   // The same course code goes out under both EXTRA_COD and EXTRA_PLAN_COD.
                   intent?.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_COD, cod)
                   // The day count is sent as a String, so 30 days arrives as "30".
                   intent?.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DIAS, dias.toString())
                   // setFlags replaces any earlier flags and addFlags then ORs NEW_TASK in, so the
                   // Intent ends with both flags.
                   intent?.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                   intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                   this@AcademiaMainActivity.startActivity(intent)
                } catch (ex: Exception) {

                }


            }
        findViewById<RecyclerView>(R.id.academiaRecyclerView).adapter = ca

    }

    // Determine the screen width (less decorations) to use for the ad width.
    private fun createAdSize(): AdSize {
        // Converts the ad container's width to dp for an adaptive anchored banner. The container
        // reports 0 before it has been laid out, so the screen width is used then instead: 1080 px
        // at density 2.75 gives 392 dp after truncation.
        val display = getWindowManager().getDefaultDisplay()
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = findViewById<FrameLayout>(R.id.adViewContainer).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadBannerAd() {

        var adRequest: AdRequest? = null
        // The unit id and size are set before loadAd, because the request uses them.
        adView.adUnitId = getString(R.string.banner_devocionais)

        adView.adSize = createAdSize()
        adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun showAdOnLayout() {
        print("Ad nao entrei aqui")
        // Only the first call gets past this check; every later layout pass returns without
        // loading.
        if (!adShown) {
            print("Ad entrei aqui")
            adShown = true

             loadBannerAd()

        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        backupManager = BackupManager(this)
        // The "Options" preferences are private to the app and hold the theme mode under "modo".
        prefs = getSharedPreferences(
            "Options",
            Context.MODE_PRIVATE
        )
        prefsEditor = prefs?.edit()
        adFlag = true
        val b1: Boolean? = adFlag

        mode = prefs?.getInt("modo", 0) ?: 0
        versaoBiblia = prefs?.getString("versaob", getString(R.string.versaob))
        // A mode of 0 keeps the manifest theme. Any higher mode picks a theme through
        // AppUtils.themeForMode, and this must happen before setContentView for the theme to apply
        // to the inflated views.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, b1))
        }
        setContentView(R.layout.activity_academia_main)

        findViewById<RecyclerView>(R.id.academiaRecyclerView).setHasFixedSize(true)

        var mlayout: RecyclerView.LayoutManager? = null
        mlayout = GridLayoutManager(this, 1)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mlayout = GridLayoutManager(this, 2)
        }
        (mlayout as GridLayoutManager).setOrientation(GridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.academiaRecyclerView).layoutManager = mlayout



        // This call has to come before setupRecyclerView, which reads the lateinit mDestaqueModel
        // and would throw UninitializedPropertyAccessException if it were still unset.
        loadRemoteConfig()

        setupRecyclerView()

        // Sets the action bar title from the academia_menu string resource.
        title = getString(R.string.academia_menu)
        if (adFlag == false) {
            print("Ad nao entrei aqui 1")
            adView = AdView(this)
            findViewById<FrameLayout>(R.id.adViewContainer).addView(adView)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    findViewById<FrameLayout>(R.id.adViewContainer)
                        .setBackgroundColor(Color.BLACK)
                }
            }

            findViewById<FrameLayout>(R.id.adViewContainer)
                .getViewTreeObserver()
                .addOnGlobalLayoutListener { showAdOnLayout() }


        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (this::adView.isInitialized) adView.resume()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var returnVal = true
        val itemId = item.itemId
        // The toolbar's home/up button behaves like the back button and the event is marked
        // handled, while other items go to the default handling.
        if (itemId == android.R.id.home) {
            onBackPressed()
        } else {
            returnVal = super.onOptionsItemSelected(item)
        }
        return returnVal
    }

    override fun onPause() {
        super.onPause()
        if (this::adView.isInitialized) adView.resume()
    }

    override fun onResume() {
        // adView is created only when the ad branch in onCreate runs, so this check stops the
        // access from throwing when no banner exists.
        if (this::adView.isInitialized) adView.resume()
        super.onResume()
    }


}
