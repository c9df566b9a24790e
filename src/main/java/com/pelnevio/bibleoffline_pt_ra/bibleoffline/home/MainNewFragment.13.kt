package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import ads.AdManager
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import app.database.BibleDbHelper
import database.ChapterDbHelper
import java.util.Random
import app.progress.ActivityResultHandler
import ids.ViewIds

class MainNewFragment : Fragment() {

    private var bookCount: Int? = null
    private var flagSet: Boolean? = null
    private var dialogShown: Boolean? = null
    private var isLoading = false
    private var pageOffset: Int? = null
    private var pendingIndex: Int = 0
    private var pendingFlag: Boolean? = null
    private var adChance: Int = 0
    private var lastMenuId: Int = 0

    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private var bookName: String? = null
    private var versionId = "acf"
    private var isPlaying = false
    lateinit var fabMain: FloatingActionButton
    lateinit var fabvol: FloatingActionButton
    lateinit var fabSecondary: FloatingActionButton
    private var chapter = 1
    lateinit var mService: AudioPlaybackService
    private var verseCount = 0
    private var isBound = false
    private var currentVerseNumber = 1
    private var viewMode = 0
    lateinit var resultHandler: ActivityResultHandler
    lateinit var adManager: AdManager
    private var themeMode: Int? = null
    private var isReady = false
    private var isLoaded = false
    private var savedPosition: Int? = null
    private var adsDisabled = false
    private var analytics: FirebaseAnalytics? = null
    private var playbackSpeed: Float? = null
    private var reloadFlag = false
    lateinit var hscrollcores: LinearLayout
    lateinit var noti: Array<String>
    lateinit var note: Array<String>
    lateinit var noteValues: Array<String>
    lateinit var notc: Array<Int>
    private var smoothScroller: RecyclerView.SmoothScroller? = null
    private lateinit var adView: AdView
    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment, and the
     * delayed updates run there.
     */
    private val handler = Handler()
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private lateinit var mainView: View
    private var items: ArrayList<String>? = null
    lateinit var modeMenuItem: MenuItem
    private var bibleDb: BibleDbHelper? = null
    private var menuItem: MenuItem? = null
    private var chapterAdapter: ChapterDbHelper? = null
    lateinit var pDialog: ProgressBar
    lateinit var livros: Array<String>
    private var names: Array<String>? = null
    private var cursor: Cursor? = null

    var playState: Int
        get() = pendingIndex
        set(value) {
            pendingIndex = value
        }

    val speedSetting: Float?
        get() = playbackSpeed

    val currentViewMode: Int
        get() = viewMode

    val flagState: Boolean?
        get() = flagSet

    val selectedVersion: String
        get() = versionId

    val bookId: String?
        get() = bookName

    val lastPosition: Int?
        get() = savedPosition

    val selectedIndex: Int?
        get() = bookCount

    val bibleDatabase: BibleDbHelper?
        get() = bibleDb

    val chapterDatabase: ChapterDbHelper?
        get() = chapterAdapter

    val searchId: Int?
        get() = themeMode

    val verseCount2: Int
        get() = verseCount

    val loaded: Boolean
        get() = isLoaded

    val ready: Boolean
        get() = isReady

    fun setVersionId(id: String) {
        versionId = id
    }

    fun setServiceBound(bound: Boolean) {
        isBound = bound
    }

    fun setReloadFlag(flag: Boolean) {
        reloadFlag = flag
    }

    /**
     * Only successful lookups are cached. With no root view, or an id not in the layout, null is
     * returned and nothing is stored, so a later call tries again.
     */
    fun getCachedView(id: Int): View? {
        var view: View? = viewCache[id]
        if (view == null) {
            val rootView = this.view
            if (rootView != null) {
                val found = rootView.findViewById<View>(id)
                view = found
                if (view != null) {
                    viewCache[id] = found
                }
            } else {
                view = null
            }
        }
        return view
    }

    /**
     * Exact float comparison. Each literal is converted to Float, so it matches a Float built from
     * the same literal. Any other value, such as 0.8f, shows "1.00x".
     */
    fun formatSpeedLabel(speed: Float): String {
        val normalSpeed = 1
        return if (speed == normalSpeed.toFloat()) {
            "1.00x"
        } else {
            val slowSpeed = 0.75
            if (speed == slowSpeed.toFloat()) {
                "0.75x"
            } else {
                val slightlySlowSpeed = 0.90
                if (speed == slightlySlowSpeed.toFloat()) {
                    "0.90x"
                } else {
                    val fastSpeed = 1.25
                    if (speed == fastSpeed.toFloat()) {
                        "1.25x"
                    } else {
                        val fasterSpeed = 1.5
                        if (speed == fasterSpeed.toFloat()) {
                            "1.50x"
                        } else {
                            "1.00x"
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // The ad view is lateinit and may never have been created, so touching it unguarded would
        // throw.
        if (::adView.isInitialized) {
            adView.destroy()
        }
        bibleDb?.close()
        chapterAdapter?.close()
        // Unbinding only when bound, then clearing the flag, keeps a second destroy from unbinding
        // twice.
        if (isBound) {
            activity?.unbindService(serviceConnection)
            isBound = false
        }
        Log.v(TAG2, "Entrei e Destroy o app")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.changeVer -> {
                try {
                    val bundle = Bundle()
                    bundle.putString("content_type", "main")
                    bundle.putString("versionsid", versionId)
                    // A null analytics throws and the event is dropped, but the activity below
                    // still starts.
                    analytics!!.logEvent("changeSplit", bundle)
                } catch (e: Exception) {
                }
                startActivity(Intent(activity, LangSplitDialogActivity::class.java))
                return true
            }
            R.id.changeFont -> {
                try {
                    val bundle = Bundle()
                    bundle.putString("content_type", "main")
                    bundle.putString("versionsid", versionId)
                    analytics!!.logEvent("changeFont", bundle)
                } catch (e: Exception) {

                }
                startActivity(Intent(activity, FontMainActivity::class.java))
                return true
            }
            R.id.imagebusca -> {
                // This is recorded before branching, so it holds the search id whether the ad or
                // the search runs.
                lastMenuId = R.id.imagebusca
                if (!adsDisabled) {
                    // The roll is 1..10, so adChance is the number of tenths that show an ad. 0
                    // never shows one, 3 shows one about 30% of the time, and 10 always does.
                    val roll = Random().nextInt(10) + 1
                    if (roll <= adChance) {
                        showInterstitialAd()
                    } else {
                        openSearch()
                    }
                } else {
                    openSearch()
                }
                return true
            }
            R.id.imageclear -> {
                refreshVerseState()
                return true
            }
            R.id.imageaudio -> {
                playAudio(true)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    // Rola a lista suavemente até a posição, alinhando conforme snapMode
    fun RecyclerView.addGridSpacing(position: Int, snapMode: Int) {
        val context = this.context
        // snapMode is used as the vertical snap preference. With no layout manager the scroll is
        // skipped.
        val scroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int = snapMode
        }
        scroller.targetPosition = position
        layoutManager?.startSmoothScroll(scroller)
    }

    override fun onPause() {
        super.onPause()
        Log.v(TAG2, "Entrei final Pause")
        if (::adView.isInitialized) {
            adView.pause()
        }
        try {
            val offset = pageOffset
            // The verse is saved only when pageOffset is exactly 0. Null or any other value saves
            // nothing.
            if (offset != null && offset == 0) {
                currentVerseNumber = getSpanCount() + 1
                val verseNumber = currentVerseNumber
                val lastVerse = verseCount
                // Clamps to [1, verseCount]. With 31 verses a computed 40 becomes 31. If
                // verseCount is 0 the first clamp gives 0 and the second raises it to 1.
                if (verseNumber > lastVerse) {
                    currentVerseNumber = lastVerse
                }
                if (currentVerseNumber < 1) {
                    currentVerseNumber = 1
                }
                // A pause during loading skips one save and clears the flag, so the next pause
                // saves again.
                if (!isLoading) {
                    // A null editor throws here, the catch below swallows it, and no verse is
                    // stored.
                    prefsEditor!!.putInt("ver", currentVerseNumber)
                    prefsEditor!!.commit()
                } else {
                    isLoading = false
                }
            }
        } catch (e: Exception) {

        }
    }

    override fun onResume() {
        super.onResume()
        Log.v("Media", "Entrei final Resume")
        requireView().setFocusableInTouchMode(true)
        requireView().requestFocus()
        requireView().setOnKeyListener { view, keyCode, event ->
            onBackKeyPressed(
                this@MainNewFragment, view, keyCode, event
            )
        }
        Log.v(TAG2, "RESUME")
        // pendingIndex is the value exposed as playState, so every resume sets playState to 1.
        pendingIndex = 1
        try {
            if (::adView.isInitialized) {
                // The purchase flag is re-read on every resume. Once it is set, the banner's
                // children are removed instead of resuming it.
                adsDisabled = prefs != null && prefs!!.getBoolean("compra_noads", false)
                if (adsDisabled) {
                    adView.removeAllViews()
                } else {
                    adView.resume()
                }
            }
        } catch (e: Exception) {

        }
    }

    override fun onStart() {
        super.onStart()
        Log.v(TAG2, "START")
        // These defaults apply on first run: book "01O", chapter 1, verse 1, split off.
        bookName = prefs!!.getString("livro", "01O")
        chapter = prefs!!.getInt("cap", 1)
        currentVerseNumber = prefs!!.getInt("ver", 1)
        isPlaying = prefs!!.getBoolean("split", false)
        try {
            val intent = Intent(activity, AudioPlaybackService::class.java)
            // Flag 1 is Context.BIND_AUTO_CREATE. Any failure to bind is ignored, and isBound
            // stays as it was.
            c2().bindService(intent, serviceConnection, 1)
        } catch (e: Exception) {

        }
    }

    override fun onStop() {
        super.onStop()
        Log.v(TAG2, "Entrei final Stop")
        Log.v(TAG2, "STOP")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            Log.i(TAG2, "Entrei no onRequestPermissionsResult. " + requestCode)
            if (requestCode == REQUEST_STORAGE_PERMISSION) {
                Log.i(TAG2, "Received response for Storage permission request.")
                // 0 is PackageManager.PERMISSION_GRANTED. Only a single granted result counts. The
                // -1 duration is Snackbar.LENGTH_SHORT.
                if (grantResults.size == 1 && grantResults[0] == 0) {
                    Log.i(TAG2, "Storage permission has now been granted. Showing preview.")
                    Snackbar.make(
                        mainView.findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                        R.string.permision_available_storage, -1
                    ).show()
                    // Once storage is granted, playback is retried with the same argument the menu
                    // uses.
                    playAudio(true)
                } else {
                    Log.i(TAG2, "Storage permission was NOT granted.")
                    Snackbar.make(
                        mainView.findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                        R.string.permissions_not_granted, -1
                    ).show()
                }
            } else {
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        } catch (e: Exception) {
        }
    }

    // Acompanha a posição do áudio; enquanto toca, reagenda a atualização a cada 50 ms
    fun syncPlayback(timesa: Array<String>) {
        val currentPosition: Int
        // If the service was never bound, reading the lateinit mService throws, and the sync step
        // is skipped silently.
        try {
            currentPosition = mService.getCurrentPosition()
        } catch (e: Exception) {
            return
        }
        // Milliseconds to seconds, so 12345 ms becomes 12.345.
        val positionSeconds = 0.001 * currentPosition.toDouble()
        try {
            val duration = mService.getDuration()
            try {
                val durationSeconds = 0.001 * duration.toDouble()
                if (positionSeconds < durationSeconds) {
                    if (mService.isPlaying()) {
                        val updateRunnable = Runnable {
                            updateTimeDisplay(
                                this@MainNewFragment,
                                timesa,
                                currentPosition
                            )
                        }
                        // The verse follow-along runs only when timings exist. An empty array, or
                        // a first entry of "naotem", leaves the list where it is.
                        if (timesa.size >= 1 && timesa[0] != "naotem") {
                            scrollToAudioVerse(timesa, currentPosition)
                        }
                        // Runs only while the service reports playing, so a paused or finished
                        // track posts no further update.
                        handler.postDelayed(updateRunnable, 50)
                    } else {
                        Log.v("Media 1", "$positionSeconds - $durationSeconds")
                        // While paused, a position more than 0.6 s before the end counts as a user
                        // pause, and anything closer counts as finished. With duration 30000 ms,
                        // 29.5 s is finished but 29.0 s is a pause.
                        if (positionSeconds < durationSeconds - 0.6) {
                            Log.v("Media Pause", "Pause")
                            mService.pausePlayback()
                            refreshVerseState()
                        } else {
                            Log.v("Media Play", "Play")
                            finishAudioDownload()
                        }
                    }
                } else {
                    Log.v("Media", "Entrei final ")
                    finishAudioDownload()
                }
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Must run when the view is destroyed, or cached entries would point at views from the old
     * layout.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache() // Limpa o cache de views
    }

    inner class BackgroundLoadTask : AsyncTask<Void, Void, String>()
}
