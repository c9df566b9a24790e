package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.verse.adapter.VerseAdapter
import app.progress.i_2
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import app.bible.model.VerseView
import app.bible.ui.AppUtils
import app.bible.ui.IconArrayAdapter
import java.util.Calendar
import java.util.Collections

class NewPlanoTexto : AppCompatActivity() {
    /**
     * Created during construction, so it posts to the main thread's looper.
     */
    private val handler = Handler()

    var accentColor = 0

    var bookNumber: Int? = null
    private var planItems: List<VerseView>? = null
    private var bookNames2: Array<String>? = null

    var bookIndex = 0
    private var initialIndex = 0
    var currentIndex: Int? = null
    var selectedItem: Int? = null
    private var firstSelected: Int? = null
    var colorIndex: Int? = null
    var jesusRed: Boolean? = null
    var isEditing = false
    var autoPlay: Boolean? = null

    private var verse = 1
    var chapter = 1

    var fontType: Int = 0
    var fontPreference: String? = null
    var fontSize: Float? = null

    private var startPage = 0

    private var adapter: VerseAdapter? = null

    var verseCount = 0

    private var adView: AdView? = null
    var showTitles: Int? = null
    var hasScrolled: Boolean = false
    var noAds: Boolean = false
    lateinit var mService: AudioPlaybackService

    private lateinit var textnotas: TextView
    private var bookName: String? = null

    var readMarked: Boolean = false
    var bookCode = "01O"
    var versionCode = "acf"

    lateinit var planTexts: Array<String>
    lateinit var radif: IntArray

    lateinit var verseFlags: Array<Int>
    lateinit var capP: Array<Int>
    lateinit var notc: Array<Int>

    lateinit var livroP: Array<String>
    lateinit var livros: Array<String>
    lateinit var noti: Array<String>
    lateinit var note: Array<String>

    var bookmarkList: ArrayList<String>? = null
    var bibleDbHelper: BibleDbHelper? = null
    var apoDbHelper: ApostolicaDbHelper? = null


    var cursor: Cursor? = null
    var verseCursor: Cursor? = null

    lateinit var pDialog: ProgressBar

    private lateinit var scrollnotas: ScrollView

    lateinit var modeMenuItem: MenuItem

    lateinit var fabava: FloatingActionButton

    lateinit var fabvideo: FloatingActionButton

    lateinit var fabvol: FloatingActionButton

    lateinit var hscrollcores: LinearLayout

    lateinit var callbackManager: i_2

    lateinit var shareDialog: g6.a_2

    lateinit var readkey: String

    lateinit var readtotalkey: String

    private fun hideAudioBar(){
        hscrollcores.visibility= View.GONE

        // The notes panel only exists for the "apostolica" version, so it is hidden only there.
        if (versionCode.contentEquals("apostolica")){
            scrollnotas.visibility = View.GONE
        }

        // Buttons hidden while the audio bar was open are shown and made clickable again.
        if (fabvol.visibility == View.GONE) {
            fabvol.show()
            fabvol.isClickable = true
        }
        if (fabava.visibility == View.GONE) {
            fabava.show()
            fabava.isClickable = true
        }

        setControlsEnabled(true)
        refreshVerses()
    }

    @Suppress("DEPRECATION")
    private fun getAdSize(): AdSize {
        val display = windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = outMetrics.density
        var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()

        // Before layout the container width is 0, so the screen width is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Pixels become dp for the adaptive banner. For example, 1080 px at density 2.625 gives
        // 411 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,adWidth)
    }

    /**
     * Marks the verse being read, shows its audio bar, and scrolls it into view. Any failure, such
     * as an unparsable time or an out-of-range index, is silently ignored.
     */
    private fun highlightVerseAt(timeList: Array<String>,position:Int) {
        try {
            // Position is in milliseconds, so 12500 becomes 12.5 s to compare with the timing
            // list.
            val seconds = position * 0.001
        for (i in timeList.indices){
            // The first time past the current position marks the verse being read
            if (seconds < timeList[i].toDouble()){
                if (i < timeList.size) {
                    radif[i] = 1
                    // A verse hidden with GONE keeps its mark but gets no audio bar and no scroll.
                    if (planItems!![i].visibilidade != View.GONE) {
                        // Only the current verse shows its bar. The others use INVISIBLE, so the
                        // bar's space stays in every row.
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
                                    // The verse is placed at the top of the list instead of just
                                    // inside the bottom edge.
                                    return LinearSmoothScroller.SNAP_TO_START
                                }
                            }
                            smoothScroller.targetPosition = i
                            findViewById<RecyclerView>(R.id.rvVer).layoutManager!!.startSmoothScroll(smoothScroller)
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
        val layoutManager = findViewById<RecyclerView>(R.id.rvVer).layoutManager as GridLayoutManager
        val firstPosition = layoutManager.findFirstVisibleItemPosition()
        // The last five visible rows count as not visible, so scrolling starts before the verse
        // being read reaches the bottom edge. With rows 10 to 30 on screen, only 10 to 25 count.
        val lastPosition = layoutManager.findLastVisibleItemPosition() - 5
        if (firstPosition <= position && lastPosition >= position) return true
        }catch (e:Exception){}
        return false
    }

    private fun openSubscribeScreen(di: DialogInterface, i: Int) {
        startActivity(Intent(this, SubApostolicaActivity::class.java))
    }

    private fun onCopyClick(view: View) {
        copyNotes()
    }

    fun showShareDialog(msg: String, s: String?, i: Int, i2: Int, svver: String, msg2: String, z: Boolean) {
        val sVer = i.toString()
        // Zero-based verse index to one-based number, so 0 becomes "1".
        val s2 = (i2 + 1).toString()
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        val queryIntentActivities = packageManager.queryIntentActivities(intent, 0)
        Collections.reverse(queryIntentActivities)

        val strArr: Array<String> = arrayOf("Facebook", "WhatsApp", getString(R.string.shareimagetext), getString(R.string.shareimageapps))
        val numArr:  Array<Int> = arrayOf(R.drawable.facebook48, R.drawable.whatsapp48, R.drawable.photos, R.drawable.more)

        val iconAdapter = IconArrayAdapter(this@NewPlanoTexto, strArr, numArr)

        // When z is set, sharing goes straight to the image screen and the share dialog is never
        // shown.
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

        customDialog.setOnCancelListener { di -> onShareDialogCancel(this, di) }
        customDialog.setOnDismissListener { di -> onShareDialogDismiss(this, di) }
    }

    fun shareNotes() {
        val shareText = textnotas.text.toString()
        val appName = getString(R.string.apo_biblia_menu)
        // The escaped two-character sequence is stripped from the note text before building the
        // message.
        val message = "Explicação da passagem ${livros[AppUtils.bookIndexOf(bookCode)]} $chapter:${shareText.replace("\uD83D\uDCAC", "")} - $appName"

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, message)

        // If no activity can take the share, the failure is swallowed.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.share)))
        } catch (e:Exception){}
    }

    /**
     * Checks the playback position, highlights the verse being read and schedules
     * the next check while the audio is playing; stops playback once it reaches the end.
     */
    fun checkPlayback(timesa: Array<String>){
        val position:Int
        try {
            // If the service can't report a position, the method returns without posting again, so
            // polling ends.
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
            // Playback stops 0.4 s before the reported end. With a duration of 60000 ms, the stop
            // happens once the position reaches 59.6 s.
            if (seconds < duration * 0.001 - 0.4) {
                if (mService.isPlaying()) {
                    val b = Runnable { updateSeekProgress(this@NewPlanoTexto,timesa,position) }
                    if (timesa.size >= 1 && timesa[0] !== "naotem") {
                        highlightVerseAt(timesa, position)
                    }
                    // While audio plays, this check runs again every 50 ms. It stops rescheduling
                    // when paused, near the end, or when the service can't be read.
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

    fun retryTimeVerses(timeverses:String){
        // Tracking starts once audio is playing, or after more than 10 retries spaced 1000 ms
        // apart, which is about 11 s. The counter resets either way.
        if (mService.isPlaying() || startPage > 10){
            startPage = 0
            startVerseTracking(timeverses)
        } else{
            val b = Runnable { applyTimeVerses(this@NewPlanoTexto,timeverses) }
            startPage++
            handler.postDelayed(b, 1000)
        }
    }

    protected fun cancelPlanAlarm(cod_Plano: String, titPlano: String?, imgPlano: String?, domN:Boolean) {
        Calendar.getInstance()

        val intentAlarm = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        // The request code comes from the plan code's hash and the intent targets the same
        // receiver. An alarm set with that code and receiver matches this PendingIntent and is
        // cancelled. Extras are ignored when matching.
        val notId = cod_Plano.hashCode()
        intentAlarm.putExtra("notId",notId)
        intentAlarm.putExtra("titPlano",titPlano)
        intentAlarm.putExtra("imgPlano",imgPlano)
        val operation = PendingIntent.getBroadcast(
            applicationContext, cod_Plano.hashCode(),
            intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(operation)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            Log.v("Vou apagar", "Entrei Result")
        if (requestCode == REQUEST_CODE_NOTES && resultCode == RESULT_OK){
            // With an initial index of 0, the volume button stays hidden after reloading.
            if (initialIndex == 0){
                fabvol.hide()
            }
            // Reopens at the verse that was edited, or at verse 1 when no result data came back.
            verse = data?.getIntExtra("veredit",1) ?: 1
            LoadBibleTask().execute()
        } else {
            // Every other result, including notes results that aren't RESULT_OK, goes to
            // callbackManager.
            callbackManager.a(requestCode, resultCode, data)
        }
        } catch (e:Exception){}
    }

    companion object {
        /**
         * Identifies results coming back from the notes editor.
         */
        private val REQUEST_CODE_NOTES = 1001
    }

}
