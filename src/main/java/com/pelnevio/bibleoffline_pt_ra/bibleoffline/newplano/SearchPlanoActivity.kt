/*
 * Lists reading plans taken from two Firebase Remote Config JSON entries, lets the user narrow
 * them with a toolbar search, and opens a different screen for each plan depending on its code.
 * onCreate must run in order: read preferences and pick the theme, optionally attach a banner ad,
 * then fetchRemoteConfig fills the parallel lists, loadPlanos pairs them into CardModel entries in
 * planos, and setupRecycler hands a copy of planos to the adapter. After that, search changes
 * filter the full planos list and push the result to the adapter, and collapsing the search view
 * restores the full list.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.CardModel
import app.bible.model.PlanoModelInfo
import app.bible.ui.AppUtils
import app.bible.ui.LineDividerDecoration
import app.plans.CardAdapter
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano.PlanoDefault
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.util.Locale

class SearchPlanoActivity : AppCompatActivity(), SearchView.OnQueryTextListener {

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from the "modo" preference; 0 keeps the manifest theme, and it also decides
     * whether menu icons are tinted.
     */
    private var mode: Int = 0
    private var noAdsPurchased: Boolean? = null
    private var bibleVersion: String? = null
    private var adView: AdView? = null
    /**
     * Set on the first layout pass so the banner is requested only once.
     */
    private var adLoaded = false

    private lateinit var adapter: CardAdapter

    /**
     * Unfiltered master list. Every search filters from it, so removing characters from the query
     * widens the results again.
     */
    val planos = mutableListOf<CardModel>()
    /**
     * Parallel lists filled by fetchRemoteConfig and paired by index in loadPlanos.
     */
    private var stringCodes: List<String> = ArrayList()
    private var catNames: List<String> = ArrayList()
    private var catList: List<String> = ArrayList()
    private var catCodes: List<String> = ArrayList()
    private var destaques: List<String> = ArrayList()
    private var titles: List<String> = ArrayList()
    private var descriptions: List<String> = ArrayList()
    private var dateCodes: List<Int> = ArrayList()

    /**
     * Appends to planos without clearing it, so it should run once per activity, after
     * fetchRemoteConfig. For example, with 5 codes but only 4 titles, only 4 cards are built.
     */
    private fun loadPlanos(){
        // Titles, descriptions and dateCodes come from a second remote config entry, yet are read
        // at each index of stringCodes. Only indices present in all four lists are listed.
        for (i in 0 until minOf(stringCodes.size, titles.size, descriptions.size, dateCodes.size)) {
            val model = CardModel()
            model.title = titles[i]
            model.titulobtn = descriptions[i]
            model.namecod = stringCodes[i]
            // The date code is stored in imgprogress and is later sent as the plan progress.
            model.imgprogress = dateCodes[i]
            planos.add(model)
        }
    }

    private fun setupRecycler(){
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled=false
        findViewById<RecyclerView>(R.id.recyclerView).adapter?.setHasStableIds(true)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(LineDividerDecoration(this))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // The adapter gets a copy of planos, so later setItems calls replace what is shown without
        // changing the master list. The click lambda picks the target screen from the plan code.
        adapter = CardAdapter(planos.toMutableList(), this) { model, position ->
            val namecod = model?.namecod ?: ""
            val title = model?.title ?: ""
            val titulobtn = model?.titulobtn ?: ""
            val imgprogress = model?.imgprogress ?: 1
            // Only an exact "default" code opens PlanoDefault; the early return keeps the other
            // branches from also starting an activity.
            if (namecod.contentEquals("default")) {
                val intent = Intent(this, PlanoDefault::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                startActivity(intent)
                return@CardAdapter
            }
            // This is a substring test, not a prefix test, and it comes first. A code containing
            // both "apo_" and "internet_" therefore opens PlanosApoActivityAnimation.
            if (namecod.contains("apo_")) {

                Intent(
                    this,
                    PlanosApoActivityAnimation::class.java
                ).apply {
                    // The code is sent under both the code key and the plan key.
                    putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_CODE, namecod)
                    putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_TITLE, title)
                    putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_KEY, namecod)
                }.also {
                    startActivity(it)
                }


            } else {
                try {
                    // Only this branch forwards the description and the progress, which goes as a
                    // string (7 becomes "7").
                    val hasInternet = namecod.contains("internet_")
                    if (hasInternet) {
                        Intent(
                            this,
                            BoasVindasAnimation::class.java
                        ).apply {
                            putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_CODE, namecod)
                            putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_TITLE, title)
                            putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_DESCRIPTION, titulobtn)
                            putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_KEY, namecod)
                            putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_PROGRESS, imgprogress.toString())
                            // Assigning flags replaces any earlier flags, and NEW_TASK is then
                            // added, so the intent carries both.
                            flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }.also {
                            startActivity(it)
                        }
                    } else {
                        Intent(
                            this,
                            ReflexaoTextoActivityAnimation::class.java
                        ).apply {
                            putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_CODE, namecod)
                            putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_TITLE, title)
                            putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_KEY, namecod)

                        }.also {
                            startActivity(it)
                        }
                    }

                } catch (e: Exception) {

                }
            }
        }
        // The adapter is attached only after it is built with its click handler.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Matches case-insensitively in the default locale against the title or titulobtn, with null
     * fields treated as empty. An empty query keeps every item. For example, "Fé" matches the
     * title "A fé diária" because both become lowercase "fé".
     */
    private fun filterPlanos(planos: List<CardModel>, query: String) =
        planos.filter {
            (it.title?.lowercase(Locale.getDefault()) ?: "").contains(query.lowercase(Locale.getDefault())) ||
                    (it.titulobtn?.lowercase(Locale.getDefault()) ?: "").contains(query.lowercase(Locale.getDefault()))
        }

    /**
     * Returning false leaves submit to SearchView's default handling; filtering already happens on
     * every change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * Refilters from the full planos on each keystroke and reports the change as handled.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        try {
            adapter.setItems(filterPlanos(planos, newText))
        } catch (e: Exception) {

        }
        return true
    }

    /**
     * Uses the container's width once it is measured, and the full screen width while it is still
     * 0, then converts pixels to dp for an anchored adaptive banner. For example, 1080 px at
     * density 2.75 gives 392.7, truncated to 392 dp.
     */
    private fun buildAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        val containerWidth =
            findViewById<FrameLayout>(R.id.adViewContainer).width.toFloat() // wait until first layout; do the logic inside OnGlobalLayoutListener
        val adWidthPixels = if (containerWidth == 0f) outMetrics.widthPixels.toFloat() else containerWidth
        val adWidthDp = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthDp)
    }

    /**
     * Does nothing when adView is null (ads purchased). The unit id and size are set before
     * loadAd.
     */
    private fun loadBanner() {
        val adUnitId = getString(R.string.banner_dicionariobiblico)
        adView?.apply {
            this.adUnitId = adUnitId
            adSize = buildAdSize()
            loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * When an entry is empty or does not map to a model, the null result leaves the related lists
     * at their previous values, which are empty on first creation.
     */
    fun fetchRemoteConfig() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val stringjson =
            if (firebaseRemoteConfig.getString("planos_online_destaque").isNotEmpty()) {
                firebaseRemoteConfig.getString("planos_online_destaque")
            } else {
                ""
            }
        val stringjsonlist =
            if (firebaseRemoteConfig.getString("planos_online_texto").isNotEmpty()) {
                firebaseRemoteConfig.getString("planos_online_texto")
            } else {
                ""
            }
        // Both entries map to PlanoModelInfo, but each supplies a different set of fields: codes
        // and dates from one, titles and descriptions from the other.
        val model: PlanoModelInfo? = Gson().fromJson(stringjson, PlanoModelInfo::class.java)
        val modellist: PlanoModelInfo? = Gson().fromJson(stringjsonlist, PlanoModelInfo::class.java)
        model?.also {
            stringCodes = it.string_cod
            destaques = it.destaque
            dateCodes = it.date_cod
            catList = it.cat_list
            catCodes = it.cat_cod
        }
        modellist?.also {
            titles = it.string_titulo
            descriptions = it.string_descricao
            catNames = it.string_cat
        }
    }

    /**
     * Reads the preferences first because the theme must be set before setContentView inflates the
     * layout.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAdsPurchased = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)!!
        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob))
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.activity_search_plano)

        // The strict comparison means ads are shown only when the stored flag is explicitly false.
        if (noAdsPurchased == false) {
            adView = AdView(this)
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // Once an ad arrives, the container background turns black behind the banner.
                    findViewById<FrameLayout>(R.id.adViewContainer).setBackgroundColor(Color.BLACK)
                }
            }
            findViewById<FrameLayout>(R.id.adViewContainer).addView(adView)
            // Load the banner once, after the container has been laid out
            findViewById<FrameLayout>(R.id.adViewContainer).viewTreeObserver.addOnGlobalLayoutListener {
                if (!adLoaded) {
                    adLoaded = true
                    loadBanner()
                }
            }
        }
        // This order is required: setupRecycler copies planos, so planos must already be filled.
        fetchRemoteConfig()
        loadPlanos()
        setupRecycler()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_temas_biblia, menu)
        // For light themes the icons are tinted white; mutate() keeps the tint from affecting
        // other users of the same drawable.
        if (AppUtils.lightTema(mode)) {
            val size = menu.size()
            for (i in 0..<size) {
                val icon = menu.getItem(i).icon
                if (icon != null) {
                    icon.mutate()
                    icon.setColorFilter(
                        ContextCompat.getColor(this@SearchPlanoActivity, R.color.white),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }
        val searchItem = menu.findItem(R.id.action_search)
        // Expanding at once opens the search field as soon as the menu is created.
        searchItem.expandActionView()
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        searchView.setOnQueryTextListener(this@SearchPlanoActivity)
        MenuItemCompat.setOnActionExpandListener(searchItem, object :
            MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            // Collapsing the search restores the unfiltered list in the adapter.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                try {
                    adapter.setItems(planos)
                } catch (e: Exception) {

                }
                return true
            }
        })
        return true
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * The ad view is released before the activity is torn down.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onPause() {
        // Ad pause and resume follow the activity's own pause and resume.
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        adView?.resume()
        super.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // The toolbar home button behaves like Back.
        if (itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
