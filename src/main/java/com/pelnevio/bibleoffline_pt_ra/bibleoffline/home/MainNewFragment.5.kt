package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import app.bible.model.ColorButton
import app.share.LinkShareContent
import app.bible.ui.AppUtils
import g6.FacebookShareDialog
import app.verse.adapter.VerseAdapter
import z1.PurchaseUpdateListener

/**
 * Fragment for the verse list, the audio panel, sharing, ads and billing. Companion handlers take
 * the fragment as self and forward to its members.
 */
class MainNewFragment : Fragment() {
    private var verseItems: ArrayList<ColorButton>? = null

    private var viewHolder: RecyclerView.a0_2? = null

    private lateinit var verseAdapter: VerseAdapter

    /**
     * Expands the full audio panel and hides the small buttons. Any exception is swallowed, so a
     * failed lookup leaves the panel partly switched.
     */
    private fun showAudioAnimation() {
        try {
            Log.v("DevTrace", "audioBIGAnimation")
            mainView.findViewById<LinearLayout>(ids.ViewIds.audioLayout).visibility = View.VISIBLE
            mainView.findViewById<LinearLayout>(ids.ViewIds.audioControlsLayout).visibility = View.VISIBLE
            mainView.findViewById<TextView>(ids.ViewIds.audioTimeText).visibility = View.VISIBLE
            mainView.findViewById<Button>(ids.ViewIds.audioSpeedButton).visibility = View.VISIBLE
            mainView.findViewById<TextView>(ids.ViewIds.audioDurationText).visibility = View.VISIBLE
            mainView.findViewById<ImageButton>(ids.ViewIds.audioPreviousButtonSmall).visibility = View.GONE
            mainView.findViewById<ImageButton>(ids.ViewIds.audioPlayButtonSmall).visibility = View.GONE
            mainView.findViewById<ImageButton>(ids.ViewIds.audioNextButtonSmall).visibility = View.GONE

            // Only fabs currently shown are hidden.
            if (fabAva.visibility == View.VISIBLE) fabAva.l()
            if (fabVolume.visibility == View.VISIBLE) fabVolume.l()
            updateFabVisibility(false)
        } catch (e: Exception) {
        }
    }

    private val subscribeClickListener: View.OnClickListener

    private val handler = Handler()

    private val fragmentLabel: String

    private var container: ViewGroup? = null
    private lateinit var timeversesarray: Array<String>

    /**
     * A null timeCode becomes the single entry "naotem". An NPE while building the title or wiring
     * minimize/close returns early, so no seek bar or playback buttons are set up.
     */
    private fun setupVerseView(timeCode: String?) {
        try {
            // Falls back to the converted linguaBan when no display name is set.
            val languageDisplay = langDisplayName?.toString() ?: AppUtils.convertSQL(linguaBan)

            // Produces e.g. "<book> 3 - <language>" for chapter 3.
            mainView.findViewById<TextView>(ids.ViewIds.audioTitleText).text =
                String.format(
                    "%s %d - %s",
                    bookNames[AppUtils.getBookIndex(bookName)],
                    chapter,
                    languageDisplay
                )

            Log.v("DevTrace", "Entrei aqui no showCustom")
            showAudioAnimation()

            // 1) Configura cliques dos controles
            mainView.findViewById<ImageButton>(ids.ViewIds.audioMinimizeButton).setOnClickListener {
                onShowControls(this, it)
            }

            mainView.findViewById<ImageButton>(ids.ViewIds.audioCloseButton).setOnClickListener {
                onStopButtonClick(this, it)
            }
        } catch (e: NullPointerException) {
            Log.v("score error", e.toString())
            return
        }

        try {
            // Seek bar max equals the duration so progress maps straight to playback position.
            // Failures here are ignored so the buttons below still get wired.
            requireView().findViewById<SeekBar>(ids.ViewIds.audioSeekBar).max = getAudioService().getDuration()
            requireView().findViewById<TextView>(ids.ViewIds.audioTimeText).text = getAudioService().getDurationText()
            requireView().findViewById<SeekBar>(ids.ViewIds.audioSeekBar).setOnTouchListener { view, _ -> onSeekTouch(this, view) }
        } catch (e: Exception) {
        }

        // 2) Configura dados (timecode) + botões de ação
        try {
            // Converte o timecode em array de strings
            timeversesarray = timeCode
                ?.split(",".toRegex())
                ?.dropLastWhile { it.isEmpty() }
                ?.toTypedArray()
                ?: arrayOf("naotem")

            // Tenta sincronizar playback com versos
            try {
                // timeversesarray was split on commas with trailing empties dropped, e.g.
                // "1.5,3.2," gives ["1.5", "3.2"]. An IllegalStateException from syncing is
                // swallowed so the controls below are still set.
                syncPlayback(timeversesarray)
            } catch (e: IllegalStateException) {
            }

            // The pause icon is shown because playback is treated as already running once this
            // panel opens.
            mainView.findViewById<ImageButton>(ids.ViewIds.audioPlayButtonBig).setImageResource(R.drawable.ic_pause_black_24dp)
            mainView.findViewById<ImageButton>(ids.ViewIds.audioPlayButtonBig).setOnClickListener { onTimeVersesPlayClick(this, it) }
            mainView.findViewById<ImageButton>(ids.ViewIds.audioPlayButtonSmall).setImageResource(R.drawable.ic_pause_black_24dp)
            mainView.findViewById<ImageButton>(ids.ViewIds.audioPlayButtonSmall).setOnClickListener { onTimeVersesShareClick(this, it) }
            mainView.findViewById<ImageButton>(ids.ViewIds.audioPreviousButtonBig).setOnClickListener { onTimeVersesCopyClick(this, it) }
            mainView.findViewById<ImageButton>(ids.ViewIds.audioPreviousButtonSmall).setOnClickListener { onTimeVersesPrintClick(this, it) }
            mainView.findViewById<ImageButton>(ids.ViewIds.audioNextButtonBig).setOnClickListener { onTimeVersesClick(this, it) }
            mainView.findViewById<ImageButton>(ids.ViewIds.audioNextButtonSmall).setOnClickListener { onTimeVersesTap(this, it) }

            // A null playbackSpeed throws here. The catch below leaves the speed label and its
            // listener unset, while the buttons above stay wired.
            mainView.findViewById<Button>(ids.ViewIds.audioSpeedButton).text = formatSpeedLabel(playbackSpeed!!)
            mainView.findViewById<Button>(ids.ViewIds.audioSpeedButton).setOnClickListener { onSpeedButtonClick(this, it) }
        } catch (e: NullPointerException) {
            Log.v("score error", e.toString())
        }
    }

    companion object {
        private val TAG2: String

        private fun onPreviousClick(
            self: MainNewFragment,
            v: View
        ) {
            self.resetPanels()
        }

        private fun onNextVerseClick(
            self: MainNewFragment,
            v: View
        ) {
            self.saveReadingPosition()
        }

        private fun onBackClick(self: MainNewFragment, v: View) {
            self.showBuyDialog()
        }

        private fun onBookClick(self: MainNewFragment, v: View) {
            self.copyVerse()
        }

        private fun onRepeatClick(self: MainNewFragment, v: View) {
            self.toggleRepeat()
        }

        private fun onSettingsClick(self: MainNewFragment, v: View) {
            self.bookmarkSelectedVerses()
        }

        private fun onPlayClick(self: MainNewFragment, v: View) {
            self.startAudio()
        }

        private fun onShareClick(self: MainNewFragment, v: View) {
            self.shareSelectedVerses()
        }

        private fun onNoteClick(self: MainNewFragment, v: View) {
            self.addNote()
        }

        /**
         * Returning false leaves the touch unconsumed so the seek bar still handles the drag
         * itself.
         */
        private fun onSeekTouch(self: MainNewFragment, v: View): Boolean {
            self.seekAudio(v)
            return false
        }

        /**
         * adsLoaded makes banner and interstitial loading run once per fragment instance, on the
         * first playback start.
         */
        private fun onPlaybackStart(self: MainNewFragment) {
            if (!self.adsLoaded) {
                self.adsLoaded = true
                self.loadBannerAd()
                self.loadInterstitialAd()
            }
        }

        private fun onEmailDismiss(self: MainNewFragment, dialog: DialogInterface) {
            self.refreshVerseState()
        }

        private fun onShareDismiss(self: MainNewFragment, dialog: DialogInterface) {
            self.refreshVerseState()
        }

        /**
         * stop() runs outside the try, so its exceptions propagate. Only the panel teardown and
         * refresh are guarded.
         */
        private fun onStopButtonClick(self: MainNewFragment, v: View) {
            self.getAudioService().stop()

            try {
                self.closeAudioAnimation()
                self.refreshVerseState()
            } catch (e: Exception) {
            }
        }

        /**
         * which selects the target: 0 link share, 1 one messaging package, 2 image, 3 system
         * chooser. Any other value logs the event with no method.
         */
        private fun shareVerse(
            livro: String,
            capitulo: String,
            versiculo: String,
            self: MainNewFragment,
            sverAut: String,
            sver: String,
            shareTitle: String,
            dialog: DialogInterface,
            which: Int
        ) {
            val eventCompat = Bundle()
            eventCompat.putString(
                FirebaseAnalytics.Param.ITEM_ID, "${livro}_${capitulo}_${versiculo}"
            )
            eventCompat.putString(
                FirebaseAnalytics.Param.CONTENT_TYPE, "versiculomain"
            )
            eventCompat.putString("versionsid", self.linguaBan)

            if (which == 0) {
                Log.i("Facebook", "Entrei no log do Facebook")
                eventCompat.putString("method", "Facebook")
                // When the dialog cannot show link content, nothing is shared but the event is
                // still logged.
                if (FacebookShareDialog.canShow(LinkShareContent::class.java)) {
                    Log.i("Facebook", "Entrei no log do Facebook 2")
                    val shareTask = com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.ShareTask()
                    shareTask.execute(sverAut)
                }
            }
            if (which == 1) {
                eventCompat.putString("method", "WhatsApp")
                val whatsapp = Intent()
                whatsapp.action = Intent.ACTION_SEND
                // Body is the verse text, then a link built from linguaBan, book, chapter and
                // verse.
                whatsapp.putExtra(
                    Intent.EXTRA_TEXT,
                    "$sver\n "
                            + "https://share-links.example/app/${self.linguaBan}/$livro"
                            + "/" + capitulo + "/" + versiculo
                )
                whatsapp.type = "text/plain"
                // Restricted to one package; if it is not installed startActivity throws and the
                // error is swallowed.
                whatsapp.setPackage("com.whatsapp")
                try {
                    self.startActivity(whatsapp)
                } catch (e: Exception) {
                }
            }
            if (which == 2) {
                eventCompat.putString("method", "Image")
                val share_image = Intent(
                    self.activity,
                    ShareImageActivity::class.java
                )
                share_image.putExtra("livrod", livro)
                share_image.putExtra("capd", capitulo)
                share_image.putExtra("verd", versiculo)
                share_image.putExtra("sver", shareTitle)

                self.startActivity(share_image)
            }

            if (which == 3) {
                eventCompat.putString("method", "Other")
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, sverAut)
                try {
                    self.startActivity(
                        Intent.createChooser(
                            shareIntent,
                            self.getString(R.string.share)
                        )
                    )
                } catch (e: Exception) {
                }
            }

            // Logged whatever the share outcome. A null analytics throws here and skips
            // refreshVerseState.
            self.analytics!!.logEvent("share", eventCompat)

            self.refreshVerseState()
        }

        /**
         * Opens a chooser for the feedback mail; with no handler a snackbar shows the failure text
         * instead.
         */
        private fun sendFeedbackEmail(self: MainNewFragment, version: String) {
            val to = arrayOf("feedback@app-mail.example")
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.data = Uri.parse("mailto:")
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to)
            emailIntent.putExtra(
                Intent.EXTRA_SUBJECT, "${self.getString(R.string.app_name)} " +
                        "- Android - Feedback"
            )
            emailIntent.putExtra(Intent.EXTRA_TEXT, version)

            // need this to prompts email client only
            try {
                self.startActivity(Intent.createChooser(emailIntent, self.getString(R.string.send_email)))
            } catch (e: ActivityNotFoundException) {
                Snackbar.make(self.mainView.findViewById<CoordinatorLayout>(ids.ViewIds.coordinatorLayout), self.getString(R.string.send_email_fail), Snackbar.LENGTH_LONG).R()
            }
        }

        fun getVersesController(self: MainNewFragment): VerseAdapter = self.verseAdapter

        fun getMainView(self: MainNewFragment): View = self.mainView

        fun getPreferences(self: MainNewFragment): SharedPreferences = self.prefs

        fun showVerse(self: MainNewFragment, verseText: String, chapterIndex: Int) =
            self.setVerseHighlight(verseText, chapterIndex)

        fun getTag(): String {
            return TAG2
        }

        /**
         * Inverse of showAudioAnimation: collapses to the minimized bar with close and small
         * buttons.
         */
        private fun onShowControls(self: MainNewFragment, v: View) {
            self.mainView.findViewById<LinearLayout>(ids.ViewIds.audioControlsLayout).visibility = View.GONE
            self.mainView.findViewById<TextView>(ids.ViewIds.audioTimeText).visibility = View.GONE
            self.mainView.findViewById<Button>(ids.ViewIds.audioSpeedButton).visibility = View.GONE
            self.mainView.findViewById<TextView>(ids.ViewIds.audioDurationText).visibility = View.GONE
            self.mainView.findViewById<ImageButton>(ids.ViewIds.audioCloseButton).visibility = View.VISIBLE
            self.mainView.findViewById<ImageButton>(ids.ViewIds.audioPreviousButtonSmall).visibility = View.VISIBLE
            self.mainView.findViewById<ImageButton>(ids.ViewIds.audioPlayButtonSmall).visibility = View.VISIBLE
            self.mainView.findViewById<ImageButton>(ids.ViewIds.audioNextButtonSmall).visibility = View.VISIBLE
        }

        fun updateControlsVisibility(self: MainNewFragment, visible: Boolean) {
            self.updateFabVisibility(visible)
        }

        fun updateMainLayout(self: MainNewFragment) {
            self.saveReadingPosition()
        }

        fun refreshAudio(self: MainNewFragment) {
            self.showAudioSnackbar()
        }

        fun resetPlayer(self: MainNewFragment) {
            self.playAudio()
        }

        fun setAutoPlay(self: MainNewFragment, enabled: Boolean) {
            self.autoPlay2 = enabled
        }

        fun setInterstitialAd(self: MainNewFragment, ad: InterstitialAd?) {
            self.interstitialAd = ad
        }
    }

    private var interstitialAd: InterstitialAd? = null

    lateinit var shareDialog: FacebookShareDialog

    private var analytics: FirebaseAnalytics? = null

    private var billingClient: BillingClient? = null
    private val billingCallback: PurchaseUpdateListener

    private lateinit var mainView: View

    private lateinit var prefs: SharedPreferences

    /**
     * Default version code used in analytics and share links until another is set.
     */
    private var linguaBan: String = "acf"

    lateinit var chapterNames: Array<String>

    private var langDisplayName: String? = null
    private var bookName: String? = null
    /**
     * Chapters start at 1.
     */
    private var chapter: Int = 1

    private var playbackSpeed: Float? = null
    private var autoPlay2: Boolean = false
    private var isPaused: Boolean = false

    lateinit var verseNumbers: Array<Int>
    private var adChance: Int = 0
    private var historyList: ArrayList<String>? = null
    private var notesText: TextView? = null
    private var adsLoaded: Boolean = false

    lateinit var bookNames: Array<String>

    /**
     * Adaptive banner width in dp: container width, or full screen width before layout, divided by
     * density, e.g. 1080 px / 2.75 = 392 dp.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = activity?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)
        val density = outMetrics.density
        // Width is 0 until the container has been laid out.
        var adWidthPixels = mainView.findViewById<FrameLayout>(ids.ViewIds.adViewContainer).width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()

        // Get Adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    /**
     * Any exception, including a cast failure on the layout manager, yields false rather than
     * propagating.
     */
    private fun isItemVisible(position: Int): Boolean {
        return try {
            val layoutManager = mainView.findViewById<RecyclerView>(ids.ViewIds.versesRecyclerView)
                .layoutManager as GridLayoutManager

            val firstPosition = layoutManager.Y1()
            layoutManager.a2()
            val child = layoutManager.C(position)
            val firstChild = layoutManager.C(firstPosition)

            // Elvis binds looser than minus, so a missing child gives -100 and -50 here, not
            // offsets from 0.
            val topRow = child?.top ?: 0 - 100
            val bottomRow = child?.bottom ?: 0 - 50
            val topmin = firstChild?.top ?: 0
            val bottommax = mainView.findViewById<LinearLayout>(ids.ViewIds.audioLayout).top

            // An item counts as visible when its top is at or below the first visible child's top
            // and its bottom is above the audio panel's top.
            topRow >= topmin && bottomRow <= bottommax
        } catch (e: Exception) {
            when (e) {
                is NullPointerException -> false
                else -> false
            }
        }
    }

    /**
     * billingClient stays null when the fragment has no activity; setupBilling2 is still called.
     */
    private fun setupBilling() {
        billingClient = activity?.let { BillingClient.newBuilder(it).c(billingCallback).b().build() }
        setupBilling2()
    }
}
