package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import ids.ViewIds
import app.progress.ActivityResultHandler
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.google.android.gms.ads.AdSize
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import app.bible.ui.IconArrayAdapter
import g6.SocialShareDialog
import app.verse.adapter.VerseAdapter
import java.util.ArrayList
import java.util.Collections

class TextoBiblicoActivity : AppCompatActivity() {

    var verseCount = 0
        private set
    private var retryCount = 0
    var fontIndex = 0
    var fontStyleIndex = 0
        private set
    lateinit var hscrollcores: LinearLayout
    var hasNotes = false
    var highlighted = false
        private set
    var fullscreen = false
    private var isLoading = false
    var isPaused: Boolean? = null
        private set
    private var isTimerOn: Boolean? = null
    var isBoundFlag: Boolean? = null
    lateinit var readkey: String
    lateinit var readtotalkey: String
    var cursor: Cursor? = null
    var notesCursor: Cursor? = null
    var book: String? = null
        private set
    var bookName: String? = null
        private set
    var audioTitle: String? = null
        private set
    var pageNumber: Int? = null
    var bookIndex: Int? = null
        private set
    var bookIndex2: Int? = null
    private var audioOn: Int? = null
    var savedPosition: Int? = null
        private set
    var isGrid: Int? = null
    var bookmark: Int? = null
    var chapter: Int? = null
        private set
    var colorIndex: Int? = null
        private set
    lateinit var livros: Array<String>
    private lateinit var timeversesarray: Array<String>
    lateinit var noti: Array<String>
    lateinit var note: Array<String>
    lateinit var noteKeys: Array<String>
    lateinit var radif: IntArray
    lateinit var notc: Array<Int>
    var autoScroll = false
        private set
    lateinit var fabava: FloatingActionButton
    lateinit var fabvol: FloatingActionButton
    private lateinit var scrollnotas: ScrollView
    lateinit var mService: AudioPlaybackService
    lateinit var activityResultHandler: ActivityResultHandler
    lateinit var shareDialog: SocialShareDialog
    private var verseAdapter: VerseAdapter? = null
    lateinit var pDialog: ProgressBar
    lateinit var modeMenuItem: MenuItem
    private var fontMenuItem: MenuItem? = null
    var bookmarkNames: ArrayList<String>? = null
    var bibleDatabase: BibleDbHelper? = null
    var apostolicaDb: ApostolicaDbHelper? = null
    var fontScale: Float? = null
        private set
    var bibleVersion = "acf"
    var typeFaces =
            arrayOf(
                    Typeface.DEFAULT,
                    Typeface.MONOSPACE,
                    Typeface.SANS_SERIF,
                    Typeface.SERIF
            )
        private set
    var themeIndex = 1
    var defaultFontIndex = 2
        private set

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * posted playback runnables run on the main thread.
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
        (`_$_findCachedViewById`(ViewIds.messageLayout) as LinearLayout).visibility = View.GONE
        (`_$_findCachedViewById`(ViewIds.messageText) as TextView).visibility = View.GONE
        (`_$_findCachedViewById`(ViewIds.messageButton) as Button).visibility = View.GONE
        (`_$_findCachedViewById`(ViewIds.messageTitle) as TextView).visibility = View.GONE
        (`_$_findCachedViewById`(ViewIds.menuToolButton) as ImageButton).visibility = View.VISIBLE
        (`_$_findCachedViewById`(ViewIds.actionToolButton) as ImageButton).visibility = View.VISIBLE
        (`_$_findCachedViewById`(ViewIds.extraToolButton) as ImageButton).visibility = View.VISIBLE
        (`_$_findCachedViewById`(ViewIds.sideToolButton) as ImageButton).visibility = View.VISIBLE
    }

    private fun closeColorBar() {
        hscrollcores.visibility = View.GONE
        // The notes panel is only hidden for the "apostolica" version.
        if (bibleVersion.contentEquals("apostolica")) {
            scrollnotas.visibility = View.GONE
        }
        // Only buttons that were hidden are shown again, and their clicks are re-enabled.
        if (fabvol.visibility == View.GONE) {
            fabvol.show()
            fabvol.isClickable = true
        }
        if (fabava.visibility == View.GONE) {
            fabava.show()
            fabava.isClickable = true
        }
        // Runs last so the verse list is redrawn once the bar and buttons are settled.
        refreshVerses()
    }

    private fun onCloseColorBarClick(view: View) {
        closeColorBar()
    }

    private fun onStopAudioClick(view: View) {
        // Playback is stopped before the player state is reset; a failure in the reset or redraw
        // is ignored.
        mService.stop()
        try {
            resetPlayback()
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
        var adWidthPixels = (`_$_findCachedViewById`(ViewIds.adViewContainer) as FrameLayout).width.toFloat()
        // Before layout the container width is 0, so the full screen width is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = metrics.widthPixels.toFloat()
        }
        // Converts pixels to dp and truncates; for example, 1080 px at density 2.75 gives 392 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun onNotesClick(view: View) {
        openNotes()
    }

    private fun onSeekTouch(view: View, event: MotionEvent): Boolean {
        // Returning false leaves the touch unconsumed, so the seek view still receives it.
        onSeekBarChanged(view)
        return false
    }

    private fun onPreviousClick(view: View) {
        playPrevious()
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
        updateAudioState()
    }

    private fun onRewindClick(view: View) {
        seekBackward(timeversesarray)
    }

    // Polls the playback position every 50 ms while audio is playing and finishes playback near the end.
    fun trackPlayback(timesa: Array<String>) {
        try {
            val position = mService.getCurrentPosition()
            val seconds = position * 0.001
            val duration = mService.getDuration()
            // Playback counts as finished 0.4 s before the reported duration; with a 60000 ms
            // track, polling stops once the position reaches 59600 ms.
            if (seconds < duration * 0.001 - 0.4) {
                if (mService.isPlaying()) {
                    val runnable = Runnable { showTimeAtSeek(this, timesa, position) }
                    // Scrolling needs verse timings, so it is skipped when the array is empty or
                    // its first entry is the marker "naotem".
                    if (timesa.size >= 1 && timesa[0] != "naotem") {
                        scrollToVerse(timesa, position)
                    }
                    // 50 ms between passes keeps the verse highlight close to the audio position.
                    mHandler.postDelayed(runnable, 50L)
                } else {
                    mService.pause()
                    refreshVerses()
                }
            } else {
                Log.v("Media", "Entrei final ")
                Log.v("Media", "Entrei final 2")
                mService.pause()
                mService.stop()
                refreshVerses()
            }
        } catch (e: Exception) {
        }
    }

    // Retries every second, up to ten times, until the service is playing.
    fun waitForPlayback(timeverses: String) {
        // Because the check is <= 10, up to eleven delayed attempts are made, after which
        // setupPlayer runs whether or not the service is playing.
        if (!mService.isPlaying() && retryCount <= 10) {
            val runnable = Runnable { runTimeVerses(this, timeverses) }
            retryCount++
            mHandler.postDelayed(runnable, 1000L)
        } else {
            // The counter is shared across calls, so it is reset here to give the next wait a full
            // set of attempts.
            retryCount = 0
            setupPlayer(timeverses)
        }
    }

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
        // verseIndex is zero-based, so index 0 becomes verse "1" in what is shared.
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
        // Kept in the same order as names, so each position pairs a label with its icon.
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
            // Image sharing opens its own screen and returns before the option dialog is built.
            startActivity(imageIntent)
            return
        }
        val dialog: Dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.share))
                .setAdapter(adapter) { di, which ->
                    onShareOptionSelected(bookTitle, capd, verd, this, msg, msg2, svver, di, which)
                }
                .show()
        // Dialog.cancel() also dismisses, so a cancelled dialog runs both this listener and the
        // dismiss listener.
        dialog.setOnCancelListener { di -> onVerseDialogDismiss(this, di) }
        dialog.setOnDismissListener { di -> onNoteDialogDismiss(this, di) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The superclass gets the result before it is passed on; errors from the handler are
        // ignored.
        super.onActivityResult(requestCode, resultCode, data)
        try {
            activityResultHandler.handleResult(requestCode, resultCode, data)
        } catch (ignored: Exception) {
        }
    }
}
