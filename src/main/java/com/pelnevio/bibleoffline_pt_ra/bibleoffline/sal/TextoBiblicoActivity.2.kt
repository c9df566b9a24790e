package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import app.verse.adapter.VerseAdapter
import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.pelnevio.bibleoffline_pt_mulher.BuildConfig
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import app.bible.model.ColorButton
import app.bible.model.VerseView
import app.bible.ui.AppUtils
import java.io.File

class TextoBiblicoActivity : AppCompatActivity() {
    private var isFavorite = false
    private var bookIndex2: Int? = null
    private var bibleVersion = "acf" // default value
    private var book: String? = null
    private var audioTitle: String? = null
    private var bookName: String? = null
    private var chapter: Int? = null
    private lateinit var timeVerses: Array<String>
    private var colorButtons: ArrayList<ColorButton>? = null
    private var verseCount: Int = 0
    lateinit var bookNames2: Array<String>
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    lateinit var container: LinearLayout
    private var audioListener: BibleDbHelper? = null
    private var apostolicaDbHelper: ApostolicaDbHelper? = null
    private var verseList: List<VerseView>? = null
    private lateinit var verseAdapter: VerseAdapter
    private var verseIndex: Int? = null
    private var bannerRectEnabled: Boolean = false
    private lateinit var adView: AdView
    private var fullscreen = false
    private var isLoading = false
    private var isTimerOn: Boolean? = null
    private var isAudioReady: Boolean? = null
    private var fontStyleIndex = 0
    lateinit var book_names: Array<String>
    private var audioBaseUrl: String? = null
    private var audioAvailable: Boolean = false
    private var analytics: FirebaseAnalytics? = null
    private lateinit var verseSuffix: String
    private lateinit var scrollNotas: ScrollView
    private val clickListener: View.OnClickListener

    private val dismissListener: AudioServiceConnection

    private fun showReadingControls(rowNumber: Int) {
        // Controls appear only when switching from GONE. The notes pane opens only for the
        // "apostolica" version and only when that row has a note.
        if (getCoresLayout().visibility == View.GONE) {
            getCoresLayout().visibility = View.VISIBLE
            if (bibleVersion == "apostolica" && getVerseNotes()[rowNumber] != null) {
                scrollNotas.visibility = View.VISIBLE
            }
        }
        if (getFabVol().visibility == View.VISIBLE) {
            getFabVol().hide()
            getFabVol().isClickable = false
        }
        if (getFabAva().visibility == View.VISIBLE) {
            getFabAva().hide()
            getFabAva().isClickable = false
        }
    }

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
        if (getFabAva().visibility == View.VISIBLE) {
            getFabAva().hide()
        }
        if (getFabVol().visibility == View.VISIBLE) {
            getFabVol().hide()
        }
    }

    private fun hideAudioAnimation() {
        Log.v("Elwin", "audioCLOSEAnimation")
        Log.v("Elwin", findViewById<LinearLayout>(R.id.audioPlayerLayout).visibility.toString())
        // Only the outer player layout is hidden. Its inner views are reset to visible so the next
        // expand shows them without further setup.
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
        if (getFabAva().visibility == View.VISIBLE) {
            getFabAva().hide()
        }
        if (getFabVol().visibility == View.VISIBLE) {
            getFabVol().hide()
        }
    }


    private fun openNotes() {
        verseSuffix = ""
        var shareText = ""
        var shareText1 = ""
        var firstVerse = ""
        var counter = 0
        for (i in 0 until verseCount) {
            if (getRadifIndexes()[i] == 1) {
                counter++
                if (counter == 1) {
                    firstVerse = "" + (i + 1)
                    shareText = "" + (i + 1)
                } else {
                    // The range runs from the first selected verse to the last selected one, so
                    // selecting 3, 4 and 7 gives "3-7".
                    shareText = "$firstVerse-${i + 1}"
                }
                shareText1 = Html.fromHtml(verseList!![i].noti).trim().toString()
                // verseSuffix comes from the first space-separated token of the last selected
                // verse's plain text. It keys both the note lookup and the analytics item.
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
        // This key must match the one the notes screen saves under: anotacoes_<book
        // index>_<chapter>_<verseSuffix>.
        val s =
            prefs!!.getString("anotacoes_" + AppUtils.getBookIndex(book) + "_" + chapter + "_" + verseSuffix, "")
        Log.v("Elwin", verseSuffix)
        // The selected verses are read above before the selection is cleared here.
        resetViews()
        refreshVerses()

        val intent = Intent(this, AnotacoesNew::class.java)
        intent.putExtra("livrod", book)
        intent.putExtra("capd", chapter)
        intent.putExtra("verd", verseSuffix)
        // The extra names are crossed: "shareText" carries the verse text and "shareText1" carries
        // the verse range.
        intent.putExtra("shareText", shareText1)
        intent.putExtra("shareText1", shareText)
        intent.putExtra("shareText3", s)
        intent.putExtra("bibleoffline.sal.LIVRO", book)
        intent.putExtra("bibleoffline.sal.CAP", audioTitle)
        intent.putExtra("bibleoffline.sal.VER", bookName)
        intent.putExtra("bibleoffline.sal.BOL", true)
        startActivity(intent)
    }

    private fun handleAudioClick(readVerses: Boolean) {
        var everything = ""
        if (readVerses) {
            try {
                if (getAudioService() != null) {
                    val audioHelper = getAudioService()
                    // While audio is playing, a tap only toggles between the expanded player and
                    // the collapsed bar. It returns before analytics and before starting playback
                    // again.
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

        if (readVerses) {
            try {
                for (i in 0 until verseCount) {
                    // Each verse is prefixed with a space, so the joined text always starts with
                    // one.
                    everything = "$everything ${verseList!![i].noti}"
                }
            } catch (e: Exception) {
            }
        }
        // Below API 23 permissions are granted at install, so the request branch only runs on 23
        // and above.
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
            // Only books "01O" and "40N" of the "niv" version play without purchase. The check is
            // isAudioReady == false, so a null isAudioReady falls through to playback. After the
            // dialog the selection is reset and the method returns early.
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
            // A downloaded chapter lives under the app's external files dir, for example
            // <package>/acf/mp3/01O_1.mp3. When present it is played locally; otherwise it is
            // played or downloaded through playAudioOrDownload.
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
        resetViews()
        refreshVerses()
    }

    private fun addBookmark() {
        // The array is sized from getRadifIndexes() but indexed up to verseCount, so verseCount
        // must not exceed that size.
        val radifIndexesAux = IntArray(getRadifIndexes().size)
        for (i in 0 until verseCount) {
            radifIndexesAux[i] = 0
            if (getRadifIndexes()[i] == 1) {
                val verseText = Html.fromHtml(verseList!![i].noti).toString()
                val temp = verseText.trim().split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                val bookmark = "${getBookNames()[AppUtils.getBookIndex(book)]} $chapter: $verseText"
                // The key suffix is the first token of the verse text cut at "-". Text starting
                // "12-13 ..." is stored under bookmark_<book index>_<chapter>_12. undoBookmarks
                // rebuilds this same key, so the two must change together.
                prefsEditor!!.putString(
                    "bookmark_" + AppUtils.getBookIndex(book) + "_" + chapter + "_" + temp[0].trim()
                        .split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0],
                    bookmark
                )
                // Each bookmark is committed synchronously and the backup service is told the
                // preferences changed.
                prefsEditor!!.commit()
                backupManager!!.dataChanged()
                // radifIndexesAux marks which verses were written, so undo removes only those.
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

    companion object {
        private lateinit var LOG_TAG: String
        private lateinit var TAG: String

        /**
         * The companion wrappers let code holding an activity reference reach its private members.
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
            activity.refreshAudioState()
        }

        private fun callScheduleTimeVerses(activity: TextoBiblicoActivity, times: String) {
            activity.scheduleTimeVerses(times)
        }

        private fun openNivPurchase(activity: TextoBiblicoActivity, dialog: DialogInterface, which: Int) {
            if (BuildConfig.FLAVOR == "huaapp") {
                // The huaapp purchase screen is loaded by class name, so it only has to exist in
                // that flavor's build. Class.forName throws if it is absent.
                val cls = Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp")
                val intent = Intent(activity, cls)
                activity.startActivity(intent)
            } else {
                val intent = Intent(activity, NivLiveBuyActivity::class.java)
                activity.startActivity(intent)
            }
        }

        private fun undoBookmarks(activity: TextoBiblicoActivity, radifIndexesAux: IntArray, view: View) {
            for (i in 0 until activity.verseCount) {
                if (radifIndexesAux[i] == 1) {
                    // Trimmed before splitting, matching addBookmark, so the leading token and
                    // therefore the removed key are the same.
                    val verseText = Html.fromHtml(activity.verseList!![i].noti).toString().trim().toString()
                    val temp =
                        verseText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Keys are built from the activity's current book, chapter and verse list when
                    // undo is tapped.
                    activity.prefsEditor!!.remove(
                        "bookmark_" + AppUtils.getBookIndex(activity.book) + "_" + activity.chapter + "_" + temp[0].trim()
                            .split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                    )
                    activity.prefsEditor!!.commit()
                    activity.backupManager!!.dataChanged()
                    radifIndexesAux[i] = 0
                }
            }
        }
    }
}
