package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.Manifest
import android.app.backup.BackupManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Typeface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import app.bible.model.ColorButton
import app.bible.model.VerseView
import app.bible.ui.AppUtils
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import app.progress.ActivityResultHandler
import app.verse.adapter.VerseAdapter
import ids.ViewIds
import ads.AdManager
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

@Suppress("DEPRECATION", "MemberVisibilityCanBePrivate", "NAME_SHADOWING", "UNREACHABLE_CODE", "UNUSED_VARIABLE", "UNUSED_VALUE", "VARIABLE_WITH_REDUNDANT_INITIALIZER", "RedundantNullableReturnType")
class TextoBiblicoActivity : AppCompatActivity() {

    lateinit var bookCodes: Array<String>
    lateinit var bookNames: Array<String>
    private var notesCursor: Cursor? = null
    lateinit var bookName2: String
    lateinit var bookNames2: Array<String>

    private var chapterLabel: String? = null

    lateinit var chapterCounts: Array<Int?>

    private var endIndex: Int? = null

    private var startIndex: Int? = null

    private var bookIndex2: Int? = null

    private var autoScroll: Boolean = false

    lateinit var bookCodeText: String

    private var bookName: String? = null
    private var book: String? = null
    private var chapter: Int? = null
    private var firstVerse: Int? = null
    private var context: Context ?= null
    private var bibleVersion: String = "acf"
    lateinit var languageVersions: Array<String>
    private var verseKey: String? = null
    lateinit var audioService: AudioPlaybackService
    private var cursor: Cursor? = null
    private var deepLink: Boolean = false
    private var verseList: List<VerseView>? = null
    private var audioAvailable: Boolean = false
    private val activityTag = "maintag"
    lateinit var radifIndexes: IntArray
    private var hasNotes: Boolean = false
    /**
     * It is created without a Looper argument, so it posts to the thread that built the activity,
     * which is the main thread.
     */
    private val handler: Handler = Handler()
    private var playbackSpeed: Float? = null
    private var scrollNotas: ScrollView? = null
    private var textNotas: TextView? = null
    private lateinit var adView: AdView
    lateinit var progressBar: ProgressBar
    lateinit var bannerAd: AdManager
    private var isTimerOn: Boolean? = null
    private var analytics: FirebaseAnalytics? = null
    lateinit var adapter: ActivityResultHandler
    private var isAudioReady: Boolean? = null
    private var isPaused: Boolean? = null
    private var isFavorite: Boolean = false
    /**
     * This is overwritten with the server URL before every network download.
     */
    private var audioBaseUrl: String = "https://cdn.example/audio/"
    private var audioTitle: String? = null
    private var apostolicaDbHelper: ApostolicaDbHelper? = null
    private var bibleDbHelper: BibleDbHelper? = null
    private lateinit var timeversesarray: Array<String>
    private var newsVersion:Int? = null
    private var fontIndex: Int = 1
    private var defaultFontIndex: Int = 2
    /**
     * Position matters: 0 is DEFAULT, 1 MONOSPACE, 2 SANS_SERIF and 3 SERIF, so defaultFontIndex 2
     * picks SANS_SERIF.
     */
    private var typefaces:Array<Typeface> = arrayOf(
        Typeface.DEFAULT,
        Typeface.MONOSPACE,
        Typeface.SANS_SERIF,
        Typeface.SERIF
    )
    private var fontScale:Float? = null
    private var chapterIndex: Int = 0
    private var bookmark: Int? = null
    private var pageNumber:Int? = null
    private var lastVerse:Int? = null
    private var verseCount: Int = 0
    private var backupManager: BackupManager? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var apostolicaVaried:Boolean? = false
    private var retryCount: Int = 0
    private var inviteCount: Int? = null
    private var configFirst: Boolean? = null
    private var verseAdapter: VerseAdapter? = null
    private var highlighted: Boolean = false
    private var keepScreenOn:Int? = null
    private var fontStyleIndex: Int = 0
    private var bookIndex:Int? = null
    private var newVersionCode:Int? = null
    private var bookmarkShow:Boolean? = null
    private var bookmarkNames: ArrayList<String>? = null
    lateinit var addButton: FloatingActionButton
    lateinit var fabVol: FloatingActionButton
    private var bannerRectEnabled:Boolean = false
    private var nightMenuItem: MenuItem? = null
    private var fontMenuItem: MenuItem? = null
    private var colorIndex:Int? = null

    private var colorButtons: ArrayList<ColorButton>? = ArrayList()
    private var dayNightEnabled:Boolean? = false
    private var language: String? = null
    lateinit var modeMenu: MenuItem
    private var fullscreen:Boolean = false

    lateinit var container: LinearLayout
    private var audioKey: String? = null
    private var verseSuffix: String? = null

    private val onLeftClick = View.OnClickListener { v ->
        val activity = this
        openLanguage(activity, v)
    }
    private val clickListener = View.OnClickListener { v ->
        val activity = this
        openBooks(activity, v)
    }

    private val clickListener2 = View.OnClickListener { v ->
        val activity = this
        openBookList(activity, v)
    }


    /**
     * Until onServiceConnected runs, audioService is uninitialized, and using it outside a try
     * throws UninitializedPropertyAccessException. Auto-scroll is turned on and off with the
     * connection.
     */
    private val dismissListener: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as AudioPlaybackService.LocalBinder
            audioService = binder.service
            setAutoScroll(true)
        }
        override fun onServiceDisconnected(arg0: ComponentName) {
            setAutoScroll(false)
        }
    }


    companion object {
        private const val STORAGE_REQUEST_CODE = 0
        private const val TAG_DEBUG = "TEXT_FRAGMENT"
        private const val OPTIONS_TITLE = "Options"

        private fun onTimeClick(activity: TextoBiblicoActivity, view: View) {
            activity.seekForward(activity.timeversesarray)
        }

        private fun onTimeVerseClick(activity: TextoBiblicoActivity, view: View) {
            activity.seekForward(activity.timeversesarray)
        }

        fun callRefreshTitle(activity: TextoBiblicoActivity) {
            activity.resetViews()
        }

        // Cycles the playback speed through 0.75, 0.9, 1.0, 1.25 and 1.5
        private fun onSpeedClick(activity: TextoBiblicoActivity, view: View) {
            // Floats are compared exactly, so only these five values advance. Any other non-null
            // value is kept and saved again unchanged. A null speed throws at the !! below.
            if (activity.playbackSpeed == 1f) {
                activity.playbackSpeed = 1.25f
            }
            else if (activity.playbackSpeed == 0.75f) {
                activity.playbackSpeed = 0.9f
            }
            else if (activity.playbackSpeed == 0.9f) {
                activity.playbackSpeed = 1f
            }
            else if (activity.playbackSpeed == 1.25f) {
                activity.playbackSpeed = 1.5f
            }
            else if (activity.playbackSpeed == 1.5f) {
                activity.playbackSpeed = 0.75f
            }
            activity.audioService.setPlaybackSpeed(activity.playbackSpeed!!)
            // The speed is saved under "speed_tipo" with a synchronous commit before the label
            // changes.
            activity.prefsEditor!!.putFloat("speed_tipo", activity.playbackSpeed!!)
            activity.prefsEditor!!.commit()
            activity.findViewById<Button>(ViewIds.speedButton).text = activity.formatTextSize(activity.playbackSpeed!!)
        }

        private fun onNextClick(activity: TextoBiblicoActivity, view: View) {
            activity.shareVerses(true)
        }

        fun callRefreshAudioTimer(activity: TextoBiblicoActivity) {
            activity.refreshVerses()
        }

        private fun onPlayPauseClick(activity: TextoBiblicoActivity, view: View) {
            activity.togglePlayback()
        }

        fun callUpdateUi(activity: TextoBiblicoActivity) {
            activity.loadNotes()
        }

        fun callHighlightVerse(activity: TextoBiblicoActivity, position: Int) {
            activity.updateVerseSelection(position)
        }

        private fun dismissAudioErrorDialog(dialog: DialogInterface, position: Int) {
            dialog.cancel()
        }

        private fun onUpdateClick(activity: TextoBiblicoActivity, view: View) {
            activity.refreshContent()
        }

        fun callTogglePlayback(activity: TextoBiblicoActivity) {
            activity.togglePlayback()
        }

        private fun onPlayTimesClick(activity: TextoBiblicoActivity, view: View) {
            activity.seekBackward(activity.timeversesarray)
        }

        private fun cancelDialog(dialog: DialogInterface, position: Int) {
            dialog.cancel()
        }

        private fun onRationaleConfirmed(activity: TextoBiblicoActivity, view: View) {
            // Any exception from the request is swallowed, so tapping the action can end silently.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        STORAGE_REQUEST_CODE
                    )
                }
            }catch (e:Exception){

            }
        }

        private fun openAudioSite(activity: TextoBiblicoActivity, view: View) {
            try {
                val sendIntent = Intent(Intent.ACTION_VIEW)
                val url = "https://audio-store.example"
                sendIntent.data = Uri.parse(url)
                activity.startActivity(sendIntent)
            }catch (e:Exception){

            }
        }

        private fun showTimeAtSeek(activity: TextoBiblicoActivity, timesa: Array<String>, position: Int) {
            activity.playTimes(timesa)
            activity.findViewById<SeekBar>(ViewIds.seekBar).progress = position
            // Shows the position as zero-padded minutes and seconds, and minutes are not wrapped
            // at the hour. Example: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so
            // "02:05"; 3725000 ms gives "62:05". Locale.ENGLISH keeps the digits ASCII.
            activity.findViewById<TextView>(ViewIds.currentTime).text = String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(position.toLong()), (TimeUnit.MILLISECONDS.toSeconds(position.toLong()) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(
                    position.toLong()
                )
            )))
        }

        private const val LOG_TAG = "MyActivity"

        fun getAdView(activity: TextoBiblicoActivity): AdView {
            return activity.adView
        }

        fun getBackupManager(activity: TextoBiblicoActivity): BackupManager? {
            return activity.backupManager
        }

        fun getPrefsEditor(activity: TextoBiblicoActivity): SharedPreferences.Editor? {
            return activity.prefsEditor
        }

        fun getContext(activity: TextoBiblicoActivity): Context? {
            return activity.context
        }

        fun getVerseList(activity: TextoBiblicoActivity): List<VerseView>? {
            return activity.verseList
        }

        fun getAdapterHelper(activity: TextoBiblicoActivity): VerseAdapter? {
            return activity.verseAdapter
        }

        fun getPreferences(activity: TextoBiblicoActivity): SharedPreferences? {
            return activity.prefs
        }

        fun getLogTag(): String {
            return LOG_TAG
        }

    }

    private fun setVerseHighlight(cores: String, position: Int) {
        if (cores.contentEquals("transparent"))
        {
            verseList!![position].cores = "transparent"
            verseList!![position].getBookmarkBack = AppUtils.getBookmarkBackground(verseList!![position].cores, context)
            verseList!![position].getTextColor = AppUtils.getTextColor(
                verseList!![position].cores,
                context,
                colorIndex
            )
            // Clearing a highlight deletes the key rather than storing "transparent", so a missing
            // key means no color. The key has the form cores_<book index>_<chapter>_<verse>; book
            // index 0, chapter 3, verse 16 gives "cores_0_3_16".
            prefsEditor!!.remove("cores_" + AppUtils.getBookIndex(book) + "_" +chapter.toString() +"_" + verseList!![position].versiculo)
            prefsEditor!!.commit()
        }
        else
        {
            verseList!![position].cores = cores
            verseList!![position].getBookmarkBack = AppUtils.getBookmarkBackground(verseList!![position].cores, context)
            verseList!![position].getTextColor = AppUtils.getTextColor(
                verseList!![position].cores,
                context,
                colorIndex
            )
            // This uses the same key as the clearing branch, and the two must stay in step or
            // cleared colors would remain in preferences.
            prefsEditor!!.putString("cores_" + AppUtils.getBookIndex(book) + "_" +chapter.toString() +"_" + verseList!![position].versiculo, cores)
            prefsEditor!!.commit()

            // Logging runs after the commit and any failure is swallowed, so the color stays saved
            // even when analytics is unavailable. Clearing a color is not logged.
            try {
                val params = Bundle()
                params.putString("color", cores)
                // Unlike the preferences key, the analytics item id uses the book string itself,
                // not its index.
                params.putString(FirebaseAnalytics.Param.ITEM_ID, book.toString() +"_" +chapter.toString()+"_" + verseList!![position].versiculo)
                params.putString("versionsid", bibleVersion)
                analytics!!.logEvent("highlightverse", params)

            } catch (e: Exception) {

            }
        }
    }

    private fun requestStoragePermission() {
        Log.i(LOG_TAG, "STORAGE permission has NOT been granted. Requesting permission.")
        val activity = this
        try {
            // When a rationale is due, the request waits until the user presses the snackbar
            // action; otherwise it is sent at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.i(LOG_TAG, "Displaying Storage permission rationale to provide additional context.")
                Snackbar.make(
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE
                ).g0(android.graphics.Color.WHITE)
                    .setAction(R.string.changelog_ok_button) { view -> onRationaleConfirmed(activity, view) }.R()
            } else {
                // Below API 23 nothing is requested, because storage permission is granted at
                // install there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    STORAGE_REQUEST_CODE
                )
                }
            }
        }catch (e:Exception){

        }
    }

    private fun loadBannerAd() {
        findViewById<FrameLayout>(ViewIds.adContainer).visibility = View.VISIBLE
        // The unit ID and size are set before loadAd. The container is made visible first so the
        // banner has space.
        adView.adUnitId = getString(R.string.banner_principal)
        adView.adSize = getAdSize()

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }


    private fun showAudioHint() {
        // The hint appears only for the "ara" version.
        if (bibleVersion.contentEquals("ara")) {
            try {
                val activity = this
                Snackbar.make(
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    R.string.audio_biblia_falada,
                    Snackbar.LENGTH_LONG
                )
                    .g0(android.graphics.Color.WHITE)
                    .setAction(R.string.conhecer) { view -> openAudioSite(activity, view) }
                    .R()
            } catch (e: Exception) { }
        }
    }


    private fun onSeekBarChanged(v: View) {
        // A seek is applied only while playing; moving the bar while paused does not reach the
        // service.
        if (audioService.isPlaying()) {
            audioService.seekTo((v as SeekBar).progress)
        }
    }

    private fun playAudioOrDownload(urlRemote: String, localCacheFile: String)
    {
        // Without a network only a message is shown; no download is attempted and no local file is
        // tried.
        if (isNetworkAvailable()) {
            // The base is rebuilt from the server URL on every call, replacing the field's initial
            // value.
            audioBaseUrl = AppUtils.getServerUrl() + "/audio/"

            // With the default version "acf" and chapter 3, this gives
            // <server>/audio/acf/16/<book>_3.mp3.
            val audioUrl = audioBaseUrl+bibleVersion+"/16/"+book+"_"+chapter+".mp3"
            Log.d("Pergunta:", audioUrl)
            val download = AudioDownloadTask()
            download.execute(audioUrl)
        }
        else
        {
            Log.d("Pergunta", "11")
            val builder = AlertDialog.Builder(context!!)
            builder.j(getString(R.string.isdownload)).d(false)
                .m(getString(R.string.close)) { dialog, position ->
                    cancelDialog(
                        dialog,
                        position
                    )
                }
            val dialog = builder.create()
            dialog.show()
        }

    }

    private fun playAudioFile() {
        // Any exception ends the method without a message to the user.
        try {
            // The current chapter is paused, stopped and its verses refreshed before the new file
            // is checked, so the old playback ends even when the new file is missing.
            if (audioService.isPlaying()) {
                audioService.pausePlayback()
                audioService.stopPlayback()
                refreshVerses()
            }
            val root = getExternalFilesDir(null)
            // The audio sits in the app-specific external files directory at
            // <root>/<package>/<version>/mp3/<book>_<chapter>.mp3. The relative part must match
            // the audio_url extra below.
            val myDir = File(root, "/" + packageName + "/" + bibleVersion + "/mp3/" + book + "_" + chapter + ".mp3")
            if (myDir.exists()) {

                val playIntent = Intent(context, AudioPlaybackService::class.java)

                // This passes the path relative to getExternalFilesDir, not the full File path.
                playIntent.putExtra("audio_url", "/" + packageName + "/" + bibleVersion + "/mp3/" + book + "_" + chapter + ".mp3")
                // This is the title passed to the service, for example "<book name> - 3". An index
                // from getBookIndex outside bookNames throws into the catch below.
                playIntent.putExtra("title_url", bookNames[AppUtils.getBookIndex(book)] + " - " + chapter)
                playIntent.putExtra("01O", book)
                playIntent.putExtra("1", chapter)
                playIntent.putExtra("speed", playbackSpeed)
                playIntent.action = "action_play"
                startService(playIntent)

                val uri = Uri.fromFile(myDir)
                val retriever = MediaMetadataRetriever()
                // Metadata is read after startService, so an exception here skips the verse
                // timings but leaves playback already requested.
                retriever.setDataSource(this, uri)
                // The verse timings are stored in the album tag of the file
                val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
                // A file without an album tag still plays; only the timing schedule is skipped.
                if (time != null) scheduleTimeVerses(time)
            } else {
                val builder = AlertDialog.Builder(context!!)
                builder.j(getString(R.string.audio_error)).d(true)
                    .m(getString(R.string.close)) { dialog, position ->
                        dismissAudioErrorDialog(
                            dialog,
                            position
                        )
                    }
                val dialog = builder.create()
                dialog.show()
            }
        }catch (e:Exception){

        }
    }

}
