package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.AdManager
import com.pelnevio.bibleoffline_pt_mulher.BuildConfig
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import ids.ViewIds
import json.JsonConverter
import app.bible.model.ColorButton
import app.bible.model.VerseView
import app.bible.model.VideoIdList
import org.json.JSONArray
import app.progress.ActivityResultHandler
import app.bible.ui.AppUtils
import util.RatingDialog
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.Locale

/**
 * This is the reading screen. It restores the last book, chapter and verse from the "Options"
 * preferences, records that position in the history and backstack keys, and sets up theming,
 * buttons and ads.
 */
class MainNewFragment : Fragment() {
    private var container: ViewGroup? = null
    private var bannerRectEnabled = false
    private var configFirst: Boolean? = null
    private lateinit var notesText: TextView
    private var interstitialAd: InterstitialAd? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    private var bookName: String? = null
    private var chapter: Int = 1
    private var currentVerseNumber: Int = 1
    private var fontSize: Float? = null
    private var fontSpacing: Int? = null
    private var themeMode: Int? = null
    private var endIndex: Int? = null
    private var historyJson: String? = null
    private var historyList: ArrayList<String>? = null
    private var verses: MutableList<VerseView>? = null
    private var bookIndex: Int? = null
    private var fontIndex: Int = 0
    private var selectedIndex: Int = 0
    private var smoothScroller: RecyclerView.SmoothScroller? = null
    private var adsDisabled = false
    private var saveAds = false
    private var chapterCount2: Int? = null
    private var audioPurchased: Boolean? = null
    private lateinit var mainView: View
    private var searchText: String? = null
    private var deepLink: Boolean? = null
    private var powerMode: Int? = null
    private var fullScreen: Int? = null
    private var langDisplayName: String? = null
    private var versionId = "acf"
    private var backupManager: BackupManager? = null
    private var verseItems: ArrayList<ColorButton>? = null
    private lateinit var adView: AdView
    private var adsLoaded = false
    private var context: Context? = null
    private var playbackSpeed: Float? = null
    private var adChance = 0
    private var coresText: String? = null
    private var news2Shown: Int? = null
    private var isPurchased: Boolean? = null
    private var jesusRed: Boolean? = null
    private lateinit var notesScroll: ScrollView
    private var pendingIndex = 0
    private val handler: Handler = Handler()
    private var isReady = false
    private var pageOffset: Int? = null
    private var pendingFlag: Boolean? = null
    private var analytics: FirebaseAnalytics? = null
    lateinit var audioService: AudioPlaybackService
    lateinit var adManager: AdManager

    /**
     * Opens the subscription screen using the context of the clicked view.
     */
    inner class SubscribeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
                val intent = Intent(v.context, SubApostolicaActivity::class.java)
                v.context.startActivity(intent)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setDataSource(ActivityResultHandler.ActivityResultHandlerFactory.getInstance());
        adManager = AdManager(this)
        this.container=container
        context=requireActivity()
        backupManager = BackupManager(context)
        prefs = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        saveAds = prefs?.getBoolean("salvarads", false) ?: false
        bookName = prefs?.getString("livro", "01O")
        chapter = prefs?.getInt("cap", 1) ?: 1
        val ver = prefs?.getInt("ver", 1) ?: 1
        currentVerseNumber = ver
        Log.v(TAG, "VER 1 " + ver)
        fontSize = prefs?.getFloat("fonte", 18f)
        fontSpacing = prefs?.getInt("espac", 0)
        fontIndex = prefs?.getInt("fonte_tipo", 0) ?: 0
        themeMode = prefs?.getInt("modo", 0)
        powerMode = prefs?.getInt("power", 0)
        endIndex = prefs?.getInt("rtitulos", 0)
        news2Shown = prefs?.getInt("news2_800", 0)
        configFirst = prefs?.getBoolean("config_first", false)
        // If prefs were null, toString would turn the missing value into the text "null".
        versionId = prefs?.getString("versaob", getString(R.string.versaob)).toString()
        deepLink = prefs?.getBoolean("deep_link", false)
        fullScreen = prefs?.getInt("full", 0)
        // The default is twenty identical entries, so the history starts at the fixed length that
        // the shift below keeps.
        historyJson = prefs?.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]")
        bookIndex = AppUtils.getBookIndex(bookName)
        selectedIndex = 0
        chapterCount2 = prefs?.getInt("rinvite", 0)
        audioPurchased = prefs?.getBoolean("compra_niv", false)
        playbackSpeed = prefs?.getFloat("speed_tipo", 1f)
        // Read state is tracked per book and chapter, and isReady comes from that chapter's key.
        setReadKey("read_" + bookName + "_" + chapter);
        setReadTotalKey("readtotal_" + bookName!!);
        isReady = prefs?.getBoolean(getReadKey(), false) ?: false
        jesusRed = prefs?.getBoolean("jesus_red", true)
        isPurchased = prefs?.getBoolean("compra_apostolica", false)
        val rc = FirebaseRemoteConfig.getInstance()
        bannerRectEnabled =  rc.getBoolean( "bannerrect")
        try {
            // An empty value leaves adChance at 0. A non-numeric value throws and also skips the
            // video lookup, since both share this try.
            if(rc.getString("ninterstitial").length!=0){
                adChance = Integer.valueOf(rc.getString("ninterstitial"))
            }

            var keyVid = ""
            if (AppUtils.isPtVersion(versionId)) {
                keyVid = "livro_" + bookName
            }
            // If a version matched both checks, the English key would win because it is assigned
            // last.
            if (AppUtils.isEnVersion(versionId)) {
                keyVid = "livro_en_" + bookName
            }

            // keyVid stays empty for versions that are neither Portuguese nor English, so no
            // lookup is made.
            if (keyVid.startsWith("livro")) {
                var vi = "{}"
                if(rc.getString(keyVid).length!=0){
                    vi = rc.getString(keyVid)
                }
                val video = JsonConverter().fromJson(vi,
                    VideoIdList::class.java)
                if (video != null) {
                    val items = video.video.size
                    // Chapters are 1-based and the list is 0-based. Chapter 3 needs at least 3
                    // entries and reads index 2.
                    if (items >= chapter) {
                        searchText = video.video.get(chapter -1)as String
                    }
                }
            }

        }catch (e:Exception){
            //
        }
        // Each entry is split on ";". Field 0 is compared with versionId and field 2 is kept. The
        // last match wins, and no match leaves langDisplayName null.
        val vlins = resources.getStringArray(R.array.pref_lang_new)
        val listvl = listOf(*vlins)
        val arrayvl = ArrayList(listvl)
        val vlins2 = arrayvl.toTypedArray<String>()
        val n = vlins2.size
        var i = 0
        while (i < n) {
            val itemsvl = vlins2[i].split(";")
            if (itemsvl[0].contentEquals(versionId)) {
                langDisplayName = itemsvl[2]
            }
            i++
        }
        // Every time this view is created, one "book;chapter;verse" entry is pushed under the next
        // numbered key, and the size counter is raised with it.
        val backstackkeySize = prefs!!.getInt("backstackkey_size", 0)
        val tfragmentSize = prefs!!.getInt("tfragment_size", 0)
        val comment = "$bookName;$chapter;$currentVerseNumber"
        prefsEditor!!.putString("backstackkey_$backstackkeySize", comment)
        prefsEditor!!.putInt("backstackkey_size", backstackkeySize + 1)

        prefsEditor!!.putString("tfragment_$tfragmentSize", MainNewFragment::class.java.simpleName)
        prefsEditor!!.putInt("tfragment_size", tfragmentSize + 1)

// Novo histórico: desloca as entradas e põe a posição atual no início
        try {

            // This is seconds since the epoch, not milliseconds, to match the last field of each
            // history entry.
            val now = System.currentTimeMillis() / 1000

            val newJson = JSONArray(historyJson)      // de histórico antigo

            // Each slot takes the value of the slot before it, walking from the end so no entry is
            // overwritten before it has been copied. The length never changes, so the oldest entry
            // falls off and index 0 gets the current position as "book@chapter@verse@seconds".
            // With 20 entries, the old index 18 moves to 19 and the old 0 moves to 1. An empty
            // "[]" gives an empty array, so nothing is inserted.
            val array = newJson.join(",").split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var i = array.size - 1
            while (i >= 0 ) {
                if(i>0)array[i] = array[i-1]
                else array[i]=bookName+"@"+chapter+"@"+currentVerseNumber+"@$now"
                i--
            }

            prefsEditor!!.putString("history", Arrays.toString(array))
        }catch (e: Exception){
            //
        }

        // A single apply writes the backstack, fragment and history edits together, without
        // blocking.
        prefsEditor!!.apply()

        // Paid flavors treat a missing purchase flag as ads already removed.
        if(BuildConfig.FLAVOR.equals("pt_ra_paid") || BuildConfig.FLAVOR.equals("pt_ra_paid_bemobi")) {
            adsDisabled = prefs!!.getBoolean("compra_noads", true)
        }else{
            adsDisabled = prefs!!.getBoolean("compra_noads", false)
        }

        pageOffset = 0
        pendingIndex=0
        // The flag is either set or cleared each time, so a fullscreen choice left by an earlier
        // screen does not persist.
        if (fullScreen != null && fullScreen == 1) {
            requireActivity().window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        mainView = inflater.inflate(R.layout.mainnew_fragment_new2, container, false)
        loadAccentColor()
        resetActivityTitle()
        val inerRelativeLayout = mainView.findViewById<ConstraintLayout>(R.id.InnerRelativeLayoutAD)
        // A grid with one span lays out like a plain list. It is typed as LinearLayoutManager
        // because GridLayoutManager extends it.
        val layoutManager: LinearLayoutManager = GridLayoutManager(requireActivity(), 1)
        layoutManager.z2(1)
        val rv = mainView.findViewById<RecyclerView>(ViewIds.versesRecycler)
        rv.layoutManager = layoutManager

        if (!adsDisabled && bannerRectEnabled) {
            mainView.findViewById<RecyclerView>(ViewIds.versesRecycler).addOnScrollListener(object: RecyclerView.OnScrollListener(){

                // This stays true until the user drags or a scroll settles. Layout passes also
                // call onScrolled with dx and dy of 0, and those calls must not hide the buttons.
                private var beforeFirstScroll = true

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        beforeFirstScroll = false // Scroll terminou
                    }

                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        beforeFirstScroll = false // Está scrollando
                    }
                }
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    try {
                        val lm = recyclerView.layoutManager as GridLayoutManager

                        // The floating buttons are only toggled while both the colors panel and
                        // the audio player are hidden.
                        if (mainView.findViewById<LinearLayout>(ViewIds.hscrollcores).visibility != View.VISIBLE) {
                            if (mainView.findViewById<LinearLayout>(ViewIds.playeraudio).visibility != View.VISIBLE) {
                                if(!beforeFirstScroll) {

                                    // When scrolling down, each button is changed only if its
                                    // state differs from the one wanted. Any other scroll
                                    // direction shows them all again.
                                    if (dy > 0) {
                                        // A button missing from the layout counts as visible
                                        val fabVisible = mainView.findViewById<FloatingActionButton>(ViewIds.mainFab).let { it == null || it.visibility == View.VISIBLE }
                                        val fabAudioVisible = mainView.findViewById<FloatingActionButton>(ViewIds.audioFab).let { it == null || it.visibility == View.VISIBLE }
                                        val AudioButtonsVisible = mainView.findViewById<FloatingActionButton>(ViewIds.audioButtonsFab).let { it == null || it.visibility == View.VISIBLE }
                                        if (lm.a2() >= lm.Y() - 6) {
                                            if (!fabVisible) mainView.findViewById<FloatingActionButton>(ViewIds.mainFab)?.t()
                                            if (!fabAudioVisible) mainView.findViewById<FloatingActionButton>(ViewIds.audioFab)?.t()
                                            if(!AudioButtonsVisible) updateControlsVisibility(true)

                                        } else {
                                            if (fabVisible) mainView.findViewById<FloatingActionButton>(ViewIds.mainFab)?.l()
                                            if (fabAudioVisible) mainView.findViewById<FloatingActionButton>(ViewIds.audioFab)?.l()
                                            if(AudioButtonsVisible) updateControlsVisibility(false)
                                        }
                                    } else {
                                        mainView.findViewById<FloatingActionButton>(ViewIds.mainFab)?.t()
                                        mainView.findViewById<FloatingActionButton>(ViewIds.audioFab)?.t()
                                        updateControlsVisibility(true)
                                    }
                                }
                            }
                        }
                        // The range runs from lm.Y1() to lm.a2() inclusive, and each index in it
                        // is read from verses.
                        if(!isAdsDisabled()) {
                            val maxV = lm.a2()
                            var minV = lm.Y1()
                            setBackgroundMode(false)
                            // Hide the banner while an in-list ad is on screen
                            for (i in minV..maxV) {
                                val ele = verses!![i].publicidade
                                if (ele) {
                                    // While audio plays, the ad item is flagged and the adapter
                                    // refreshed instead, so the banner stays.
                                    if (audioService.isPlaying()) {
                                        verses!![i].estudos = true
                                        versesAdapter!!.n()
                                    } else {
                                        setBackgroundMode(true)
                                        if(this@MainNewFragment::adView.isInitialized) {
                                            mainView.findViewById<FrameLayout>(ViewIds.adContainer).visibility = View.INVISIBLE
                                            adView.c()
                                        }
                                    }
                                }
                            }

                            if(!isFullscreenMode() && this@MainNewFragment::adView.isInitialized) {
                                if (mainView.findViewById<FrameLayout>(ViewIds.adContainer).visibility == View.INVISIBLE) {
                                    mainView.findViewById<FrameLayout>(ViewIds.adContainer).visibility = View.VISIBLE
                                    adView.d()
                                }
                            }
                        }
                    }catch (e:Exception){
                        //
                    }
                }

            })
            }

        verses = ArrayList<VerseView>()
        smoothScroller = VerseSmoothScroller( requireActivity())
        setupAdapter()
        setProgressBar(mainView.findViewById<View>(R.id.progressBar) as ProgressBar)
        if (powerMode == 1) {
            mainView.keepScreenOn = true
        }
        analytics = FirebaseAnalytics.getInstance(requireActivity())


        setCoresLayout(mainView.findViewById<View>(R.id.hscrollcores) as LinearLayout)
        notesScroll = mainView.findViewById<View>(R.id.scrollnotas) as ScrollView
        notesText = mainView.findViewById<View>(R.id.textnotas) as TextView
        // Notes are two points smaller than the reading text. The default 18 gives 16.
        notesText.textSize = fontSize!! - 2
        // fontIndex must be 0 to 3 to stay inside typefaces.
        notesText.typeface = typefaces[fontIndex]

        val fabprevious = mainView.findViewById<View>(R.id.fabcopiarnota) as FloatingActionButton
        fabprevious.setOnClickListener { onStartClick( it) }

        val fabsharenota = mainView.findViewById<View>(R.id.fabsharenota) as FloatingActionButton
        fabsharenota.setOnClickListener { onNextVerseClick( it) }

        val fabbuy = mainView.findViewById<View>(R.id.fabbuy) as FloatingActionButton
        fabbuy.setOnClickListener { onBackClick( it) }

        // Either the note buttons or the buy button is shown, never both.
        if (AppUtils.hasBookAccess(bookName, isPurchased)) {
            fabprevious.t()
            fabsharenota.t()
            fabbuy.l()
        } else {
            fabprevious.l()
            fabsharenota.l()
            fabbuy.t()
        }

        notesText.setTextColor(AppUtils.getTextColor(requireActivity(),themeMode))

        inerRelativeLayout.setBackgroundColor(AppUtils.getBackgroundColor(requireActivity(),themeMode))
        getCoresLayout().setBackgroundColor(AppUtils.getPanelColor(requireActivity(),themeMode))
        mainView.findViewById<RecyclerView>(ViewIds.pageRecycler).setBackgroundColor(AppUtils.getPanelColor(requireActivity(),themeMode))
        mainView.findViewById<LinearLayout>(ViewIds.playeraudio).setBackgroundColor(AppUtils.getPanelColor(requireActivity(),themeMode))
        mainView.findViewById<ImageButton>(ViewIds.playerPrevButton).setColorFilter(AppUtils.getTextColor(requireActivity(),themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.findViewById<ImageButton>(ViewIds.playerStopButton).setColorFilter(AppUtils.getTextColor(requireActivity(),themeMode) , PorterDuff.Mode.SRC_ATOP)
        mainView.findViewById<ImageButton>(ViewIds.playerNextButton).setColorFilter(AppUtils.getTextColor(requireActivity(),themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.findViewById<ImageButton>(ViewIds.playerCloseButton).setColorFilter(AppUtils.getTextColor(requireActivity(),themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.findViewById<ImageButton>(ViewIds.playerPlayButton).setColorFilter(AppUtils.getTextColor(requireActivity(),themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.findViewById<ImageButton>(ViewIds.playerRewindButton).setColorFilter(AppUtils.getTextColor(requireActivity(),themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.findViewById<ImageButton>(ViewIds.playerSpeedButton).setColorFilter(AppUtils.getTextColor(requireActivity(),themeMode), PorterDuff.Mode.SRC_ATOP)

        if (versionId == "apostolica") {
            // Locale.US keeps the date string in the same form on every device, so the comparison
            // is stable. The past default makes the first run count as a new day.
            val today = SimpleDateFormat("yyyy/MM/dd", Locale.US).format(Date())
            if (!today.contentEquals(prefs!!.getString("lastday", "2016/01/01")!!)) {
                prefsEditor!!.putString("lastday", today)
                // The date is stored with commit, before onNewDay runs, so that a second creation
                // the same day sees it.
                prefsEditor!!.commit()
                onNewDay()
            }
            // These colors override the ones set above, so this block must stay after them.
            getCoresLayout().setBackgroundColor(AppUtils.getBackgroundColor(requireActivity(),themeMode))
            mainView.findViewById<RecyclerView>(ViewIds.pageRecycler).setBackgroundColor(AppUtils.getPanelColor(requireActivity(),themeMode))
            notesScroll.setBackgroundResource(AppUtils.getBackgroundResource(requireActivity(),themeMode))
        }

        val bookNames = AppUtils.langlivros(versionId,context!!)
        setBookNames(bookNames)
        addSectionButtons()

        mainView.findViewById<ImageButton>(ViewIds.notesButton).setOnClickListener { onNotesClick( it) }
        mainView.findViewById<ImageButton>(ViewIds.bookButton).setOnClickListener { onBookClick( it) }
        mainView.findViewById<ImageButton>(ViewIds.settingsButton).setOnClickListener { onSettingsClick( it) }
        mainView.findViewById<ImageButton>(ViewIds.repeatButton).setOnClickListener { onRepeatClick( it) }
        mainView.findViewById<ImageButton>(ViewIds.audioToggleButton).setOnClickListener { onAudioToggleClick( it) }
        if (versionId == "apostolica") {
            setupBilling()
        }

        // The getFab calls below return the buttons set here, so each setter has to run first.
        setFabMain( mainView.findViewById<View>(R.id.fabava) as FloatingActionButton)
        getFabAva().setOnClickListener { onNextChapterClick( it) }
        getFabAva().bringToFront()

        setFabVolume( mainView.findViewById<View>(R.id.fabvol) as FloatingActionButton)
        getFabVolume().setOnClickListener { onReplayClick( it) }
        getFabVolume().bringToFront()

        setFabAudio(mainView.findViewById<View>(R.id.fabvideo) as FloatingActionButton)
        getFabVideo().setOnClickListener { onNextClick( it) }
        getFabVideo().bringToFront()

        updateFabVisibility(true)


        // The coordinator is raised after the floating buttons so it ends up on top of them.
        mainView.findViewById<CoordinatorLayout>(ViewIds.coordinator).bringToFront()
        Log.v(TAG,"onCreateView 1 Antes AD")
        if(!adsDisabled ) {
            try {

                val mainActivity = requireActivity()
                adView = AdView(mainActivity)
                adView.setAdListener(object : AdListener() {
                    override fun s() {
                        mainView.findViewById<FrameLayout>(ViewIds.adContainer).setBackgroundColor(Color.BLACK)
                    }
                })

                val frame = mainView.findViewById<FrameLayout>(ViewIds.adContainer)
                frame.addView(adView)
                val vto = mainView.findViewById<FrameLayout>(ViewIds.adContainer).viewTreeObserver
                // This listener fires on every layout pass of the container while it stays
                // attached.
                vto.addOnGlobalLayoutListener {onPlaybackStart(this)}
            }catch (e:Exception){}
            if(deepLink == false && !adsDisabled) {
                AppBuy.maybeShowRatePrompt(requireActivity())
            }
        }else{
            mainView.findViewById<FrameLayout>(ViewIds.adContainer).visibility = View.GONE
        }

        // Topic subscription happens once. The flag is stored and a backup is requested so that it
        // is not repeated.
        if (news2Shown!=null && news2Shown == 0) {
            subscribeToTopics()
            prefsEditor!!.putInt("news2_800", 1)
            prefsEditor!!.apply()
            backupManager!!.dataChanged()
        }

        if(deepLink == false) {
            if (!BuildConfig.FLAVOR.equals("pt_ra_paid_bemobi") && !BuildConfig.FLAVOR.equals("amazon")) {
                RatingDialog.Builder(requireActivity()).ratingThreshold( 4f).sessionCount( 2).onFeedback({ feedbackText -> sendFeedbackEmail( feedbackText) }).build().show()
            }
        }else{
            // A deep-link launch skips the rating dialog once. Resetting the flag lets the next
            // normal opening show it.
            prefsEditor!!.putBoolean("deep_link", false)
            prefsEditor!!.apply()
            backupManager!!.dataChanged()
        }
        mainView.findViewById<ImageButton>(ViewIds.previousButton).setOnClickListener { onPreviousClick( it) }

// Executa o carregamento em segundo plano
        BackgroundLoadTask().execute()

        return mainView
    }


}
