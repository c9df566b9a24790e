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
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import app.progress.ActivityResultHandler
import app.bible.model.CardModel
import models.PlanEntry
import app.bible.model.VerseView
import util.BibleUtils

class NewPlanoTexto : AppCompatActivity() {

    private var TBV_Connection: BibleDbHelper? = null
    private var readRoomConnection: ApostolicaDbHelper? = null
    lateinit var TBV_BookName: Array<String>
    private lateinit var timeversesarray: Array<String>
    private var typeface: Array<Typeface> = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    private var TBV_CodAbrev: String = "01O"
    private var TBV_Vers: String? = null
    private var TBV_CodAbrevBook: String = "acf"
    private var versionName: String? = null
    private var TBV_CardTitle: String? = null
    private var TBV_Sect: String? = null
    private var chapterNumber: Int = 1
    private var TBV_CoresTitle: Int? = null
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
    private var fontSize: Float? = null
    private var playbackSpeed: Float? = null
    lateinit var contentLayout: LinearLayout
    lateinit var TBV_MarkStart: Array<String>
    lateinit var TBV_TextParagraph: Array<String>
    lateinit var TBV_CodAbrevBookID: Array<String>
    lateinit var idCap: Array<Int>
    lateinit var Array_Versos: IntArray
    private var context: Context? = null
    /**
     * Handler() binds to the Looper of the constructing thread, which is the main thread for an
     * Activity.
     */
    private val handler: Handler = Handler()
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var backUpManager: BackupManager? = null
    private var deepLink: Boolean? = false
    private var versos: ArrayList<String>? = null
    lateinit var menuItemOne: MenuItem
    private var languageMenuItem: MenuItem? = null
    private var chapterMenuItem: MenuItem? = null
    lateinit var refreshPlayer: ProgressBar
    private var cursor: Cursor? = null
    private var notesCursor: Cursor? = null
    private var nivPurchased: Boolean? = null
    private var apostolicaPurchased: Boolean? = null
    private var selectedBookTitle: String? = null
    lateinit var fabNext: FloatingActionButton
    lateinit var fabCopy: FloatingActionButton
    lateinit var fabShare: FloatingActionButton
    private var TBV_ScrollNotas: ScrollView? = null
    private var titleView: TextView? = null
    lateinit var audioService: AudioPlaybackService
    var serviceBound = false
    private var isPlaying = false
    lateinit var TBV_SectVersAtu: String
    lateinit var TBV_SectVersAtuID: String
    lateinit var activityResultHandler: ActivityResultHandler
    lateinit var shareDialog: g6.a_2
    private val mainTag = "maintag"
    private var TBV_FinalSub = ""
    private var baseUrl = "https://scripture-audio.example/audio/"
    private var isFavorite = false
    private var hasPermission = false
    private var analytics: FirebaseAnalytics? = null
    private var verseObjects: List<VerseView>? = null
    private var verseAdapter: VerseAdapter? = null
    private var readMarked: Boolean? = false
    private var isPaused = false
    private var TBV_MarkCad: String? = null
    private var volumeLevel: Int = 0
    private var TBV_BackRes: Int = 0
    private var TBV_Batch1: Int = 0
    private var accentColor = 0
    lateinit var TBV_CarregLang: Array<String>
    lateinit var planBooks: Array<Int>
    lateinit var planChapters: Array<Int>
    lateinit var planVerses: Array<Int>
    private var adView: AdView? = null
    private var loaded = false
    private var planEntries: ArrayList<PlanEntry> = ArrayList()
    private var verseCount: Int = 0
    private var TBV_Sectcard10: ArrayList<CardModel>? = null
    private var notesText: List<String>? = null
    private var isSharing = false

    private val chapterClickListener = View.OnClickListener { view -> onChapterClick(view) }
    private val clickListener = View.OnClickListener { view -> onListClick(view) }
    private val onClickListenerThree = View.OnClickListener { view -> onButtonClick(view) }

    private val serviceConnection = object : ServiceConnection {
        // audioService is assigned only here; reading it before the first connection throws
        // UninitializedPropertyAccessException.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as AudioPlaybackService.LocalBinder
            this@NewPlanoTexto.audioService = binder.service
            serviceBound = true
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            // Only the flag changes on disconnect; audioService still holds the last bound
            // instance.
            serviceBound = false
        }
    }

    companion object {
        private val DEFAULT_REQUEST_CODE: Int = 0
        private val PREF_CORES_PREFIX = "Options"
        private val PREF_NOTES_PREFIX = "MyActivity"
        private val PREF_ARGS_PREFIX = "TEXT_FRAGMENT"
        private val REQUEST_CODE_NOTES = 200
        /**
         * This returns 200, the same value as REQUEST_CODE_NOTES.
         */
        fun getPlanId(): Int {
            return REQUEST_CODE_NOTES
        }
    }

    private fun onTextSettingsClick(view: View?) {
        showTextSettings()
    }

    private fun onVersionClick(view: View?) {
        showVersionDialog()
    }

    // Runs onFirstLoad() only the first time it is called
    private fun runOnFirstLoad() {
        // loaded is set before onFirstLoad runs, so a call made from inside onFirstLoad returns at
        // once instead of running it twice.
        if (!loaded) {
            loaded = true
            onFirstLoad()
        }
    }

    private fun onShareFabClick(view: View?) {
        onShareClick()
    }

    // Share dialog items: 0 Facebook, 1 WhatsApp, 2 image, 3 other apps
    private fun onShareItemClick(livro: String?, cccap: String, vvver: String, msg: String, msg2: String,
                                 svver: String, dialog: DialogInterface?, which: Int) {
        val bundle = Bundle()
        // Kotlin writes a null livro as "null", so a missing book still yields an id such as
        // "null_3_16".
        bundle.putString("item_id", livro + "_" + cccap + "_" + vvver)
        bundle.putString("content_type", "versiculomain")
        bundle.putString("versionsid", TBV_CodAbrevBook)
        if (which == 0) {
            Log.i("Facebook", "Entrei no log do Facebook")
            bundle.putString("method", "Facebook")
            // The Facebook task runs only when this check passes; otherwise only the analytics
            // event below is logged.
            if (g6.a_2.p(f6.f_2::class.java)) {
                Log.i("Facebook", "Entrei no log do Facebook 2")
                FacebookShareTask().execute(msg)
            }
        }
        if (which == 1) {
            bundle.putString("method", "WhatsApp")
            val intent = Intent()
            intent.action = "android.intent.action.SEND"
            intent.putExtra("android.intent.extra.TEXT",
                msg2 + "\n https://scripture-share.example/app/" + TBV_CodAbrevBook + "/" + livro + "/" + cccap + "/" + vvver)
            intent.type = "text/plain"
            // Restricting the intent to WhatsApp makes startActivity throw when it is not
            // installed; the catch keeps the analytics event and selection clearing below running.
            intent.setPackage("com.whatsapp")
            try {
                startActivity(intent)
            } catch (e: Exception) {
            }
        }
        if (which == 2) {
            bundle.putString("method", "Image")
            val intent = Intent(this, ShareImageActivity::class.java)
            intent.putExtra("livrod", livro)
            intent.putExtra("capd", cccap)
            intent.putExtra("verd", vvver)
            intent.putExtra("sver", svver)
            startActivity(intent)
        }
        if (which == 3) {
            bundle.putString("method", "Other")
            val intent = Intent("android.intent.action.SEND")
            intent.type = "text/plain"
            intent.putExtra("android.intent.extra.TEXT", msg)
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.share)))
            } catch (e: Exception) {
            }
        }
        // The share event is logged for every value of which; a value outside 0 to 3 logs it with
        // no "method" entry.
        analytics!!.logEvent("share", bundle)
        // The selection is cleared after every item, the same as when the dialog is dismissed or
        // cancelled.
        clearSelection()
    }

    private fun onPlayClick(view: View?) {
        playAudio()
    }

    private fun onShareDialogDismiss(dialog: DialogInterface?) {
        clearSelection()
    }

    private fun onNotesDefaultClick(view: View?) {
        updateNotes()
    }

    private fun onShareDialogCancel(dialog: DialogInterface?) {
        clearSelection()
    }

    private fun onCopyClick(view: View?) {
        copyVerses()
    }

    private fun onSaveClick(view: View?) {
        saveBookmarks()
    }

    private fun showCustom(s: String?) {
        try {
            // When no version name is set, the label falls back to the version code passed through
            // convertSQL.
            val version: String = if (versionName != null) versionName.toString() else BibleUtils.convertSQL(TBV_CodAbrevBook)
            findViewById<TextView>(R.id.audio_title).text =
                String.format("%s %d - %s", TBV_BookName[BibleUtils.bookCodeToIndex(TBV_CodAbrev)], chapterNumber, version)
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
            findViewById<ImageButton>(R.id.audio_close).setOnClickListener {
                audioService.stop()
                // Playback is stopped before this block, so audio stops even when hiding the
                // player or clearing the selection throws.
                try {
                    hidePlayer()
                    clearSelection()
                } catch (e: Exception) {
                }
            }
            // The SeekBar range matches the service's duration, so seek positions are in the same
            // units.
            findViewById<SeekBar>(R.id.audio_seekbar).max = audioService.duration
            findViewById<TextView>(R.id.audio_duration).text = audioService.durationText
            // Returning false leaves the touch unconsumed, so the SeekBar still handles the drag
            // itself after onSeekTouch runs.
            findViewById<SeekBar>(R.id.audio_seekbar).setOnTouchListener { view, _ ->
                onSeekTouch(view)
                false
            }
            // "naotem" when no verse timings are given
            if (s != null) {
                // Splitting on commas and dropping trailing empties strips trailing separators, so
                // "0,12,25," becomes ["0", "12", "25"]. Empty entries in the middle stay.
                timeversesarray = s.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            } else {
                // The single entry "naotem" marks a chapter with no verse timings, so
                // togglePlayback and setVerseTimes always get a non-empty array.
                timeversesarray = arrayOf("naotem")
            }
            // An IllegalStateException from setVerseTimes is ignored, so the play, skip and speed
            // buttons below are still wired.
            try {
                setVerseTimes(timeversesarray)
            } catch (e: IllegalStateException) {
            }
            // Both play buttons show the pause icon because playback is treated as already running
            // once the player opens.
            findViewById<ImageButton>(R.id.audio_play).setImageResource(R.drawable.ic_pause_black_24dp)
            // The lambda reads the property when clicked, so it always uses the latest timings
            // array.
            findViewById<ImageButton>(R.id.audio_play).setOnClickListener { togglePlayback(timeversesarray) }
            findViewById<ImageButton>(R.id.audio_play_small).setImageResource(R.drawable.ic_pause_black_24dp)
            findViewById<ImageButton>(R.id.audio_play_small).setOnClickListener { togglePlayback(timeversesarray) }
            findViewById<ImageButton>(R.id.audio_previous).setOnClickListener { view -> onPreviousClick(view) }
            findViewById<ImageButton>(R.id.audio_previous_small).setOnClickListener { view -> onPreviousSmallClick(view) }
            findViewById<ImageButton>(R.id.audio_next).setOnClickListener { view -> onNextClick(view) }
            findViewById<ImageButton>(R.id.audio_next_small).setOnClickListener { view -> onNextSmallClick(view) }
            // If playbackSpeed is null this throws NullPointerException, which the outer catch
            // logs, so the speed button listener below is not set.
            findViewById<Button>(R.id.audio_speed).text = formatSpeed(playbackSpeed!!)
            findViewById<Button>(R.id.audio_speed).setOnClickListener { view -> onSpeedClick(view) }
        } catch (e: NullPointerException) {
            Log.v("score error", e.toString())
        }
    }

    private fun onClearClick(view: View?) {
        clearBookmarks()
    }

    private fun onNotesClick(view: View?) {
        updateNotes(true)
    }

    private fun onRefreshClick(view: View?) {
        refreshVerses()
    }

    private fun onOpenNotesClick(view: View?) {
        openNotes()
    }

    // Stores the highlight colour of a verse; "transparent" removes it
    private fun setVerseColor(cores: String, position: Int) {
        // Only the exact string "transparent" clears a highlight; it removes the stored key
        // instead of saving the colour.
        if (cores.contentEquals("transparent")) {
            verseObjects!![position].cores = "transparent"
            verseObjects!![position].getBookmarkBack = BibleUtils.getBookmarkBack(verseObjects!![position].cores, context)
            verseObjects!![position].getTextColor = BibleUtils.getTextColor(verseObjects!![position].cores, context, TBV_CoresTitle)
            // The key is "cores_<book index>_<chapter>_<verse>", for example "cores_42_3_16" for
            // book index 42, chapter 3, verse 16.
            preferencesEditor!!.remove("cores_" + BibleUtils.bookCodeToIndex(TBV_CodAbrev) + "_" + chapterNumber + "_" + verseObjects!![position].versiculo)
            // commit writes synchronously, so the change is stored before this method returns.
            preferencesEditor!!.commit()
        } else {
            verseObjects!![position].cores = cores
            verseObjects!![position].getBookmarkBack = BibleUtils.getBookmarkBack(verseObjects!![position].cores, context)
            verseObjects!![position].getTextColor = BibleUtils.getTextColor(verseObjects!![position].cores, context, TBV_CoresTitle)
            preferencesEditor!!.putString("cores_" + BibleUtils.bookCodeToIndex(TBV_CodAbrev) + "_" + chapterNumber + "_" + verseObjects!![position].versiculo, cores)
            preferencesEditor!!.commit()
            // An analytics failure is ignored, and the colour has already been committed at that
            // point.
            try {
                val bundle = Bundle()
                bundle.putString("color", cores)
                // Unlike the preference key, this id uses the raw book code, so with the defaults
                // verse 5 gives "01O_1_5".
                bundle.putString("item_id", TBV_CodAbrev + "_" + chapterNumber + "_" + verseObjects!![position].versiculo)
                bundle.putString("versionsid", TBV_CodAbrevBook)
                analytics!!.logEvent("highlightverse", bundle)
            } catch (e: Exception) {
            }
        }
    }

    private fun requestStoragePermission() {
        Log.i(PREF_NOTES_PREFIX, "STORAGE permission has NOT been granted. Requesting permission.")
        try {
            // On the rationale path no permission is requested here; that depends on the
            // snackbar's OK action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                Log.i(PREF_NOTES_PREFIX, "Displaying Storage permission rationale to provide additional context.")
                Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator_layout),
                    R.string.permission_storage_rationale, Snackbar.LENGTH_INDEFINITE).g0(-1)
                    .setAction(R.string.changelog_ok_button) { view -> onRationaleOk(view) }
                    .show()
            } else if (Build.VERSION.SDK_INT >= 23) {
                // The result comes back in onRequestPermissionsResult with request code 0.
                requestPermissions(arrayOf("android.permission.READ_EXTERNAL_STORAGE"), DEFAULT_REQUEST_CODE)
            }
        } catch (e: Exception) {
        }
    }

}
