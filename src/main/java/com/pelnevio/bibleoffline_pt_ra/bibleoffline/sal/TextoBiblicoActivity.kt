/*
 * Shows one chapter of the chosen Bible version as a list of verse rows. The reader can select
 * verses to highlight, bookmark, copy, share or annotate, and can play the chapter's audio while
 * the verse being read is followed on screen. onCreate restores the reading state from the
 * "Options" preferences and the launching intent, builds the views and starts BackgroundTask. That
 * task reads the chapter from the version's database into VerseView rows, which its onPostExecute
 * hands to the adapter. Per-verse state lives in arrays indexed by list position, and verse rows
 * come first, so loops bounded by verseIndex never touch the extra rows appended after them. Audio
 * goes through the bound AudioPlaybackService, and a 50 ms handler loop moves the seek bar and the
 * highlighted row from the verse times in the file's album tag.
 */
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
import com.facebook.CallbackManager
import app.verse.adapter.VerseAdapter
import com.facebook.share.widget.ShareDialog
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
import android.content.pm.PackageManager
import android.text.Html
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.pelnevio.bibleoffline_pt_mulher.BuildConfig
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import android.content.ClipData
import android.content.ClipboardManager
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import androidx.core.text.HtmlCompat
import app.share.ShareLinkContent
import android.content.BroadcastReceiver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import java.io.FileInputStream
import android.graphics.Color
import android.widget.EditText
import app.verse.adapter.CoreListAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import android.app.Dialog
import android.content.pm.ResolveInfo
import android.util.DisplayMetrics
import android.view.Display
import android.view.MotionEvent
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.google.android.gms.ads.AdSize
import app.bible.ui.IconArrayAdapter
import java.util.ArrayList
import java.util.Collections
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.gms.ads.AdListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.view.Menu
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import androidx.core.view.MenuItemCompat
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import app.bible.ui.AssetLineReader
import app.bible.ui.AppUtils as BibleUtils
import java.io.IOException
import android.app.ProgressDialog
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import kotlin.jvm.internal.Ref

/**
 * State is spread over many nullable and lateinit fields that onCreate, BackgroundTask and the
 * service connection fill in turn; touching a lateinit member before its setter has run throws,
 * which is why many callers below wrap their work in try blocks.
 */
@Suppress("DEPRECATION", "MemberVisibilityCanBePrivate", "NAME_SHADOWING", "UNREACHABLE_CODE", "UNUSED_VARIABLE", "UNUSED_VALUE", "VARIABLE_WITH_REDUNDANT_INITIALIZER", "RedundantNullableReturnType")
class TextoBiblicoActivity : AppCompatActivity() {
    lateinit var bookCodes: Array<String>
    /**
     * Display names of the books for the current version, indexed by AppUtils.getBookIndex(book);
     * onCreate loads them for linguaBan and onCreateOptionsMenu reloads them for bibleVersion.
     */
    lateinit var bookNames: Array<String>
    /**
     * Rows of the "titulos" table for this chapter when the open database has that table; the
     * verse loop of BackgroundTask reads titles from it and its onPostExecute closes it.
     */
    private var notesCursor: Cursor? = null
    /**
     * Scratch holder for the saved marker colour name of the verse being toggled in
     * updateVerseSelection.
     */
    lateinit var bookName2: String
    lateinit var bookNames2: Array<String>

    /**
     * Holds the CAP extra as a string in onCreate; onCreateOptionsMenu later overwrites it with
     * the book name shown on the book button, and CoresNew receives whichever value it holds at
     * that moment.
     */
    private var chapterLabel: String? = null

    lateinit var chapterCounts: Array<Int?>

    /**
     * Number of chapters of the book whose code getBookCode returns for livroversao - 1, counted
     * with a group-by query in BackgroundTask.
     */
    private var endIndex: Int? = null

    /**
     * Number of chapters of the current book, counted the same way.
     */
    private var startIndex: Int? = null

    /**
     * 0-based index of the book saved in preferences, taken in onCreate before the LIVRO extra
     * replaces book.
     */
    private var bookIndex2: Int? = null

    /**
     * True while the audio service is connected; onDestroy unbinds only when it is set.
     */
    private var autoScroll = false
    lateinit var bookCodeText: String

    private var bookName: String? = null
    /**
     * Book code, first from the "livro" preference ("01O" by default) and then from the LIVRO
     * extra; it is part of every preference key, database query and audio path built here.
     */
    private var book: String? = null
    /**
     * Chapter number; null when no CAP extra is given, in which case onPostExecute sets
     * savedPosition to 1.
     */
    private var chapter: Int? = null
    private var firstVerse: Int? = null
    private val context: Context? get() = mContext
    /**
     * Version code; it starts as "acf" and BackgroundTask replaces it with the "versaob"
     * preference, and most version checks in this class read it.
     */
    private var bibleVersion: String = "acf"
    lateinit var languageVersions: Array<String>
    private var verseKey: String? = null
    lateinit var audioService: AudioPlaybackService
    private var cursor: Cursor? = null
    private var deepLink: Boolean = false
    private val verseList: MutableList<VerseView>? get() = mModelVerses
    private var audioAvailable: Boolean = false
    private val activityTag = "maintag"
    /**
     * One flag per chapter row, 1 when the row is selected; BackgroundTask sizes it to the row
     * count, so it does not exist until that task has run.
     */
    lateinit var radifIndexes: IntArray
    private var hasNotes: Boolean = false
    private val handler: Handler = Handler()
    /**
     * Playback rate from "speed_tipo" (1.0 by default); onSpeedClick cycles it and playAudioFile
     * passes it to the service.
     */
    private var playbackSpeed: Float? = null
    private var scrollNotas: ScrollView? = null
    private lateinit var textNotas: TextView


    private lateinit var adView: AdView
    lateinit var progressBar: ProgressBar
    lateinit var bannerAd: ShareDialog
    /**
     * The "jesus_red" preference, true by default; when true the <J> spans of the verse text
     * become coloured font tags while rows are built.
     */
    private var isTimerOn: Boolean? = null
    private var analytics: FirebaseAnalytics? = null
    lateinit var adapter: CallbackManager
    /**
     * The "compra_niv" preference; while it is false, NIV audio for any book other than "01O" and
     * "40N" stops at the purchase dialog.
     */
    private var isAudioReady: Boolean? = null
    private var isPaused: Boolean? = null
    private var isFavorite: Boolean = false
    /**
     * Replaced in playAudioOrDownload by AppUtils.getBaseUrl() plus "/audio/" before each download
     * URL is built.
     */
    private var audioBaseUrl: String = "https://cdn.example/audio/"
    /**
     * The VER extra, either one verse or a "first-last" range; it is also forwarded as the CAP
     * extra to the notes and font screens.
     */
    private var audioTitle: String? = null
    /**
     * Helper opened by BackgroundTask when the version is "apostolica" and closed in onDestroy.
     */
    private var apostolicaDbHelper: ApostolicaDbHelper? = null
    private var bibleDbHelper: BibleDbHelper? = null
    /**
     * Verse timing entries of the playing chapter, split from the album tag in setupPlayer; entry
     * i is the time in seconds at which row i stops being the current row, as scrollToVerse reads
     * it.
     */
    private lateinit var timeversesarray: Array<String>
    private var newsVersion:Int? = null
    /**
     * 1-based number of the first verse to mark and scroll to, from the "ver" preference or the
     * VER extra; BackgroundTask resets it to 1 when it falls outside 1..row count.
     */
    private var fontIndex: Int = 1
    /**
     * Index into typefaces for the notes pane, from "fonte_tipo".
     */
    private var defaultFontIndex: Int = 2
    /**
     * The four typefaces indexed by defaultFontIndex for the notes pane and by chapterIndex for
     * verse rows.
     */
    private var typefaces:Array<Typeface> = arrayOf(
        Typeface.DEFAULT,
        Typeface.MONOSPACE,
        Typeface.SANS_SERIF,
        Typeface.SERIF
    )
    /**
     * Text size from the "fonte" preference, 18 by default; every verse row gets it and the notes
     * pane uses two less.
     */
    private var fontScale:Float? = null
    /**
     * Index into typefaces used for verse rows; onCreate sets it to 0.
     */
    private var chapterIndex: Int = 0
    /**
     * 0-based index of the first selected verse, set by shareVerses; ShareTask builds its link
     * with bookmark + 1.
     */
    private var bookmark: Int? = null
    /**
     * Starts as the "full" preference, where 1 means fullscreen; onResume sets it to 1, and
     * onPostExecute scrolls to fontIndex only while it is 1 and then sets it to 0.
     */
    private var pageNumber: Int? = null
    /**
     * 1-based last verse of the range given by the VER extra; when null the range is fontIndex
     * alone.
     */
    private var lastVerse:Int? = null
    private val verseCount: Int get() = verseIndex
    /**
     * Told dataChanged after bookmarks and markers change, so the platform backs up the changed
     * preferences.
     */
    private var backupManager: BackupManager? = null
    //session
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var apostolicaVaried:Boolean? = false
    /**
     * Number of one-second waits waitForPlayback has made for the service to start playing; reset
     * to 0 when it stops waiting.
     */
    private var retryCount: Int = 0
    private var inviteCount: Int? = null
    private var configFirst: Boolean? = null
    /**
     * Adapter over mModelVerses; any change to a VerseView shows only after notifyDataSetChanged
     * is called on it.
     */
    private var verseAdapter: VerseAdapter? = null
    private var highlighted: Boolean = false
    /**
     * The "power" preference; 1 keeps the screen on while this activity is shown.
     */
    private var keepScreenOn:Int? = null
    private var fontStyleIndex = 0
    /**
     * The "rtitulos" preference; section titles are attached to verse rows only when it is 0.
     */
    private var bookIndex:Int? = null
    private var newVersionCode:Int? = null
    private var bookmarkShow:Boolean? = null
    /**
     * Asset lines beginning "<book>@<chapter>@", used for section titles when the database has no
     * titulos table.
     */
    private var bookmarkNames: ArrayList<String>? = null
    lateinit var addButton: FloatingActionButton
    lateinit var fabVol: FloatingActionButton
    /**
     * Remote config flag "bannerrect"; with ads on it adds an ad row to the list and the scroll
     * listener that hides the banner while that row is on screen.
     */
    private var bannerRectEnabled: Boolean = false
    private var nightMenuItem: MenuItem? = null
    private var fontMenuItem: MenuItem? = null
    /**
     * Reading mode from the "modo" preference; 1 or more selects a theme in onCreate, and the
     * value picks text, panel and marker text colours throughout.
     */
    private var colorIndex: Int? = null
    /**
     * Marker buttons of the colour bar, filled by loadMarkers: custom colours first, then the
     * seven built-in markers, then the "more" button.
     */
    private var colorButtons: ArrayList<ColorButton> = ArrayList()
    private var dayNightEnabled:Boolean? = false
    /**
     * Label of the current version, field 2 of the R.array.pref_lang_new entry whose field 0
     * equals linguaBan; null when no entry matches.
     */
    private var language: String? = null
    lateinit var modeMenu: MenuItem
    /**
     * Set by the scroll listener while the ad row is among the visible rows.
     */
    private var fullscreen:Boolean = false

    lateinit var container: LinearLayout
    /**
     * The "history" preference string, read in onCreate.
     */
    private var audioKey: String? = null
    /**
     * First space-separated token of the last selected row's plain text, set by openNotes to name
     * the note that AnotacoesNew opens.
     */
    private var verseSuffix: String? = null

    /**
     * Click handler of the version button in the menu; it opens LangNewActivity.
     */
    private val onLeftClick = View.OnClickListener { v ->
        val activity = this
        openLanguage(activity, v)
    }
    /**
     * Opens LivroActivity with request code 500.
     */
    private val clickListener = View.OnClickListener { v ->
        val activity = this
        openBooks(activity, v)
    }

    /**
     * Opens LivroActivity like clickListener, but stores "tabcapo" = 1 first.
     */
    private val clickListener2 = View.OnClickListener { v ->
        val activity = this
        openBookList(activity, v)
    }


    /**
     * Keeps audioService once the service binds and sets autoScroll so onDestroy knows to unbind;
     * until onServiceConnected runs, audioService is unset and any use of it throws.
     */
    private val audioConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as AudioPlaybackService.LocalBinder
            audioService = binder.service
            autoScroll = true
        }
        override fun onServiceDisconnected(arg0: ComponentName) {
            autoScroll = false
        }
    }


    companion object {
        /**
         * Request code of the storage permission request; onRequestPermissionsResult handles only
         * this code and hands any other to the superclass.
         */
        private const val STORAGE_REQUEST_CODE = 0
        private const val TAG_DEBUG = "TEXT_FRAGMENT"
        private const val OPTIONS_TITLE = "Options"

        /**
         * The time and time-verses buttons of the player both jump to the next verse, like
         * forwardButton.
         */
        private fun onTimeClick(activity: TextoBiblicoActivity, view: View) {
            activity.seekForward(activity.timeversesarray)
        }

        private fun onTimeVerseClick(activity: TextoBiblicoActivity, view: View) {
            activity.seekForward(activity.timeversesarray)
        }

        /**
         * The companion's public call* and get* functions let other classes reach private members;
         * each forwards to one activity method or field.
         */
        fun callRefreshTitle(activity: TextoBiblicoActivity) {
            activity.resetViews()
        }

        // Cycles the playback speed through 0.75, 0.9, 1.0, 1.25 and 1.5
        private fun onSpeedClick(activity: TextoBiblicoActivity, view: View) {
            // A speed that is not one of the five listed leaves the value as it was; in every case
            // the value is then sent to the service, committed under "speed_tipo" (which onCreate
            // reads back) and shown on speedButton.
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
            // Applies the rate to the current playback; it needs the service to be bound, and
            // playAudioFile sends the same value as its "speed" extra for later files.
            activity.audioService.setPlaybackSpeed(activity.playbackSpeed!!)
            activity.prefsEditor!!.putFloat("speed_tipo", activity.playbackSpeed!!)
            activity.prefsEditor!!.commit()
            // formatTextSize gives the label, e.g. 1.25f becomes "1.25x".
            activity.findViewById<Button>(R.id.speedButton).text = activity.formatTextSize(activity.playbackSpeed!!)
        }

        /**
         * Passing true makes showShareDialog open the image share screen at once instead of the
         * list of share targets.
         */
        private fun onNextClick(activity: TextoBiblicoActivity, view: View) {
            activity.shareVerses(true)
        }

        fun callRefreshAudioTimer(activity: TextoBiblicoActivity) {
            activity.refreshVerses()
        }

        private fun onPlayPauseClick(activity: TextoBiblicoActivity, view: View) {
            activity.togglePlayback(activity.timeversesarray)
        }

        /**
         * BackgroundTask calls this from doInBackground, so loadNotes runs on the background
         * thread before the verse rows are built.
         */
        fun callUpdateUi(activity: TextoBiblicoActivity) {
            activity.loadNotes()
        }

        fun callHighlightVerse(activity: TextoBiblicoActivity, position: Int) {
            activity.updateVerseSelection(position)
        }

        private fun dismissAudioErrorDialog(dialog: DialogInterface, position: Int) {
            dialog.cancel()
        }

        /**
         * updateButton clears the selection and restores the saved colours of the selected verses.
         */
        private fun onUpdateClick(activity: TextoBiblicoActivity, view: View) {
            activity.refreshVerses()
        }

        fun callTogglePlayback(activity: TextoBiblicoActivity) {
            activity.togglePlayback(activity.timeversesarray)
        }

        /**
         * playTimesButton jumps back one verse, like previousVerseButton.
         */
        private fun onPlayTimesClick(activity: TextoBiblicoActivity, view: View) {
            activity.seekBackward(activity.timeversesarray)
        }

        private fun cancelDialog(dialog: DialogInterface, position: Int) {
            dialog.cancel()
        }

        /**
         * Action of the rationale snackbar: asks again for read storage; below API 23 no request
         * is made, since there the permission is granted at install time.
         */
        private fun onRationaleConfirmed(activity: TextoBiblicoActivity, view: View) {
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

        /**
         * Opens a fixed web address in whatever app handles ACTION_VIEW; when none can, the catch
         * drops the click.
         */
        private fun openAudioSite(activity: TextoBiblicoActivity, view: View) {
            try {
                val sendIntent = Intent(Intent.ACTION_VIEW)
                val url = "https://audio-store.example"
                sendIntent.data = Uri.parse(url)
                activity.startActivity(sendIntent)
            }catch (e:Exception){

            }
        }

        /**
         * Runs from the 50 ms handler loop: playTimes schedules the next tick, then the seek bar
         * and the current time label take the position captured before the delay. For 75,000 ms
         * the label reads 01:15, that is 1 minute and 75 - 60 = 15 seconds.
         */
        private fun showTimeAtSeek(activity: TextoBiblicoActivity, timesa: Array<String>, position: Int) {
            activity.playTimes(timesa)
            activity.findViewById<SeekBar>(R.id.seekBar).progress = position
            activity.findViewById<TextView>(R.id.currentTime).text = String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(position.toLong()), (TimeUnit.MILLISECONDS.toSeconds(position.toLong()) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(
                    position.toLong()
                )
            )))
        }

        private var LOG_TAG: String = TAG_DEBUG
        /**
         * Accessors for other classes to read private state of a given activity; getContext and
         * getVerseList return mContext and mModelVerses through their aliases.
         */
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

        fun getVerseList(activity: TextoBiblicoActivity): MutableList<VerseView>? {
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

        private var TAG: String = TAG_DEBUG

        /**
         * rowNumber is passed on as setVerseHighlight's colour name and color as its row position.
         */
        fun callSetVerseHighlight(activity: TextoBiblicoActivity, rowNumber: String, color: Int
        ) {
            activity.setVerseHighlight(rowNumber, color)
        }

        fun callShowAudioHint(activity: TextoBiblicoActivity) {
            activity.showAudioHint()
        }

        fun callPlayAudioFile(activity: TextoBiblicoActivity) {
            activity.playAudioFile()
        }

        fun callRefreshAudioState(activity: TextoBiblicoActivity) {
            activity.resetViews()
        }

        private fun callScheduleTimeVerses(activity: TextoBiblicoActivity, times: String) {
            activity.waitForPlayback(times)
        }

        /**
         * For the "huaapp" flavor the purchase screen is found by class name at run time, so that
         * class is needed only in builds of that flavor; every other build opens
         * NivLiveBuyActivity.
         */
        private fun openNivPurchase(activity: TextoBiblicoActivity, dialog: DialogInterface, which: Int) {
            if (BuildConfig.FLAVOR == "huaapp") {
                val cls = Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp")
                val intent = Intent(activity, cls)
                activity.startActivity(intent)
            } else {
                val intent = Intent(activity, NivLiveBuyActivity::class.java)
                activity.startActivity(intent)
            }
        }

        /**
         * Undo action of addBookmark's snackbar: removes the same
         * "bookmark_<bookIndex>_<chapter>_<n>" keys, where n is the first space-separated token of
         * the row's plain text cut at its first '-'. It works from radifIndexesAux because
         * addBookmark's refreshVerses has already cleared radifIndexes by the time the action
         * runs.
         */
        private fun undoBookmarks(activity: TextoBiblicoActivity, radifIndexesAux: IntArray, view: View) {
            for (i in 0 until activity.verseCount) {
                if (radifIndexesAux[i] == 1) {
                    val verseText = Html.fromHtml(activity.verseList!![i].noti).toString().trim().toString()
                    val temp =
                        verseText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    activity.prefsEditor!!.remove(
                        "bookmark_" + AppUtils.getBookIndex(activity.book) + "_" + activity.chapter + "_" + temp[0].trim()
                            .split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                    )
                    activity.prefsEditor!!.commit()
                    // Asks the backup service to back up the changed preferences, once per removed
                    // bookmark.
                    activity.backupManager!!.dataChanged()
                    // Clearing the flag makes a second tap on undo remove nothing.
                    radifIndexesAux[i] = 0
                }
            }
        }
        /**
         * Dismissing or cancelling the share list restores the selected verses' colours and clears
         * the selection.
         */
        private fun onDialogDismiss(activity: TextoBiblicoActivity, dialog: DialogInterface) {
            activity.refreshVerses()
        }

        private fun onDialogCancel(activity: TextoBiblicoActivity, dialog: DialogInterface) {
            activity.refreshVerses()
        }

        private fun onCopyExplanationClick(activity: TextoBiblicoActivity, view: View) {
            activity.copyExplanation()
        }

        private fun onBuyNotesClick(activity: TextoBiblicoActivity, view: View) {
            activity.showBuyDialog()
        }

        // The toolbar buttons for the version, the book and the book list.
        private fun openLanguage(activity: TextoBiblicoActivity, view: View) {
            activity.openLanguage()
        }

        private fun openBooks(activity: TextoBiblicoActivity, view: View) {
            activity.openBooks()
        }

        private fun openBookList(activity: TextoBiblicoActivity, view: View) {
            activity.openBookList()
        }

        // The menu button opens the book list, like clickListener2.
        private fun onClickListenerTwo(activity: TextoBiblicoActivity, view: View) {
            activity.openBookList()
        }

        // Player buttons: rewind and previous verse jump back one verse, forward and next verse
        // jump ahead one verse.
        private fun onRewindClick(activity: TextoBiblicoActivity, view: View) {
            activity.onRewindClick(view)
        }

        private fun onForwardClick(activity: TextoBiblicoActivity, view: View) {
            activity.seekForward(activity.timeversesarray)
        }

        private fun onPreviousVerseClick(activity: TextoBiblicoActivity, view: View) {
            activity.seekBackward(activity.timeversesarray)
        }

        private fun onNextVerseClick(activity: TextoBiblicoActivity, view: View) {
            activity.seekForward(activity.timeversesarray)
        }

        private fun onSeekTouch(activity: TextoBiblicoActivity, view: View, event: MotionEvent): Boolean {
            return activity.onSeekTouch(view, event)
        }

        private fun onCopyClick(activity: TextoBiblicoActivity, view: View) {
            activity.onCopyClick(view)
        }

        private fun onNotesClick(activity: TextoBiblicoActivity, view: View) {
            activity.onNotesClick(view)
        }

        private fun onShareNoteClick(activity: TextoBiblicoActivity, view: View) {
            activity.shareExplanation()
        }

        // fabava, like the next buttons of the other readers.
        private fun onCopyrightClick(activity: TextoBiblicoActivity, view: View) {
            // fabAva therefore goes straight to the image share of the selected verses.
            onNextClick(activity, view)
        }

        // fabvol starts the audio of the passage, like the audio menu item.
        private fun onNvtClick(activity: TextoBiblicoActivity, view: View) {
            activity.handleAudioClick(true)
        }

        /**
         * Positive button of the Apostolica buy dialog, which opens SubApostolicaActivity.
         */
        private fun onBuyDialogClick(activity: TextoBiblicoActivity, dialog: DialogInterface, which: Int) {
            activity.onSubscribeClick(dialog, which)
        }
    }

    /**
     * Applies a marker colour name to the row at position and stores it under
     * "cores_<bookIndex>_<chapter>_<versiculo>"; "transparent" removes that key instead, so the
     * row reads back "" on the next load. The row's background and text colours are recomputed
     * from the name here, but they show only after the caller notifies the adapter.
     */
    private fun setVerseHighlight(cores: String, position: Int) {
        if (cores.contentEquals("transparent"))
        {
            verseList!![position].cores = "transparent"
            verseList!![position].getBookmarkBack = AppUtils.getMarkerColor(verseList!![position].cores, context)
            verseList!![position].getTextColor = AppUtils.getMarkerTextColor(
                verseList!![position].cores,
                context,
                colorIndex
            )
            prefsEditor!!.remove("cores_" + AppUtils.getBookIndex(book) + "_" +chapter.toString() +"_" + verseList!![position].versiculo)
            prefsEditor!!.commit()
        }
        else
        {
            verseList!![position].cores = cores
            verseList!![position].getBookmarkBack = AppUtils.getMarkerColor(verseList!![position].cores, context)
            verseList!![position].getTextColor = AppUtils.getMarkerTextColor(
                verseList!![position].cores,
                context,
                colorIndex
            )
            prefsEditor!!.putString("cores_" + AppUtils.getBookIndex(book) + "_" +chapter.toString() +"_" + verseList!![position].versiculo, cores)
            prefsEditor!!.commit()

            // Only setting a colour is logged, not removing one; a missing analytics instance or
            // any logging error is swallowed.
            try {
                val params = Bundle()
                params.putString("color", cores)
                params.putString(FirebaseAnalytics.Param.ITEM_ID, book.toString() +"_" +chapter.toString()+"_" + verseList!![position].versiculo)
                params.putString("versionsid", bibleVersion)
                analytics!!.logEvent("highlightverse", params)

            } catch (e: Exception) {

            }
        }
    }

    /**
     * Shows the rationale snackbar when the platform says the user should see one, otherwise
     * requests READ_EXTERNAL_STORAGE at once. The answer arrives in onRequestPermissionsResult,
     * which repeats handleAudioClick(true) when the permission is granted.
     */
    private fun requestStoragePermission() {
        Log.i(LOG_TAG, "STORAGE permission has NOT been granted. Requesting permission.")
        val activity = this
        try {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.i(LOG_TAG, "Displaying Storage permission rationale to provide additional context.")
                Snackbar.make(
                    findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                    R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE
                ).setActionTextColor(android.graphics.Color.WHITE)
                    .setAction(R.string.changelog_ok_button) { view -> onRationaleConfirmed(activity, view) }.show()
            } else {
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

    /**
     * Must run after the ad container has been laid out, because getAdSize reads its width;
     * onCreate calls it through loadBannerOnce from a global layout listener for that reason.
     */
    private fun loadBannerAd() {
        findViewById<FrameLayout>(R.id.adContainer).visibility = View.VISIBLE
        adView.adUnitId = getString(R.string.banner_principal)
        adView.adSize = getAdSize()

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }


    /**
     * Only the "ara" version gets this snackbar; its action opens the audio site through
     * openAudioSite.
     */
    private fun showAudioHint() {
        if (bibleVersion.contentEquals("ara")) {
            try {
                val activity = this
                Snackbar.make(
                    findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                    R.string.audio_biblia_falada,
                    Snackbar.LENGTH_LONG
                )
                    .setActionTextColor(android.graphics.Color.WHITE)
                    .setAction(R.string.conhecer) { view -> openAudioSite(activity, view) }
                    .show()
            } catch (e: Exception) { }
        }
    }


    /**
     * The bar's max is the duration, so progress is a position in milliseconds; the seek happens
     * only while audio plays, so dragging while paused moves the bar but not playback.
     */
    private fun onSeekBarChanged(v: View) {
        if (audioService.isPlaying()) {
            audioService.seekTo((v as SeekBar).progress)
        }
    }

    /**
     * Online, it downloads <base>/audio/<version>/16/<book>_<chapter>.mp3 with AudioDownloadTask,
     * whose onPostExecute plays the result; offline, it shows the isdownload message with only a
     * close button.
     */
    private fun playAudioOrDownload(urlRemote: String, localCacheFile: String)
    {
        if (isOnline()) {
            audioBaseUrl = AppUtils.getBaseUrl() + "/audio/"

            val audioUrl = audioBaseUrl+bibleVersion+"/16/"+book+"_"+chapter+".mp3"
            Log.d("Pergunta:", audioUrl)
            val download = AudioDownloadTask()
            download.execute(audioUrl)
        }
        else
        {
            Log.d("Pergunta", "11")
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage(getString(R.string.isdownload)).setCancelable(false)
                .setNegativeButton(getString(R.string.close)) { dialog, position ->
                    cancelDialog(
                        dialog,
                        position
                    )
                }
            val dialog = builder.create()
            dialog.show()
        }

    }

    /**
     * Stops any playback first, then plays the chapter file through the service and hands the
     * file's timing tag to waitForPlayback. A missing file shows the audio error dialog, and any
     * exception on the way is swallowed.
     */
    private fun playAudioFile() {
        try {
            if (audioService.isPlaying()) {
                audioService.pausePlayback()
                audioService.stopPlayback()
                refreshVerses()
            }
            val root = getExternalFilesDir(null)
            // The same path that AudioDownloadTask writes and handleAudioClick checks; the three
            // must change together.
            val myDir = File(root, "/" + packageName + "/" + bibleVersion + "/mp3/" + book + "_" + chapter + ".mp3")
            if (myDir.exists()) {

                val playIntent = Intent(context, AudioPlaybackService::class.java)

                // The service gets the path relative to getExternalFilesDir, with the version and
                // file name in it.
                playIntent.putExtra("audio_url", "/" + packageName + "/" + bibleVersion + "/mp3/" + book + "_" + chapter + ".mp3")
                playIntent.putExtra("title_url", bookNames[AppUtils.getBookIndex(book)] + " - " + chapter)
                playIntent.putExtra("01O", book)
                playIntent.putExtra("1", chapter)
                playIntent.putExtra("speed", playbackSpeed)
                playIntent.action = "action_play"
                // The service starts asynchronously, which is why waitForPlayback polls isPlaying
                // before setupPlayer reads the duration.
                startService(playIntent)

                val uri = Uri.fromFile(myDir)
                val retriever = MediaMetadataRetriever()
                // finally releases the retriever even when setDataSource throws; the exception
                // still reaches the outer catch and nothing further is set up.
                val time = try {
                    retriever.setDataSource(this, uri)
                    // The verse timings are stored in the album tag of the file
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
                } finally {
                    retriever.release()
                }
                // With no album tag, waitForPlayback and setupPlayer are not called, so the player
                // controls keep their earlier state.
                if (time != null) waitForPlayback(time)
            } else {
                val builder = AlertDialog.Builder(context!!)
                builder.setMessage(getString(R.string.audio_error)).setCancelable(true)
                    .setNegativeButton(getString(R.string.close)) { dialog, position ->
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

    private lateinit var timeVerses: Array<String>
    /**
     * Helper for every version other than "apostolica", opened by BackgroundTask and closed in
     * onDestroy.
     */
    private var audioListener: BibleDbHelper? = null
    private var verseIndex: Int = 0
    /**
     * Set by loadBannerOnce so the layout listener, which fires on every layout pass, loads the
     * banner a single time.
     */
    private var isLoading = false
    lateinit var book_names: Array<String>
    /**
     * Called when a verse becomes selected: opens the colour bar only if it was closed, and with
     * it the Apostolica notes pane when that row has a note; then hides both floating buttons so
     * they do not cover the bar.
     */
    private fun showReadingControls(rowNumber: Int) {
        if (hscrollcores.visibility == View.GONE) {
            hscrollcores.visibility = View.VISIBLE
            if (bibleVersion == "apostolica" && verseNotes[rowNumber] != null) {
                scrollnotas.visibility = View.VISIBLE
            }
        }
        if (fabVol.visibility == View.VISIBLE) {
            fabVol.hide()
            fabVol.isClickable = false
        }
        if (fabAva.visibility == View.VISIBLE) {
            fabAva.hide()
            fabAva.isClickable = false
        }
    }

    /**
     * Shows the full player and hides the mini buttons; it differs from hideAudioAnimation only in
     * audioPlayerLayout, whose visibility handleAudioClick tests to switch between the two.
     */
    private fun showAudioBigAnimation() {
        Log.v("Elwin", "audioBIGAnimation")
        findViewById<LinearLayout>(R.id.audioPlayerLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.audioControlsLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audioTitleText).visibility = View.VISIBLE
        findViewById<Button>(R.id.audioButton).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audioTimeText).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.audioMiniPlay).visibility = View.GONE
        findViewById<ImageButton>(R.id.audioMiniForward).visibility = View.GONE
        findViewById<ImageButton>(R.id.audioMiniRewind).visibility = View.GONE
        if (fabAva.visibility == View.VISIBLE) {
            fabAva.hide()
        }
        if (fabVol.visibility == View.VISIBLE) {
            fabVol.hide()
        }
    }

    /**
     * Hides only audioPlayerLayout; the controls row, title, button and time label stay visible
     * and the mini buttons stay hidden.
     */
    private fun hideAudioAnimation() {
        Log.v("Elwin", "audioCLOSEAnimation")
        Log.v("Elwin", findViewById<LinearLayout>(R.id.audioPlayerLayout).visibility.toString())
        findViewById<LinearLayout>(R.id.audioPlayerLayout).visibility = View.GONE
        Log.v("Elwin", "audioCLOSEAnimation GONE")

        Log.v("Elwin", findViewById<LinearLayout>(R.id.audioPlayerLayout).visibility.toString())
        findViewById<LinearLayout>(R.id.audioControlsLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audioTitleText).visibility = View.VISIBLE
        findViewById<Button>(R.id.audioButton).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audioTimeText).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.audioMiniPlay).visibility = View.GONE
        findViewById<ImageButton>(R.id.audioMiniForward).visibility = View.GONE
        findViewById<ImageButton>(R.id.audioMiniRewind).visibility = View.GONE
        if (fabAva.visibility == View.VISIBLE) {
            fabAva.hide()
        }
        if (fabVol.visibility == View.VISIBLE) {
            fabVol.hide()
        }
    }


    /**
     * Opens AnotacoesNew for the selected verses. shareText becomes the 1-based number of the
     * first selected row, or "first-last" when there are more (rows 3 and 5 give "3-5");
     * shareText1 and verseSuffix come from the last selected row, and the stored note is read
     * under "anotacoes_<bookIndex>_<chapter>_<verseSuffix>".
     */
    private fun openNotes() {
        verseSuffix = ""
        var shareText = ""
        var shareText1 = ""
        var firstVerse = ""
        var counter = 0
        for (i in 0 until verseCount) {
            if (radifIndexes[i] == 1) {
                counter++
                if (counter == 1) {
                    firstVerse = "" + (i + 1)
                    shareText = "" + (i + 1)
                } else {
                    shareText = "$firstVerse-${i + 1}"
                }
                // Plain text of the row; its first space-separated token is the verse label the
                // row's HTML begins with, and that token keys the note.
                shareText1 = Html.fromHtml(verseList!![i].noti).trim().toString()
                verseSuffix = shareText1.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0]
                try {
                    val params = Bundle()
                    params.putString(
                        FirebaseAnalytics.Param.ITEM_ID,
                        book + "_" + chapter + "_" + verseSuffix
                    )
                    params.putString("versionsid", bibleVersion)
                    analytics!!.logEvent("notes", params)
                } catch (ex: Exception) {
                }
            }
        }
        val s =
            prefs!!.getString("anotacoes_" + AppUtils.getBookIndex(book) + "_" + chapter + "_" + verseSuffix, "")
        Log.v("Elwin", verseSuffix)
        // The selection is cleared before the notes screen starts, so it is gone when the user
        // comes back.
        resetViews()
        refreshVerses()

        val intent = Intent(this, AnotacoesNew::class.java)
        intent.putExtra("livrod", book)
        intent.putExtra("capd", chapter)
        intent.putExtra("verd", verseSuffix)
        intent.putExtra("shareText", shareText1)
        intent.putExtra("shareText1", shareText)
        intent.putExtra("shareText3", s)
        intent.putExtra("bibleoffline.sal.LIVRO", book)
        intent.putExtra("bibleoffline.sal.CAP", audioTitle)
        intent.putExtra("bibleoffline.sal.VER", bookName)
        intent.putExtra("bibleoffline.sal.BOL", true)
        startActivity(intent)
    }

    /**
     * With readVerses true and audio already playing, it only switches between the full and the
     * reduced player. Otherwise it logs the request, asks for storage permission and stops if that
     * is missing, stops at the purchase dialog for locked NIV books, and then plays the local file
     * or downloads it. Every path past the player switch ends with the selection cleared.
     */
    private fun handleAudioClick(readVerses: Boolean) {
        var everything = ""
        if (readVerses) {
            try {
                // audioService is lateinit; before the service connects this access throws, and
                // the catch lets the click go on to start playback.
                if (audioService != null) {
                    val audioHelper = audioService
                    if (audioHelper.isPlaying()) {
                        if (findViewById<LinearLayout>(R.id.audioPlayerLayout).visibility == View.VISIBLE) {
                            hideAudioAnimation()
                            return
                        } else {
                            Log.v("Elwin", "Entrei aqui no true")
                            showAudioBigAnimation()
                            return
                        }
                    }
                }
            } catch (e: Exception) {
                print("Elwin " + e.localizedMessage)
            }
        }

        try {
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "${book}_${chapter}")
            params.putString("versionsid", bibleVersion)
            analytics!!.logEvent("audioverse", params)
        } catch (ex: Exception) {
        }

        // everything becomes the HTML of every verse row joined by spaces, and is passed as
        // playAudioOrDownload's second argument.
        if (readVerses) {
            try {
                for (i in 0 until verseCount) {
                    everything = "$everything ${verseList!![i].noti}"
                }
            } catch (e: Exception) {
            }
        }
        // The runtime check applies only from API 23; on older devices the else branch runs
        // straight away.
        if (ContextCompat.checkSelfPermission(
                this,
                "android.permission.READ_EXTERNAL_STORAGE"
            ) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23
        ) {
            requestStoragePermission()
        } else {
            Log.i(
                TAG,
                "STORAGE permission has already been granted. Displaying Storage preview."
            )
            Log.i(TAG, "$bibleVersion $book $isAudioReady")
            // NIV audio outside books "01O" and "40N" needs "compra_niv"; without it the purchase
            // dialog opens and the selection is cleared.
            if (bibleVersion == "niv" && ((book!! != "01O" && book!! != "40N") && isAudioReady == false)) {
                val activity = this
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.nivbuydialogtext))
                    .setTitle(getString(R.string.nivbuydialogtitle))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.nivbuydialogviewprice))
                    { dialog, which -> openNivPurchase(activity, dialog, which) }
                    .setNegativeButton(getString(R.string.cancel))
                    { dialog, _ ->
                        dialog.cancel()
                    }
                    .show()
                resetViews()
                refreshVerses()
                return
            }
            Log.i(TAG, "Audio comprado")
            // Same path as playAudioFile reads and AudioDownloadTask writes.
            val audioFileSrc = File(
                getExternalFilesDir(null),
                "/$packageName/$bibleVersion/mp3/${book}_${chapter}.mp3"
            )
            if (audioFileSrc.exists()) {
                showAudioHint()
                playAudioFile()
            } else {
                playAudioOrDownload(bibleVersion, everything)
            }
        }
        // Also runs after a permission request, so the selection is cleared while the system
        // dialog is up.
        resetViews()
        refreshVerses()
    }

    /**
     * Saves each selected verse as a bookmark valued "<book name> <chapter>: <plain text>",
     * commits it, requests a backup and logs one event per verse. radifIndexesAux records which
     * rows were saved, so the snackbar's undo can still remove them after refreshVerses has
     * cleared the selection.
     */
    private fun addBookmark() {
        val radifIndexesAux = IntArray(radifIndexes.size)
        for (i in 0 until verseCount) {
            radifIndexesAux[i] = 0
            if (radifIndexes[i] == 1) {
                val verseText = Html.fromHtml(verseList!![i].noti).toString()
                val temp = verseText.trim().split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                val bookmark = "${bookNames[AppUtils.getBookIndex(book)]} $chapter: $verseText"
                // The key's verse part is the first token of the text cut at its first '-', so a
                // token such as "4-5" is stored as verse 4.
                prefsEditor!!.putString(
                    "bookmark_" + AppUtils.getBookIndex(book) + "_" + chapter + "_" + temp[0].trim()
                        .split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0],
                    bookmark
                )
                prefsEditor!!.commit()
                backupManager!!.dataChanged()
                radifIndexesAux[i] = 1
                try {
                    val params = Bundle()
                    params.putString(
                        FirebaseAnalytics.Param.ITEM_ID,
                        book + "_" + chapter + "_" + temp[0]
                    )
                    params.putString("versionsid", bibleVersion)
                    analytics!!.logEvent("bookmark", params)
                } catch (ex: Exception) {
                }
            }
        }
        val activity = this
        // setDuration(LENGTH_SHORT) replaces the LENGTH_LONG given to make.
        val snackbar = Snackbar.make(
            findViewById<CoordinatorLayout>(R.id.coordinatorLayout), getString(R.string.bookmarkm),
            Snackbar.LENGTH_LONG
        ).setDuration(Snackbar.LENGTH_SHORT)
            .setAction(
                getString(R.string.undo)
            ) { view -> undoBookmarks(activity, radifIndexesAux, view) }
        snackbar.show()
        resetViews()
        refreshVerses()
    }

    /**
     * Scratch value holding a row's saved colour name while refreshVerses restores it.
     */
    private var cores: String? = null
    /**
     * Pane with the Apostolica note of the selected verse; only the "apostolica" version shows it.
     */
    private lateinit var scrollnotas: ScrollView
    /**
     * Text of that pane; copyExplanation and shareExplanation read it back.
     */
    private lateinit var textnotas: TextView
    private var themeMode: Int? = null
    private val lengthVerse get() = verseIndex
    private var verseNumber: Int? = null
    private val verseObjects: List<VerseView>? get() = mModelVerses
    private val ctx: Context? get() = mContext
    private var isActive = false
    /**
     * Stores "tabcapo" = 1 and opens LivroActivity with request code 500; openBooks opens the same
     * screen without the flag. Results come back through onActivityResult, which only forwards
     * them to the Facebook callback manager.
     */
    private fun openBookList() {
        prefsEditor!!.putInt("tabcapo", 1)
        prefsEditor!!.commit()

        try {
            val listarActivity = Intent(this, LivroActivity::class.java)
            startActivityForResult(listarActivity, 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (_: Exception) {
        }
    }

    private fun openLanguage() {
        try {
            val listarActivity = Intent(this, LangNewActivity::class.java)
            startActivityForResult(listarActivity, 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (_: Exception) {
        }
    }

    private fun openBooks() {
        try {
            val listarActivity = Intent(this, LivroActivity::class.java)
            startActivityForResult(listarActivity, 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (_: Exception) {
        }
    }

    /**
     * Builds two share texts from the selected verses, "<book name> <chapter>: <text>" and the
     * same followed by " - <app name>", where the app name differs for "kja" and "apostolica". The
     * first selected index goes to bookmark, and both texts go to showShareDialog after the
     * selection views close.
     */
    private fun shareVerses(afterSelectFromDialog: Boolean = false) {
        var mSelected = false
        var myverse = ""
        var vvver = ""
        bookmark = 0

        for (i in 0 until lengthVerse) {
            if (radifIndexes[i] == 1) {
                myverse = myverse + " " + Html.fromHtml(verseObjects!![i].noti).toString().trim()
                vvver = if (myverse.contentEquals("")) "${i + 1}" else vvver + ";" + (i + 1)
                if (bibleVersion!!.contentEquals("niv")) {
                    if (noteColors[i]!! > 0) {
                        // For NIV rows with notes, the text inside every {...} of the joined text
                        // is removed, then the empty braces, then a double space becomes one: "a
                        // {n} b" gives "a {} b", then "a  b", then "a b".
                        val cleanedBrackets = "(?<=\\{).*?(?=\\})".toRegex().replace(myverse, "")
                        val cleanedVerseText = "\\{\\}".toRegex().replace(cleanedBrackets, "")
                        myverse = "  ".toRegex().replace(cleanedVerseText, " ")
                    }
                }
                // The first selected verse is remembered as the bookmark
                if (!mSelected) {
                    bookmark = i
                    mSelected = true
                }
            }
        }

        var app_name = getString(R.string.app_name)

        if (bibleVersion!!.contentEquals("kja")) {
            app_name = "Bíblia KJA Offline"
        }

        if (bibleVersion!!.contentEquals("apostolica")) {
            app_name = getString(R.string.apo_biblia_menu)
        }

        val myshareverse2 = bookNames[AppUtils.getBookIndex(this.book)] + " " + chapter.toString() + ":" + myverse.replace("\uD83D\uDCAC", "")
        val myshareverse = bookNames[AppUtils.getBookIndex(this.book)] + " " + chapter + ":" + myverse.replace(
            "\uD83D\uDCAC",
            ""
        ) + " - " + app_name

        // resetViews closes the colour bar but keeps radifIndexes; the share list's dismiss or
        // cancel later clears them through refreshVerses.
        resetViews()

        invalidateOptionsMenu()

        showShareDialog(myshareverse, book, chapter!!, bookmark!!, vvver, myshareverse2, afterSelectFromDialog)
    }

    /**
     * Handles the share list choice by its position: 0 posts a link through the Facebook share
     * dialog in ShareTask, 1 sends the text and a link to the app package set on the intent, 2
     * opens ShareImageActivity and 3 opens the system chooser. The choice is then logged as a
     * share event with its method, and the selection is cleared.
     */
    private fun onShareOptionSelected(
        livro: String?, cccap: String, vvver: String,
        msg: String, msg2: String, svver: String,
        dialog: DialogInterface, i: Int
    ) {
        val params = Bundle()
        val name: String = livro + "_" + cccap + "_" + vvver
        params.putString(FirebaseAnalytics.Param.ITEM_ID, name)
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "versiculomain")
        params.putString("versionsid", bibleVersion)

        when (i) {
            0 -> {
                Log.i("Facebook", "Entrei no log do Facebook")
                params.putString(FirebaseAnalytics.Param.METHOD, "Facebook")

                // ShareTask runs only when the dialog can show link content; otherwise nothing is
                // shared, though the event is still logged below.
                if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                    Log.i("Facebook", "Entrei no log do Facebook 2")
                    ShareTask().execute(msg)
                }
            }
            1 -> {
                params.putString(FirebaseAnalytics.Param.METHOD, "WhatsApp")
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                var pkg = "https://bible-app.example/app/"

                // The link ends in /<version>/<book>/<chapter>/<verse>.
                pkg += bibleVersion + "/" + livro + "/" + cccap + "/" + vvver

                sendIntent.putExtra(Intent.EXTRA_TEXT, msg2 + "\n " + pkg)
                sendIntent.type = "text/plain"
                // setPackage limits the intent to that one app; when it is not installed
                // startActivity throws and the catch drops the share.
                sendIntent.setPackage("com.whatsapp")
                try {
                    startActivity(sendIntent)
                } catch (ignored: Exception) {
                }
            }
            2 -> {
                params.putString(FirebaseAnalytics.Param.METHOD, "Image")
                val activityTwo = Intent(this, ShareImageActivity::class.java).apply {
                    putExtra("livrod", livro)
                    putExtra("capd", cccap)
                    putExtra("verd", vvver)
                    putExtra("sver", svver)
                }

                startActivity(activityTwo)
            }
            3 -> {
                params.putString(FirebaseAnalytics.Param.METHOD, "Other")
                val intentshare = Intent(Intent.ACTION_SEND)
                intentshare.type = "text/plain"
                intentshare.putExtra(Intent.EXTRA_TEXT, msg)
                try {
                    startActivity(Intent.createChooser(intentshare, getString(R.string.share)))
                } catch (ignored: Exception) {
                }
            }
        }

        analytics!!.logEvent(FirebaseAnalytics.Event.SHARE, params)
        refreshVerses()
    }

    // Jumps to the start of the previous verse; times are verse start times in seconds
    private fun seekBackward(timesa: Array<out String?>) {
        // Position in milliseconds; the loop compares it in seconds with the timing entries.
        val positionInMilliseconds = audioService.currentPosition.toDouble()

        try {
            val currentTime = 0.001 * positionInMilliseconds
            var newPositionInMilliseconds: Double? = null
            // Finds the first entry later than now: entry i ends row i, so the current row is i
            // and the previous row starts at entry i - 2. With entries 5, 12, 20 and 14 s played,
            // i is 2 and playback jumps to 5 s (5000 ms). On the first row nothing happens, on the
            // second playback restarts at 0, and past the last entry it stays put. A non-numeric
            // entry throws and the catch ends the seek.
            for (i in timesa.indices) {
                if (currentTime < timesa[i].toString().toDouble()) {
                    if (i < 1) return

                    if (i == 1) {
                        audioService.seekTo(0)
                        return
                    }
                    newPositionInMilliseconds = timesa[i - 2].toString().toDouble()
                    break
                }
            }

            if (newPositionInMilliseconds == null) {
                return
            }

            newPositionInMilliseconds *= 1000

            audioService.seekTo(newPositionInMilliseconds.toInt())
        } catch (ignored: Exception) {
        }
    }

    // Jumps to the start of the next verse; entries marked "naotem" are skipped
    private fun seekForward(timesa: Array<out String?>) {
        val positionInMilliseconds = audioService.currentPosition.toDouble()

        try {
            val currentTime = 0.001 * positionInMilliseconds
            var newPositionInMilliseconds: Double? = null
            // Jumps to the first numeric entry later than now, which is where the next row starts:
            // with entries 5, 12, 20 and 7 s played it seeks to 12,000 ms. When that entry is the
            // last one nothing happens.
            for (i in timesa.indices) {
                if (timesa[i]?.contentEquals("naotem")!!) {
                    continue
                }
                if (currentTime < timesa[i].toString().toDouble()) {
                    if (i < timesa.size - 1) {
                        newPositionInMilliseconds = timesa[i].toString().toDouble()
                        break
                    } else {
                        return  // don't seek because out of range
                    }
                }
            }

            if (newPositionInMilliseconds == null) {
                return
            }

            newPositionInMilliseconds *= 1000

            audioService.seekTo(newPositionInMilliseconds.toInt())
        } catch (ignored: Exception) {
        }
    }

    /**
     * Pauses or resumes and swaps the icons of both play buttons; resuming also restarts the 50 ms
     * tracking loop through playTimes, and that loop ends on its own once playback is paused.
     */
    private fun togglePlayback(timesa: Array<out String?>) {
        audioService.currentPosition
        if (audioService.isPlaying()) {
            findViewById<ImageButton>(R.id.playButton).setImageResource(R.drawable.ic_play_arrow_black_24dp)
            findViewById<ImageButton>(R.id.playButtonBar).setImageResource(R.drawable.ic_play_arrow_black_24dp)
            audioService.pausePlayback()
        } else {
            findViewById<ImageButton>(R.id.playButton).setImageResource(R.drawable.ic_pause_black_24dp)
            findViewById<ImageButton>(R.id.playButtonBar).setImageResource(R.drawable.ic_pause_black_24dp)
            try {
                audioService.startPlayback()
                playTimes(timesa)
            } catch (e: IllegalStateException) {
                audioService.pausePlayback()
            }
        }
    }

    /**
     * Puts the selection views back once no verse is selected: the colour bar and the notes pane
     * close, the hidden tool buttons come back and the menu is rebuilt.
     */
    private fun resetViews() {
        hscrollcores.visibility = View.GONE
        if (bibleVersion.contentEquals("apostolica")) {
            scrollnotas.visibility = View.GONE
        }
        if (fabVol.visibility == View.GONE) {
            fabVol.show()
            fabVol.isClickable = true
        }
        if (fabAva.visibility == View.GONE) {
            fabAva.show()
            fabAva.isClickable = true
        }
        invalidateOptionsMenu()
    }

    /**
     * Undoes the selection: each selected row gets back its NIV text with the note marker, its
     * saved colour from "cores_<bookIndex>_<chapter>_<row + 1>" and an audio bar only inside the
     * fontIndex..lastVerse range, and its flag is cleared. Then the colour bar and notes pane
     * close, and the floating buttons return unless relani is showing. Rows that are not selected
     * keep their state.
     */
    private fun refreshVerses() {
        try {
            for (i2 in 0 until lengthVerse) {
                if (radifIndexes[i2] == 1) {
                    if (bibleVersion!!.contentEquals("niv")) {
                        if (noteColors[i2]!! > 0) {
                            verseObjects!![i2].noti = notificationTitles[i2]
                            verseObjects!![i2].notiHTML = HtmlCompat.fromHtml(notificationTitles[i2].toString(), 0)
                        }
                    }
                    cores = prefs!!.getString("cores_" + AppUtils.getBookIndex(book) + "_" + chapter + "_" + (i2 + 1), "")

                    verseObjects!![i2].cores = cores
                    verseObjects!![i2].getBookmarkBack = AppUtils.getMarkerColor(verseObjects!![i2].cores, ctx)
                    verseObjects!![i2].getTextColor = AppUtils.getMarkerTextColor(verseObjects!![i2].cores, ctx, themeMode)
                    // Verses inside the playing range show the audio bar
                    if (i2 < (lastVerse ?: fontIndex) && fontIndex - 1 <= i2) {
                        // Same range rule as the load task: with fontIndex 3 and lastVerse null
                        // only position 2 keeps its bar.
                        verseObjects!![i2].audiobar = View.VISIBLE
                    } else {
                        verseObjects!![i2].audiobar = View.INVISIBLE
                    }

                    radifIndexes[i2] = 0
                }
            }

            verseAdapter!!.notifyDataSetChanged()
        } catch (_: Exception) {
        }

        try {
            if (hscrollcores.visibility == View.VISIBLE) {
                hscrollcores.visibility = View.GONE
                if (bibleVersion!!.contentEquals("apostolica")) {
                    scrollnotas.visibility = View.GONE
                }
            }
            // relani is checked so the floating buttons stay hidden while that layout is showing.
            if (hscrollcores.visibility == View.GONE && findViewById<LinearLayout>(R.id.relani).visibility == View.GONE) {
                if (fabVol.visibility == View.GONE) {
                    fabVol.show()
                    fabVol.isClickable = true
                }
                if (fabAva.visibility == View.GONE) {
                    fabAva.show()
                    fabAva.isClickable = true
                }
            }

            invalidateOptionsMenu()
        } catch (_: Exception) {
        }
    }

    /**
     * Copies "<book name> <chapter>: <text>" and a link ending /<version>/<book>/<chapter>/<first
     * selected verse> to the clipboard, then clears the selection. With nothing selected the text
     * part is empty and the link ends in 1, myverseverse's initial value. One copyverse event is
     * logged per selected row.
     */
    private fun copyVerses() {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        var myverseverse = "1"
        var myverse = ""

        var first = true
        for (i in 0 until lengthVerse) {
            if (radifIndexes[i] == 1) {
                myverse += " " + Html.fromHtml(verseObjects!![i].noti).toString().trim()
                if (first) {
                    myverseverse = "${i + 1}"
                    first = false
                }
                if (bibleVersion!!.contentEquals("niv")) {
                    if (noteColors[i]!! > 0) {
                        val cleanedBoldAndNotiRadif =
                            "(?<=\\{).*?(?=\\})".toRegex().replace(myverse, "")
                        val cleanedNotiRadifText = "\\{\\}".toRegex().replace(cleanedBoldAndNotiRadif, "")
                        myverse = "  ".toRegex().replace(cleanedNotiRadifText, " ")
                    }
                }

                try {
                    val params = Bundle()
                    val name: String = book + "_" + chapter + "_" + (i + 1)
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, name)
                    params.putString("versionsid", bibleVersion)
                    analytics!!.logEvent("copyverse", params)
                } catch (ignored: Exception) {
                }
            }
        }

        var app_name = getString(R.string.app_name)
        if (bibleVersion!!.contentEquals("kja")) {
            app_name = "Bíblia KJA Offline"
        }

        if (bibleVersion!!.contentEquals("apostolica")) {
            app_name = getString(R.string.apo_biblia_menu)
        }

        val myshareverse = bookNames[AppUtils.getBookIndex(this.book)] + " " + chapter + ":" + myverse.replace(
            "\uD83D\uDCAC",
            ""
        ).trim() + "\n https://bible-app.example/app/" + bibleVersion + "/" + book + "/" + chapter + "/" + myverseverse
        val menu_copy = getString(R.string.versiculo)
        val clip = ClipData.newPlainText(menu_copy, myshareverse)

        clipboard.setPrimaryClip(clip)

        val rootLayout = findViewById<CoordinatorLayout>(R.id.cordinatorlayoutvc)
        Snackbar.make(rootLayout, getString(R.string.copiarm), Snackbar.LENGTH_LONG).show()

        resetViews()
        refreshVerses()
    }

    /**
     * Copies the note shown in textnotas, prefixed with "Explicação da passagem" and the book and
     * chapter and followed by the Apostolica menu title, then clears the selection.
     */
    private fun copyExplanation() {
        val mytext: String = textnotas.text.toString()

        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        val myshareverse = getString(R.string.apo_biblia_menu)
        val myverse3 = "Explicação da passagem " + bookNames[AppUtils.getBookIndex(this.book)] + " " + chapter + ":" + mytext.replace(
            "\uD83D\uDCAC",
            ""
        ) + " - " + myshareverse

        val clip =
            ClipData.newPlainText(getString(R.string.apo_biblia_menu), myverse3)

        clipboard.setPrimaryClip(clip)

        val rootLayout = findViewById<CoordinatorLayout>(R.id.cordinatorlayoutvc)
        Snackbar.make(rootLayout, getString(R.string.copiarm), Snackbar.LENGTH_LONG).show()

        resetViews()
        refreshVerses()
    }
    /**
     * Rebuilt by loadNotes on each chapter load with one slot per chapter row; a null slot is a
     * verse with no note.
     */
    lateinit var verseNotes: Array<String?> //notes shown for each verse


    private var pendingIndex: Int? = null
    /**
     * The "compra_apostolica" preference; AppUtils.canOpenContent(book, this) decides whether a
     * note or the buy message shows.
     */
    private var apostolicaPurchased: Boolean? = null
    private var audioMenuItem: MenuItem? = null
    private var bibleDatabase: BibleDbHelper? = null
    //language
    private var linguaBan : String? = "acf"


    /**
     * Reads notas/<book>.json from the unzipped files folder and keeps the notes whose "cap"
     * equals chapter. Each note has a first verse "veri", a last verse "verf" and the text
     * "texto". It then builds verseNotes with one slot per chapter row, so it needs the chapter
     * cursor from BackgroundTask.
     */
    private fun loadNotes() {
        val notasveri = ArrayList<Int>()
        val notasverf = ArrayList<Int>()
        val notesbyChapter3 = ArrayList<String>()
        var string : String? = null

        try {

            val path = filesDir.toString() + "/unzipFolder/files/notas"
            val file = File("$path/$book.json")
            val stream = FileInputStream(file)

            // available() is taken as the whole file size and the file is read with a single read
            // call.
            val size = stream.available()
            val buffer = ByteArray(size)
            stream.read(buffer)
            stream.close()
            string = String(buffer, Charsets.UTF_8)
            // Each element needs the string fields "cap", "veri", "verf" and "texto"; a missing
            // field or a non-number ends parsing, and the notes read before it are kept.
            val obj = JSONArray(string)
            for (i in 0 until obj.length()) {
                val cap = Integer.parseInt(obj.getJSONObject(i).getString("cap"))

                if (cap == chapter) {
                    notasveri.add(Integer.parseInt(obj.getJSONObject(i).getString("veri")))
                    notasverf.add(Integer.parseInt(obj.getJSONObject(i).getString("verf")))
                    notesbyChapter3.add(obj.getJSONObject(i).getString("texto"))
                }

            }

        } catch (ex: Exception) {
            // A missing file lands here with string still null, which leaves every verse without a
            // note.
            Log.v("Pergunta Apo:", ex.localizedMessage)
        }


        //collect the notes that cover each verse of the chapter
        verseNotes = arrayOfNulls(cursor!!.count)


        // x is the 1-based verse. A note whose veri equals verf is labelled "veri : texto", a
        // range is labelled "veri-verf : texto" on each verse it covers, and a note with veri
        // greater than verf is left out. Later notes go in front: notes 3-3 "A" and then 2-4 "B"
        // give verse 3 "2-4 : B" followed by a newline and "3 : A".
        for (i in 0 until cursor!!.count) {
            val x = i + 1

           if (string != null) {
                for (apoi in notasveri.indices) {

                   if (notasverf[apoi] == notasveri[apoi]) {
                       if (x == notasveri[apoi]) {
                           if (verseNotes[i] == null) {
                               verseNotes[i] = notasveri[apoi].toString() + " : " + notesbyChapter3[apoi]
                           } else  {
                               verseNotes[i] = notasveri[apoi].toString() + " : " + notesbyChapter3[apoi] + "\n" + verseNotes[i]!!
                           }
                       }
                   } else if (notasveri[apoi] <= notasverf[apoi]) {
                       for (a in notasveri[apoi]..notasverf[apoi]) {
                           if (x == a) {
                               if (verseNotes[i] == null) {
                                   verseNotes[i] = notasveri[apoi].toString() + "-" + notasverf[apoi].toString() + " : " + notesbyChapter3[apoi]
                               } else {
                                   verseNotes[i] = notasveri[apoi].toString() + "-" + notasverf[apoi].toString() + " : " + notesbyChapter3[apoi] + "\n" + verseNotes[i]
                               }
                           }
                       }
                   }

               }
            }
        }


    }

    /**
     * Called from trackPlayback on each tick with the position in milliseconds. It finds the first
     * entry greater than the position in seconds, marks that row selected, gives it the only audio
     * bar and, when the row is not well in view, smooth-scrolls it to the top. With entries 5, 12,
     * 20 and 7,300 ms played, row 1 is chosen; hidden rows are left as they are.
     */
    private fun scrollToVerse(timeversesarray: Array<String>, progress: Int) {
        try {
            val floatVal = (progress * 0.001).toDouble()

            for (i in timeversesarray.indices) {
                val tnum = timeversesarray[i].toDouble()
                if (floatVal < tnum) {

                    if (i < timeversesarray.size) {
                        // The flag lets refreshVerses restore this row when playback pauses or
                        // ends.
                        radifIndexes[i] = 1

                        if (verseList!![i].visibilidade != View.GONE) {
                        for (x in 0 until verseCount) {
                            if (x == i) {
                                verseList!![x].audiobar = View.VISIBLE
                            }
                            else {
                                verseList!![x].audiobar = View.INVISIBLE
                            }
                        }

                            verseAdapter!!.notifyDataSetChanged()
                            if (!isVerseVisible(i)) {
                                val ssmoothScroller2: RecyclerView.SmoothScroller = object : LinearSmoothScroller(this) {
                                    override fun getVerticalSnapPreference(): Int {
                                        return LinearSmoothScroller.SNAP_TO_START
                                    }
                                }

                                ssmoothScroller2.targetPosition = i
                                findViewById<RecyclerView>(R.id.versesRecyclerView).layoutManager!!
                                    .startSmoothScroll(ssmoothScroller2)
                            }
                        return
                        }

                    }
                    return
                }
            }

        } catch (ignored: Exception) {
        }
    }


    /**
     * Toggles the row at position. Deselecting restores the NIV text with the note marker and the
     * saved colour; selecting sets the flag, shows the NIV notes inline, fills the Apostolica note
     * pane, opens the colour bar, marks the colour button of the saved colour and paints the row
     * with the "cinza" marker. When no row is left selected, the selection views close.
     */
    private fun updateVerseSelection(position: Int) {
        Log.d("Pergunta", "Cheguei no inicio 0")
        try {
            Log.d("Pergunta", "Cheguei no inicio")
            invalidateOptionsMenu()
            
            if (position <= verseCount) {
                if (radifIndexes[position] == 1) { //deselect verse and restore its saved colour

                    if (linguaBan!!.contentEquals("niv")) {
                        if (noteColors[position]!! > 0) {
                            verseList!![position].noti = notificationTitles[position]
                            verseList!![position].notiHTML =
                                HtmlCompat.fromHtml(notificationTitles[position].toString(), 0)
                        }
                    }
                    // Same key as refreshVerses, with position + 1 as the verse number.
                    bookName2 = prefs!!.getString("cores_" + AppUtils.getBookIndex(
                        book) + "_" + chapter + "_" + (position + 1), "")

                    verseList!![position].cores = bookName2
                    verseList!![position].getBookmarkBack = AppUtils.getMarkerColor(bookName2, context)
                    verseList!![position].getTextColor =
                        AppUtils.getMarkerTextColor(bookName2, context, colorIndex)


                    radifIndexes[position] = 0

                } else {
                    radifIndexes[position] = 1

                    if (linguaBan!!.contentEquals("niv")) {
                        if (noteColors[position]!! > 0) {
                            verseList!![position].noti = noteTexts[position]
                            verseList!![position].notiHTML =
                                HtmlCompat.fromHtml(noteTexts[position].toString(), 0)
                        }
                    }

                    if (linguaBan!!.contentEquals("apostolica")) {
                        // Without access to this book's content the pane shows the buy text
                        // instead of the note.
                        if (AppUtils.canOpenContent(book, apostolicaPurchased)) {
                            textnotas.text = verseNotes[position]
                        } else {

                            textnotas.text = getString(R.string.apobuydialogtext) + "\n"
                        }
                        scrollnotas.scrollTo(0, 0)
                        // A verse without a note hides the pane; showReadingControls below shows
                        // it again only if the bar was closed and the verse has a note.
                        if (verseNotes[position] == null) {
                            scrollnotas.visibility = View.INVISIBLE
                        }
                    }


                    showReadingControls(position)

                    bookName2 = prefs!!.getString("cores_" + AppUtils.getBookIndex(
                        book) + "_" + chapter + "_" + (position + 1), "")

                    // selButton marks the button whose colour equals this verse's saved marker, so
                    // tapping that button again removes the marker (see invoke in loadMarkers).
                    for (i in colorButtons.indices) {
                        if (colorButtons.get(i) != null) {
                            colorButtons.get(i)!!.selButton =
                                colorButtons[i]?.intCor == AppUtils.getMarkerColor(bookName2, this)
                        }
                    }

                    findViewById<RecyclerView>(R.id.colorsRecyclerView).adapter?.notifyDataSetChanged()

                    verseList!![position].cores = "cinza"
                    verseList!![position].getBookmarkBack = AppUtils.getMarkerColor(verseList!![position].cores, context)
                    verseList!![position].getTextColor = AppUtils.getMarkerTextColor(verseList!![position].cores, context, colorIndex)


                }

            }


            verseAdapter!!.notifyDataSetChanged()

            // reset the views when no verse is selected any more
            var checked = false
            for (i in 0 until verseCount) {
                if ((radifIndexes[i] == 1)) {
                     checked = true
                }
            }
           if (!checked) {
               resetViews()
           }
            Log.d("Pergunta", "Cheguei no final")
        } catch (ex: Exception) {
            Log.d("Pergunta", "Error pos = " + ex.localizedMessage)
        }
    }

    // A tapped verse is selected or deselected.
    class SwipeItemListener(private val activity: TextoBiblicoActivity) : VerseAdapter.VerseListener {
        override fun onVerseClicked(position: Int) {
            activity.updateVerseSelection(position)
        }
    }

    /**
     * Called once from onCreate with the empty list; BackgroundTask later clears and fills that
     * same list object and notifies the adapter.
     */
    private fun setupVerseList() {
        verseAdapter =
            VerseAdapter(verseList, this)
        verseAdapter!!.setOnVerseClickListener(SwipeItemListener(this))
        findViewById<RecyclerView>(R.id.versesRecyclerView).adapter = verseAdapter
    }

    /**
     * A row counts as visible only between the first visible position and five before the last, so
     * a row near the bottom already triggers a scroll: with positions 10 to 25 on screen, rows 10
     * to 20 count. A layout manager that is not a GridLayoutManager fails the cast and gives
     * false.
     */
    private fun isVerseVisible(position: Int): Boolean {
       try {
           val layoutManager = findViewById<RecyclerView>(R.id.versesRecyclerView).layoutManager
           val gridLayoutManager: LinearLayoutManager = layoutManager as GridLayoutManager
           val firstVisibleItemPosition: Int = gridLayoutManager.findFirstVisibleItemPosition()
           val lastVisibleItemPosition: Int = gridLayoutManager.findLastVisibleItemPosition() - 5

           return firstVisibleItemPosition <= position && lastVisibleItemPosition >= position

        }
       catch (ex: Exception) {
           return false
       }


    }

    /**
     * Called by waitForPlayback once the service plays, or once it stops waiting: sets the player
     * title, shows the full player, wires its buttons, sizes the seek bar to the duration, splits
     * the timing tag and starts the tracking loop.
     */
    private fun setupPlayer(stringVersicles: String?) {
        try {

            // Version label: language from onCreate, or AppUtils.getVersionName(linguaBan) when no
            // entry matched.
            val x = language ?: AppUtils.getVersionName(linguaBan)

            findViewById<TextView>(R.id.playerTitleText).text =
                String.format("%s %d - %s", bookNames[AppUtils.getBookIndex(book)], chapter, x)

            Log.v("Marcel", "Entrei aqui no showCustom")
            showAudioBigAnimation()

            // Set click listener on rewing button
            findViewById<ImageButton>(R.id.rewindButton).setOnClickListener { view -> onRewindClick(this, view) }
            findViewById<ImageButton>(R.id.forwardButton).setOnClickListener { view -> onForwardClick(this, view) }


            // The bar's range is the duration in milliseconds, so its progress values are
            // positions in milliseconds.
            findViewById<SeekBar>(R.id.seekBar).max = audioService.getDuration()
            findViewById<TextView>(R.id.durationText).text = audioService.formatDuration()

            findViewById<SeekBar>(R.id.seekBar).setOnTouchListener { view, event -> onSeekTouch(this, view, event) }

            // Without a tag the array holds only "naotem", which trackPlayback checks before
            // scrolling to verses.
            timeversesarray = if (stringVersicles != null) {
                stringVersicles.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            } else {
                arrayOf<String>("naotem")
            }

            try {
                // Starts the tracking loop at once, because the service is normally already
                // playing by the time this runs.
                playTimes(timeversesarray)
            } catch (ex: IllegalStateException) {
            }

            findViewById<ImageButton>(R.id.playPauseButton).setImageResource(R.drawable.ic_pause_black_24dp)
            findViewById<ImageButton>(R.id.playPauseButton).setOnClickListener { view -> onPlayPauseClick(this, view) }

            findViewById<ImageButton>(R.id.nextVerseButton).setImageResource(R.drawable.ic_pause_black_24dp)
            findViewById<ImageButton>(R.id.nextVerseButton).setOnClickListener { view -> onNextVerseClick(this, view) }

            findViewById<ImageButton>(R.id.previousVerseButton).setOnClickListener { view -> onPreviousVerseClick(this, view) }

            findViewById<ImageButton>(R.id.playTimesButton).setOnClickListener { view -> onPlayTimesClick(this, view) }
            findViewById<ImageButton>(R.id.timeButton).setOnClickListener { view -> onTimeClick(this, view) }
            findViewById<ImageButton>(R.id.timeVersesButton).setOnClickListener { view -> onTimeVerseClick(this, view) }

            findViewById<Button>(R.id.speedButton).text = formatTextSize(playbackSpeed!!)
            findViewById<Button>(R.id.speedButton).setOnClickListener { view -> onSpeedClick(this, view) }


        }
        catch (ex: NullPointerException)
        {
            Log.v("score error", ex.toString())
        }
    }


    /**
     * Views found through _$_findCachedViewById; entries are never removed, so they stay tied to
     * the content view set in onCreate.
     */
    @JvmField
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    // Finds a view once and keeps it in viewCache for later lookups.
    fun `_$_findCachedViewById`(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
    lateinit var pauseFab: FloatingActionButton

    // Fills the marker colour list and sets the callback that applies a marker to the selected verses.
    private fun loadMarkers() {
        // Display names of the seven built-in markers, each overridable under its "Marker..." key.
        val marker1 = prefs!!.getString("MarkerAmarelo", getString(R.string.amarelo))
        val marker2 = prefs!!.getString("MarkerVermelho", getString(R.string.vermelho))
        val marker3 = prefs!!.getString("MarkerVerde", getString(R.string.verde))
        val marker4 = prefs!!.getString("MarkerAzul", getString(R.string.azul))
        val marker5 = prefs!!.getString("MarkerLaranja", getString(R.string.laranja))
        val marker6 = prefs!!.getString("MarkerRosa", getString(R.string.rosa))
        val marker7 = prefs!!.getString("MarkerRoxo", getString(R.string.roxo))


        // Load all the custom color markers here
        val stringSet = prefs!!.getStringSet("coresCustom", HashSet())
        // coresCustom holds colour codes without '#'; each becomes a button named from
        // "namemarker_<code>" or the code itself. The set has no fixed order, so the custom
        // buttons may change order between runs.
        val colorsArr: ArrayList<String> = ArrayList(stringSet!!)

        for (i in colorsArr.indices) {
            val marker8 = prefs!!.getString(("namemarker_" + colorsArr.get(i)), colorsArr.get(i))
            colorButtons.add(ColorButton(colorsArr.get(i), Color.parseColor("#" + colorsArr.get(i)), marker8, false, false))
        }

        colorButtons.add(ColorButton("amarelo", this.getResources().getColor(R.color.anotacoes_bible_offline_amarelo), marker1, false, false))
        colorButtons.add(ColorButton("vermelho", this.getResources().getColor(R.color.anotacoes_bible_offline_vermelho), marker2, false, false))
        colorButtons.add(ColorButton("verde", this.getResources().getColor(R.color.anotacoes_bible_offline_verde), marker3, false, false))
        colorButtons.add(ColorButton("azul", this.getResources().getColor(R.color.anotacoes_bible_offline_azul), marker4, false, false))
        colorButtons.add(ColorButton("laranja", this.getResources().getColor(R.color.anotacoes_bible_offline_laranja), marker5, false, false))
        colorButtons.add(ColorButton("rosa", this.getResources().getColor(R.color.anotacoes_bible_offline_rosa), marker6, false, false))
        colorButtons.add(ColorButton("roxo", this.getResources().getColor(R.color.anotacoes_bible_offline_roxo), marker7, false, false))
        // The "more" button is the only one created with its fourth flag true.
        colorButtons.add(ColorButton("more", this.getResources().getColor(R.color.white), getString(R.string.more), true, false))

        val list = `_$_findCachedViewById`(R.id.markerColorList) as RecyclerView

        val adapterCallback: Function2<ColorButton?, Int, Unit> = object : Function2<ColorButton?, Int, Unit> {
            // Lets the user rename the marker just applied; corCode is the preference key that
            // holds its name.
            private fun showEditDialog(editString: String, corCode: String, view: View?) {
                val builder = AlertDialog.Builder(this@TextoBiblicoActivity)
                builder.setTitle(this@TextoBiblicoActivity.getString(R.string.editmarker))

                // Inflate dialog view
                val inflater = this@TextoBiblicoActivity.getLayoutInflater()
                val dialogView = inflater.inflate(R.layout.coresnewdialog, null)
                val inputField = dialogView.findViewById<View>(R.id.categoryEditText) as EditText

                builder.setView(dialogView)
                inputField.setText(editString) // set current name
                // Set buttons
                builder.setPositiveButton(this@TextoBiblicoActivity.getString(R.string.save),
                { dialog, which -> saveMarkerName(inputField, corCode, dialog, which) })

                builder.setNegativeButton(android.R.string.cancel,
                { dialog, i -> cancelDialog(dialog, i) }
                )
                builder.show()
            }

            // A blank name keeps the old one and shows a message; otherwise the name is committed
            // under corCode, and for a custom key only when corCode matches one of the stored
            // codes. The dialog closes in both cases.
            private fun saveMarkerName(
                inputField: EditText,
                corCode: String,
                dialog: android.content.DialogInterface,
                which: Int
            ) {
                val newName = inputField.text.toString()
                // Validate
                if (newName.isBlank()) {
                    inputField.error = this@TextoBiblicoActivity.getString(R.string.new_macador_color)
                    val snackbar = Snackbar.make(`_$_findCachedViewById`(R.id.snack) as CoordinatorLayout,
                        this@TextoBiblicoActivity.getString(R.string.new_macador_color), Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    if (corCode.contains("namemarker_")) {
                        val stringSet = prefs!!.getStringSet("coresCustom", HashSet())
                        val colorsArr: ArrayList<String> = ArrayList(stringSet!!)

                        var i = 0
                        val len = colorsArr.size
                        while (i < len) {
                            if (corCode.contentEquals("namemarker_" + colorsArr[i])) {
                                prefsEditor!!.putString(("namemarker_" + colorsArr[i]), inputField.text.toString())
                            }
                            i++
                        }
                    } else {
                        prefsEditor!!.putString(corCode, inputField.text.toString())
                    }
                    prefsEditor!!.commit()
                }
                dialog.dismiss()
            }

            private fun cancelDialog(dialog: android.content.DialogInterface, which: Int) {
                dialog.cancel()
            }

            // For each selected verse, applies the tapped marker through setVerseHighlight, or
            // removes it when the button is that verse's current marker, and remembers the
            // marker's name and key. "more" instead collects the verse numbers and texts and opens
            // CoresNew. Afterwards all flags are cleared, the views reset, a backup is requested,
            // and a snackbar offers renaming when the last verse handled got a colour.
            override fun invoke(button: ColorButton?, positoin: Int) {

                try {
                    val verseArrayList = ArrayList<String>()
                    val textoArrayList = ArrayList<String>()

                    var selectedLoop = false
                    var colorName = ""
                    var stringName = ""
                    var counterAdded = 0
                    var i = 0
                    val count = verseIndex

                    while (i < count) {
                        if (radifIndexes[i] == 1) {
                            if (button?.nomeCor!!.contentEquals("amarelo")) {
                                selectedLoop = true
                                setVerseHighlight("amarelo", i)
                                colorName = prefs!!.getString("MarkerAmarelo", this@TextoBiblicoActivity.getString(R.string.amarelo)).toString()
                                stringName = "MarkerAmarelo"
                            } else if (button?.nomeCor!!.contentEquals("azul")) {
                                selectedLoop = true
                                setVerseHighlight("azul", i)
                                colorName = prefs!!.getString("MarkerAzul", this@TextoBiblicoActivity.getString(R.string.azul)).toString()
                                stringName = "MarkerAzul"
                            } else if (button?.nomeCor!!.contentEquals("verde")) {
                                selectedLoop = true
                                setVerseHighlight("verde", i)
                                colorName = prefs!!.getString("MarkerVerde", this@TextoBiblicoActivity.getString(R.string.verde)).toString()
                                stringName = "MarkerVerde"
                            } else if (button?.nomeCor!!.contentEquals("vermelho")) {
                                selectedLoop = true
                                setVerseHighlight("vermelho", i)
                                colorName = prefs!!.getString("MarkerVermelho", this@TextoBiblicoActivity.getString(R.string.vermelho)).toString()
                                stringName = "MarkerVermelho"
                            } else if (button?.nomeCor!!.contentEquals("laranja")) {
                                selectedLoop = true
                                setVerseHighlight("laranja", i)
                                colorName = prefs!!.getString("MarkerLaranja", this@TextoBiblicoActivity.getString(R.string.laranja)).toString()
                                stringName = "MarkerLaranja"
                            } else if (button?.nomeCor!!.contentEquals("rosa")) {
                                selectedLoop = true
                                setVerseHighlight("rosa", i)
                                colorName = prefs!!.getString("MarkerRosa", this@TextoBiblicoActivity.getString(R.string.rosa)).toString()
                                stringName = "MarkerRosa"
                            } else if (button?.nomeCor!!.contentEquals("roxo")) {
                                selectedLoop = true
                                setVerseHighlight("roxo", i)
                                colorName = prefs!!.getString("MarkerRoxo", this@TextoBiblicoActivity.getString(R.string.roxo)).toString()
                                stringName = "MarkerRoxo"
                            } else if (button?.nomeCor!!.contentEquals("more")) {
                                val verse = mModelVerses!![i].versiculo
                                verseArrayList.add(counterAdded, verse)
                                val text = mModelVerses!![i].texto
                                textoArrayList.add(counterAdded, text)
                                counterAdded++
                                println("Renzo Entrei More 2")
                                selectedLoop = false
                            } else {
                                selectedLoop = true
                                setVerseHighlight(button?.nomeCor.toString(), i)
                                colorName = prefs!!.getString(("namemarker_" + button?.nomeCor), button?.nomeCor).toString()
                                stringName = "namemarker_" + button?.nomeCor
                            }
                            // selButton is set by updateVerseSelection for the colour the verse
                            // already has, so tapping that button turns the marker off.
                            if (button.selButton) {
                                selectedLoop = false
                                setVerseHighlight("transparent", i)
                            }
                        }
                        i++
                    }

                    if (button?.nomeCor!!.contentEquals("more")) {
                        println("Renzo Entrei More 3")
                        val intent = Intent(this@TextoBiblicoActivity, CoresNew::class.java)
                        // The selection flags go with the intent before the loop below clears
                        // them.
                        intent.putExtra("radif", radifIndexes)
                        intent.putExtra("livrod", book)
                        intent.putExtra("capd", chapter!!)
                        intent.putExtra("versiculoArray", verseArrayList.toTypedArray())
                        intent.putExtra("textoArray", textoArrayList.toTypedArray())
                        intent.putExtra("bibleoffline.sal.LIVRO", book)
                        intent.putExtra("bibleoffline.sal.CAP", chapterLabel)
                        intent.putExtra("bibleoffline.sal.VER", bookName)
                        intent.putExtra("bibleoffline.sal.BOL", true)
                        // This activity's own intent is started before CoresNew, so a new reading
                        // screen lies under the marker screen.
                        this@TextoBiblicoActivity.startActivity(this@TextoBiblicoActivity.getIntent())
                        this@TextoBiblicoActivity.startActivity(intent)
                        println("Renzo Entrei More 4")
                        selectedLoop = false
                    }

                    val adapter: RecyclerView.Adapter<*> = verseAdapter!!
                    adapter.notifyDataSetChanged()

                    // The flags are cleared here because setVerseHighlight leaves them set;
                    // refreshVerses then finds nothing selected and only closes the bar.
                    i = 0
                    val len = verseIndex
                    while (i < len) {
                        radifIndexes[i] = 0
                        i++
                    }
                    resetViews()
                    refreshVerses()

                    val manager = backupManager!!
                    manager.dataChanged()
                    if (selectedLoop) {
                        val realContent = `_$_findCachedViewById`(R.id.snack) as CoordinatorLayout
                        val mensage = String.format(this@TextoBiblicoActivity.getString(R.string.snackmarkertext), colorName)

                        val snackbar = Snackbar.make(realContent, mensage, Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE)
                        snackbar.setAction(this@TextoBiblicoActivity.getString(R.string.eanotacoes_editar)) { showEditDialog(colorName, stringName, it) }
                        snackbar.show()
                    }
                } catch (e: Exception) {
                    println("Renzo " + e.localizedMessage)
                }
            }
        }

        list.adapter = CoreListAdapter(colorButtons, this, adapterCallback)
    }


    /**
     * The colour bar that showReadingControls opens and resetViews, refreshVerses and
     * closeColorBar close.
     */
    lateinit var hscrollcores: LinearLayout
    var isBoundFlag: Boolean? = null
    lateinit var readkey: String
    lateinit var readtotalkey: String
    private var audioOn: Int? = null
    /**
     * Set to 1 by onPostExecute when no chapter was given.
     */
    var savedPosition: Int? = null
        private set
    var isGrid: Int? = null
    lateinit var livros: Array<String>
    lateinit var noti: Array<String>
    lateinit var note: Array<String>
    lateinit var noteKeys: Array<String>
    lateinit var radif: IntArray
    lateinit var notc: Array<Int>
    /**
     * fabava, fabvol and mService are read-only aliases of fabAva, fabVol and audioService.
     */
    val fabava: FloatingActionButton get() = fabAva
    val fabvol: FloatingActionButton get() = fabVol
    val mService: AudioPlaybackService get() = audioService
    /**
     * Facebook callback manager created in onCreate; onActivityResult passes every result to it.
     */
    lateinit var activityResultHandler: CallbackManager
    /**
     * Facebook share dialog that ShareTask shows its link content in.
     */
    lateinit var shareDialog: ShareDialog
    lateinit var pDialog: ProgressBar
    lateinit var modeMenuItem: MenuItem
    var apostolicaDb: ApostolicaDbHelper? = null
    var typeFaces =
            arrayOf(
                    Typeface.DEFAULT,
                    Typeface.MONOSPACE,
                    Typeface.SANS_SERIF,
                    Typeface.SERIF
            )
        private set
    var themeIndex = 1
    /**
     * Main-thread handler for the 50 ms tracking loop and the one-second waits; onDestroy removes
     * all of its callbacks.
     */
    private val mHandler = Handler()

    // Loads the banner ad only the first time it is requested.
    private fun loadBannerOnce() {
        if (!isLoading) {
            isLoading = true
            loadBannerAd()
        }
    }

    // Closes the message panel and brings back the tool buttons.
    private fun onMessageCloseClick(view: View) {
        (`_$_findCachedViewById`(R.id.messageLayout) as LinearLayout).visibility = View.GONE
        (`_$_findCachedViewById`(R.id.messageText) as TextView).visibility = View.GONE
        (`_$_findCachedViewById`(R.id.messageButton) as Button).visibility = View.GONE
        (`_$_findCachedViewById`(R.id.messageTitle) as TextView).visibility = View.GONE
        (`_$_findCachedViewById`(R.id.menuToolButton) as ImageButton).visibility = View.VISIBLE
        (`_$_findCachedViewById`(R.id.actionToolButton) as ImageButton).visibility = View.VISIBLE
        (`_$_findCachedViewById`(R.id.extraToolButton) as ImageButton).visibility = View.VISIBLE
        (`_$_findCachedViewById`(R.id.sideToolButton) as ImageButton).visibility = View.VISIBLE
    }

    /**
     * Does what resetViews does, then clears the selection through refreshVerses, which also
     * rebuilds the menu.
     */
    private fun closeColorBar() {
        hscrollcores.visibility = View.GONE
        if (bibleVersion.contentEquals("apostolica")) {
            scrollnotas.visibility = View.GONE
        }
        if (fabvol.visibility == View.GONE) {
            fabvol.show()
            fabvol.isClickable = true
        }
        if (fabava.visibility == View.GONE) {
            fabava.show()
            fabava.isClickable = true
        }
        refreshVerses()
    }

    private fun onCloseColorBarClick(view: View) {
        closeColorBar()
    }

    /**
     * Stops the service first; hiding the player and clearing the playing row can fail without
     * undoing the stop.
     */
    private fun onStopAudioClick(view: View) {
        mService.stopPlayback()
        try {
            hideAudioAnimation()
            refreshVerses()
        } catch (e: Exception) {
        }
    }

    // Adaptive banner size based on the width of the ad container, or the screen width if it is not laid out yet.
    private fun getAdSize(): AdSize {
        val display: Display? = windowManager?.defaultDisplay
        val metrics = DisplayMetrics()
        display?.getMetrics(metrics)
        val density = metrics.density
        // The width is 0 before layout; a 1080 px container at density 2.75 gives an ad width of
        // 392 dp.
        var adWidthPixels = (`_$_findCachedViewById`(R.id.adViewContainer) as FrameLayout).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = metrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun onNotesClick(view: View) {
        openNotes()
    }

    /**
     * Returns false so the SeekBar still handles the touch itself; each event seeks to the
     * progress the bar held when that event arrived.
     */
    private fun onSeekTouch(view: View, event: MotionEvent): Boolean {
        onSeekBarChanged(view)
        return false
    }

    private fun onPreviousClick(view: View) {
        seekBackward(timeversesarray)
    }

    private fun onPlayClick(view: View) {
        togglePlayback(timeversesarray)
    }

    private fun onShareClick(view: View) {
        shareVerses()
    }

    private fun onSubscribeClick(dialog: DialogInterface, which: Int) {
        startActivity(Intent(this, SubApostolicaActivity::class.java))
    }

    private fun onCopyClick(view: View) {
        copyVerses()
    }

    private fun onPauseClick(view: View) {
        togglePlayback(timeversesarray)
    }

    private fun onAudioClick(view: View) {
        handleAudioClick(true)
    }

    private fun onRewindClick(view: View) {
        seekBackward(timeversesarray)
    }

    // Starts following the playback with the verse start times.
    @Suppress("UNCHECKED_CAST")
    private fun playTimes(timesa: Array<out String?>) {
        // The cast relies on the arrays passed here being timeversesarray, which split fills with
        // non-null strings.
        trackPlayback(timesa as Array<String>)
    }

    // Polls the playback position every 50 ms while audio is playing and finishes playback near the end.
    fun trackPlayback(timesa: Array<String>) {
        try {
            val position = mService.getCurrentPosition()
            val seconds = position * 0.001
            val duration = mService.getDuration()
            // Tracking stops once the position is within 0.4 s of the duration: for a 60,000 ms
            // file the loop runs while under 59.6 s, then pauses, stops and clears the playing
            // row.
            if (seconds < duration * 0.001 - 0.4) {
                if (mService.isPlaying()) {
                    // Each tick posts showTimeAtSeek, which calls playTimes again, so the loop
                    // repeats every 50 ms; once playback is paused the next tick takes the else
                    // branch and the loop ends.
                    val runnable = Runnable { showTimeAtSeek(this, timesa, position) }
                    // Verse following needs real timing entries; the "naotem" array from
                    // setupPlayer skips it.
                    if (timesa.size >= 1 && timesa[0] != "naotem") {
                        scrollToVerse(timesa, position)
                    }
                    mHandler.postDelayed(runnable, 50L)
                } else {
                    mService.pausePlayback()
                    refreshVerses()
                }
            } else {
                Log.v("Media", "Entrei final ")
                Log.v("Media", "Entrei final 2")
                mService.pausePlayback()
                mService.stopPlayback()
                refreshVerses()
            }
        } catch (e: Exception) {
        }
    }

    // Retries every second, up to ten times, until the service is playing.
    fun waitForPlayback(timeverses: String) {
        // It reposts while retryCount is 0 through 10; after that, or as soon as the service
        // plays, the count resets and setupPlayer runs with the timing tag.
        if (!mService.isPlaying() && retryCount <= 10) {
            val runnable = Runnable { waitForPlayback(timeverses) }
            retryCount++
            mHandler.postDelayed(runnable, 1000L)
        } else {
            retryCount = 0
            setupPlayer(timeverses)
        }
    }

    /**
     * verseIndex is the 0-based first selected row, so verd is its 1-based number. With asImage
     * true it goes straight to ShareImageActivity; otherwise it shows the four-item list handled
     * by onShareOptionSelected, whose cancel or dismiss clears the selection.
     */
    fun showShareDialog(
            msg: String,
            bookTitle: String?,
            chapterNumber: Int,
            verseIndex: Int,
            svver: String,
            msg2: String,
            asImage: Boolean
    ) {
        val capd = chapterNumber.toString()
        val verd = (verseIndex + 1).toString()
        val sendIntent = Intent("android.intent.action.SEND")
        sendIntent.type = "text/plain"
        val activities: List<ResolveInfo> = packageManager.queryIntentActivities(sendIntent, 0)
        Collections.reverse(activities)
        val names = arrayOf(
                "Facebook",
                "WhatsApp",
                getString(R.string.shareimagetext),
                getString(R.string.shareimageapps)
        )
        val icons = arrayOf(
                R.drawable.facebook48,
                R.drawable.whatsapp48,
                R.drawable.photos,
                R.drawable.more
        )
        val adapter = IconArrayAdapter(this, names, icons)
        if (asImage) {
            val bundle = Bundle()
            bundle.putString("item_id", bookTitle + "_" + capd + "_" + verd)
            bundle.putString("content_type", "versiculomain")
            bundle.putString("versionsid", bibleVersion)
            bundle.putString("method", "Image")
            val imageIntent = Intent(this, ShareImageActivity::class.java)
            imageIntent.putExtra("livrod", bookTitle)
            imageIntent.putExtra("capd", capd)
            imageIntent.putExtra("verd", verd)
            imageIntent.putExtra("sver", svver)
            startActivity(imageIntent)
            return
        }
        val dialog: Dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.share))
                .setAdapter(adapter) { di, which ->
                    onShareOptionSelected(bookTitle, capd, verd, msg, msg2, svver, di, which)
                }
                .show()
        dialog.setOnCancelListener { di -> onDialogCancel(this, di) }
        dialog.setOnDismissListener { di -> onDialogDismiss(this, di) }
    }

    /**
     * Only the Facebook manager sees results, including those of the book and version screens
     * opened with request code 500; an error there is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            activityResultHandler.onActivityResult(requestCode, resultCode, data)
        } catch (ignored: Exception) {
        }
    }
    private var endVerse: Int? = null
    private var mModelVerses: MutableList<VerseView>? = null
    private var noAds: Boolean = false
    private var mContext: Context? = null
    private lateinit var versesDatabase: ApostolicaDbHelper
    lateinit var fabAva: FloatingActionButton
    // Restores the saved reading state and options, then builds the reading screen
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The Facebook callback manager and share dialog are set up first, so onActivityResult and
        // ShareTask find them.
        setResultHandler(CallbackManager.Factory.create())

        setDialogHelper(ShareDialog(this))
        mContext = this
        backupManager = BackupManager(mContext)
        // Mode 0 is private; all keys of this screen are read from and written to this "Options"
        // file.
        prefs = getSharedPreferences("Options", 0)
        prefsEditor = prefs!!.edit()
        isFavorite =prefs!!.getBoolean("salvarads", false)
        // book, chapter and fontIndex from preferences are defaults that the intent extras replace
        // further down.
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

        linguaBan =prefs!!.getString("versaob", getString(R.string.versaob)).toString()

        deepLink =prefs!!.getBoolean("deep_link", false)
        pageNumber =prefs!!.getInt("full", 0)

        audioKey =prefs!!.getString(
            "history",
            "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]"
        )
        // Taken from the saved book before the LIVRO extra replaces it; livroversao is derived
        // from it.
        bookIndex2 = AppUtils.getBookIndex(book)
        retryCount = 0

        inviteCount =prefs!!.getInt("rinvite", 0)
        isAudioReady =prefs!!.getBoolean("compra_niv", false)
        playbackSpeed =prefs!!.getFloat("speed_tipo", 1.0f)
        // Built from the saved book and chapter, then built again below once the extras are read.
        readkey = "read_" + book + "_" + chapter
        readtotalkey = "readtotal_" + book!!
        hasNotes =prefs!!.getBoolean(readkey, false)

        isTimerOn =prefs!!.getBoolean("jesus_red", true)
        apostolicaPurchased =prefs!!.getBoolean("compra_apostolica", false)
        noAds = prefs!!.getBoolean("compra_noads", false)
        // Modes 1 and up set a theme, which has to happen before setContentView to take effect.
        if (colorIndex!! >= 1) {
            setTheme(AppUtils.themeForMode(colorIndex, true))
        }
        applyThemeSettings()
        val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Reads the values remote config holds right now; no fetch is started here.
        this.bannerRectEnabled = remoteConfig.getBoolean("bannerrect")
        val intent: Intent = intent
        // getStringExtra returns null when the extra is missing, and that null replaces the saved
        // book.
        book = intent.getStringExtra("bibleoffline.sal.LIVRO")
        chapterLabel = intent.getStringExtra("bibleoffline.sal.CAP")
        audioTitle = intent.getStringExtra("bibleoffline.sal.VER")

        // chapter becomes null when no CAP extra is given.
        chapter = chapterLabel?.let { Integer.parseInt(it) }

        // The verse extra is either a single verse or a "first-last" range
        val strArray: Array<String?>? =
            if (audioTitle != null) audioTitle
                ?.split("-".toRegex())
                ?.dropLastWhile { it.isEmpty() }
                ?.toTypedArray() else null
        // "3-5" gives fontIndex 3 and lastVerse 5, and "7" gives 7 and 7; without the extra,
        // fontIndex keeps the "ver" preference and lastVerse stays null.
        if (strArray != null) {
            if (strArray.size >= 2) {
                fontIndex = Integer.parseInt(strArray[0])
                lastVerse = Integer.parseInt(strArray[1])

            } else {
                fontIndex = Integer.parseInt(strArray[0])
                lastVerse = Integer.parseInt(strArray[0])
            }
        }
        readkey = "read_" + book + "_" + chapter
        readtotalkey = "readtotal_" + book
        hasNotes =prefs!!.getBoolean(readkey, false)

        // Each R.array.pref_lang_new entry is split on ';'; when field 0 equals linguaBan, field 2
        // becomes the version label.
        val str = resources.getStringArray(R.array.pref_lang_new)

        val arr: List<String?> = listOf(*str)
        val versions: MutableList<String?> = ArrayList(arr)
        val find = arrayOfNulls<String>(versions.size)
        versions.toTypedArray().copyInto(find)
        for (i: Int in find.indices) {
            val split: List<String?>? = find[i]?.split(";")
            if (split?.get(0)?.contentEquals(linguaBan)!!) {
                language = split[2]

            }
        }

        firstVerse = 0
        chapterIndex = 0

        // pageNumber still holds the "full" preference here, and 1 selects fullscreen.
        if (pageNumber == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        }

        setContentView(R.layout.mainnew_fragment_new2)
        // Set to true regardless of "compra_noads", so the noAds checks below take their no-ad
        // branches and the ad container is hidden.
        noAds = true
        var rlayout2 = findViewById<ConstraintLayout>(R.id.InnerRelativeLayoutAD)
        this.title = ""
        // Orientation 1 is RecyclerView.VERTICAL; with one span the grid behaves as a plain list.
        val gridLayoutManager: GridLayoutManager =GridLayoutManager(this, 1)
        gridLayoutManager.setOrientation(1)
        findViewById<RecyclerView>(R.id.versesRecyclerView).layoutManager = gridLayoutManager

        if (noAds==false){
            Log.v("ads", "Entrei Scroll -1" )
            if (bannerRectEnabled){
                Log.v("ads", "Entrei Scroll 0" )
                // Hides and pauses the banner while an ad row of the list is on screen
                findViewById<RecyclerView>(R.id.versesRecyclerView).addOnScrollListener(object: RecyclerView.OnScrollListener() {

                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

                        super.onScrollStateChanged(recyclerView, newState)
                        Log.v("ads", "Entrei Scroll 1" )
                    }

                    // Checks every visible position; if any holds the ad row, the banner container
                    // goes INVISIBLE and the banner pauses, otherwise a hidden banner is shown and
                    // resumed. firstVisible holds the last visible position and lastVisible the
                    // first, so the loop runs from the first to the last.
                    override fun onScrolled(recyclerView: RecyclerView , dx: Int , dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        try {
                            if (!highlighted) {
                                val manager = recyclerView.layoutManager as GridLayoutManager
                                var firstVisible: Int = manager.findLastVisibleItemPosition()
                                var lastVisible: Int = manager.findFirstVisibleItemPosition()
                                fullscreen = false
                                for (pi in lastVisible..firstVisible) {
                                    val getPositionAd: VerseView = mModelVerses!![pi]
                                    if (getPositionAd.publicidade) {
                                        fullscreen = true
                                        if (this@TextoBiblicoActivity::adView.isInitialized) {
                                            (findViewById<View?>(R.id.adContainer) as FrameLayout).visibility =
                                                View.INVISIBLE
                                            adView.pause()
                                        }

                                    }
                                }
                                if (!fullscreen) {
                                    if (this@TextoBiblicoActivity::adView.isInitialized) {
                                        if ((findViewById<View?>(R.id.adContainer) as FrameLayout).visibility == View.INVISIBLE) {
                                            (findViewById<View?>(R.id.adContainer) as FrameLayout).visibility =
                                                View.VISIBLE
                                            adView.resume()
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
        // A new empty list that the adapter is given below and BackgroundTask fills.
        this.mModelVerses = arrayListOf<VerseView>()
        setupVerseList()

        val progress: ProgressBar = findViewById<View?>(R.id.progressBar) as ProgressBar
        setProgressDialog(progress)

        if (keepScreenOn == 1) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        analytics = FirebaseAnalytics.getInstance(this)

        hscrollcores = findViewById<View>(R.id.hscrollcores) as LinearLayout
        scrollnotas = findViewById(R.id.scrollnotas)
        textnotas = findViewById(R.id.textnotas)
        // The notes pane uses a text size two units smaller than the verses.
        textnotas.textSize = fontScale!! - 2
        textnotas.typeface = typefaces.get(defaultFontIndex)
        var fabNotasCopiar = findViewById<FloatingActionButton>(R.id.fabcopiarnota)
        fabNotasCopiar.setOnClickListener { v -> onCopyExplanationClick(this, v) }

        var fabNotasShare = findViewById<FloatingActionButton>(R.id.fabsharenota)
        fabNotasShare.setOnClickListener { v -> onShareNoteClick(this, v) }

        var fabNotasBuy = findViewById<FloatingActionButton>(R.id.fabbuy)
        fabNotasBuy.setOnClickListener { v -> onBuyNotesClick(this, v) }

        // Copy and share of notes show only with access to this book's content; otherwise the buy
        // button shows.
        if (AppUtils.canOpenContent(book, apostolicaPurchased)) {
            fabNotasCopiar.show()
            fabNotasShare.show()
            fabNotasBuy.hide()
        } else {
            fabNotasCopiar.hide()
            fabNotasShare.hide()
            fabNotasBuy.show()
        }

        textnotas.setTextColor(AppUtils.getTextColor(this, colorIndex))
        rlayout2.setBackgroundColor(AppUtils.getBackgroundColor(this, colorIndex))
        hscrollcores.setBackgroundColor(AppUtils.getPanelColor(this, colorIndex))
        findViewById<RecyclerView>(R.id.panelRecycler).setBackgroundColor(AppUtils.getPanelColor(this, colorIndex))

        findViewById<LinearLayout>(R.id.bottomBar).setBackgroundColor(
            AppUtils.getPanelColor(
                this,
                colorIndex
            )
        )
        (findViewById<View>(R.id.backButton) as ImageButton).setColorFilter(
            AppUtils.getTextColor(
                this,
                colorIndex
            ), PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View>(R.id.searchButton) as ImageButton).setColorFilter(
            AppUtils.getTextColor(
                this,
                colorIndex
            ), PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View>(R.id.bookButton) as ImageButton).setColorFilter(
            AppUtils.getTextColor(
                this,
                colorIndex
            ), PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View>(R.id.settingsButton) as ImageButton).setColorFilter(
            AppUtils.getTextColor(
                this,
                colorIndex
            ), PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View>(R.id.forwardButton) as ImageButton).setColorFilter(
            AppUtils.getTextColor(
                this,
                colorIndex
            ), PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View>(R.id.fontButton) as ImageButton).setColorFilter(
            AppUtils.getTextColor(
                this,
                colorIndex
            ), PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View>(R.id.chapterButton) as ImageButton).setColorFilter(
            AppUtils.getTextColor(
                this,
                colorIndex
            ), PorterDuff.Mode.SRC_ATOP
        )
        if (linguaBan.contentEquals("apostolica")) {
            hscrollcores.setBackgroundColor(AppUtils.getBackgroundColor(this, colorIndex))
            findViewById<RecyclerView>(R.id.panelRecycler).setBackgroundColor(
                AppUtils.getPanelColor(
                    this,
                    colorIndex
                )
            )
            scrollnotas.setBackgroundResource(AppUtils.getBackgroundResource(this, colorIndex))
        }

        // Book names for linguaBan; onCreateOptionsMenu loads them again for bibleVersion.
        bookNames = AppUtils.getBookNames(linguaBan, mContext!!)
        // Needs prefs and the markerColorList view, so it runs after setContentView.
        loadMarkers()

        findViewById<ImageButton>(R.id.nextButton).setOnClickListener {v-> onNextClick(this, v)}
        findViewById<ImageButton>(R.id.playPauseButton).setOnClickListener {v-> onPlayPauseClick(this, v)}
        findViewById<ImageButton>(R.id.updateButton).setOnClickListener {
            v-> onUpdateClick(this, v)
        }
        findViewById<ImageButton>(R.id.copyButton).setOnClickListener { v-> onCopyClick(this, v) }
        findViewById<ImageButton>(R.id.notesButton).setOnClickListener { v-> onNotesClick(this, v) }
        fabAva = findViewById(R.id.fabava)

        fabAva!!.setBackgroundTintList(
            ColorStateList.valueOf(
                AppUtils.getThemeColor(
                    this,
                    me.zhanghai.android.materialprogressbar.R.attr.colorAccent
                )
            )
        )

        var d = VectorDrawableCompat.create(
            resources,
            R.drawable.ic_chevron_right_black_24dp,
            theme
        )
        d!!.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        fabAva!!.setImageDrawable(d)
        fabAva!!.setOnClickListener({ view -> onCopyrightClick(this, view) })

        fabAva!!.bringToFront()
        fabVol = findViewById(R.id.fabvol)
        fabVol!!.setOnClickListener({ view -> onNvtClick(this, view) })
        fabVol!!.bringToFront()

        (findViewById<View>(R.id.coordinatorLayout) as CoordinatorLayout).bringToFront()
        // Both buttons start hidden; resetViews and refreshVerses show them again when they find
        // them GONE.
        fabAva!!.hide()
        fabVol!!.hide()
        Log.v(LOG_TAG, "onCreateView 1 Antes AD")
        if (this.noAds == false) {
            try {
                // The banner is added now but loaded only after layout, through loadBannerOnce,
                // because its size depends on the container width.
                adView = AdView(this)
                adView.setAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        (findViewById<View>(R.id.adContainer) as FrameLayout).setBackgroundColor(0xFF000000.toInt())
                    }
                })
                (findViewById<View>(R.id.adContainer) as FrameLayout).addView(adView)

                (findViewById<View>(R.id.adContainer) as FrameLayout).getViewTreeObserver()
                    .addOnGlobalLayoutListener { loadBannerOnce() }
            } catch (e: Exception) {
            }
        } else {
            (findViewById<View>(R.id.adContainer) as FrameLayout).visibility = View.GONE
        }

        (findViewById<View>(R.id.menuButton) as ImageButton).setOnClickListener({ v ->
            onClickListenerTwo(this, v)
        })
        // Loads the chapter in the background with the book, chapter, fontIndex and preferences
        // set above.
        BackgroundTask().execute()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }


    var ready = false
    lateinit var callbackManager: CallbackManager

    /**
     * Runs again on every invalidateOptionsMenu, which most selection changes call. It puts the
     * book name and chapter on the two action-view buttons, hides the search, split view and
     * version items, and colours the buttons white on light modes and black otherwise.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            menu.clear()
            this.menuInflater.inflate(R.menu.new_menu_bible, menu)
            if (AppUtils.lightTema(colorIndex!!)) {
                for (i in 0 until menu.size()) {
                    val icon = menu.getItem(i).icon
                    if (icon != null) {
                        icon.mutate()
                        icon.setColorFilter(
                            ContextCompat.getColor(
                                this,
                                R.color.white
                            ), PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }
            }

            bookNames = AppUtils.getBookNames(bibleVersion, context!!)

            modeMenu = menu.findItem(R.id.bible_livros)
            val bn = MenuItemCompat.getActionView(modeMenu)
                .findViewById<View>(R.id.bible_mode_livro) as Button
            if (book != null) {
                // Also overwrites chapterLabel with the book name; CoresNew later receives this
                // value.
                chapterLabel = bookNames.get(AppUtils.getBookIndex(book))
                bn.text = chapterLabel
            }
            fontMenuItem = menu.findItem(R.id.bible_cap)
            val bsplit = MenuItemCompat.getActionView(fontMenuItem)
                .findViewById<View>(R.id.bible_mode_cap) as Button
            if (chapter != null) {
                bsplit.text = chapter.toString()
            }
            menu.findItem(R.id.imagebusca).setVisible(false)
            menu.findItem(R.id.changeVer).setVisible(false)
            nightMenuItem = menu.findItem(R.id.bible_lang)
            nightMenuItem!!.setVisible(false)
            val bcurrentbible = MenuItemCompat.getActionView(nightMenuItem)
                .findViewById<View>(R.id.bible_mode_cap) as Button
            if (language != null) {
                bcurrentbible.text = language
            } else {
                bcurrentbible.text = AppUtils.getVersionName(bibleVersion)
            }
            bcurrentbible.setOnClickListener(onLeftClick)
            // 8 is View.GONE, so the version button is hidden along with its item.
            bcurrentbible.setVisibility(8)
            if (AppUtils.lightTema(colorIndex!!)) {
                // -1 is Color.WHITE and -16777216 is Color.BLACK.
                bsplit.setTextColor(-1)
                bn.setTextColor(-1)
                bcurrentbible.setTextColor(-1)
            } else {
                bsplit.setTextColor(-16777216)
                bn.setTextColor(-16777216)
                bcurrentbible.setTextColor(-16777216)
            }
            bsplit.setBackgroundResource(0)
            bn.setBackgroundResource(0)
            bcurrentbible.setBackgroundResource(0)
            audioAvailable = false
            isPaused = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Destroys the banner, closes the database helpers, drops pending handler callbacks and
     * unbinds the audio service only while it is connected.
     */
    override fun onDestroy() {
        if (this::adView.isInitialized) {
            adView.destroy()
        }

        if (bibleDatabase != null) {
            bibleDatabase!!.close()
        }
        if (audioListener != null) {
            audioListener!!.close()
        }
        if (apostolicaDbHelper != null) {
            apostolicaDbHelper!!.close()
        }
        // Stops the 50 ms playback updates, which would otherwise go on after the screen is gone.
        mHandler.removeCallbacksAndMessages(null)
        // autoScroll tells whether the connection is up, and unbindService runs only then.
        if (autoScroll) {
            unbindService(this.audioConnection)
            autoScroll = false
        }
        Log.v(LOG_TAG, "Entrei e Destroy o app")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.changeFont -> {
                try {
                    val params = Bundle()
                    params.putString("content_type", "main")
                    params.putString("versionsid", bibleVersion)
                    analytics!!.logEvent("changeFont", params)
                } catch (e: Exception) {
                }
                val changeFont = Intent(this, FontMainActivity::class.java)
                changeFont.putExtra("bibleoffline.sal.LIVRO", book)
                changeFont.putExtra("bibleoffline.sal.CAP", audioTitle)
                changeFont.putExtra("bibleoffline.sal.VER", bookName)
                changeFont.putExtra("bibleoffline.sal.BOL", true)
                // 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION.
                changeFont.addFlags(65536)
                startActivity(changeFont)
                return true
            }
            R.id.changeVer -> {
                try {
                    val params = Bundle()
                    params.putString("content_type", "main")
                    params.putString("versionsid", bibleVersion)
                    analytics!!.logEvent("changeSplit", params)
                } catch (e2: Exception) {
                }

                startActivity(Intent(this, LangSplitDialogActivity::class.java))

                return true
            }

            R.id.imageaudio -> {

                handleAudioClick(true)

                return true
            }

            R.id.imagebusca -> {
                startActivity(Intent(this, NewBuscaActivity::class.java))
                return true
            }
            // imageclear clears the selection and restores the saved colours.
            R.id.imageclear -> {
                refreshVerses()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Log.v(LOG_TAG, "Entrei final Pause")
        if (this::adView.isInitialized) {
            adView.pause()
        }
    }

    /**
     * grantResults[0] == 0 is PERMISSION_GRANTED; on a grant the audio request that asked for it
     * runs again, and on a denial a short snackbar says so (-1 is Snackbar.LENGTH_SHORT).
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        try {
            Log.i(LOG_TAG, "Entrei no onRequestPermissionsResult. " + requestCode)
            if (requestCode == STORAGE_REQUEST_CODE) {
                Log.i(
                    LOG_TAG,
                    "Received response for Storage permission request."
                )
                if (grantResults.size == 1 && grantResults[0] == 0) {
                    Log.i(LOG_TAG, "Storage permission has now been granted. Showing preview.")
                    Snackbar.make(
                        this.findViewById<View>(R.id.coordinatorLayout) as CoordinatorLayout,
                        R.string.permision_available_storage,
                        -1
                    ).show()
                    handleAudioClick(true)
                } else {
                    Log.i(LOG_TAG, "Storage permission was NOT granted.")
                    Snackbar.make(
                        this.findViewById<View>(R.id.coordinatorLayout) as CoordinatorLayout,
                        R.string.permissions_not_granted,
                        -1
                    ).show()
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Setting pageNumber to 1 lets the next onPostExecute scroll to fontIndex; the banner resumes
     * only if one was created.
     */
    override fun onResume() {
        super.onResume()
        pageNumber = 1

        if (this::adView.isInitialized) {
            adView.resume()
        }
    }

    override fun onStart() {
        super.onStart()
        Log.v(LOG_TAG, "START")

        try {
            // Binds on every start; flag 1 is Context.BIND_AUTO_CREATE, so the service is created
            // when needed, and audioService is set only once onServiceConnected runs.
            bindService(Intent(this, AudioPlaybackService::class.java), audioConnection, 1)
        } catch (e: Exception) {
        }
    }

    /**
     * True while some network is connected or connecting, read from the active network info.
     */
    fun isOnline(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnectedOrConnecting
    }

    /**
     * Shares the same text copyExplanation copies, through the system chooser.
     */
    fun shareExplanation() {
        var textExplanation: String =
            this.textnotas.text.toString().replace("\uD83D\uDCAC", "")
        val strMen: String = getString(R.string.apo_biblia_menu)
        val strexplicacao = "Explicação da passagem " + bookNames[AppUtils.getBookIndex(
            book
        )] + " " + chapter + ":" + textExplanation + " - " + strMen
        val shareIntent = Intent("android.intent.action.SEND")
        shareIntent.setType("text/plain")
        shareIntent.putExtra("android.intent.extra.TEXT", strexplicacao)
        try {
            startActivity(
                Intent.createChooser(
                    shareIntent,
                    getString(R.string.share)
                )
            )
        } catch (e2: Exception) {
        }
    }

    /**
     * Stores the theme's accent colour; the load task copies fontStyleIndex into each verse row's
     * corAccent.
     */
    fun updateFontStyleIndex() {
        fontStyleIndex = AppUtils.getThemeColor(
            context!!,
            me.zhanghai.android.materialprogressbar.R.attr.colorAccent
        )
    }

    private fun clearSearch() {
    }

    private fun resetSelection() {
    }

    /**
     * Apostolica buy prompt; the positive button opens SubApostolicaActivity and cancel does
     * nothing.
     */
    fun showBuyDialog() {
        AlertDialog.Builder(this).setMessage(getString(R.string.apobuydialogtext)).setTitle(
            getString(R.string.apobuydialogtitle)
        ).setCancelable(true).setPositiveButton(
            getString(R.string.nivbuydialogviewprice),
            { dialog, whichButton ->
                onBuyDialogClick(
                    this,
                    dialog,
                    whichButton
                )
            }).setNegativeButton(getString(R.string.cancel),
            { _, _ -> }).show()
    }

    /**
     * Label for the five speeds onSpeedClick cycles through, with two decimals; any other value
     * shows "1.00x".
     */
    fun formatTextSize(scaleSize: Float): String {
        if (scaleSize == 1.0f) {
            return "1.00x"
        }
        if (scaleSize == 0.75f) {
            return "0.75x"
        }
        return if (scaleSize == 0.9f) {
            "0.90x"
        } else if (scaleSize == 1.25f) {
            "1.25x"
        } else {
            if (scaleSize == 1.5f) "1.50x" else "1.00x"
        }
    }

    // Loads the chosen book and chapter from the database and builds the list of verse rows.
    inner class BackgroundTask : AsyncTask<Void, Void, String>() {
        // Rows are built here in the background and handed to the shown list on the main thread.
        private val loaded = ArrayList<VerseView>()
        /**
         * Runs off the main thread: opens the version's database, queries the chapter, sizes the
         * per-verse arrays, loads the notes and builds a VerseView for every row plus the extra
         * rows into loaded. It writes activity fields such as cursor, notesCursor, the chapter
         * counts and the arrays, but leaves the shown list to onPostExecute. Exceptions are logged
         * and the result is still "Done!".
         */
        override fun doInBackground(vararg params: Void): String {
            Log.v(OPTIONS_TITLE, "CarregaBanco doInBackground")

            try {
                Log.v(OPTIONS_TITLE, "onCreateView 1 Antes DB")
                bibleVersion = prefs!!.getString("versaob", getString(R.string.versaob)).toString()

                // Errors while preparing or opening the Apostolica helper are ignored; for other
                // versions a failed prepare throws an Error and a failed open rethrows its
                // SQLException.
                if (bibleVersion!!.contentEquals("apostolica")) {
                    apostolicaDbHelper = ApostolicaDbHelper(context)
                    // Errors while preparing the Apostolica database are ignored
                    try {
                        apostolicaDbHelper!!.prepareDatabase()
                    } catch (ioe: IOException) {
                    }
                    try {
                        apostolicaDbHelper!!.openDatabase()
                    } catch (sqle: SQLException) {
                    }
                } else {
                    audioListener = BibleDbHelper(context)
                    try {
                        audioListener!!.prepareDatabase()
                    } catch (ioe: IOException) {
                        throw Error("Unable to create database")
                    }
                    try {
                        audioListener!!.openDatabase()
                    } catch (sqle: SQLException) {
                        throw sqle
                    }
                }

                // versionCode is read again from the "versaob" preference, with R.string.versaob
                // as the default. The helper above was chosen with the same value, read just
                // before it, and every check below uses it.
                bibleVersion = prefs!!.getString("versaob", getString(R.string.versaob)).toString()
                Log.v(OPTIONS_TITLE, "lingua: " + bibleVersion!!)

                try {
                    val writableDb: SQLiteDatabase = if (bibleVersion!!.contentEquals("apostolica")) {
                        apostolicaDbHelper!!.writableDatabase
                    } else {
                        audioListener!!.writableDatabase
                    }

                    // "ntlh" and "msgpt" also read "rver" as column 4, the verse label shown in
                    // place of the verse number.
                    if (!bibleVersion!!.contentEquals("ntlh") && !bibleVersion!!.contentEquals("msgpt")) {
                        // Columns 0 to 3 are livro, capitulo, versiculo and texto; the code below
                        // reads them by these indexes.
                        cursor = writableDb.query(
                            "bible",
                            arrayOf("livro", "capitulo", "versiculo", "texto"),
                            "livro = '" + book + "' and capitulo = '" + chapter + "'",
                            null, null, null, null
                        )
                    } else {
                        cursor = writableDb.query(
                            "bible",
                            arrayOf("livro", "capitulo", "versiculo", "texto", "rver"),
                            "livro = '" + book + "' and capitulo = '" + chapter + "'",
                            null, null, null, null
                        )
                    }

                    // getBookCode receives livroversao - 1, which equals bookIndex2, the index of
                    // the book saved in preferences.
                    val endCursor = writableDb.query(
                        "bible",
                        arrayOf("livro", "capitulo", "versiculo", "texto"),
                        "livro = '" + BibleUtils.getBookCode(livroversao!! - 1) + "' group by capitulo",
                        null, null, null, null
                    )
                    endIndex = endCursor.count
                    val startCursor = writableDb.query(
                        "bible",
                        arrayOf("livro", "capitulo", "versiculo", "texto"),
                        "livro = '" + book + "' group by capitulo",
                        null, null, null, null
                    )
                    startIndex = startCursor.count

                    endCursor.close()
                    startCursor.close()

                    // speakEnabled becomes true only when sqlite_master lists a "titulos" table.
                    speakEnabled = false
                    val titlesTableCheck = writableDb.rawQuery(
                        "select DISTINCT tbl_name from sqlite_master where tbl_name = 'titulos'",
                        null
                    )
                    titlesTableCheck?.let { cursor ->
                        if (cursor.count > 0) {
                            cursor.close()
                            speakEnabled = true
                        }
                        cursor.close()
                    }

                    // With a titles table, titles come from it; otherwise only the listed versions
                    // read them from asset lines beginning "<book>@<chapter>@".
                    if (speakEnabled!!) {
                        notesCursor = writableDb.query(
                            "titulos",
                            arrayOf("livro", "capitulo", "versiculo", "texto", "textoadd"),
                            "livro = '" + book + "' and capitulo = '" + chapter + "'",
                            null, null, null, null
                        )
                    } else if (bibleVersion!!.contentEquals("acf") ||
                        bibleVersion!!.contentEquals("portuguese") ||
                        bibleVersion!!.contentEquals("kja") ||
                        bibleVersion!!.contentEquals("ptrecebida") ||
                        bibleVersion!!.contentEquals("ptantiga") ||
                        bibleVersion!!.contains("sqlite") ||
                        bibleVersion!!.contains("ntlh") ||
                        bibleVersion!!.contains("nvipt") ||
                        bibleVersion!!.contains("nvt") ||
                        bibleVersion!!.contains("arc")
                    ) {
                        bookmarkNames = AssetLineReader.readMatchingLines(
                            context!!,
                            "$book@$chapter@",
                            "3"
                        )
                    }
                } catch (sqle: SQLException) {
                    // On a query error the helper is prepared again, then the error goes on to the
                    // outer catch.
                    val isApostolica = bibleVersion!!.contentEquals("apostolica")
                    try {
                        if (isApostolica) {
                            apostolicaDbHelper!!.prepareDatabase()
                        } else {
                            audioListener!!.prepareDatabase()
                        }
                    } catch (ioe: IOException) {
                    }
                    throw sqle
                }

                run {
                    // A fontIndex outside 1..row count falls back to 1: asking for verse 40 of a
                    // 31-verse chapter starts at verse 1.
                    if (fontIndex >= 1 && fontIndex <= cursor!!.count) {
                        // Use the current fontIndex
                    } else {
                        fontIndex = 1
                    }
                }

                // The four arrays get one slot per chapter row and are replaced on every load.
                notificationTitles = arrayOfNulls<String>(cursor!!.count)
                noteTexts = arrayOfNulls<String>(cursor!!.count)
                radifIndexes = IntArray(cursor!!.count)
                noteColors = arrayOfNulls<Int>(cursor!!.count)
                // Fills verseNotes, which the Apostolica rows below read, so it must run after
                // cursor is set and before the verse loop.
                callUpdateUi(this@TextoBiblicoActivity)
            } catch (e: Exception) {
                Log.v(OPTIONS_TITLE, "VER 34 " + e.localizedMessage)
            }

            try {
                // noteColors[j] counts the <n> tags in the verse: "a<n>x</n>b<n>y</n>" splits into
                // three parts, giving 2.
                if (bibleVersion!!.contentEquals("niv")) {
                    for (j in 0 until cursor!!.count) {
                        cursor!!.also { cursor ->
                            cursor.moveToPosition(j)
                            val xxx = cursor!!.getString(3)
                            val parts = xxx.split("<n>".toRegex()).toTypedArray()
                            noteColors[j] = parts.size - 1
                        }
                    }
                }

                // Marker entity put where NIV notes were and after Apostolica verses that have a
                // note.
                val s = "&#128172;"

                // Add the verses
                for (i in 0 until cursor!!.count) {
                    radifIndexes[i] = 0
                    cursor!!.moveToPosition(i)
                    val vvv = VerseView()
                    vvv.versiculo = cursor!!.getString(2)
                    vvv.texto = cursor!!.getString(3)
                    vvv.textoHTML = HtmlCompat.fromHtml(vvv.texto, 0)
                    vvv.tyfontes = typefaces[chapterIndex]
                    vvv.modo = themeMode
                    val fp = fontIndex - 1

                    // fp is fontIndex as a 0-based position. Rows from fp up to lastVerse -
                    // 1 get audiobar 0 and all others get 4. For example, fontIndex 3 and
                    // lastVerse 5 give 0 to positions 2, 3 and 4.
                    if (i < (lastVerse ?: fontIndex) && fp <= i) {
                        vvv.audiobar = 0
                    } else {
                        vvv.audiobar = 4
                    }
                    vvv.fonte = fontScale
                    vvv.cap = chapter
                    vvv.livro = book
                    vvv.linguaBan = bibleVersion
                    vvv.visibilidade = 0
                    // The saved colour and note text are looked up by the versiculo column, the
                    // same key setVerseHighlight writes.
                    vvv.cores = prefs!!.getString(
                        "cores_" + BibleUtils.getBookIndex(book).toString() + "_" +
                                chapter.toString() + "_" + cursor!!.getString(2),
                        ""
                    )
                    vvv.anotacoes = prefs!!.getString(
                        "anotacoes_" + BibleUtils.getBookIndex(book).toString() + "_" +
                                chapter.toString() + "_" + cursor!!.getString(2),
                        ""
                    )

                    if (bibleVersion!!.contentEquals("niv")) {
                        val xxx = cursor!!.getString(3)
                        val parts = xxx.split("<n>".toRegex()).toTypedArray()
                        noteColors[i] = parts.size - 1
                        vvv.notc = noteColors[i]

                        // noteTexts shows each note inline in bold braces and is swapped in while
                        // the verse is selected; notificationTitles keeps the <n> tags with the
                        // marker in place of their content and is the normal display.
                        noteTexts[i] = "<b>" + cursor!!.getString(2) + ".</b> " +
                                (cursor!!.getString(3))
                                    .replace("\ufffd", "\u00e0")
                                    .replace("{~}", "")
                                    .replace("<n>".toRegex(), "<b>{ ")
                                    .replace("</n>".toRegex(), " }</b>")

                        notificationTitles[i] = "<b>" + cursor!!.getString(2) + ".</b> " +
                                (cursor!!.getString(3))
                                    .replace("\ufffd", "\u00e0")
                                    .replace("{~}", "")
                                    .replace("(?<=<n>).*?(?=</n>)".toRegex(), s)
                    }

                    vvv.rver = cursor!!.getString(2)

                    if (bibleVersion!!.contentEquals("ntlh") || bibleVersion!!.contentEquals("msgpt")) {
                        vvv.rver = cursor!!.getString(4)
                    }

                    if (bibleVersion!!.contentEquals("niv") && noteColors[i]!! > 0) {
                        vvv.noti = notificationTitles[i]
                        vvv.notiHTML = HtmlCompat.fromHtml(vvv.noti, 0)
                    } else {
                        if (bibleVersion!!.contentEquals("apostolica")) {
                            var s10 = ""

                            // The marker is appended only when loadNotes found a note for this
                            // verse.
                            if (verseNotes[i] != null) {
                                s10 = s
                            }
                            vvv.noti = "<b>" + vvv.rver + ".</b> " +
                                    (cursor!!.getString(3))
                                        .replace("\ufffd", "\u00e0")
                                        .replace("{~}", "")
                                        .replace("(?<=<n>).*?(?=</n>)".toRegex(), "") +
                                    s10

                            // When the red-letter setting is on, <J>...</J> spans become coloured font tags
                            // before the HTML is parsed.
                            if (isTimerOn == true) {
                                vvv.noti = vvv.noti.replace("<J>", "<font color=\"#901f32\">")
                                    .replace("</J>", "</font>")
                            }
                            vvv.notiHTML = HtmlCompat.fromHtml(vvv.noti, 0)
                        } else {
                            // Other versions start with four non-breaking spaces and the verse
                            // label in small bold.
                            vvv.noti = "&nbsp&nbsp&nbsp&nbsp<small><b>" + vvv.rver +
                                    "</b></small> " +
                                    (cursor!!.getString(3))
                                        .replace("\ufffd", "\u00e0")
                                        .replace("{~}", "")
                                        .replace("(?<=<n>).*?(?=</n>)".toRegex(), "")

                            if (isTimerOn == true) {
                                vvv.noti = vvv.noti.replace("<J>", "<font color=\"#901f32\">")
                                    .replace("</J>", "</font>")
                            }

                            if (bibleVersion!!.contentEquals("ntlh") || bibleVersion!!.contentEquals("msgpt")) {
                                vvv.noti = vvv.noti.replace("\n", "<br />")
                                vvv.notiHTML = HtmlCompat.fromHtml(vvv.noti, 0)
                                // Rows with empty text are hidden, and scrollToVerse leaves hidden
                                // rows untouched.
                                if (cursor!!.getString(3).isEmpty()) {
                                    vvv.visibilidade = View.GONE
                                }
                            } else {
                                vvv.notiHTML = HtmlCompat.fromHtml(vvv.noti, 0)
                            }
                        }
                    }

                    Log.v("Titulos", speakEnabled!!.toString() + " ")

                    // Section title shown above the verse, taken from the titles table or the asset lines
                    var aux = ""
                    // Titles are built only when "rtitulos" is 0; when several lines or rows match
                    // a verse, the last one wins, since each match overwrites aux.
                    if (bookIndex == 0) {
                        if (speakEnabled == false) {
                            if (bookmarkNames != null) {
                                for (zap in 0 until bookmarkNames!!.size) {
                                    try {
                                        // Fields split on '@': 2 is the verse number, 3 the title
                                        // and 4, when present, a second line; a line
                                        // "<book>@<chapter>@3@T@S" gives verse 3 "<b>T</b><br
                                        // />S".
                                        val ss = bookmarkNames!![zap].split("@".toRegex())
                                            .dropLastWhile { it.isEmpty() }
                                            .toTypedArray()

                                        if (Integer.parseInt(ss[2]) ==
                                            Integer.parseInt(cursor!!.getString(2))
                                        ) {
                                            if (ss.size > 4) {
                                                aux = "<b>" + ss[3] + "</b><br />" + ss[4]
                                            } else {
                                                aux = "<b>" + ss[3] + "</b>"
                                            }
                                        }
                                    } catch (npe: NullPointerException) {
                                    }
                                }
                            }
                        } else {
                            try {
                                for (j in 0 until notesCursor!!.count) {
                                    notesCursor!!.moveToPosition(j)

                                    if (Integer.parseInt(notesCursor!!.getString(2)) ==
                                        Integer.parseInt(cursor!!.getString(2))
                                    ) {
                                        // Column 4 (textoadd) adds a second line only when it is
                                        // not empty, and the literal text "\sc" is removed from
                                        // the title in column 3.
                                        if (notesCursor!!.getString(4).length > 0) {
                                            aux = "<b>" +
                                                    notesCursor!!.getString(3).replace("\\sc", "") +
                                                    "</b><br />" +
                                                    notesCursor!!.getString(4)
                                        } else {
                                            aux = "<b>" +
                                                    notesCursor!!.getString(3).replace("\\sc", "") +
                                                    "</b>"
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }

                    Log.v("Titulos 2", aux + " ")
                    vvv.titulo = aux
                    vvv.copyright = false
                    vvv.read = false
                    vvv.nvt = false
                    vvv.publicidade = false
                    vvv.audiocopy = false
                    vvv.corAccent = fontStyleIndex
                    vvv.getBookmarkBack =
                        BibleUtils.getMarkerColor(vvv.cores, context)
                    vvv.getTextColor =
                        BibleUtils.getMarkerTextColor(vvv.cores, context, themeMode)

                    loaded.add(vvv)
                } // chapter verses written to list

                val readItem = VerseView()
                readItem.read = true
                readItem.copyright = false
                readItem.audiocopy = false
                readItem.cap = chapter
                readItem.livro = book
                readItem.linguaBan = bibleVersion
                readItem.readkey = readkey
                readItem.readtotalkey = readtotalkey
                readItem.readchapter = hasNotes
                readItem.nvt = false
                readItem.publicidade = false
                loaded.add(readItem)

                // The promotion's text, link and size come from remote config when set; its link
                // is carried in readkey.
                if (bibleVersion!!.contentEquals("nvt")) {
                    val cfg = FirebaseRemoteConfig.getInstance()
                    var nvttext2 = "Adquira a vers\u00e3o f\u00edsica da NVT"
                    var nvtlink = "https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=AFFILIATE_TAG"

                    if (cfg.getString("nvttext").isNotEmpty()) {
                        nvttext2 = cfg.getString("nvttext")
                    }
                    if (cfg.getString("nvtlink").isNotEmpty()) {
                        nvtlink = cfg.getString("nvtlink")
                    }
                    val fontnvt = cfg.getLong("nvtTextSize")

                    val nvtItem = VerseView()
                    nvtItem.read = false
                    nvtItem.audiocopy = false
                    nvtItem.copyright = false
                    nvtItem.texto = nvttext2
                    nvtItem.fonte = fontnvt.toFloat()
                    nvtItem.titulo = nvttext2
                    nvtItem.readkey = nvtlink
                    nvtItem.nvt = true
                    nvtItem.publicidade = false

                    loaded.add(nvtItem)
                }

                // The ad row needs ads on and the "bannerrect" flag.
                if (!noAds && bannerRectEnabled) {
                    val adItem = VerseView()
                    adItem.read = false
                    adItem.audiocopy = false
                    adItem.copyright = false
                    adItem.nvt = false
                    adItem.publicidade = true
                    adItem.cap = chapter
                    adItem.livro = book
                    adItem.linguaBan = bibleVersion
                    adItem.readkey = readkey
                    adItem.readtotalkey = readtotalkey
                    adItem.readchapter = hasNotes
                    loaded.add(adItem)
                }
                if (bibleVersion!!.contentEquals("ara")) {
                    val audioItem = VerseView()
                    audioItem.copyright = false
                    audioItem.audiocopy = true
                    audioItem.read = false
                    audioItem.nvt = false
                    audioItem.linguaBan = bibleVersion
                    audioItem.publicidade = false
                    audioItem.texto = BibleUtils
                        .getAudioCopyright(bibleVersion!!, context)
                    audioItem.textoHTML = HtmlCompat.fromHtml(audioItem.texto, 0)

                    loaded.add(audioItem)
                }

                val copyrightItem = VerseView()
                copyrightItem.copyright = true
                copyrightItem.audiocopy = false
                copyrightItem.read = false
                copyrightItem.nvt = false
                copyrightItem.linguaBan = bibleVersion
                copyrightItem.publicidade = false
                copyrightItem.texto = BibleUtils
                    .getCopyright(bibleVersion!!, context)
                copyrightItem.textoHTML = HtmlCompat.fromHtml(copyrightItem.texto, 0)

                loaded.add(copyrightItem)

                return "Done!"
            } catch (e: Exception) {
                Log.v(OPTIONS_TITLE, "VER 33 " + e.localizedMessage)
            }

            return "Done!"
        }
        /**
         * Runs on the main thread before loading: shows the progress bar and empties the shown
         * list so the previous chapter disappears.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            progressBar.visibility = View.VISIBLE
            Log.v(LOG_TAG, "CarregaBanco onPreExecute")
            val t: MutableList<VerseView> = getVerseList(this@TextoBiblicoActivity)!!
            t.clear()
            getAdapterHelper(this@TextoBiblicoActivity)?.notifyDataSetChanged()

        }

        /**
         * Back on the main thread: records the verse count in verseIndex, closes both cursors,
         * moves the built rows into the shown list and notifies the adapter. Then, only while
         * pageNumber is 1, it smooth-scrolls verse fontIndex to the top, and it sets pageNumber to
         * 0.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            try {
                Log.v("planos","1")
                if (chapter == null) {
                    savedPosition = 1
                }
                if (cursor != null) {
                    // verseIndex is set only here, so the verse loops elsewhere do nothing until a
                    // load has finished.
                    verseIndex = cursor!!.count
                    cursor!!.close()
                } else {
                    verseIndex = 0
                }
                if (notesCursor != null) {

                    notesCursor!!.close()
                }
                Log.v("planos","2")
                getVerseList(this@TextoBiblicoActivity)!!.addAll(loaded)
                getAdapterHelper(this@TextoBiblicoActivity)!!.notifyDataSetChanged()

                // smooth-scroll to the requested position
                try {
	                if (pageNumber == 1) {
                    	Log.v("planos", fontIndex.toString())
                    	if (fontIndex > 0 && fontIndex <= verseIndex) {
                    		val smoothScroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(this@TextoBiblicoActivity) {
                    			override fun getVerticalSnapPreference(): Int = SNAP_TO_START
                    		}
                    		Log.v("planos", fontIndex.toString())
                    		smoothScroller.setTargetPosition(fontIndex -1)
	                        findViewById<RecyclerView>(R.id.h_bible_text).layoutManager!!.startSmoothScroll(smoothScroller)
                    	}
	                }
                    Log.v("planos","5")
                    pageNumber = 0
                } catch (ignored: Exception) {
                }
                Log.v("planos","3")
                progressBar.visibility = View.GONE

            } catch (ignored: Exception) {
                // ignored
            }
        }
    }

    lateinit var audioUrl: String
    // Download do audio
    inner class AudioDownloadTask : AsyncTask<String, String, String>() {
        /**
         * Downloads one chapter's audio into the same path playAudioFile reads, with a cancelable
         * horizontal progress dialog; onPostExecute then tries to play whatever is on disk.
         */
        private var progressDialog: ProgressDialog? = null
        /**
         * Set when the reported length is under 1000 bytes and nothing was written.
         */
        private var fileTooSmall = false
        private var progress = 0

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@TextoBiblicoActivity)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setCancelable(true)
            progressDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            progressDialog!!.setMessage(this@TextoBiblicoActivity.getString(R.string.download))
            progress = 0
            if (progressDialog != null) {
                progressDialog!!.show()
            }
            // Cancelling only closes the dialog; the download goes on, and its onPostExecute still
            // tries to play the file.
            progressDialog!!.setOnCancelListener { onCancelDialog(it) }
        }

        // cancelling the dialog needs no extra handling
        private fun onCancelDialog(di: DialogInterface) {
        }

        /**
         * Reads into bs and keeps the count in readCount, so the loop condition and its body share
         * one value; -1 marks the end of the stream.
         */
        private fun readChunk(readCount: Ref.IntRef, stream: BufferedInputStream, bs: ByteArray): Int {
            readCount.element = stream.read(bs)
            return readCount.element
        }

        override fun doInBackground(vararg aurl: String): String? {
            val readCount = Ref.IntRef()
            try {
                val url = URL(aurl[0])
                val conexion = url.openConnection()
                conexion.connect()

                // contentLength is -1 when the server sends no length, which also counts as too
                // small below.
                val lenghtOfFile = conexion.contentLength
                Log.d("ANDRO_ASYNC", "Lenght of file: $lenghtOfFile")

                // Only responses of at least 1000 bytes are saved; smaller ones set fileTooSmall
                // and write nothing.
                if (lenghtOfFile >= 1000) {
                    Log.v("ANDRO_ASYNC","Entrei no if "+lenghtOfFile)
                    val input: InputStream = url.openStream()
                    val bis = BufferedInputStream(input)
                    val dirAudios: String =
                        getExternalFilesDir(null)!!.path + "/" + packageName + "/" + bibleVersion + "/mp3/"
                    File(dirAudios).mkdirs()
                    val dir: String =
                        getExternalFilesDir(null)!!.path + "/" + packageName + "/" + bibleVersion + "/mp3/" + book+"_"+chapter + ".mp3"
                    val output = try {
                        FileOutputStream(dir)
                    } catch (e: Exception) {
                        bis.close()
                        throw e
                    }
                    var complete = false
                    try {
                        val data = ByteArray(1024)
                        var total: Long = 0

                        while (readChunk(readCount, bis, data) != -1) {
                            total += readCount.element
                            // Percentage done: after 500,000 of 2,000,000 bytes it publishes "25".
                            publishProgress((total * 100 / lenghtOfFile).toInt().toString())
                            output.write(data,0,readCount.element)
                        }

                        output.flush()
                        complete = true
                    } finally {
                        // Closing streams
                        output.close()
                        bis.close()
                        // A download that stops early is deleted, so playAudioFile never finds a
                        // partial file.
                        if (!complete) File(dir).delete()
                    }


                } else {
                    fileTooSmall = true
                }
            } catch (ignored: Exception) {
            }
            return null
        }

        override fun onProgressUpdate(vararg progress: String) {
            Log.d("ANDRO_ASYNC", progress[0])
            try {
                progressDialog!!.progress = progress[0].toInt()
            } catch (ignored: Exception) {
            }
        }
        override fun onPostExecute(unused: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (ignored: Exception) {
            }

            // Runs after a failed or skipped download too; playAudioFile then shows the audio
            // error dialog because the file is missing.
            callPlayAudioFile(this@TextoBiblicoActivity) // TextoBiblicoActivity.onAudioDownloaded()
            callRefreshAudioState(this@TextoBiblicoActivity) // TextoBiblicoActivity.updateAudioControls()
        }

        override fun onCancelled(result: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, builds link content from the version,
     * book, chapter and bookmark + 1 with the verse text as its quote, and opens the Facebook
     * share dialog on the main thread.
     */
    inner class ShareTask : AsyncTask<String, String, String>() {
        private var shareDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()

            shareDialog = ProgressDialog(this@TextoBiblicoActivity)
            shareDialog!!.setMessage(getString(R.string.share_dialog))
            shareDialog!!.isIndeterminate = false
            shareDialog!!.setCancelable(false)
            shareDialog!!.show()
        }

        override fun doInBackground(vararg params: String): String? {
	        // bookmark is set by shareVerses before the share list opens.
	        val pageNumber = bookmark!! + 1
	        val content = ShareLinkContent.Builder()
			        .setContentUrl(Uri.parse("https://bible-app.example/app/$bibleVersion/$book/$chapter/$pageNumber"))
			        .setQuote(params[0])
			        .build()
	        // The share dialog has to be shown on the main thread, so only the content is built
	        // here.
	        runOnUiThread { this@TextoBiblicoActivity.shareDialog.show(content) }
            return "Done!"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            shareDialog!!.dismiss()
        }

    }

    // Members the other parts call and no part declared, written from their callers.

    // The per-verse note arrays of the loaded chapter (one slot per verse row), filled by the load task.
    private var noteColors = arrayOfNulls<Int>(0)
    private var notificationTitles = arrayOfNulls<String>(0)
    private var noteTexts = arrayOfNulls<String>(0)
    // Set when the open database has a "titulos" table, whose titles are then added to the verses.
    private var speakEnabled: Boolean? = false

    // The Facebook callback manager that onActivityResult hands results to.
    private fun setResultHandler(manager: CallbackManager) {
        activityResultHandler = manager
    }

    // The share dialog the share task shows its link in.
    private fun setDialogHelper(dialog: ShareDialog) {
        shareDialog = dialog
    }

    // The progress bar the load task shows while it reads the chapter.
    private fun setProgressDialog(progress: ProgressBar) {
        progressBar = progress
    }

    // Runs after setTheme: the window background follows the reading mode.
    private fun applyThemeSettings() {
        window.decorView.setBackgroundColor(AppUtils.getBackgroundColor(this, colorIndex))
    }

    // 1-based number of the book saved before the intent extras replaced it (bookIndex2 is 0-based).
    private val livroversao: Int? get() = bookIndex2?.plus(1)
}
