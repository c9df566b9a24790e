/*
 * Shows a searchable list of reading-plan cards built from parallel resource arrays, with an All
 * tab, a Favorites tab and an optional banner ad. onCreate reads the "Options" preferences,
 * applies the theme and builds the card list once into contactList, then hands it to a
 * CardAdapter. Tab clicks, search text and closing the search each pass either a filtered copy or
 * the full list back to that adapter. The chosen tab is saved under "aba_planos" and restored at
 * start by a simulated click. The ad is requested only once, after the first layout pass of its
 * container, so that the container's width can size the banner.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos

import android.app.backup.BackupManager
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import com.pelnevio.bibleoffline_pt_mulher.R
import androidx.core.view.MenuItemCompat
import app.bible.ui.AppUtils
import app.bible.ui.CardAdapter
import app.bible.ui.CardItem

import java.util.Locale

import me.zhanghai.android.materialprogressbar.R as ProgressBarR

class PlanosApoActivity : AppCompatActivity(), SearchView.OnQueryTextListener {

    private var adView: AdView? = null
    /**
     * Set on the first layout callback so that repeated global-layout events load the ad only
     * once.
     */
    private var adRequested = false
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Read from "compra_noads"; ads are set up only when this is exactly false.
     */
    private var noAds: Boolean? = null

    private var adapter: CardAdapter? = null
    /**
     * Full, unfiltered card list, assigned in buildList; the filters read from it without changing
     * it, so search and tabs can return to it.
     */
    private lateinit var contactList: MutableList<CardItem>

    private var startTab: Int? = null
    /**
     * Theme mode from the "modo" preference; 0 keeps the default theme, and the value also decides
     * icon tinting in the menu.
     */
    private var mode = 0

    private val favoritesClickListener = View.OnClickListener { view: View -> showFavoritesTab(view) }
    private val allClickListener = View.OnClickListener { view: View -> showAllTab(view) }

    /**
     * Shows every card because filterList with an empty query keeps all cards, since any string
     * contains the empty string. It then lights the All indicator, saves tab 0 and tells
     * BackupManager the preferences changed.
     */
    private fun showAllTab(view: View) {
        Log.v("Plano", "easter")
        val filtered = filterList(contactList, "")
        adapter!!.setItems(filtered)
        findViewById<View>(R.id.allIndicator)
            .setBackgroundColor(AppUtils.getThemeColor(this, ProgressBarR.attr.colorAccent))
        findViewById<View>(R.id.favoritesIndicator).setBackgroundColor(0)
        prefsEditor!!.putInt("aba_planos", 0)
        // commit writes before returning, so the saved tab is already stored when dataChanged
        // schedules a backup.
        prefsEditor!!.commit()
        backupManager!!.dataChanged()
    }

    /**
     * Mirror of showAllTab: keeps only cards flagged as highlighted, swaps which indicator is lit
     * and saves tab 1.
     */
    private fun showFavoritesTab(view: View) {
        Log.v("Plano", "easter")
        val filtered = filterFavorites(contactList)
        adapter!!.setItems(filtered)
        findViewById<View>(R.id.allIndicator).setBackgroundColor(0)
        findViewById<View>(R.id.favoritesIndicator)
            .setBackgroundColor(AppUtils.getThemeColor(this, ProgressBarR.attr.colorAccent))
        prefsEditor!!.putInt("aba_planos", 1)
        prefsEditor!!.commit()
        backupManager!!.dataChanged()
    }

    /**
     * Builds one CardItem per index from six parallel typed arrays, so each array needs at least
     * listSize entries, and index i describes the same plan in all of them. The result is stored
     * in contactList as well as returned.
     */
    private fun buildList(listSize: Int): MutableList<CardItem> {
        contactList = ArrayList()
        val resources = resources
        val icons = resources.obtainTypedArray(R.array.apo_image_icon)
        val backgroundNames = resources.obtainTypedArray(R.array.apo_image_fundo)
        val gradients = resources.obtainTypedArray(R.array.apo_image_degrade)
        val titles = resources.obtainTypedArray(R.array.apo_string_titulo)
        val descriptions = resources.obtainTypedArray(R.array.apo_string_descricao)
        val targets = resources.obtainTypedArray(R.array.apo_string_cod)
        for (i in 0 until listSize) {
            val card = CardItem()
            card.iconDrawable = VectorDrawableCompat.create(getResources(), icons.getResourceId(i, 0), getTheme())
            card.apoImageName = backgroundNames.getString(i)
            card.gradientDrawable = gradients.getDrawable(i)
            card.title = titles.getString(i)
            card.description = descriptions.getString(i)
            card.target = targets.getString(i)
            card.highlighted = false
            // A card is marked when any saved preference key contains its code
            for (key in prefs!!.all.keys) {
                // The check is by substring, so a code such as "p1" also matches a key containing
                // "p12"; the loop keeps going after a match, but the flag only ever turns on.
                if (key.contains("${targets.getString(i)}")) {
                    card.highlighted = true
                }
            }
            contactList.add(card)
        }
        // The typed arrays are recycled after the loop, so none of them may be read past this
        // point.
        icons.recycle()
        backgroundNames.recycle()
        gradients.recycle()
        titles.recycle()
        descriptions.recycle()
        targets.recycle()
        return contactList
    }

    /**
     * Case-insensitive substring search over description and title, lowercased in the default
     * locale. It returns a new list in the original order and leaves the input unchanged. Example:
     * the query "Hope" keeps a card titled "Day of hope" because both become lowercase "hope" and
     * "day of hope".
     */
    private fun filterList(
        contactList: MutableList<CardItem>,
        queryText: String
    ): MutableList<CardItem> {
        val query = queryText.lowercase(Locale.getDefault())
        val filteredList: MutableList<CardItem> = ArrayList()
        for (card in contactList) {
            val note = card.description.lowercase(Locale.getDefault())
            val title = card.getTitle().lowercase(Locale.getDefault())
            if (note.contains(query) || title.contains(query)) {
                filteredList.add(card)
            }
        }
        return filteredList
    }

    /**
     * Keeps cards whose highlighted flag is set, in their original order; an empty result means no
     * card is marked.
     */
    private fun filterFavorites(contactList: MutableList<CardItem>): MutableList<CardItem> {
        val filteredList: MutableList<CardItem> = ArrayList()
        for (card in contactList) {
            if (card.highlighted) {
                filteredList.add(card)
            }
        }
        return filteredList
    }

    /**
     * Computes the banner width in dp. It takes the container width in pixels, or the full screen
     * width if the container has not been measured yet (width 0), and divides by the display
     * density. Example: 1080 px at density 2.625 gives 411 dp after toInt truncates.
     */
    private fun buildAdSize(): AdSize {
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
     * The unit id and size are set on the AdView before loadAd; this runs only from
     * onAdLayoutReady, after adView exists.
     */
    private fun loadAd() {
        adView!!.setAdUnitId(getString(R.string.banner_buscahinarios))
        adView!!.setAdSize(buildAdSize())
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    /**
     * Called on every global layout pass of the ad container. The flag lets only the first pass
     * trigger loadAd, when the container has a real width for buildAdSize.
     */
    private fun onAdLayoutReady() {
        if (!adRequested) {
            adRequested = true
            loadAd()
        }
    }

    /**
     * The AdView exists only when ads are enabled, so the lifecycle calls are null-safe. pause and
     * destroy run before the superclass call, and resume runs after it.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        startTab = prefs?.getInt("aba_planos", 0)
        mode = prefs?.getInt("modo", 0) ?: 0
        // setTheme must run before setContentView so that the inflated views pick up the chosen
        // theme.
        if (mode >= 1) setTheme(AppUtils.themeForMode(mode, true))
        setContentView(R.layout.fragment_reflexoes)
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // One column in portrait and two in landscape, decided from the orientation at creation.
        var layoutManager: LinearLayoutManager =
            GridLayoutManager(this, 1)
        if (this.resources
                .configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        ) {
            layoutManager = GridLayoutManager(
                this,
                2
            )
        }
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        title = getString(R.string.apo_planos_menu)
        // The length of the apo_image_fundo array sets how many cards buildList reads from all six
        // arrays.
        val listSize = resources.getStringArray(R.array.apo_image_fundo).size
        adapter = CardAdapter(buildList(listSize), this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Configura Google Ads.
        if (noAds == false) {
            // The AdView goes into adContainer now, but its request waits until that container has
            // been laid out.
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // Paints the container opaque black once an ad has loaded.
                    findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(-0x1000000)
                }
            })

            val adLayout = findViewById<FrameLayout>(R.id.adContainer)
            adLayout.addView(adView)
            val layout = findViewById<FrameLayout>(R.id.adContainer)
            val vto = layout.viewTreeObserver
            vto.addOnGlobalLayoutListener { onAdLayoutReady() }
        }
        findViewById<Button>(R.id.favoritesButton)
            .setOnClickListener(favoritesClickListener)
        findViewById<Button>(R.id.allButton).setOnClickListener(allClickListener)
        // Starts on the All indicator, matching the full list already given to the adapter.
        findViewById<View>(R.id.allIndicator)
            .setBackgroundColor(AppUtils.getThemeColor(this, ProgressBarR.attr.colorAccent))
        findViewById<View>(R.id.favoritesIndicator).setBackgroundColor(0)
        // Restores the Favorites tab by clicking its button, which runs showFavoritesTab and so
        // also rewrites the saved value and requests a backup.
        if (startTab != null && startTab == 1) {
            findViewById<View>(R.id.favoritesButton).performClick()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's home button acts like Back.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_reflexao, menu)
        // In light theme modes every menu icon is tinted white; mutate comes first so the tint
        // does not spread to other uses of the same drawable.
        val isLightTheme = AppUtils.lightTema(mode)
        if (isLightTheme) {
            for (i in 0 until menu.size()) {
                val mi = menu.getItem(i)
                val drawable = mi.icon
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(this, R.color.white),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }
        // montar a pesquisa no arralayout
        val menuSearch = menu.findItem(R.id.action_search)
        // The search field sends each text change to onQueryTextChange on this activity.
        val searchView = MenuItemCompat.getActionView(menuSearch) as SearchView
        searchView.setOnQueryTextListener(this)
        MenuItemCompat.setOnActionExpandListener(
            menuSearch,
            object : MenuItemCompat.OnActionExpandListener {
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    // Closing the search hands the adapter the whole contactList again.
                    adapter!!.setItems(contactList)
                    return true // Return true to collapse action view
                }

                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    return true // Return true to expand action view
                }
            })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Filters from the full contactList on each text change; an empty text shows every card.
        val filteredList = filterList(contactList, newText)
        adapter!!.setItems(filteredList)
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already follows each text change.
        return false
    }
}
