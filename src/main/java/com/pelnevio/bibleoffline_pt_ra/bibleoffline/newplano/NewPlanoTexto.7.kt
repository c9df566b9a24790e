package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import helper.ActivityHelper
import model.Model
import model.ModelVerse
import model.VideoList
import startup.SessionState
import util.Utils

class NewPlanoTexto : AppCompatActivity() {
    private val handler = Handler()
    private val typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    private var bookCode = "01O"
    private var versionCode = "acf"
    private var chapter = 1
    private var verse = 1
    private var audioLimit = 1
    private var selectedLabel: String? = null
    private var historyJson: String? = null
    private var colorIndex: Int? = null
    private var newsVersion: Int? = null
    private var spacing: Int? = null
    private var fontType = 0
    private var keepScreenOn: Int? = null
    private var verseCount: Int? = null
    private var readCount: Int? = null
    private var fullScreen: Int? = null
    private var showTitles: Int? = null
    private var bookNumber: Int? = null
    private var selectedIndex = 0
    private var inviteCount: Int? = null
    private var noAds = false
    private var configFirst: Boolean? = null
    private var nivPurchased: Boolean? = null
    private var jesusRed: Boolean? = null
    private var apostolicaPurchased: Boolean? = null
    private var downloadPending: Boolean? = null
    private var fontScale: Float? = null
    private var volumeLevel: Float? = null
    private var optionFlag = false
    private var hasScrolled = false
    private var readMarked = false
    private lateinit var scrollNotas: ScrollView
    private lateinit var notesText: TextView
    private var analytics: FirebaseAnalytics? = null
    private var planItems: List<ModelVerse>? = null
    private var bookName: String? = null
    private var startPage = 0
    private var currentIndex = 0
    private var verseNumber = 0
    private var selectedPosition = 0
    private lateinit var adView: AdView
    private var items: ArrayList<Model>? = null
    private var notesTexts: MutableList<String>? = null
    private var context: Context? = null
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private lateinit var backupManager: BackupManager
    private var videoUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSessionState(SessionState.current())
        setActivityHelper(ActivityHelper(this))

        context = this
        backupManager = BackupManager(context)
        preferences = getSharedPreferences("Options", MODE_PRIVATE)
        editor = preferences!!.edit()
        optionFlag = preferences!!.getBoolean("salvarads", false)
        bookCode = preferences?.getString("livro", "01O") ?: "01O"
        chapter = preferences?.getInt("cap", 1) ?: 1
        verse = preferences?.getInt("ver", 1) ?: 1
        Log.v(TAG, "CAP " + chapter)
        Log.v(TAG, "VER " + verse)
        fontScale = preferences!!.getFloat("fonte", 18f)
        spacing = preferences!!.getInt("espac", 0)
        fontType = preferences!!.getInt("fonte_tipo", 0)
        colorIndex = preferences!!.getInt("modo", 0)
        keepScreenOn = preferences!!.getInt("power", 0)
        showTitles = preferences!!.getInt("rtitulos", 0)
        newsVersion = preferences!!.getInt("news2_762", 0)
        configFirst = preferences!!.getBoolean("config_first", false)
        versionCode = preferences?.getString("versaob", getString(R.string.versaob)).toString()
        downloadPending = preferences!!.getBoolean("deep_link", false)
        fullScreen = preferences!!.getInt("full", 0)
        historyJson = preferences!!.getString(
            "history",
            "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]"
        )
        bookNumber = Utils.getBookIndex(bookCode)
        selectedIndex = 0
        inviteCount = preferences!!.getInt("rinvite", 0)
        nivPurchased = preferences!!.getBoolean("compra_niv", false)
        volumeLevel = preferences!!.getFloat("speed_tipo", 1f)
        setReadKey("read_" + bookCode + "_" + chapter)
        setReadTotalKey("readtotal_" + bookCode)
        readMarked = preferences!!.getBoolean(getReadKey(), false)
        jesusRed = preferences!!.getBoolean("jesus_red", true)
        apostolicaPurchased = preferences!!.getBoolean("compra_apostolica", false)
        noAds = preferences!!.getBoolean("compra_noads", false)

        // setTheme must run before the layout is inflated by setContentView below, or the theme
        // has no effect. Index 0 keeps the manifest theme.
        if (colorIndex!! >= 1) {
            setTheme(Utils.getThemeRes(colorIndex, true))
        }
        applyThemeSettings()

        val config = FirebaseRemoteConfig.getInstance()
        hasScrolled = config.getBoolean("bannerrect")

        val intent = intent
        startPage = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY, 0)
        bookName = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_CODE)
        currentIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_INDEX, 0)
        selectedPosition = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_SELECTION, 0)
        items = intent.getParcelableArrayListExtra<Model>(ReflexaoTextoActivityAnimation.EXTRA_ITEMS)

        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey("cod_plano", bookName ?: "vazio")
        // TRATAMENTO DA LISTA
        if (items != null) {
            notesTexts = ArrayList()
            val itemCount = items?.size ?: 0
            verseNumber = itemCount
            for (i in 0 until itemCount) {
                val namecod = items?.get(i)?.namecod ?: "zerado"
                if (namecod.contentEquals("versiculo")) {
                    var contentVerse = "01O_1_1"
                    val nota = items?.get(i)?.nota
                    if (nota != null) contentVerse = nota
                    notesTexts?.add(i, contentVerse)
                } else {
                    notesTexts?.add(i, "01O_1_1")
                }
            }
        } else {
            // Without items, the day's references come from a string-array resource named by
            // bookName, at index startPage. If the name is not found, getIdentifier returns 0 and
            // obtainTypedArray throws. The catch then leaves notesTexts null and verseNumber 0, so
            // every plan array below is empty.
            try {
                val resources = this.resources
                val textsResourceID = resources.obtainTypedArray(
                    resources.getIdentifier(bookName, "array", packageName)
                )
                // Each entry of the plan array holds the day's references separated by ";"
                val resourceString = textsResourceID.getString(startPage)
                notesTexts = resourceString?.split(";")?.toMutableList()
                verseNumber = notesTexts?.size ?: 0
            } catch (e: Exception) {
            }
        }

        // All four arrays are sized by verseNumber, the number of references for this day, and are
        // indexed in parallel.
        setPlanBooks(arrayOfNulls<String>(verseNumber))
        setPlanChapters(arrayOfNulls<Int>(verseNumber))
        setPlanStartVerses(arrayOfNulls<Int>(verseNumber))
        setPlanEndVerses(arrayOfNulls<Int>(verseNumber))
        // References are "book_chapter[_startVerse[_endVerse]]"
        for (i in 0 until verseNumber) {
            val notesTextsArr: Array<String>? = notesTexts?.get(i)?.split("_")?.toTypedArray()

            getPlanBooks()[i] = notesTextsArr?.get(0)
            // Spaces are stripped before toInt because the resource strings may contain them
            // around the chapter number.
            getPlanChapters()[i] = notesTextsArr?.get(1)?.replace(" ", "")?.replace("    ", "")?.toInt()

            getPlanStartVerses()[i] = 1
            getPlanEndVerses()[i] = 1

            if ((notesTextsArr?.size ?: 0) >= 3) {
                getPlanStartVerses()[i] = notesTextsArr?.get(2)?.toInt()
                if ((notesTextsArr?.size ?: 0) >= 4) {
                    getPlanEndVerses()[i] = notesTextsArr?.get(3)?.toInt()
                } else {
                    getPlanEndVerses()[i] = getPlanStartVerses()[i]
                }
            } else {
                getPlanStartVerses()[i] = 1
                getPlanEndVerses()[i] = 200
            }
        }
        // A negative index is clamped to 0. An index past the end throws inside the try, so book,
        // chapter and verse keep the values read from preferences.
        if (currentIndex < 0) currentIndex = 0
        try {
            bookCode = getPlanBooks()[currentIndex] ?: "01O"
            chapter = getPlanChapters()[currentIndex] ?: 1
            verse = getPlanStartVerses()[currentIndex] ?: 1
            // A null end verse falls back to the start verse, so the range is a single verse.
            audioLimit = getPlanEndVerses()[currentIndex] ?: verse
        } catch (e: Exception) {
        }

        Log.v("NewPlanoTexto", verse.toString() + " - " + audioLimit)

        // The read keys are rebuilt here because bookCode and chapter now point at the plan
        // reading rather than the last chapter stored in preferences.
        setReadKey("read_" + bookCode + "_" + chapter)
        setReadTotalKey("readtotal_" + bookCode)
        readMarked = preferences!!.getBoolean(getReadKey(), false)
        val myArray = resources.getStringArray(R.array.pref_lang_new)
        val myList = ArrayList<String>(myArray.toList())
        val myArrayList = myList.toTypedArray()
        // Entries are "code;…;label". The label (third field) of the entry whose first field
        // equals versionCode is kept. If several entries match, the last one wins.
        for (i in myArrayList.indices) {
            val frag = myArrayList[i].split(";")
            if (frag[0].contentEquals(versionCode)) {
                selectedLabel = frag[2]
            }
        }
        verseCount = 0
        readCount = 0

        // 0x400 = FLAG_FULLSCREEN, 0x800 = FLAG_FORCE_NOT_FULLSCREEN
        if (fullScreen != null && fullScreen == 1) {
            window.clearFlags(0x00000800)
            window.addFlags(0x00000400)
        } else {
            window.clearFlags(0x00000400)
            window.addFlags(0x00000800)
        }

        val inflatedView = layoutInflater.inflate(R.layout.mainnew_fragment_new2, null)
        // Keep-screen-on is set on the root view itself, so it holds only while this view is
        // attached.
        if (keepScreenOn != null && keepScreenOn == 1) {
            inflatedView.setKeepScreenOn(true)
        }
        setContentView(inflatedView)
        val lnAD = findViewById<ConstraintLayout>(R.id.InnerRelativeLayoutAD)
        var remoteLivro = ""
        title = ""

        // A one-span GridLayoutManager behaves as a vertical list. It must stay a
        // GridLayoutManager because the scroll listener casts to that type.
        val verticalLinearLayout: LinearLayoutManager = GridLayoutManager(this, 1)
        verticalLinearLayout.z2(1)
        val recyclerView = findViewById<View?>(R.id.RecycleViewFragment) as RecyclerView
        recyclerView.setLayoutManager(verticalLinearLayout)

        // The scroll listener is registered only when ads are not purchased and the remote flag
        // "bannerrect" is true.
        if (!noAds) {
            Log.v("ads", "Entrei Scroll -1")
            if (hasScrolled) {
                Log.v("ads", "Entrei Scroll 0")
                recyclerView.k(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        Log.v("ads", "Entrei Scroll 1")
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        try {
                            if (!isAdToggleLocked()) {
                                val layoutManager = recyclerView.getLayoutManager()
                                val visible = layoutManager as GridLayoutManager
                                val lastVisibleItem = visible.a2()
                                val firstVisibleItem = visible.Y1()
                                // The flag is reset on every scroll and set again if any visible
                                // item is an inline ad. The banner is restored only when it is
                                // currently INVISIBLE and no ad item is on screen. Any exception,
                                // such as an out-of-range position, is swallowed.
                                setInlineAdVisible(false)
                                // Hide the banner while an inline ad item is on screen
                                for (position in firstVisibleItem..lastVisibleItem) {
                                    val publicidade = planItems!![position].publicidade
                                    if (publicidade) {
                                        setInlineAdVisible(true)
                                        // adView is lateinit and only created when ads are shown,
                                        // so every access checks isInitialized first.
                                        if (this@NewPlanoTexto::adView.isInitialized) {
                                            findViewById<FrameLayout>(R.id.adView).setVisibility(View.INVISIBLE)
                                            adView.c()
                                        }
                                    }
                                }

                                if (!isInlineAdVisible() && this@NewPlanoTexto::adView.isInitialized) {
                                    if (findViewById<FrameLayout>(R.id.adView)
                                            .getVisibility() == View.INVISIBLE
                                    ) {
                                        findViewById<FrameLayout>(R.id.adView).setVisibility(View.VISIBLE)
                                        adView.d()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
            }
        }

        // planItems is assigned after the listener is registered. The listener reads it only when
        // a scroll happens.
        planItems = ArrayList<ModelVerse>()
        initVerseList()

        setProgressBar(findViewById<View?>(R.id.progressBar) as ProgressBar)

        analytics = FirebaseAnalytics.getInstance(this)

        setColorsLayout(findViewById<View?>(R.id.hscrollcores) as LinearLayout)
        scrollNotas = findViewById<View?>(R.id.scrollnotas) as ScrollView

        notesText = findViewById<View?>(R.id.textnotas) as TextView
        // Notes are drawn 2 units smaller than the reading text. For example, the default 18 gives
        // 16.
        notesText.setTextSize(fontScale!! - 2)
        notesText.setTypeface(typefaces[fontType])

        val fabcopy = findViewById<View?>(R.id.fabcopiarnota) as FloatingActionButton
        fabcopy.setOnClickListener { view -> onCopyNoteClick(this, view) }

        val fabshare = findViewById<View?>(R.id.fabsharenota) as FloatingActionButton
        fabshare.setOnClickListener { view -> onShareNoteClick(this, view) }

        val fabNoAds = findViewById<View?>(R.id.fabbuy) as FloatingActionButton
        fabNoAds.setOnClickListener { view -> onBuyClick(this, view) }

        // The copy and share buttons and the buy button always get opposite states, depending on
        // whether the text of this book is unlocked.
        if (Utils.isTextUnlocked(bookCode, apostolicaPurchased)) {
            fabcopy.t()
            fabshare.t()
            fabNoAds.l()
        } else {
            fabcopy.l()
            fabshare.l()
            fabNoAds.t()
        }

        //Aplica Cores
        notesText.setTextColor(Utils.getTextColor(this, colorIndex))
        lnAD.setBackgroundColor(Utils.getBackgroundColor(this, colorIndex))

        getColorsLayout().setBackgroundColor(Utils.getPanelColor(this, colorIndex))
        (findViewById<View?>(R.id.RecycleViewSecundario) as RecyclerView).setBackgroundColor(
            Utils.getPanelColor(this, colorIndex)
        )
        (findViewById<View?>(R.id.App_Navigation_BottomBar_Hide) as LinearLayout).setBackgroundColor(
            Utils.getPanelColor(this, colorIndex)
        )

        (findViewById<View?>(R.id.fabtextl) as ImageButton).setColorFilter(
            Utils.getTextColor(this, colorIndex),
            PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View?>(R.id.fabtextm) as ImageButton).setColorFilter(
            Utils.getTextColor(this, colorIndex),
            PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View?>(R.id.fabtextx) as ImageButton).setColorFilter(
            Utils.getTextColor(this, colorIndex),
            PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View?>(R.id.fabtextxl) as ImageButton).setColorFilter(
            Utils.getTextColor(this, colorIndex),
            PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View?>(R.id.fabtext) as ImageButton).setColorFilter(
            Utils.getTextColor(this, colorIndex),
            PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View?>(R.id.fabtextx2) as ImageButton).setColorFilter(
            Utils.getTextColor(this, colorIndex),
            PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View?>(R.id.fabtextm2) as ImageButton).setColorFilter(
            Utils.getTextColor(this, colorIndex),
            PorterDuff.Mode.SRC_ATOP
        )

        //Adiciona Cores
        if (versionCode.contentEquals("apostolica")) {
            getColorsLayout().setBackgroundColor(Utils.getBackgroundColor(this, colorIndex))
            (findViewById<View?>(R.id.RecycleViewSecundario) as RecyclerView).setBackgroundColor(
                Utils.getPanelColor(this, colorIndex)
            )
            scrollNotas.setBackgroundResource(Utils.getBackgroundResource(this, colorIndex))
        }

        val livrosBook = Utils.langlivros(versionCode, context!!)
        setBookNames(livrosBook)

        setupNavigation()

        (findViewById<View?>(R.id.btntext) as ImageButton).setOnClickListener { view -> onBtnTextClick(this, view) }
        (findViewById<View?>(R.id.btntextx2) as ImageButton).setOnClickListener { view -> onBtnTextX2Click(this, view) }
        (findViewById<View?>(R.id.btntextl) as ImageButton).setOnClickListener { view -> onBtnTextLClick(this, view) }
        (findViewById<View?>(R.id.btntextxl) as ImageButton).setOnClickListener { view -> onBtnTextXlClick(this, view) }
        (findViewById<View?>(R.id.btntextm) as ImageButton).setOnClickListener { view -> onBtnTextMClick(this, view) }

        setFabNext(findViewById<View?>(R.id.fabava) as FloatingActionButton)
        getFabNext().setBackgroundTintList(
            ColorStateList.valueOf(
                Utils.getThemeColor(
                    this,
                    me.zhanghai.android.materialprogressbar.R.attr.colorAccent
                )
            )
        )
        // The last reading of the day shows a check mark instead of the next arrow
        var mIcon: Drawable? = VectorDrawableCompat.create(
            resources,
            R.drawable.ic_chevron_right_black_24dp,
            theme
        )
        // The last reading of the day has index verseNumber - 1. With no references, that is -1
        // and never matches.
        if (currentIndex == verseNumber - 1) {
            mIcon = VectorDrawableCompat.create(
                resources,
                R.drawable.ic_check_black_24dp,
                theme
            )
        }
        mIcon!!.setColorFilter(
            ContextCompat.getColor(this, R.color.white),
            PorterDuff.Mode.SRC_ATOP
        )
        getFabNext().setImageDrawable(mIcon)
        getFabNext().setOnClickListener { view -> onNextClick(this, view) }
        getFabNext().bringToFront()

        setFabPlay(findViewById<View?>(R.id.fabvol) as FloatingActionButton)
        getFabPlay().setOnClickListener { view -> onPlayClick(this, view) }
        getFabPlay().bringToFront()

        setFabVideo(findViewById<View?>(R.id.fabvideo) as FloatingActionButton)
        getFabVideo().setOnClickListener { view -> onVideoClick(this, view) }
        getFabVideo().bringToFront()
        (findViewById<View?>(R.id.coordinator) as CoordinatorLayout).bringToFront()

        // Video of the current chapter, read from the remote config entry of the book
        try {
            // The English check runs second, so it wins if both checks are true. For any other
            // version remoteLivro stays empty and the lookup is skipped.
            if (Utils.isPortugueseVersion(versionCode)) {
                remoteLivro = "livro_" + bookCode
            }
            if (Utils.isEnglishVersion(versionCode)) {
                remoteLivro = "livro_en_" + bookCode
            }
            if (remoteLivro.startsWith("livro")) {
                var videoJson = "{}"
                // An empty remote value falls back to "{}".
                if (config.getString(remoteLivro).isNotEmpty()) {
                    videoJson = config.getString(remoteLivro)
                }
                val videoArray = bc.e_2().i(videoJson, VideoList::class.java)
                if (videoArray != null) {
                    // Chapters are 1-based. Chapter 3 needs at least 3 entries and reads video[2].
                    if (videoArray.video.size >= chapter) {
                        videoUrl = videoArray.video[chapter - 1] as String
                    }
                }
            }
        } catch (e: Exception) {
        }

        updateFabState(true)
        if (currentIndex == 0) {
            getFabPlay().l()
        }
        Log.v(TAG, "onCreateView 1 Antes AD")
        // With ads purchased, no AdView is created and the container is removed from layout.
        if (!noAds) {
            try {
                adView = AdView(this)
                // Set a listener to manage ad state
                adView.adListener = object : AdListener() {
                    override fun s() {
                        findViewById<FrameLayout>(R.id.adView).setBackgroundColor(Color.BLACK)
                    }
                }
                val adContainer = findViewById<FrameLayout>(R.id.adView)
                adContainer.addView(adView)
                // A global layout listener runs on every layout pass of the container, not just
                // once.
                findViewById<FrameLayout>(R.id.adView).getViewTreeObserver()
                    .addOnGlobalLayoutListener { onAdContainerLayout(this) }
            } catch (e: Exception) {
            }
        } else {
            findViewById<FrameLayout>(R.id.adView).setVisibility(View.GONE)
        }

        (findViewById<View?>(R.id.scroll_up_Button) as ImageButton).setOnClickListener { view -> onScrollUpClick(this, view) }

        // Loading starts only after all views, colors and listeners are set up.
        LoadVersesTask().execute()
        supportActionBar!!.r(true)
    }

    companion object {
        private val TAG: String = NewPlanoTexto::class.java.simpleName
    }
}
