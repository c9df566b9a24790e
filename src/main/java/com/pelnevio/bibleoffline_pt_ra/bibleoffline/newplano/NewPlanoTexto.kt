package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import app.verse.adapter.VerseAdapter
import android.app.backup.BackupManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.google.android.gms.ads.AdView
import com.google.android.youtube.player.YouTubeIntents
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import com.facebook.CallbackManager
import app.bible.model.CardModel
import app.bible.model.VerseView
import android.Manifest
import android.app.ActivityOptions
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.net.Uri
import android.text.Html
import android.text.Spanned
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.AudioPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.ImagemPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.VideoPlanoActivity
import com.google.android.gms.ads.AdRequest
import java.io.File
import android.content.ClipData
import android.content.ClipboardManager
import android.media.MediaMetadataRetriever
import androidx.core.text.HtmlCompat
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import app.bible.model.ColorButton
import java.util.Locale
import java.util.concurrent.TimeUnit
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import java.io.FileInputStream
import org.json.JSONArray
import app.verse.adapter.CoreListAdapter
import com.facebook.share.widget.ShareDialog
import android.graphics.Color
import android.widget.EditText
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import android.app.AlarmManager
import android.app.PendingIntent
import android.util.DisplayMetrics
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.google.android.gms.ads.AdSize
import app.bible.ui.IconArrayAdapter
import java.util.Calendar
import java.util.Collections
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.gms.ads.AdListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import app.bible.model.LivroModelInfo
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.view.Menu
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import me.zhanghai.android.materialprogressbar.R as MaterialR
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import app.bible.ui.AssetLineReader
import java.io.IOException
import android.app.ProgressDialog
import android.view.WindowManager
import app.share.ShareLinkContent
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.net.URL
import java.net.URLConnection

/**
 * Plan reading screen. Moving between readings starts a new instance and finishes this one, so
 * most of the state below lives only for one reading.
 */
class NewPlanoTexto : AppCompatActivity() {
    private var TBV_Connection: BibleDbHelper? = null
    private var readRoomConnection: ApostolicaDbHelper? = null
    /**
     * Read-only alias for bookNames, which onCreate and onCreateOptionsMenu fill from
     * AppUtils.getBookNames for the current version.
     */
    val TBV_BookName: Array<String> get() = bookNames
    /**
     * Verse end times of the playing chapter in seconds, one entry per verse row, or the single
     * entry "naotem" when the audio carries none. It is assigned only in showCustom, and as a
     * lateinit it throws if read before then.
     */
    private lateinit var timeversesarray: Array<String>
    private var typeface: Array<Typeface> = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    private val TBV_CodAbrev: String get() = bookCode
    private var TBV_Vers: String? = null
    private val TBV_CodAbrevBook: String get() = versionCode
    private var versionName: String? = null
    private var TBV_CardTitle: String? = null
    private var TBV_Sect: String? = null
    /**
     * Alias for chapter, the chapter of the current reading.
     */
    private val chapterNumber: Int get() = chapter
    /**
     * Alias for colorIndex, the theme mode from the "modo" preference. It is passed to
     * AppUtils.getMarkerTextColor so that highlighted text keeps its contrast in every theme.
     */
    private val TBV_CoresTitle: Int? get() = colorIndex
    private var TBV_NewsVersion: Int? = null
    private var TBV_TotDesc: Int = 0
    private var TBV_J: Int = 1
    private var TBV_J1: Int = 1
    private var TBV_NewActivity: Int? = null
    private var TBV_Height: Int = 0
    private var TBV_SectStartPos: Int? = null
    private var TBV_VelOpcao: Int? = null
    private var TBV_Screen: Int? = null
    private var TBV_DescInd: Int? = null
    private var TBV_VersClk: Int? = null
    private var TBV_Title: Int? = null
    private var TBV_Print: Int? = null
    private var TBV_Book: Int? = null
    private var TBV_TypeFace: Int = 0
    private var TBV_FirstPos: Int? = null
    private var TBV_Auc: Int? = null
    private var optionFlag = false
    private var VersJesusVermelho: Boolean? = null
    private var TBV_Flag: Boolean? = null
    private var TBV_Act: Boolean? = null
    /**
     * Alias for fontScale, the verse text size from the "fonte" preference (default 18).
     */
    private val fontSize: Float? get() = fontScale
    /**
     * Alias for volumeLevel, which despite its name holds the audio playback speed.
     */
    private val playbackSpeed: Float? get() = volumeLevel
    lateinit var contentLayout: LinearLayout
    lateinit var TBV_MarkStart: Array<String>
    lateinit var TBV_TextParagraph: Array<String>
    lateinit var TBV_CodAbrevBookID: Array<String>
    lateinit var idCap: Array<Int>
    lateinit var Array_Versos: IntArray
    private var context: Context? = null
    /**
     * Handler on the creating (main) thread. It runs the 50 ms playback ticks of checkPlayback and
     * the 1 s retries of retryTimeVerses, and onDestroy removes every callback it holds.
     */
    private val handler = Handler()
    private var preferences: SharedPreferences? = null
    /**
     * Alias for editor, which onCreate creates once. Every write through it is followed by
     * commit(), which saves synchronously.
     */
    private val preferencesEditor: SharedPreferences.Editor? get() = editor
    private var backUpManager: BackupManager? = null
    private var deepLink: Boolean? = false
    private var versos: ArrayList<String>? = null
    lateinit var menuItemOne: MenuItem
    private lateinit var languageMenuItem: MenuItem
    private lateinit var chapterMenuItem: MenuItem
    lateinit var refreshPlayer: ProgressBar
    /**
     * Alias for verseCursor. loadSavedNotes reads its count on the background thread while it is
     * still open, and onPostExecute closes it afterwards.
     */
    private val cursor: Cursor? get() = verseCursor
    /**
     * Rows of the "titulos" table for the current chapter. It is queried only when that table
     * exists and is closed in onPostExecute.
     */
    private var notesCursor: Cursor? = null
    /**
     * Value of the "compra_niv" preference. When false, NIV audio for books other than 01O and 40N
     * opens the purchase dialog instead of playing.
     */
    private var nivPurchased: Boolean? = null
    /**
     * Value of the "compra_apostolica" preference. It is passed to AppUtils.canOpenContent to
     * choose between the note text and the purchase message.
     */
    private var apostolicaPurchased: Boolean? = null
    private var selectedBookTitle: String? = null
    /**
     * The next-reading button (R.id.fabava). saveAndAdvance runs when it is tapped.
     */
    lateinit var fabNext: FloatingActionButton
    lateinit var fabCopy: FloatingActionButton
    lateinit var fabShare: FloatingActionButton
    private var TBV_ScrollNotas: ScrollView? = null
    private var titleView: TextView? = null
    lateinit var audioService: AudioPlaybackService
    var serviceBound = false
    /**
     * Set only when bindService returned true in onStart, and cleared by onDestroy after
     * unbinding, so a failed bind is never unbound.
     */
    private var serviceRegistered = false
    private var isPlaying = false
    lateinit var TBV_SectVersAtu: String
    lateinit var TBV_SectVersAtuID: String
    lateinit var activityResultHandler: CallbackManager
    lateinit var shareDialog: ShareDialog
    private val mainTag = "maintag"
    private var TBV_FinalSub = ""
    private var baseUrl = "https://scripture-audio.example/audio/"
    private var isFavorite = false
    private var hasPermission = false
    private var analytics: FirebaseAnalytics? = null
    /**
     * After initVerseList this is the same list object as planItems. The adapter, toggleVerse,
     * setVerseColor and updateNotes use this name, and refreshVerses and highlightVerseAt use the
     * other one.
     */
    private var verseObjects: List<VerseView>? = null
    private var verseAdapter: VerseAdapter? = null
    /**
     * Whether the chapter is already marked read, from the readkey preference; it is copied into
     * the read row.
     */
    private var readMarked: Boolean? = false
    private var isPaused = false
    private var TBV_MarkCad: String? = null
    /**
     * Playback speed, loaded from "speed_tipo" (default 1) and cycled by onSpeedClick through
     * 0.75, 0.9, 1, 1.25 and 1.5.
     */
    private var volumeLevel: Float? = null
    private var TBV_BackRes: Int = 0
    private var TBV_Batch1: Int = 0
    /**
     * Theme accent colour from loadAccentColor, copied into every verse row as corAccent.
     */
    private var accentColor = 0
    lateinit var TBV_CarregLang: Array<String>
    /**
     * Book code of each reading of the day, indexed by reading position and filled in onCreate
     * from the reference strings.
     */
    lateinit var planBooks: Array<String?>
    /**
     * Chapter of each reading of the day, parallel to planBooks.
     */
    lateinit var planChapters: Array<Int?>
    lateinit var planVerses: Array<Int>
    /**
     * Created only when noAds is false, so every later use checks isInitialized first.
     */
    private lateinit var adView: AdView
    /**
     * Guards loadBannerAd so it runs only once.
     */
    private var loaded = false
    /**
     * Number of verse rows in the chapter. It stays 0 until LoadBibleTask's onPostExecute sets it,
     * so every selection loop does nothing before loading ends.
     */
    private var verseCount: Int = 0
    private var TBV_Sectcard10: ArrayList<CardModel>? = null
    /**
     * Text view of the apostolica note panel. toggleVerse fills it, and copyNotes and shareNotes
     * read it.
     */
    private lateinit var notesText: TextView
    private var isSharing = false

    /**
     * Set on the hidden language button of the menu; it opens LangNewActivity through onLangClick.
     */
    private val chapterClickListener = View.OnClickListener { view -> onChapterClick(view) }
    private val clickListener = View.OnClickListener { view -> onListClick(view) }
    private val onClickListenerThree = View.OnClickListener { view -> onButtonClick(view) }

    /**
     * Receives the AudioPlaybackService instance from its LocalBinder. Until onServiceConnected
     * runs, audioService is uninitialized and any call on it throws.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as AudioPlaybackService.LocalBinder
            this@NewPlanoTexto.audioService = binder.service
            serviceBound = true
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            // The system calls this only when the service connection is lost, not after
            // unbindService, so serviceBound can stay true after onDestroy unbinds.
            serviceBound = false
        }
    }

    companion object CONSTANTS {
        /**
         * Request code of the storage permission request. onRequestPermissionsResult acts only on
         * this value.
         */
        private val DEFAULT_REQUEST_CODE: Int = 0
        private val PREF_CORES_PREFIX = "Options"
        private val PREF_NOTES_PREFIX = "MyActivity"
        private val PREF_ARGS_PREFIX = "TEXT_FRAGMENT"
        /**
         * Request code 200, shared by the notes screen (AnotacoesNew) and the colour screen
         * (CoresNew). When either returns RESULT_OK, onActivityResult reloads the chapter.
         */
        private val REQUEST_CODE_NOTES = 200
        /**
         * Returns the shared request code 200. applyMarkerColor uses it when it starts CoresNew.
         */
        fun getPlanId(): Int {
            return REQUEST_CODE_NOTES
        }
        private val TAG: String = NewPlanoTexto::class.java.simpleName
        private val LOG_TAG: String = TAG
        val requestCode: Int
            get() = REQUEST_CODE_NOTES
    }

    /**
     * Opens FontMainActivity without the plan extras, unlike the changeFont menu item.
     */
    private fun onTextSettingsClick(view: View?) {
        showTextSettings()
    }

    /**
     * Opens LangNewActivity for result 500 through onLangClick.
     */
    private fun onVersionClick(view: View?) {
        showVersionDialog()
    }

    // Runs onFirstLoad() only the first time it is called
    private fun runOnFirstLoad() {
        // The ad container's global layout listener fires on every layout pass. This flag lets the
        // banner load only on the first one.
        if (!loaded) {
            loaded = true
            onFirstLoad()
        }
    }

    /**
     * Share FAB entry point. It opens the share dialog through onShareClick and updateNotes.
     */
    private fun onShareFabClick(view: View?) {
        onShareClick()
    }

    // Share dialog items: 0 Facebook, 1 WhatsApp, 2 image, 3 other apps
    private fun onShareItemClick(livro: String?, cccap: String, vvver: String, msg: String, msg2: String,
                                 svver: String, dialog: DialogInterface?, which: Int) {
        // The analytics parameters name the shared reference as "<book>_<chapter>_<verses>". One
        // "share" event is logged after the branch for the chosen item has run.
        val bundle = Bundle()
        bundle.putString("item_id", livro + "_" + cccap + "_" + vvver)
        bundle.putString("content_type", "versiculomain")
        bundle.putString("versionsid", TBV_CodAbrevBook)
        if (which == 0) {
            Log.i("Facebook", "Entrei no log do Facebook")
            bundle.putString("method", "Facebook")
            // Facebook sharing goes on only when the SDK reports that it can show link content.
            // ShareTask then builds the link on a worker thread and opens shareDialog.
            if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                Log.i("Facebook", "Entrei no log do Facebook 2")
                ShareTask().execute(msg)
            }
        }
        if (which == 1) {
            bundle.putString("method", "WhatsApp")
            val intent = Intent()
            intent.action = "android.intent.action.SEND"
            // Item 1 sends the text without the app name, followed by a link built from the
            // version, book, chapter and verse list.
            intent.putExtra("android.intent.extra.TEXT",
                msg2 + "\n https://scripture-share.example/app/" + TBV_CodAbrevBook + "/" + livro + "/" + cccap + "/" + vvver)
            intent.type = "text/plain"
            // The send is limited to one messaging app's package. When that app is not installed,
            // startActivity throws and the empty catch drops the action.
            intent.setPackage("com.whatsapp")
            try {
                startActivity(intent)
            } catch (e: Exception) {
            }
        }
        if (which == 2) {
            bundle.putString("method", "Image")
            // Item 2 opens ShareImageActivity with the book code, chapter, verse number and verse
            // list. These are the same extras that showShareDialog sends when asked for an image
            // directly.
            val intent = Intent(this, ShareImageActivity::class.java)
            intent.putExtra("livrod", livro)
            intent.putExtra("capd", cccap)
            intent.putExtra("verd", vvver)
            intent.putExtra("sver", svver)
            startActivity(intent)
        }
        if (which == 3) {
            bundle.putString("method", "Other")
            // Item 3 uses the system chooser with the full text, which already ends with the app
            // name.
            val intent = Intent("android.intent.action.SEND")
            intent.type = "text/plain"
            intent.putExtra("android.intent.extra.TEXT", msg)
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.share)))
            } catch (e: Exception) {
            }
        }
        // The event is logged for any item index. clearSelection then drops the selection,
        // whichever app handled the share.
        analytics!!.logEvent("share", bundle)
        clearSelection()
    }

    /**
     * Variant that takes a view. The fabvol button uses the two-argument onPlayClick, which goes
     * to the previous reading instead.
     */
    private fun onPlayClick(view: View?) {
        playAudio()
    }

    private fun onShareDialogDismiss(dialog: DialogInterface?) {
        clearSelection()
    }

    /**
     * Reached from btntextm. It opens the share dialog for the selected verses with the image flag
     * off.
     */
    private fun onNotesDefaultClick(view: View?) {
        updateNotes()
    }

    private fun onShareDialogCancel(dialog: DialogInterface?) {
        clearSelection()
    }

    /**
     * Reached from btntext. It copies the selected verses with a link.
     */
    private fun onCopyClick(view: View?) {
        copyVerses()
    }

    /**
     * Reached from btntextl. It stores bookmarks for the selected verses and offers undo.
     */
    private fun onSaveClick(view: View?) {
        saveBookmarks()
    }

    /**
     * Turns the audio bar into the full player once playback runs. It sets the title to "<book>
     * <chapter> - <version>", wires every player button, parses the verse times and starts the
     * checkPlayback tick loop. The only route here is retryTimeVerses, after the service reports
     * that it is playing or after the retry limit is reached.
     */
    private fun showCustom(s: String?) {
        try {
            // A versionName already held takes precedence; otherwise the label comes from AppUtils
            // for the version code.
            val version: String = if (versionName != null) versionName.toString() else AppUtils.getVersionName(TBV_CodAbrevBook)
            findViewById<TextView>(R.id.audio_title).text =
                String.format("%s %d - %s", TBV_BookName[AppUtils.getBookIndex(TBV_CodAbrev)], chapterNumber, version)
            Log.v("Rafael", "Entrei aqui no showCustom")
            showPlayer()
            // Collapses the player to its small form
            findViewById<ImageButton>(R.id.audio_collapse).setOnClickListener {
                findViewById<LinearLayout>(R.id.audio_expanded_layout).visibility = View.GONE
                findViewById<TextView>(R.id.audio_duration).visibility = View.GONE
                findViewById<Button>(R.id.audio_speed).visibility = View.GONE
                findViewById<TextView>(R.id.audio_time).visibility = View.GONE
                findViewById<ImageButton>(R.id.audio_close).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.audio_previous_small).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.audio_play_small).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.audio_next_small).visibility = View.VISIBLE
            }
            // Closing stops playback, hides the bar and clears the selection. The next tick of
            // checkPlayback then finds the player stopped and does not post again.
            findViewById<ImageButton>(R.id.audio_close).setOnClickListener {
                audioService.stopPlayback()
                try {
                    hidePlayer()
                    clearSelection()
                } catch (e: Exception) {
                }
            }
            // The seek bar works in milliseconds, the same unit the service uses for duration and
            // seekTo.
            findViewById<SeekBar>(R.id.audio_seekbar).max = audioService.duration
            findViewById<TextView>(R.id.audio_duration).text = audioService.formatDuration()
            // Returning false leaves the touch to the SeekBar itself. onSeekTouch then seeks to
            // the bar's progress, but only while audio is playing.
            findViewById<SeekBar>(R.id.audio_seekbar).setOnTouchListener { view, _ ->
                onSeekTouch(view)
                false
            }
            // "naotem" when no verse timings are given
            if (s != null) {
                // Splits on commas and drops trailing empty entries, so "2.5,6.0,9.75," gives
                // three end times, one for each verse row in order.
                timeversesarray = s.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            } else {
                timeversesarray = arrayOf("naotem")
            }
            try {
                // setVerseTimes is checkPlayback, which starts the 50 ms tick loop. An
                // IllegalStateException from the player is ignored and leaves the loop unstarted.
                setVerseTimes(timeversesarray)
            } catch (e: IllegalStateException) {
            }
            // Pause icons are shown because playback is already running when this point is
            // reached.
            findViewById<ImageButton>(R.id.audio_play).setImageResource(R.drawable.ic_pause_black_24dp)
            findViewById<ImageButton>(R.id.audio_play).setOnClickListener { togglePlayback(timeversesarray) }
            findViewById<ImageButton>(R.id.audio_play_small).setImageResource(R.drawable.ic_pause_black_24dp)
            findViewById<ImageButton>(R.id.audio_play_small).setOnClickListener { togglePlayback(timeversesarray) }
            findViewById<ImageButton>(R.id.audio_previous).setOnClickListener { view -> onPreviousClick(view) }
            findViewById<ImageButton>(R.id.audio_previous_small).setOnClickListener { view -> onPreviousSmallClick(view) }
            findViewById<ImageButton>(R.id.audio_next).setOnClickListener { view -> onNextClick(view) }
            findViewById<ImageButton>(R.id.audio_next_small).setOnClickListener { view -> onNextSmallClick(view) }
            // playbackSpeed is non-null here because onCreate always loads it, with 1 as the
            // default.
            findViewById<Button>(R.id.audio_speed).text = formatSpeed(playbackSpeed!!)
            findViewById<Button>(R.id.audio_speed).setOnClickListener { view -> onSpeedClick(view) }
        } catch (e: NullPointerException) {
            Log.v("score error", e.toString())
        }
    }

    /**
     * Only clears the selection, since clearBookmarks ends in refreshVerses.
     */
    private fun onClearClick(view: View?) {
        clearBookmarks()
    }

    /**
     * Reached from btntextx2. The true flag makes showShareDialog open the image share screen at
     * once.
     */
    private fun onNotesClick(view: View?) {
        updateNotes(true)
    }

    private fun onRefreshClick(view: View?) {
        refreshVerses()
    }

    /**
     * Reached from btntextxl. It opens the notes editor for the selected verses.
     */
    private fun onOpenNotesClick(view: View?) {
        openNotes()
    }

    // Stores the highlight colour of a verse; "transparent" removes it
    private fun setVerseColor(cores: String, position: Int) {
        // Writes the colour both to the in-memory row and to preferences under
        // "cores_<bookIndex>_<chapter>_<verse number>", so that LoadBibleTask and refreshVerses
        // rebuild the same colour later. For example, "azul" on verse 16 of chapter 3 is stored
        // under "cores_<index>_3_16".
        if (cores.contentEquals("transparent")) {
            verseObjects!![position].cores = "transparent"
            verseObjects!![position].getBookmarkBack = AppUtils.getMarkerColor(verseObjects!![position].cores, context)
            verseObjects!![position].getTextColor = AppUtils.getMarkerTextColor(verseObjects!![position].cores, context, TBV_CoresTitle)
            // The key is removed rather than set to "transparent", so later reads return the
            // default "", which means no colour.
            preferencesEditor!!.remove("cores_" + AppUtils.getBookIndex(TBV_CodAbrev) + "_" + chapterNumber + "_" + verseObjects!![position].versiculo)
            preferencesEditor!!.commit()
        } else {
            verseObjects!![position].cores = cores
            verseObjects!![position].getBookmarkBack = AppUtils.getMarkerColor(verseObjects!![position].cores, context)
            verseObjects!![position].getTextColor = AppUtils.getMarkerTextColor(verseObjects!![position].cores, context, TBV_CoresTitle)
            preferencesEditor!!.putString("cores_" + AppUtils.getBookIndex(TBV_CodAbrev) + "_" + chapterNumber + "_" + verseObjects!![position].versiculo, cores)
            preferencesEditor!!.commit()
            // Analytics failures are swallowed, so they never affect the colour already stored.
            try {
                val bundle = Bundle()
                bundle.putString("color", cores)
                bundle.putString("item_id", TBV_CodAbrev + "_" + chapterNumber + "_" + verseObjects!![position].versiculo)
                bundle.putString("versionsid", TBV_CodAbrevBook)
                analytics!!.logEvent("highlightverse", bundle)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Shows the rationale snackbar when the platform says one is due; its OK action asks again
     * through onPermissionClick. Otherwise it asks directly on API 23 and above. The answer
     * arrives in onRequestPermissionsResult under DEFAULT_REQUEST_CODE, which replays the audio
     * request when the permission is granted.
     */
    private fun requestStoragePermission() {
        Log.i(PREF_NOTES_PREFIX, "STORAGE permission has NOT been granted. Requesting permission.")
        try {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                Log.i(PREF_NOTES_PREFIX, "Displaying Storage permission rationale to provide additional context.")
                Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator_layout),
                    R.string.permission_storage_rationale, Snackbar.LENGTH_INDEFINITE).setDuration(-1)
                    .setAction(R.string.changelog_ok_button) { view -> onRationaleOk(view) }
                    .show()
            } else if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(arrayOf("android.permission.READ_EXTERNAL_STORAGE"), DEFAULT_REQUEST_CODE)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Fallback position. onCreate replaces it with the "livro", "cap" and "ver" preferences and
     * then with the plan reference.
     */
    private var bookCode: String = "01O"
    private var versionCode = "acf"
    private var chapter = 1
    //bundles
    private var bookIndex: Int = 0
    /**
     * Video id of the chapter from remote config, or "" when there is none. openVideo plays it,
     * and updatePauseFab shows the video button only when the id is longer than one character.
     */
    private val language: String get() = videoUrl ?: ""
    /**
     * Plan code from EXTRA_PLANO. It names the plan's array resource and prefixes every completion
     * key.
     */
    private val fontPreference: String? get() = bookName
    /**
     * Total from EXTRA_TAB_TOTAL. It is passed on to the next reading and compared with the day
     * index when the day ends.
     */
    private var extraFlags: Int get() = selectedPosition; set(value) { selectedPosition = value }
    /**
     * Position of this reading within the day (EXTRA_TAB_VER). Position 0 is the first reading,
     * which hides the previous-reading button.
     */
    private var initialIndex: Int get() = currentIndex; set(value) { currentIndex = value }
    /**
     * Number of readings of the day, set in onCreate from the item list or from the array resource
     * entry.
     */
    private val itemCount: Int get() = verseNumber
    /**
     * Typed plan items from EXTRA_MODEL. When present, each item's namecod picks the screen for
     * that position; otherwise every position is a verse reading taken from the array resource.
     */
    private var items: ArrayList<CardModel>? = null
    var autoPlay: Boolean? = null

    private var currentLanguage: String =""
    /**
     * Holds the version label from pref_lang_new after onCreate. loadNotesForVerses later
     * overwrites it with the first word of the selected verse.
     */
    private var selectedLabel: String = ""
    private var fontScale: Float? = null
    private var colorIndex: Int? = null
    private var selectedRow : Int? = null
    private var firstSelected : Int? = null
    private val timeVerses: Array<String> get() = timeversesarray
    private var audioEnabled = false

    /**
     * Verse rows of the chapter. The list is created empty in onCreate, cleared in
     * LoadBibleTask.onPreExecute and refilled in onPostExecute, and the adapter shares it as
     * verseObjects.
     */
    private var planItems: List<VerseView>? = null
    private val adapter: VerseAdapter? get() = verseAdapter
    /**
     * Book names of the current version, indexed by AppUtils.getBookIndex(bookCode).
     */
    lateinit var bookNames: Array<String>
    private var bookNames2: Array<String>? = null

    lateinit var bookCodes: Array<String>
    lateinit var chapterNames:Array<String>
    private var downloadPending = false
    private var audioReady: Boolean = false
    /**
     * Database helpers opened by LoadBibleTask and closed in onDestroy; only the one for the
     * current version is created.
     */
    private var bibleDbHelper: BibleDbHelper? = null
    private var apoDbHelper: ApostolicaDbHelper? = null
    /**
     * Previous button of the full player. It goes to the start of the previous verse through
     * seekBackward.
     */
    private fun onBackwardClick(view: View) {
        seekBackward(timeVerses)
    }

    /**
     * Asks again for read-storage permission with the same request code that
     * requestStoragePermission uses. Below API 23 it does nothing.
     */
    private fun onPermissionClick(view: View) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), STORAGE_PERMISSION_REQUEST)
            }
        }catch (e: Exception){
        }
    }

    /**
     * Previous button of the small player; it does the same as onBackwardClick.
     */
    private fun onRewindClick(view: View) = seekBackward(timeVerses)

    /**
     * Next button of the full player. It goes to the start of the next verse through seekForward.
     */
    private fun onForwardClick(view: View) {
        seekForward(timeVerses)
    }

    private fun onFastForwardClick(view: View) {
        seekForward(timeVerses)
    }

    // Cycles the playback speed 0.75 -> 0.9 -> 1.0 -> 1.25 -> 1.5 -> 0.75 and stores it.
    private fun onSpeedClick(view: View) {
        // Exact float comparison works because every value set here comes from these literals. A
        // stored value outside the cycle leaves the speed unchanged, and it is still re-applied
        // and saved below.
        if(volumeLevel == 1f){
            volumeLevel = 1.25f
        }else if(volumeLevel == 0.75f){
            volumeLevel = 0.9f
        }else if(volumeLevel == 0.9f){
            volumeLevel = 1f
        }else if(volumeLevel == 1.25f){
            volumeLevel = 1.5f
        }else if(volumeLevel == 1.5f){
            volumeLevel = 0.75f
        }
        // Applies the new speed to the running player, then saves it to "speed_tipo", which
        // onCreate reads back. For example, 1.25 becomes 1.5 and the label reads "1.50x".
        audioService.setPlaybackSpeed(volumeLevel!!)
        preferencesEditor!!.putFloat("speed_tipo", volumeLevel!!)
        preferencesEditor!!.commit()
        // Updates the speed button of the small bar. The full player's audio_speed label is set
        // only in showCustom.
        val abrir_novo_capitulo = findViewById<View>(R.id.speed) as Button
        abrir_novo_capitulo.text = formatSpeed(volumeLevel!!)
    }

    /**
     * Opens the shop page in a browser. When no app can handle the link, the exception is
     * swallowed.
     */
    private fun onBuyClick(view: View) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://shop.example")
            startActivity(intent)
        }catch (e: Exception){
        }
    }

    /**
     * Seeking is skipped while paused, so dragging the bar then does not move the player.
     */
    private fun onSeekBarChanged(view: View) {
        if(audioService.isPlaying()) {
            view as SeekBar
            audioService.seekTo(view.progress)
        }
    }

    /**
     * Runs once after the ad container's first layout, because getAdSize reads the container's
     * measured width. The unit id comes from the banner_principal string.
     */
    private fun loadBannerAd() {
        findViewById<FrameLayout>(R.id.main_banner_layout).visibility = View.VISIBLE
        adView.setAdUnitId(getString(R.string.banner_principal))
        adView.setAdSize(bannerAdSize())
        Log.v("Ads AdSize", bannerAdSize().toString())
        val adRequest = AdRequest.Builder()
            .build()
        // Start loading the ad in the background.
        adView.loadAd(adRequest)
    }


    /**
     * Opens the audio bar and hides the floating buttons behind it. showCustom reaches it through
     * showPlayer, handleAudioRequest toggles it, and hideAudioBar reverses it.
     */
    private fun showAudioBar() {
        Log.v("Tomas", "audioBIGAnimation")
        findViewById<LinearLayout>(R.id.bar_audio).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.barra_controles).visibility = View.VISIBLE
        findViewById<TextView>(R.id.bhtml).visibility = View.VISIBLE
        findViewById<Button>(R.id.speed).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audiotxt).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.fast_forward).visibility = View.GONE
        findViewById<ImageButton>(R.id.rewind).visibility = View.GONE
        findViewById<ImageButton>(R.id.buy).visibility = View.GONE
        if (playFab().getVisibility() == View.VISIBLE) playFab().hide()
        if (stopFab().getVisibility() == View.VISIBLE) stopFab().hide()
        updatePauseFab(false)
    }

    /**
     * pauseFab is fabvideo. It is shown only when show is true and the chapter has a video id
     * longer than one character; in every other case it is hidden.
     */
    private fun updatePauseFab(show: Boolean) {
        if(language.length>1) {
            if (show) {
                pauseFab().show()
            } else {
                pauseFab().hide()
            }
        }else{
            pauseFab().hide()
        }
    }

        // The notes panel only exists for the "apostolica" version, so it is hidden only there.
        // Buttons hidden while the audio bar was open are shown and made clickable again.
    private fun hideAudioBar() {
        // Only bar_audio itself is hidden; the control strip and labels are set visible as in
        // showAudioBar.
        Log.v("Tomas", "audioCLOSEAnimation")
        Log.v("Tomas", findViewById<LinearLayout>(R.id.bar_audio).visibility.toString())
        findViewById<LinearLayout>(R.id.bar_audio).visibility = View.GONE
        Log.v("Tomas", "audioCLOSEAnimation GONE")
        Log.v("Tomas", findViewById<LinearLayout>(R.id.bar_audio).visibility.toString())
        findViewById<LinearLayout>(R.id.barra_controles).visibility = View.VISIBLE
        findViewById<TextView>(R.id.bhtml).visibility = View.VISIBLE
        findViewById<Button>(R.id.speed).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audiotxt).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.fast_forward).visibility = View.GONE
        findViewById<ImageButton>(R.id.rewind).visibility = View.GONE
        findViewById<ImageButton>(R.id.buy).visibility = View.GONE
        // The previous-reading button (fabvol) comes back only when this is not the first reading,
        // the same rule that onCreate and refreshVerses follow.
        if (initialIndex != 0 && playFab().getVisibility() != View.VISIBLE) playFab().show()
        if (stopFab().getVisibility() != View.VISIBLE) stopFab().show()
        updatePauseFab(true)

    }


    /**
     * Opens the chapter video in the video app. When no activity takes that intent,
     * AppUtils.openLink opens the short web link with "<book name> <chapter>" as its title.
     */
    private fun openVideo(){
        val videoIntent: Intent = YouTubeIntents.createPlayVideoIntent(this, language)
        try {
            startActivity(videoIntent)
        } catch (ex: ActivityNotFoundException) {
            AppUtils.openLink(this,"https://youtu.be/" + language, bookNameList()[AppUtils.getBookIndex(bookCode)] + " " + chapter)
        }
    }

    // Marks the current plan item as done, then opens the next item or closes the plan day.
    private fun saveAndAdvance() {
        // Marks this reading done under "<plan>_<day>_<position>" before moving on. For example,
        // plan "p1", day 2 and reading 0 store "p1_2_0" = true.
        Log.v("Plano: Salvar ", fontPreference + "_" + bookIndex + "_" + initialIndex)
        preferencesEditor!!.putBoolean(fontPreference+"_"+bookIndex+"_"+initialIndex, true)
        preferencesEditor!!.commit()
        // Moves to the next reading. When that goes past the last one, the else branch steps back
        // so the position stays in range.
        initialIndex++
        if (initialIndex < itemCount) {
            val i: Intent
            if(items!=null) {
                var namecod: String? = null
                if (items != null) {
                    namecod = items!![initialIndex]?.namecod
                }
                // namecod chooses the screen for the next item: "texto", "video", "audio" and
                // "imagem" open their own activities, while "versiculo" or any other value reopens
                // this one.
                i = if (namecod != null) {
                    var i =Intent(this,NewPlanoTexto::class.java)

                    if ("texto".contentEquals(namecod)) {
                        i = Intent(this,DevPlanoTextoActivity::class.java)
                    }
                    if ("versiculo".contentEquals(namecod)) {
                        i = Intent(this,NewPlanoTexto::class.java)
                    }
                    if ("video".contentEquals(namecod)) {
                        i = Intent(this,VideoPlanoActivity::class.java)
                    }
                    if ("audio".contentEquals(namecod)) {
                        i = Intent(this,AudioPlanoActivity::class.java)
                    }
                    if ("imagem".contentEquals(namecod)) {
                        i = Intent(this,ImagemPlanoActivity::class.java)
                    }
                    i
                } else {
                    Intent(this, NewPlanoTexto::class.java)
                }
                // The item list travels with every step, so each screen can keep choosing by
                // namecod.
                i.putParcelableArrayListExtra(
                    ReflexaoTextoActivityAnimation.EXTRA_MODEL,
                    items
                )
            }else{
                i = Intent(this,NewPlanoTexto::class.java)
            }
            // Plan code, day, new position and total are passed so that the next screen resolves
            // the same plan day.
            i.putExtra(
                ReflexaoTextoActivityAnimation.EXTRA_PLANO,
                fontPreference
            )
            i.putExtra(
                ReflexaoTextoActivityAnimation.EXTRA_TAB, bookIndex
            )
            i.putExtra(
                ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, initialIndex
            )
            i.putExtra(
                ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, extraFlags
            )
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // Starts the next screen with the slide animations; the no-animation flag suppresses
            // the default transition. Finishing afterwards keeps only one reading screen on the
            // back stack.
            startActivity(i,
                ActivityOptions.makeCustomAnimation(
                    context, R.anim.anim_slide_in_left,
                    R.anim.anim_slide_out_left
                ).toBundle()
            )
            finish()
        }else{
            // Without typed items, the total is the last day index of the plan's array resource;
            // for example, a 30-entry plan gives 29.
            extraFlags = if(items!=null){
                extraFlags
            }else{
                val labels2: TypedArray = resources.obtainTypedArray(resources.getIdentifier(fontPreference, "array", packageName))
                labels2.length()-1
            }
            Log.v("Plano: Total ", "$extraFlags Tab:Position: " + bookIndex)
            // The plan's reminder alarm is cancelled through openPlanStep only when this was the
            // last day of the plan.
            if(bookIndex==extraFlags) {
                val planCode = fontPreference
                if (planCode != null) {
                    openPlanStep(planCode, "", "", false)
                }
            }
            // Restores the last valid position before the screen closes.
            initialIndex--
            finish()
        }
    }

    /**
     * Only the "ara" version shows this snackbar, whose action opens the shop page. It is shown
     * each time a local file starts playing and after each download.
     */
    private fun showAudioSnackbar(){
        if (versionCode.contentEquals("ara")) {
            try {
                Snackbar.make(
                    findViewById<CoordinatorLayout>(R.id.id_cardview_container),
                    R.string.audio_biblia_falada, Snackbar.LENGTH_LONG
                )
                    .setDuration(-1)
                    .setAction(R.string.conhecer) { view -> onBuyClick(view) }
                    .show()
            }catch (e: Exception){
            }
        }
    }

    /**
     * Opens the notes editor for the selected verses. For each selected row it updates the range
     * text and takes selectedLabel from the first word of the verse's plain text, so with several
     * rows the last one wins. The note saved for that label under
     * "anotacoes_<bookIndex>_<chapter>_<label>" is sent along. The result returns under
     * NOTES_REQUEST_CODE, which reloads the chapter.
     */
    private fun loadNotesForVerses() {
        selectedLabel = ""
        var verse = ""
        var startVerse = ""
        var endVerse = ""
        var temObservation = 0
        for (position in 0 until verseCount) {
            if (verseFlags[position] == 1) {
                if(temObservation == 0){
                    // The first selected verse sets both ends, and later ones replace only the
                    // end. For example, verses 3, 4 and 5 give startVerse "3" and endVerse "3-5".
                    startVerse = "" + (position + 1)
                    endVerse = "" + (position + 1 )
                    temObservation++
                }else{
                    endVerse = startVerse+"-"+(position + 1)
                }
                val temp = planItems!![position].noti
                val spanned: Spanned
                spanned = Html.fromHtml(temp)
                verse = spanned.trim().toString()
                // Splits the plain text on spaces; the first part becomes selectedLabel and the
                // note key.
                val parts = verse.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                selectedLabel = parts[0]
                try {
                    val bundle = Bundle()
                    bundle.putString(
                        FirebaseAnalytics.Param.ITEM_ID,
                        bookCode + "_" + chapter+"_" + selectedLabel
                    )
                    bundle.putString("versionsid", versionCode)
                    analytics!!.logEvent("notes", bundle)
                }catch (e: Exception){
                }
            }
        }
        val savedNote = preferences!!.getString(
            "anotacoes_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + selectedLabel,
            ""
        )
        Log.v("Tomas", "" + selectedLabel)
        // refreshAudioState and refreshVerses both end in refreshVerses. This clears the selection
        // only after the data above has been read from it.
        refreshAudioState()
        refreshVerses()
        val i = Intent(this, AnotacoesNew::class.java)
        i.putExtra("livrod", bookCode)
        i.putExtra("capd", chapter)
        i.putExtra("verd", selectedLabel)
        i.putExtra("shareText", verse)
        i.putExtra("shareText1", endVerse)
        i.putExtra("shareText3", savedNote)
        i.putExtra(
            ReflexaoTextoActivityAnimation.EXTRA_PLANO,
            fontPreference
        )
        i.putExtra(
            ReflexaoTextoActivityAnimation.EXTRA_TAB, bookIndex
        )
        i.putExtra(
            ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, initialIndex
        )
        startActivityForResult(i, NOTES_REQUEST_CODE)
    }

    /**
     * Starts chapter audio, or toggles the audio bar when audio is already playing. Otherwise it
     * checks storage permission, then the NIV purchase rule, and then plays the local mp3 if it
     * exists or downloads it first.
     */
    private fun handleAudioRequest(isSelected: Boolean) {
        try {
            // When the service is not bound yet, reading the lateinit audioService throws, and the
            // catch falls through to the normal start path.
            if (isSelected && audioService != null && audioService.isPlaying()) {
                if(findViewById<LinearLayout>(R.id.bar_audio).visibility == View.VISIBLE){
                    hideAudioBar()
                }else{
                    Log.v("Tomas","Entrei aqui no true")
                    showAudioBar()
                }
                return
            }
        }catch (e: Exception) {
        }
        try {
            val bundle = Bundle()
            bundle.putString(
                FirebaseAnalytics.Param.ITEM_ID,
                bookCode + "_" + chapter
            )
            bundle.putString("versionsid", versionCode)
            analytics!!.logEvent("audioverse", bundle)
        }catch (e: Exception){
        }
        // Text of all verse rows joined with spaces. It is collected only for selected requests
        // and passed on to prepareAudio.
        var verse = ""
        if(isSelected) {
            try {
                for (position in 0 until verseCount) {
                    verse = verse + " " + planItems!![position].noti
                }
            }catch (e: Exception){
            }
        }
        // On API 23 and above, a missing read-storage grant leads to requestStoragePermission and
        // nothing plays. A grant later calls playAudio(true) again.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED // Permission is not granted
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        ) {
            requestStoragePermission()
        } else {
            Log.i(TAG, "STORAGE permission has already been granted. Displaying Storage preview.")
            Log.i(TAG,versionCode+" "+bookCode+" "+nivPurchased)
            // NIV audio plays without purchase only for books 01O and 40N. Other books need the
            // "compra_niv" purchase; otherwise the purchase dialog opens and nothing plays.
            if(versionCode.contentEquals("niv") && bookCode.contentEquals("01O") != true &&  bookCode.contentEquals("40N") != true && nivPurchased == false) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(getString(R.string.nivbuydialogtext))
                    .setTitle(getString(R.string.nivbuydialogtitle))
                    .setCancelable(true)
                    .setPositiveButton(
                        getString(
                            R.string.nivbuydialogviewprice
                        )
                    ) { di, i -> startNivLiveBuy(this, di, i) }
                    .setNegativeButton(getString(R.string.cancel)) { di, i ->
                        onDialogDismiss(di, i)
                    }
                builder.show()
            }else{
                Log.i(TAG,"Audio comprado")
                val path: File? = getExternalFilesDir(null)
                // This is the same path that playAudio and DownloadAudioTask use: <external
                // files>/<package>/<version>/mp3/<book>_<chapter>.mp3, for example
                // .../acf/mp3/01O_1.mp3.
                val folder = File(path, "/$packageName/$versionCode/mp3/" + bookCode +"_" + chapter + ".mp3")
                if (folder.exists()) {
                    showAudioSnackbar()
                    playAudio()
                } else {
                    prepareAudio(versionCode, verse)
                }
            }
        }
        // Clears the selection whichever branch ran.
        refreshAudioState()
        refreshVerses()
    }

    /**
     * Without a connection it shows a non-cancelable dialog whose close button only dismisses it.
     * Otherwise it builds the remote mp3 address from AppUtils.getBaseUrl, the version field and
     * "<book>_<chapter>.mp3". It then starts DownloadAudioTask, which calls playAudio when done.
     */
    private fun prepareAudio(versionCode: String, verse: String) {
        if (!isNetworkAvailable()){ // Check if the network is available
            Log.d("Pergunta","11")
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage(getString(R.string.isdownload)).setCancelable(false)
                .setNegativeButton(getString(R.string.close)) { di, i -> onCancelClick(di, i) }
            val dialog: Dialog = builder.create()
            dialog.show()
        }else {
            currentLanguage = AppUtils.getBaseUrl()+"/audio/"
            val temp = currentLanguage+this.versionCode+"/16/"+bookCode +"_" + chapter + ".mp3"
            Log.d("Pergunta:", temp)
            DownloadAudioTask().execute(temp)
        }
    }

    /**
     * Alias for scrollNotas, the apostolica note panel.
     */
    private val scrollnotas: ScrollView get() = scrollNotas
    private var planDay: Int? = null
    /**
     * Alias for verse, the first verse of the current reading.
     */
    private var selectedVerse: Int get() = verse; set(value) { verse = value }

    private var apostolicaDbHelper: ApostolicaDbHelper? = null

    /**
     * Despite the name, holds the first verse of each reading of the day, indexed by reading
     * position. It is set through setPlanStartVerses in onCreate.
     */
    lateinit var verseTimesStart: Array<Int?>
    /**
     * Last verse of each reading of the day, parallel to verseTimesStart.
     */
    lateinit var verseTimesEnd: Array<Int?>
    /**
     * For each verse, the number of <n> note markers in the NIV text. Entries stay null for other
     * versions, so they are read only when versionCode is "niv".
     */
    lateinit var verseNoteCounts: Array<Int?>

    lateinit var verseTextArray: Array<String>
    lateinit var verseNoteArray: Array<String>

    /**
     * Buttons of the colour panel: saved custom colours, then seven named colours, then "more".
     * loadMarkers builds them once, and toggleVerse marks the one matching the tapped verse's
     * colour.
     */
    private var colorButtons: ArrayList<ColorButton> = ArrayList()

    private var backupManager: BackupManager? = null
    private var cores: String? = null
    /**
     * First verse of the current reading, 1-based. onActivityResult may replace it with "veredit";
     * LoadBibleTask clamps it to the chapter and scrolls to it.
     */
    private var verse = 1
    /**
     * Last verse of the current reading. Row indexes from verse-1 up to audioLimit-1 show the
     * audio bar; for example, verse 3 and audioLimit 5 mark rows 2, 3 and 4.
     */
    private var audioLimit = 1

    /**
     * Starts the service on the local mp3 and reads the verse times from it, after stopping any
     * running playback. The mp3's album tag holds the comma-separated times, which go to
     * loadVerseTimes; it waits for playback before building the player. When there is no file, an
     * error dialog opens. Everything is inside one try, so if the service is not bound yet the
     * first isPlaying call throws and nothing happens.
     */
    private fun playAudio() {
        try {
            if (audioService.isPlaying()) {
                audioService.pausePlayback()
                audioService.stopPlayback()
                refreshVerses()
            }
            val filepathfile = File(
                getExternalFilesDir(null),
                "/$packageName/$versionCode/mp3/${bookCode}_$chapter.mp3"
            )
            if (filepathfile.exists()) {
                // The service receives the file path relative to the external files directory, the
                // title "<book name> - <chapter>", the book under key "01O", the chapter under key
                // "1" and the stored speed. The action "action_play" tells it to start.
                startService(
                    Intent(context, AudioPlaybackService::class.java).apply {
                        putExtra(
                            "audio_url",
                            "/$packageName/$versionCode/mp3/${bookCode}_$chapter.mp3"
                        )
                        putExtra(
                            "title_url",
                            bookNames[AppUtils.getBookIndex(bookCode)] + " - ${chapter}"
                        )
                        putExtra("01O", bookCode)
                        putExtra("1", chapter)
                        putExtra("speed", volumeLevel)
                        action = "action_play"
                    }
                )
                // The retriever is released in finally. If it cannot read the file, the error
                // reaches the outer catch after playback has already started, so audio plays
                // without the full player.
                val mediaMetadataRetriever = MediaMetadataRetriever()
                val timeverses = try {
                    mediaMetadataRetriever.setDataSource(
                        this@NewPlanoTexto,
                        Uri.fromFile(filepathfile)
                    )
                    // the album tag holds the verse times
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
                } finally {
                    mediaMetadataRetriever.release()
                }
                // A file without an album tag never reaches loadVerseTimes, so the full player is
                // not built for it.
                timeverses?.let { loadVerseTimes(it) }
            } else {
                val alertDialog: AlertDialog.Builder? =
                    context!!.let { AlertDialog.Builder(it) }
                alertDialog
                    ?.setMessage(getString(R.string.audio_error))
                    ?.setCancelable(true)
                    ?.setPositiveButton(
                        getString(R.string.close)
                    ) { dialog, _ -> dialog.cancel() }
                val alert: AlertDialog? = alertDialog?.create()
                alert?.show()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Opens the colour panel for a new selection. For the apostolica version, the note panel opens
     * too when the tapped verse has a note. The reading navigation buttons are hidden while the
     * panel is open, and refreshVerses brings them back.
     */
    private fun showControls(index: Int) {
        if (hscrollcores.visibility == View.GONE) {
            hscrollcores.visibility = View.VISIBLE
            if (versionCode == "apostolica") {
                if (verseNotes()[index] != null) {
                    scrollnotas.visibility = LinearLayout.VISIBLE
                }
            }
        }

        if (previousFab().visibility == View.VISIBLE) {
            previousFab().hide()
            previousFab().isClickable = false
        }
        if (nextFab().visibility == View.VISIBLE) {
            nextFab().hide()
            nextFab().isClickable = false
        }
        showNavigation(false)
    }

    /**
     * Clears the selection and restores rows and panels. Each flagged row gets back its stored
     * colour (replacing the grey selection), NIV rows get their marker text, and every row gets
     * the audio-bar range of the reading; then the flag is reset. After the adapter refresh, the
     * colour and note panels close and the navigation buttons return, unless optionsLayout is
     * open.
     */
    private fun refreshVerses() {
        try {
            for (i in 0 until verseCount) {
                // Only flagged rows are rebuilt. Callers that reset radif first, such as
                // applyMarkerColor, therefore keep the colours they just wrote.
                if (radif[i] == 1) {

                    if (versionCode == "niv") {
                        if (verseNoteCounts()[i]!! > 0) {
                            planItems!![i].let {
                                it.noti = nivTexts()[i]
                                it.notiHTML = HtmlCompat.fromHtml(nivTexts()[i].toString(), 0)
                            }
                        }

                    }

                    // A missing key gives "", which AppUtils maps to the row's unhighlighted
                    // colours.
                    cores = preferences!!.getString(
                        "cores_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (i + 1),
                        ""
                    )

                    planItems!![i].run {
                        this.cores = this@NewPlanoTexto.cores

                        this.getBookmarkBack = AppUtils.getMarkerColor(
                            this.cores,
                            context
                        )
                        this.getTextColor = AppUtils.getMarkerTextColor(
                            this.cores,
                            context,
                            colorIndex
                        )

                        // The bar stays on the reading's range; for example, verse 3 and
                        // audioLimit 5 keep it on row indexes 2 to 4.
                        if (i < audioLimit && verse - 1 <= i) {
                            this.audiobar = View.VISIBLE
                        } else {
                            this.audiobar = View.INVISIBLE
                        }

                    }
                    radif[i] = 0
                }
            }
            // An exception in the row loop, for example while planItems is still empty, skips this
            // refresh but still reaches the panel reset below.
            adapter!!.notifyDataSetChanged()
        } catch (ignored: Exception) {

        }
        try {

            if (hscrollcores.visibility == View.VISIBLE) {
                hscrollcores.visibility = View.GONE
                if (versionCode == "apostolica") {
                    scrollnotas.visibility =
                        LinearLayout.GONE
                }
            }

            // This runs right after the panel is hidden above, so the button restore is reached
            // unless optionsLayout is visible.
            if (hscrollcores.visibility == View.GONE) {
                if (findViewById<LinearLayout>(R.id.optionsLayout).visibility == View.GONE) {
                    if (previousFab().visibility == View.GONE) {
                        previousFab().show()
                        previousFab().isClickable = true
                    }
                    if (nextFab().visibility == View.GONE) {
                        nextFab().show()
                        nextFab().isClickable = true
                    }
                    showNavigation(true)
                }
            }

            // The first reading has no previous reading, so its button stays hidden.
            if (initialIndex == 0) previousFab().hide()
            // Rebuilds the menu so the book and chapter buttons show the current values.
            invalidateOptionsMenu()
        } catch (ignored: Exception) {
        }

    }


    /**
     * Opens the previous reading of the day and finishes this screen. The target screen is chosen
     * by namecod, as in saveAndAdvance, and nothing is marked done. On the first reading the index
     * drops below zero and nothing is opened.
     */
    private fun goToPreviousPage() {
        initialIndex--
        val getItemsType: String?

        if (initialIndex >= 0) {

            var intent: Intent
            if (items != null) {
                getItemsType = items!![initialIndex]?.namecod
                if (getItemsType != null) {
                    intent = Intent(this, NewPlanoTexto::class.java)
                    if ("texto" == getItemsType) {
                        intent = Intent(this, DevPlanoTextoActivity::class.java)
                    }
                    if ("versiculo" == getItemsType) {
                        intent = Intent(this, NewPlanoTexto::class.java)
                    }
                    if ("video" == getItemsType) {
                        intent = Intent(this, VideoPlanoActivity::class.java)
                    }
                    if ("audio" == getItemsType) {
                        intent = Intent(this, AudioPlanoActivity::class.java)
                    }
                    if ("imagem" == getItemsType) {
                        intent = Intent(this, ImagemPlanoActivity::class.java)
                    }
                } else intent = Intent(this, NewPlanoTexto::class.java)

                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, items)
            } else intent = Intent(this, NewPlanoTexto::class.java)

            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, fontPreference)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, bookIndex)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, initialIndex)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
            finish()


        }
    }

    /**
     * Stores one bookmark per selected verse and offers undo. The key is
     * "bookmark_<bookIndex>_<chapter>_<n>", where n is the first word of the verse text cut at
     * "-", and the value is "<book name> <chapter>: <text>". For example, text starting "5-6" in
     * chapter 2 gives a key ending in "_2_5".
     */
    private fun saveBookmarks() {
        var numerosversiculos = ""
        // raditeste remembers which rows were saved, because the selection flags are cleared
        // before the undo action can run.
        val raditeste = IntArray(radif.size)


        (0 until verseCount).forEach {
            raditeste[it] = 0
            if (radif[it] == 1) {

                val capVerses: String =
                    Html.fromHtml(planItems!![it].noti).toString()

                //splits string by blank space and takes only the first element from the array
                val versiculosvetor = capVerses.trim().split(" ".toRegex())
                    .dropLastWhile { word -> word.isEmpty() }.toTypedArray()
                numerosversiculos = versiculosvetor[0].trim()

                //split das strings num array para capturar o numero do versiculo sem hifen
                val numero2vers = numerosversiculos.split("-".toRegex())
                    .dropLastWhile { part -> part.isEmpty() }.toTypedArray()

                val value =
                    bookNames[AppUtils.getBookIndex(bookCode)] + " " + chapter + ": " + capVerses
                preferencesEditor!!.putString(
                    "bookmark_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + numero2vers[0],
                    value
                )
                preferencesEditor!!.commit()
                // Tells the backup service that the preferences changed, so the bookmarks are part
                // of the next backup.
                backupManager!!.dataChanged()
                raditeste[it] = 1


                // marcar verso
                try {
                    val params = Bundle()
                    params.putString(
                        FirebaseAnalytics.Param.ITEM_ID,
                        bookCode + "_" + chapter + "_" + numero2vers[0]
                    )
                    params.putString("versionsid", versionCode)
                    analytics!!.logEvent("bookmark", params)
                } catch (ignored: Exception) {
                }


            }
        }

        //instantiate snackbar with undo
        Snackbar.make(
            findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
            getString(R.string.bookmarkm),
            Snackbar.LENGTH_LONG
        )
            .setAction(getString(R.string.undo)) {
                (0 until verseCount).forEach {
                    // Undo rebuilds the same key from the row text as it is at that moment and
                    // removes it. The key matches only while the row text still gives the same
                    // first word.
                    if (raditeste[it] == 1) {

                        val capVerses = Html.fromHtml(planItems!![it].noti)
                            .toString().trim()

                        //splits string by blank space and takes only the first element from the array
                        val versiculosvetor =
                            capVerses.split(" ".toRegex())
                                .dropLastWhile { word -> word.isEmpty() }.toTypedArray()
                        val numerosversiculosUndo =
                            versiculosvetor[0].trim()

                        //split das strings num array para capturar o numero do versiculo sem hifen
                        val numero2vers =
                            numerosversiculosUndo.split("-".toRegex())
                                .dropLastWhile { part -> part.isEmpty() }.toTypedArray()

                        preferencesEditor!!.remove(
                            "bookmark_" + AppUtils.getBookIndex(
                                bookCode
                            ) + "_" + chapter + "_" + numero2vers[0]
                        )
                        preferencesEditor!!.commit()
                        backupManager!!.dataChanged()
                        raditeste[it] = 0
                    }
                }
            }
            .setDuration(-1)
            .show()
        // finishVerseAction already ends in refreshVerses. The second call finds nothing selected
        // and only repeats the panel reset.
        finishVerseAction()
        refreshVerses()
    }

    /**
     * Copies the selected verses to the clipboard as "<book name> <chapter>: <texts>", followed by
     * a link to the version, book, chapter and first selected verse, and then clears the
     * selection.
     */
    private fun copyVerses() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var copyverse = ""
        var anchor = "1"
        val appName = getString(R.string.app_name)
        var last = true

        val niv = versionCode.contentEquals("kja")
        if (versionCode == "apostolica") {
            val apoBibleMenu = getString(R.string.apo_biblia_menu)
        }
        for (i in 0 until verseCount) {
            if (radif[i] == 1) {
                copyverse += " " + Html.fromHtml(planItems!![i].noti).toString().trim()
                if (last) {
                    // anchor is the 1-based index of the first selected row; for example, rows 4
                    // and 6 selected give "5".
                    anchor = "" + (i + 1)
                    last = false
                }
                if (versionCode == "niv") {
                    if (verseNoteCounts()[i]!! > 0) {

                        // For NIV verses with notes, the note bodies are dropped from the text
                        // gathered so far: "love {note} you" becomes "love {} you", then "love
                        // you", then "love you".
                        var limpar = copyverse.replace("(?<=\\{).*?(?=\\})".toRegex(), "")

                        limpar = limpar.replace("\\{\\}".toRegex(), "")

                        limpar = limpar.replace("  ".toRegex(), " ")

                        copyverse = limpar
                    }
                }

                try {
                    val params = Bundle()
                    params.putString(
                        FirebaseAnalytics.Param.ITEM_ID, bookCode + "_" + chapter + "_" + (i + 1)
                    )
                    params.putString("versionsid", versionCode)
                    analytics!!.logEvent("copyverse", params)
                } catch (ignored: Exception) {
                }

            }

        }

        copyverse = copyverse.replace("\uD83D\uDCAC", "").trim()

        // The link ends in version, book, chapter and anchor, so it points at the first copied
        // verse.
        val linkin = "\n https://bible-app.example/app/$versionCode/$bookCode/$chapter/$anchor"

        copyverse =
            bookNames[AppUtils.getBookIndex(bookCode)] + " " + chapter + ":" + copyverse + linkin

        // The clip label is the versiculo string resource; only the text is pasted.
        val clip = ClipData.newPlainText(getString(R.string.versiculo), copyverse)

        clipboard.setPrimaryClip(clip)

        //instantiate snackbar
        Snackbar.make(
            findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
            getString(R.string.copiarm),
            Snackbar.LENGTH_LONG
        ).show()
        finishVerseAction()
        refreshVerses()
    }

    /**
     * Positive button of the NIV purchase dialog in handleAudioRequest; the dialog arguments are
     * not read.
     */
    private fun openNivLiveBuy(dialog: DialogInterface, which: Int) {
        if ("mulher" == "huaapp") {
            startActivity(
                Intent(
                    this,
                    Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp")
                )
            )
        } else {
            startActivity(Intent(this, NivLiveBuyActivity::class.java))
        }
    }

    private fun cancelDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    /**
     * Sets "tabcapo" to 1 and opens LivroActivity for result 500. That result goes through
     * onActivityResult to the Facebook callback manager.
     */
    private fun openLivroActivity(view: View) {
        preferencesEditor!!.putInt("tabcapo", 1)
        preferencesEditor!!.commit()
        try {
            startActivityForResult(Intent(this, LivroActivity::class.java), 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Target of the 50 ms Runnable posted by checkPlayback. markVerseTimes calls checkPlayback
     * again, which keeps the tick loop going. The label shows minutes and the remaining seconds:
     * 75500 ms gives 1 minute and 75 - 60 = 15 seconds, shown as "01:15".
     */
    private fun showAudioPosition(timesa: Array<String>, position: Int) {
        markVerseTimes(timesa)
        findViewById<SeekBar>(R.id.audio_seekbar).progress = position
        val timeView = findViewById<TextView>(R.id.audio_time)
        val millis = position.toLong()
        timeView.text = String.format(
            Locale.ENGLISH,
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(millis),
            TimeUnit.MILLISECONDS.toSeconds(millis) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        )
    }

    private fun reloadVerseTimes(timeverses: String) {
        loadVerseTimes(timeverses)
    }


    private val textnotas: TextView get() = notesText
    private var aplicou: Int? = null
    private var first_selected: Int? = null
    lateinit var chapterIndexes: Array<Int?>
    private var group_pos: Int = 0
    private var cards: ArrayList<CardModel>? = null
    private var textItems: List<String>? = null
    private var addonsDownloaded: Boolean = false
    /**
     * Opens the language screen for result 500 with the slide-up animation; a failure to start it
     * is ignored.
     */
    private val onLangClick = View.OnClickListener {
        try {
            startActivityForResult(Intent(this, LangNewActivity::class.java), 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (e: Exception) {
        }
    }

    /**
     * Opens LivroActivity for result 500 without setting "tabcapo".
     */
    private val versionListener = View.OnClickListener {
        try {
            startActivityForResult(Intent(this, LivroActivity::class.java), 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (e: Exception) {
        }
    }

    /**
     * Copies the apostolica note panel text with a passage label, book name and chapter in front
     * and the apo_biblia_menu name after it; the marker pair is removed.
     */
    private fun copyNotes(){
        var notes = textnotas.text.toString()
        val clipboard =
            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var cont = getString(R.string.apo_biblia_menu)

        val clip = ClipData.newPlainText(getString(R.string.apo_biblia_menu), "Explicação da passagem "+bookNames[AppUtils.getBookIndex(bookCode)] + " "+chapter+":"+notes.replace("\uD83D\uDCAC","") + " - " + cont)
        clipboard.setPrimaryClip(clip)
        val root = findViewById<CoordinatorLayout>(R.id.coordinator)
        val snackbar = Snackbar.make(root, getString(R.string.copiarm), Snackbar.LENGTH_LONG)
        snackbar.show()
        clearSelection()
        refreshVerses()
    }

    /**
     * Builds the share text for the selected verses and opens showShareDialog. The text is "<book
     * name> <chapter>: <verses>", with the app name appended for the dialog's full text, and NIV
     * note bodies are removed as in copyVerses. first_selected keeps the 0-based index of the
     * first selected row for ShareTask, and error is passed on as the dialog's image flag.
     */
    private fun updateNotes( error: Boolean = false ){
        var peri = ""
        var notePressed2 = ""
        first_selected = 0
        var pos = 0
        var firstIsSelected = false
        while( pos < verseCount ) {
            if( radif[pos] == 1 ) {
                notePressed2 = notePressed2 + " " + Html.fromHtml(verseObjects!![pos].noti).toString()
                    .trim()

                /* Selected verses */
                if (notePressed2 == "")
                    peri = "" + (pos + 1)
                else
                    peri = peri + ";" + (pos + 1)

                if( versionCode!! == "niv" ) {
                    if( verseNoteCounts[pos]!! > 0 ) {
                        notePressed2 = Regex("(?<=\\{).*?(?=\\})").replace(notePressed2, "")
                        notePressed2 = Regex("\\{\\}").replace(notePressed2, "")
                        notePressed2 = Regex("  ").replace(notePressed2, " ")
                    }
                }

                if (!firstIsSelected) {
                    firstIsSelected = true
                    first_selected = pos
                }
            }
            pos++
        }
        var cont = getString(R.string.app_name)
        // The name appended to the share text changes for the kja and apostolica versions.
        if(versionCode!! == "kja"){
            cont = "Bíblia KJA Offline"
        }
        if(versionCode!! == "apostolica"){
            cont = getString(R.string.apo_biblia_menu)
        }

        val sharenotePressed = bookNames[AppUtils.getBookIndex(bookCode)] + " "+chapter+":"+notePressed2.replace("\uD83D\uDCAC","") + " - " + cont
        val notePressed = bookNames[AppUtils.getBookIndex(bookCode)] + " "+chapter+":"+notePressed2.replace("\uD83D\uDCAC","")
        // The selection is cleared before the dialog opens. The dialog works only from the strings
        // built here and from first_selected.
        clearSelection()
        invalidateOptionsMenu()
        showNoteDialog(sharenotePressed, bookCode, chapter, first_selected!!, peri, notePressed, error)
    }

    /**
     * Jumps to the start of the previous verse. The times are verse end times in seconds, so the
     * verse playing is at the first i whose time exceeds the position, and the previous verse
     * starts at times[i-2]. With times 5.0, 12.3 and 20.1 at 14 s, i is 2 and the seek goes to
     * 5000 ms. In the first verse nothing happens, and in the second it seeks to 0. Past the last
     * time, or with "naotem" (which fails to parse), it returns without seeking.
     */
    private fun seekBackward(timesa: Array<String>) {
        var position = audioService.getCurrentPosition()
        var endTime = position.toDouble()
        var ntime = 0.0
        try {
            endTime *= 0.001
            var i = 0
            while (true) {
                if (i >= timesa.size) {
                    return
                }
                val tnum = java.lang.Double.valueOf(timesa[i].toString())
                if (endTime < tnum) { // Procura versículo atual
                    if (i < 1) {
                        return
                    }
                    if (i == 1) {
                        audioService.seekTo(0)
                        return
                    }
                    // Start of the verse before the current one
                    ntime = timesa[i - 2].toString().toDouble()
                    break
                }
                i++
            }
        } catch (e: Exception) {
            return
        }

        try {
            // Converts seconds back to the milliseconds the service expects.
            ntime *= 1000.0
            audioService.seekTo(ntime.toInt())
        } catch (e: Exception) {
        }
    }

    /**
     * Jumps to the start of the next verse, which is the end time of the current one. With times
     * 5.0, 12.3 and 20.1, a position of 8 s finds i = 1 and seeks to 12300 ms. In the last verse
     * (14 s) it returns, because there is no next verse. Entries equal to "naotem" are skipped.
     */
    private fun seekForward(timesa: Array<String>) {
        var position = audioService.getCurrentPosition()
        var endTime = position.toDouble()
        var ntime = 0.0

        try {
            endTime *= 0.001
            var found = false
            /* Scan for current verse */
            for (i in timesa.indices) {
                val stime = timesa[i]
                if (!stime?.contentEquals("naotem")!!) {
                    val tnum = java.lang.Double.valueOf(timesa[i].toString())
                    if (endTime < tnum) {
                        if (i < timesa.size - 1) {
                            ntime = timesa[i].toString().toDouble()
                            found = true
                            break
                        } else {
                            return
                        }
                    }
                }
            }
            // When no end time is past the position, playback is after the last verse and nothing
            // changes.
            if (!found) {
                return
            }
        } catch (e: Exception) {
            return
        }

        try {
            ntime *= 1000.0
            audioService.seekTo(ntime.toInt())
        } catch (e: Exception) {
        }
    }

    /**
     * Pauses or resumes the service and swaps both play icons. Resuming restarts checkPlayback
     * through setTimes, because the tick loop stops posting while the player is paused.
     */
    private fun togglePlayback(timesa: Array<String>) {
        audioService.getCurrentPosition()

        if (audioService.isPlaying()) {
            findViewById<ImageButton>(R.id.playButton).setImageResource(R.drawable.ic_play_arrow_black_24dp)
            findViewById<ImageButton>(R.id.playButton2).setImageResource(R.drawable.ic_play_arrow_black_24dp)
            audioService.pausePlayback()
        } else {
            findViewById<ImageButton>(R.id.playButton).setImageResource(R.drawable.ic_pause_black_24dp)
            findViewById<ImageButton>(R.id.playButton2).setImageResource(R.drawable.ic_pause_black_24dp)
            try {
                audioService.startPlayback()
                setTimes(timesa)
            } catch (e: IllegalStateException) {
                audioService.pausePlayback()
            }

        }
    }

    /**
     * Builds notes, the apostolica note text for each verse of the chapter, from
     * <files>/unzipFolder/files/notas/<book>.json. Each JSON object has cap, veri, verf and texto,
     * and only objects for the current chapter are kept. It runs on LoadBibleTask's background
     * thread through refreshPlayer while verseCursor is still open, because it takes its size from
     * the cursor. A missing file is logged and leaves every entry null.
     */
    private fun loadSavedNotes() {
        val notas = ArrayList<Int>()
        val notas2 = ArrayList<Int>()
        val nota3 = ArrayList<String>()

        var notaa: String? = null

        try {
            val directory = filesDir.toString() + "/unzipFolder/files/notas"
            val file = File("$directory/$bookCode.json")

            val stream = FileInputStream(file)

            val buffer = ByteArray(stream.available())
            stream.read(buffer)
            stream.close()

            notaa = String(buffer)

            // A parse error stops reading at that object. Objects gathered before it are still
            // used, because notaa is already set.
            val jsonArray = JSONArray(notaa)

            var i = 0
            while (i < jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val cap2 = jsonObject.getString("cap")
                val numCap2 = cap2.toInt()
                if (numCap2 == chapter) {
                    val veni = jsonObject.getString("veri")
                    val num2i = veni.toInt()
                    notas.add(num2i)

                    val verf = jsonObject.getString("verf")
                    val num2f = verf.toInt()
                    notas2.add(num2f)

                    val texto = jsonObject.getString("texto")
                    nota3.add(texto)
                }
                i++
            }
        } catch (e: Exception) {
            Log.v("Pergunta Apo:", e.getLocalizedMessage())
        }

        // One slot per verse row of the cursor; slots stay null for verses without a note.
        notes = arrayOfNulls(cursor!!.count)

        var i = 0
        var p = cursor!!.count

        while (i < p) {

            // Skip if there are no notes in JSON
            if (notaa != null) {

                // Check if current verse has note then add note to display string
                var v = 0
                var obs = notas.size
                while (v < obs) {
                    // When veri equals verf, the note covers one verse and is labelled "v : text".
                    // Otherwise every verse from veri to verf gets "veri-verf : text". Later notes
                    // go above earlier ones: {2,2,"A"} then {1,3,"B"} give verse 2 the text "1-3 :
                    // B\n2 : A".
                    if (notas2[v] == notas[v]) {
                        if (i + 1 == notas[v]) {
                            if (notes[i] == null)
                                notes[i] = notas[v].toString() + " : " + nota3[v]
                            else
                                notes[i] = notas[v].toString() + " : " + nota3[v] + "\n" + notes[i]

                        }
                    } else {
                        // Note spans a verse range
                        if (notas[v] <= notas2[v]) {
                            // A range where veri is greater than verf adds nothing.
                            var r = notas[v]
                            while (r <= notas2[v]) {
                                if (i + 1 == r) {

                                    if (notes[i] == null)
                                        notes[i] = notas[v].toString() + "-" + notas2[v].toString() + " : " + nota3[v]
                                    else
                                        notes[i] = notas[v].toString() + "-" + notas2[v].toString() + " : " + nota3[v] + "\n" + notes[i]

                                }

                                r++
                            }
                        }
                    }
                    ++v
                }
            }

            ++i
        }
    }


    /**
     * Handles a tap on row pos through PlanoTouchListener. A selected row gets back its stored
     * colour and NIV marker text. An unselected row is flagged and shown grey ("cinza"); it also
     * shows NIV notes written out, updates the apostolica note panel and preselects the colour
     * button that matches its stored colour. When no row stays selected, clearSelection resets the
     * panels.
     */
    private fun toggleVerse(pos: Int ) {
        Log.d("Pergunta", "Cheguei no inicio 0")
        try {
            Log.d("Pergunta", "Cheguei no inicio")
            invalidateOptionsMenu()

            if( pos <= verseCount ) {
                if( radif[pos] == 1 ) {
                    if( versionCode!! == "niv" ) {
                        if( verseNoteCounts[pos]!! > 0 ) {
                            // Deselecting switches the NIV row back to the marker form.
                            verseObjects!![pos].noti = formattedNotes[pos]
                            verseObjects!![pos].notiHTML = HtmlCompat.fromHtml(formattedNotes[pos].toString(), 0)
                        }
                    }

                    cores = preferences!!.getString("cores_" + AppUtils.getBookIndex(bookCode) +
                            "_" + chapter + "_" + (pos+1), "")
                    verseObjects!![pos].cores = cores
                    verseObjects!![pos].getBookmarkBack = AppUtils.getMarkerColor(cores, context)
                    verseObjects!![pos].getTextColor = AppUtils.getMarkerTextColor(cores, context, colorIndex)
                    radif[pos] = 0
                } else {
                    radif[pos] = 1

                    if( versionCode!! == "niv" ) {
                        if( verseNoteCounts[pos]!! > 0 ) {
                            // Selecting switches the NIV row to the written-out notes.
                            verseObjects!![pos].noti = plainNotes[pos]
                            verseObjects!![pos].notiHTML = HtmlCompat.fromHtml(plainNotes[pos].toString(), 0)
                        }
                    }

                    if(versionCode!! == "apostolica"){
                        // Locked content shows the purchase text instead of the note.
                        if (AppUtils.canOpenContent(bookCode, apostolicaPurchased)) {
                            textnotas.setText(notes[pos])
                        } else {
                            textnotas.setText(getString(R.string.apobuydialogtext) + "\n")
                        }
                        scrollnotas.scrollTo(0, 0)
                        // The panel is hidden when the verse has no note; showControls opens it
                        // only when a note exists.
                        if(notes[pos]==null){
                            scrollnotas.visibility = View.INVISIBLE
                        }
                    }

                    showControls( pos )

                    cores = preferences!!.getString("cores_" + AppUtils.getBookIndex(bookCode) +
                            "_" + chapter + "_" + (pos+1), "")
                    // Preselects the colour already stored for the verse. Tapping that colour
                    // again in applyMarkerColor then removes it.
                    for (i in 0 until colorButtons.size) {
                        colorButtons[i].selButton = colorButtons[i].intCor == AppUtils.getMarkerColor(cores, this)
                    }
                    findViewById<RecyclerView>(R.id.colorList).adapter?.notifyDataSetChanged()
                    // Grey marks the selection on screen only. It is never stored, and
                    // refreshVerses puts the stored colour back.
                    verseObjects!![pos].cores = "cinza"
                    verseObjects!![pos].getBookmarkBack = AppUtils.getMarkerColor(verseObjects!![pos].cores, context)
                    verseObjects!![pos].getTextColor = AppUtils.getMarkerTextColor(verseObjects!![pos].cores, context, colorIndex)
                }


            }
            /* Notify RecyclerView of updated items */
            verseAdapter!!.notifyDataSetChanged()

            /* If no selections exist, clear all */
            var selected = 0


            var i = 0
            while( i < verseCount ) {
                if( radif.get(i) == 1 ) {
                    selected = 1
                    break
                }
                i++

            }
            // With nothing left selected, the panels close and the navigation buttons return.
            if( selected == 0 ) {
                clearSelection()
            }

            Log.d("Pergunta", "Cheguei no final")
        } catch (e: Exception) {
            Log.d("Pergunta", "Error pos = " + e.localizedMessage)
        }
    }

    /**
     * Creates the adapter over verseObjects, the list LoadBibleTask later fills.
     */
    private fun setupAdapter() {
        /* RecyclerView for loading verse view for each verse */
        verseAdapter = VerseAdapter(verseObjects, this)

        // PlanoTouchListener sends taps and swipes back to audioService(pos), adapter() and
        // fabVideo().
        verseAdapter!!.setOnVerseClickListener(PlanoTouchListener(this))

        /* Attach RecyclerView adapter */
        findViewById<RecyclerView>(R.id.RecycleViewFragment).adapter = verseAdapter
    }
    private var scrollView: ScrollView? = null
    private var isEditing = false
    lateinit var planTitle: String
    lateinit var planText: String
    private val downloadManager: MutableList<VerseView>? get() = getVerseList(this)
    private var isLoaded = false
    private var pendingIndex: Int? = null
    lateinit var labels: Array<String>
    private var isFirst = false
    private var isActive = false
    // Array of fonts to be loaded.
    private var typefaces = arrayOf(
        Typeface.DEFAULT,
        Typeface.MONOSPACE,
        Typeface.SANS_SERIF,
        Typeface.SERIF
    )
    private var defaultCode = "01O"
    /**
     * Builds the colour panel once: custom colours from the "coresCustom" set, then seven fixed
     * colours, then the "more" entry. Each label is the user's saved name ("MarkerAmarelo" and so
     * on, or "namemarker_<hex>") or else the default string. Picking an entry calls
     * applyMarkerColor.
     */
    private fun loadMarkers() {
        // Recuperar as ancotações salvas
        val markerYellow = preferences!!.getString("MarkerAmarelo", getString(R.string.amarelo))
        val markerRed = preferences!!.getString("MarkerVermelho", getString(R.string.vermelho))
        val markerGreen = preferences!!.getString("MarkerVerde", getString(R.string.verde))
        val markerBlue = preferences!!.getString("MarkerAzul", getString(R.string.azul))
        val markerOrange = preferences!!.getString("MarkerLaranja", getString(R.string.laranja))
        val markerPink = preferences!!.getString("MarkerRosa", getString(R.string.rosa))
        val markerViolet = preferences!!.getString("MarkerRoxo", getString(R.string.roxo))

        // retorna a lista salva
        val set = preferences!!.getStringSet("coresCustom", HashSet())

        // The stored set has no defined order, so custom colours can appear in any order.
        val list: MutableList<String> = set!!.toMutableList()

        //Filtra as cores da lista
        for (i in 0 until list.size) {
            //Verifica se tem nome salvo para essa cor
            val markerCustom = preferences!!.getString("namemarker_" + list[i], list[i])
            try {
                // Each entry is a hex code without "#"; for example, "FF8800" is parsed as
                // "#FF8800". A code that does not parse is skipped.
                colorButtons.add(ColorButton(list[i], Color.parseColor("#" + list[i]), markerCustom, false, false))
            } catch (e: IllegalArgumentException) {
                // Invalid colour codes are skipped
            }

        }

        colorButtons.add(ColorButton("amarelo", resources.getColor(R.color.anotacoes_bible_offline_amarelo), markerYellow, false, false))
        colorButtons.add(ColorButton("vermelho", resources.getColor(R.color.anotacoes_bible_offline_vermelho), markerRed, false, false))
        colorButtons.add(ColorButton("verde", resources.getColor(R.color.anotacoes_bible_offline_verde), markerGreen, false, false))
        colorButtons.add(ColorButton("azul", resources.getColor(R.color.anotacoes_bible_offline_azul), markerBlue, false, false))
        colorButtons.add(ColorButton("laranja", resources.getColor(R.color.anotacoes_bible_offline_laranja), markerOrange, false, false))
        colorButtons.add(ColorButton("rosa", resources.getColor(R.color.anotacoes_bible_offline_rosa), markerPink, false, false))
        colorButtons.add(ColorButton("roxo", resources.getColor(R.color.anotacoes_bible_offline_roxo), markerViolet, false, false))
        val markerMore = getString(R.string.more)
        // The "more" entry comes last and opens the colour screen instead of applying a colour.
        colorButtons.add(ColorButton("more", resources.getColor(R.color.white), markerMore, true, false))

        //Acessando o RecyclerView
        val recyclerViewCores = findViewById<RecyclerView>(R.id.coresRecyclerView)

        //Repassando os valores a serem exibidos no RecyclerView
        recyclerViewCores.adapter = CoreListAdapter(colorButtons, this) { selectedItem, mPosition ->
            applyMarkerColor(selectedItem, mPosition)
        }
    }

    /**
     * Lets the user rename the marker just applied. corCode is the preference key for that name,
     * such as "MarkerVerde" or "namemarker_<hex>".
     */
    private fun showEditDialog(editString: String, corCode: String, view: View) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.editmarker))

        // Inflate the layout for the dialog
        val dialogView = layoutInflater.inflate(R.layout.coresnewdialog, null)
        val categoryEditText = dialogView.findViewById<View>(R.id.categoryEditText) as EditText
        builder.setView(dialogView)

        categoryEditText.setText(editString)

        // The typed text is saved only when the dialog's save button is used.
        builder.setPositiveButton(getString(R.string.save)) { dialog, which -> saveMarkerEdit(categoryEditText, corCode, dialog, which) }
        builder.setNegativeButton(android.R.string.cancel) { dialog, which -> cancelDialog(dialog, which) }
        builder.show()
    }

    private fun saveMarkerEdit(categoryEditText: EditText, corCode: String, dialog: DialogInterface, which: Int) {
        val newcorCode = categoryEditText.text
        val check: Boolean = newcorCode.isBlank()
        // A blank name shows an error and a snackbar and closes the dialog without saving.
        if (check) {
            categoryEditText.error = getString(R.string.new_macador_color)
        }
        if (!check) {
            // A custom name is written only when its key belongs to a colour still in
            // "coresCustom".
            if (corCode.contains("namemarker_")) {
                val mpref = preferences!!
                val set = mpref.getStringSet("coresCustom", HashSet())
                val list: MutableList<String> = set!!.toMutableList()
                for (i in 0 until list.size) {
                    if (corCode == "namemarker_" + list[i]) {
                        preferencesEditor!!.putString("namemarker_" + list[i], newcorCode.toString())
                    }
                }
            } else {
                preferencesEditor!!.putString(corCode, newcorCode.toString())
            }
            preferencesEditor!!.commit()
            dialog.dismiss()
        } else {
            val rootLayout = findViewById<CoordinatorLayout>(R.id.ancRootLayout)
            val snackbar = Snackbar.make(rootLayout, getString(R.string.new_macador_color), 0)
            snackbar.show()
            dialog.dismiss()
        }
    }

    /**
     * Applies the chosen colour to every selected verse and stores it, or removes it when that
     * button was the verse's colour already (selButton). "more" instead collects the selected
     * verses' numbers and texts and opens CoresNew. radif is cleared before clearSelection, so
     * refreshVerses only resets the panels and keeps the new colours. A snackbar then names the
     * marker and offers to rename it.
     */
    private fun applyMarkerColor(selectedItem: ColorButton?, mPosition: Int) {
        try {
            var varAlert = false
            var markerName = ""
            var maker = ""
            // Declara arrays para inicializar listas mais "dinâmicas"
            val vrsArray = ArrayList<String>()
            val txtArray = ArrayList<String>()
            var n = 0
            // Applies the chosen colour to every selected verse
            for (c in 0 until verseCount) {
                if (radif[c] == 1) {
                    // The case labels match the first field of the ColorButtons built in
                    // loadMarkers. Any other value is a custom hex colour whose name is stored
                    // under "namemarker_<hex>".
                    when (selectedItem?.nomeCor!!) {
                        "amarelo" -> {
                            loaded(this, "amarelo", c)
                            markerName = preferences!!.getString("MarkerAmarelo", getString(R.string.amarelo)).toString()
                            maker = "MarkerAmarelo"
                            varAlert = true
                        }
                        "azul" -> {
                            loaded(this, "azul", c)
                            markerName = preferences!!.getString("MarkerAzul", getString(R.string.azul)).toString()
                            maker = "MarkerAzul"
                            varAlert = true
                        }
                        "verde" -> {
                            loaded(this, "verde", c)
                            markerName = preferences!!.getString("MarkerVerde", getString(R.string.verde)).toString()
                            maker = "MarkerVerde"
                            varAlert = true
                        }
                        "vermelho" -> {
                            loaded(this, "vermelho", c)
                            markerName = preferences!!.getString("MarkerVermelho", getString(R.string.vermelho)).toString()
                            maker = "MarkerVermelho"
                            varAlert = true
                        }
                        "laranja" -> {
                            loaded(this, "laranja", c)
                            markerName = preferences!!.getString("MarkerLaranja", getString(R.string.laranja)).toString()
                            maker = "MarkerLaranja"
                            varAlert = true
                        }
                        "rosa" -> {
                            loaded(this, "rosa", c)
                            markerName = preferences!!.getString("MarkerRosa", getString(R.string.rosa)).toString()
                            maker = "MarkerRosa"
                            varAlert = true
                        }
                        "roxo" -> {
                            loaded(this, "roxo", c)
                            markerName = preferences!!.getString("MarkerRoxo", getString(R.string.roxo)).toString()
                            maker = "MarkerRoxo"
                            varAlert = true
                        }
                        "more" -> {
                            // For "more", the verse number and text of each selected row are
                            // gathered in order; n is the next free slot.
                            val verseInfo: VerseView = callbackManager(this)!!.get(c)
                            val vrsd = verseInfo.versiculo
                            vrsArray.add(n, vrsd)
                            val txtd = callbackManager(this)!!.get(c).texto
                            txtArray.add(n, txtd)
                            n++

                            // Tratamento para a opção "more"
                            println("Alex Entrei More 2")
                            varAlert = false
                        }
                        else -> {
                            loaded(this, selectedItem?.nomeCor.toString(), c)
                            markerName = preferences!!.getString("namemarker_" + selectedItem?.nomeCor, selectedItem?.nomeCor).toString()
                            maker = "namemarker_" + selectedItem?.nomeCor
                            varAlert = true
                        }
                    }

                    // When the tapped colour is the one toggleVerse preselected, the colour just
                    // written is replaced by "transparent". This deletes the stored key, and no
                    // snackbar follows.
                    if (selectedItem!!.selButton) {
                        loaded(this, "transparent", c)
                        varAlert = false
                    }
                }
            }

            // versículo selecionado
            if (selectedItem?.nomeCor!! == "more") {
                println("Alex Entrei More 3")
                // CoresNew receives the selection flags, the reference, the gathered verses and
                // the plan extras. Its result comes back under request code 200 and reloads the
                // chapter.
                val intMensagemDraw = Intent(this, CoresNew::class.java)
                intMensagemDraw.putExtra("radif", radif)
                intMensagemDraw.putExtra("livrod", bookCode)
                intMensagemDraw.putExtra("capd", chapter)
                intMensagemDraw.putExtra("versiculoArray", vrsArray.toTypedArray())
                intMensagemDraw.putExtra("textoArray", txtArray.toTypedArray())
                intMensagemDraw.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, fontPreference)
                intMensagemDraw.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, bookIndex)
                intMensagemDraw.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, initialIndex)
                startActivityForResult(intMensagemDraw, getPlanId())
                println("Alex Entrei More 4")
                varAlert = false
            }

            // Fim versículo selecionado
            // Notify the adapter for all views
            verseAdapter!!.notifyDataSetChanged()
            // Flags are cleared before the panel reset so that refreshVerses leaves the coloured
            // rows alone.
            for (c in 0 until verseCount) {
                radif[c] = 0
            }
            hasFocus(this)
            playPrevious(this)
            // Schedules a backup for the colour changes.
            backupManager!!.dataChanged()
            if (varAlert) {
                val rootLayout = findViewById<CoordinatorLayout>(R.id.ancRootLayout)
                val messageText = getString(R.string.snackmarkertext)
                val formattedText = String.format(messageText, markerName)
                val snackbar = Snackbar.make(rootLayout, formattedText, 0).setDuration(-1)
                val actionText = getString(R.string.eanotacoes_editar)
                snackbar.setAction(actionText) { view -> showEditDialog(markerName, maker, view) }
                snackbar.show()
            }
        } catch (e: Exception) {
            println("Alex " + e.localizedMessage)
        }
    }
    private var bookNumber: Int? = null
    /**
     * Reading position within the day, read from EXTRA_TAB_VER; initialIndex is its alias.
     */
    var currentIndex: Int = 0
    var selectedItem: Int? = null
    var jesusRed: Boolean? = null
    /**
     * Index into typefaces (0 to 3) from the "fonte_tipo" preference.
     */
    var fontType: Int = 0
    /**
     * Retry counter of retryTimeVerses; reset to 0 once the player is built.
     */
    private var startPage = 0

    /**
     * The "rtitulos" preference. Headings are added to verses only when it is 0.
     */
    var showTitles: Int? = null
    /**
     * Remote flag "bannerrect". Despite the name, it turns on the inline ad row and the scroll
     * listener that hides the banner.
     */
    private var hasScrolled = false
    /**
     * The "compra_noads" preference. When true, no AdView is created and no ad row is added.
     */
    var noAds: Boolean = false
    val mService: AudioPlaybackService get() = audioService

    private var bookName: String? = null

    lateinit var planTexts: Array<String>
    /**
     * Selection flag for each verse row (1 selected, 0 not). LoadBibleTask sizes it to the verse
     * count, every verse action reads it, and refreshVerses resets it.
     */
    lateinit var radif: IntArray

    var verseFlags: IntArray get() = radif; set(value) { radif = value }
    lateinit var capP: Array<Int>
    lateinit var notc: Array<Int>

    lateinit var livroP: Array<String>
    val livros: Array<String> get() = bookNames
    lateinit var noti: Array<String>
    lateinit var note: Array<String>

    var bookmarkList: ArrayList<String>? = null
    /**
     * Verses of the chapter, queried in LoadBibleTask's background work and closed in
     * onPostExecute.
     */
    var verseCursor: Cursor? = null

    lateinit var pDialog: ProgressBar

    lateinit var modeMenuItem: MenuItem

    lateinit var fabava: FloatingActionButton

    lateinit var fabvideo: FloatingActionButton

    lateinit var fabvol: FloatingActionButton

    /**
     * The colour panel shown while verses are selected.
     */
    lateinit var hscrollcores: LinearLayout

    /**
     * Facebook callback manager. onActivityResult forwards every result other than request 200
     * with RESULT_OK to it.
     */
    lateinit var callbackManager: CallbackManager

    /**
     * Preference key "read_<book>_<chapter>" that records whether this chapter was marked read.
     */
    lateinit var readkey: String

    lateinit var readtotalkey: String

    /**
     * Width in dp for an anchored adaptive banner, computed as container pixels divided by
     * density; for example, 1080 px at density 2.625 gives 411 dp. Before the container is
     * measured its width is 0, so the screen width is used.
     */
    @Suppress("DEPRECATION")
    private fun getAdSize(): AdSize {
        val display = windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = outMetrics.density
        var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()

        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,adWidth)
    }

    /**
     * Highlights the verse playing at position, given in milliseconds. The verse is the first one
     * whose end time exceeds the position in seconds. Its radif flag is set so that refreshVerses
     * clears it later, only its row shows the audio bar, and the list scrolls to bring it to the
     * top when it is not well inside the view. Rows hidden with GONE get no bar. A time that does
     * not parse ends in the empty catch.
     */
    private fun highlightVerseAt(timeList: Array<String>,position:Int) {
        try {
            val seconds = position * 0.001
        for (i in timeList.indices){
            // The first time past the current position marks the verse being read
            if (seconds < timeList[i].toDouble()){
                if (i < timeList.size) {
                    // Time index i is used directly as the row index, so the file's times must
                    // line up one to one with the verse rows.
                    radif[i] = 1
                    if (planItems!![i].visibilidade != View.GONE) {
                        for (i2 in 0 until verseCount) {
                            if (i2 == i) {
                                planItems!![i2].audiobar = View.VISIBLE
                            } else {
                                planItems!![i2].audiobar = View.INVISIBLE
                            }
                        }
                        adapter!!.notifyDataSetChanged()
                        if (!isVerseVisible(i)){
                            val smoothScroller = object : LinearSmoothScroller(this@NewPlanoTexto) {
                                override fun getVerticalSnapPreference(): Int {
                                    return LinearSmoothScroller.SNAP_TO_START
                                }
                            }
                            // SNAP_TO_START puts the verse row at the top of the list.
                            smoothScroller.targetPosition = i
                            findViewById<RecyclerView>(R.id.RecycleViewFragment).layoutManager!!.startSmoothScroll(smoothScroller)
                        }
                    }
                }
                break
            }
        }
        }catch (e:Exception){}
    }

    /**
     * Check if the given 'position' is visible on the RecyclerView as of the time of that call.
     * @param position
     * @return 'true' if the position is visible, 'false' otherwise
     */
    private fun isVerseVisible(position: Int): Boolean {
        try {
        val layoutManager = findViewById<RecyclerView>(R.id.RecycleViewFragment).layoutManager as GridLayoutManager
        val firstPosition = layoutManager.findFirstVisibleItemPosition()
        // Five rows are taken off the last visible position, so a verse near the bottom counts as
        // not visible and is scrolled to the top. With rows 10 to 30 on screen, only 10 to 25
        // count.
        val lastPosition = layoutManager.findLastVisibleItemPosition() - 5
        if (firstPosition <= position && lastPosition >= position) return true
        }catch (e:Exception){}
        return false
    }

    private fun openSubscribeScreen(di: DialogInterface, i: Int) {
        startActivity(Intent(this, SubApostolicaActivity::class.java))
    }

    /**
     * Offers Facebook, a messaging app, an image and other apps, in the same order that
     * onShareItemClick tests. i is the chapter and i2 the 0-based first selected row, so the verse
     * passed on is i2 + 1 (row 2 becomes "3"); svver is the verse list. When z is true, the image
     * screen opens at once and no dialog is shown.
     */
    fun showShareDialog(msg: String, s: String?, i: Int, i2: Int, svver: String, msg2: String, z: Boolean) {
        val sVer = i.toString()
        val s2 = (i2 + 1).toString()
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        val queryIntentActivities = packageManager.queryIntentActivities(intent, 0)
        Collections.reverse(queryIntentActivities)

        // Labels and icons are parallel arrays, so they must keep the same order as the item
        // indexes.
        val strArr: Array<String> = arrayOf("Facebook", "WhatsApp", getString(R.string.shareimagetext), getString(R.string.shareimageapps))
        val numArr:  Array<Int> = arrayOf(R.drawable.facebook48, R.drawable.whatsapp48, R.drawable.photos, R.drawable.more)

        val iconAdapter = IconArrayAdapter(this@NewPlanoTexto, strArr, numArr)

        if (z) {
            val bundle = Bundle()

            bundle.putString("item_id", "${s}_${sVer}_$s2")
            bundle.putString("content_type", "versiculomain")
            bundle.putString("versionsid", versionCode)
            bundle.putString("method", "Image")

            val imageIntent = Intent(this, ShareImageActivity::class.java)
            imageIntent.putExtra("livrod", s)
            imageIntent.putExtra("capd", sVer)
            imageIntent.putExtra("verd", s2)
            imageIntent.putExtra("sver", svver)
            startActivity(imageIntent)
            return
        }

        val customDialog = AlertDialog.Builder(this).setTitle(getString(R.string.share)).setAdapter(iconAdapter) { di, i3 ->
            onShareItemSelected(s, sVer, s2, this, msg, msg2, svver, di, i3)
        }.show()

        // Cancelling or dismissing the dialog clears the selection, as choosing an item also does.
        customDialog.setOnCancelListener { di -> onShareDialogCancel(this, di) }
        customDialog.setOnDismissListener { di -> onShareDialogDismiss(this, di) }
    }

    /**
     * Shares the apostolica note panel text through the system chooser, with a passage label, book
     * and chapter in front and the apostolica name after it.
     */
    fun shareNotes() {
        val shareText = textnotas.text.toString()
        val appName = getString(R.string.apo_biblia_menu)
        val message = "Explicação da passagem ${livros[AppUtils.getBookIndex(bookCode)]} $chapter:${shareText.replace("\uD83D\uDCAC", "")} - $appName"

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, message)

        try {
            startActivity(Intent.createChooser(intent, getString(R.string.share)))
        } catch (e:Exception){}
    }

    /**
     * Checks the playback position, highlights the verse being read and schedules
     * the next check while the audio is playing; stops playback once it reaches the end.
     */
    fun checkPlayback(timesa: Array<String>){
        // One tick of the playback loop. While playing and more than 0.4 s before the end, it
        // highlights the current verse and posts the next tick 50 ms later; that tick updates the
        // seek bar in showAudioPosition, which calls back here. When paused it pauses and clears
        // the selection; near the end it stops playback. For a 60000 ms file it stops once the
        // position reaches 59.6 s.
        val position:Int
        try {
            // Failing to read the position or duration, for example while the service is not
            // bound, ends the loop silently.
            position = mService.getCurrentPosition()
        } catch (e: Exception) {
            return
        }
        val seconds = position * 0.001
        val duration: Int
        try {
            duration = mService.getDuration()
        } catch (e: Exception){
            return
        }
        try {
            if (seconds < duration * 0.001 - 0.4) {
                if (mService.isPlaying()) {
                    val b = Runnable { updateSeekProgress(this@NewPlanoTexto,timesa,position) }
                    if (timesa.size >= 1 && timesa[0] !== "naotem") {
                        highlightVerseAt(timesa, position)
                    }
                    // Posting only from the playing branch means the loop ends on its own when
                    // playback pauses or stops.
                    handler.postDelayed(b, 50)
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
        }catch (e:Exception){}
    }

    /**
     * Waits for the service to start playing before the player is built with the verse times. Each
     * call that finds it not playing schedules another call one second later and adds one to
     * startPage. Once it is playing, or once the count passes 10, the counter resets and
     * showCustom runs. So there are at most 11 one-second waits before the player is built anyway.
     */
    fun retryTimeVerses(timeverses:String){
        if (mService.isPlaying() || startPage > 10){
            startPage = 0
            startVerseTracking(timeverses)
        } else{
            val b = Runnable { applyTimeVerses(this@NewPlanoTexto,timeverses) }
            startPage++
            handler.postDelayed(b, 1000)
        }
    }

    /**
     * Cancels the plan's reminder by rebuilding a matching PendingIntent: the same receiver, with
     * the plan code's hashCode as the request code. PendingIntent matching ignores extras, so the
     * title and image only fill the intent.
     */
    protected fun cancelPlanAlarm(cod_Plano: String, titPlano: String?, imgPlano: String?, domN:Boolean) {
        Calendar.getInstance()

        val intentAlarm = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        val notId = cod_Plano.hashCode()
        intentAlarm.putExtra("notId",notId)
        intentAlarm.putExtra("titPlano",titPlano)
        intentAlarm.putExtra("imgPlano",imgPlano)
        val operation = PendingIntent.getBroadcast(
            applicationContext, cod_Plano.hashCode(),
            intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // cancel removes an alarm scheduled with an equal PendingIntent; when none exists it has
        // no effect.
        alarmManager.cancel(operation)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            Log.v("Vou apagar", "Entrei Result")
        // Request code 200 with RESULT_OK means the notes or colour screen saved something. The
        // chapter is reloaded and scrolls to the "veredit" verse, default 1.
        if (requestCode == REQUEST_CODE_NOTES && resultCode == RESULT_OK){
            if (initialIndex == 0){
                fabvol.hide()
            }
            verse = data?.getIntExtra("veredit",1) ?: 1
            LoadBibleTask().execute()
        } else {
            // Every other result, including the 500 results from the book and language screens,
            // goes to the Facebook callback manager.
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
        } catch (e:Exception){}
    }

    /**
     * The "history" preference; when it is missing, the default is a fixed list of identical
     * entries.
     */
    private var historyJson: String? = null
    private var newsVersion: Int? = null
    private var spacing: Int? = null
    private var keepScreenOn: Int? = null
    private var readCount: Int? = null
    private var fullScreen: Int? = null
    private var selectedIndex = 0
    private var inviteCount: Int? = null
    private var configFirst: Boolean? = null
    private lateinit var scrollNotas: ScrollView
    /**
     * Number of readings of the day; itemCount is its alias.
     */
    private var verseNumber = 0
    /**
     * Plan total from EXTRA_TAB_TOTAL; extraFlags is its alias.
     */
    private var selectedPosition = 0
    /**
     * Reference of each reading, in the form "book_chapter[_start[_end]]".
     */
    private var notesTexts: MutableList<String>? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * Chapter video id read from remote config in onCreate; language is its alias.
     */
    private var videoUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Facebook callback manager and share dialog are created first, because
        // onActivityResult and ShareTask use them.
        setSessionState(CallbackManager.Factory.create())
        setActivityHelper(ShareDialog(this))

        context = this
        backupManager = BackupManager(context)
        preferences = getSharedPreferences("Options", MODE_PRIVATE)
        editor = preferences!!.edit()
        optionFlag = preferences!!.getBoolean("salvarads", false)
        // Last reading position from preferences. The plan reference below replaces it when one is
        // resolved.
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
        // The stored version code, or the versaob string resource when none is stored.
        versionCode = preferences?.getString("versaob", getString(R.string.versaob)).toString()
        downloadPending = preferences!!.getBoolean("deep_link", false)
        fullScreen = preferences!!.getInt("full", 0)
        historyJson = preferences!!.getString(
            "history",
            "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]"
        )
        bookNumber = AppUtils.getBookIndex(bookCode)
        selectedIndex = 0
        inviteCount = preferences!!.getInt("rinvite", 0)
        nivPurchased = preferences!!.getBoolean("compra_niv", false)
        volumeLevel = preferences!!.getFloat("speed_tipo", 1f)
        // readkey and readtotalkey are built again further down, after the plan reference has
        // replaced the book and chapter.
        this.readkey = "read_" + bookCode + "_" + chapter
        this.readtotalkey = "readtotal_" + bookCode
        readMarked = preferences!!.getBoolean(readkey, false)
        jesusRed = preferences!!.getBoolean("jesus_red", true)
        apostolicaPurchased = preferences!!.getBoolean("compra_apostolica", false)
        noAds = preferences!!.getBoolean("compra_noads", false)

        // Theme modes other than 0 are applied before the layout is inflated. applyThemeSettings
        // then reads the accent colour from that theme.
        if (colorIndex!! >= 1) {
            setTheme(AppUtils.themeForMode(colorIndex, true))
        }
        applyThemeSettings()

        val config = FirebaseRemoteConfig.getInstance()
        // The remote flag "bannerrect" turns on the inline ad row and the scroll listener that
        // hides the banner while that row is on screen.
        hasScrolled = config.getBoolean("bannerrect")

        val intent = intent
        // Plan day, plan code, reading position, total and the typed items all come from the
        // intent that opened this reading.
        bookIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, 0)
        bookName = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO)
        currentIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0)
        selectedPosition = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, 0)
        items = intent.getParcelableArrayListExtra<CardModel>(ReflexaoTextoActivityAnimation.EXTRA_MODEL)

        val crashlytics = FirebaseCrashlytics.getInstance()
        // Crash reports carry the plan code, or "vazio" when there is none.
        crashlytics.setCustomKey("cod_plano", bookName ?: "vazio")
        // TRATAMENTO DA LISTA
        if (items != null) {
            // With typed items, a "versiculo" item's nota is its reference. Other item types get
            // the placeholder "01O_1_1", so list indexes stay aligned with item positions.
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
            // From the array resource: the plan code names a string array, and the day index picks
            // its entry, whose ";"-separated parts are the readings. A failure leaves zero
            // readings.
            try {
                val resources = this.resources
                val textsResourceID = resources.obtainTypedArray(
                    resources.getIdentifier(bookName, "array", packageName)
                )
                // Each entry of the plan array holds the day's references separated by ";"
                val resourceString = textsResourceID.getString(bookIndex)
                notesTexts = resourceString?.split(";")?.toMutableList()
                verseNumber = notesTexts?.size ?: 0
            } catch (e: Exception) {
            }
        }

        planBooks = arrayOfNulls<String>(verseNumber)
        planChapters = arrayOfNulls<Int>(verseNumber)
        setPlanStartVerses(arrayOfNulls<Int>(verseNumber))
        setPlanEndVerses(arrayOfNulls<Int>(verseNumber))
        // References are "book_chapter[_startVerse[_endVerse]]"
        for (i in 0 until verseNumber) {
            // Splits each reference on "_": book code first, then chapter, then optional start and
            // end verses.
            val notesTextsArr: Array<String>? = notesTexts?.get(i)?.split("_")?.toTypedArray()

            planBooks[i] = notesTextsArr?.get(0)
            // Spaces are removed from the chapter part before it is parsed as a number.
            planChapters[i] = notesTextsArr?.get(1)?.replace(" ", "")?.replace("    ", "")?.toInt()

            getPlanStartVerses()[i] = 1
            getPlanEndVerses()[i] = 1

            // "01O_3_5_9" gives verses 5 to 9 and "01O_3_5" gives 5 to 5, while "01O_3" gives 1 to
            // 200, so the whole chapter is the reading.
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
        // A negative position falls back to the first reading.
        if (currentIndex < 0) currentIndex = 0
        // A position outside the readings throws here, and the catch keeps the preference values.
        try {
            bookCode = planBooks[currentIndex] ?: "01O"
            chapter = planChapters[currentIndex] ?: 1
            verse = getPlanStartVerses()[currentIndex] ?: 1
            audioLimit = getPlanEndVerses()[currentIndex] ?: verse
        } catch (e: Exception) {
        }

        Log.v("NewPlanoTexto", verse.toString() + " - " + audioLimit)

        this.readkey = "read_" + bookCode + "_" + chapter
        this.readtotalkey = "readtotal_" + bookCode
        readMarked = preferences!!.getBoolean(readkey, false)
        // Each pref_lang_new entry is split on ";", with the version code first and the label
        // third.
        val myArray = resources.getStringArray(R.array.pref_lang_new)
        val myList = ArrayList<String>(myArray.toList())
        val myArrayList = myList.toTypedArray()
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
            // The "full" preference set to 1 forces fullscreen; any other value forces it off.
            window.clearFlags(0x00000800)
            window.addFlags(0x00000400)
        } else {
            window.clearFlags(0x00000400)
            window.addFlags(0x00000800)
        }

        // The inflated root keeps the screen on when the "power" preference is 1.
        val inflatedView = layoutInflater.inflate(R.layout.mainnew_fragment_new2, null)
        if (keepScreenOn != null && keepScreenOn == 1) {
            inflatedView.setKeepScreenOn(true)
        }
        setContentView(inflatedView)
        val lnAD = findViewById<ConstraintLayout>(R.id.InnerRelativeLayoutAD)
        var remoteLivro = ""
        title = ""

        // Single-span GridLayoutManager. isVerseVisible and the ad scroll listener cast the layout
        // manager to GridLayoutManager.
        val verticalLinearLayout: LinearLayoutManager = GridLayoutManager(this, 1)
        verticalLinearLayout.setOrientation(1)
        val recyclerView = findViewById<View?>(R.id.RecycleViewFragment) as RecyclerView
        recyclerView.setLayoutManager(verticalLinearLayout)

        if (!noAds) {
            Log.v("ads", "Entrei Scroll -1")
            if (hasScrolled) {
                Log.v("ads", "Entrei Scroll 0")
                recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        Log.v("ads", "Entrei Scroll 1")
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        try {
                            // isAdToggleLocked returns noAds, which is false inside this block, so
                            // the check always runs.
                            if (!isAdToggleLocked()) {
                                val layoutManager = recyclerView.getLayoutManager()
                                val visible = layoutManager as GridLayoutManager
                                val lastVisibleItem = visible.findLastVisibleItemPosition()
                                val firstVisibleItem = visible.findFirstVisibleItemPosition()
                                setInlineAdVisible(false)
                                // Hide the banner while an inline ad item is on screen
                                for (position in firstVisibleItem..lastVisibleItem) {
                                    // Any visible row flagged publicidade hides and pauses the
                                    // banner. When none is visible, a banner left invisible is
                                    // shown and resumed.
                                    val publicidade = planItems!![position].publicidade
                                    if (publicidade) {
                                        setInlineAdVisible(true)
                                        if (this@NewPlanoTexto::adView.isInitialized) {
                                            findViewById<FrameLayout>(R.id.adView).setVisibility(View.INVISIBLE)
                                            adView.pause()
                                        }
                                    }
                                }

                                if (!isInlineAdVisible() && this@NewPlanoTexto::adView.isInitialized) {
                                    if (findViewById<FrameLayout>(R.id.adView)
                                            .getVisibility() == View.INVISIBLE
                                    ) {
                                        findViewById<FrameLayout>(R.id.adView).setVisibility(View.VISIBLE)
                                        adView.resume()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
            }
        }

        planItems = ArrayList<VerseView>()
        // initVerseList binds the adapter to the empty list before the load fills it.
        initVerseList()

        pDialog = findViewById<View?>(R.id.progressBar) as ProgressBar

        analytics = FirebaseAnalytics.getInstance(this)

        hscrollcores = findViewById<View?>(R.id.hscrollcores) as LinearLayout
        scrollNotas = findViewById<View?>(R.id.scrollnotas) as ScrollView

        notesText = findViewById<View?>(R.id.textnotas) as TextView
        // Note text is 2 sp smaller than verse text (18 gives 16) and uses the same typeface
        // choice.
        notesText.setTextSize(fontScale!! - 2)
        notesText.setTypeface(typefaces[fontType])

        val fabcopy = findViewById<View?>(R.id.fabcopiarnota) as FloatingActionButton
        fabcopy.setOnClickListener { view -> onCopyNoteClick(this, view) }

        val fabshare = findViewById<View?>(R.id.fabsharenota) as FloatingActionButton
        fabshare.setOnClickListener { view -> onShareNoteClick(this, view) }

        val fabNoAds = findViewById<View?>(R.id.fabbuy) as FloatingActionButton
        fabNoAds.setOnClickListener { view -> onBuyClick(this, view) }

        // Notes can be copied and shared only when AppUtils allows the content for this book;
        // otherwise the purchase button shows instead.
        if (AppUtils.canOpenContent(bookCode, apostolicaPurchased)) {
            fabcopy.show()
            fabshare.show()
            fabNoAds.hide()
        } else {
            fabcopy.hide()
            fabshare.hide()
            fabNoAds.show()
        }

        //Aplica Cores
        notesText.setTextColor(AppUtils.getTextColor(this, colorIndex))
        lnAD.setBackgroundColor(AppUtils.getBackgroundColor(this, colorIndex))

        hscrollcores.setBackgroundColor(AppUtils.getPanelColor(this, colorIndex))
        (findViewById<View?>(R.id.RecycleViewSecundario) as RecyclerView).setBackgroundColor(
            AppUtils.getPanelColor(this, colorIndex)
        )
        (findViewById<View?>(R.id.App_Navigation_BottomBar_Hide) as LinearLayout).setBackgroundColor(
            AppUtils.getPanelColor(this, colorIndex)
        )

        (findViewById<View?>(R.id.fabtextl) as ImageButton).setColorFilter(
            AppUtils.getTextColor(this, colorIndex),
            PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View?>(R.id.fabtextm) as ImageButton).setColorFilter(
            AppUtils.getTextColor(this, colorIndex),
            PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View?>(R.id.fabtextx) as ImageButton).setColorFilter(
            AppUtils.getTextColor(this, colorIndex),
            PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View?>(R.id.fabtextxl) as ImageButton).setColorFilter(
            AppUtils.getTextColor(this, colorIndex),
            PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View?>(R.id.fabtext) as ImageButton).setColorFilter(
            AppUtils.getTextColor(this, colorIndex),
            PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View?>(R.id.fabtextx2) as ImageButton).setColorFilter(
            AppUtils.getTextColor(this, colorIndex),
            PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<View?>(R.id.fabtextm2) as ImageButton).setColorFilter(
            AppUtils.getTextColor(this, colorIndex),
            PorterDuff.Mode.SRC_ATOP
        )

        //Adiciona Cores
        if (versionCode.contentEquals("apostolica")) {
            // The apostolica version uses the background colour for the colour panel and a themed
            // background resource for the note panel.
            hscrollcores.setBackgroundColor(AppUtils.getBackgroundColor(this, colorIndex))
            (findViewById<View?>(R.id.RecycleViewSecundario) as RecyclerView).setBackgroundColor(
                AppUtils.getPanelColor(this, colorIndex)
            )
            scrollNotas.setBackgroundResource(AppUtils.getBackgroundResource(this, colorIndex))
        }

        val livrosBook = AppUtils.getBookNames(versionCode, context!!)
        bookNames = livrosBook
        // setupNavigation only builds the colour panel through loadMarkers. The text buttons wired
        // next map as follows: btntext copies, btntextx2 shares as an image, btntextl bookmarks,
        // btntextxl opens the notes editor and btntextm opens the share dialog.
        setupNavigation()

        (findViewById<View?>(R.id.btntext) as ImageButton).setOnClickListener { view -> onBtnTextClick(this, view) }
        (findViewById<View?>(R.id.btntextx2) as ImageButton).setOnClickListener { view -> onBtnTextX2Click(this, view) }
        (findViewById<View?>(R.id.btntextl) as ImageButton).setOnClickListener { view -> onBtnTextLClick(this, view) }
        (findViewById<View?>(R.id.btntextxl) as ImageButton).setOnClickListener { view -> onBtnTextXlClick(this, view) }
        (findViewById<View?>(R.id.btntextm) as ImageButton).setOnClickListener { view -> onBtnTextMClick(this, view) }

        // fabava is the next-reading button; tapping it runs saveAndAdvance, which marks the
        // reading done.
        fabNext = findViewById<View?>(R.id.fabava) as FloatingActionButton
        fabNext.setBackgroundTintList(
            ColorStateList.valueOf(
                AppUtils.getThemeColor(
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
        // The last reading (position verseNumber - 1) shows a check mark.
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
        fabNext.setImageDrawable(mIcon)
        fabNext.setOnClickListener { view -> onNextClick(this, view) }
        fabNext.bringToFront()

        // fabvol, despite its name, opens the previous reading.
        fabvol = findViewById<View?>(R.id.fabvol) as FloatingActionButton
        fabvol.setOnClickListener { view -> onPlayClick(this, view) }
        fabvol.bringToFront()

        // fabvideo opens the chapter video; updatePauseFab decides whether it shows.
        this.fabvideo = findViewById<View?>(R.id.fabvideo) as FloatingActionButton
        fabvideo.setOnClickListener { view -> onVideoClick(this, view) }
        fabvideo.bringToFront()
        (findViewById<View?>(R.id.coordinator) as CoordinatorLayout).bringToFront()

        // Video of the current chapter, read from the remote config entry of the book
        try {
            // Portuguese versions read the remote key "livro_<book>" and English ones
            // "livro_en_<book>"; other versions get no video. The JSON's video list is indexed by
            // chapter - 1, so chapter 3 needs at least three entries and uses the third.
            if (AppUtils.isPortuguese(versionCode)) {
                remoteLivro = "livro_" + bookCode
            }
            if (AppUtils.isEnglishVersion(versionCode)) {
                remoteLivro = "livro_en_" + bookCode
            }
            if (remoteLivro.startsWith("livro")) {
                var videoJson = "{}"
                if (config.getString(remoteLivro).isNotEmpty()) {
                    videoJson = config.getString(remoteLivro)
                }
                val videoArray = Gson().fromJson(videoJson, LivroModelInfo::class.java)
                if (videoArray != null) {
                    if (videoArray.video.size >= chapter) {
                        videoUrl = videoArray.video[chapter - 1] as String
                    }
                }
            }
        } catch (e: Exception) {
        }

        // Shows the video button when the video id just read is long enough.
        updateFabState(true)
        // The first reading has no previous reading, so fabvol is hidden.
        if (currentIndex == 0) {
            fabvol.hide()
        }
        Log.v(TAG, "onCreateView 1 Antes AD")
        if (!noAds) {
            try {
                adView = AdView(this)
                // Set a listener to manage ad state
                adView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        findViewById<FrameLayout>(R.id.adView).setBackgroundColor(Color.BLACK)
                    }
                }
                val adContainer = findViewById<FrameLayout>(R.id.adView)
                adContainer.addView(adView)
                // The banner loads on the first global layout, when the container width is known.
                // runOnFirstLoad stops later layout passes from loading it again.
                findViewById<FrameLayout>(R.id.adView).getViewTreeObserver()
                    .addOnGlobalLayoutListener { onAdContainerLayout(this) }
            } catch (e: Exception) {
            }
        } else {
            findViewById<FrameLayout>(R.id.adView).setVisibility(View.GONE)
        }

        (findViewById<View?>(R.id.scroll_up_Button) as ImageButton).setOnClickListener { view -> onScrollUpClick(this, view) }

        // Loading starts last, after the adapter and every view it updates exist.
        LoadBibleTask().execute()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Set to 1 by onResume to ask LoadBibleTask for one scroll to the reading's first verse;
     * onPostExecute resets it to 0.
     */
    private var startVerse: Int? = null

    private var dialogShown: Boolean? = null

    lateinit var selectedBook: String
    lateinit var selectedChapter: String

    lateinit var apoNotes: Array<String>
    var verseList: java.util.ArrayList<String>? = null
    lateinit var verseIndexes: Array<Int>
    lateinit var highlightColors: IntArray
    var scrollStart: Int? = null
    var scrollEnd: Int? = null

    // Loads the chosen chapter from the database and builds the list of items to show
    inner class LoadBibleTask : AsyncTask<Void, Void, String>() {
        /**
         * Rows built on the worker thread. onPostExecute appends them to planItems on the main
         * thread, so the adapter's list changes only there.
         */
        private val loadedVerses = ArrayList<VerseView>()
        protected override fun doInBackground(vararg params: Void?): String {

            Log.v(mainTag, "CarregaBanco doInBackground")
            try {
                Log.v(mainTag, "onCreateView 1 Antes DB")
                // The apostolica version has its own database helper, and preparation and open
                // errors are ignored for it. For the other versions these errors are thrown.
                if (versionCode!!.contentEquals("apostolica")) {
                    apoDbHelper = ApostolicaDbHelper(context)
                    try {
                        apoDbHelper!!.prepareDatabase()
                    } catch (ioe: IOException) {
                    }
                    try {
                        apoDbHelper!!.openDatabase()
                    } catch (sqle: SQLException) {
                    }
                } else {
                    bibleDbHelper = BibleDbHelper(context)
                    try {
                        bibleDbHelper!!.prepareDatabase()
                    } catch (ioe: IOException) {
                        throw Error("Unable to create database")
                    }
                    try {
                        bibleDbHelper!!.openDatabase()
                    } catch (sqle: SQLException) {
                        throw sqle
                    }
                }
                // The version is read again from preferences, so a change made on another screen
                // takes effect on reload.
                versionCode = preferences?.getString("versaob", getString(R.string.versaob)).toString()
                Log.v(mainTag, "lingua: " + versionCode!!)
                val db: SQLiteDatabase
                try {
                    db = if (versionCode!!.contentEquals("apostolica")) apoDbHelper!!.writableDatabase else bibleDbHelper!!.writableDatabase
                    // ntlh and msgpt also select rver, a label column shown instead of the verse
                    // number.
                    verseCursor = (
                        if (versionCode!!.contentEquals("ntlh") || versionCode!!.contentEquals("msgpt")) db.query(
                            "bible",
                            arrayOf("livro", "capitulo", "versiculo", "texto", "rver"),
                            "livro = ? and capitulo = ?",
                            arrayOf(bookCode.toString(), chapter.toString()),
                            null,
                            null,
                            null
                        )
                        else db.query(
                            "bible",
                            arrayOf("livro", "capitulo", "versiculo", "texto"),
                            "livro = ? and capitulo = ?",
                            arrayOf(bookCode.toString(), chapter.toString()),
                            null,
                            null,
                            null
                        )
                    )

                    // maximum number of chapters in book
                    val cursor = db.query(
                        "bible",
                        arrayOf("livro", "capitulo", "versiculo", "texto"),
                        "livro = ? group by capitulo",
                        arrayOf(AppUtils.getBookCode(bookNumber!!).toString()),
                        null,
                        null,
                        null
                    )
                    // With group by capitulo there is one row per chapter, so the count is the
                    // number of chapters. The first query is for the book in preferences
                    // (bookNumber), the second for the current reading's book.
                    setTotalChapters(cursor.count)
                    val cursor1 = db.query(
                        "bible",
                        arrayOf("livro", "capitulo", "versiculo", "texto"),
                        "livro = ? group by capitulo",
                        arrayOf(bookCode.toString()),
                        null,
                        null,
                        null
                    )
                    setBookChapters(cursor1.count)
                    cursor.close()
                    cursor1.close()
                    hasTitulos = false
                    // Headings come from the "titulos" table when the database has one. Otherwise
                    // some versions read them from asset lines that start with
                    // "<book>@<chapter>@".
                    val cursor2 = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'titulos'", null)
                    if (cursor2 != null) {
                        if (cursor2.count > 0) {
                            cursor2.close()
                            hasTitulos = true
                        }
                        cursor2.close()
                    }
                    if (hasTitulos!!) {
                        notesCursor = (
                            db.query(
                                "titulos",
                                arrayOf("livro", "capitulo", "versiculo", "texto", "textoadd"),
                                "livro = ? and capitulo = ?",
                                arrayOf(bookCode.toString(), chapter.toString()),
                                null,
                                null,
                                null
                            )
                        )
                    } else {
                        if (versionCode!!.contentEquals("acf") || versionCode!!.contentEquals("portuguese") || versionCode!!.contentEquals("kja") || versionCode!!.contentEquals(
                                "ptrecebida"
                            ) || versionCode!!.contentEquals("ptantiga") || versionCode!!.contains("sqlite") ||
                            versionCode!!.contains("ntlh") || versionCode!!.contains("nvipt") || versionCode!!.contains("nvt") || versionCode!!.contains("arc")
                        ) {
                            zapa = (
                                AssetLineReader.readMatchingLines(
                                    context!!, bookCode + "@" + chapter + "@", "3"
                                )
                            )
                        }
                    }
                } catch (sqle: SQLException) {
                    // After a query error the database is prepared again and the error thrown on,
                    // which ends this part of the load.
                    try {
                        if (versionCode!!.contentEquals("apostolica")) apoDbHelper!!.prepareDatabase() else bibleDbHelper!!.prepareDatabase()
                    } catch (e: IOException) {
                    }
                    throw sqle
                }
                // The target verse is clamped: beyond the chapter's verse count or below 1 it
                // becomes 1. For example, verse 40 in a 31-verse chapter becomes 1.
                if (selectedVerse >= 1) {
                    val verseNumber = selectedVerse
                    if (verseNumber > verseCursor!!.count) selectedVerse = 1
                } else {
                    selectedVerse = 1
                }

                // The per-verse arrays, radif included, are sized to the verse count before any
                // row is built, so selection works only after loading.
                setVersesWithIcons(arrayOfNulls(verseCursor!!.count))
                setVersesWithNotes(arrayOfNulls(verseCursor!!.count))
                verseFlags = IntArray(verseCursor!!.count)
                verseNoteCounts = arrayOfNulls(verseCursor!!.count)
                // refreshPlayer loads the apostolica notes. It must run here, while verseCursor is
                // open, because it takes its size from the cursor.
                refreshPlayer(this@NewPlanoTexto)
            } catch (e: Exception) {
                Log.v(mainTag, "VER 34 " + e.localizedMessage)
            }
            try {
                // The note count is the number of parts after splitting on "<n>", minus one;
                // "a<n>x</n>b<n>y</n>" gives 3 parts, so 2 notes.
                if (versionCode!!.contentEquals("niv")) {
                    for (i in 0 until verseCursor!!.count) {
                        verseCursor!!.moveToPosition(i)
                        verseNoteCounts[i] = verseCursor!!.getString(3).split(
                            "<n>".toRegex()
                        ).toTypedArray().size - 1
                    }
                }
                // HTML entity that replaces each NIV note body, and that follows an apostolica
                // verse with a note.
                var da = "&#128172;"
                for (i in 0 until verseCursor!!.count) {
                    verseFlags[i] = 0
                    verseCursor!!.moveToPosition(i)
                    val likeText = VerseView()
                    likeText.versiculo = verseCursor!!.getString(2)
                    likeText.texto = verseCursor!!.getString(3)
                    likeText.textoHTML = HtmlCompat.fromHtml(likeText.texto, 0)
                    // Typeface picked by the "fonte_tipo" index, from 0 to 3.
                    likeText.tyfontes = getFontTypes()[getFontIndex()]
                    likeText.modo = colorIndex
                    val firstVerse = selectedVerse - 1
                    // The audio bar marks the reading's range from the start, the same rule
                    // refreshVerses applies.
                    likeText.audiobar = if (i < getEndVerse() && firstVerse <= i) View.VISIBLE else View.INVISIBLE
                    likeText.fonte = fontSize
                    likeText.cap = chapter
                    likeText.livro = bookCode
                    likeText.linguaBan = versionCode
                    likeText.visibilidade = View.VISIBLE
                    likeText.cores = preferences!!.getString("cores_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursor!!.getString(2), "")
                    likeText.anotacoes = preferences!!.getString("anotacoes_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursor!!.getString(2), "")

                    if (versionCode!!.contentEquals("niv")) {
                        verseNoteCounts[i] = verseCursor!!.getString(3).split("<n>".toRegex()).toTypedArray().size - 1
                        likeText.notc = verseNoteCounts[i]
                        // Written-out form: each note becomes a bold brace block, so
                        // "word<n>note</n>" shows as "word" followed by a bold "{ note }".
                        getVersesWithNotes()[i] = "<b>" + verseCursor!!.getString(2).toString() + ".</b> " + (verseCursor!!.getString(3).replace("\ufffd", "à").replace("{~}", "")).replace("<n>".toRegex(), "<b>{ ").replace("</n>".toRegex(), " }</b>")
                        var numero = verseCursor!!.getString(2).toString()
                        var nota = verseCursor!!.getString(3).replace("\ufffd", "à").replace("{~}", "")
                        numero = "<b>$numero.</b> "
                        // Marker form: the text between <n> and </n> is replaced by the entity,
                        // and the tags stay in place.
                        nota = nota.replace("(?<=<n>).*?(?=</n>)".toRegex(), da)
                        getVersesWithIcons()[i] = numero + nota
                    }
                    likeText.rver = verseCursor!!.getString(2)
                    if (versionCode!!.contentEquals("ntlh") || versionCode!!.contentEquals("msgpt")) likeText.rver = verseCursor!!.getString(4)
                    // NIV verses with notes show the marker form; toggleVerse switches them to the
                    // written-out form when they are selected.
                    if (versionCode!!.contentEquals("niv") && verseNoteCounts[i]!! > 0) {
                        likeText.noti = getVersesWithIcons()[i]
                        likeText.notiHTML = HtmlCompat.fromHtml(likeText.noti, 0)
                    } else if (versionCode!!.contentEquals("apostolica")) {
                        // Apostolica verses get the entity only when loadSavedNotes found a note
                        // for them.
                        da = if (getNotes()[i] != null) "&#128172;" else ""
                        var notitext = "<b>" + likeText.rver.toString() + ".</b> " + verseCursor!!.getString(3).replace("\ufffd", "à").replace("{~}", "").replace("(?<=<n>).*?(?=</n>)".toRegex(), "") + da
                        // With "jesus_red" on, <J>…</J> spans become a dark red font tag.
                        if (jesusRed!!) {
                            notitext = notitext.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
                        }
                        likeText.noti = notitext
                        likeText.notiHTML = HtmlCompat.fromHtml(notitext, 0)
                    } else {
                        var notitext = "&nbsp&nbsp&nbsp&nbsp<small><b>" + likeText.rver.toString() + "</b></small> " + verseCursor!!.getString(3).replace("\ufffd", "à").replace("{~}", "").replace("(?<=<n>).*?(?=</n>)".toRegex(), "")
                        if (jesusRed!!) {
                            notitext = notitext.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
                        }
                        if (!versionCode!!.contentEquals("ntlh") && !versionCode!!.contentEquals("msgpt")) {
                            likeText.noti = notitext
                            likeText.notiHTML = HtmlCompat.fromHtml(notitext, 0)
                        } else {
                            // ntlh and msgpt keep line breaks as <br />, and a verse whose text is
                            // empty is hidden with GONE.
                            likeText.noti = notitext.replace("\n", "<br />")
                            likeText.notiHTML = HtmlCompat.fromHtml(likeText.noti, 0)
                            if (verseCursor!!.getString(3).isEmpty()) {
                                likeText.visibilidade = View.GONE
                            }
                        }
                    }
                    Log.v("Titulos", hasTitulos!!.toString() + " ")
                    var tempTitulo = ""
                    // Headings are added only when the "rtitulos" preference is 0.
                    if (getTitleMode() == 0) {
                        if (hasTitulos == false) {
                            //Titulos intercalados
                            if (zapa != null) {
                                for (f in zapa!!.indices) {
                                    try {
                                        val checkaddtitulo =
                                            zapa!![f].split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        // Asset lines have the form
                                        // "book@chapter@verse@heading[@subheading]". A line for
                                        // this verse gives "<b>heading</b>", plus "<br
                                        // />subheading" when present, and the last matching line
                                        // wins.
                                        if (checkaddtitulo[2].toInt() == verseCursor!!.getString(2).toInt()) {
                                            tempTitulo = if (checkaddtitulo.size > 4) "<b>" + checkaddtitulo[3] + "</b><br />" + checkaddtitulo[4] else "<b>" + checkaddtitulo[3] + "</b>"
                                        }
                                    } catch (e: NullPointerException) {
                                    }
                                }
                            }
                        } else {
                            try {
                                for (g in 0 until notesCursor!!.count) {
                                    notesCursor!!.moveToPosition(g)
                                    // Table columns are 2 for the verse, 3 for the heading and 4
                                    // for extra text; the literal text "\sc" is removed from the
                                    // heading.
                                    if (notesCursor!!.getString(2).toInt() == verseCursor!!.getString(2).toInt()) if (notesCursor!!.getString(4).length > 0) tempTitulo = "<b>" + notesCursor!!.getString(3).replace("\\sc", "") + "</b><br />" + notesCursor!!.getString(4) else tempTitulo = "<b>" + notesCursor!!.getString(3).replace("\\sc", "") + "</b>"
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }

                    Log.v("Titulos 2", "$tempTitulo ")
                    likeText.titulo = tempTitulo
                    likeText.copyright = false
                    likeText.read = false
                    likeText.nvt = false
                    likeText.publicidade = false
                    likeText.audiocopy = false
                    likeText.corAccent = accentColor
                    likeText.getBookmarkBack = (
                            AppUtils.getMarkerColor(likeText.cores, context))
                    likeText.getTextColor = (AppUtils.getMarkerTextColor(likeText.cores, context, colorIndex))

                    val mutableListOf = loadedVerses
                    mutableListOf.add(likeText)

                }
                val readText = VerseView()
                readText.read = true
                readText.copyright = false
                readText.audiocopy = false
                readText.cap = chapter
                readText.livro = bookCode
                readText.linguaBan = versionCode
                readText.readkey = readkey
                readText.readtotalkey = readtotalkey
                readText.readchapter = readMarked
                readText.nvt = false
                readText.publicidade = false
                val readList = loadedVerses
                readList.add(readText)
                // For nvt, remote config may replace the promo text and link, and it sets the
                // promo text size.
                if (versionCode!!.contentEquals("nvt")) {
                    val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                    var text = "Adquira a versão física da NVT"
                    var readkey = "https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=YOUR_AFFILIATE_TAG"
                    if (mFirebaseRemoteConfig.getString("nvttext").length != 0) {
                        text = mFirebaseRemoteConfig.getString("nvttext")
                    }
                    if (mFirebaseRemoteConfig.getString("nvtlink").length != 0) {
                        readkey = mFirebaseRemoteConfig.getString("nvtlink")
                    }
                    val nvtTextSize = mFirebaseRemoteConfig.getLong("nvtTextSize")
                    val likeText = VerseView()
                    likeText.read = false
                    likeText.audiocopy = false
                    likeText.copyright = false
                    likeText.texto = text
                    likeText.textoHTML = HtmlCompat.fromHtml(likeText.texto, 0)
                    likeText.fonte = nvtTextSize.toFloat()
                    likeText.titulo = text
                    likeText.readkey = readkey
                    likeText.nvt = true
                    likeText.publicidade = false
                    val mutableListOf: MutableList<VerseView> = loadedVerses
                    mutableListOf.add(likeText)
                }
                // The ad row is added only without the no-ads purchase and with the bannerrect
                // flag on.
                if (!getRemoveAds() && getShowAds()) {
                    val likeText = VerseView()
                    likeText.read = false
                    likeText.audiocopy = false
                    likeText.copyright = false
                    likeText.nvt = false
                    likeText.publicidade = true
                    likeText.cap = chapter
                    likeText.livro = bookCode
                    likeText.linguaBan = versionCode
                    likeText.readkey = readkey
                    likeText.readtotalkey = (readtotalkey)
                    likeText.readchapter = (readMarked)
                    val mutableListOf = loadedVerses
                    mutableListOf.add(likeText)
                }
                if (versionCode!!.contentEquals("ara")) {
                    val likeText = VerseView()
                    likeText.copyright = false
                    likeText.audiocopy = true
                    likeText.read = false
                    likeText.nvt = false
                    likeText.linguaBan = versionCode
                    likeText.publicidade = false
                    likeText.texto = (AppUtils.getAudioCopyright(versionCode!!, context))
                    likeText.textoHTML = HtmlCompat.fromHtml(likeText.texto, 0)
                    val mutableListOf = loadedVerses
                    mutableListOf.add(likeText)
                }
                val likeText = VerseView()
                likeText.copyright = true
                likeText.audiocopy = false
                likeText.read = false
                likeText.nvt = false
                likeText.linguaBan = versionCode
                likeText.publicidade = false
                likeText.texto = (AppUtils.getCopyright(versionCode!!, context))

                likeText.textoHTML = HtmlCompat.fromHtml(likeText.texto, 0)
                val mutableListOf = loadedVerses
                mutableListOf.add(likeText)
            } catch (e: Exception) {
                Log.v(mainTag, "VER 33 " + e.localizedMessage)
            }
            return "Done!"
        }
        @Override
        override fun onPreExecute() {
            super.onPreExecute()
            // Shows the progress bar until onPostExecute hides it.
            pDialog.visibility = View.VISIBLE
            Log.v(TAG, "CarregaBanco onPreExecute")

            // Clears the shared list before the worker runs, so old rows are never shown together
            // with new ones.
            downloadManager!!.clear()
            verseAdapter?.notifyDataSetChanged()
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            try {
                Log.v("planos", "1")
                chapter
                if (verseCursor != null) {
                    // verseCount comes from the cursor; only from now on do the selection loops
                    // cover the new rows.
                    verseCount = verseCursor!!.count
                    verseCursor!!.close()
                } else {
                    verseCount = 0
                }
                if (notesCursor != null) {
                    notesCursor!!.close()
                }
                Log.v("planos", "2")

                // All rows, verse and extra, are appended at once, and then the adapter is
                // refreshed.
                getVerseList(this@NewPlanoTexto)!!.addAll(loadedVerses)
                val adapter: RecyclerView.Adapter<*>? = verseAdapter
                adapter!!.notifyDataSetChanged()

                try {
                    // Scrolls to the reading's first verse only when onResume has set startVerse,
                    // and then clears it.
                    if (getScrollToVerse() == 1) {
                        Log.v("planos", verse.toString())

                        if (verse > 0 && verse <= verseCount) {
                            val smoothScroller: RecyclerView.SmoothScroller = PlanoScroller(
                                this@NewPlanoTexto
                            )
                            Log.v("planos", verse.toString())

                            smoothScroller.setTargetPosition(verse - 1)
                            val layoutManager: RecyclerView.LayoutManager? = findViewById<RecyclerView>(
                                R.id.recyclerView
                            ).layoutManager
                            layoutManager!!.startSmoothScroll(smoothScroller)
                        }
                    }
                    Log.v("planos", "5")
                    setScrollToVerse(0)
                } catch (e: Exception) {
                }

                Log.v("planos", "3")
                pDialog.visibility = View.GONE
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Builds the book and chapter buttons of the toolbar and hides the search, version switch and
     * language items. It runs again on every invalidateOptionsMenu, such as the one at the end of
     * refreshVerses, and reloads the book names each time.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if(menu == null) return super.onCreateOptionsMenu(menu)
        menu.clear()
        menuInflater.inflate(R.menu.new_menu_bible, menu)
        // Light themes get white menu icons and button text; the other themes get black text.
        if(AppUtils.lightTema(colorIndex!!)) {
            val size = menu.size()
            for (i in 0 until size) {
                val drawable: Drawable? = menu.getItem(i).icon
                drawable?.let {
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(this, R.color.white),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }

        val codesBooks = AppUtils.getBookNames(versionCode, context!!)
        this.bookNames = codesBooks
        val booksMenuText: MenuItem = menu.findItem(R.id.bible_livros)
        bookMenuItem = booksMenuText
        val bookButton = bookMenuItem.actionView
        val bookb = bookButton.findViewById<View>(R.id.bible_mode_livro) as Button
        // The book button shows the name at the book's index in bookNames.
        bookCode?.let {
            val index: Int = AppUtils.getBookIndex(bookCode)
            val title = bookNames[index]
            this.selectedBookTitle = title
            bookb.text = selectedBookTitle
        }
        val chapterButtonText = menu.findItem(R.id.bible_cap)
        chapterMenuItem = chapterButtonText
        val chapterButton = chapterMenuItem.actionView
        val chapbutton = chapterButton.findViewById<View>(R.id.bible_mode_cap) as Button
        chapbutton.text = chapter.toString()

        val imagebusca = menu.findItem(R.id.imagebusca)
        imagebusca.isVisible = false
        val changeFont = menu.findItem(R.id.changeVer)
        changeFont.isVisible = false

        val language = menu.findItem(R.id.bible_lang)
        languageMenuItem = language
        languageMenuItem.isVisible = false
        val languageButton = languageMenuItem.actionView
        val languageDialog = languageButton.findViewById<View>(R.id.bible_mode_cap) as Button
        // The hidden language button would show the plan code when there is one, and the version
        // name otherwise.
        if (bookName != null) {
            languageDialog.text = bookName
        }else{
            languageDialog.text = AppUtils.getVersionName(versionCode)
        }
        languageDialog.setOnClickListener(chapterClickListener)
        languageDialog.visibility = View.GONE

        if (AppUtils.lightTema(colorIndex!!)) {
            chapbutton.setTextColor(Color.WHITE)
            bookb.setTextColor(Color.WHITE)
            languageDialog.setTextColor(Color.WHITE)
        } else {
            chapbutton.setTextColor(Color.BLACK)
            bookb.setTextColor(Color.BLACK)
            languageDialog.setTextColor(Color.BLACK)
        }
        chapbutton.setBackgroundResource(0)
        bookb.setBackgroundResource(0)
        languageDialog.setBackgroundResource(0)
        audioEnabled = false
        dialogShown = false
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * Releases the ad, both database helpers and any pending tick or retry callbacks, so that no
     * posted Runnable runs on a destroyed screen.
     */
    override fun onDestroy() {
        if (this::adView.isInitialized) {
            adView.destroy()
        }
        bibleDbHelper?.close()
        apoDbHelper?.close()
        handler.removeCallbacksAndMessages(null)
        // unbindService throws when the connection is not registered, so it runs only while
        // serviceRegistered is set; clearing it stops a second unbind.
        if(serviceRegistered){
            unbindService(serviceConnection)
            serviceRegistered = false
        }
        Log.v(LOG_TAG, "Entrei e Destroy o app")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.imagebusca -> {
                val buscaIntent = Intent(this, NewBuscaActivity::class.java)
                startActivity(buscaIntent)
                return true
            }
            R.id.imageclear -> {
                refreshVerses()
                return true
            }
            // Runs handleAudioRequest with the selected flag set.
            R.id.imageaudio -> {
                playAudio(true)
                return true
            }
            R.id.changeFont -> {
                try {
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main")
                    bundle.putString("versionsid", versionCode)
                    analytics!!.logEvent("changeFont", bundle)
                } catch (e: Exception) {

                }
                // The font screen receives the plan extras, so it can return to the same reading.
                val intent = Intent(this, FontMainActivity::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, fontPreference)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, bookIndex)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, initialIndex)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                this.startActivity(intent)
                return true
            }
            R.id.changeVer -> {
                try {
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main")
                    bundle.putString("versionsid", versionCode)
                    analytics!!.logEvent("changeSplit", bundle)
                } catch (e: Exception) {

                }
                val intent = Intent(this, LangSplitDialogActivity::class.java)
                startActivity(intent)
                return true
            }
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        Log.v(LOG_TAG, "Entrei final Pause")
        if (this::adView.isInitialized) {
            adView.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        // Asks the next completed load to scroll once to the reading's first verse.
        startVerse = 1
        if (this::adView.isInitialized) {
            adView.resume()
        }
    }
    override fun onStart() {
        super.onStart()
        Log.v(LOG_TAG, "START")
        try {
            // Binding creates the service if needed. serviceRegistered records success so that
            // onDestroy unbinds only a real binding.
            if (bindService(Intent(this, AudioPlaybackService::class.java),
                    serviceConnection, Context.BIND_AUTO_CREATE)) serviceRegistered = true
        } catch (e: Exception) {
        }
    }


    fun formatSpeed(speed: Float): String {
        var text = "1.00x"
        // Labels for the five speeds that onSpeedClick cycles through; any other value shows
        // "1.00x".
        if (speed == 1.0f) {
            text = "1.00x"
        } else if (speed == 0.75f) {
            text = "0.75x"
        } else if (speed == 0.9f) {
            text = "0.90x"
        } else if (speed == 1.25f) {
            text = "1.25x"
        } else if (speed == 1.5f) {
            text = "1.50x"
        }
        return text
    }

    override
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            Log.i(LOG_TAG, "Entrei no onRequestPermissionsResult. $requestCode")
            // Only the storage request code is handled here. When its single permission is
            // granted, the audio request is replayed with playAudio(true).
            if (requestCode == DEFAULT_REQUEST_CODE) {
                Log.i(LOG_TAG, "Received response for Storage permission request.")
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // All the permissions we asked are now available
                    Log.i(LOG_TAG, "Storage permission has now been granted. Showing preview.")
                    Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), R.string.permision_available_storage, Snackbar.LENGTH_SHORT).show()
                    playAudio(true)
                } else {
                    Log.i(LOG_TAG, "Storage permission was NOT granted.")
                    Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinatorLayout),R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show()
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }catch (e: Exception){

        }
    }

    /**
     * Accent colour of the current theme. onCreate reads it before the layout is inflated, and it
     * is copied into every verse row.
     */
    fun loadAccentColor() {
        accentColor = AppUtils.getThemeColor(context!!, MaterialR.attr.colorAccent)
    }

    /**
     * True when there is an active network that is connected or connecting; with no network it
     * returns false.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    /**
     * Purchase prompt for the apostolica notes. Its positive button opens SubApostolicaActivity,
     * and cancel only closes it.
     */
    fun showBuyDialog() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.apobuydialogtext))
            .setTitle(getString(R.string.apobuydialogtitle))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.nivbuydialogviewprice))
            { _, _ -> onBuyClick() }
            .setNegativeButton(getString(R.string.cancel)){ _, _-> }
            .show()
    }

    private var textNotas: TextView? = null
// Activity showing the text of a reading plan; its background tasks reload the verse list,
// download chapter audio and share a verse link.
    lateinit var timeStrings: Array<String>
    private val bookId = ""
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Downloads one chapter mp3 to <external files>/<package>/<version>/mp3/<book>_<chapter>.mp3,
     * the path playAudio reads, while a progress dialog shows, and then calls playAudio. A file
     * under 1000 bytes, or one with no reported length, is not downloaded.
     */
    internal inner class DownloadAudioTask : AsyncTask<String, String, String?>() {
        private var progressDialog: ProgressDialog? = null
        private var progress_bar_type = 0

        private var fileTooSmall = false

        @Override
        protected override fun doInBackground(vararg aurl: String): String? {
            var count = 0

            // Reads the next chunk and keeps its size for the loop body
            fun readChunk(input: BufferedInputStream, buffer: ByteArray): Int {
                // count keeps the size of the chunk for the loop body; -1 ends the loop.
                count = input.read(buffer)
                return count
            }

            var openInput: BufferedInputStream? = null
            var openOutput: FileOutputStream? = null
            var partialFile: File? = null
            try {
                val url = URL(aurl[0])
                val connection: URLConnection = url.openConnection()
                connection.connect()

                // this will be useful so that you can show a tipical 0-100% progress bar
                val lengthOfFile = connection.contentLength
                Log.d("ANDRO_ASYNC", "Lenght of file: $lengthOfFile")

                // contentLength is -1 when the server reports no length, so that case also skips
                // the download.
                if (lengthOfFile >= 1000) {
                    Log.v("ANDRO_ASYNC", "Entrei no if $lengthOfFile")

                    // download the file
                    val input: BufferedInputStream = BufferedInputStream(url.openStream())
                    openInput = input

                    val folder = File(
                        this@NewPlanoTexto.getExternalFilesDir(null)!!.path + "/" + this@NewPlanoTexto.packageName + "/" + this@NewPlanoTexto.getVersion() + "/mp3/"
                    )

                    folder.mkdirs()

                    partialFile = File(
                        this@NewPlanoTexto.getExternalFilesDir(null)!!.path + "/" + this@NewPlanoTexto.packageName + "/" + this@NewPlanoTexto.getVersion() + "/mp3/" + this@NewPlanoTexto.getBook() + "_" + this@NewPlanoTexto.chapter + ".mp3"
                    )
                    val output1: FileOutputStream = FileOutputStream(partialFile)
                    openOutput = output1

                    val data = ByteArray(1024)

                    var total: Long = 0
                    // Progress is total * 100 / length, sent as a string; for example, 512000 of
                    // 2048000 bytes gives "25".
                    while (readChunk(input, data) != -1) {
                        total += count.toLong()
                        // publishing the progress....
                        publishProgress((total * 100 / lengthOfFile).toInt().toString())
                        output1.write(data, 0, count)
                    }

                    output1.flush()

                    // close streams
                    output1.close()
                    // Clearing partialFile after a complete write means the catch can never delete
                    // a finished file.
                    partialFile = null
                    input.close()
                } else {
                    fileTooSmall = true
                }
            } catch (e: Exception) {
                try { openOutput?.close() } catch (ignored: IOException) {}
                try { openInput?.close() } catch (ignored: IOException) {}
                // On any error the streams are closed and the partial file deleted, so playAudio
                // never finds a truncated mp3.
                partialFile?.delete()
            }
            // The result is always null, and onPostExecute does not use it.
            return null
        }

        protected override fun onPreExecute() {
            super.onPreExecute()

            // Show Progress Bar Dialog

            progressDialog = ProgressDialog(this@NewPlanoTexto)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setCancelable(true)

            val window = progressDialog!!.getWindow()
            // Keeps the screen on while the download dialog is visible.
            window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            progressDialog!!.setMessage(this@NewPlanoTexto.getString(R.string.download))
            progress_bar_type = 0
            progressDialog?.show()
            // The dialog can be cancelled, but cancelling only closes it; the download keeps
            // running.
            progressDialog!!.setOnCancelListener { dialog -> this@DownloadAudioTask.onCancel(dialog) }
        }

        // Cancelling the dialog needs no extra work
        private fun onCancel(dialog: DialogInterface) {
        }

        protected override fun onProgressUpdate(vararg progress: String) {
            // setting progress percentage
            Log.d("ANDRO_ASYNC", progress[0])
            try {
                // A percentage that does not parse is ignored.
                progressDialog!!.setProgress(progress[0].toInt())
            } catch (e: Exception) {
            }
        }

        protected override fun onPostExecute(file_url: String?) {
            // dismiss the dialog after the file was downloaded
            try {
                progressDialog!!.dismiss()
            } catch (e: Exception) {
            }

            // playAudio runs even when nothing was saved; with no file it shows the audio error
            // dialog.
            this@NewPlanoTexto.showAudioSnackbar()
            this@NewPlanoTexto.playAudio()
        }

        override fun onCancelled(result: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Builds the Facebook link content on a worker thread while a non-cancelable progress dialog
     * shows, and then opens shareDialog. The link points at the version, book, chapter and verse,
     * where the verse is first_selected plus 1 (row 4 gives verse 5); the quote is the share text.
     */
    inner class ShareTask : AsyncTask<String, String, String>() {
        private var progressDialog: ProgressDialog? = null
        private var linkContent: ShareLinkContent? = null

        @Override
        protected override fun onPreExecute() {
            super.onPreExecute()

            progressDialog = ProgressDialog(this@NewPlanoTexto)
            progressDialog!!.setMessage(this@NewPlanoTexto.getString(R.string.share_dialog))
            progressDialog!!.setIndeterminate(false)
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }

        protected override fun doInBackground(vararg strings: String): String {
            val verse1 = getVerseIndex()

            // first_selected is set by updateNotes before any share is offered.
            val verse = verse1!! + 1
            val shareLinkContent: ShareLinkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://scripture-share.example/app/" + getVersion() + "/" + getBook() + "/" + chapter + "/" + verse))
                .setQuote(strings[0]).build()

            linkContent = shareLinkContent

            return "Done!"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            progressDialog!!.dismiss()
            // The share dialog opens only when the link content was built.
            linkContent?.let { shareDialog.show(it) }
        }
    }

    // Members the other parts call and no part declared, written from their callers.

    // Set when the open database has a "titulos" table, whose titles are then added to the verses.
    private var hasTitulos: Boolean? = false
    // Heading lines of the chapter read from the assets ("book@chapter@verse@heading[@sub]").
    private var zapa: ArrayList<String>? = null

    // The Facebook callback manager that onActivityResult hands results to.
    private fun setSessionState(manager: CallbackManager) {
        callbackManager = manager
    }

    // The share dialog the share task shows its link in.
    private fun setActivityHelper(dialog: ShareDialog) {
        shareDialog = dialog
    }

    // The notes screen answers with the notes request code; the storage request with the default one.
    private val NOTES_REQUEST_CODE: Int get() = REQUEST_CODE_NOTES
    private val STORAGE_PERMISSION_REQUEST: Int get() = DEFAULT_REQUEST_CODE

    // Verse list of the chapter (planItems, created in onCreate); a finished list build is appended to it.
    @Suppress("UNCHECKED_CAST")
    private fun getVerseList(texto: NewPlanoTexto): MutableList<VerseView>? = texto.planItems as MutableList<VerseView>?
    private fun callbackManager(texto: NewPlanoTexto): List<VerseView>? = texto.planItems

    // The verse list gets its adapter and the colour panel its markers.
    private fun initVerseList() {
        // verseObjects and planItems then name one list, so updates through either name reach the
        // adapter.
        verseObjects = planItems
        setupAdapter()
    }

    private fun setupNavigation() {
        loadMarkers()
    }

    // Floating buttons: fabvol goes back a reading (hidden on the first), fabava goes on, fabvideo plays the chapter video.
    private fun previousFab(): FloatingActionButton = fabvol
    private fun nextFab(): FloatingActionButton = fabNext
    /**
     * previousFab and playFab both return fabvol, and nextFab and stopFab both return fabNext, so
     * show and hide calls through either name act on the same button.
     */
    private fun playFab(): FloatingActionButton = fabvol
    private fun stopFab(): FloatingActionButton = fabNext
    /**
     * pauseFab is fabvideo. showNavigation and updateFabState both end in updatePauseFab, so they
     * affect only the video button.
     */
    private fun pauseFab(): FloatingActionButton = fabvideo
    private fun showNavigation(show: Boolean) = updatePauseFab(show)
    private fun updateFabState(show: Boolean) = updatePauseFab(show)

    // Called by PlanoTouchListener: a tap selects the verse, a swipe right goes back, a swipe left goes on.
    fun audioService(position: Int) = toggleVerse(position)
    /**
     * Swipe target; opens the previous reading.
     */
    fun adapter() = goToPreviousPage()
    fun fabVideo() = saveAndAdvance()

    // Resets the selected verses and the panels they opened.
    private fun clearSelection() = refreshVerses()
    /**
     * finishVerseAction, refreshAudioState and clearBookmarks all end in refreshVerses.
     */
    private fun finishVerseAction() = clearSelection()
    private fun refreshAudioState() = clearSelection()
    private fun clearBookmarks() = clearSelection()
    private fun hasFocus(texto: NewPlanoTexto) = texto.clearSelection()
    private fun playPrevious(texto: NewPlanoTexto) = texto.refreshVerses()

    /**
     * Applies or removes one row's colour through setVerseColor.
     */
    private fun loaded(texto: NewPlanoTexto, cores: String, position: Int) = texto.setVerseColor(cores, position)
    private fun openNotes() = loadNotesForVerses()
    /**
     * Opens the share dialog through updateNotes with the image flag off.
     */
    private fun onShareClick() = updateNotes()
    private fun showNoteDialog(msg: String, s: String?, i: Int, i2: Int, svver: String, msg2: String, z: Boolean) =
        showShareDialog(msg, s, i, i2, svver, msg2, z)
    private fun onShareItemSelected(livro: String?, cccap: String, vvver: String, texto: NewPlanoTexto, msg: String, msg2: String,
                                    svver: String, dialog: DialogInterface?, which: Int) =
        texto.onShareItemClick(livro, cccap, vvver, msg, msg2, svver, dialog, which)
    private fun onShareDialogCancel(texto: NewPlanoTexto, dialog: DialogInterface?) = texto.onShareDialogCancel(dialog)
    private fun onShareDialogDismiss(texto: NewPlanoTexto, dialog: DialogInterface?) = texto.onShareDialogDismiss(dialog)
    // The verse the share link points at: the first selected one.
    private fun getVerseIndex(): Int? = first_selected
    fun getVersion(): String = versionCode
    fun getBook(): String = bookCode

    private fun showTextSettings() = startActivity(Intent(this, FontMainActivity::class.java))
    /**
     * Runs the language listener with no view.
     */
    private fun showVersionDialog() = onLangClick.onClick(null)
    private fun onChapterClick(view: View?) = onLangClick.onClick(view)
    private fun onListClick(view: View?) = versionListener.onClick(view)
    private fun onButtonClick(view: View?) = onTextSettingsClick(view)
    private fun onRationaleOk(view: View) = onPermissionClick(view)
    private fun startNivLiveBuy(texto: NewPlanoTexto, dialog: DialogInterface, which: Int) = texto.openNivLiveBuy(dialog, which)
    private fun onDialogDismiss(dialog: DialogInterface, which: Int) = cancelDialog(dialog, which)
    private fun onCancelClick(dialog: DialogInterface, which: Int) = cancelDialog(dialog, which)
    /**
     * Cancels the plan's reminder alarm when the last day ends.
     */
    private fun openPlanStep(cod_Plano: String, titPlano: String?, imgPlano: String?, domN: Boolean) =
        cancelPlanAlarm(cod_Plano, titPlano, imgPlano, domN)

    // Screen buttons, wired in onCreate.
    private fun onCopyNoteClick(texto: NewPlanoTexto, view: View) = texto.copyNotes()
    private fun onShareNoteClick(texto: NewPlanoTexto, view: View) = texto.shareNotes()
    /**
     * The notes panel's buy button opens the apostolica purchase dialog, whose positive button
     * leads to openSubscribeScreen.
     */
    private fun onBuyClick(texto: NewPlanoTexto, view: View) = texto.showBuyDialog()
    private fun onBuyClick() = openSubscribeScreen()
    private fun openSubscribeScreen() = startActivity(Intent(this, SubApostolicaActivity::class.java))
    private fun onNextClick(texto: NewPlanoTexto, view: View) = texto.saveAndAdvance()
    /**
     * The fabvol button goes back to the previous reading.
     */
    private fun onPlayClick(texto: NewPlanoTexto, view: View) = texto.goToPreviousPage()
    private fun onVideoClick(texto: NewPlanoTexto, view: View) = texto.openVideo()
    private fun onScrollUpClick(texto: NewPlanoTexto, view: View) =
        texto.findViewById<RecyclerView>(R.id.RecycleViewFragment).smoothScrollToPosition(0)
    private fun onAdContainerLayout(texto: NewPlanoTexto) = texto.runOnFirstLoad()
    private fun onFirstLoad() = loadBannerAd()
    private fun bannerAdSize(): AdSize = getAdSize()
    /**
     * Inline ads and banner hiding depend on noAds and the bannerrect flag.
     */
    private fun isAdToggleLocked(): Boolean = noAds
    private var inlineAdVisible = false
    private fun setInlineAdVisible(visible: Boolean) { inlineAdVisible = visible }
    private fun isInlineAdVisible(): Boolean = inlineAdVisible
    private fun getRemoveAds(): Boolean = noAds
    private fun getShowAds(): Boolean = hasScrolled
    private fun onBtnTextClick(texto: NewPlanoTexto, view: View) = texto.onCopyClick(view)
    private fun onBtnTextX2Click(texto: NewPlanoTexto, view: View) = texto.onNotesClick(view)
    private fun onBtnTextLClick(texto: NewPlanoTexto, view: View) = texto.onSaveClick(view)
    private fun onBtnTextXlClick(texto: NewPlanoTexto, view: View) = texto.onOpenNotesClick(view)
    private fun onBtnTextMClick(texto: NewPlanoTexto, view: View) = texto.onNotesDefaultClick(view)
    private fun applyThemeSettings() = loadAccentColor()

    // Audio player: the album tag's verse times are applied once playback runs; the check repeats while it plays.
    private fun playAudio(isSelected: Boolean) = handleAudioRequest(isSelected)
    /**
     * showPlayer and hidePlayer open and close the audio bar.
     */
    private fun showPlayer() = showAudioBar()
    private fun hidePlayer() = hideAudioBar()
    private fun onSeekTouch(view: View) = onSeekBarChanged(view)
    private fun onPreviousClick(view: View) = onBackwardClick(view)
    private fun onPreviousSmallClick(view: View) = onRewindClick(view)
    private fun onNextClick(view: View) = onForwardClick(view)
    private fun onNextSmallClick(view: View) = onFastForwardClick(view)
    /**
     * Verse-time chain: loadVerseTimes and applyTimeVerses retry until playback runs,
     * startVerseTracking builds the player, and setVerseTimes, setTimes and markVerseTimes each
     * run one checkPlayback tick.
     */
    private fun loadVerseTimes(timeverses: String) = retryTimeVerses(timeverses)
    private fun applyTimeVerses(texto: NewPlanoTexto, timeverses: String) = texto.retryTimeVerses(timeverses)
    private fun startVerseTracking(timeverses: String) = showCustom(timeverses)
    private fun setVerseTimes(timesa: Array<String>) = checkPlayback(timesa)
    private fun setTimes(timesa: Array<String>) = checkPlayback(timesa)
    private fun markVerseTimes(timesa: Array<String>) = checkPlayback(timesa)
    /**
     * Target of the 50 ms Runnable that checkPlayback posts.
     */
    private fun updateSeekProgress(texto: NewPlanoTexto, timesa: Array<String>, position: Int) = texto.showAudioPosition(timesa, position)

    // Reading plan references of the day: start and end verse of each.
    private fun setPlanStartVerses(verses: Array<Int?>) { verseTimesStart = verses }
    private fun setPlanEndVerses(verses: Array<Int?>) { verseTimesEnd = verses }
    private fun getPlanStartVerses(): Array<Int?> = verseTimesStart
    private fun getPlanEndVerses(): Array<Int?> = verseTimesEnd

    // Chapter list build.
    private var totalChapters = 0
    private var bookChapters = 0
    private fun setTotalChapters(count: Int) { totalChapters = count }
    private fun setBookChapters(count: Int) { bookChapters = count }
    /**
     * Loads the apostolica notes for the chapter.
     */
    private fun refreshPlayer(texto: NewPlanoTexto) = texto.loadSavedNotes()
    private fun getFontTypes(): Array<Typeface> = typefaces
    private fun getFontIndex(): Int = fontType
    private fun getEndVerse(): Int = audioLimit
    private fun getTitleMode(): Int? = showTitles
    /**
     * getScrollToVerse and setScrollToVerse read and write startVerse.
     */
    private fun getScrollToVerse(): Int? = startVerse
    private fun setScrollToVerse(value: Int) { startVerse = value }
    private fun bookNameList(): Array<String> = bookNames

    // NIV verses: with the note markers (shown unselected) and with the notes written out (shown selected).
    private var iconTexts: Array<String?> = arrayOfNulls(0)
    private var noteTexts: Array<String?> = arrayOfNulls(0)
    private fun setVersesWithIcons(texts: Array<String?>) { iconTexts = texts }
    private fun setVersesWithNotes(texts: Array<String?>) { noteTexts = texts }
    private fun getVersesWithIcons(): Array<String?> = iconTexts
    private fun getVersesWithNotes(): Array<String?> = noteTexts
    /**
     * formattedNotes and nivTexts return the marker form, and plainNotes the written-out form.
     */
    private val formattedNotes: Array<String?> get() = iconTexts
    private val plainNotes: Array<String?> get() = noteTexts
    private fun nivTexts(): Array<String?> = iconTexts
    private fun verseNoteCounts(): Array<Int?> = verseNoteCounts

    // Apostolica notes of each verse of the chapter, null where a verse has none.
    private var notes: Array<String?> = arrayOfNulls(0)
    /**
     * getNotes and verseNotes return the same array.
     */
    private fun getNotes(): Array<String?> = notes
    private fun verseNotes(): Array<String?> = notes
    /**
     * Book button item of the toolbar, set in onCreateOptionsMenu.
     */
    lateinit var bookMenuItem: MenuItem
}
