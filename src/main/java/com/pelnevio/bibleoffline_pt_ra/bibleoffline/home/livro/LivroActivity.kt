/*
 * Lets the reader pick a book, then a chapter, then a verse across three swipeable tabs, saving
 * each choice to the "Options" preferences before opening the reading screen. onCreate loads the
 * saved position and display options. When sorting is on, it reorders the book names
 * alphabetically with accents stripped. It then counts chapters and verses from the bible table
 * and attaches LivroPagerAdapter. The adapter builds every page from shared activity state
 * (livros, livrosi, chapterCount, verseCount, gridOn) and returns POSITION_NONE, so each
 * notifyDataSetChanged rebuilds all pages; the click handlers update that state and the prefs
 * first, then notify and move the pager forward. A search box filters the book list, a sort menu
 * item flips the order and restarts the activity, and a banner ad loads after the first layout
 * unless the no-ads flag is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro

import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.SQLException
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.SlidingTabLayout
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.history.HistoryActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao.IntroducaoGeralActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.IntroducaoMsgActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics

import app.database.BibleDbHelper

import app.bible.ui.AppUtils
import app.bible.ui.BookListAdapter
import app.bible.ui.CardItem2
import app.bible.ui.IndexComparator
import app.bible.ui.LetterTileDrawable
import app.bible.ui.NumberGridAdapter
import app.bible.ui.StringListAdapter

import kotlinx.android.synthetic.main.fragmentlivro_main.*
import kotlinx.android.synthetic.main.livrolista.*
import kotlinx.android.synthetic.main.livrolista.view.*

import androidx.core.view.MenuItemCompat

import me.zhanghai.android.materialprogressbar.R as MaterialR

import java.io.IOException
import java.text.Normalizer
import java.util.Arrays

class LivroActivity : AppCompatActivity(), SearchView.OnQueryTextListener {

    /**
     * Adapter for the linear book list on page 0; it is replaced each time that page is rebuilt
     * and is the target of the search filter.
     */
    lateinit var adapter                : BookListAdapter
    /**
     * Holds whichever number grid was created last: chapters on page 1 or verses on page 2.
     */
    lateinit var nadapter               : NumberGridAdapter
    lateinit var gadapter               : StringListAdapter

    /**
     * Full, unfiltered book list built for page 0; search results are computed from it, and
     * collapsing the search view puts it back.
     */
    private var books                   : MutableList<CardItem2>? = null
    var book                            : String? = null
    /**
     * Book names in display order; after alphabetical sorting this is a reordered copy, so a
     * position here is not a book's original index.
     */
    lateinit var livros                 : Array<String?>
    /**
     * Abbreviations in the original book order, so they must be read through livrosi[i], never
     * through a display position.
     */
    lateinit var livrosabre             : Array<String>
    /**
     * Maps a display position to the original book index; with sort off it is the identity, e.g.
     * livrosi[3] == 3.
     */
    lateinit var livrosi                : Array<Int?>
    var chapter                         = 0
    var verse                           = 0
    /**
     * Number of distinct verse rows for the selected book and chapter; it sizes the page 2 grid.
     */
    var verseCount                      = 0
    var chapterCount                    = 0
    /**
     * Theme mode read from prefs; values 1 and 15 get white text in several places below.
     */
    var modo                            = 0
        private set
    /**
     * Grid column count computed from screen width in onCreate and shared by every grid layout
     * manager.
     */
    var columns                         = 0
        private set
    /**
     * 1 means alphabetical order, 0 means original order; it is persisted under "sort".
     */
    var sort                            = 0
        private set

    private val mainTag                 = "maintag"
    var linguaBan                       : String? = null
        private set

    private var mContext                : Context? = null
    /**
     * Re-read from prefs inside instantiateItem, so the stored value, not this field, decides
     * which page 0 layout is built.
     */
    var gridOn                          = false
    /**
     * Search and sort menu items; they are only assigned in onCreateOptionsMenu, so touching them
     * earlier throws and is caught by the surrounding try.
     */
    lateinit var item                   : MenuItem
    lateinit var item2                  : MenuItem
    lateinit var myDbHelper             : BibleDbHelper

    private var analytics               : FirebaseAnalytics? = null

    private lateinit var adView         : AdView
    var noAds                           = false
        private set
    /**
     * Guards the global layout listener so the ad is requested once even though layout passes
     * repeat.
     */
    private var adLoaded                = false
    private var prefs                   : SharedPreferences? = null
    private var prefsEditor             : SharedPreferences.Editor? = null
    private var backupManager           : BackupManager? = null

    /**
     * Order matters here: prefs are read first so the theme can be set before setContentView, the
     * book arrays must exist before the pager adapter is attached, and the counts are queried
     * before the pages need them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mContext                = this
        backupManager           = BackupManager(mContext)

        // Defaults apply on first run: book "01O", chapter 1, verse 1, original sort order, mode
        // 0.
        prefs                   = getSharedPreferences("Options", 0)
        prefsEditor             = prefs!!.edit()
        book                    = prefs!!.getString("livro", "01O")
        chapter                 = prefs!!.getInt("cap", 1)
        verse                   = prefs!!.getInt("ver", 1)
        linguaBan               = prefs!!.getString("versaob", getString(R.string.versaob))
        livros                  = AppUtils.getBookNames(linguaBan, mContext)
        livrosi                 = arrayOfNulls(livros.size)
        sort                    = prefs!!.getInt("sort", 0)
        modo                    = prefs!!.getInt("modo", 0)
        val tabbed              = prefs!!.getInt("tabcapo", 0)
        noAds                   = prefs?.getBoolean("compra_noads", false) ?: false
        gridOn                  = prefs!!.getBoolean("gridon", false)

        // Chooses the abbreviation array by language; any language that checkLingua does not match
        // as "pt" gets the English array.
        if (AppUtils.checkLingua(linguaBan, "pt")) {

            livrosabre = resources.getStringArray(R.array.ablivros_pt)

        } else {

            livrosabre = resources.getStringArray(R.array.ablivros_en)
        }

        // Appends this class name to a growing list kept in prefs; e.g. with tfragment_size 3 it
        // writes tfragment_3 and stores size 4.
        var newSize = prefs!!.getInt("tfragment_size", 0)
        prefsEditor!!.putString("tfragment_" + newSize, LivroActivity::class.java.simpleName)
        prefsEditor!!.putInt("tfragment_size", ++newSize)
        prefsEditor!!.commit()

        // setTheme only has an effect on views inflated afterwards, so it has to come before
        // setContentView.
        if (modo >= 1) {
            setTheme(AppUtils.themeForMode(modo, true))
        }

        setContentView(R.layout.fragmentlivro_main)

        analytics               = FirebaseAnalytics.getInstance(this)

        // Alphabetical mode: compare accent-free copies of the names, then reorder the real names
        // by the resulting index array.
        if (sort == 1) {
            val bookNamesCopy   = arrayOfNulls<String>(livros.size)
            val sortedNames     = arrayOfNulls<String>(livros.size)

            //remove accent chars from book names
            run {
                var i = 0
                val n = livros.size
                while (i < n) {
                    bookNamesCopy[i] = Normalizer.normalize(livros[i], Normalizer.Form.NFD)
                    // After NFD decomposition, every non-ASCII character is dropped, which removes
                    // the accents but also any other non-ASCII letters; removeAccents, used for
                    // search, strips only combining marks.
                    bookNamesCopy[i] = Regex("[^\\p{ASCII}]").replace(bookNamesCopy[i]!!, "")
                    i++
                }
            }
            //sort names and generate indexes
            val indexComparator = IndexComparator(bookNamesCopy)
            // The index array is sorted by the comparator over the accent-free names, leaving the
            // original book indexes in alphabetical order.
            val indexes = indexComparator.createIndices()
            Arrays.sort(indexes, indexComparator)
            //sort original names based on indexes and replace array
            var i = 0
            val n = livros.size
            while (i < n) {
                // Position i gets the name of original book indexes[i]; e.g. if indexes[0] is 7,
                // book 7 is shown first.
                sortedNames[i] = livros[indexes[i]]
                i++
            }
            livros   = sortedNames
            // Keeps the permutation so clicks and abbreviations can be mapped from a display
            // position back to the original book.
            livrosi  = indexes
        } else {

            var i = 0
            val n = livros.size
            while (i < n) {
                // Without sorting, every display position is its own original index.
                livrosi[i] = i
                i++
            }
        }

        viewPager.adapter = LivroPagerAdapter()
        mSlidingTabLayout.setFittingChildren(true)
        mSlidingTabLayout.setTabType(SlidingTabLayout.TabType.TEXT)

        // Modes 1 and 15 keep the tab layout's default title colour; all others use black.
        if (modo != 1 && modo != 15) {
            mSlidingTabLayout.setTitleColor(R.color.black)
        }

        val primaryColor = AppUtils.getThemeColor(this, MaterialR.attr.colorAccent)
        mSlidingTabLayout.setSelectedIndicatorColors(primaryColor)
        mSlidingTabLayout.setViewPager(viewPager)
        // Hides the keyboard on every page change and shows the search item only on page 0 with
        // the list layout. With no focused view the !! throws and the whole block is skipped.
        mSlidingTabLayout.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                try {
                    val imm = this@LivroActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)

                    if (position > 0) {
                        item.isVisible = false
                        item2.isVisible = false
                    } else {
                        item.isVisible = if (!gridOn) true else false
                    }
                } catch (e: Exception) {
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Called repeatedly during a swipe; it forces onCreateOptionsMenu to run again,
                // which re-applies the per-page visibility of the search and sort items.
                invalidateOptionsMenu()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        //Column calculation for grid layout
        val cellSize: Int
        // Cell size steps with raw pixel width, e.g. 1080 px uses 120 px cells giving 9 columns,
        // 600 px uses 80 giving 7, and 1280 px uses 228 giving 5.
        val displaysize = windowManager.defaultDisplay.width
        if (displaysize >= 1024) {
            cellSize = 228
        } else if (displaysize >= 720) {
            cellSize = 120
        } else {
            cellSize = 80
        }
        columns = displaysize / cellSize

        myDbHelper      = BibleDbHelper(mContext)
        // Create and open Database
        try {
            // A failure to create the database file ends the activity with an Error instead of
            // continuing without data.
            myDbHelper.ensureDatabase()
        } catch (ioe: IOException) { throw Error("Unable to create database") }

        try { myDbHelper.openDatabase() } catch (sqle: SQLException) { throw sqle }

        //get chapter and verse counts for the current book
        try {
            val db      = myDbHelper.writableDatabase
            // The "group by capitulo" is appended to the selection, so the cursor holds one row
            // per chapter and its count is the chapter count; e.g. a book with 50 chapters yields
            // 50 rows.
            var cursor  = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                    "livro = ? group by capitulo", arrayOf(book.toString()), null, null, null)
            chapterCount = cursor.count
            cursor.close()
            // Same pattern, grouped by versiculo, counting the verses of the saved chapter for
            // page 2.
            cursor = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                    "livro = ? and " + "capitulo = ? group by versiculo", arrayOf(book.toString(), chapter.toString()), null, null, null)
            verseCount = cursor.count
            cursor.close()
        } catch (e: Exception) {
        }

        //go to capitulo (chapter) tab
        val tabCap              = intent.getStringExtra("tabcap")
        // A caller can open directly on the chapter tab by passing the extra "tabcap" with the
        // same string as its value.
        if (tabCap != null) {
            if (tabCap.contentEquals("tabcap")) {
                viewPager.currentItem = 1
            }
        }
        // "tabcapo" is a one-shot request: it opens the chapter tab, then resets to 0 so the next
        // launch starts on the book tab.
        if ( tabbed == 1 ) {
            viewPager.currentItem = 1
            prefsEditor!!.putInt("tabcapo", 0)
            prefsEditor!!.commit()
        }

        viewPager.offscreenPageLimit    = 0
        // The AdView is created only when ads are shown, which is why the lifecycle methods check
        // isInitialized before using it.
        if (!noAds) {
            adView = AdView(this)
            // The container turns black only once an ad has actually loaded.
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adContainer.setBackgroundColor(Color.BLACK)
                }
            }
            adContainer.addView(adView)
            // Loading waits for a layout pass so adContainer has a measured width for
            // computeAdSize.
            adContainer.viewTreeObserver.addOnGlobalLayoutListener {
                if (!adLoaded) {
                    adLoaded = true
                    loadAd()
                }
            }
        }
    }

    /**
     * Rebuilt on every invalidateOptionsMenu, including during swipes, so it clears the menu
     * before inflating to avoid duplicate items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.clear()
        menuInflater.inflate(R.menu.menu_history_book, menu)
        try {
            val isLight = AppUtils.lightTema(modo)

            // On light themes, each icon is mutated before tinting so the white filter does not
            // spread to other users of the same drawable.
            if (isLight) {
                for (i in 0 until menu.size()) {
                    val drawable = menu.getItem(i).icon
                    if (drawable != null) {
                        drawable.mutate()
                        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }

            item = menu.findItem(R.id.action_search)
            item2 = menu.findItem(R.id.sort)
            val searchView = MenuItemCompat.getActionView(item) as SearchView
            searchView.setOnQueryTextListener(this)
            // Collapsing the search view hands the full book list back to the adapter and undoes
            // any filter.
            MenuItemCompat.setOnActionExpandListener(item, object : MenuItemCompat.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    adapter.setBooks(books)
                    return true
                }
            })

            // Search and sort only apply to the book page; on page 0 the search item is also
            // hidden while the grid layout is on.
            if (viewPager.currentItem > 0) {
                item.isVisible = false
                item2.isVisible = false
            } else {
                item.isVisible = if (!gridOn) true else false
            }
        } catch (e: Exception) {
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this::adView.isInitialized) {
            adView.destroy()
        }
    }

    /**
     * Sort reads the stored value rather than the field, flips it between 0 and 1, commits, and
     * then restarts the activity. This lets onCreate rebuild livros and livrosi in the new order.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if      (id == R.id.history_book) {   startActivity(Intent(this@LivroActivity, HistoryActivity::class.java))
        } else  if (id == R.id.sort) {

            sort        = prefs!!.getInt("sort", 0)

            if (sort == 0) {
                prefsEditor!!.putInt("sort", 1)
                prefsEditor!!.commit()
                sort = 1
            } else {
                prefsEditor!!.putInt("sort", 0)
                prefsEditor!!.commit()
                sort = 0
            }
            // finish followed by startActivity with the same intent recreates the screen with any
            // original extras, such as "tabcap".
            finish()
            startActivity(intent)
        } else {  return super.onOptionsItemSelected(item)  }
        return true
    }

    override fun onPause() {
        super.onPause()
        if (this::adView.isInitialized) {
            adView.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (this::adView.isInitialized) {
            adView.resume()
        }
    }

    /** Event Handlers */
    private fun openApostolicaIntro(act: LivroActivity, v: View) {

        // Apostolic introductions are gated: AppUtils.canOpenContent decides using the current
        // book and the stored "compra_apostolica" flag, and a refusal shows the purchase dialog
        // instead.
        val prefs       = act.prefs!!
        val compraApo   = prefs.getBoolean("compra_apostolica", false)
        val canDisplay  = AppUtils.canOpenContent(act.book, compraApo)

        if (canDisplay) {
            val intent = Intent(act, IntroCapituloAPOActivity::class.java)
            intent.putExtra("livro", act.book)
            act.startActivity(intent)
        } else {
            act.showBuyDialog()
        }
    }

    /**
     * Opens the message introduction for the current book, passed as the "livro" extra.
     */
    private fun openMessageIntro(act: LivroActivity, v: View) {
        val intent = Intent(act, IntroducaoMsgActivity::class.java)
        intent.putExtra("livro", act.book)
        act.startActivity(intent)
    }

    /**
     * Opens the general introduction for the current book, passed as the "livro" extra.
     */
    private fun openGeneralIntro(act: LivroActivity, v: View) {
        val intent = Intent(act, IntroducaoGeralActivity::class.java)
        intent.putExtra("livro", act.book)
        act.startActivity(intent)
    }

    /**
     * Flips the stored "gridon" flag; notifyDataSetChanged then rebuilds every page, and
     * instantiateItem reads the new flag to pick list or grid before the pager returns to page 0.
     */
    private fun toggleGridLayout(act: LivroActivity, v: View) {

        if (act.gridOn) {

            act.prefsEditor!!.putBoolean("gridon", false)
            act.prefsEditor!!.commit()
            val pagerAdapter  = act.viewPager.adapter
            pagerAdapter!!.notifyDataSetChanged()
            act.viewPager.currentItem = 0

        } else {

            act.prefsEditor!!.putBoolean("gridon", true)
            act.prefsEditor!!.commit()
            val pagerAdapter  = act.viewPager.adapter
            pagerAdapter!!.notifyDataSetChanged()
            act.viewPager.currentItem = 0
        }
    }

    /**
     * Handles a tap in the linear list: the tapped view's tag is taken as the book code. It
     * recounts chapters, resets the saved chapter and verse to 1, rebuilds the pages, and moves to
     * the chapter tab. Any exception leaves the pager where it is.
     */
    private fun onBookClicked(act: LivroActivity, v: View?, i: Int) {

        try {
            act.book  = v!!.tag.toString()

            val db      = act.myDbHelper.writableDatabase
            // Counted before notifyDataSetChanged because page 1 is built from chapterCount during
            // that rebuild.
            val cursor  = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                    "livro = ? group by capitulo", arrayOf(act.book.toString()), null, null, null)

            act.chapterCount = cursor.count
            cursor.close()
            act.prefsEditor!!.putString("livro", act.book)
            act.prefsEditor!!.putInt("cap", 1)
            act.prefsEditor!!.putInt("ver", 1)
            act.prefsEditor!!.commit()

            val pagerAdapter  = act.viewPager.adapter
            pagerAdapter!!.notifyDataSetChanged()
            // Moving the pager is the last step, so the chapter page already reflects the new
            // book.
            act.viewPager.currentItem = 1
        } catch (ex: Exception) {
        }
    }

    /**
     * Handles a tap in the grid layout, where the tap gives a display position. livrosi converts
     * it to the original index and AppUtils.getBookCode to a code; otherwise the steps match
     * onBookClicked.
     */
    private fun onBookIndexClicked(act: LivroActivity, v: View?, i: Int) {

        try {
            val booki   = act.livrosi[i]!!
            act.book    = AppUtils.getBookCode(booki)

            val db      = act.myDbHelper.writableDatabase
            val cursor  = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                    "livro = ? group by capitulo", arrayOf(act.book.toString()), null, null, null)

            act.chapterCount = cursor.count
            cursor.close()
            act.prefsEditor!!.putString("livro", act.book)
            act.prefsEditor!!.putInt("cap", 1)
            act.prefsEditor!!.putInt("ver", 1)
            act.prefsEditor!!.commit()

            val pagerAdapter  = act.viewPager.adapter
            pagerAdapter!!.notifyDataSetChanged()
            act.viewPager.currentItem = 1
        } catch (ex: Exception) {
        }
    }

    /**
     * Grid positions are zero-based, so position 0 becomes chapter 1. The verse count is refreshed
     * before the rebuild so page 2 is sized for this chapter. Unlike the book handlers, this one
     * has no try block.
     */
    private fun onChapterClicked(act: LivroActivity, v: View?, i: Int) {

        val db  = act.myDbHelper.writableDatabase
        act.chapter = i + 1

        val cursor = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                "livro = ? and " + "capitulo = ? group by versiculo", arrayOf(act.book.toString(), act.chapter.toString()), null, null, null)

        act.verseCount = cursor.count
        cursor.close()
        act.prefsEditor!!.putInt("cap", act.chapter)
        act.prefsEditor!!.putInt("ver", 1)
        act.prefsEditor!!.commit()

        val pagerAdapter  = act.viewPager.adapter
        pagerAdapter!!.notifyDataSetChanged()
        act.viewPager.currentItem = 2
    }

    /**
     * Logs the chosen verse to analytics, saves it, and then opens the reading screen that the
     * "escolheumenu" preference selects.
     */
    private fun onVerseClicked(act: LivroActivity, v: View?, i: Int) {

        try {
            val bundle = Bundle()
            // Item id joins book, chapter and one-based verse, e.g. book "01O", chapter 3 and
            // position 4 give "01O_3_5".
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, act.book + "_" + act.chapter + "_" + (i + 1))
            bundle.putString("versionsid", act.linguaBan)

            act.analytics!!.logEvent("verses", bundle)

            act.verse       = i + 1
            act.prefsEditor!!.putInt("ver", act.verse)
            act.prefsEditor!!.commit()

            //select app menu
            val escolheuMenu: Int = act.prefs?.getInt("escolheumenu", 1) ?: 1
            val intentNav   = Intent(act, YourAppMainActivity::class.java)
            val intentBottom= Intent(act, YourAppMainActivityDrawer::class.java)
            // A stored value of 1, which is also the default, opens YourAppMainActivityDrawer; any
            // other value opens YourAppMainActivity.
            val intent      = if (escolheuMenu == 1) intentBottom else intentNav
            act.startActivity(intent)
        } catch (ex: Exception) {
        }
    }

    //>>-main ad code
    private fun computeAdSize(): AdSize {
        // Computes the adaptive anchored banner size from the ad container's width converted to
        // dp.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val widthPixels = outMetrics.widthPixels.toFloat()

        // Before layout the container width is 0, so the full screen width is used instead.
        var adWidthPixels = adContainer.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = widthPixels
        }

        val density = outMetrics.density
        // Pixels are converted to dp; e.g. 1080 px at density 2.75 gives a 392 dp banner width.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this@LivroActivity, adWidth)
    }

    /**
     * Sets the ad unit and size and then requests an ad; it runs only once, from the layout
     * listener in onCreate, and any exception is swallowed.
     */
    private fun loadAd() {
        try {
            adView.setAdUnitId(getString(R.string.banner_vazios))
            adView.setAdSize(computeAdSize())
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        } catch (e: Exception) {
        }
    }

    /**
     * Dialog offered when apostolic content is locked; the positive button opens
     * SubApostolicaActivity, and cancel only dismisses.
     */
    fun showBuyDialog() {

        val activity = this
        AlertDialog.Builder(activity)
            .setMessage(getString(R.string.apobuydialogtext))
            .setTitle(getString(R.string.apobuydialogtitle)).setCancelable(true)
            .setPositiveButton(getString(R.string.nivbuydialogviewprice)) { dialog, id -> openSubscription(activity, dialog, id) }
            .setNegativeButton(getString(R.string.cancel)) { dialog, id -> onCancelPurchase(dialog, id) }.show()

    }

    private fun onCancelPurchase(d: DialogInterface, id: Int) {
    }

    private fun openSubscription(activity: LivroActivity, d: DialogInterface, id: Int) {
        activity.startActivity(Intent(activity, SubApostolicaActivity::class.java))
    }

    //search bar
    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves submit handling to the SearchView; filtering happens as the text
        // changes.
        return false
    }

    /**
     * Returns the items whose accent-free, lower-cased title contains the accent-free, lower-cased
     * query; e.g. "genes" matches "Gênesis". A null list throws inside the try and yields an empty
     * result.
     */
    private fun filterBooks(list: List<CardItem2>?, filter: String): List<CardItem2> {

        val filteredBookList: MutableList<CardItem2> = ArrayList()

        try {
            // Ensure that there are no accents in the query
            val lowerCaseFilter = removeAccents(filter.lowercase())

            // Matches against CardItem2.title, not the name field set when the list is built, so
            // the result depends on what title holds.
            for (item in list!!) {

                // Keep books whose title contains the query
                val lowerCaseName = item.title.lowercase()
                val tempName = removeAccents(lowerCaseName)
                if (tempName.contains(lowerCaseFilter)) {
                    filteredBookList.add(item)
                }
            }
            // Jumps back to the first row so matches are not hidden below the previous scroll
            // position.
            listRecycler.scrollToPosition(0)

        } catch (e: Exception) {
        }

        return filteredBookList

    }

    /**
     * Any non-empty text replaces the adapter's list with the matches; empty text leaves the
     * current list as is, and the full list returns when the search view collapses.
     */
    override fun onQueryTextChange(newText: String): Boolean {

        val filteredName = filterBooks(books, newText)
        if(newText.length >= 1)
            adapter.setBooks(filteredName)
        return true
    }

    /**
     * Decomposes to NFD and removes only the combining marks, e.g. "ê" becomes "e" while other
     * characters are kept.
     */
    fun removeAccents(s: String): String {
        val temp = Normalizer.normalize(s, Normalizer.Form.NFD)
        return Regex("[\\p{InCombiningDiacriticalMarks}]").replace(temp, "")
    }

    /**
     * Builds all three pages from the activity's current state. Any page may be torn down and
     * rebuilt on a notify, so each page re-reads what it needs, such as the gridon preference, at
     * creation time.
     */
    inner class LivroPagerAdapter: PagerAdapter() {

        /**
         * Every page uses the same livrolista layout; position decides which parts show, with the
         * grid toggle and book list or grid on 0, the intro button and chapter grid on 1, and the
         * verse grid on 2.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var recyclerView: RecyclerView
            var chapters: List<String?>

            val inflater = layoutInflater
            val layout = inflater.inflate(R.layout.livrolista, container, false)

            // The toggle icon shows the layout a tap will switch to: the list icon while the grid
            // is on.
            gridOn              = prefs!!.getBoolean("gridon", false)
            if (gridOn) {
                layout.fabGrid.setImageResource(R.drawable.ic_view_list_black_24dp)
            } else {
                layout.fabGrid.setImageResource(R.drawable.ic_grid_on_black_24dp)
            }
            layout.fabGrid.setOnClickListener { v: View -> toggleGridLayout(this@LivroActivity, v) }
            layout.fabGrid.bringToFront()

            // When ads are shown, the toggle button is lifted above the banner by a bottom margin
            // of 67 px plus the banner height in pixels.
            if (!noAds) {
                var float                 = layout.fabGrid.layoutParams
                val relativeParams        = float as RelativeLayout.LayoutParams
                relativeParams.setMargins(0, 0, 0, 67 + computeAdSize().getHeightInPixels(this@LivroActivity))  // left, top, right, bottom
                layout.fabGrid.layoutParams = relativeParams
            }

            // The page view is added to the container before it is filled; isViewFromObject
            // depends on the same view being returned.
            container.addView(layout)

            if (position == 0) {
                    layout.fabGrid.show()
                    layout.introButton.visibility                       = View.GONE
                    recyclerView                                        = layout.listRecycler
                    recyclerView.setHasFixedSize(true)
                    recyclerView.setItemAnimator(DefaultItemAnimator())

                    // layout
                    gridOn          = prefs!!.getBoolean("gridon", false)
                    // The list layout is built here: it scrolls to the current book and builds a
                    // CardItem2 with reading progress for each book.
                    if (!gridOn) {
                        var layoutManager = LinearLayoutManager(mContext)
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)

                        //- scroll lista livro para o livro atual
                        val booki   : Int
                        val bookai  : Int
                        // In sorted mode the original index of the current book must be searched
                        // for in livrosi; e.g. with livrosi [5, 0, 2, …] and book index 0, the
                        // list scrolls to row 1.
                        booki   = AppUtils.getBookIndex(book)
                        if      (sort == 1) {
                            bookai  = Arrays.asList(*livrosi).indexOf(booki)
                        } else {
                            bookai  = booki
                        }
                        layoutManager.scrollToPositionWithOffset(bookai, 0)

                        recyclerView.layoutManager = layoutManager
                        // A fresh list is created each time page 0 is built, so books always
                        // matches the latest order for search.
                        books = ArrayList<CardItem2>()

                        var i = 0
                        val length = livros.size
                        while (i < length) {
                            val item = CardItem2()
                            val color: Int
                            // Sorted mode uses one colour for every tile; in original order,
                            // positions below 39 get the biblia_texto colour and the rest get
                            // icon_colors.
                            if (sort == 1) {
                                color = ContextCompat.getColor(this@LivroActivity, R.color.biblia_texto)
                            } else {
                                if (i < 39) {
                                    color = ContextCompat.getColor(this@LivroActivity, R.color.biblia_texto)
                                } else {
                                    color = ContextCompat.getColor(this@LivroActivity, R.color.icon_colors)
                                }
                            }
                            item.name           = livros[i]
                            // Progress comes from the stored "readtotal_<code>" count; e.g. 25 of
                            // 50 chapters gives "50%", and integer division turns 1 of 3 into
                            // "33%".
                            val readBooks = prefs!!.getInt("readtotal_" + AppUtils.getBookCode(livrosi[i]!!), 0)
                            val booki2  = livrosi[i]!!
                            val bookName2 = AppUtils.getBookCode(booki2)
                            val bookChapters = AppUtils.getChapterCount(bookName2)
                            val bookPercent = readBooks * 100 / bookChapters

                            item.kind           = (i + 20).toByte()                                 //-change icons
                            item.link           = "$bookPercent%"                                   //-tag for chart
                            item.key            = (readBooks.toString()) + ("/" + bookChapters)      //-tag for chapters read
                            // Only the row of the current book is marked.
                            item.enabled        = bookai == i                                       //-checkbox

                            // The default tile text is the first two characters of the name with
                            // spaces removed; for "pt" and "en" languages it is replaced by the
                            // stored abbreviation for the original book index.
                            var title        = livros[i]!!
                            title       = Regex(" ").replace(title, "")
                            var abbreviation = title.substring(0, 2)
                            if (AppUtils.checkLingua(linguaBan, "pt")) {
                                abbreviation        = livrosabre[livrosi[i]!!]
                            }
                            if (AppUtils.checkLingua(linguaBan, "en")) {
                                abbreviation        = livrosabre[livrosi[i]!!]
                            }
                            item.background = LetterTileDrawable(abbreviation, color)

                            item.label      = AppUtils.getBookCode(livrosi[i]!!)
                            books!!.add(item)
                            i++
                        }
                        // A click passes the tapped view to onBookClicked, which reads the book
                        // code from its tag.
                        adapter = BookListAdapter(books) { v, i -> onBookClicked(this@LivroActivity, v, i) }
                        try {
                            recyclerView.adapter = adapter
                        } catch (ex: Exception) {
                        }

                    } else {
                        // The grid layout shows abbreviations only, in display order, using the
                        // same rule as the list tiles.
                        val abbreviations = arrayOfNulls<String>(livros.size)
                        var i = 0
                        val length = livros.size
                        while (i < length) {
                            var title        = livros[i]!!
                            title       = Regex(" ").replace(title, "")
                            var abbreviation = title.substring(0, 2)
                            if (AppUtils.checkLingua(linguaBan, "pt")) {
                                abbreviation        = livrosabre[livrosi[i]!!]
                            }
                            if (AppUtils.checkLingua(linguaBan, "en")) {
                                abbreviation        = livrosabre[livrosi[i]!!]
                            }
                            abbreviations[i]    = abbreviation
                            i++
                        }
                        chapters                        = Arrays.asList(*abbreviations)
                        recyclerView                    = layout.listRecycler
                        recyclerView.layoutManager      = GridLayoutManager(mContext, columns)
                        // A click gives the grid position, which onBookIndexClicked maps through
                        // livrosi.
                        gadapter                        = StringListAdapter(chapters, modo) { v: View, position: Int -> onBookIndexClicked(this@LivroActivity, v, position) }
                        try {
                            recyclerView.adapter        = gadapter
                        } catch (ex: Exception) {
                        }
                    }
            }

            // The chapter page: the grid toggle is hidden, the intro button opens an introduction
            // for the current language, and a number grid shows chapterCount cells.
            if (position == 1) {

                try {
                    recyclerView    = layout.listRecycler
                    recyclerView.setHasFixedSize(true)
                    recyclerView.setItemAnimator(DefaultItemAnimator())
                    layout.fabGrid.hide()

                    // "apostolica" gets the gated apostolic intro, "msgpt" the message intro, and
                    // every other language the general intro, so the button is visible on this
                    // page for any language.
                    if (AppUtils.checkLingua(linguaBan, "apostolica")) {

                        layout.introButton.visibility = View.VISIBLE
                        layout.introButton.setOnClickListener {v : View -> openApostolicaIntro(this@LivroActivity, v)}
                    } else {
                        if (AppUtils.checkLingua(linguaBan, "msgpt")) {

                            layout.introButton.visibility = View.VISIBLE
                            layout.introButton.setOnClickListener {v : View -> openMessageIntro(this@LivroActivity, v)}
                        } else {

                            layout.introButton.visibility = View.VISIBLE
                            layout.introButton.setOnClickListener {v : View ->  openGeneralIntro(this@LivroActivity, v)}
                        }
                    }

                    // Matches the tab title rule in onCreate: modes 1 and 15 use white text and
                    // all others use black.
                    if (modo == 1 || modo == 15) {
                        layout.introButton.setTextColor(Color.WHITE)
                    } else {
                        layout.introButton.setTextColor(Color.BLACK)
                    }
                    layout.introButton.isAllCaps = false
                    recyclerView.layoutManager = GridLayoutManager(mContext, columns)
                    // Sized by chapterCount as it was when this page was built, which is why the
                    // handlers update the count before notifying.
                    nadapter = NumberGridAdapter(chapterCount, modo, true, mContext, book) { v: View, position: Int -> onChapterClicked(this@LivroActivity, v, position) }

                    recyclerView.adapter = nadapter
                } catch (ex: Exception) {
                }

            }

            // The verse page: no intro button or toggle, only a grid of verseCount cells whose
            // taps go to onVerseClicked.
            if (position == 2) {
                try {
                    recyclerView    = layout.listRecycler
                    recyclerView.setHasFixedSize(true)
                    recyclerView.setItemAnimator(DefaultItemAnimator())
                    layout.fabGrid.hide()
                    layout.introButton.visibility = View.GONE

                    recyclerView.layoutManager = GridLayoutManager(this@LivroActivity, columns)
                    nadapter = NumberGridAdapter(verseCount, modo, false, mContext, "") { v: View, position: Int -> onVerseClicked(this@LivroActivity, v, position) }

                    recyclerView.adapter = nadapter
                } catch (ex: Exception) {
                }
            }

            return layout
        }

        //Return the number of views available
        override fun getCount(): Int {
            // The pager always holds exactly three pages: book, chapter and verse.
            return 3
        }

        /**
         * Pages are identified by their root view, since instantiateItem returns the inflated
         * layout itself.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * Removes the same view that instantiateItem added to the container.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Tab labels for the three pages; any other position falls back to the default title.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> {
                    return getString(R.string.livro)
                }
                1 -> {
                    return getString(R.string.capitulo)
                }
                2 -> {
                    return getString(R.string.versiculo)
                }
                else -> return super.getPageTitle(position)
            }
        }

        override fun getItemPosition(`object`: Any): Int {
            // -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged destroys and
            // re-creates all pages with the updated state.
            return -2
        }
    }
}
