package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.app.backup.BackupManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import app.verse.adapter.VerseAdapter
import ads.AdManager
import billing.BillingStateListener
import app.bible.model.VerseView
import text.HtmlUtil
import ids.ViewIds
import app.bible.ui.AppUtils
import video.VideoIntents
import java.io.File
import java.util.ArrayList

/**
 * Screen for reading one chapter of one version, with verse selection, copy and share, audio
 * playback with verse seeking, and a video shortcut.
 */
class MainNewFragment : Fragment() {
    private lateinit var mainView: View
    private var interstitialAd: InterstitialAd? = null
    lateinit var adManager: AdManager
    private var coresText: String? = null
    private var isVideo: String = ""
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var context: Context? = null
    private var container: ViewGroup? = null
    private var verseAdapter: VerseAdapter? = null
    private lateinit var scrollnotas: ScrollView
    private lateinit var textnotas: TextView
    private var verses: List<VerseView>? = null
    lateinit var numbers: Array<Int>

    /**
     * Version ids compared elsewhere here are "niv", "kja", "apostolica" and "ara"; each switches
     * some behaviour on.
     */
    private var versionId: String? = "acf"
    private var chapter = 1
    private var bookName: String? = null
    private var verseCount = 0
    private var historyList: ArrayList<String>? = null
    private var bookCount: Int? = null

    private var flagSet: Boolean? = null
    private var pendingFlag: Boolean? = null
    private var playbackSpeed: Float? = null
    private var isSpeedEnabled: Boolean? = false
    private var audioBaseUrl: String = ""

    private var analytics: FirebaseAnalytics? = null
    private var viewHolder: RecyclerView.a0_2? = null
    private var adChance: Int = 0
    private val handler = Handler()

    private var themeMode: Int? = null

    // Billing (in-app)
    private var billingClient: com.android.billingclient.api.a_2? = null
    
    /**
     * Clears the selection: each verse with radif[i] == 1 gets its stored colour and restyled
     * views, then its flag is reset to 0, so a second call changes nothing.
     */
    private fun refreshVerseState() {
        try {
            // Indexes are 0-based while stored keys and verse numbers are 1-based. Any exception
            // aborts the whole loop silently, so the adapter is then not refreshed either.
            for (i in 0..verseCount - 1) {
                val verseNum = i + 1
                if (radif[i] == 1) {
                    if (versionId!!.contentEquals("niv")) {
                        if (noteCounts[i]!! > 0) {
                            verses!![i].noti = notifications[i]
                            verses!![i].notiHTML = HtmlUtil.fromHtml(notifications[i].toString(), 0)
                        }
                    }
                    // Key example: book index 0, chapter 3, verse 7 gives "cores_0_3_7". A missing
                    // key yields "".
                    coresText = prefs!!.getString(
                        "cores_${AppUtils.getBookIndex(bookName)}_${chapter}_${verseNum}",
                        ""
                    )
                    verses!![i].cores = coresText
                    verses!![i].getBookmarkBack = AppUtils.getBookmarkBackground(verses!![i].cores, context)
                    verses!![i].getTextColor = AppUtils.getTextColor(verses!![i].cores, context, themeMode)
                    verses!![i].audiobar = View.GONE
                    radif[i] = 0
                }
            }
            verseAdapter!!.n()
        } catch (e: Exception) {
        }
        // Order matters: the first block hides the colour panel, so the second block also runs
        // when the panel was visible a moment ago.
        try {
            if (coresLayout.getVisibility() == View.VISIBLE) {
                coresLayout.visibility = View.GONE
                if (versionId!!.contentEquals("apostolica")) {
                    scrollnotas.visibility = View.GONE
                }
            }
            if (coresLayout.getVisibility() == View.GONE) {
                if (mainView.findViewById<LinearLayout>(ViewIds.playa).getVisibility() == View.GONE) {
                    if (fabVolume.getVisibility() == View.GONE) {
                        fabVolume.t()
                        fabVolume.isClickable = true
                    }
                    if (fabAva.getVisibility() == View.GONE) {
                        fabAva.t()
                        fabAva.isClickable = true
                    }
                    setFabVisibility(true)
                }
            }
            requireActivity().invalidateOptionsMenu()
        } catch (e: java.lang.Exception) {
        }
    }

    private fun setFabVisibility(show: Boolean) {
        // The video button shows only when isVideo holds more than one character; otherwise it is
        // always hidden, whatever show says.
        if (isVideo.length > 1) {
            if (show) {
                mainView.findViewById<FloatingActionButton>(ViewIds.fabVideo).t()
            } else {
                mainView.findViewById<FloatingActionButton>(ViewIds.fabVideo).l()
            }
        } else {
            mainView.findViewById<FloatingActionButton>(ViewIds.fabVideo).l()
        }
    }

    private fun openLivroFromMenu(item: View) {
        prefsEditor!!.putInt("tabcapo", 1)
        // commit() writes synchronously, so "tabcapo" is already stored when LivroActivity starts
        // reading preferences.
        prefsEditor!!.commit()
        try {
            if (getAudioService().isPlaying()) {
                getAudioService().pausePlayback()
                getAudioService().stopPlayback()
                refreshVerseState()
            }
            // Request code 500 is shared with the language screen, so the result handler cannot
            // tell the two apart by code.
            startActivityForResult(Intent(activity, LivroActivity::class.java), 500)
            requireActivity().overridePendingTransition(
                R.anim.bottom_up,
                R.anim.bottom_down
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Seeking is ignored while audio is not playing. The bar's progress is passed on unchanged, so
     * its scale must match what seekTo expects.
     */
    private fun seekAudio(item: View) {
        if (getAudioService().isPlaying()) {
            val positional = item as SeekBar
            getAudioService().seekTo(positional.progress)
        }
    }

    private fun playVideo() {
        val intent = VideoIntents.createPlayVideoIntent(activity, isVideo)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Fallback when no app handles the video intent: open the same id as a youtu.be link
            // in a browser.
            AppUtils.openLink(
                activity,
                "https://youtu.be/$isVideo",
                "${bookNames[AppUtils.getBookIndex(bookName)]} $chapter"
            )
        }
    }

    /**
     * Copies the selected verses with a reference line and a link. returnedvalues names only the
     * first selected verse, or "1" when none is selected.
     */
    private fun copyVerse() {
        try {
            val cm =
                activity?.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
            var verseIds: String?
            var returnedvalues = "1"
            var verseFirst = true
            var verseContent = ""
            val totalSize = verseCount - 1
            for (i in 0..totalSize) {
                if (radif[i] == 1) {
                    verseContent =
                        "${verseContent} ${
                            Html.fromHtml(verses!![i].noti).toString().trim()
                        }"
                    if (verseFirst) {
                        returnedvalues = "${(i + 1)}"
                        verseFirst = false
                    }
                    if (versionId!!.contentEquals("niv")) {
                        if (noteCounts[i]!! > 0) {
                            // Strips note text inside braces, then the empty braces, then folds a
                            // double space. Example: "a {x} b" becomes "a {} b", then "a  b", then
                            // "a b". It runs over the whole text collected so far, not just verse
                            // i.
                            val clean1: String =
                                Regex("(?<=\\{).*?(?=\\})").replace(
                                    verseContent,
                                    ""
                                )
                            val clean2: String =
                                Regex("\\{\\}").replace(clean1, "")
                            verseContent = Regex("  ").replace(clean2, " ")
                        }
                    }
                    try {
                        val bundle = Bundle()
                        verseIds = "${bookName}_${chapter}_${(i + 1)}"
                        bundle.putString(
                            FirebaseAnalytics.Param.ITEM_ID,
                            verseIds
                        )
                        bundle.putString("versionsid", versionId)
                        analytics!!.logEvent("copyverse", bundle)
                    } catch (e: Exception) {
                    }
                }
            }
            var userVersion: String
            userVersion = getString(R.string.app_name)
            if (versionId!!.contentEquals("kja")) {
                userVersion = "Bíblia KJA Offline"
            }
            if (versionId!!.contentEquals("apostolica")) {
                userVersion = getString(R.string.apo_biblia_menu)
            }
            // Example: book name "João", chapter 3, first verse 16 gives "João 3: text" and a link
            // ending "/3/16".
            val clipText =
                "${bookNames[AppUtils.getBookIndex(bookName)]} ${chapter}:${
                    verseContent.replace("💬", "").trim()
                }" +
                        "\n https://verses.example/app/${versionId}/${bookName}/${chapter}/${returnedvalues}"
            val clip = ClipData.newPlainText(
                getString(R.string.versiculo), clipText
            )
            cm.setPrimaryClip(clip)
            val view: View =
                mainView.findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout)
            Snackbar.make(
                view,
                getString(R.string.copiarm),
                Snackbar.LENGTH_LONG
            ).R()
            resetPanels()
            refreshVerseState()
        } catch (e: Exception) {
        }
    }

    /**
     * Copies the open explanation panel text, with a fixed Portuguese prefix and the apostolica
     * menu title as suffix.
     */
    private fun copyNote() {
        try {
            val textCopy =  textnotas.text.toString()
            val cm =
                activity?.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
            val userVersion = getString(R.string.apo_biblia_menu)
            val noteText =
                "Explicação da passagem ${bookNames[AppUtils.getBookIndex(bookName)]} ${chapter}:${
                    textCopy.replace("💬", "")
                } - $userVersion"
            val clip = ClipData.newPlainText(
                getString(R.string.apo_biblia_menu), noteText
            )
            cm.setPrimaryClip(clip)
            val view: View =
                mainView.findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout)
            Snackbar.make(
                view,
                getString(R.string.copiarm),
                Snackbar.LENGTH_LONG
            ).R()
            resetPanels()
            refreshVerseState()
        } catch (e: Exception) {
        }
    }

    private fun showAudioSnackbar() {
        // The audio-bible offer is shown only for the "ara" version. Its action opens the purchase
        // page.
        if (versionId!!.contentEquals("ara")) {
            try {
                Snackbar.make(
                    mainView.findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    R.string.audio_biblia_falada,
                    Snackbar.LENGTH_LONG
                )
                    .g0(-1)
                    .setAction(R.string.conhecer, ::openPurchaseLink)
                    .R()
            } catch (e: Exception) {
            }
        }
    }

    private fun openLangFromMenu(item: View) {
        try {
            if (getAudioService().isPlaying()) {
                getAudioService().pausePlayback()
                getAudioService().stopPlayback()
                refreshVerseState()
            }
            startActivityForResult(Intent(activity, LangNewActivity::class.java), 500)
            requireActivity().overridePendingTransition(
                R.anim.bottom_up,
                R.anim.bottom_down
            )


        } catch (e: Exception) {
        }
    }

    private fun openPurchaseLink(item: View) {
        try {
            val i = Intent("android.intent.action.VIEW")
            i.setData(Uri.parse("https://audio-bible.example"))
            startActivity(i)
        } catch (e: Exception) {
        }
    }

    private fun openLivroActivity(item: View) {
        try {
            if (getAudioService().isPlaying()) {
                getAudioService().pausePlayback()
                getAudioService().stopPlayback()
                refreshVerseState()
            }
            startActivityForResult(Intent(activity, LivroActivity::class.java), 500)
            requireActivity().overridePendingTransition(
                R.anim.bottom_up,
                R.anim.bottom_down
            )
        } catch (e: Exception) {
        }
    }

    /**
     * checkSubscription runs only when setup reports 0. A disconnect is ignored and nothing
     * reconnects.
     */
    private fun startBillingConnection() {
        billingClient?.f(object : BillingStateListener {
            override fun onSetupFinished(billingResult: com.android.billingclient.api.d_2) {
                if (billingResult.b() == 0) {
                    Log.d("TAG_INAPP", "Setup Billing Done")
                    checkSubscription()
                }
            }

            override fun onDisconnected() {}
        })
    }

    /**
     * Builds two texts for the share dialog: msg ends with " - " and the version title, msg2 has
     * no suffix.
     */
    private fun shareVerses(forceaudio: Boolean = false) {
        bookCount = 0
        var verseContent = ""
        var verseFirst = true
        var returnedvalues = ""
        for (i in 0..verseCount - 1) {
            if (radif[i] == 1) {
                verseContent =
                    "${verseContent} ${
                        Html.fromHtml(verses!![i].noti).toString().trim()
                    }"
                // verseContent already starts with a space here, so this branch is never taken.
                // Selecting verses 3 and 5 gives returnedvalues ";3;5".
                if (verseContent.contentEquals("")) {
                    returnedvalues = "${(i + 1)}"
                } else {
                    returnedvalues = "${returnedvalues};${(i + 1)}"
                }
                if (versionId!!.contentEquals("niv")) {
                    if (noteCounts[i]!! > 0) {
                        val clean1: String =
                            Regex("(?<=\\{).*?(?=\\})").replace(
                                verseContent,
                                ""
                            )
                        val clean2: String =
                            Regex("\\{\\}").replace(clean1, "")
                        verseContent = Regex("  ").replace(clean2, " ")
                    }
                }
                if (verseFirst) {
                    // bookCount holds the 0-based index of the first selected verse; it stays 0
                    // when nothing is selected.
                    bookCount = i
                    verseFirst = false
                }
            }
        }
        var stringOfVerifier: String
        stringOfVerifier =
            "${getString(R.string.app_name)}"
        if (versionId!!.contentEquals("kja")) {
            stringOfVerifier = "Bíblia KJA Offline"
        }
        if (versionId!!.contentEquals("apostolica")) {
            stringOfVerifier = getString(R.string.apo_biblia_menu)
        }
        val msg2 =
            "${bookNames[AppUtils.getBookIndex(bookName)]} ${chapter}:${verseContent.replace("💬", "")}"
        val msg =
            "${bookNames[AppUtils.getBookIndex(bookName)]} ${chapter}:${verseContent.replace("💬", "")}" +
                    " - ${stringOfVerifier}"
        resetPanels()
        requireActivity().invalidateOptionsMenu()
        showShareDialog(
            msg,
            bookName,
            chapter,
            bookCount!!,
            returnedvalues,
            msg2,
            forceaudio
        )
    }

    private fun playAudioOrPrompt(title: String, msg: String) {
        if (isNetworkAvailable()) {
            // Example URL: "<folder>/audio/acf/16/<bookName>_1.mp3" for version acf, chapter 1.
            audioBaseUrl = "${AppUtils.getFolder()}/audio/"
            val url = "${audioBaseUrl}${versionId}/16/${bookName}_${chapter}.mp3"
            Log.d("Pergunta:", url)
            AudioDownloadTask().execute(url)
        } else {
            Log.d("Pergunta", "11")
            // Offline: the dialog cannot be dismissed by tapping outside; only Close clears it.
            val builder = AlertDialog.Builder(context!!)
            builder.j(getString(R.string.isdownload))
                .d(false)
                .m(getString(R.string.close)) { dialogInterface: DialogInterface, id: Int ->
                    dialog(dialogInterface, id)
                }
            val alert = builder.create()
            alert.show()
        }
    }

    // Seeks to the start of the previous verse; the array holds verse start times in seconds.
    private fun seekBackward(stringsPara: Array<String?>) {
        val para = getAudioService().getCurrentPosition().toDouble()
        try {
            var pass = false
            var lastTime = 0.0
            // The service position is in milliseconds and the timings are in seconds, hence the
            // factor 0.001.
            val currentTime = para * 0.001
            // The first entry later than now is the next verse's start, position - 1 is the
            // current verse and position - 2 the previous one. Example: timings [0, 5, 12, 20] at
            // 13 s find 20 at index 3, so the seek goes to 5 s (5000 ms).
            for ((position, time) in stringsPara.withIndex()) {
                val tnum = time.toString().toDouble()
                if (currentTime < tnum) {
                    if (position >= 1) {
                        // Inside the first verse there is no previous verse, so the seek goes to
                        // the start of the track.
                        if (position == 1) {
                            getAudioService().seekTo(0)
                            break
                        } else {
                            lastTime = stringsPara[position - 2].toString().toDouble()
                            pass = true
                            break
                        }
                    } else {
                        // Before the first timing, or past the last one, nothing moves. An entry
                        // that is not a number ends the search through the outer catch.
                        break
                    }
                }
            }
            if (pass) {
                try {
                    getAudioService().seekTo((lastTime * 1000).toInt()) // Converte segundos para milissegundos
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }
        return
    }

    private fun dialog(position: DialogInterface, id: Int) {
        position.cancel()
    }

    // Seeks to the start of the next verse, skipping entries marked "naotem".
    private fun seekForward(stringsPara: Array<String?>) {
        // Example: timings [0, 5, 12, 20] at 6 s find 12 at index 2 and seek to 12000 ms.
        val para = getAudioService().getCurrentPosition().toDouble()
        try {
            var pass = false
            var lastTime = 0.0
            val currentTime = para * 0.001
            for ((position, time) in stringsPara.withIndex()) {
                // A null entry throws here and the outer catch abandons the seek.
                if (time?.contentEquals("naotem")!!) continue
                val tnum = time.toString().toDouble()
                if (currentTime < tnum) {
                    // When the next start found is the last entry, no seek happens.
                    if (position < stringsPara.size - 1) {
                        lastTime = stringsPara[position].toString().toDouble()
                        pass = true
                    }
                    break
                }
            }
            if (pass) {
                try {
                    getAudioService().seekTo((lastTime * 1000).toInt()) // Converte segundos para milissegundos
                } catch (e: Exception) {
                }

            }
        } catch (e: Exception) {
        }
        return
    }

    /**
     * Plays the chapter from local storage. Earlier playback is stopped first and the selection
     * cleared, so verse highlights do not stay from the old track.
     */
    private fun playAudio() {
        try {
            if (getAudioService().isPlaying()) {
                getAudioService().pausePlayback()
                getAudioService().stopPlayback()
                refreshVerseState()
            }
            // Local path example: <external files>/<package>/acf/mp3/<bookName>_1.mp3. The service
            // receives the same path without the external-files prefix.
            val exampleFile = File(
                requireActivity().getExternalFilesDir(null),
                "/${requireActivity().packageName}/${versionId}/mp3/${bookName}_${chapter}.mp3"
            )
            if (exampleFile.exists()) {
                val intent = Intent(context, AudioPlaybackService::class.java).apply {
                    putExtra("audio_url", "/${requireActivity().packageName}/${versionId}/mp3/${bookName}_${chapter}.mp3")
                    putExtra("title_url", "${bookNames[AppUtils.getBookIndex(bookName)]} - ${chapter}")
                    putExtra("01O", bookName)
                    putExtra("1", chapter)
                    putExtra("speed", playbackSpeed)
                }
                intent.action = "action_play"
                requireActivity().startService(intent)
                val mmr = MediaMetadataRetriever()
                val uri = Uri.fromFile(exampleFile)
                mmr.setDataSource(activity, uri)
                // The album tag holds the verse timings.
                val timeverses = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
                // Without an album tag the audio still plays, but no verse timings are set up.
                if (timeverses != null) playVerses(timeverses)
            } else {
                // File absent: this dialog can be dismissed by tapping outside, unlike the offline
                // one.
                val builder = AlertDialog.Builder(context!!)
                builder.j(getString(R.string.audio_error))
                    .d(true)
                    .m(getString(R.string.close)) { dialogInterface: DialogInterface, id: Int ->
                        cancelDialog(dialogInterface, id)
                    }

                // Show the dialog
                val alert = builder.create()
                alert.show()
            }
        } catch (e: Exception) {
        }
    }
}
