/*
 * Shows one Bible chapter as a verse list and runs everything done on it: marking, copying,
 * sharing, bookmarks, notes, audio, chapter moves, ads and subscription checks. onCreateView reads
 * book, chapter, verse and version from the Options preferences and starts BackgroundLoadTask,
 * which reads SQLite off the main thread and publishes VerseView rows on it. Taps flip per-verse
 * flags in radif; each action reads them and ends in resetPanels or refreshVerseState. Changing
 * chapter writes livro, cap and ver and navigates to a new instance that reads them back; audio
 * plays in a bound AudioPlaybackService that syncPlayback polls every 50 ms.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Context
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.verse.adapter.VerseAdapter
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import com.facebook.share.widget.ShareDialog
import android.app.backup.BackupManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Typeface
import android.os.Handler
import android.os.IBinder
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import app.bible.model.ColorButton
import app.bible.model.VerseView
import app.bible.ui.AppUtils
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import android.view.ContextThemeWrapper
import android.widget.Button
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity
import android.content.ActivityNotFoundException
import android.net.Uri
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.academia.AcademiaMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario.DicionarioActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.youtube.player.YouTubeIntents
import org.jetbrains.anko.doAsync
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.google.android.gms.ads.AdSize
import com.google.android.material.snackbar.Snackbar
import app.share.ShareLinkContent
import com.android.billingclient.api.PurchasesUpdatedListener
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.text.Html
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import java.io.File
import android.graphics.Color
import android.preference.PreferenceManager
import androidx.core.app.ActivityCompat
import app.bible.ui.AppUtils as BibleUtils
import com.android.billingclient.api.BillingResult
import com.google.android.gms.ads.AdRequest
import com.google.firebase.messaging.FirebaseMessaging
import android.content.ClipData
import android.content.ClipboardManager
import android.media.MediaMetadataRetriever
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.android.billingclient.api.BillingClientStateListener
import java.util.ArrayList
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolicaIOS
import java.io.FileInputStream
import java.util.Date
import org.json.JSONArray
import app.verse.adapter.CoreListAdapter
import android.widget.EditText
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import android.graphics.PorterDuff
import android.hardware.display.DisplayManager
import android.net.ConnectivityManager
import android.os.PowerManager
import android.view.Menu
import android.view.MenuInflater
import androidx.appcompat.widget.Toolbar
import com.facebook.CallbackManager
import androidx.core.view.MenuItemCompat
import app.bible.ui.IconArrayAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.Collections
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnevio.bibleoffline_pt_mulher.BuildConfig
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy
import com.google.android.gms.ads.AdListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import app.bible.model.LivroModelInfo as VideoIdList
import util.RatingDialog
import java.text.SimpleDateFormat
import java.util.Arrays
import android.os.AsyncTask
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import app.database.ApostolicaDbHelper as ChapterDbHelper
import java.util.Random
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import app.bible.ui.AssetLineReader
import java.io.IOException
import android.app.ProgressDialog
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.net.URL

class MainNewFragment : Fragment() {
    /**
     * Receives the adapter's per-row callbacks: a tap and a long press both flip the row's
     * selection through toggleVerseSelection, and raw touches are fed to a GestureDetector so that
     * a horizontal fling across the list changes chapter.
     */
    inner class VerseClickListener : VerseAdapter.OnVerseClickListener{
        override fun onItemTouch(
            position: Int,
            view: View,
            event: MotionEvent
        ) {
            // The detector needs the whole touch stream (down, moves, up) to measure a fling, so
            // every event of the row is passed on.
            detector.onTouchEvent(event)
        }
        /**
         * Created when this listener is constructed in setupAdapter, after onCreateView has stored
         * the host activity in context, which getSavedContext returns.
         */
        private val detector = GestureDetector(getSavedContext(), SwipeListener())
        override fun onItemLongClick(
            position: Int,
            view: View
        ) {
            Log.d("Pergunta", "onItemLongClick pos = " + position)

            toggleVerseSelection(position)

        }

        override fun onItemClick(
            position: Int,
            view: View
        ) {
            Log.d("Pergunta", "Vou clicar -1")
            Log.d("Pergunta", "onItemClick pos = " + position)

            Log.d("Pergunta", "Vou clicar 0")


            toggleVerseSelection(position)
            Log.d("Pergunta", "Vou clicar 1")

        }
        inner class SwipeListener : GestureDetector.SimpleOnGestureListener() {
            /**
             * Both thresholds are raw pixels and pixels per second, not density-scaled, so on a
             * dense screen 50 pixels is a short finger movement.
             */
            private val minDistance: Int = 50
            private val minVelocity = 100
            override fun onDown(e: MotionEvent): Boolean {
                Log.d("Pergunta", "onDown ")
                return true
            }

            // Determines the fling velocity and then fires the appropriate swipe event accordingly
            override fun onFling(
                startEvent: MotionEvent,
                endEvent: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                Log.d("Pergunta", "onFling")
                try {
                    // Screen coordinates: positive distanceX means the finger moved right,
                    // positive distanceY means it moved down.
                    val distanceY = endEvent.getY() - startEvent.getY()
                    val distanceX = endEvent.getX() - startEvent.getX()
                    Log.v("Pergunta", "SWIPE " + Math.abs(distanceX) + " Velo: " + Math.abs(velocityX))

                    // The longer axis decides the direction, and a tie goes to the vertical
                    // branch. Example: start (100, 200), end (180, 210), velocityX 300 gives |dx|
                    // 80 > |dy| 10, 80 > 50 and 300 > 100, dx positive, so onRightSwipe runs.
                    if (abs(distanceX) > abs(distanceY)) {
                        if (abs(distanceX) > minDistance && abs(velocityX) > minVelocity) {
                            //recognize right or left
                            if (distanceX > 0) {
                                onRightSwipe()
                            } else {
                                onLeftSwipe()
                            }
                        }
                    } else {
                        if (abs(distanceY) > minDistance && abs(velocityY) > minVelocity) {
                            //recognize bottom or top
                            if (distanceY > 0) {
                                onBottomSwipe()
                            } else {
                                onTopSwipe()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception while measuring reports the fling as unhandled; onItemTouch
                    // ignores the detector's result either way.
                    return false
                }
                return true
            }

        }

        /**
         * A finger moving right (dx > 0) advances to the next chapter.
         */
        fun onRightSwipe() {
            advanceToNextChapter()
            Log.d("Pergunta", "right 2")
        }

        /**
         * A finger moving left goes back one chapter: saveReadingPosition writes the previous
         * chapter and navigates to it.
         */
        fun onLeftSwipe() {
            saveReadingPosition()
            Log.d("Pergunta", "left 2")
        }

        /**
         * Vertical flings only log, so ordinary list scrolling never changes chapter.
         */
        fun onBottomSwipe() {
            Log.d("Pergunta", "bottom 2")
        }

        fun onTopSwipe() {
            Log.d("Pergunta", "top 2")
        }
    }


    /**
     * -1 is LinearSmoothScroller.SNAP_TO_START: a smooth scroll with this scroller stops with the
     * target row's top at the list's top.
     */
    class NoSnapScroller(activity: FragmentActivity) :
        LinearSmoothScroller(activity) {
        override fun getVerticalSnapPreference(): Int {
            return -1
        }
    }

    /**
     * Holds the fragment and an IntRef so the lambda given to doAsync in onPostExecute can find
     * the row to restore and then scroll there; the IntRef carries the index from the search to
     * the scroll call. Both steps run inside uiThread because they touch the RecyclerView.
     */
    class BackgroundLoadTaskBody(private val fragment: MainNewFragment, private val value: Ref.IntRef) {
        val body: (fragmentBody: AnkoAsyncContext<BackgroundLoadTask>) -> Unit = {
            it.uiThread {
                try {
                    // For most versions row currentVerseNumber - 1 holds that verse. ntlh and
                    // msgpt can contain hidden rows (visibilidade 8, given to empty texts in
                    // BackgroundLoadTask), so the loop walks back to the nearest shown row.
                    // Example: verse 5 requested, row 4 hidden, row 3 shown gives index 3. If no
                    // row is shown, the IntRef keeps its initial 0 and the list goes to the top.
                    if (!fragment.versionId.contentEquals("ntlh") && !fragment.versionId
                            .contentEquals("msgpt")
                    ) {
                        fragment.smoothScroller?.targetPosition = fragment.currentVerseNumber - 1
                        value.element = fragment.currentVerseNumber - 1
                    } else {
                        // Walk back from the target verse to the nearest one whose visibilidade is 0
                        for (i in fragment.currentVerseNumber downTo 1) {
                            if ((fragment.verses?.get(i - 1)?.visibilidade ?: 0) == 0) {
                                fragment.smoothScroller?.targetPosition = i - 1
                                value.element = i - 1
                                break
                            }
                        }
                    }

                    // scrollToPositionWithOffset with offset 0 jumps without animation so the
                    // row's top sits at the list's top; the cast relies on the GridLayoutManager
                    // (a LinearLayoutManager) set in onCreateView.
                    fragment.mainView.run {
                        (findViewById<RecyclerView>(R.id.verseList).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                            value.element,
                            0
                        )
                    }
                }catch(ex:Exception){

                }
            }
        }
    }

    /**
     * Lambda wrapper for doAsync that scrolls to a row on the main thread. scrollToVerse is an
     * extension declared inside MainNewFragment, so it can only be called with a fragment in
     * scope; with(fragment) supplies that receiver.
     */
    class ScrollTaskBody(
        private val position: Int,
        private val fragment: MainNewFragment
    ) {

        val body: (fragmentBody: AnkoAsyncContext<MainNewFragment>) -> Unit = {
            it.uiThread {
                Log.v("audioscroll", "vou me mexer ${position}")

                val recyclerView = fragment.mainView.findViewById<RecyclerView>(R.id.verseList)
                with(fragment) { recyclerView.scrollToVerse(position) }
            }
        }
    }
    /**
     * Extends LinearSmoothScroller and returns the constructor value as both snap preferences;
     * LinearSmoothScroller only accepts its SNAP_TO_START (-1), SNAP_TO_ANY (0) and SNAP_TO_END
     * (1) there and throws on other values when it computes the scroll distance.
     */
    class SpacingDecoration(private val verticalSpacing: Int, context: Context) :
        LinearSmoothScroller(context) {

        override fun getVerticalSnapPreference(): Int {
            return verticalSpacing
        }

        override fun getHorizontalSnapPreference(): Int {
            return verticalSpacing
        }

    }
    /**
     * Opens the subscription screen using the context of the clicked view.
     */
    // Opens the Apostolica subscription screen
    inner class SubscribeClickListener : View.OnClickListener {
        /**
         * Needs only the clicked view, so checkSubscription can give a fresh instance to each
         * expiry snackbar's renew action; the view's context starts the activity.
         */
        override fun onClick(v: View) {
            val intent = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(intent)
        }
    }

    /**
     * Book code of the open chapter, read from the livro preference (default 01O) in onCreateView
     * and onStart, and the value every chapter move writes back.
     */
    private var bookName: String? = null
    /**
     * Index of bookName from AppUtils.getBookIndex: 0 is the first book and 65 the last, the two
     * ends where chapter navigation wraps.
     */
    private var bookIndex: Int? = null
    /**
     * Current chapter, 1-based, from the cap preference.
     */
    private var chapter = 1
    /**
     * 0 after onCreateView, 1 once this fragment has written another chapter to preferences;
     * onPause saves the scrolled-to verse only while it is 0, so the ver = 1 written by a chapter
     * move is not overwritten.
     */
    private var pageOffset: Int? = null
    /**
     * Chapter count of the previous book, set by BackgroundLoadTask; saveReadingPosition writes
     * and navigates only once it is set.
     */
    private var chapterNumber: Int? = null
    private val logTag = "maintag"
    /**
     * Created with the fragment, on the main thread; carries the 50 ms syncPlayback ticks and is
     * emptied in onDestroy.
     */
    private val handler = Handler()

    /**
     * Static helpers that take the fragment explicitly; they serve as click, dialog and runnable
     * targets so the instance lambdas stay one line.
     */
    companion object {
        private const val TAG = "Options"

        // Positive button of showBuyDialog: opens the subscription screen from the fragment.
        private fun openSubscriptionScreen(fragment: MainNewFragment, dialog: DialogInterface?, which: Int) {
            val intent = Intent(fragment.activity, SubApostolicaActivity::class.java)
            fragment.startActivity(intent)
        }

        // Body of the runnable that syncPlayback posts every 50 ms. It calls syncPlayback first,
        // which checks the player and posts the next tick, so the two form the playback loop; then
        // it moves the seek bar and writes mm:ss. A missing view aborts only the display update,
        // after the next tick is already queued.
        private fun updateTimeDisplay(fragment: MainNewFragment, times: Array<String>, progressMs: Int) {
            try {
                fragment.syncPlayback(times)
                (fragment.getCachedView(R.id.audioSeekBar) as SeekBar).progress = progressMs
                val textView = fragment.getCachedView(R.id.timeText) as TextView
                // Example: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, text "02:05".
                // Locale.ENGLISH keeps ASCII digits whatever the device language.
                val minutes = TimeUnit.MILLISECONDS.toMinutes(progressMs.toLong())
                val seconds = TimeUnit.MILLISECONDS.toSeconds(progressMs.toLong()) -
                        TimeUnit.MINUTES.toSeconds(minutes)
                textView.text = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
            } catch (e: Exception) {
                // silently ignore
            }
        }

        // Stores the purchase in the database when its order differs from the one saved before
        private fun saveApostolicaPurchase(
            purchaseDataOld: String,
            purchase: Purchase,
            fragment: MainNewFragment,
            task: Task<*>
        ) {
            try {
                // task is the messaging-token request started in checkSubscription; its result,
                // the token, is stored as the record's last field. A failed task makes task.result
                // throw into the catch below.
                val userId = (task.result as String).toString()
                // Accepts both the text of Purchase.toString(), which puts this prefix before the
                // JSON, and bare originalJson as saved below. An empty or malformed saved string
                // makes JSONObject throw, and the catch skips the save.
                val jsonString = purchaseDataOld.replace("Purchase. Json: ", "")
                val jsonObject = JSONObject(jsonString)
                // JSONObject.getString throws when orderId is absent, which also ends in the
                // catch.
                val savedOrderId: String = jsonObject.getString("orderId") ?: ""

                // Only a different orderId is written, so the same order arriving here again makes
                // no database or preference write.
                if (!savedOrderId.contentEquals(purchase.orderId)) {
                    val userApostolica = UserApostolica(
                        purchase.orderId,
                        purchase.packageName,
                        purchase.sku,
                        purchase.purchaseTime,
                        purchase.purchaseState,
                        purchase.purchaseToken,
                        purchase.isAutoRenewing,
                        "android",
                        true,
                        userId
                    )
                    val firebaseUser = FirebaseAuth.getInstance().currentUser
                    // Nothing is stored without a signed-in user; purchaseData then keeps its old
                    // value and the next checkSubscription tries again.
                    firebaseUser?.let { user ->
                        val database = FirebaseDatabase.getInstance().reference
                        // Overwrites the whole apostolica/<uid> record with the Play purchase
                        // fields, marked as Android and active.
                        database.child("apostolica").child(user.uid).setValue(userApostolica)
                        // This preference copy is what checkSubscription compares against on its
                        // next run.
                        fragment.prefsEditor!!.putString("purchaseData", purchase.originalJson)
                        fragment.prefsEditor!!.commit()
                        // Tells BackupManager the preferences changed so a backup gets scheduled;
                        // the writes in this class that should survive a reinstall are followed by
                        // this call.
                        fragment.backupManager!!.dataChanged()
                    }
                }
            } catch (e: Exception) {
                Log.v("TAG_INAPP", e.localizedMessage)
            }
        }

        private const val TAG2 = "MyActivity"
        private const val TEXT_FRAGMENT = "TEXT_FRAGMENT"
        private const val REQUEST_STORAGE_PERMISSION = 0
    // Target of the delayed runnable in playVerse; it simply calls playVerse again with the same
    // timings.
    private fun postVerseSelection(fragment: MainNewFragment, timeverses: String) {
        fragment.playVerse(timeverses)
    }
        private fun onPreviousClick(
            self: MainNewFragment,
            v: View
        ) {
            // Bound to previousButton: closes the marker panel and clears the selection.
            self.resetPanels()
        }

        // Bound to fabsharenota in onCreateView; saveReadingPosition moves to the previous
        // chapter.
        private fun onNextVerseClick(
            self: MainNewFragment,
            v: View
        ) {
            self.saveReadingPosition()
        }

        // Bound to fabbuy, which onCreateView shows only when the current content is locked.
        private fun onBackClick(self: MainNewFragment, v: View) {
            self.showBuyDialog()
        }

        // Bound to bookButton: copies the selected verses to the clipboard.
        private fun onBookClick(self: MainNewFragment, v: View) {
            self.copyVerse()
        }

        // Bound to repeatButton: plays the chapter's downloaded mp3 from the start through
        // playAudio().
        private fun onRepeatClick(self: MainNewFragment, v: View) {
            self.playAudio()
        }

        // Bound to settingsButton: bookmarks the selected verses.
        private fun onSettingsClick(self: MainNewFragment, v: View) {
            self.bookmarkSelectedVerses()
        }

        private fun onPlayClick(self: MainNewFragment, v: View) {
            self.playAudio(true)
        }

        private fun onShareClick(self: MainNewFragment, v: View) {
            self.shareVerses()
        }

        private fun onNoteClick(self: MainNewFragment, v: View) {
            self.openNotes()
        }

        // Returning false lets the SeekBar still process the touch and move its thumb. A touch
        // listener runs before the view's own handling, so seekAudio reads the progress from
        // before this event.
        private fun onSeekTouch(self: MainNewFragment, v: View): Boolean {
            self.seekAudio(v)
            return false
        }

        private fun onPlaybackStart(self: MainNewFragment) {
            // Runs from the ad container's global layout listener, which fires on every layout
            // pass; adsLoaded makes the banner and interstitial load only once, after the
            // container has a width for getAdSize.
            if (!self.adsLoaded) {
                self.adsLoaded = true
                self.loadBannerAd()
                self.loadInterstitialAd()
            }
        }

        // Dismiss listener of the share dialog: clears the selection. Cancelling a dialog also
        // dismisses it, so after a cancel this and onShareDismiss both run.
        private fun onEmailDismiss(self: MainNewFragment, dialog: DialogInterface) {
            self.refreshVerseState()
        }

        private fun onShareDismiss(self: MainNewFragment, dialog: DialogInterface) {
            self.refreshVerseState()
        }

        // The stop comes first and outside the try, so a failure in the view cleanup below cannot
        // leave audio playing.
        private fun onStopButtonClick(self: MainNewFragment, v: View) {
            self.audioService.stop()

            try {
                self.closeAudioAnimation()
                self.refreshVerseState()
            } catch (e: Exception) {
            }
        }

        // Click handler of the share list in showShareOptions; which is the item index: 0
        // Facebook, 1 WhatsApp, 2 image, 3 system chooser. showShareOptions passes its msg (text
        // with the edition suffix) as sverAut, msg2 (without it) as sver, and the selected verse
        // numbers as shareTitle.
        private fun shareVerse(
            livro: String?,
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
            // Every branch logs the same share event, differing only in the method value.
            eventCompat.putString("versionsid", self.linguaBan)

            if (which == 0) {
                Log.i("Facebook", "Entrei no log do Facebook")
                eventCompat.putString("method", "Facebook")
                // Facebook is used only when ShareDialog reports it can show link content;
                // ShareTask then shows the dialog with sverAut as the quote.
                if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                    Log.i("Facebook", "Entrei no log do Facebook 2")
                    val shareTask = self.ShareTask()
                    shareTask.execute(sverAut)
                }
            }
            if (which == 1) {
                eventCompat.putString("method", "WhatsApp")
                val whatsapp = Intent()
                whatsapp.action = Intent.ACTION_SEND
                // The text is the verse text without the edition suffix, followed by a link built
                // from version, book, chapter and first verse.
                whatsapp.putExtra(
                    Intent.EXTRA_TEXT,
                    "$sver\n "
                            + "https://share-links.example/app/${self.linguaBan}/$livro"
                            + "/" + capitulo + "/" + versiculo
                )
                whatsapp.type = "text/plain"
                // setPackage restricts the intent to WhatsApp; without it installed startActivity
                // throws and the catch turns the choice into a no-op.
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
                // ShareImageActivity receives the ';'-separated selected verse numbers under sver.
                share_image.putExtra("sver", shareTitle)

                self.startActivity(share_image)
            }

            if (which == 3) {
                eventCompat.putString("method", "Other")
                // Plain-text share through the system chooser, using the text with the edition
                // suffix.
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

            // Logged after the branch even when nothing was shown, for example when Facebook
            // sharing is unavailable or WhatsApp is missing.
            self.analytics!!.logEvent("share", eventCompat)

            // Clears the selection once sharing has been started.
            self.refreshVerseState()
        }

        // Feedback callback of the rating dialog: version receives the text the user typed, sent
        // as the email body.
        private fun sendFeedbackEmail(self: MainNewFragment, version: String) {
            val to = arrayOf("feedback@app-mail.example")
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.data = Uri.parse("mailto:")
            // Intent.setType clears the mailto: data set on the line before, so it is the
            // message/rfc822 type that limits the chooser to mail-capable apps.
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
                // When no app accepts the intent, a snackbar reports it instead of the exception
                // reaching the caller.
                Snackbar.make(self.mainView.findViewById<CoordinatorLayout>(R.id.coordinatorLayout), self.getString(R.string.send_email_fail), Snackbar.LENGTH_LONG).show()
            }
        }

        // Accessors for code holding the fragment; getVersesController and getPreferences throw
        // until onCreateView has created the adapter and preferences.
        fun getVersesController(self: MainNewFragment): VerseAdapter = self.verseAdapter!!

        fun getMainView(self: MainNewFragment): View = self.mainView

        fun getPreferences(self: MainNewFragment): SharedPreferences = self.prefs!!

        // verseText is the colour name and chapterIndex the row position, passed straight to
        // setVerseHighlight.
        fun showVerse(self: MainNewFragment, verseText: String, chapterIndex: Int) =
            self.setVerseHighlight(verseText, chapterIndex)

        fun getTag(): String {
            return TAG2
        }

        // Minimize button of the audio panel: switches from the large controls to the small row,
        // the reverse of showAudioAnimation.
        private fun onShowControls(self: MainNewFragment, v: View) {
            self.mainView.findViewById<LinearLayout>(R.id.audioControlsLayout).visibility = View.GONE
            self.mainView.findViewById<TextView>(R.id.audioTimeText).visibility = View.GONE
            self.mainView.findViewById<Button>(R.id.audioSpeedButton).visibility = View.GONE
            self.mainView.findViewById<TextView>(R.id.audioDurationText).visibility = View.GONE
            self.mainView.findViewById<ImageButton>(R.id.audioCloseButton).visibility = View.VISIBLE
            self.mainView.findViewById<ImageButton>(R.id.audioPreviousButtonSmall).visibility = View.VISIBLE
            self.mainView.findViewById<ImageButton>(R.id.audioPlayButtonSmall).visibility = View.VISIBLE
            self.mainView.findViewById<ImageButton>(R.id.audioNextButtonSmall).visibility = View.VISIBLE
        }

        // Only fabvideo is affected; see setFabVisibility.
        fun updateControlsVisibility(self: MainNewFragment, visible: Boolean) {
            self.setFabVisibility(visible)
        }

        fun updateMainLayout(self: MainNewFragment) {
            self.saveReadingPosition()
        }

        // refreshAudio and resetPlayer are what AudioDownloadTask calls when a download ends.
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
        private fun onNotesClick(fragment: MainNewFragment, view: View) {
            fragment.openNotes()
        }

        // Big play button: toggles play and pause using the timings parsed in setupVerseView.
        private fun onTimeVersesPlayClick(fragment: MainNewFragment, view: View) {
            fragment.updatePlayPauseButton(fragment.timeversesarray)
        }

        // Bound to audioToggleButton: shareVerses(true) skips the share list and opens the image
        // screen.
        private fun onAudioToggleClick(fragment: MainNewFragment, view: View) {
            fragment.shareVerses(true)
        }

        // Small play button: the same toggle as the big one.
        private fun onTimeVersesShareClick(fragment: MainNewFragment, view: View) {
            fragment.updatePlayPauseButton(fragment.timeversesarray)
        }

        // Handler of fabMain: next chapter.
        private fun onNextChapterClick(fragment: MainNewFragment, view: View) {
            fragment.advanceToNextChapter()
        }

        // Big previous button: back one verse boundary through seekBackward.
        private fun onTimeVersesCopyClick(fragment: MainNewFragment, view: View) {
            fragment.seekBackward(fragment.timeversesarray)
        }

        // Key listener installed in onResume. Preferences hold two stacks pushed in onCreateView:
        // tfragment_N with a fragment class name and backstackkey_N with "book;chapter;verse". On
        // back it pops one tfragment entry; if the entry now on top is this fragment's, it
        // restores the position stored before the current one so the reopened screen shows it.
        // Returning false leaves the back key to the normal handling.
        private fun onBackKeyPressed(fragment: MainNewFragment, view: View, i1: Int, event: KeyEvent): Boolean {
            // 1 is KeyEvent.ACTION_UP, so each press is handled once, on release.
            if (event.action == 1) {
                if (i1 == KeyEvent.KEYCODE_BACK) {
                    try {
                        var keySizeBack = fragment.prefs!!.getInt("tfragment_size", 0)
                        // An empty stack (size 0) leaves everything as it is.
                        if (keySizeBack > 0) {
                            keySizeBack -= 1
                            fragment.prefsEditor!!.putInt("tfragment_size", keySizeBack)
                            fragment.prefsEditor!!.commit()
                            val fragString = fragment.prefs!!.getString("tfragment_$keySizeBack", "Zero")!!

                            if (fragString.contains("MainNewFragment")) {
                                var keySize = fragment.prefs!!.getInt("backstackkey_size", 0)
                                // The top entry (size - 1) is the current chapter, so size - 2 is
                                // the one before it. Example: size 3 gives index 1, say "01O;3;5",
                                // which becomes ver 5, cap 3, livro 01O and size 1; the next
                                // onCreateView then writes index 1 again. Size 1 clamps to 0 and
                                // rereads the only entry.
                                keySize -= 2
                                if (keySize <= -1) {
                                    keySize = 0
                                }
                                val goBackV = fragment.prefs!!.getString("backstackkey_$keySize", "falhou")!!
                                // "falhou" is the default for a missing key, so an absent entry
                                // leaves the position untouched.
                                if (!goBackV.contains("falhou")) {
                                    if (keySize >= 0) {
                                        // Fields are book, chapter and verse; a non-numeric
                                        // chapter or verse throws into the catch below.
                                        val goBackt = goBackV.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        fragment.prefsEditor!!.putInt("ver", goBackt[2].toInt())
                                        fragment.prefsEditor!!.putInt("cap", goBackt[1].toInt())
                                        fragment.prefsEditor!!.putString("livro", goBackt[0])
                                        fragment.prefsEditor!!.putInt("backstackkey_size", keySize)
                                        fragment.prefsEditor!!.commit()
                                    }
                                }
                            }

                        }
                    } catch (e: Exception) {
                    }
                }

            }
            return false
        }

        // Small previous button: the same seekBackward.
        private fun onTimeVersesPrintClick(fragment: MainNewFragment, view: View) {
            fragment.seekBackward(fragment.timeversesarray)
        }
    }

    // Clears the toolbar title and refreshes the menu of the hosting activity
    private fun resetActivityTitle() {
        // localClassName is the class name relative to the app package; its suffix tells which of
        // the two host activities holds this fragment, and any other host keeps its title.
        try {
            if (requireActivity().localClassName.endsWith("homedrawer.YourAppMainActivityDrawer")) {
                val drawerActivity = activity as YourAppMainActivityDrawer?
                drawerActivity!!.updateToolbarTitle("")
                drawerActivity.refreshOptionsMenu()
            } else if (requireActivity().localClassName.endsWith("home.YourAppMainActivity")) {
                val mainActivity = activity as YourAppMainActivity?
                mainActivity!!.updateToolbarTitle("")
                mainActivity.refreshOptionsMenu()
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * True for YourAppMainActivity and also for any other host or a failed lookup; false only in
     * the drawer activity. onCreateOptionsMenu uses it to show the search icon.
     */
    private fun isNotDrawerActivity(): Boolean {
        try {
            if (requireActivity().localClassName.endsWith("homedrawer.YourAppMainActivityDrawer")) {
                return false
            } else if (requireActivity().localClassName.endsWith("home.YourAppMainActivity")) {
                return true
            }
        } catch (e: Exception) {
            // ignore
        }
        return true
    }

    /**
     * Click listeners for the action-view buttons created in onCreateOptionsMenu: book, chapter
     * and version.
     */
    private val bookClickListener: View.OnClickListener = View.OnClickListener { view ->
        openLivroActivity(view)
    }
    /**
     * Same destination as bookClickListener; openLivroFromMenu sets the tabcapo preference to 1
     * first.
     */
    private val chapterClickListener: View.OnClickListener = View.OnClickListener { view ->
        openLivroFromMenu(view)
    }
    private val subscribeClickListener: View.OnClickListener = SubscribeClickListener()
    private val langClickListener: View.OnClickListener = View.OnClickListener { view ->
        openLangFromMenu(view)
    }

    /**
     * Target of the bindService call in onStart. On connect it takes the service from the
     * LocalBinder and sets isBound, which onDestroy and finishAudioDownload check before
     * unbinding. audioService is lateinit, so any use before the first connection throws, which
     * most callers catch.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as AudioPlaybackService.LocalBinder
            val audioService = binder.service
            this@MainNewFragment.audioService = audioService
            this@MainNewFragment.setServiceBound(true)
        }
        // Only the flag is cleared; audioService keeps pointing at the old instance.
        override fun onServiceDisconnected(name: ComponentName) {
            setServiceBound(false)
        }
    }
    /**
     * Passed to the BillingClient built in setupBilling.
     */
    private val billingCallback: PurchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    private var bookTitle: String? = null
    private var chapterTitle: String? = null
    private var appLanguage: String? = null
    private var selectedColor: String? = null
    private var cachedLibraryName: String? = null
    lateinit var audioName: String
    lateinit var audioPath: String
    /**
     * Alias of versionId, like linguaBan and playButton below.
     */
    private val versionCode: String get() = versionId
    private var searchTerm: String = ""
    /**
     * Replaced by AppUtils.getBaseUrl() + "/audio/" in playAudioOrPrompt before every download.
     */
    private var audioBaseUrl = "https://cdn.example/audio/"

    private var isAudioPlaying = false
    private var isBound = false
    private var hasSeenEnableAutoScrollDialog = false
    private var isInitialized = false
    private var isScrolling = false
    private var scrollListenerAttached = false
    private var returnFromOferta = false
    private var isSignedIn = false
    private var hasConfigured = false
    private var textSelectionMode = false
    private var interstitialShown = false
    private var interstitialLoading = false
    private var bannerLoaded = false
    private var viewCreated = false

    private var audioPurchased: Boolean? = null
    private var autoSelectEnabled: Boolean? = null
    private var isPurchased: Boolean? = null
    private var dialogShown: Boolean? = null
    private var editModeEnabled: Boolean? = null
    private var pendingDialogShown: Boolean? = false
    private var flagAdded: Boolean? = false

    private var chapterCount: Int? = null
    private var pendingChapterNumber: Int? = null
    private var currentVersionCode: Int? = null
    private var firstChapter: Int? = null
    private var scrollOffset: Int? = null
    private var verseNumber2: Int? = null
    private var selectedBookIndex: Int? = null
    private var adIndex: Int? = null
    private var lastVerseNumber: Int? = null

    private var verse = 1
    private var currentPosition = 0
    private var scrollPosition = 0
    private var verseCount = 0
    /**
     * Holds the theme accent colour set by loadAccentColor; exposed as versePos and copied into
     * every verse row's corAccent.
     */
    private var adCounter = 0
    private var lastColor = 6
    private var currentMenuState: Int = R.id.imagebusca

    private var currentFontSize: Float? = null
    private var lineSpacing: Float? = null

    lateinit var fabPrevious: FloatingActionButton
    lateinit var fabNext: FloatingActionButton
    lateinit var fabAudio: FloatingActionButton
    /**
     * Reads the ScrollView stored in notesScroll by onCreateView; using it earlier throws.
     */
    private val scrollnotas: ScrollView get() = notesScroll
    private var notesTextView: TextView? = null
    lateinit var contentLayout: LinearLayout
    lateinit var sidePanel: LinearLayout
    lateinit var progressBar: ProgressBar
    lateinit var favoriteMenuItem: MenuItem
    private var bookMenuItem: MenuItem? = null
    private var subscribeMenuItem: MenuItem? = null
    private var mainNewFragmentView: View? = null
    private var libraryContainer: ViewGroup? = null

    lateinit var verseTexts: Array<String>
    lateinit var bookAbbreviations: Array<String>
    lateinit var chapterTitles: Array<String>
    lateinit var audioTimes: Array<String>
    lateinit var verseNumbers: Array<String?>
    lateinit var chapterCounts: IntArray
    lateinit var bookNames: Array<String>
    private var selectedVerses: ArrayList<String>? = null
    /**
     * Indexed by fontIndex, read from the fonte_tipo preference; valid values are 0 to 3.
     */
    private var typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)

    /**
     * Set by serviceConnection when the bind started in onStart completes.
     */
    lateinit var audioService: AudioPlaybackService
    // Billing (in-app)
    private var billingClient: BillingClient? = null
    /**
     * ShareDialog created in onCreateView; ShareTask shows link content through it.
     */
    lateinit var adManager: ShareDialog
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var verseViews: List<VerseView>? = null
    private var verseAdapter: VerseAdapter? = null
    private var currentInterstitialAd: InterstitialAd? = null
    private var verseHolder: RecyclerView.SmoothScroller? = null
    private lateinit var adView: AdView
    private val appContext: Context? get() = context
    // Control of markers
    private var prefs: SharedPreferences? = null
    /**
     * The one editor used for every preference write; commit writes synchronously, while apply in
     * onCreateView writes in the background.
     */
    private var prefsEditor: SharedPreferences.Editor? = null
    //NOVO BACKUP
    private var backupManager: BackupManager? = null
    private var bibleDbHelper: BibleDbHelper? = null
    private var apostolicaDbHelper: ApostolicaDbHelper? = null
    /**
     * Cursor of the chapter's verse rows, filled in doInBackground and closed in onPostExecute
     * after its count becomes verseCount.
     */
    private var verseCursor: Cursor? = null
    /**
     * Section titles from the titulos table when that table exists; also closed in onPostExecute.
     */
    private var notesCursor: Cursor? = null
    /**
     * Marker buttons shown in color_grid, built by loadMarkers: custom colours, seven built-in
     * ones and a final "more". onCreateView clears it first so a recreated view does not repeat
     * them.
     */
    private var verseItems: ArrayList<ColorButton> = ArrayList()

    // Cache of views looked up by id
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Called when a verse is selected. The panel and, for apostolica, the notes box are shown only
     * while the panel was hidden, that is on the first selection; the notes box also needs a note
     * for that row. The two floating buttons and fabvideo are hidden so they do not cover the
     * panel.
     */
    private fun showNavigationFor(fabTarget: Int) {
        val favoritesLayout = hscrollcores
        if (favoritesLayout.visibility == View.GONE) {
            hscrollcores.visibility = View.VISIBLE
            if (versionCode.contentEquals("apostolica") && verseNotes[fabTarget] != null) {
                scrollnotas.visibility = View.VISIBLE
            }
        }

        val fabVolume = fabvol
        if (fabVolume.visibility == View.VISIBLE) {
            fabvol.hide()
            fabvol.isClickable = false
        }

        val fabMusic = fabMain
        if (fabMusic.visibility == View.VISIBLE) {
            fabMain.hide()
            fabMain.isClickable = false
        }

        setFabVisibility(false)
    }

    /**
     * Moves back one chapter: writes the previous chapter's position and navigates to a fresh
     * instance that loads it. ver = 1 and pageOffset = 1 are set first so onPause does not write
     * the old scroll position over it.
     */
    private fun saveReadingPosition() {
        prefsEditor!!.putInt("ver", 1)
        pageOffset = 1
        // chapterNumber (the previous book's chapter count) is null until BackgroundLoadTask
        // finishes, so before that nothing is written or navigated.
        chapterNumber?.let { chapter ->
            if (this.chapter == 1 && (bookIndex == null || bookIndex != 0)) {
                prefsEditor!!.putString(
                    "livro",
                    AppUtils.getBookCode(bookIndex!! - 1)
                )
                prefsEditor!!.putInt("cap", chapter)
                prefsEditor!!.commit()
            } else if (this.chapter == 1 && bookIndex == 0) {
                prefsEditor!!.putInt("cap", 22)
                prefsEditor!!.putString("livro", "66N")
                prefsEditor!!.commit()
            } else {
                // Otherwise the same book one chapter earlier: chapter 7 gives cap 6.
                prefsEditor!!.putInt("cap", this.chapter - 1)
                prefsEditor!!.putString("livro", bookName)
                prefsEditor!!.commit()
            }
            backupManager!!.dataChanged()
            try {
                // The action leads back to this same destination; the new instance reads the
                // preferences just committed. Navigation errors, such as a fragment outside a
                // NavHost, are ignored.
                NavHostFragment.findNavController(this@MainNewFragment)
                    .navigate(R.id.action_biblia_menu_to_biblia_menu_voltar)
            } catch (ignored: Exception) { }
        }
    }
    /**
     * Inside this class the name context means this field, not Fragment's own context;
     * onCreateView sets it to the host activity before any helper reads it.
     */
    private var context: Context? = null
    private var container: ViewGroup? = null
    private var themeMode: Int? = null
    private var colorButtons: ArrayList<ColorButton>? = null

    /**
     * Set by addSectionButtons when the current book and chapter have a personagens, ofertas or
     * estudos entry; BackgroundLoadTask copies them onto the first row of an apostolica chapter.
     * adShown is also what isAdShown reports.
     */
    private var autoPlay = false
    private var hasOfertas = false
    private var adShown = false
    /**
     * Builds tupLayout, the row of up to three buttons shown with the first verse of an apostolica
     * chapter. Each *_sig entry is "…|book|chapter" and the entry at the same index in the partner
     * array is the label; when several entries match, the last wins. Example:
     * apo_personagens_sig[4] = "x|01O|3" with book 01O, chapter 3 gives one button labelled
     * apo_personagens[4], tagged 5. Must run before BackgroundLoadTask, which reads tupLayout and
     * the three flags.
     */
    private fun addSectionButtons() {
        var cw = ContextThemeWrapper(activity, R.style.AppCompatButtonStyle)
        if (this.themeMode == 1) {
            val i = this.themeMode
            if (i == 15) {
                cw = ContextThemeWrapper(activity, R.style.AppCompatButtonStyle2)
            }
        }
        val nap = this.resources.getStringArray(R.array.apo_personagens_sig)
        val aap = this.resources.getStringArray(R.array.apo_personagens)
        val nad = this.resources.getStringArray(R.array.apo_ofertas_sig)
        val aad = this.resources.getStringArray(R.array.apo_ofertas)
        val nae = this.resources.getStringArray(R.array.estudos_apostolicos_sigla)
        val aae = this.resources.getStringArray(R.array.estudos_apostolicos)

        tupLayout = LinearLayout(activity)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; gravity 17 is Gravity.CENTER.
        val layoutParams = LinearLayout.LayoutParams(-1, -2)

        layoutParams.apply {
            gravity = 17
            // 10 dp rounded to pixels: density 2.0 gives 20.5, then 20. The vertical margins of 7
            // are raw pixels.
            val margin = (10 * resources.displayMetrics.density + 0.5f).toInt()
            setMargins(margin, 7, margin, 7)
        }


        tupLayout.layoutParams = layoutParams

        // Each button wraps its width but has weight 1, so the buttons share the row's width
        // equally.
        val chartLayoutParams = LinearLayout.LayoutParams(-2, -1)

        chartLayoutParams.apply {
            gravity = 17
            weight = 1.0F
        }


        var pi = 0
        var o = 0


        var count = nap.size

        var button: Button?
        while (pi < count) {
            // entries look like "...|book|chapter"; trailing empty fields are dropped
            val tup = Regex("\\|").split(nap[pi], 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Entries with fewer than three fields are skipped; trailing empty fields were already
            // dropped by the split.
            if (tup.size >= 3) {
                val chapterNumber = Integer.valueOf(tup[2])
                if (tup[1].contentEquals(bookName!!) && chapterNumber == chapter) {
                    autoPlay = true
                    o = pi
                }
            }

            ++pi
        }

        if (autoPlay) {
            button = Button(cw)
            button.text = aap[o]
            // The tag is the 1-based index of the matching entry and travels as the item extra as
            // a string, for example "5".
            button.setTag(R.string.versiculo, o + 1)
            button.textSize = 12.0F
            button.layoutParams = chartLayoutParams
            if (themeMode == 1 && themeMode == 15) {
                button.setTextColor(-1)
            } else {
                button.setTextColor(AppUtils.getThemeColor(context!!, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }

            button.setOnClickListener { view ->
                if (AppUtils.canOpenContent(bookName, isPurchased)) {
                    val intent = Intent(view.context, PersonagensInsideActivity::class.java)
                    intent.putExtra("item", view.getTag(R.string.versiculo).toString())
                    // NEW_TASK because the activity is started from the view's context.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    view.context.startActivity(intent)
                } else {
                    showBuyDialog()
                }
            }

            tupLayout.addView(button)
        }

        // Second scan, for ofertas, with pi and o restarted from 0.
        pi = 0
        o = 0
        count = nad.size


        while (pi < count) {
            val tup = Regex("\\|").split(nad[pi], 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (tup.size >= 3) {
                val chapterNumber = Integer.valueOf(tup[2])
                if (tup[1].contentEquals(this.bookName!!) && chapterNumber == this.chapter) {
                    hasOfertas = true
                    o = pi
                }
            }

            ++pi
        }

        if (hasOfertas) {
            button = Button(cw)
            button.text = aad[o]
            button.setTag(R.string.versiculo, o + 1)
            button.textSize = 12.0F
            button.layoutParams = chartLayoutParams
            if (themeMode == 1 && themeMode == 15) {
                button.setTextColor(-1)
            } else {
                button.setTextColor(AppUtils.getThemeColor(context!!, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }

            button.setOnClickListener { view ->
                if (AppUtils.canOpenContent(bookName, isPurchased)) {
                    val intent = Intent(view.context, OfertasInsideActivity::class.java)
                    intent.putExtra("item", view.getTag(R.string.versiculo).toString())
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    view.context.startActivity(intent)
                } else {
                    showBuyDialog()
                }

            }
            tupLayout.addView(button)
        }

        // Third scan, for estudos; o is not reset here, but it is read only after a match sets it.
        pi = 0
        count = nae.size

        while (pi < count) {
            val tup = Regex("\\|").split(nae[pi], 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (tup.size >= 3) {
                val chapterNumber = Integer.valueOf(tup[2])
                if (tup[1].contentEquals(this.bookName!!) && chapterNumber == this.chapter) {
                    adShown = true
                    o = pi
                }
            }

            ++pi
        }


        if (adShown) {
            button = Button(cw)
            button.text = aae[o]
            button.setTag(R.string.versiculo, o + 1)
            button.textSize = 12.0F
            button.layoutParams = chartLayoutParams
            if (themeMode == 1 && themeMode == 15) {
                button.setTextColor(-1)
            } else {
                button.setTextColor(AppUtils.getThemeColor(context!!, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }

            button.setOnClickListener { view ->
                if (AppUtils.canOpenContent(bookName, isPurchased)) {
                    val intent = Intent(view.context, EstudosInsideActivity::class.java)
                    intent.putExtra("item", view.getTag(R.string.versiculo).toString())
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    view.context.startActivity(intent)
                } else {
                    showBuyDialog()
                }

            }

            tupLayout.addView(button)
        }

    }

    /**
     * Version code; the "acf" default is replaced in onCreateView from the versaob preference and
     * read again inside BackgroundLoadTask. It chooses the database, note format, title source and
     * extra rows.
     */
    private var versionId = "acf"

    private var interstitialAd: InterstitialAd? = null

    /**
     * Inflated in onCreateView; nearly every method reaches its views through it.
     */
    private lateinit var mainView: View
    /**
     * Set when a push supplies a verse; the next onPause then skips saving its scroll position
     * once, so the pushed verse stays the saved one.
     */
    private var isLoading = false
    private var viewHolder: RecyclerView.SmoothScroller? = null
    private var coresText: String? = null
    private val textnotas: TextView get() = notesText
    /**
     * The list the VerseAdapter shows, handed over in setupAdapter. It is cleared in onPreExecute
     * and filled in onPostExecute, both on the main thread; positions match radif only for verse
     * rows, which come first.
     */
    private var verses: MutableList<VerseView>? = null
    /**
     * Reads the host activity's launch extras after each chapter load. A classw extra names a
     * screen to open; without it, livrow, capw and verw jump to a passage. Each extra used is
     * removed from the intent, so the next load, which calls this again, does not repeat the
     * action. Any exception ends the handling silently.
     */
    private fun handlePushIntent() {
        try {
            if (activity != null) {
                if (activity?.intent != null) {
                    val extras = activity?.intent?.extras
                    if (extras != null) {
                        Log.v("Push", extras.toString())
                        val classw = extras.getString("classw")
                        if (classw != null) {
                            Log.v("Push", classw)

                            // escolheumenu 1 means navigation through the NavController; any other
                            // value selects the bottom-navigation item instead.
                            val escolheuUsuario = prefs?.getInt("escolheumenu", 1) ?: 1
                            requireActivity().intent.removeExtra("classw")
                            if (classw.contentEquals("nivlivebuy")) {
                                if ("mulher" == "huaapp") {
                                    val urlColor = Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp")
                                    val classeURLC = Intent(activity, urlColor)
                                    startActivity(classeURLC)
                                } else {
                                    startActivity(Intent(activity, NivLiveBuyActivity::class.java))
                                }
                            } else if (classw.contentEquals("devocional")) {
                                startActivity(Intent(activity, DevocionaisActivity::class.java))
                            } else if (classw.contentEquals("mapa")) {
                                if ("mulher" == "huaapp") {
                                    val urlColor = Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaHuappActivity")
                                    val classeURLC = Intent(activity, urlColor)
                                    startActivity(classeURLC)
                                } else {
                                    startActivity(Intent(activity, MapaActivity::class.java))
                                }
                            } else if (classw.contentEquals("plano")) {
                                if (escolheuUsuario == 1) {
                                    NavHostFragment.findNavController(this).navigate(R.id.plano_menu)
                                } else {
                                    val bnv = activity?.findViewById<BottomNavigationView>(R.id.nav_view)
                                    bnv?.selectedItemId = R.id.plano_menu
                                }
                            } else if (classw.contentEquals("newplano")) {
                                if (escolheuUsuario == 1) {
                                    NavHostFragment.findNavController(this).navigate(R.id.plano_menu)
                                } else {
                                    val bnv = activity?.findViewById<BottomNavigationView>(R.id.nav_view)
                                    bnv?.selectedItemId = R.id.plano_menu
                                }
                            } else if (classw.contentEquals("newplanoapo")) {
                                if (escolheuUsuario == 1) {
                                    NavHostFragment.findNavController(this).navigate(R.id.plano_menu)
                                } else {
                                    val bnv = activity?.findViewById<BottomNavigationView>(R.id.nav_view)
                                    bnv?.selectedItemId = R.id.plano_menu
                                }
                            } else if (classw.contentEquals("lang")) {
                                startActivity(Intent(activity, LangNewActivity::class.java))
                            } else if (classw.contentEquals("academia")) {
                                startActivity(Intent(activity, AcademiaMainActivity::class.java))
                            } else if (classw.contentEquals("bookmark")) {
                                startActivity(Intent(activity, CardBookmark::class.java))
                            } else if (classw.contentEquals("busca")) {
                                val intent = Intent(activity, NewBuscaActivity::class.java)
                                startActivity(intent)
                            } else if (classw.contentEquals("dicionario")) {
                                startActivity(Intent(activity, DicionarioActivity::class.java))
                            } else if (classw.contentEquals("cyrinex")) {
                            } else if (classw.contentEquals("notes")) {
                                startActivity(Intent(activity, CardNote::class.java))
                            } else if (classw.contentEquals("pesquisa") || classw.contentEquals("splitscreen")) {
                            } else if (classw.contentEquals("land")) {
                                startActivity(Intent(activity, SubApostolicaActivity::class.java))
                            } else if (classw.contentEquals("meusplanos")) {
                            } else if (classw.contentEquals("oracaoapostolica")) {
                                startActivity(Intent(activity, OracaoAPOActivity::class.java))
                            } else if (classw.contentEquals("inbox")) {
                                startActivity(Intent(activity, InboxMainActivity::class.java))
                            } else if (classw.contentEquals("webview")) {
                                val urlc = extras.getString("urlw")
                                val urltitle = extras.getString("titlew")

                                if (urlc != null && activity != null) {
                                    // Deep links restart the host: the current intent gets the URL
                                    // as data, the routing extras are removed, the activity
                                    // finishes and the same intent is started again.
                                    if (urlc.contains("deeplink.example")) {
                                        val intent = requireActivity().intent
                                        intent?.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                        intent?.data = Uri.parse(urlc)
                                        requireActivity().intent.removeExtra("classw")
                                        requireActivity().intent.removeExtra("urlw")
                                        requireActivity().intent.removeExtra("titlew")
                                        activity?.finish()
                                        startActivity(intent)

                                    } else {
                                        if (urlc.contains("youtu.be")) {
                                            // The video id is the last path segment: ".../abc123"
                                            // gives "abc123". With no app able to play it,
                                            // AppUtils.openLink opens the URL with the given
                                            // title.
                                            val videoId = urlc.substringAfterLast("/")
                                            val intent = YouTubeIntents.createPlayVideoIntent(activity, videoId)
                                            try {
                                                startActivity(intent)
                                            } catch (ex: ActivityNotFoundException) {
                                                AppUtils.openLink(activity, urlc, urltitle)
                                            } catch (ex: Exception) {
                                                AppUtils.openLink(activity, urlc, urltitle)
                                            }
                                        } else {
                                            AppUtils.openLink(activity, urlc, urltitle)
                                        }
                                    }
                                }
                            } else if (classw.contentEquals("games")) {
                                startActivity(Intent(activity, GameMainActivity::class.java))
                            } else if (classw.contentEquals("profetizando")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                intent.putExtra("tipo", "profetizando")
                                startActivity(intent)
                            } else if (classw.contentEquals("talmidim")) {
                                val intent = Intent(activity, TalmidimActivityAnimation::class.java)
                                startActivity(intent)
                            } else if (classw.contentEquals("miaf")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                intent.putExtra("tipo", "miaf")
                                startActivity(intent)
                            } else if (classw.contentEquals("lumo")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                intent.putExtra("tipo", "lumo")
                                startActivity(intent)
                            } else if (classw.contentEquals("nmm")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                intent.putExtra("tipo", "tab_devocionais_nmn_1")
                                startActivity(intent)
                            }
                        } else {
                            val livrow = extras.getString("livrow")
                            if (livrow != null) {
                                // The pushed value is turned into a book code by
                                // AppUtils.bookNameFromPath.
                                bookName = AppUtils.bookNameFromPath(livrow)
                                requireActivity().intent.removeExtra("livrow")
                            }
                            val capw = extras.getString("capw")
                            if (capw != null) {
                                // Keeps digits and dots only: "12a" gives "12". A result that is
                                // empty or has a dot, such as "1.5", makes Integer.valueOf throw,
                                // and the outer catch drops the rest of the push.
                                val tempcap = Regex("[^\\d.]").replace(capw, "")
                                chapter = Integer.valueOf(tempcap)
                                requireActivity().intent.removeExtra("capw")
                            }
                            val verw = extras.getString("verw")
                            if (verw != null) {
                                // Only a verse extra triggers the jump: the position is saved and
                                // biblia_menu opened again, where a fresh load reads it. isLoading
                                // keeps this fragment's onPause from writing its own scroll
                                // position over it.
                                isLoading = true
                                val tempver = Regex("[^\\d.]").replace(verw, "")
                                currentVerseNumber = Integer.valueOf(tempver)
                                requireActivity().intent.removeExtra("verw")
                                prefsEditor?.putInt("ver", currentVerseNumber)
                                prefsEditor?.putInt("cap", chapter)
                                prefsEditor?.putString("livro", bookName)
                                prefsEditor?.commit()
                                backupManager?.dataChanged()
                                NavHostFragment.findNavController(this).navigate(R.id.biblia_menu)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * radif[position] is 1 for a selected row. Selecting paints the row grey ("cinza"), shows the
     * marker panel, ticks the marker matching the row's stored colour and, per version, swaps in
     * the expanded niv note text or shows the apostolica note. Deselecting restores the stored
     * colour and the collapsed niv text. When no row is left selected the panels close.
     */
    private fun toggleVerseSelection(position: Int) {
        Log.d("Pergunta", "Cheguei no inicio 0")
        try {
            Log.d("Pergunta", "Cheguei no inicio")
            requireActivity().invalidateOptionsMenu()
            if (position <= verseCount) {
                if (radif[position] == 1) {
                    // Verse is currently selected - deselect it
                    if (versionId!!.contentEquals("niv")) {
                        if (noteCounts[position]!! > 0) {
                            verses!![position].noti = notifications[position]
                            verses!![position].notiHTML = HtmlCompat.fromHtml(notifications[position].toString(), 0)
                        }
                    }
                    // Stored colour key is cores_<bookIndex>_<chapter>_<verse> with verse =
                    // position + 1: book index 0, chapter 3, position 4 gives cores_0_3_5; ""
                    // means no colour.
                    coresText = prefs!!.getString(
                        "cores_" + AppUtils.getBookIndex(bookName) + "_" + chapter + "_" + (position + 1), ""
                    )
                    verses!![position].cores = coresText
                    verses!![position].getBookmarkBack = AppUtils.getMarkerColor(coresText, context)
                    verses!![position].getTextColor = AppUtils.getMarkerTextColor(coresText, context, themeMode)
                    radif[position] = 0
                } else {
                    // Verse is not selected - select it
                    radif[position] = 1
                    if (versionId!!.contentEquals("niv")) {
                        if (noteCounts[position]!! > 0) {
                            verses!![position].noti = noteNames[position]
                            verses!![position].notiHTML = HtmlCompat.fromHtml(noteNames[position].toString(), 0)
                        }
                    }
                    if (versionId!!.contentEquals("apostolica")) {
                        // Locked content shows the purchase text instead of the note.
                        if (AppUtils.canOpenContent(bookName, isPurchased)) {
                            textnotas.text = verseNotes[position]
                        } else {
                            textnotas.text = getString(R.string.apobuydialogtext) + "\n"
                        }
                        // A new selection starts the notes box at its top; a row without a note
                        // hides the box.
                        scrollnotas.scrollTo(0, 0)
                        if (verseNotes[position] == null) {
                            scrollnotas.visibility = View.INVISIBLE
                        }
                    }
                    showNavigationFor(position)
                    coresText = prefs!!.getString(
                        "cores_" + AppUtils.getBookIndex(bookName) + "_" + chapter + "_" + (position + 1), ""
                    )
                    // selButton marks the marker whose colour equals this row's stored colour; in
                    // loadMarkers a tap on that marker removes the colour instead of setting it.
                    for (i in 0 until verseItems.size) {
                        val colorButton = verseItems[i]
                        if (colorButton != null) {
                            val corpadrao = AppUtils.getMarkerColor(coresText, activity)
                            val corbool = (colorButton.intCor == corpadrao)
                            colorButton.selButton = corbool
                        }
                    }
                    (mainView.findViewById<View>(R.id.color_grid) as RecyclerView).adapter?.notifyDataSetChanged()
                    // The grey highlight lasts only while selected; a deselect or
                    // refreshVerseState puts back the stored colour.
                    verses!![position].cores = "cinza"
                    verses!![position].getBookmarkBack = AppUtils.getMarkerColor(verses!![position].cores, context)
                    verses!![position].getTextColor = AppUtils.getMarkerTextColor(verses!![position].cores, context, themeMode)
                }
            }
            verseAdapter!!.notifyDataSetChanged()
            // Reset UI if no verses are selected
            var anySelected = false
            // Scans all verse rows, so the panels close only when the last selection is gone.
            for (i in 0 until verseCount) {
                if (radif[i] == 1) {
                    anySelected = true
                }
            }
            if (!anySelected) {
                resetPanels()
            }
            Log.d("Pergunta", "Cheguei no final")
        } catch (e: Exception) {
            Log.d("Pergunta", "Error pos = " + e.localizedMessage)

        }
    }

    /**
     * 1-based verse to show after loading, from the ver preference; BackgroundLoadTask resets it
     * to 1 when outside the chapter, and onPause derives it from the first visible row.
     */
    private var currentVerseNumber = 1

    /**
     * The adapter shares the verses list itself, so that list must exist first; onCreateView
     * creates it just before this call.
     */
    private fun setupAdapter() {
        verseAdapter = VerseAdapter(verses, activity)
        verseAdapter?.setOnVerseClickListener(VerseClickListener())
        mainView.findViewById<RecyclerView>(R.id.verseList).adapter = verseAdapter
    }

    /**
     * Highlights the row the audio has reached. i is the position in ms and ss holds one time in
     * seconds per row; the first time greater than the current time picks the row. Example: ss =
     * ["4.2", "9.8", "15.0"], i = 6000 gives 6.0 s and index 1. Only that row shows its audio bar;
     * a hidden row gets none.
     */
    private fun scrollToAudioVerse(ss: Array<String>, i: Int) {
        val v = i * 0.001

        try {
            for (pos in ss.indices) {
                val tnum = ss[pos].toDouble()
                if (v < tnum) {
                    if (pos < ss.size) {
                        // Marking the row selected also lets refreshVerseState, which resets only
                        // selected rows, hide this bar later.
                        radif[pos] = 1
                        // visibilidade 8 is View.GONE, the value BackgroundLoadTask gives empty
                        // ntlh and msgpt verses.
                        if (verses!![pos].visibilidade != View.GONE) {
                            for (z in 0 until verseCount) {
                                verses!![z].audiobar = if (z == pos) View.VISIBLE else View.INVISIBLE

                            }
                            verseAdapter!!.notifyDataSetChanged()
                            // Scrolls only when the row is not fully between the first visible row
                            // and the audio panel; doAsync with uiThread posts the scroll to the
                            // main thread after the current pass.
                            if (!isItemVisible(pos)) {
                                doAsync {
                                    uiThread {
                                        mainView.findViewById<RecyclerView>(R.id.verseList).scrollToPosition(pos)
                                    }
                                }
                            }
                            return
                        }
                    }
                    return
                }
            }
        } catch (e: Exception) {
            // A non-numeric time, such as the "naotem" marker, or more times than rows ends here.
            Log.v("audioscroll", e.localizedMessage)
        }
    }

    private var pendingFlag: Boolean? = null

    /**
     * Closes the marker panel and notes box, brings back the two floating buttons and fabvideo,
     * then clears the selection through refreshVerseState. Every verse action calls it when done.
     */
    private fun resetPanels() {


        hscrollcores.visibility = View.GONE

        if (versionId!!.contentEquals("apostolica")) {
            scrollnotas.visibility = View.GONE
        }

        if (fabvol.visibility == View.GONE) {
            fabvol.show()
            fabvol.isClickable = true
        }

        if (fabMain.visibility == View.GONE) {
            fabMain.show()
            fabMain.isClickable = true
        }

        setFabVisibility(true);


        refreshVerseState()
    }

    /**
     * Returns the first visible row's position, or 0 when the list or its GridLayoutManager is
     * unavailable; onPause adds 1 to get the verse to save.
     */
    private fun getSpanCount(): Int {
        return try {
            val layoutManager = mainView.findViewById<RecyclerView>(R.id.verseList).layoutManager
            val gridLayoutManager = layoutManager as GridLayoutManager
            gridLayoutManager.findFirstVisibleItemPosition()
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Adapter-listener form of the tap handling: a click toggles the row's selection.
     */
    internal class VerseSelectListener(private val fragment: MainNewFragment) : VerseAdapter.VerseListener {
        override fun onVerseClicked(position: Int) {
            fragment.toggleVerseSelection(position)
        }
    }
    /**
     * Opens the large audio panel: large controls shown, the small row hidden, and the floating
     * buttons hidden so they do not overlap it. Errors from missing views are ignored.
     */
    private fun showAudioAnimation() {
        try {
            Log.v("DevTrace", "audioBIGAnimation")
            mainView.findViewById<LinearLayout>(R.id.audioLayout).visibility = View.VISIBLE
            mainView.findViewById<LinearLayout>(R.id.audioControlsLayout).visibility = View.VISIBLE
            mainView.findViewById<TextView>(R.id.audioTimeText).visibility = View.VISIBLE
            mainView.findViewById<Button>(R.id.audioSpeedButton).visibility = View.VISIBLE
            mainView.findViewById<TextView>(R.id.audioDurationText).visibility = View.VISIBLE
            mainView.findViewById<ImageButton>(R.id.audioPreviousButtonSmall).visibility = View.GONE
            mainView.findViewById<ImageButton>(R.id.audioPlayButtonSmall).visibility = View.GONE
            mainView.findViewById<ImageButton>(R.id.audioNextButtonSmall).visibility = View.GONE

            if (fabMain.visibility == View.VISIBLE) fabMain.hide()
            if (fabvol.visibility == View.VISIBLE) fabvol.hide()
            setFabVisibility(false)
        } catch (e: Exception) {
        }
    }

    private val fragmentLabel: String = TEXT_FRAGMENT

    /**
     * Verse timings of the playing chapter; set in setupVerseView before the play, previous and
     * next buttons that read it are wired.
     */
    private lateinit var timeversesarray: Array<String>

    /**
     * Called by playVerse once the service plays or the wait ends. It titles the panel, wires its
     * buttons, sets the seek bar to the track length, parses timeCode and starts the syncPlayback
     * loop. Called again for each chapter, it replaces the listeners rather than adding more.
     */
    private fun setupVerseView(timeCode: String?) {
        try {
            // The version's display name from pref_lang_new when it was found, else
            // AppUtils.getVersionName.
            val languageDisplay = langDisplayName?.toString() ?: AppUtils.getVersionName(linguaBan)

            // Example: book name, chapter 3 and the version name fill "%s %d - %s".
            mainView.findViewById<TextView>(R.id.audioTitleText).text =
                String.format(
                    "%s %d - %s",
                    bookNames[AppUtils.getBookIndex(bookName)],
                    chapter,
                    languageDisplay
                )

            Log.v("DevTrace", "Entrei aqui no showCustom")
            showAudioAnimation()

            // 1) Configura cliques dos controles
            mainView.findViewById<ImageButton>(R.id.audioMinimizeButton).setOnClickListener {
                onShowControls(this, it)
            }

            mainView.findViewById<ImageButton>(R.id.audioCloseButton).setOnClickListener {
                onStopButtonClick(this, it)
            }
        } catch (e: NullPointerException) {
            Log.v("score error", e.toString())
            // Without a title the rest of the panel setup is skipped.
            return
        }

        try {
            requireView().findViewById<SeekBar>(R.id.audioSeekBar).max = audioService.getDuration()
            requireView().findViewById<TextView>(R.id.audioTimeText).text = audioService.formatDuration()
            requireView().findViewById<SeekBar>(R.id.audioSeekBar).setOnTouchListener { view, _ -> onSeekTouch(this, view) }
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
                // Starts the 50 ms loop; an IllegalStateException from a player not yet ready
                // leaves the loop unstarted.
                syncPlayback(timeversesarray)
            } catch (e: IllegalStateException) {
            }

            mainView.findViewById<ImageButton>(R.id.audioPlayButtonBig).setImageResource(R.drawable.ic_pause_black_24dp)
            mainView.findViewById<ImageButton>(R.id.audioPlayButtonBig).setOnClickListener { onTimeVersesPlayClick(this, it) }
            mainView.findViewById<ImageButton>(R.id.audioPlayButtonSmall).setImageResource(R.drawable.ic_pause_black_24dp)
            mainView.findViewById<ImageButton>(R.id.audioPlayButtonSmall).setOnClickListener { onTimeVersesShareClick(this, it) }
            mainView.findViewById<ImageButton>(R.id.audioPreviousButtonBig).setOnClickListener { onTimeVersesCopyClick(this, it) }
            mainView.findViewById<ImageButton>(R.id.audioPreviousButtonSmall).setOnClickListener { onTimeVersesPrintClick(this, it) }
            mainView.findViewById<ImageButton>(R.id.audioNextButtonBig).setOnClickListener { onTimeVersesClick(it) }
            mainView.findViewById<ImageButton>(R.id.audioNextButtonSmall).setOnClickListener { onTimeVersesTap(it) }

            // playbackSpeed comes from speed_tipo with default 1f, so it is set by the time this
            // runs.
            mainView.findViewById<Button>(R.id.audioSpeedButton).text = formatSpeedLabel(playbackSpeed!!)
            mainView.findViewById<Button>(R.id.audioSpeedButton).setOnClickListener { onSpeedButtonClick(it) }
        } catch (e: NullPointerException) {
            Log.v("score error", e.toString())
        }
    }

    lateinit var shareDialog: ShareDialog

    private var analytics: FirebaseAnalytics? = null

    private val linguaBan: String get() = versionId

    lateinit var chapterNames: Array<String>

    /**
     * Third ';' field of the pref_lang_new entry whose first field equals versionId.
     */
    private var langDisplayName: String? = null
    /**
     * Playback speed; the speed button cycles it through 0.75, 0.9, 1, 1.25 and 1.5.
     */
    private var playbackSpeed: Float? = null
    private var autoPlay2: Boolean = false
    private var isPaused: Boolean = false

    /**
     * Interstitial chance out of 10 from remote config ninterstitial: with 3, a search tap shows
     * an ad when a roll of 1 to 10 is at most 3, about 30% of taps; 0 never shows one.
     */
    private var adChance: Int = 0
    private var historyList: ArrayList<String>? = null
    private lateinit var notesText: TextView
    /**
     * Guards onPlaybackStart so ads load once per view.
     */
    private var adsLoaded: Boolean = false

    /**
     * Adaptive banner width in dp is the container width in pixels divided by density. Example:
     * 1080 px at density 2.625 gives 411 dp. A container not yet laid out has width 0, so the
     * screen width is used instead.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = activity?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = mainView.findViewById<FrameLayout>(R.id.adViewContainer).width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()

        // Get Adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    /**
     * A row counts as visible when its top is at or below the first visible row's top and its
     * bottom at or above the audio panel's top, so a row behind the panel counts as hidden. The
     * cast relies on the GridLayoutManager set in onCreateView.
     */
    private fun isItemVisible(position: Int): Boolean {
        return try {
            val layoutManager = mainView.findViewById<RecyclerView>(R.id.verseList)
                .layoutManager as GridLayoutManager

            val firstPosition = layoutManager.findFirstVisibleItemPosition()
            layoutManager.findLastVisibleItemPosition()
            val child = layoutManager.findViewByPosition(position)
            val firstChild = layoutManager.findViewByPosition(firstPosition)

            // Elvis binds looser than minus, so these read child?.top ?: -100 and child?.bottom ?:
            // -50: the offsets apply only when the row has no view.
            val topRow = child?.top ?: 0 - 100
            val bottomRow = child?.bottom ?: 0 - 50
            val topmin = firstChild?.top ?: 0
            val bottommax = mainView.findViewById<LinearLayout>(R.id.audioLayout).top

            topRow >= topmin && bottomRow <= bottommax
        } catch (e: Exception) {
            when (e) {
                is NullPointerException -> false
                else -> false
            }
        }
    }

    /**
     * Only the apostolica version calls this; the listener reports purchases, and a successful
     * setup triggers checkSubscription.
     */
    private fun setupBilling() {
        billingClient = activity?.let { BillingClient.newBuilder(it).setListener(billingCallback).enablePendingPurchases().build() }
        startBillingConnection()
    }
    /**
     * First word of the last selected verse's text, the verse label it starts with; openNotes sets
     * it and uses it in the note key and the verd extra.
     */
    private lateinit var tokens1anot: String
    /**
     * Closes the audio panel: header views back, header audio buttons hidden, floating buttons
     * shown again.
     */
    private fun closeAudioAnimation() {
        Log.v("Marcel", "audioCLOSEAnimation")
        Log.v("Marcel", mainView.findViewById<LinearLayout>(R.id.audioLayout).visibility.toString())
        mainView.findViewById<LinearLayout>(R.id.audioLayout).visibility = View.GONE
        Log.v("Marcel", "audioCLOSEAnimation GONE")
        Log.v("Marcel", mainView.findViewById<LinearLayout>(R.id.audioLayout).visibility.toString())
        //Mostrando novamente o cabeçalho e escondendo os controles de áudio
        mainView.findViewById<LinearLayout>(R.id.topBarLayout).visibility = View.VISIBLE
        mainView.findViewById<TextView>(R.id.titleText).visibility = View.VISIBLE
        mainView.findViewById<Button>(R.id.versionButton).visibility = View.VISIBLE
        mainView.findViewById<TextView>(R.id.subtitleText).visibility = View.VISIBLE
        mainView.findViewById<ImageButton>(R.id.audioPlayButton).visibility = View.GONE
        mainView.findViewById<ImageButton>(R.id.audioForwardButton).visibility = View.GONE
        mainView.findViewById<ImageButton>(R.id.audioBackButton).visibility = View.GONE
        if (fabMain.visibility == View.GONE) {
            fabMain.show()
        }
        if (fabvol.visibility == View.GONE) {
            fabvol.show()
        }
        setFabVisibility(true)
    }

    // Ends this fragment's binding to the audio service (the same steps as onDestroy)
    private fun AudioPlaybackService.unbind() {
        // isBound prevents a second unbind; unbindService throws IllegalArgumentException for a
        // connection that is not bound.
        if (isBound) {
            activity?.unbindService(serviceConnection)
            isBound = false
        }
    }

    /**
     * Called by syncPlayback when a chapter's audio has run to its end. It stops and unbinds the
     * service and clears the selection; then, only while a display is on, it writes the next
     * chapter as advanceToNextChapter does and navigates with audiodownload = true, which the next
     * instance's onPostExecute turns into playAudio(false). With the screen off, playback just
     * ends.
     */
    private fun finishAudioDownload() {
        if (activity != null)
        {
            Log.v("Media", "Entrei final 2")
            audioService.stop()
            audioService.unbind()
            refreshVerseState()
            if(this.isScreenOn2(context))
            {
                pageOffset = 1
                prefsEditor!!.putInt("ver", 1)

                //Avançando o capítulo, de acordo com o livro
                chapterCount?.let {
                    // Last chapter goes to chapter 1 of the next book, and from the last book
                    // (index 65) to 01O. Example: chapter 50 of 50 in book index 0 gives
                    // getBookCode(1), cap 1; chapter 7 of 50 gives cap 8.
                    if (chapter == chapterCount!!) {
                        if ((bookIndex != null) && (bookIndex == 65)) {
                            prefsEditor!!.putInt("cap", 1)
                            prefsEditor!!.putString("livro", "01O")
                            prefsEditor!!.commit()
                        }
                        else
                        {
                            prefsEditor!!.putString("livro", AppUtils.getBookCode(bookIndex!! + 1))
                            prefsEditor!!.putInt("cap", 1)
                            prefsEditor!!.commit()
                        }
                    }
                    else
                    {
                        //Atualizando o capítulo em 1
                        prefsEditor!!.putInt("cap", chapter + 1)
                        prefsEditor!!.putString("livro", bookName)
                        prefsEditor!!.commit()
                    }
                    backupManager!!.dataChanged()
                    Log.v("Media", "Entrei final 3")
                    val bundle = Bundle()
                    bundle.putBoolean("audiodownload",true)
                    // This sets this fragment's own arguments; bundle2 is the one that reaches the
                    // new instance.
                    arguments = bundle

                    val bundle2 = Bundle()
                    bundle2.putBoolean("audiodownload",true)

                    NavHostFragment.findNavController(this).navigate(R.id.action_biblia_menu_to_biblia_menu_avancar, bundle2)
                }
            }
        }

    }

    /**
     * Writes the next chapter to preferences and navigates to a new instance that loads it. Until
     * BackgroundLoadTask has set chapterCount, only the ver and pageOffset writes happen.
     */
    private fun advanceToNextChapter() {
        pageOffset = 1
        prefsEditor!!.putInt("ver", 1)
        //Avançando o capítulo, de acordo com o livro
        chapterCount?.let {
            // Example: chapter 3 of 50 gives cap 4 in the same book; the last chapter of the last
            // book (index 65) gives 01O, chapter 1.
            if (chapter == chapterCount!!) {
                if ((bookIndex != null) && (bookIndex == 65)) {
                    prefsEditor!!.putInt("cap", 1)
                    prefsEditor!!.putString("livro", "01O")
                    prefsEditor!!.commit()
                }
                else
                {
                    prefsEditor!!.putString("livro", AppUtils.getBookCode(bookIndex!! + 1))
                    prefsEditor!!.putInt("cap", 1)
                    prefsEditor!!.commit()
                }
            }
            else
            {
                //Atualizando o capítulo em 1
                prefsEditor!!.putInt("cap", chapter + 1)
                prefsEditor!!.putString("livro", bookName)
                prefsEditor!!.commit()
            }
           backupManager!!.dataChanged()
            try {
                val navController = NavHostFragment.findNavController(this)
                navController.navigate(R.id.action_biblia_menu_to_biblia_menu_avancar)
            }
            catch (e: Exception) {

            }
        }
    }


    /**
     * Opens the note editor for the selected verses. The scan builds the range text: selections 3
     * and 5 give dado "3" and then "3-5", always first-last. tokens1anot ends as the label of the
     * last selected verse and keys the stored note anotacoes_<bookIndex>_<chapter>_<label>, whose
     * text goes along as shareText3.
     */
    private fun openNotes() {
        //Button Anotações
        var r = 0
        tokens1anot = ""
        var place = ""
        var palavra = ""
        var dado = ""
        var notitmp = ""

        while (r < verseCount) {
            r++

            if (radif[r - 1] == 1) {

                //Pegando o verso para salvar
                if (place.equals("")) {
                    dado = "" + r
                    place = "" + r
                } else {
                    dado = place + "-" + r
                }

                val spanned = Html.fromHtml(verses!![r - 1].noti)
                notitmp = spanned.toString().trim()
                // noti starts with the bold verse label, so after HTML decoding and trimming its
                // first space-separated word is that label.
                palavra = notitmp.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                tokens1anot = palavra

                try {
                    val bundle2 = Bundle()
                    bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "${bookName}_${chapter}_$tokens1anot")
                    bundle2.putString("versionsid", versionId)
                    analytics!!.logEvent("notes", bundle2)
                } catch (e: Exception) {
                }
            }
        }

        // All reading of the selection happens before this point, because refreshVerseState below
        // clears radif.
        val preftmp = prefs!!.getString( "anotacoes_${AppUtils.getBookIndex(bookName)}_${chapter}_$tokens1anot","")
        Log.v("Marcel",tokens1anot)
        //Primeiro reseta os painéis
        resetPanels()
        //Atualizando a selecção dos versos
        refreshVerseState()

        //Criando um intent para abrir a Anotações
        val intent = Intent(activity, AnotacoesNew::class.java)
        intent.putExtra("livrod",bookName)
        intent.putExtra("capd",chapter)
        intent.putExtra("verd", tokens1anot)

        intent.putExtra("shareText", notitmp)

        //Enviando o dado
        intent.putExtra("shareText1", dado)
        //Passando o valor original da anotacao
        intent.putExtra("shareText3", preftmp)
        startActivity(intent)
    }

    /**
     * Audio entry point for the buttons. With buttonA and audio already playing it only toggles
     * the large panel. Otherwise, after a storage-permission check, it decides whether the
     * version's audio may play, plays the downloaded mp3 when present, or downloads it. Every path
     * except the panel toggle ends by clearing the selection.
     */
    private fun playAudio(buttonA: Boolean) {
        try {
            // Before the service connects, reading the lateinit audioService throws; the catch
            // below then lets the call continue to normal playback.
            if (buttonA && audioService!=null && audioService.isPlaying) {
                val layout = mainView .findViewById<LinearLayout>(R.id.audioLayout)
                if(layout.visibility == View.VISIBLE) closeAudioAnimation() else {
                    Log.v("Marcel", "Entrei aqui no true")
                    showAudioAnimation()
                }

                return
            }

        } catch (e: Exception) {
            print("Marcel ${e.localizedMessage}")
        }
        try {
            val bundle2 = Bundle()
            bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "${bookName}_$chapter")
            bundle2.putString("versionsid", versionId)
            analytics!!.logEvent("audioverse", bundle2)
        } catch (e: Exception) {
        }

        var bookt = ""
        // Collects all verse texts when started from a button; the result is passed to
        // playAudioOrPrompt.
        if (buttonA) {
            try {
                for (t in 0 until verseCount) {
                    bookt = "$bookt ${verses!![t].noti}"
                }
            } catch (b: Exception) {
            }
        }

        //Read permission
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // READ_EXTERNAL_STORAGE is checked only on API 23 and later;
            // onRequestPermissionsResult calls playAudio(true) again once it is granted.
            requestStoragePermission()
        } else {
            Log.i(TAG2, "STORAGE permission has already been granted. Displaying Storage preview.")
            Log.i(TAG2, "$versionId $bookName $audioPurchased")
            var result = false
            //Sequência de eventos para verificar se pode ouvir o áudio
            if(versionId!! == "niv")
            {
                // For niv, books 01O and 40N play freely; other books need compra_niv, and a
                // missing value (null) also counts as allowed. Every other version is allowed.
                if(bookName!! == "01O" || bookName == "40N") result = true else if(audioPurchased != false)  result = true
            }
            else {
                result = true
            }
            if(!result) {
                val fragment = this
                val myAlertBuilder = AlertDialog.Builder(requireContext())
                val nivbuydialogtext = getString(R.string.nivbuydialogtext)
                myAlertBuilder.setMessage(nivbuydialogtext).setTitle(getString(R.string.nivbuydialogtitle))
                myAlertBuilder.setCancelable(true)
                    .setPositiveButton(getString(R.string.nivbuydialogviewprice)) { di, i -> onBuyDialogClick(di, i) }
                    .setNegativeButton(getString(R.string.cancel)) { di, i -> cancelDialog(di, i) }
                myAlertBuilder.show()
                //Primeiro reseta os painéis
                resetPanels()
                //Atualizando a selecção dos versos
                refreshVerseState()
                return
            }
            else {
                Log.i(TAG2, "Audio comprado")
                //Caso exista o arquivo, reproduzir direto do android
                val file =
                    File(requireContext().getExternalFilesDir(null), "/" + requireContext().packageName + "/" + versionId + "/mp3/" + bookName + "_" + chapter + ".mp3")
                if (file.exists()) {
                    showAudioSnackbar()
                    playAudio()
                } else {
                    playAudioOrPrompt(versionId, bookt)
                }
            }
        }
        //Primeiro reseta os painéis
        resetPanels()
        //Atualizando a selecção dos versos
        refreshVerseState()
    }


    lateinit var menuItem: MenuItem

    private var clickItemListener: RecyclerView.SmoothScroller? = null
    private var containerView: ViewGroup? = null

    /**
     * Needs adView from onCreateView; when ads are disabled it was never created and the exception
     * is swallowed. AdView accepts an ad unit id only once, which is why this runs behind the
     * adsLoaded guard.
     */
    private fun loadBannerAd() {
        try {
            mainView.findViewById<FrameLayout>(R.id.main_container_wrapper).visibility = View.VISIBLE
            adView.setAdUnitId(getString(R.string.banner_principal))
            adView.setAdSize(getAdSize())
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        } catch (_: Exception) {}
    }

    private fun showVerse(colorHex: String, position: Int) = setVerseHighlight(colorHex, position)

    /**
     * transparent removes the stored colour; any other name is stored and logged. The key uses the
     * row's versiculo column, while toggleVerseSelection and refreshVerseState build it from
     * position + 1; the two agree while row i holds verse i + 1.
     */
    private fun setVerseHighlight(colorHex: String, position: Int) {
        if (colorHex.contentEquals("transparent")) {
            verses!![position].cores = "transparent"
            verses!![position].getBookmarkBack = BibleUtils.getMarkerColor(verses!![position].cores, appContext)
            verses!![position].getTextColor = BibleUtils.getMarkerTextColor(verses!![position].cores, appContext, themeMode)

            prefsEditor!!.remove(
                "cores_${BibleUtils.getBookIndex(bookName)}_${chapter}_${verses!![position].versiculo}"
            )
            // commit writes at once, so a refresh or the next load reads the new value.
            prefsEditor!!.commit()
            
        } else {
            verses!![position].cores = colorHex
            verses!![position].getBookmarkBack = BibleUtils.getMarkerColor(verses!![position].cores, appContext)
            verses!![position].getTextColor = BibleUtils.getMarkerTextColor(verses!![position].cores, appContext, themeMode)

            prefsEditor!!.putString(
                "cores_${BibleUtils.getBookIndex(bookName)}_${chapter}_${verses!![position].versiculo}",
                colorHex
            )
            prefsEditor!!.commit()
            
            try {
                val bundle = Bundle().apply {
                    putString("color", colorHex)
                    putString("item_id", "${bookName}_${chapter}_${verses!![position].versiculo}")
                    putString("versionsid", versionId)
                }
                analytics!!.logEvent("highlightverse", bundle)
            } catch (_: Exception) {}
        }
    }

    /**
     * Stores one bookmark per selected verse under bookmark_<bookIndex>_<chapter>_<n>, valued
     * "<book name> <chapter>: <text>". n is the text's first word up to any '-': a label "3-4" for
     * joined verses gives 3. undo remembers which rows were written, because refreshVerseState
     * clears radif before the user can tap Undo.
     */
    private fun bookmarkSelectedVerses() {
        val undo = IntArray(radif.size)

        var i = 0
        while (i < verseCount) {
            undo[i] = 0
            if (radif[i] == 1) {
                val verseText = Html.fromHtml(verses!![i].noti).toString()
                val parts = verseText.trim().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val sub = parts[0].trim().split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                val text = "${bookNames[BibleUtils.getBookIndex(bookName)]} $chapter: $verseText"

                prefsEditor!!.putString("bookmark_${BibleUtils.getBookIndex(bookName)}_${chapter}_${sub[0]}", text)
                prefsEditor!!.commit()
                backupManager!!.dataChanged()
                undo[i] = 1

                try {
                    val bundle = Bundle().apply {
                        putString("item_id", "${bookName}_${chapter}_${sub[0]}")
                        putString("versionsid", versionId)
                    }
                    analytics!!.logEvent("bookmark", bundle)
                } catch (_: Exception) {}
            }
            i++
        }

        val snak = Snackbar.make(
            mainView.findViewById<CoordinatorLayout>(R.id.coordinator),
            getString(R.string.bookmarkm),
            Snackbar.LENGTH_LONG
        )

        // Undo recomputes the same keys from the rows flagged in undo and removes them; it reads
        // the verse texts when tapped, after the selection is gone.
        snak.setActionTextColor(Color.WHITE)
            .setAction(getString(R.string.undo)) {
                // Removes the bookmarks that were just added
                var j = 0
                while (j < verseCount) {
                    if (undo[j] == 1) {
                        val vt = Html.fromHtml(verses!![j].noti).toString().trim()
                        val p = vt.split(" ".toRegex()).dropLastWhile { seg -> seg.isEmpty() }.toTypedArray()
                        val su = p[0].trim().split("-".toRegex()).dropLastWhile { seg -> seg.isEmpty() }.toTypedArray()

                        prefsEditor!!.remove("bookmark_${BibleUtils.getBookIndex(bookName)}_${chapter}_${su[0]}")
                        prefsEditor!!.commit()
                        backupManager!!.dataChanged()

                        undo[j] = 0
                    }
                    j++
                }
            }
            .show()

        resetPanels()
        refreshVerseState()
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE with request code REQUEST_STORAGE_PERMISSION; when the system
     * says a rationale should be shown, a snackbar explains first and requests on its OK action.
     * The answer arrives in onRequestPermissionsResult.
     */
    private fun requestStoragePermission() {
        Log.i(TAG2, "STORAGE permission has NOT been granted. Requesting permission.")
        try {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

                Log.i(TAG2, "Displaying Storage permission rationale to provide additional context.")

                Snackbar.make(
                    mainView.findViewById<CoordinatorLayout>(R.id.coordinator),
                    R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setActionTextColor(Color.WHITE)
                    .setAction(R.string.changelog_ok_button) {
                        try {
                            requestPermissions(
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                REQUEST_STORAGE_PERMISSION
                            )
                        } catch (_: Exception) {}
                    }
                    .show()

            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    REQUEST_STORAGE_PERMISSION
                )
            }
        } catch (_: Exception) {}
    }

    /**
     * Both next buttons move to the next verse boundary through seekForward.
     */
    private fun onTimeVersesTap(view: View) {
        seekForward(timeversesarray)
    }

    private fun onTimeVersesClick(view: View) {
        seekForward(timeversesarray)
    }

    private fun onBuyDialogClick(dialog: DialogInterface, which: Int) {
        // The build flavor decides which purchase screen opens
        if ("mulher" == "huaapp") {
            startActivity(
                Intent(
                    activity,
                    Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp")
                )
            )
        } else {
            startActivity(Intent(activity, NivLiveBuyActivity::class.java))
        }
    }

    // ---------------- Billing ----------------

    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Log.v("TAG_INAPP", "billingResult responseCode : " + billingResult.responseCode)
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {

            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // user cancelled
        } else {
            // handle any other error codes.
        }
    }

    // ---------------- Push Topics / Schedulers ----------------

    private fun subscribeToTopics() {
        // Per-category push preferences, each defaulting to 1, plus the Apostolica purchase flag,
        // all handed to AppUtils.schedulePushNotifications.
        val pushDay = prefs!!.getInt("pushday", 1)
        val pushDayF = prefs!!.getInt("pushdayF", 1)
        val pushPlanoF = prefs!!.getInt("pushplanoF", 1)
        val pushDataF = prefs!!.getInt("pushdataF", 1)
        val pushDomingoF = prefs!!.getInt("pushdomingoF", 1)
        val pushNewsF = prefs!!.getInt("pushnewsF", 1)
        val apostolica = prefs!!.getBoolean("compra_apostolica", false)

        var lang = "pt"
        try {
            if (Locale.getDefault().language != null) {
                lang = Locale.getDefault().language
                // Any Portuguese locale maps to "pt" and everything else to "en": pt-BR gives pt,
                // es gives en.
                lang = if (!lang.startsWith("pt")) "en" else "pt"
            }
        } catch (_: Exception) {
            lang = "pt"
        }

        // The same rebuild as a push brings: category topics, the verse of the day, Apostolica and "global".
        BibleUtils.schedulePushNotifications(context, lang, apostolica, pushDomingoF, pushDataF, pushPlanoF, pushNewsF, pushDay, pushDayF)
    }

    /**
     * Cycles 0.75 → 0.9 → 1 → 1.25 → 1.5 → 0.75. Exact float equality works because the values are
     * the same literals and a float stored in preferences reads back unchanged; any other value
     * leaves the speed as it is. The choice goes to the service and to speed_tipo.
     */
    private fun onSpeedButtonClick(view: View) {
        if (playbackSpeed == 1f) playbackSpeed = 1.25f
        else if (playbackSpeed == 0.75f) playbackSpeed = 0.9f
        else if (playbackSpeed == 0.9f) playbackSpeed = 1f
        else if (playbackSpeed == 1.25f) playbackSpeed = 1.5f
        else if (playbackSpeed == 1.5f) playbackSpeed = 0.75f

        audioService.setPlaybackSpeed(playbackSpeed!!)
        prefsEditor!!.putFloat("speed_tipo", playbackSpeed!!)
        prefsEditor!!.commit()

        val speedButton = mainView.findViewById<Button>(R.id.speedbutton)
        speedButton.text = formatSpeedLabel(playbackSpeed!!)
    }

    /**
     * YouTube video id of this chapter from remote config, or "" when there is none;
     * setFabVisibility shows fabvideo only when it has more than one character.
     */
    private val isVideo: String get() = searchText ?: ""
    lateinit var numbers: Array<Int>

    private var bookCount: Int? = null

    private var flagSet: Boolean? = null
    private var isSpeedEnabled: Boolean? = false
    /**
     * Undoes the selection: each selected row gets its stored colour back (and the collapsed niv
     * note text), loses its audio bar and is unselected. Then the marker panel and notes box
     * close, and if the audio bar playa is hidden the floating buttons return. The two halves have
     * their own try, so a failure in the first still resets the panels.
     */
    private fun refreshVerseState() {
        try {
            for (i in 0..verseCount - 1) {
                val verseNum = i + 1
                if (radif[i] == 1) {
                    if (versionId!!.contentEquals("niv")) {
                        if (noteCounts[i]!! > 0) {
                            verses!![i].noti = notifications[i]
                            verses!![i].notiHTML = HtmlCompat.fromHtml(notifications[i].toString(), 0)
                        }
                    }
                    coresText = prefs!!.getString(
                        "cores_${AppUtils.getBookIndex(bookName)}_${chapter}_${verseNum}",
                        ""
                    )
                    verses!![i].cores = coresText
                    verses!![i].getBookmarkBack = AppUtils.getMarkerColor(verses!![i].cores, context)
                    verses!![i].getTextColor = AppUtils.getMarkerTextColor(verses!![i].cores, context, themeMode)
                    verses!![i].audiobar = View.GONE
                    radif[i] = 0
                }
            }
            verseAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
        }
        try {
            if (hscrollcores.getVisibility() == View.VISIBLE) {
                hscrollcores.visibility = View.GONE
                if (versionId!!.contentEquals("apostolica")) {
                    scrollnotas.visibility = View.GONE
                }
            }
            // Runs right after the hide above, so it holds whenever the panel is closed.
            if (hscrollcores.getVisibility() == View.GONE) {
                if (mainView.findViewById<LinearLayout>(R.id.playa).getVisibility() == View.GONE) {
                    if (fabvol.getVisibility() == View.GONE) {
                        fabvol.show()
                        fabvol.isClickable = true
                    }
                    if (fabMain.getVisibility() == View.GONE) {
                        fabMain.show()
                        fabMain.isClickable = true
                    }
                    setFabVisibility(true)
                }
            }
            requireActivity().invalidateOptionsMenu()
        } catch (e: java.lang.Exception) {
        }
    }

    private fun updateControlsVisibility(visible: Boolean) = setFabVisibility(visible)

    /**
     * Only fabvideo is affected: shown on request when the chapter has a video id, hidden
     * otherwise.
     */
    private fun setFabVisibility(show: Boolean) {
        if (isVideo.length > 1) {
            if (show) {
                mainView.findViewById<FloatingActionButton>(R.id.fabvideo).show()
            } else {
                mainView.findViewById<FloatingActionButton>(R.id.fabvideo).hide()
            }
        } else {
            mainView.findViewById<FloatingActionButton>(R.id.fabvideo).hide()
        }
    }

    /**
     * Stops audio before leaving so it does not play over the book picker. Request code 500
     * reaches onActivityResult, which passes every result to callbackManager; the two animations
     * slide the picker in and out.
     */
    private fun openLivroFromMenu(item: View) {
        prefsEditor!!.putInt("tabcapo", 1)
        prefsEditor!!.commit()
        try {
            if (audioService.isPlaying()) {
                audioService.pausePlayback()
                audioService.stopPlayback()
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
     * Seeks to the bar's progress in milliseconds; ignored while paused.
     */
    private fun seekAudio(item: View) {
        if (audioService.isPlaying()) {
            val positional = item as SeekBar
            audioService.seekTo(positional.progress)
        }
    }

    private fun playVideo() {
        // createPlayVideoIntent targets the YouTube app; without it, the youtu.be link opens
        // through AppUtils.openLink.
        val intent = YouTubeIntents.createPlayVideoIntent(activity, isVideo)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppUtils.openLink(
                activity,
                "https://youtu.be/$isVideo",
                "${bookNames[AppUtils.getBookIndex(bookName)]} $chapter"
            )
        }
    }

    /**
     * Copies the selected verses as "<book> <chapter>: <texts>" plus a link built from version,
     * book, chapter and first selected verse, then clears the selection. With nothing selected the
     * verse in the link stays "1".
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
                            // niv notes are removed from the copy: first the text between braces,
                            // then the empty braces, then doubled spaces, so "a {x} b" becomes "a
                            // {} b", "a  b" and finally "a b". It runs on the whole accumulated
                            // text each time.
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
            // The note marker character is stripped from the copied text.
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
                mainView.findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
            Snackbar.make(
                view,
                getString(R.string.copiarm),
                Snackbar.LENGTH_LONG
            ).show()
            resetPanels()
            refreshVerseState()
        } catch (e: Exception) {
        }
    }

    /**
     * Copies the apostolica note shown in the notes box, prefixed with the passage and followed by
     * the edition name, then clears the selection.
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
                mainView.findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
            Snackbar.make(
                view,
                getString(R.string.copiarm),
                Snackbar.LENGTH_LONG
            ).show()
            resetPanels()
            refreshVerseState()
        } catch (e: Exception) {
        }
    }

    /**
     * Only for version ara: a snackbar whose action runs openPurchaseLink.
     */
    private fun showAudioSnackbar() {
        if (versionId!!.contentEquals("ara")) {
            try {
                Snackbar.make(
                    mainView.findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                    R.string.audio_biblia_falada,
                    Snackbar.LENGTH_LONG
                )
                    .setActionTextColor(-1)
                    .setAction(R.string.conhecer, ::openPurchaseLink)
                    .show()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Same pattern as openLivroFromMenu, opening the version chooser.
     */
    private fun openLangFromMenu(item: View) {
        try {
            if (audioService.isPlaying()) {
                audioService.pausePlayback()
                audioService.stopPlayback()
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

    /**
     * Used as a View.OnClickListener through the method reference in showAudioSnackbar.
     */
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
            if (audioService.isPlaying()) {
                audioService.pausePlayback()
                audioService.stopPlayback()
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
     * responseCode 0 is BillingResponseCode.OK; only then is the subscription checked. A
     * disconnect is ignored and no reconnect is tried.
     */
    private fun startBillingConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == 0) {
                    Log.d("TAG_INAPP", "Setup Billing Done")
                    checkSubscription()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Builds the share text of the selected verses and opens the share options. bookCount ends as
     * the 0-based index of the first selected verse, which showShareOptions turns into the verse
     * number: first selection verse 3 gives 2 and then "3"; nothing selected gives 0 and then "1".
     * returnedvalues collects the selected numbers separated by ';'. forceaudio skips the list and
     * opens the image screen.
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
        // msg2 is the plain text; msg adds " - <edition name>" and is used for Facebook and the
        // chooser.
        val msg2 =
            "${bookNames[AppUtils.getBookIndex(bookName)]} ${chapter}:${verseContent.replace("💬", "")}"
        val msg =
            "${bookNames[AppUtils.getBookIndex(bookName)]} ${chapter}:${verseContent.replace("💬", "")}" +
                    " - ${stringOfVerifier}"
        // The selection is cleared before the dialog opens; everything the dialog needs is already
        // in the strings.
        resetPanels()
        requireActivity().invalidateOptionsMenu()
        showShareOptions(
            msg,
            bookName,
            chapter,
            bookCount!!,
            returnedvalues,
            msg2,
            forceaudio
        )
    }

    /**
     * Online, builds the chapter's mp3 URL from the remote base, version, book and chapter and
     * downloads it; AudioDownloadTask plays it when done. Offline, an informational dialog opens
     * with only a close button.
     */
    private fun playAudioOrPrompt(title: String, msg: String) {
        if (isNetworkAvailable()) {
            audioBaseUrl = "${AppUtils.getBaseUrl()}/audio/"
            val url = "${audioBaseUrl}${versionId}/16/${bookName}_${chapter}.mp3"
            Log.d("Pergunta:", url)
            AudioDownloadTask().execute(url)
        } else {
            Log.d("Pergunta", "11")
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage(getString(R.string.isdownload))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.close)) { dialogInterface: DialogInterface, id: Int ->
                    dialog(dialogInterface, id)
                }
            val alert = builder.create()
            alert.show()
        }
    }

    // Seeks to the start of the previous verse; the array holds verse start times in seconds.
    private fun seekBackward(stringsPara: Array<String>) {
        // Example: times ["0", "5", "12", "20"] and position 13000 ms give 13.0 s; the first time
        // above it is 20 at index 3, so the target is index 1, 5 s, and seekTo(5000). Between the
        // first two times (index 1) it seeks to 0; before the first time or after the last nothing
        // moves.
        val para = audioService.getCurrentPosition().toDouble()
        try {
            var pass = false
            var lastTime = 0.0
            val currentTime = para * 0.001
            for ((position, time) in stringsPara.withIndex()) {
                val tnum = time.toString().toDouble()
                if (currentTime < tnum) {
                    if (position >= 1) {
                        if (position == 1) {
                            audioService.seekTo(0)
                            break
                        } else {
                            lastTime = stringsPara[position - 2].toString().toDouble()
                            pass = true
                            break
                        }
                    } else {
                        break
                    }
                }
            }
            if (pass) {
                try {
                    audioService.seekTo((lastTime * 1000).toInt()) // Converte segundos para milissegundos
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
    private fun seekForward(stringsPara: Array<String>) {
        // Example: ["0", "5", "12", "20"] and position 6000 ms: the first time above 6 is 12 at
        // index 2, so seekTo(12000). When that time is the last entry, or no time is greater,
        // nothing moves; ["naotem"] alone never moves.
        val para = audioService.getCurrentPosition().toDouble()
        try {
            var pass = false
            var lastTime = 0.0
            val currentTime = para * 0.001
            for ((position, time) in stringsPara.withIndex()) {
                if (time?.contentEquals("naotem")!!) continue
                val tnum = time.toString().toDouble()
                if (currentTime < tnum) {
                    if (position < stringsPara.size - 1) {
                        lastTime = stringsPara[position].toString().toDouble()
                        pass = true
                    }
                    break
                }
            }
            if (pass) {
                try {
                    audioService.seekTo((lastTime * 1000).toInt()) // Converte segundos para milissegundos
                } catch (e: Exception) {
                }

            }
        } catch (e: Exception) {
        }
        return
    }

    /**
     * Plays the chapter's downloaded mp3: any playing audio is stopped, the service is started
     * with action_play and the file's relative path, title, book, chapter and speed, and the mp3's
     * album tag is read as the verse timings for playVerse. Without the file an error dialog
     * opens.
     */
    private fun playAudio() {
        try {
            if (audioService.isPlaying()) {
                audioService.pausePlayback()
                audioService.stopPlayback()
                refreshVerseState()
            }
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
                // MediaMetadataRetriever reads the tag from the local file; a missing tag means
                // playback without verse tracking.
                val mmr = MediaMetadataRetriever()
                val uri = Uri.fromFile(exampleFile)
                mmr.setDataSource(activity, uri)
                // The album tag holds the verse timings.
                val timeverses = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
                if (timeverses != null) playVerse(timeverses)
            } else {
                val builder = AlertDialog.Builder(context!!)
                builder.setMessage(getString(R.string.audio_error))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.close)) { dialogInterface: DialogInterface, id: Int ->
                        cancelDialog(dialogInterface, id)
                    }

                // Show the dialog
                val alert = builder.create()
                alert.show()
            }
        } catch (e: Exception) {
        }
    }
    /**
     * From the read_<book>_<chapter> preference; when true and ads are on, BackgroundLoadTask adds
     * an ad row.
     */
    private var isReady = false
    lateinit var readkey: String
    lateinit var readtotalkey: String
    var endIndex: Int? = null
    private var fontIndex = 0
    var didPlayForward: Boolean? = null
    private var isLoaded = false
    /**
     * Selection flags, one per verse row, sized by BackgroundLoadTask: 1 selected, 0 not.
     */
    lateinit var radif: IntArray
    val contextInstance: Context? get() = context
    var starredList: ArrayList<String>? = null
    private var rootContainer: ViewGroup? = null
    lateinit var tup: LinearLayout
    var bibleDb: BibleDbHelper? = null
    var autoScroll: ApostolicaDbHelper? = null
    var bookCursor: Cursor? = null
    var cursor: Cursor? = null
    private val playButton: String? get() = versionId
    var bookNumber = 1
    /**
     * Runs the one-second retries of playVerse.
     */
    private val seekHandler = android.os.Handler()
    var rateLimitError: Boolean? = null
    /**
     * Play/pause toggle for both play buttons. When playing it shows the play icon and pauses; the
     * 50 ms loop then sees a paused player and stops itself. When paused it shows the pause icon,
     * resumes and restarts the loop; an IllegalStateException from the player pauses again.
     */
    private fun updatePlayPauseButton(timeverses: Array<String>) {
        audioService.currentPosition
        val isPlaying = audioService.isPlaying()
        if (isPlaying) {
            (getCachedView(R.id.playPauseButton) as ImageButton)
                .setImageResource(R.drawable.ic_play_arrow_black_24dp)
            (getCachedView(R.id.secondPlayPauseButton) as ImageButton)
                .setImageResource(R.drawable.ic_play_arrow_black_24dp)
            audioService.pausePlayback()
        } else {
            (getCachedView(R.id.playPauseButton) as ImageButton)
                .setImageResource(R.drawable.ic_pause_black_24dp)
            (getCachedView(R.id.secondPlayPauseButton) as ImageButton)
                .setImageResource(R.drawable.ic_pause_black_24dp)
            try {
                audioService.startPlayback()
                syncPlayback(timeverses)
            } catch (e: IllegalStateException) {
                audioService.pausePlayback()
            }
        }
    }

    private fun cancelDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    // Builds the note text of each verse of the current chapter from the book's notes file
    private fun processExternalLoading_cmt() {
        val notasveri: ArrayList<Int> = ArrayList<Any?>() as ArrayList<Int>
        val notasverf: ArrayList<Int> = ArrayList<Any?>() as ArrayList<Int>
        val commentaries: ArrayList<String> = ArrayList<Any?>() as ArrayList<String>
        var isComment = false
        try {
            // Notes file <filesDir>/unzipFolder/files/notas/<book>.json: a JSON array of objects
            // with cap, veri, verf and texto, of which only entries of the current chapter are
            // kept.
            val filePath =
                requireActivity().filesDir.toString() + "/unzipFolder/files/notas"
            val file = File("$filePath/$bookName.json")
            val stream = FileInputStream(file)
            val buffer = ByteArray(stream.available())
            stream.read(buffer)
            stream.close()
            val json = String(buffer, Charsets.UTF_8)
            // isComment becomes true once the file is read, so a parse error part-way keeps the
            // notes collected before it.
            isComment = true
            val jsonArray = JSONArray(json)
            var z = 0
            val M = jsonArray.length()
            while (z < M) {
                if (jsonArray.getJSONObject(z).getString("cap")
                        .toInt() == chapter
                ) {
                    notasveri.add(jsonArray.getJSONObject(z).getString("veri").toInt())
                    notasverf.add(jsonArray.getJSONObject(z).getString("verf").toInt())
                    commentaries.add(jsonArray.getJSONObject(z).getString("texto"))
                }
                z++
            }
        } catch (ex: Exception) {
            Log.v("Pergunta Apo:", ex.localizedMessage)
        }
        // One slot per row of bookCursor, the verse cursor; rows without a note stay null, which
        // hides the notes box.
        verseNotes = arrayOfNulls(bookCursor!!.count)
        var i = 0
        val H = bookCursor!!.count
        while (i < H) {
            // Each note covering verse i + 1 is put in front of what is already there, so the text
            // lists the notes in reverse file order. Single verses read "3 : text", ranges "2-4 :
            // text". Example: note A for 3 and then B for 2-4 give verse 3 the text "2-4 : B\n3 :
            // A".
            if (isComment) {
                var apoi = 0
                val N = notasveri.size
                while (apoi < N) {
                    if (notasverf.get(apoi) == notasveri.get(apoi)) {
                        if (i + 1 == notasveri.get(apoi)) {
                            if (verseNotes[i] == null) {
                                verseNotes[i] = notasveri.get(apoi).toString() + " : " + commentaries.get(apoi)
                            } else {
                                verseNotes[i] =
                                    notasveri.get(apoi).toString() + " : " + commentaries.get(apoi) + "\n" + verseNotes[i]
                            }
                        }
                    } else {
                        var v = notasveri.get(apoi)
                        val f = notasverf.get(apoi)
                        while (v <= f) {
                            if (i + 1 == v) {
                                if (verseNotes[i] == null) {
                                    verseNotes[i] =
                                        notasveri.get(apoi).toString() + "-" + notasverf.get(apoi)
                                            .toString() + " : " + commentaries.get(apoi)
                                } else {
                                    verseNotes[i] =
                                        notasveri.get(apoi).toString() + "-" + notasverf.get(apoi)
                                            .toString() + " : " + commentaries.get(apoi) + "\n" + verseNotes[i]
                                }
                            }
                            v++
                        }
                    }
                    apoi++
                }
            }
            i++
        }
    }

    /**
     * Revalidates the Apostolica subscription. An iOS-linked purchase is checked against the
     * apostolica/<uid> database record, a Play purchase against the Play subscriptions. When
     * invalid, the flags and saved purchase are cleared, an apostolica version falls back to acf,
     * and a snackbar offers renewal. onCreateView calls this once a day for apostolica before
     * setupBilling, so that call finds no BillingClient for the Play branch; the call after
     * billing setup does the Play check.
     */
    protected fun checkSubscription() {
        Log.v("TAG_INAPP", "checkAssinatura")
        try {
            if (prefs!!.getBoolean("compra_apostolica_ios", false)) {
                val user = FirebaseAuth.getInstance().currentUser
                // Without a signed-in user an iOS purchase cannot be checked and is revoked
                // locally.
                if (user == null) {
                    Log.v("TAG_INAPP", "Assinatura Desativada")
                    prefsEditor!!.putBoolean("compra_apostolica", false)
                    prefsEditor!!.putBoolean("compra_apostolica_ios", false)
                    prefsEditor!!.putString("purchaseData", "")
                    if (playButton!!.contentEquals("apostolica")) {
                        prefsEditor!!.putString("versaob", "acf")
                    }
                    prefsEditor!!.commit()
                    backupManager!!.dataChanged()
                    val snackbar = Snackbar.make(
                        mainView.findViewById<View>(R.id.snack) as CoordinatorLayout,
                        getString(R.string.apo_expired),
                        Snackbar.LENGTH_LONG
                    )
                    snackbar.setAction(
                        R.string.apo_expired_renew,
                        SubscribeClickListener()
                    )
                    // -1 is Snackbar.LENGTH_SHORT, replacing the LENGTH_LONG passed to make.
                    snackbar.setDuration(-1)
                    snackbar.show()
                } else {
                    val mDatabase = FirebaseDatabase.getInstance().reference
                    val estado = mDatabase.child("apostolica")
                        .child(user.uid)
                    estado.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(databaseError: DatabaseError) {
                            Log.v("TAG_INAPP", "No IOS Signature")
                        }

                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            try {
                                var purchaseValid = false
                                // A missing record makes getValue return null; the !! throws and
                                // the catch leaves the subscription untouched.
                                val valorEstado = dataSnapshot.getValue(
                                    UserApostolicaIOS::class.java
                                )!!
                                val tipo = valorEstado.tipo
                                // Valid only when the record has a tipo and ativado is true; a
                                // null tipo counts as invalid.
                                if (tipo != null) {
                                    purchaseValid = valorEstado.ativado
                                    if (purchaseValid) {
                                        if (tipo.contentEquals("ios")) {
                                            // Whole days since expirationDateMs: ios purchases
                                            // stay valid until 40 days past it, campanhaAndroid
                                            // until 1 day. Example: expired 10 days ago gives 10,
                                            // valid for ios and not for campanhaAndroid. A future
                                            // expiry gives a negative count and stays valid.
                                            if ((Date().time - valorEstado.expirationDateMs) / (24 * 60 * 60 * 1000) >= 40) {
                                                purchaseValid = false
                                            }
                                        }
                                        if (tipo.contentEquals("campanhaAndroid")) {
                                            if ((Date().time - valorEstado.expirationDateMs) / (24 * 60 * 60 * 1000) >= 1) {
                                                purchaseValid = false
                                            }
                                        }
                                    }
                                }
                                if (!purchaseValid) {
                                    Log.v("TAG_INAPP", "Assinatura Desativada")
                                    prefsEditor!!.putBoolean("compra_apostolica", false)
                                    prefsEditor!!.putBoolean("compra_apostolica_ios", false)
                                    prefsEditor!!.putString("purchaseData", "")
                                    if (versionId.contentEquals("apostolica")) {
                                        prefsEditor!!.putString("versaob", "acf")
                                    }
                                    val user =
                                        FirebaseAuth.getInstance().currentUser
                                    val uid = user!!.uid
                                    val databaseReference =
                                        FirebaseDatabase.getInstance().reference
                                    // The record is marked inactive remotely as well.
                                    databaseReference.child("apostolica").child(uid)
                                        .child("ativado")
                                        .setValue(false)
                                    prefsEditor!!.commit()
                                    backupManager!!.dataChanged()
                                    val snackbar = Snackbar.make(
                                        mainView.findViewById<View>(R.id.snack) as CoordinatorLayout,
                                        getString(R.string.apo_expired),
                                        Snackbar.LENGTH_LONG
                                    )
                                    snackbar.setAction(
                                        R.string.apo_expired_renew,
                                        SubscribeClickListener()
                                    )
                                    snackbar.setDuration(-1)
                                    snackbar.show()
                                }
                            } catch (e: Exception) {
                            }
                        }
                    })
                }
            } else if (prefs!!.getBoolean("compra_apostolica", false)) {
                val purchasesResult =
                    billingClient?.queryPurchases("subs")
                if (purchasesResult != null) {
                    if (purchasesResult.purchasesList != null) {
                        val purchases = purchasesResult.purchasesList
                        if (purchases!!.size > 0) {
                            for (purchase in purchases) {
                                Log.v("TAG_INAPP", purchase.toString())
                                // purchaseState 1 is Purchase.PurchaseState.PURCHASED; only an
                                // acknowledged purchase of the Apostolica product keeps the
                                // subscription.
                                if (purchase.sku == "com.pelnevio.bibleoffline_pt_mulher.item.apostolica"
                                    && purchase.purchaseState == 1 && purchase.isAcknowledged
                                ) {
                                    var dataSaved = ""
                                    if (prefs != null) {
                                        val savedData = prefs!!.getString("purchaseData", "")
                                        if (savedData != null) {
                                            dataSaved = savedData
                                        }
                                    }
                                    // saveApostolicaPurchase is reached only when the saved text
                                    // differs from purchase.toString(); it then gets the messaging
                                    // token asynchronously and stores the record.
                                    if (!dataSaved.contentEquals(purchase.toString())) {
                                        val finalSavedData = dataSaved
                                        FirebaseMessaging.getInstance().token
                                            .addOnCompleteListener { task ->
                                                saveApostolicaPurchase(
                                                    finalSavedData,
                                                    purchase,
                                                    this@MainNewFragment,
                                                    task
                                                )
                                            }
                                    }
                                    // A valid purchase ends the check; the lines below run only
                                    // when none was found.
                                    return
                                }
                            }
                        }
                    }
                    Log.v("TAG_INAPP", "Assinatura Desativada")
                    prefsEditor!!.putBoolean("compra_apostolica", false)
                    prefsEditor!!.putString("purchaseData", "")
                    if (playButton!!.contentEquals("apostolica")) {
                        prefsEditor!!.putString("versaob", "acf")
                    }
                    val user = FirebaseAuth.getInstance().currentUser
                    if (user != null) {
                        val uid = user.uid
                        val databaseReference = FirebaseDatabase.getInstance().reference
                        databaseReference.child("apostolica").child(uid).child("ativado")
                            .setValue(false)
                    }
                    prefsEditor!!.commit()
                    backupManager!!.dataChanged()
                    val snackbar = Snackbar.make(
                        mainView.findViewById<View>(R.id.snack) as CoordinatorLayout,
                        getString(R.string.apo_expired),
                        Snackbar.LENGTH_LONG
                    )
                    snackbar.setAction(R.string.apo_expired_renew, SubscribeClickListener())
                    snackbar.setDuration(-1)
                    snackbar.show()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Waits for the service to report playing, then sets up the panel. fontIndex is also the
     * typeface index read from fonte_tipo, so the retries start from that value and fontIndex is 0
     * afterwards; from 0 the check passes for 0 through 10, eleven retries, before setupVerseView
     * runs anyway.
     */
    fun playVerse(timeverses: String) {
        Log.v("Media", "Inicei o Progresas: " + audioService.isPlaying())
        // Retries every second, at most ten times, until the audio is playing
        if (!audioService.isPlaying() && fontIndex <= 10) {
            val r = Runnable { postVerseSelection(this, timeverses) }
            fontIndex++
            seekHandler.postDelayed(r, 1000L)
        } else {
            fontIndex = 0
            setupVerseView(timeverses)
        }
    }

    /**
     * Lock dialog for apostolica content: the positive button opens the subscription screen, the
     * negative only closes it.
     */
    fun showBuyDialog() {
        val self = this
        androidx.appcompat.app.AlertDialog.Builder(
            requireActivity()
        )
            .setMessage(getString(R.string.apobuydialogtext))
            .setTitle(getString(R.string.apobuydialogtitle))
            .setCancelable(true)
            .setPositiveButton(
                getString(R.string.nivbuydialogviewprice)
            ) { dialog, which -> openSubscriptionScreen(self, dialog, which) }.setNegativeButton(
                getString(R.string.cancel)
            ) { dialog, which -> cancelDialog(dialog, which) }
            .show()
    }

    /**
     * Stores the theme accent colour in adCounter for the verse rows.
     */
    fun loadAccentColor() {
        adCounter = AppUtils.getThemeColor(
            contextInstance!!,
            me.zhanghai.android.materialprogressbar.R.attr.colorAccent
        )
    }

// Marker colour list, marker edit dialog and refresh of the verse list after a marker is chosen.
// Members used here that are declared in the rest of the class:
// fun getRadif(): IntArray
// fun getChapter(): Int
// fun getBookId(): String
// fun getVerseCount2(): Int
// fun invokeRefresh()
// fun invokeResetPanels()
// fun showVerse(s: String, i1: Int)
// var prefsEditor: SharedPreferences.Editor?
// var mModelVerses: List<VerseView>?
// var versesController: VerseAdapter?
    private var requestCodeJob = 0

    lateinit var versiculo: Array<String>

    /**
     * Fills verseItems and the color_grid adapter. Custom colours come first from the coresCustom
     * set, each a hex string without '#', named by namemarker_<hex> or the hex itself; then the
     * seven built-in markers, named by their Marker* preference or string resource; then "more".
     * Set iteration order is not fixed, so custom colours can change places between runs.
     */
    fun loadMarkers() {
        val amarelo = prefs!!.getString("MarkerAmarelo", this.getString(R.string.amarelo))
        val vermelho = prefs!!.getString("MarkerVermelho", this.getString(R.string.vermelho))
        val verde = prefs!!.getString("MarkerVerde", this.getString(R.string.verde))
        val azul = prefs!!.getString("MarkerAzul", this.getString(R.string.azul))
        val laranja = prefs!!.getString("MarkerLaranja", this.getString(R.string.laranja))
        val rosa = prefs!!.getString("MarkerRosa", this.getString(R.string.rosa))
        val roxo = prefs!!.getString("MarkerRoxo", this.getString(R.string.roxo))

        // ;NEW COLOR
        val cores = prefs!!.getStringSet("coresCustom", HashSet())!!
        val arrayList3: ArrayList<String> = ArrayList(cores)
        val sizeArray = arrayList3.size
        var i1 = 0
        while (i1 < sizeArray) {
            val name = prefs!!.getString("namemarker_" + arrayList3[i1], arrayList3.get(i1))
            try {
                // Example: "ff8800" becomes Color.parseColor("#ff8800"); a string that does not
                // parse is left out.
                val corint = Color.parseColor("#" + arrayList3[i1])
                verseItems.add(ColorButton(arrayList3[i1], corint, name, false, false))
            } catch (e: Exception) {
            }
            i1++
        }
        // ;NEW COLOR

        // Built-in colors and the "more" button
        verseItems.add(
            ColorButton(
                "amarelo",
                resources.getColor(R.color.anotacoes_bible_offline_amarelo),
                amarelo,
                false,
                false
            )
        )
        verseItems.add(
            ColorButton(
                "vermelho",
                resources.getColor(R.color.anotacoes_bible_offline_vermelho),
                vermelho,
                false,
                false
            )
        )
        verseItems.add(
            ColorButton(
                "verde", resources.getColor(R.color.anotacoes_bible_offline_verde),
                verde,
                false,
                false
            )
        )
        verseItems.add(
            ColorButton(
                "azul", resources.getColor(R.color.anotacoes_bible_offline_azul),
                azul,
                false,
                false
            )
        )
        verseItems.add(
            ColorButton(
                "laranja",
                resources.getColor(R.color.anotacoes_bible_offline_laranja),
                laranja,
                false,
                false
            )
        )
        verseItems.add(
            ColorButton(
                "rosa",
                resources.getColor(R.color.anotacoes_bible_offline_rosa),
                rosa,
                false,
                false
            )
        )
        verseItems.add(
            ColorButton(
                "roxo", resources.getColor(R.color.anotacoes_bible_offline_roxo),
                roxo,
                false,
                false
            )
        )
        verseItems.add(ColorButton("more", resources.getColor(R.color.white), getString(R.string.more), true, false))

        // Create a CoreListAdapter object with colors
        val myGrid = mainView.findViewById<View>(R.id.color_grid) as RecyclerView

        val context: Context = requireContext()

        // For each selected row, a named marker colours it through showVerse (stored under
        // cores_…) and records the marker's preference key and current name for the rename
        // snackbar; "more" collects verse numbers and texts for CoresNew instead. If the tapped
        // marker is the one ticked for the row's current colour, the row is cleared to transparent
        // instead.
        val onColorClick: (ColorButton?, Int) -> Unit = { bt: ColorButton?, position: Int ->
            try {
                val testeVers = ArrayList<String>()
                val testeVersBook = ArrayList<String>()
                var otherFileKnown: Boolean? = false

                var editString = ""
                var corCode = ""
                // verseCount2 is verseCount, the number of verse rows.
                val length = verseCount2
                var blocks = 0

                for (index in 0 until length) {
                    if (radif[index] == 1) {
                        when (bt?.nomeCor!!) {
                            "amarelo" -> {
                                showVerse("amarelo", index)
                                editString =
                                    prefs?.getString(
                                        "MarkerAmarelo",
                                        this.getString(R.string.amarelo)
                                    )
                                        .toString()
                                corCode = "MarkerAmarelo"
                                otherFileKnown = true
                            }

                            "azul" -> {
                                showVerse("azul", index)
                                editString =
                                    prefs?.getString("MarkerAzul", this.getString(R.string.azul))
                                        .toString()
                                corCode = "MarkerAzul"
                                otherFileKnown = true
                            }

                            "verde" -> {
                                showVerse("verde", index)
                                editString =
                                    prefs?.getString("MarkerVerde", this.getString(R.string.verde))
                                        .toString()
                                corCode = "MarkerVerde"
                                otherFileKnown = true
                            }

                            "vermelho" -> {
                                showVerse("vermelho", index)
                                editString =
                                    prefs?.getString(
                                        "MarkerVermelho",
                                        this.getString(R.string.vermelho)
                                    )
                                        .toString()
                                corCode = "MarkerVermelho"
                                otherFileKnown = true
                            }

                            "laranja" -> {
                                showVerse("laranja", index)
                                editString =
                                    prefs?.getString(
                                        "MarkerLaranja",
                                        this.getString(R.string.laranja)
                                    )
                                        .toString()
                                corCode = "MarkerLaranja"
                                otherFileKnown = true
                            }

                            "rosa" -> {
                                showVerse("rosa", index)
                                editString =
                                    prefs?.getString("MarkerRosa", this.getString(R.string.rosa))
                                        .toString()
                                corCode = "MarkerRosa"
                                otherFileKnown = true
                            }

                            "roxo" -> {
                                showVerse("roxo", index)
                                editString =
                                    prefs?.getString("MarkerRoxo", this.getString(R.string.roxo))
                                        .toString()
                                corCode = "MarkerRoxo"
                                otherFileKnown = true
                            }

                            "more" -> {
                                // CORESNEW
                                testeVers.add(blocks, verses!![index].versiculo)
                                testeVersBook.add(blocks, verses!![index].texto)
                                blocks++ // indice do array
                                println("Teodoro Entrei More 2")
                                otherFileKnown = false
                            }

                            else -> {
                                // New Colors

                                showVerse(bt.nomeCor.toString(), index)

                                editString =
                                    prefs?.getString("namemarker_" + bt.nomeCor, bt.nomeCor)
                                        .toString()
                                corCode = "namemarker_" + bt.nomeCor
                                otherFileKnown = true
                            }
                        }

                        if (bt.selButton) {
                            // The transparent write follows the colour write, so the colour ends
                            // removed and no rename snackbar appears.
                            showVerse("transparent", index)
                            otherFileKnown = false
                        }
                    }

                }
                // "more" clears the panels and opens CoresNew with the book, chapter and collected
                // verses.
                if (bt?.nomeCor!! == "more") {
                    println("Teodoro Entrei More 3")

                    resetPanels()
                    refreshVerseState()
                    val intentcolor = Intent(activity, CoresNew::class.java)
                    intentcolor.putExtra("radif", radif)
                    intentcolor.putExtra("livrod", bookId)
                    intentcolor.putExtra("capd", chapter)
                    intentcolor.putExtra("versiculoArray", testeVers.toTypedArray())
                    intentcolor.putExtra("textoArray", testeVersBook.toTypedArray())
                    startActivity(intentcolor)
                    otherFileKnown = false
                    println("Teodoro Entrei More 4")
                }

                verseAdapter!!.notifyDataSetChanged()

                val length2 = verseCount2
                // Reseta o array
                for (index in 0 until length2) {
                    // With the flags cleared first, refreshVerseState below only closes the
                    // panels; the rows keep the colours showVerse just set.
                    radif[index] = 0
                }
                resetPanels()
                refreshVerseState()

                // Avisa o BackupManager de que os dados mudaram
                backupManager!!.dataChanged()

                // Only after a named colour: the snackbar's edit action opens a dialog to rename
                // that marker. The new name is stored under corCode; the buttons keep their labels
                // until loadMarkers runs again in a later onCreateView.
                if (otherFileKnown == true) {
                    Snackbar.make(
                        mainView.findViewById<View>(R.id.snack) as CoordinatorLayout,
                        String.format(getString(R.string.snackmarkertext), editString),
                        Snackbar.LENGTH_LONG
                    ).setActionTextColor(Color.WHITE)
                        .setAction(getString(R.string.eanotacoes_editar)) {
                            val alertMarker = AlertDialog.Builder(requireActivity())
                            alertMarker.setTitle(getString(R.string.editmarker))

                            // Infla o layout do diálogo e obtém a referência para o EditText
                            val layoutInflaterAssets = this.layoutInflater
                            val layoutve = layoutInflaterAssets.inflate(R.layout.coresnewdialog, null)
                            val categoryEditText = layoutve.findViewById<View>(R.id.categoryEditText) as EditText
                            alertMarker.setView(layoutve)

                            categoryEditText.setText(editString)

                            // Define o botão de salvar
                            alertMarker.setPositiveButton(getString(R.string.save)) { dialog, _ ->
                                val newCategory = categoryEditText.text

                                if (!newCategory.isBlank()) {
                                    // A custom marker is renamed only while corCode still matches
                                    // one of the colours in coresCustom.
                                    if (corCode.contains("namemarker_")) {
                                        val cores = prefs!!.getStringSet("coresCustom", HashSet())!!
                                        val arrayList3: ArrayList<String> = ArrayList(cores)
                                        val sizeArray = arrayList3.size
                                        var i1 = 0
                                        while (i1 < sizeArray) {
                                            if (corCode.contentEquals("namemarker_" + arrayList3.get(i1))) {
                                                prefsEditor!!.putString(
                                                    "namemarker_" + arrayList3.get(i1),
                                                    newCategory.toString()
                                                )
                                            }
                                            i1++
                                        }
                                    } else {
                                        prefsEditor!!.putString(corCode, newCategory.toString())
                                    }
                                    prefsEditor!!.commit()

                                    dialog.dismiss()
                                }

                                // Exibe uma mensagem de erro se o campo estiver vazio
                                if (newCategory.isBlank()) {
                                    // A blank name is not saved: the field shows the error, a
                                    // snackbar repeats it and the dialog closes.
                                    categoryEditText.error = getString(R.string.new_macador_color)
                                    val snack = Snackbar.make(
                                        mainView.findViewById<View>(R.id.snack) as CoordinatorLayout,
                                        getString(R.string.new_macador_color),
                                        Snackbar.LENGTH_LONG
                                    )
                                    snack.show()
                                    dialog.dismiss()
                                }
                            }

                            // Define o botão de cancelar
                            alertMarker.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }

                            // Exibe o diálogo na tela
                            alertMarker.show()
                        }
                        .show()
                }
            } catch (e: Exception) {
                println("Teodoro " + e.localizedMessage)
            }

        }

        myGrid.adapter = CoreListAdapter(verseItems, context, onColorClick)
    }
    private lateinit var titlivro: String
    lateinit var fabava: FloatingActionButton
    lateinit var fabvideo: FloatingActionButton
    private val modo: Int? get() = themeMode

    private var lastMenuId = 0
    lateinit var callbackManager: CallbackManager

    private var adsDisabled = false
    private var bannerRectEnabled = false
    lateinit var aponote: Array<String>

    private val mContext: Context? get() = context


    val isAdShown: Boolean
        get() = this.adShown
    val isAdsDisabled: Boolean
        get() = this.adsDisabled
    val versePos: Int
        get() = adCounter
    lateinit var adContainer: LinearLayout
    private lateinit var modeMenuItem2: MenuItem
    private lateinit var modeMenuItem3: MenuItem
    private var fontSize: Float? = null
    // true while an in-list ad is on screen: the banner is then kept hidden
    private fun setBackgroundMode(inListAd: Boolean) {
        isLoaded = inListAd
    }
    val isFullscreenMode: Boolean
        get() = isLoaded

    protected fun openSearch() {
        // Only search opens here, so the ad callbacks can call it after any interstitial without
        // opening another screen.
        if (lastMenuId == R.id.imagebusca) {
            startActivity(Intent(activity, NewBuscaActivity::class.java))
        }
    }

    /**
     * Shows the loaded interstitial before search. An interstitial shows only once, so the
     * reference is dropped after it closes or fails, and a new load starts after a dismissal.
     * Without an ad, or on any error, search opens directly.
     */
    fun showInterstitialAd() {
        if (!this.adsDisabled) {
            try {
                if (this.interstitialAd != null) {
                    this.interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(TAG, "Ad was dismissed.")
                            interstitialAd = null
                            loadInterstitialAd()
                            openSearch()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.d(TAG, "Ad failed to show.")
                            interstitialAd = null
                            openSearch()
                        }

                        override fun onAdShowedFullScreenContent() {
                            Log.d(TAG, "Ad showed fullscreen content.")

                        }

                    })

                    interstitialAd?.show(requireActivity())
                } else {
                    openSearch()
                }
            } catch (e: Exception) {
                openSearch()
            }

        }
    }

    /**
     * True while a network is connected or connecting, through the deprecated activeNetworkInfo.
     */
    fun isNetworkAvailable(): Boolean {
        val cm = this.requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }

    /**
     * True when any display is not in state 1 (Display.STATE_OFF), so a dozing display counts as
     * on; below API 20 it asks PowerManager.isScreenOn. finishAudioDownload uses it to stop
     * advancing chapters with the screen off.
     */
    fun isScreenOn2(context: Context?): Boolean {
        if (Build.VERSION.SDK_INT >= 20) {
            val displayManager = this.requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            for (display in displayManager.displays) {
                if (display.state != 1) {
                    return true
                }
            }
            return false
        } else {
            val powerManager = this.requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager?
            return powerManager!!.isScreenOn
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true)

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Forwards results to the Facebook CallbackManager set in onCreateView; a call before
            // it exists throws and is ignored.
            callbackManager.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {

        }
    }

    protected fun loadInterstitialAd() {
        if (!this.adsDisabled) {
            try {
                MobileAds.setAppVolume(0.1f)
                MobileAds.setAppMuted(true)
                InterstitialAd.load(this.requireActivity(), this.getString(R.string.bannersinterstitial), AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(TAG, adError.message)
                        interstitialAd = null
                        this@MainNewFragment.interstitialLoading = false
                    }

                    override fun onAdLoaded(interstitialAd2: InterstitialAd) {
                        Log.d(TAG, "Ad was loaded.")
                        interstitialAd = interstitialAd2
                        this@MainNewFragment.interstitialLoading = false
                    }
                })
            } catch (e: Exception) {
            }

        }
        Log.v(logTag, "onCreate: 5 " + System.currentTimeMillis())
    }

    fun showShareOptions(msg: String, livro: String?, cap: Int, verseIndex: Int, svver: String, msg2: String, asImage: Boolean) {
        val cccap = cap.toString()
        val vvver = (verseIndex + 1).toString()
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"

        val activityList = requireActivity().packageManager.queryIntentActivities(sendIntent, 0)
        Collections.reverse(activityList)

        val items = arrayOf("Facebook",
                "WhatsApp",
                getString(R.string.shareimagetext), getString(R.string.shareimageapps))
        val icons = arrayOf(R.drawable.facebook48, R.drawable.whatsapp48, R.drawable.photos,
                R.drawable.more)
        val adapter = IconArrayAdapter(activity, items, icons)
        if (asImage) {
            // Describes the shared verse; the bundle is built but not passed on
            val bundle = Bundle()
            bundle.putString("item_id", livro + "_" + cccap + "_" + vvver)
            bundle.putString("content_type", "versiculomain")
            bundle.putString("versionsid", linguaBan)
            bundle.putString("method", "Image")
            val intent2 = Intent(activity, ShareImageActivity::class.java)
            intent2.putExtra("livrod", livro)
            intent2.putExtra("capd", cccap)
            intent2.putExtra("verd", vvver)
            intent2.putExtra("sver", svver)
            startActivity(intent2)
            return
        }
        val dialog = AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.share))
                .setAdapter(adapter) { di, which -> shareVerse(livro, cccap, vvver, this, msg, msg2, svver, di, which) }
                .show()
        dialog.setOnCancelListener { di -> onShareDismiss(this, di) }
        dialog.setOnDismissListener { di -> onEmailDismiss(this, di) }
    }

    fun shareExplanation() {
        val bookIndex = BibleUtils.getBookIndex(bookName)
        val bookN = this.getString(R.string.apo_biblia_menu)
        val noteshare = textnotas.text.toString()
        val textToSend = "Explicação da passagem" + " " + bookNames[bookIndex] + " " + chapter + ":" + noteshare.replace("💬", "") + " - " + bookN
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, textToSend)
        try {
            startActivity(Intent.createChooser(intent, this.getString(R.string.share)))
        } catch (e: Exception) {
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu, inflater)
        try {
            menu.clear()
            val toolbar = activity?.findViewById<View>(R.id.toolbar) as Toolbar
            inflater.inflate(R.menu.new_menu_bible, menu)

            val isLight = BibleUtils.lightTema(this.modo!!)
            if (isLight) {
                val size = menu.size()
                for (i in 0 until size) {
                    val menuItem = menu.getItem(i)
                    val drawable = menuItem.icon
                    if (drawable != null) {
                        drawable.mutate()
                        drawable.setColorFilter(this.resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
                    }
                }
                val menuIcon = toolbar.overflowIcon
                menuIcon?.setColorFilter(this.resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
            } else {
                val drawable = toolbar.navigationIcon
                drawable?.setColorFilter(this.resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
            }


            if (this.activity != null) {
                backupManager = BackupManager(this.activity)
                val pp = this.activity?.getSharedPreferences("Options", Context.MODE_PRIVATE)
                val prefs = pp
                this.prefs = prefs
                this.bookName = prefs!!.getString("livro", "01O")
                this.chapter = prefs.getInt("cap", 1)

                this.bookNames = BibleUtils.getBookNames(linguaBan, this.mContext!!)

            }

            this.menuItem = menu.findItem(R.id.bible_livros)
            val actionView = MenuItemCompat.getActionView(this.modeMenuItem)
            val buttonLivro = actionView!!.findViewById<View>(R.id.bible_mode_livro) as Button
            if (this.bookName != null) {
                val bookName1 = this.bookNames[BibleUtils.getBookIndex(this.bookName)]
                this.titlivro = bookName1
                buttonLivro.text = bookName1
            }
            buttonLivro.setOnClickListener(this.bookClickListener)

            this.modeMenuItem2 = menu.findItem(R.id.bible_cap)
            val actionView2 = MenuItemCompat.getActionView(this.modeMenuItem2)
            val buttonCap = actionView2!!.findViewById<View>(R.id.bible_mode_cap) as Button
            buttonCap.text = this.chapter.toString()
            buttonCap.setOnClickListener(this.chapterClickListener)

            this.modeMenuItem3 = menu.findItem(R.id.bible_lang)
            val actionView3 = MenuItemCompat.getActionView(this.modeMenuItem3)
            val buttonLang = actionView3!!.findViewById<View>(R.id.bible_mode_cap) as Button
            if (this.langDisplayName != null) {
                buttonLang.text = this.langDisplayName.toString()
            } else {
                buttonLang.text = BibleUtils.getVersionName(linguaBan)
            }
            buttonLang.setOnClickListener(this.langClickListener)
            val isLight2 = BibleUtils.lightTema(this.modo!!)
            if (isLight2) {
                buttonCap.setTextColor(Color.WHITE)
                buttonLivro.setTextColor(Color.WHITE)
                buttonLang.setTextColor(Color.WHITE)
                buttonCap.setBackgroundResource(R.drawable.border_textview_white)
                buttonLivro.setBackgroundResource(R.drawable.border_textview_white)
                buttonLang.setBackgroundResource(R.drawable.border_textview_white)
            } else {
                buttonCap.setTextColor(Color.BLACK)
                buttonLivro.setTextColor(Color.BLACK)
                buttonLang.setTextColor(Color.BLACK)
                buttonCap.setBackgroundResource(R.drawable.border_textview_black)
                buttonLivro.setBackgroundResource(R.drawable.border_textview_black)
                buttonLang.setBackgroundResource(R.drawable.border_textview_black)
            }
            this.isPaused = false
            this.dialogShown = false
            menu.findItem(R.id.imagebusca).isVisible = this.isNotDrawerActivity()
        } catch (e: Exception) {

        }

    }

    private var configFirst: Boolean? = null
    private var fontSpacing: Int? = null
    private var historyJson: String? = null
    private var selectedIndex: Int = 0
    private var smoothScroller: RecyclerView.SmoothScroller? = null
    private var saveAds = false
    private var chapterCount2: Int? = null
    private var searchText: String? = null
    private var deepLink: Boolean? = null
    private var powerMode: Int? = null
    private var fullScreen: Int? = null
    private var news2Shown: Int? = null
    private var jesusRed: Boolean? = null
    private lateinit var notesScroll: ScrollView
    private var pendingIndex = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setDataSource(CallbackManager.Factory.create());
        adManager = ShareDialog(this)
        this.container=container
        context=requireActivity()
        backupManager = BackupManager(context)
        prefs = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        saveAds = prefs?.getBoolean("salvarads", false) ?: false
        bookName = prefs?.getString("livro", "01O")
        chapter = prefs?.getInt("cap", 1) ?: 1
        val ver = prefs?.getInt("ver", 1) ?: 1
        currentVerseNumber = ver
        Log.v(TAG, "VER 1 " + ver)
        fontSize = prefs?.getFloat("fonte", 18f)
        fontSpacing = prefs?.getInt("espac", 0)
        fontIndex = prefs?.getInt("fonte_tipo", 0) ?: 0
        themeMode = prefs?.getInt("modo", 0)
        powerMode = prefs?.getInt("power", 0)
        endIndex = prefs?.getInt("rtitulos", 0)
        news2Shown = prefs?.getInt("news2_800", 0)
        configFirst = prefs?.getBoolean("config_first", false)
        versionId = prefs?.getString("versaob", getString(R.string.versaob)).toString()
        deepLink = prefs?.getBoolean("deep_link", false)
        fullScreen = prefs?.getInt("full", 0)
        historyJson = prefs?.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]")
        bookIndex = AppUtils.getBookIndex(bookName)
        selectedIndex = 0
        chapterCount2 = prefs?.getInt("rinvite", 0)
        audioPurchased = prefs?.getBoolean("compra_niv", false)
        playbackSpeed = prefs?.getFloat("speed_tipo", 1f)
        readkey = "read_" + bookName + "_" + chapter
        readtotalkey = "readtotal_" + bookName!!
        isReady = prefs?.getBoolean(readkey, false) ?: false
        jesusRed = prefs?.getBoolean("jesus_red", true)
        isPurchased = prefs?.getBoolean("compra_apostolica", false)
        val rc = FirebaseRemoteConfig.getInstance()
        bannerRectEnabled =  rc.getBoolean( "bannerrect")
        try {
            if(rc.getString("ninterstitial").length!=0){
                adChance = Integer.valueOf(rc.getString("ninterstitial"))
            }

            var keyVid = ""
            if (AppUtils.isPortuguese(versionId)) {
                keyVid = "livro_" + bookName
            }
            if (AppUtils.isEnglishVersion(versionId)) {
                keyVid = "livro_en_" + bookName
            }

            if (keyVid.startsWith("livro")) {
                var vi = "{}"
                if(rc.getString(keyVid).length!=0){
                    vi = rc.getString(keyVid)
                }
                val video = Gson().fromJson(vi,
                    VideoIdList::class.java)
                if (video != null) {
                    val items = video.video.size
                    if (items >= chapter) {
                        searchText = video.video.get(chapter -1)as String
                    }
                }
            }

        }catch (e:Exception){
            //
        }
        val vlins = resources.getStringArray(R.array.pref_lang_new)
        val listvl = listOf(*vlins)
        val arrayvl = ArrayList(listvl)
        val vlins2 = arrayvl.toTypedArray<String>()
        val n = vlins2.size
        var i = 0
        while (i < n) {
            val itemsvl = vlins2[i].split(";")
            if (itemsvl[0].contentEquals(versionId)) {
                langDisplayName = itemsvl[2]
            }
            i++
        }
        val backstackkeySize = prefs!!.getInt("backstackkey_size", 0)
        val tfragmentSize = prefs!!.getInt("tfragment_size", 0)
        val comment = "$bookName;$chapter;$currentVerseNumber"
        prefsEditor!!.putString("backstackkey_$backstackkeySize", comment)
        prefsEditor!!.putInt("backstackkey_size", backstackkeySize + 1)

        prefsEditor!!.putString("tfragment_$tfragmentSize", MainNewFragment::class.java.simpleName)
        prefsEditor!!.putInt("tfragment_size", tfragmentSize + 1)

// Novo histórico: desloca as entradas e põe a posição atual no início
        try {

            val now = System.currentTimeMillis() / 1000

            val newJson = JSONArray(historyJson)      // de histórico antigo

            val array = newJson.join(",").split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var i = array.size - 1
            while (i >= 0 ) {
                if(i>0)array[i] = array[i-1]
                else array[i]=bookName+"@"+chapter+"@"+currentVerseNumber+"@$now"
                i--
            }

            prefsEditor!!.putString("history", Arrays.toString(array))
        }catch (e: Exception){
            //
        }

        prefsEditor!!.apply()

        if(BuildConfig.FLAVOR.equals("pt_ra_paid") || BuildConfig.FLAVOR.equals("pt_ra_paid_bemobi")) {
            adsDisabled = prefs!!.getBoolean("compra_noads", true)
        }else{
            adsDisabled = prefs!!.getBoolean("compra_noads", false)
        }

        pageOffset = 0
        pendingIndex=0
        if (fullScreen != null && fullScreen == 1) {
            requireActivity().window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        mainView = inflater.inflate(R.layout.mainnew_fragment_new2, container, false)
        loadAccentColor()
        resetActivityTitle()
        val inerRelativeLayout = mainView.findViewById<ConstraintLayout>(R.id.InnerRelativeLayoutAD)
        val layoutManager: LinearLayoutManager = GridLayoutManager(requireActivity(), 1)
        layoutManager.setOrientation(1)
        val rv = mainView.findViewById<RecyclerView>(R.id.verseList)
        rv.layoutManager = layoutManager

        if (!adsDisabled && bannerRectEnabled) {
            mainView.findViewById<RecyclerView>(R.id.verseList).addOnScrollListener(object: RecyclerView.OnScrollListener(){

                private var beforeFirstScroll = true

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        beforeFirstScroll = false // Scroll terminou
                    }

                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        beforeFirstScroll = false // Está scrollando
                    }
                }
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    try {
                        val lm = recyclerView.layoutManager as GridLayoutManager

                        if (mainView.findViewById<LinearLayout>(R.id.hscrollcores).visibility != View.VISIBLE) {
                            if (mainView.findViewById<LinearLayout>(R.id.playeraudio).visibility != View.VISIBLE) {
                                if(!beforeFirstScroll) {

                                    if (dy > 0) {
                                        // A button missing from the layout counts as visible
                                        val fabVisible = mainView.findViewById<FloatingActionButton>(R.id.mainFab).let { it == null || it.visibility == View.VISIBLE }
                                        val fabAudioVisible = mainView.findViewById<FloatingActionButton>(R.id.audioFab).let { it == null || it.visibility == View.VISIBLE }
                                        val AudioButtonsVisible = mainView.findViewById<FloatingActionButton>(R.id.audioButtonsFab).let { it == null || it.visibility == View.VISIBLE }
                                        if (lm.findLastVisibleItemPosition() >= lm.itemCount - 6) {
                                            if (!fabVisible) mainView.findViewById<FloatingActionButton>(R.id.mainFab)?.show()
                                            if (!fabAudioVisible) mainView.findViewById<FloatingActionButton>(R.id.audioFab)?.show()
                                            if(!AudioButtonsVisible) updateControlsVisibility(true)

                                        } else {
                                            if (fabVisible) mainView.findViewById<FloatingActionButton>(R.id.mainFab)?.hide()
                                            if (fabAudioVisible) mainView.findViewById<FloatingActionButton>(R.id.audioFab)?.hide()
                                            if(AudioButtonsVisible) updateControlsVisibility(false)
                                        }
                                    } else {
                                        mainView.findViewById<FloatingActionButton>(R.id.mainFab)?.show()
                                        mainView.findViewById<FloatingActionButton>(R.id.audioFab)?.show()
                                        updateControlsVisibility(true)
                                    }
                                }
                            }
                        }
                        if(!isAdsDisabled) {
                            val maxV = lm.findLastVisibleItemPosition()
                            var minV = lm.findFirstVisibleItemPosition()
                            setBackgroundMode(false)
                            // Hide the banner while an in-list ad is on screen
                            for (i in minV..maxV) {
                                val ele = verses!![i].publicidade
                                if (ele) {
                                    if (audioService.isPlaying()) {
                                        verses!![i].estudos = true
                                        verseAdapter!!.notifyDataSetChanged()
                                    } else {
                                        setBackgroundMode(true)
                                        if(this@MainNewFragment::adView.isInitialized) {
                                            mainView.findViewById<FrameLayout>(R.id.adContainer).visibility = View.INVISIBLE
                                            adView.pause()
                                        }
                                    }
                                }
                            }

                            if(!isFullscreenMode && this@MainNewFragment::adView.isInitialized) {
                                if (mainView.findViewById<FrameLayout>(R.id.adContainer).visibility == View.INVISIBLE) {
                                    mainView.findViewById<FrameLayout>(R.id.adContainer).visibility = View.VISIBLE
                                    adView.resume()
                                }
                            }
                        }
                    }catch (e:Exception){
                        //
                    }
                }

            })
            }

        verses = ArrayList<VerseView>()
        smoothScroller = VerseSmoothScroller( requireActivity())
        setupAdapter()
        progressBar = mainView.findViewById<View>(R.id.progressBar) as ProgressBar
        if (powerMode == 1) {
            mainView.keepScreenOn = true
        }
        analytics = FirebaseAnalytics.getInstance(requireActivity())


        hscrollcores = mainView.findViewById<View>(R.id.hscrollcores) as LinearLayout
        notesScroll = mainView.findViewById<View>(R.id.scrollnotas) as ScrollView
        notesText = mainView.findViewById<View>(R.id.textnotas) as TextView
        notesText.textSize = fontSize!! - 2
        notesText.typeface = typefaces[fontIndex]

        val fabprevious = mainView.findViewById<View>(R.id.fabcopiarnota) as FloatingActionButton
        fabprevious.setOnClickListener { copyNote() }

        val fabsharenota = mainView.findViewById<View>(R.id.fabsharenota) as FloatingActionButton
        fabsharenota.setOnClickListener { onNextVerseClick(this, it) }

        val fabbuy = mainView.findViewById<View>(R.id.fabbuy) as FloatingActionButton
        fabbuy.setOnClickListener { onBackClick(this, it) }

        if (AppUtils.canOpenContent(bookName, isPurchased)) {
            fabprevious.show()
            fabsharenota.show()
            fabbuy.hide()
        } else {
            fabprevious.hide()
            fabsharenota.hide()
            fabbuy.show()
        }

        notesText.setTextColor(AppUtils.getTextColor(requireActivity(),themeMode))

        inerRelativeLayout.setBackgroundColor(AppUtils.getBackgroundColor(requireActivity(),themeMode))
        hscrollcores.setBackgroundColor(AppUtils.getPanelColor(requireActivity(),themeMode))
        mainView.findViewById<RecyclerView>(R.id.pageRecycler).setBackgroundColor(AppUtils.getPanelColor(requireActivity(),themeMode))
        mainView.findViewById<LinearLayout>(R.id.playeraudio).setBackgroundColor(AppUtils.getPanelColor(requireActivity(),themeMode))
        mainView.findViewById<ImageButton>(R.id.playerPrevButton).setColorFilter(AppUtils.getTextColor(requireActivity(),themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.findViewById<ImageButton>(R.id.playerStopButton).setColorFilter(AppUtils.getTextColor(requireActivity(),themeMode) , PorterDuff.Mode.SRC_ATOP)
        mainView.findViewById<ImageButton>(R.id.playerNextButton).setColorFilter(AppUtils.getTextColor(requireActivity(),themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.findViewById<ImageButton>(R.id.playerCloseButton).setColorFilter(AppUtils.getTextColor(requireActivity(),themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.findViewById<ImageButton>(R.id.playerPlayButton).setColorFilter(AppUtils.getTextColor(requireActivity(),themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.findViewById<ImageButton>(R.id.playerRewindButton).setColorFilter(AppUtils.getTextColor(requireActivity(),themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.findViewById<ImageButton>(R.id.playerSpeedButton).setColorFilter(AppUtils.getTextColor(requireActivity(),themeMode), PorterDuff.Mode.SRC_ATOP)

        if (versionId == "apostolica") {
            val today = SimpleDateFormat("yyyy/MM/dd", Locale.US).format(Date())
            if (!today.contentEquals(prefs!!.getString("lastday", "2016/01/01")!!)) {
                prefsEditor!!.putString("lastday", today)
                prefsEditor!!.commit()
                checkSubscription()
            }
            hscrollcores.setBackgroundColor(AppUtils.getBackgroundColor(requireActivity(),themeMode))
            mainView.findViewById<RecyclerView>(R.id.pageRecycler).setBackgroundColor(AppUtils.getPanelColor(requireActivity(),themeMode))
            notesScroll.setBackgroundResource(AppUtils.getBackgroundResource(requireActivity(),themeMode))
        }

        val bookNames = AppUtils.getBookNames(versionId,context!!)
        this.bookNames = bookNames
        addSectionButtons()

        mainView.findViewById<ImageButton>(R.id.notesButton).setOnClickListener { onNotesClick(this, it) }
        mainView.findViewById<ImageButton>(R.id.bookButton).setOnClickListener { onBookClick(this, it) }
        mainView.findViewById<ImageButton>(R.id.settingsButton).setOnClickListener { onSettingsClick(this, it) }
        mainView.findViewById<ImageButton>(R.id.repeatButton).setOnClickListener { onRepeatClick(this, it) }
        mainView.findViewById<ImageButton>(R.id.audioToggleButton).setOnClickListener { onAudioToggleClick(this, it) }
        verseItems.clear()
        loadMarkers()
        if (versionId == "apostolica") {
            setupBilling()
        }

        fabMain =  mainView.findViewById<View>(R.id.fabava) as FloatingActionButton
        fabMain.setOnClickListener { onNextChapterClick(this, it) }
        fabMain.bringToFront()

        fabvol = mainView.findViewById<View>(R.id.fabvol) as FloatingActionButton
        fabvol.setOnClickListener { playAudio(true) }
        fabvol.bringToFront()

        fabAudio = mainView.findViewById<View>(R.id.fabvideo) as FloatingActionButton
        fabAudio.setOnClickListener { playVideo() }
        fabAudio.bringToFront()

        setFabVisibility(true)


        mainView.findViewById<CoordinatorLayout>(R.id.coordinator).bringToFront()
        Log.v(TAG,"onCreateView 1 Antes AD")
        if(!adsDisabled ) {
            try {

                val mainActivity = requireActivity()
                adView = AdView(mainActivity)
                adView.setAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        mainView.findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(Color.BLACK)
                    }
                })

                val frame = mainView.findViewById<FrameLayout>(R.id.adContainer)
                frame.addView(adView)
                val vto = mainView.findViewById<FrameLayout>(R.id.adContainer).viewTreeObserver
                vto.addOnGlobalLayoutListener {onPlaybackStart(this)}
            }catch (e:Exception){}
            if(deepLink == false && !adsDisabled) {
                AppBuy.maybeShowRatePrompt(requireActivity())
            }
        }else{
            mainView.findViewById<FrameLayout>(R.id.adContainer).visibility = View.GONE
        }

        if (news2Shown!=null && news2Shown == 0) {
            subscribeToTopics()
            prefsEditor!!.putInt("news2_800", 1)
            prefsEditor!!.apply()
            backupManager!!.dataChanged()
        }

        if(deepLink == false) {
            if (!BuildConfig.FLAVOR.equals("pt_ra_paid_bemobi") && !BuildConfig.FLAVOR.equals("amazon")) {
                RatingDialog.Builder(requireActivity()).ratingThreshold( 4f).sessionCount( 2).onFeedback({ feedbackText -> sendFeedbackEmail(this, feedbackText) }).build().show()
            }
        }else{
            prefsEditor!!.putBoolean("deep_link", false)
            prefsEditor!!.apply()
            backupManager!!.dataChanged()
        }
        mainView.findViewById<ImageButton>(R.id.previousButton).setOnClickListener { onPreviousClick(this, it) }

// Executa o carregamento em segundo plano
        BackgroundLoadTask().execute()

        return mainView
    }


    private var isPlaying = false
    lateinit var fabMain: FloatingActionButton
    lateinit var fabvol: FloatingActionButton
    lateinit var fabSecondary: FloatingActionButton
    val mService: AudioPlaybackService get() = audioService
    private var viewMode = 0
    lateinit var resultHandler: CallbackManager
    private var savedPosition: Int? = null
    private var reloadFlag = false
    lateinit var hscrollcores: LinearLayout
    lateinit var noti: Array<String>
    lateinit var note: Array<String>
    lateinit var noteValues: Array<String>
    lateinit var notc: Array<Int>
    private var items: ArrayList<String>? = null
    val modeMenuItem: MenuItem get() = menuItem
    private var chapterAdapter: ChapterDbHelper? = null
    lateinit var pDialog: ProgressBar
    lateinit var livros: Array<String>
    private var names: Array<String>? = null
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
        if (::adView.isInitialized) {
            adView.destroy()
        }
        bibleDb?.close()
        chapterAdapter?.close()
        // Stops the 50 ms playback updates, which would otherwise go on after the screen is gone.
        handler.removeCallbacksAndMessages(null)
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
                lastMenuId = R.id.imagebusca
                if (!adsDisabled) {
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
    // Rola suavemente até o versículo, alinhando-o ao topo da lista
    fun RecyclerView.scrollToVerse(position: Int) = addGridSpacing(position, LinearSmoothScroller.SNAP_TO_START)
    fun RecyclerView.addGridSpacing(position: Int, snapMode: Int) {
        val context = this.context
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
            if (offset != null && offset == 0) {
                currentVerseNumber = getSpanCount() + 1
                val verseNumber = currentVerseNumber
                val lastVerse = verseCount
                if (verseNumber > lastVerse) {
                    currentVerseNumber = lastVerse
                }
                if (currentVerseNumber < 1) {
                    currentVerseNumber = 1
                }
                if (!isLoading) {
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
        pendingIndex = 1
        try {
            if (::adView.isInitialized) {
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
        bookName = prefs!!.getString("livro", "01O")
        chapter = prefs!!.getInt("cap", 1)
        currentVerseNumber = prefs!!.getInt("ver", 1)
        isPlaying = prefs!!.getBoolean("split", false)
        try {
            val intent = Intent(activity, AudioPlaybackService::class.java)
            requireActivity().bindService(intent, serviceConnection, 1)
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
                if (grantResults.size == 1 && grantResults[0] == 0) {
                    Log.i(TAG2, "Storage permission has now been granted. Showing preview.")
                    Snackbar.make(
                        mainView.findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                        R.string.permision_available_storage, -1
                    ).show()
                    playAudio(true)
                } else {
                    Log.i(TAG2, "Storage permission was NOT granted.")
                    Snackbar.make(
                        mainView.findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                        R.string.permissions_not_granted, -1
                    ).show()
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        } catch (e: Exception) {
        }
    }

    // Acompanha a posição do áudio; enquanto toca, reagenda a atualização a cada 50 ms
    fun syncPlayback(timesa: Array<String>) {
        val currentPosition: Int
        try {
            currentPosition = mService.getCurrentPosition()
        } catch (e: Exception) {
            return
        }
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
                        if (timesa.size >= 1 && timesa[0] != "naotem") {
                            scrollToAudioVerse(timesa, currentPosition)
                        }
                        handler.postDelayed(updateRunnable, 50)
                    } else {
                        Log.v("Media 1", "$positionSeconds - $durationSeconds")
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

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache() // Limpa o cache de views
    }

    inner class BackgroundLoadTask : AsyncTask<Void, Void, String>() {
		// Verses are built here in the background and handed to the shared list on the main thread.
		private val loaded = ArrayList<VerseView>()
		override fun doInBackground(vararg params: Void?): String {
			Log.v(TAG, "CarregaBanco doInBackground")
			try {
				Log.v(TAG, "onCreateView 1 Antes DB")
				if(versionId!!.contentEquals("apostolica")){
					apostolicaDbHelper = ApostolicaDbHelper(context)
					try {
                        apostolicaDbHelper!!.ensureDatabase()
                    } catch (e: IOException) {
                        // do nothing
                    }
					try {
                        apostolicaDbHelper!!.openDatabase()
                    } catch (sqle: SQLException) {
                        // do nothing
                    }
				} else	{
					bibleDb = BibleDbHelper(context)
					try {
						// ensure database creation
						bibleDb!!.ensureDatabase()
					} catch (e: IOException) {
						throw Error("Unable to create database")
					}

					try {
						bibleDb!!.openDatabase()
					} catch (sqle: SQLException) {
						throw sqle
					}

				}

				versionId = prefs!!.getString("versaob", getString(R.string.versaob)).toString()

				Log.v(TAG, "lingua: $versionId")


				try {
					val mDb: SQLiteDatabase = if (versionId!!.contentEquals("apostolica")){
						apostolicaDbHelper!!.writableDatabase
					}	else {
						bibleDb!!.writableDatabase
					}
					if (versionId.contentEquals("ntlh") or versionId.contentEquals("msgpt") ) {
						// Obtem o cursor apontando para os versiculos
						verseCursor = mDb.query(
							"bible",
							arrayOf(
								"livro",
								"capitulo",
								"versiculo",
								"texto",
								"rver"
							),
							"livro = ? and capitulo = ? order by versiculo",
							arrayOf(bookId.toString(), chapter.toString()), null, null, null
						)
					} else {
						// Obtem o cursor apontando para os versiculos
						verseCursor = mDb.query(
							"bible",
							arrayOf(
								"livro",
								"capitulo",
								"versiculo",
								"texto"
							),
							"livro = ? and capitulo = ? order by versiculo",
							arrayOf(bookId.toString(), chapter.toString()), null, null, null
						)
					}
					if (versionId.contentEquals("apostolica")) {
						bookCursor = verseCursor
						processExternalLoading_cmt()
					}

					val tCursor4 = mDb.query(
						"bible",
						arrayOf("livro", "capitulo", "versiculo", "texto"),
						"livro = ? group by capitulo",
						arrayOf(if (bookIndex!! > 0) AppUtils.getBookCode(bookIndex!! - 1) else ""), null, null, null
					)

					chapterNumber = (tCursor4.count)

					val tCursor5 = mDb.query(
						"bible",
						arrayOf("livro", "capitulo", "versiculo", "texto"),
						"livro = ? group by capitulo",
						arrayOf(bookId.toString()), null, null, null
					)
					chapterCount = (tCursor5.count)

					tCursor4.close()
					tCursor5.close()

					isAdReady = false

					val whereClause = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'titulos'"
					val tCursor3 = mDb.rawQuery(whereClause, null)
					if (tCursor3 != null) {
						if (tCursor3.count > 0) {
							tCursor3.close()
							isAdReady = true
						}
						tCursor3.close()
					}

					if (isAdReady!!) {
						notesCursor = mDb.query(
							"titulos",
							arrayOf(
								"livro",
								"capitulo",
								"versiculo",
								"texto",
								"textoadd"
							),
							"livro = ? and capitulo = ?",
							arrayOf(bookId.toString(), chapter.toString()), null, null, null
						)
					} else if (versionId.contentEquals("acf") or versionId.contentEquals("portuguese") or versionId!!.contentEquals("kja") or versionId!!.contentEquals("ptrecebida") or versionId!!.contentEquals("ptantiga") or versionId!!.contains("sqlite") or versionId!!.contains("ntlh") or versionId!!.contains("nvipt") or versionId!!.contains("nvt") or versionId!!.contains("arc")) {
						verseStrings = AssetLineReader.readMatchingLines(context!!, bookId + "@" + chapter + "@", "3")
					}

				} catch (e: SQLException) {
					if (versionId!!.contentEquals("apostolica")) {
						try { apostolicaDbHelper!!.prepareDatabase() } catch (ioe: IOException) { /* do nothing */ }
					}	else	{
						try { bibleDb!!.prepareDatabase() } catch (ioe: IOException) { /* do nothing */ }
					}

					throw e
				}


				if (currentVerseNumber >= 1){
					if (currentVerseNumber > verseCursor!!.count){
						currentVerseNumber = 1
					}
				}
				else	{
					currentVerseNumber = 1
				}

				versesOnly = Array<String?>(verseCursor!!.count) { null }
				verseNumbers = Array<String?>(verseCursor!!.count) { null }
				radif = IntArray(verseCursor!!.count)
				ordem = Array<Int?>(verseCursor!!.count) { null }

				invokeUpdateView()

			} catch (e: Exception) {
				// do nothing
			}


			var notiTp = ""
			val notc = "&#128172;"

			try {
				if (versionId!!.contentEquals("niv")) {
					for (i in 0 until verseCursor!!.count) {
						verseCursor!!.moveToPosition(i)
						val scriptureNiv: String = verseCursor!!.getString(3)
						val nivArr = Regex("<n>").split(scriptureNiv, 0).toTypedArray()
						noteCounts[i] = nivArr.size - 1
					}
				}

				val versonNumber = verseCursor!!.count
				var i = 0
				while (i < versonNumber) {

					radif[i] = 0
					verseCursor!!.moveToPosition(i)

					// Usa a VerseView como layout para cada versiculo
					val vers = VerseView()
					vers.versiculo = verseCursor!!.getString(2)
					val scriptures = verseCursor!!.getString(3)

					vers.texto = scriptures
					vers.textoHTML = HtmlCompat.fromHtml(scriptures, 0)

					vers.tyfontes = typefaces[fontIndex]
					vers.modo = searchId
					vers.audiobar = 4
					vers.fonte = fontSize
					vers.cap = chapter
					vers.livro = bookId
					vers.linguaBan = versionId
					vers.visibilidade = 0
					var shrfsp: SharedPreferences?

					if (versionId!!.contentEquals("apostolica") and (i == 0)) {
						vers.personagens = autoPlay
						vers.estudos = isAdShown
						vers.ofertas = hasOfertas
						vers.tup = tupLayout
					}

					// cores -> Fundo e Letras
					shrfsp = prefs
					vers.cores = shrfsp!!.getString(
						"cores_" + AppUtils.getBookIndex(bookId) + "_" + chapter + "_" + verseCursor!!.getString(2),
						""
					)
					// anotacao
					shrfsp = prefs
					vers.anotacoes = shrfsp!!.getString(
						"anotacoes_" + AppUtils.getBookIndex(bookId) + "_" + chapter + "_" + verseCursor!!.getString(2),
						""
					)

					// Notification
					if (versionId.contentEquals("niv")) {
						val nivArr = Regex("<n>").split(verseCursor!!.getString(3), 0).toTypedArray()
						noteCounts[i] = nivArr.size - 1
						vers.notc = noteCounts[i]
						val replacement1 = Regex("<n>").replace(
							verseCursor!!.getString(3).replace("\ufffd", "à").replace("{~}", ""), "<b>{ "
						)
						val replacement2 = Regex("</n>").replace(replacement1, " }</b>")
						noteNames[i] = "&nbsp&nbsp&nbsp&nbsp<small><b>" + verseCursor!!.getString(2) + "</b></small> " + replacement2

						val replacement3 = Regex("(?<=<n>).*?(?=</n>)").replace(
							verseCursor!!.getString(3).replace("\ufffd", "à").replace("{~}", ""), notc
						)
						notifications[i] = "&nbsp&nbsp&nbsp&nbsp<small><b>" + verseCursor!!.getString(2) + "</b></small> " + replacement3
					}

					vers.rver = verseCursor!!.getString(2)
					if (versionId.contentEquals("ntlh") or versionId.contentEquals("msgpt") ){
						vers.rver = verseCursor!!.getString(4)
					}

					if (versionId.contentEquals("niv") && noteCounts[i]!! > 0) {
						vers.noti = notifications[i]
						vers.notiHTML = HtmlCompat.fromHtml(vers.noti, 0)
					} else if (versionId.contentEquals("apostolica")) {
                        notiTp = if (verseNotes[i] != null) notc else ""

                        val noti = "&nbsp&nbsp&nbsp&nbsp<small><b>" + vers.rver + "</b></small> " +
								Regex("(?<=<n>).*?(?=</n>)").replace(verseCursor!!.getString(3).replace("\ufffd", "à").replace("""{~}""", ""), "") + notiTp
						if (jesusRed!!) {
							vers.noti = noti.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
							vers.notiHTML = HtmlCompat.fromHtml(vers.noti, 0)
						} else {
							vers.noti = noti
							vers.notiHTML = HtmlCompat.fromHtml(noti, 0)
						}

					} else {
                        var noti = "&nbsp&nbsp&nbsp&nbsp<small><b>" + vers.rver + "</b></small> " +
								Regex("(?<=<n>).*?(?=</n>)").replace(verseCursor!!.getString(3).replace("\ufffd", "à").replace("""{~}""", ""), "")
						if (jesusRed!!) {
							noti = noti.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
						}
						if (versionId.contentEquals("ntlh") or versionId.contentEquals("msgpt") ) {
							vers.noti = noti.replace("\n", "<br />")
							vers.notiHTML = HtmlCompat.fromHtml(vers.noti, 0)
							if (verseCursor!!.getString(3).isEmpty()) {
								vers.visibilidade = 8
							}
						} else {
							vers.noti = noti
							vers.notiHTML = HtmlCompat.fromHtml(noti, 0)
						}
					}

					// Preenche o campo titulo do versiculo com os dados do cursor
					var num2 = ""

					Log.v("Titulos", "${isAdReady!!} ")
					if (verseCount == 0) {

						if (isAdReady!!) {
							// an error ends the search and keeps the title found so far
							try {
								for (k in 0 until notesCursor!!.count) {
									notesCursor!!.moveToPosition(k)
									if (notesCursor!!.getString(2).toInt() == verseCursor!!.getString(2).toInt()) {
										if (notesCursor!!.getString(4).isNotEmpty()) {
											num2 =  "<b>" + notesCursor!!.getString(3).replace("\\sc", "") + "</b><br />" + notesCursor!!.getString(4)
										} else	{
											num2 =  "<b>" + notesCursor!!.getString(3).replace("\\sc", "") + "</b>"
										}
									}
								}
							} catch (e: Exception) {
								//nothing
							}
						} else if (verseStrings != null) {
							for (j in verseStrings!!) {

								try {
									val splitResult = Regex("@").split(j, 0)

									fun rUI(len: Int): List<String> {
										if (len == 0) return emptyList()
										val iterator: ListIterator<String> = splitResult.listIterator(splitResult.size)
										while (iterator.hasPrevious()) {
											if (iterator.previous().isNotEmpty()) return splitResult.take(iterator.nextIndex() + 1)
										}
										return emptyList()
									}

									val haveBookmark2 = rUI(splitResult.size)

									val bookmarkRead = haveBookmark2.toTypedArray()
									if (bookmarkRead[2].toInt() == verseCursor!!.getString(2).toInt()) {
										if (bookmarkRead.size > 4) {
											num2 =  "<b>" + bookmarkRead[3] + "</b><br />" + bookmarkRead[4]
										} else {
											num2 =  "<b>" + bookmarkRead[3] + "</b>"
										}
									}

								} catch (n: NullPointerException) {
									// nothing
								}
							}
						}
					}

					Log.v("Titulos 2", "$num2 ")
					vers.titulo = num2

					vers.copyright = false
					vers.read = false
					vers.nvt = false
					vers.publicidade = false
					vers.audiocopy = false
					vers.corAccent = versePos
					vers.getBookmarkBack = AppUtils.getMarkerColor(vers.cores, context)
					vers.getTextColor = AppUtils.getMarkerTextColor(vers.cores, context, searchId)
					loaded.add(vers)


					i++
				}

				// Usa a VerseView como layout para cada versiculo
				val vers = VerseView()
				vers.read = true
				vers.copyright = false
				vers.audiocopy = false

				vers.cap = chapter
				vers.livro = bookId
				vers.linguaBan = versionId
				vers.readkey = readkey
				vers.readtotalkey = readtotalkey
				vers.readchapter = isPlaying

				vers.nvt = false
				vers.publicidade = false

				// Preenche a lista
				loaded.add(vers)

				if (versionId.contentEquals("nvt")) {
					val fbRC = FirebaseRemoteConfig.getInstance()
					var nvttext = "Adquira a versão física da NVT"
					var nvtlink = "https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=AFFILIATE_TAG"
					if (fbRC.getString("nvttext").isNotEmpty()) {
						nvttext = fbRC.getString("nvttext")
					}
					if (fbRC.getString("nvtlink").isNotEmpty()) {
						nvtlink = fbRC.getString("nvtlink")
					}

					val fbNvtSize = fbRC.getLong("nvtTextSize")

					val versNVT = VerseView()
					versNVT.read = false
					versNVT.audiocopy = false
					versNVT.copyright = false
					versNVT.texto = nvttext
					versNVT.textoHTML = HtmlCompat.fromHtml(nvttext, 0)
					versNVT.fonte = fbNvtSize.toFloat()
					versNVT.titulo = nvttext
					versNVT.readkey = nvtlink
					versNVT.nvt = true
					versNVT.publicidade = false
					// Preenche a lista
					loaded.add(versNVT)

				}


				if (!adsDisabled) {
					if (isReady) {
						// Usa a VerseView como layout para cada versiculo
						val vers = VerseView()
						vers.read = false
						vers.audiocopy = false
						vers.copyright = false
						vers.nvt = false
						vers.publicidade = true

						vers.cap = chapter
						vers.livro = bookId
						vers.linguaBan = versionId
						vers.readkey = readkey
						vers.readtotalkey = readtotalkey
						vers.readchapter = isPlaying
						vers.estudos = false

						// Preenche a lista
						loaded.add(vers)
					}
				}


				if (versionId.contentEquals("ara")) {
					// Usa a VerseView como layout para cada versiculo
					val vers = VerseView()
					vers.copyright = false
					vers.audiocopy = true
					vers.read = false
					vers.nvt = false
					vers.linguaBan = versionId
					vers.publicidade = false
					vers.texto =
						AppUtils.getAudioCopyright(versionId, context)
					vers.textoHTML = HtmlCompat.fromHtml(vers.texto, 0)

					// Preenche a lista
					loaded.add(vers)
				}

				// Usa a VerseView como layout para cada versiculo
				val versCopyright = VerseView()
				versCopyright.copyright = true
				versCopyright.audiocopy = false
				versCopyright.read = false
				versCopyright.nvt = false
				versCopyright.linguaBan = versionId
				versCopyright.publicidade = false
				versCopyright.texto =
					AppUtils.getCopyright(versionId, context)
				versCopyright.textoHTML = HtmlCompat.fromHtml(versCopyright.texto, 0)

				// Preenche a lista
				loaded.add(versCopyright)

			} catch (e: Exception) {
				// nothing
			}
			return "Done!"
		}
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            try {
                chapter

                if (verseCursor != null) {
                    verseCount = verseCursor!!.count
                    verseCursor!!.close()
                } else {
                    verseCount = 0
                }

                if (notesCursor != null) {
                    notesCursor!!.close()
                }

                verses!!.addAll(loaded)
                verseAdapter!!.notifyDataSetChanged()


                // Pedido de download de áudio vindo dos argumentos é atendido uma vez só.
                val arguments1 = arguments
                if (arguments1 != null) {
                    Log.v("Media","Entrei final 5")

                    val downloadAudio = arguments1.getBoolean("audiodownload", false)
                    if (downloadAudio) {
                        arguments1.remove("audiodownload")
                        playAudio(false)
                    }
                }
            } catch (ignored: Exception) {
            }

            Log.v(TAG,"VER 1 $currentVerseNumber")
            try {
                if(playState == 1 && currentVerseNumber>0 && currentVerseNumber<=verseCount2){
                    val idx = Ref.IntRef()
                    Log.v(TAG,"VER 2 $currentVerseNumber")
                    doAsync(null, BackgroundLoadTaskBody(this@MainNewFragment, idx).body)
                }
                playState = 0
            } catch (ignored: Exception) {
            }

            progressBar.visibility = View.GONE

            handlePushIntent()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            progressBar.visibility = View.VISIBLE
            Log.v(TAG,"CarregaBanco onPreExecute")
            verses!!.clear()
            verseAdapter?.notifyDataSetChanged()
        }
    }
	lateinit var ordem: Array<Int?>
	private var mInterstitialAd: InterstitialAd? = null
    /** Baixa o mp3 do capítulo, mostrando o progresso num diálogo. */
    inner class AudioDownloadTask : AsyncTask<String, String, String>() {

        private var progress: Int = 0
        private var noAudio: Boolean = false
        private var progressDialog: ProgressDialog? = null
        override fun doInBackground(vararg downloads: String): String? {
            var offset = 0
            try {

                val audioUrl = URL(downloads[0])
                val connection = audioUrl.openConnection()
                connection.connect()
                val fileLength = connection.contentLength
                Log.d("ANDRO_ASYNC", "Lenght of file: $fileLength")

                if(fileLength >= 1000){
                    Log.v("ANDRO_ASYNC","Entrei no if $fileLength")
                    val input = audioUrl.openStream()
                    val bufferedInput = BufferedInputStream(input)


                    val cacheDir = requireContext().getExternalFilesDir(null)
                    val mp3File = File(cacheDir!!.path+"/"+requireContext().packageName+"/"+versionId+"/mp3/")
                    mp3File.mkdirs()
                    val filePath = requireContext().getExternalFilesDir(null)
                    val mp3FilePath = filePath!!.path+"/"+requireContext().packageName+"/"+versionId+"/mp3/"+bookId+"_"+chapter+".mp3"
                    val mp3FileSaved = FileOutputStream("$mp3FilePath.tmp")

                    val data = ByteArray(1024)
                    var total = 0L

                    // Lê o próximo bloco e guarda quantos bytes vieram em offset.
                    fun readChunk(input: BufferedInputStream, data: ByteArray): Int {
                        offset = input.read(data)
                        return offset
                    }

                    while (readChunk(bufferedInput, data) != -1) {
                        total += offset.toLong()
                        val progressForThis = (100 * total / fileLength)
                        publishProgress("" + progressForThis.toInt())
                        mp3FileSaved.write(data, 0, offset)
                    }


                    mp3FileSaved.flush()
                    mp3FileSaved.close()
                    bufferedInput.close()
                    // Only a whole download takes the chapter's name; a cut one stays a .tmp file.
                    if (total == fileLength.toLong()) File("$mp3FilePath.tmp").renameTo(File(mp3FilePath))
                }else{
                    noAudio = true
                }
            } catch (ignored: Exception) {


            }


            return null
        }

        /** Cancelar o diálogo não faz nada além de fechá-lo. */
        private fun ignoreDialogCancel(dialog: DialogInterface) {
        }
        override fun onPreExecute() {
            super.onPreExecute()

            progressDialog = ProgressDialog(activity)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setCancelable(true)
            progressDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            progressDialog!!.setMessage(getString(R.string.download))

            progress = 0
            if (progressDialog != null){
                progressDialog!!.show()
            }
            progressDialog!!.setOnCancelListener { ignoreDialogCancel(it) }
        }

        override fun onCancelled(result: String?) {


            try {
                progressDialog!!.dismiss()


            } catch (ex: Exception) {
            }


        }
        override fun onPostExecute(result: String?) {
            try{
                progressDialog!!.dismiss()
            }catch (ex: Exception) {

            }

            refreshAudio(this@MainNewFragment)
            resetPlayer(this@MainNewFragment)

        }
        override fun onProgressUpdate(vararg download: String) {
            Log.d("ANDRO_ASYNC", download[0])
            try {
                progressDialog!!.progress = download[0].toInt()
            } catch (ignored: Exception) {
            }

        }

    }
    inner class ShareTask : AsyncTask<String, String, String>() {
        private var progressDialog: ProgressDialog? = null

        // can use UI thread here
        override fun onPreExecute() {
            super.onPreExecute()
            this.progressDialog = ProgressDialog(activity)
            this.progressDialog!!.setMessage(getString(R.string.share_dialog))
            this.progressDialog!!.isIndeterminate = false
            this.progressDialog!!.setCancelable(false)
            this.progressDialog!!.show()
        }

        // automatically done on worker thread (separate from UI thread)
        override fun doInBackground(vararg texto: String): String {


            val selectedVerse = selectedIndex!! + 1
            try{
                val mVerse = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://share-host.example/app/$versionId/$bookId/$chapter/$selectedVerse"))

                    .setQuote(texto[0])
                    .build()

                adManager.show(mVerse)

            }catch (ex: Exception){

            }
            return "Done!"
        }

        // can use UI thread here
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            this.progressDialog!!.dismiss()
        }
    }
    // Members the other parts call and no part declared, written from their callers.

    // The per-verse arrays of the loaded chapter (one slot per verse row of verseCursor): the niv
    // note count of each verse and its two note texts, shown while unselected and selected.
    private var noteCounts = arrayOfNulls<Int>(0)
    private var notifications = arrayOfNulls<String>(0)
    private var noteNames = arrayOfNulls<String>(0)
    // Apostolica notes of each verse of the chapter, read from the book's notes file.
    private var verseNotes = arrayOfNulls<String>(0)
    private var versesOnly: Array<String?>? = null
    private var verseStrings: ArrayList<String>? = null
    // Set when the open database has a "titulos" table, whose titles are then added to the verses.
    private var isAdReady: Boolean? = false
    private lateinit var tupLayout: LinearLayout

    // The context saved in onCreateView, for helpers built before the view exists.
    private fun getSavedContext(): Context? = context

    // The Facebook callback manager that onActivityResult hands results to.
    private fun setDataSource(manager: CallbackManager) {
        callbackManager = manager
    }

    // Sizes the per-verse note arrays to the verse rows just loaded, like the arrays before it.
    private fun invokeUpdateView() {
        noteCounts = Array<Int?>(verseCursor!!.count) { 0 }
        notifications = arrayOfNulls(verseCursor!!.count)
        noteNames = arrayOfNulls(verseCursor!!.count)
    }
}
