package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.bible.model.VerseView
import app.bible.ui.AppUtils
import app.database.BibleDbHelper
import app.database.ApostolicaDbHelper
import app.progress.ActivityResultHandler
import dialog.DialogHelper
import ids.ViewIds
import java.util.ArrayList

/**
 * Reading screen for one chapter. It restores saved options from the "Options" preferences, then
 * lets intent extras choose the book, chapter and verse range to show.
 */
class TextoBiblicoActivity : AppCompatActivity() {
    private var bookName: String? = null
    private var chapterLabel: String? = null
    private var language: String? = null
    private var audioKey: String? = null
    private var chapter: Int? = null
    private var colorIndex: Int? = null
    private var hasNotes: Boolean = false
    private var newsVersion: Int? = null
    lateinit var bookCodeText: String
    private var endVerse: Int? = null
    private var chapterIndex: Int? = null
    private var keepScreenOn: Int? = null
    private var isFavorite: Boolean = false
    private var firstVerse: Int? = null
    private var bannerRectEnabled: Boolean = false
    private var pageNumber: Int? = null
    private lateinit var analytics: FirebaseAnalytics
    private var mModelVerses: MutableList<VerseView>? = null
    private var bookIndex: Int? = null
    private var bookIndex2: Int? = null
    private lateinit var adView: AdView
    private var retryCount: Int = 0
    private var inviteCount: Int? = null
    private var noAds: Boolean = false
    private var configFirst: Boolean? = null
    private var isAudioReady: Boolean? = null
    private var isTimerOn: Boolean? = null
    private var fontScale: Float? = null
    private var playbackSpeed: Float? = null
    private var mContext: Context? = null
    private var prefs: SharedPreferences? = null
    private lateinit var prefsEditor: SharedPreferences.Editor
    private lateinit var backupManager: BackupManager
    private var deepLink: Boolean? = null
    private lateinit var bibleDatabase: BibleDbHelper
    private lateinit var versesDatabase: ApostolicaDbHelper
    lateinit var bookNames: Array<String>
    private var book: String? = null
    private var audioTitle: String? = null
    private var apostolicaPurchased: Boolean? = null
    private lateinit var scrollnotas: ScrollView
    private lateinit var textnotas: TextView
    lateinit var fabAva: FloatingActionButton
    lateinit var fabVol: FloatingActionButton
    lateinit var audioService: AudioPlaybackService
    /**
     * The order of this array is stored as an index under "fonte_tipo". Reordering it changes the
     * typeface users have already saved.
     */
    private var typefaces: Array<Typeface> = arrayOf(
        Typeface.DEFAULT,
        Typeface.MONOSPACE,
        Typeface.SANS_SERIF,
        Typeface.SERIF
    )
    private var linguaBan: String = "acf"
    private var fontIndex: Int = 1
    private var lastVerse: Int = 2
    private var defaultFontIndex: Int = 0

    private val clickListener: View.OnClickListener? = null

    // Restores the saved reading state and options, then builds the reading screen
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setResultHandler(ActivityResultHandler.newInstance())

        setDialogHelper(DialogHelper(this))
        mContext = this
        backupManager = BackupManager(mContext)
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = getSharedPreferences("Options", 0)
        prefsEditor = prefs!!.edit()
        isFavorite =prefs!!.getBoolean("salvarads", false)
        book =prefs!!.getString("livro", "01O")
        chapter =prefs!!.getInt("cap", 1)
        fontIndex =prefs!!.getInt("ver", 1)
        Log.v(LOG_TAG, "CAP " + chapter!!)
        Log.v(LOG_TAG, "VER " + fontIndex)
        fontScale =prefs!!.getFloat("fonte", 18f)
        endVerse =prefs!!.getInt("espac", 0)
        defaultFontIndex =prefs!!.getInt("fonte_tipo", 0)
        colorIndex =prefs!!.getInt("modo", 0)
        keepScreenOn =prefs!!.getInt("power", 0)
        bookIndex =prefs!!.getInt("rtitulos", 0)
        newsVersion =prefs!!.getInt("news2_762", 0)
        this.configFirst =prefs!!.getBoolean("config_first", false)

        // The version code chooses the language lookup, the book names and the "apostolica"
        // styling below. When nothing is saved, the default comes from the versaob string
        // resource.
        linguaBan =prefs!!.getString("versaob", getString(R.string.versaob)).toString()

        deepLink =prefs!!.getBoolean("deep_link", false)
        pageNumber =prefs!!.getInt("full", 0)

        // When nothing is saved, the default is a JSON array of twenty identical entries.
        audioKey =prefs!!.getString(
            "history",
            "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]"
        )
        // bookIndex2 comes from the saved book, before the intent extras replace it.
        bookIndex2 = AppUtils.getBookIndex(book)
        retryCount = 0

        inviteCount =prefs!!.getInt("rinvite", 0)
        isAudioReady =prefs!!.getBoolean("compra_niv", false)
        playbackSpeed =prefs!!.getFloat("speed_tipo", 1.0f)
        readKey = "read_" + book + "_" + chapter
        readTotalKey = "readtotal_" + book!!
        hasNotes =prefs!!.getBoolean(readKey, false)

        isTimerOn =prefs!!.getBoolean("jesus_red", true)
        apostolicaPurchased =prefs!!.getBoolean("compra_apostolica", false)
        noAds = prefs!!.getBoolean("compra_noads", false)
        // setTheme must run before setContentView inflates the layout. Mode 0 keeps the theme
        // declared for the activity.
        if (colorIndex!! >= 1) {
            setTheme(AppUtils.getThemeId(colorIndex, true))
        }
        applyThemeSettings()
        val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        this.bannerRectEnabled = remoteConfig.getBoolean("bannerrect")
        val intent: Intent = intent
        // From here on, book and chapter come from the intent extras and replace the saved values.
        // A missing extra leaves them null, because getStringExtra returns null.
        book = intent.getStringExtra("bibleoffline.sal.LIVRO")
        chapterLabel = intent.getStringExtra("bibleoffline.sal.CAP")
        audioTitle = intent.getStringExtra("bibleoffline.sal.VER")

        // parseInt throws NumberFormatException if the chapter extra is not a plain integer.
        chapter = chapterLabel?.let { Integer.parseInt(it) }

        // The verse extra is either a single verse or a "first-last" range
        val strArray: Array<String?>? =
            if (audioTitle != null) audioTitle
                ?.split("-".toRegex())
                ?.dropLastWhile { it.isEmpty() }
                ?.toTypedArray() else null
        // For example, "12-15" gives fontIndex 12 and lastVerse 15, and "7" gives 7 for both. A
        // trailing dash, as in "12-", is dropped by dropLastWhile, so it counts as a single verse.
        if (strArray != null) {
            if (strArray.size >= 2) {
                fontIndex = Integer.parseInt(strArray[0])
                lastVerse = Integer.parseInt(strArray[1])

            } else {
                fontIndex = Integer.parseInt(strArray[0])
                lastVerse = Integer.parseInt(strArray[0])
            }
        }
        // These keys are rebuilt because book and chapter may have changed since they were first
        // built from the saved values. hasNotes is then read again under the new key.
        readKey = "read_" + book + "_" + chapter
        readTotalKey = "readtotal_" + book
        hasNotes =prefs!!.getBoolean(readKey, false)

        val str = resources.getStringArray(R.array.pref_lang_new)

        val arr: List<String?> = listOf(*str)
        val versions: MutableList<String?> = ArrayList(arr)
        val find = arrayOfNulls<String>(versions.size)
        versions.toArray(find)
        // Each pref_lang_new entry is split on ";". Field 0 is matched against linguaBan and field
        // 2 becomes language, so a matching entry needs at least three fields. If several entries
        // match, the last one wins. If none match, language stays null.
        for (i: Int in find.indices) {
            val split: List<String?>? = find[i]?.split(";")
            if (split?.get(0)?.contentEquals(linguaBan)!!) {
                language = split[2]

            }
        }

        firstVerse = 0
        chapterIndex = 0

        // Only "full" == 1 selects fullscreen. Each branch clears the opposite flag first, so only
        // one of the two fullscreen flags is set at a time.
        if (pageNumber == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        }

        setContentView(R.layout.mainnew_fragment_new2)
        noAds = true
        var rlayout2 = findViewById<ConstraintLayout>(R.id.InnerRelativeLayoutAD)
        this.title = ""
        // A span count of 1 lays the verses out as a single column.
        val gridLayoutManager: GridLayoutManager =GridLayoutManager(this, 1)
        gridLayoutManager.z2(1)
        findViewById<RecyclerView>(ViewIds.verseRecycler).layoutManager = gridLayoutManager

        if (noAds==false){
            Log.v("ads", "Entrei Scroll -1" )
            if (bannerRectEnabled){
                Log.v("ads", "Entrei Scroll 0" )
                // Hides and pauses the banner while an ad row of the list is on screen
                findViewById<RecyclerView>(ViewIds.verseRecycler).k(object: RecyclerView.OnScrollListener() {

                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

                        super.onScrollStateChanged(recyclerView, newState)
                        Log.v("ads", "Entrei Scroll 1" )
                    }

                    override fun onScrolled(recyclerView: RecyclerView , dx: Int , dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        try {
                            if (!isHighlighted()) {
                                val manager = recyclerView.layoutManager as GridLayoutManager
                                var firstVisible: Int = manager.a2()
                                var lastVisible: Int = manager.Y1()
                                setFullscreen(false)
                                for (pi in lastVisible..firstVisible) {
                                    val getPositionAd: VerseView = mModelVerses!![pi]
                                    if (getPositionAd.publicidade) {
                                        setFullscreen(true)
                                        // adView is lateinit and is only assigned in the ad setup
                                        // further down. Reading it before that would throw
                                        // UninitializedPropertyAccessException, so every use is
                                        // guarded by isInitialized.
                                        if (this@TextoBiblicoActivity::adView.isInitialized) {
                                            (findViewById<View?>(ViewIds.adContainer) as FrameLayout).visibility =
                                                View.INVISIBLE
                                            adView.c()
                                        }

                                    }
                                }
                                if (!isFullscreen()) {
                                    if (this@TextoBiblicoActivity::adView.isInitialized) {
                                        // This acts only when the container was made invisible
                                        // above. Later scroll events then do not repeat the same
                                        // calls while the banner is already showing.
                                        if ((findViewById<View?>(ViewIds.adContainer) as FrameLayout).visibility == View.INVISIBLE) {
                                            (findViewById<View?>(ViewIds.adContainer) as FrameLayout).visibility =
                                                View.VISIBLE
                                            adView.d()
                                        }
                                    }
                                }
                            }
                        }catch (e: Exception){

                        }
                    }
                })
            }
        }
        // The scroll listener indexes this list by adapter position, so it must exist before any
        // scrolling can happen.
        this.mModelVerses = arrayListOf<VerseView>()
        setupVerseList()

        val progress: ProgressBar = findViewById<View?>(R.id.progressBar) as ProgressBar
        setProgressDialog(progress)

        // Only the value 1 keeps the screen on. Any other value leaves the window flags unchanged.
        if (keepScreenOn == 1) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        analytics = FirebaseAnalytics.getInstance(this)

        coresLayout = findViewById<View>(R.id.hscrollcores) as LinearLayout
        scrollnotas = findViewById(R.id.scrollnotas)
        textnotas = findViewById(R.id.textnotas)
        // The notes text is two units smaller than the verse text, so the default 18 gives 16.
        textnotas.textSize = fontScale!! - 2
        // defaultFontIndex indexes typefaces, so the saved "fonte_tipo" must be 0 to 3, or this
        // throws ArrayIndexOutOfBoundsException.
        textnotas.typeface = typefaces.get(defaultFontIndex)
        var fabNotasCopiar = findViewById<FloatingActionButton>(R.id.fabcopiarnota)
        fabNotasCopiar.setOnClickListener { v -> onEditNoteClick(this, v) }

        var fabNotasShare = findViewById<FloatingActionButton>(R.id.fabsharenota)
        fabNotasShare.setOnClickListener { v -> onShareNoteClick(this, v) }

        var fabNotasBuy = findViewById<FloatingActionButton>(R.id.fabbuy)
        fabNotasBuy.setOnClickListener { v -> onBuyClick(this, v) }

        // The copy and share buttons always get the opposite treatment from the buy button,
        // depending on whether the notes are accessible for this book.
        if (AppUtils.hasNotesAccess(book, apostolicaPurchased)) {
            fabNotasCopiar.t()
            fabNotasShare.t()
            fabNotasBuy.l()
        } else {
            fabNotasCopiar.l()
            fabNotasShare.l()
            fabNotasBuy.t()
        }

        textnotas.setTextColor(AppUtils.getTextColor(this, colorIndex))
        rlayout2.setBackgroundColor(AppUtils.getBackgroundColor(this, colorIndex))
        coresLayout.setBackgroundColor(AppUtils.getPanelColor(this, colorIndex))
        findViewById<RecyclerView>(ViewIds.panelRecycler).setBackgroundColor(AppUtils.getPanelColor(this, colorIndex))

        findViewById<LinearLayout>(ViewIds.bottomBar).setBackgroundColor(
            AppUtils.getPanelColor(
                this,
                colorIndex
            )
        )
        (findViewById<View>(ViewIds.backButton) as ImageButton).setColorFilter(
            AppUtils.getTextColor(
                this,
                colorIndex
            ), PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View>(ViewIds.searchButton) as ImageButton).setColorFilter(
            AppUtils.getTextColor(
                this,
                colorIndex
            ), PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View>(ViewIds.bookButton) as ImageButton).setColorFilter(
            AppUtils.getTextColor(
                this,
                colorIndex
            ), PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View>(ViewIds.settingsButton) as ImageButton).setColorFilter(
            AppUtils.getTextColor(
                this,
                colorIndex
            ), PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View>(ViewIds.forwardButton) as ImageButton).setColorFilter(
            AppUtils.getTextColor(
                this,
                colorIndex
            ), PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View>(ViewIds.fontButton) as ImageButton).setColorFilter(
            AppUtils.getTextColor(
                this,
                colorIndex
            ), PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View>(ViewIds.chapterButton) as ImageButton).setColorFilter(
            AppUtils.getTextColor(
                this,
                colorIndex
            ), PorterDuff.Mode.SRC_ATOP
        )
        // The "apostolica" version paints the colour strip with the reading background instead of
        // the panel colour. Its notes area also gets its own background.
        if (linguaBan.contentEquals("apostolica")) {
            coresLayout.setBackgroundColor(AppUtils.getBackgroundColor(this, colorIndex))
            findViewById<RecyclerView>(ViewIds.panelRecycler).setBackgroundColor(
                AppUtils.getPanelColor(
                    this,
                    colorIndex
                )
            )
            scrollnotas.setBackgroundResource(AppUtils.getNotesBackground(this, colorIndex))
        }

        // Book names depend on the selected version, so this runs after linguaBan has been read.
        bookNames = AppUtils.langlivros(linguaBan, mContext!!)
        loadMarkers()

        findViewById<ImageButton>(ViewIds.nextButton).setOnClickListener {v-> onNextClick(this, v)}
        findViewById<ImageButton>(ViewIds.playPauseButton).setOnClickListener {v-> onPlayPauseClick(this, v)}
        findViewById<ImageButton>(ViewIds.updateButton).setOnClickListener {
            v-> onUpdateClick(this, v)
        }
        findViewById<ImageButton>(ViewIds.copyButton).setOnClickListener { v-> onCopyClick(this, v) }
        findViewById<ImageButton>(ViewIds.notesButton).setOnClickListener { v-> onNotesClick(this, v) }
        fabAva = findViewById(R.id.fabava)

        fabAva!!.setBackgroundTintList(
            ColorStateList.valueOf(
                AppUtils.getAttrColor(
                    this,
                    me.zhanghai.android.materialprogressbar.R.attr.colorAccent
                )
            )
        )

        // VectorDrawableCompat.create may return null. The !! that follows then throws.
        var d = VectorDrawableCompat.create(
            resources,
            R.drawable.ic_chevron_right_black_24dp,
            theme
        )
        d!!.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        fabAva!!.setImageDrawable(d)
        fabAva!!.setOnClickListener({ view -> onCopyrightClick(this, view) })

        // The buttons are brought to the front one after another. The coordinator layout is raised
        // last, so it ends up above them.
        fabAva!!.bringToFront()
        fabVol = findViewById(R.id.fabvol)
        fabVol!!.setOnClickListener({ view -> onNvtClick(this, view) })
        fabVol!!.bringToFront()

        (findViewById<View>(ViewIds.coordinatorLayout) as CoordinatorLayout).bringToFront()
        fabAva!!.l()
        fabVol!!.l()
        Log.v(LOG_TAG, "onCreateView 1 Antes AD")
        if (this.noAds == false) {
            try {
                // adView is only created here. Any AdView failure is caught, which leaves adView
                // uninitialized, so later uses check isInitialized.
                adView = AdView(this)
                adView.setAdListener(object : AdListener() {
                    override fun s() {
                        (findViewById<View>(ViewIds.adContainer) as FrameLayout).setBackgroundColor(0xFF000000.toInt())
                    }
                })
                (findViewById<View>(ViewIds.adContainer) as FrameLayout).addView(adView)

                (findViewById<View>(ViewIds.adContainer) as FrameLayout).getViewTreeObserver()
                    .addOnGlobalLayoutListener { onAdLayout() }
            } catch (e: Exception) {
            }
        } else {
            (findViewById<View>(ViewIds.adContainer) as FrameLayout).visibility = View.GONE
        }

        (findViewById<View>(ViewIds.menuButton) as ImageButton).setOnClickListener({ v ->
            onClickListenerTwo(this, v)
        })
        // The task starts last, after every view it may touch has been found and styled.
        BackgroundTask().execute()
        supportActionBar!!.r(true)
    }


    companion object {
        private val LOG_TAG: String? = TextoBiblicoActivity::class.java.getSimpleName()
    }
}
