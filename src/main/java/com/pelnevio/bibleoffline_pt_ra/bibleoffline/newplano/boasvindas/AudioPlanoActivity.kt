/*
 * Shows one audio step of a multi-step reading plan and moves the user on to the next step.
 * onCreate reads the plan's card list, plan code, day and step position from the launching intent,
 * fills the title, author, subtitle and a circular image from the current card, and wires the play
 * and next buttons. Pressing play checks storage permission, then plays the step's mp3 from a
 * per-app cache directory or downloads it first with an AsyncTask. Playback runs in
 * AudioPlaybackService, which is bound in onStart; a Handler then polls the service to move the
 * seek bar and elapsed-time label. The next button records the step as done in SharedPreferences
 * and either opens the screen matching the next card's type or finishes, cancelling the plan's
 * reminder alarm on the last day.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.Manifest
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.app.backup.BackupManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.Notification_Plano_Receiver
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_audio_plano.*
import app.bible.model.CardModel
import app.bible.ui.AppUtils
import app.bible.ui.CircleTransform
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class AudioPlanoActivity : AppCompatActivity() {
    /**
     * Day of the plan this step belongs to, read from the intent; advanceStep compares it with
     * lastDay to decide whether to cancel the plan's reminder.
     */
    private var dayNumber: Int = 0
    private var planCode: String? = null

    /**
     * Position of this screen's card within cards; onCreate indexes cards with it, so it must be
     * between 0 and stepCount - 1 whenever cards is non-null.
     */
    private var stepIndex: Int = 0
    /**
     * Number of cards in the plan, or 0 when the intent carried no list.
     */
    private var stepCount: Int = 0
    private var lastDay: Int = 0

    /**
     * The whole card list is passed from screen to screen, so each step activity can build the
     * intent for the one after it.
     */
    private var cards: ArrayList<CardModel>? = null

    /**
     * Created without a Looper, so it attaches to the thread that constructs the activity (the
     * main thread) and its posted callbacks may touch views.
     */
    private val handler = Handler()
    /**
     * Counts the one-second waits scheduled by waitForPlaybackStart; it is reset to 0 when that
     * polling ends.
     */
    private var retryCount = 0

    /**
     * Assigned only in onServiceConnected, after the bind from onStart completes; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mService: AudioPlaybackService
    /**
     * True from onServiceConnected until the service disconnects or onDestroy unbinds; onDestroy
     * unbinds only while it is true.
     */
    var serviceBound = false

    private var adView: AdView? = null
    /**
     * The global layout listener fires on every layout pass, so this flag makes loadAd run just
     * once.
     */
    private var adLoaded = false
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var mBackupManager: BackupManager?=null
    /**
     * Set to true in onCreate, passed to AppUtils.themeForMode and tested before the ad setup.
     */
    private var check: Boolean = true
    /**
     * Theme mode from the "modo" preference; values of 1 or more make onCreate apply a theme from
     * AppUtils.
     */
    private var mode: Int = 0

    private var bibleVersion: String? = null
    /**
     * downloadAudio replaces this with AppUtils.getBaseUrl() before it builds the download URL.
     */
    private var audioLink: String = "https://audio-cdn.example/"
    /**
     * Names the cached mp3 file, the remote audio and the remote image. onCreate replaces it with
     * the current card's nota and keeps the default only when nota is null. Other classes can read
     * it, but only this class can set it.
     */
    var audioId: String = "J7sgH1qfZVY"
        private set

    /**
     * Uses the ad container's width, but that width is 0 before the first layout pass, so it falls
     * back to the full screen width. Pixels become dp by dividing by density, e.g. 1080 px at
     * density 2.625 gives 411 dp for the adaptive banner.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density

        var adWidthPixels = frameLayoutReflexaoAudio72.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = widthPixels
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,adWidth)
    }

    /**
     * Bound-service callbacks; the cast expects AudioPlaybackService to hand back its LocalBinder
     * from onBind.
     */
    private inner class AudioServiceConnection : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as AudioPlaybackService.LocalBinder
            mService = binder.getService()
            serviceBound = true
        }

        /**
         * Android calls this only when the service's process goes away unexpectedly, not on
         * unbindService, so onDestroy clears the flag itself.
         */
        override fun onServiceDisconnected(arg0: ComponentName) {
            serviceBound = false
        }
    }

    private val serviceConnection: AudioServiceConnection = AudioServiceConnection()

    /**
     * Marks the current step done under a key of the form planCode_day_step; for example plan
     * "abc", day 3, step 1 gives "abc_3_1". commit writes synchronously, so the flag is stored
     * before the next screen starts.
     */
    private fun advanceStep() {
        prefsEditor?.putBoolean(planCode + "_" + dayNumber + "_" + stepIndex, true)
        prefsEditor?.commit()
        stepIndex += 1
        // When another card remains, the target activity is chosen by that card's namecod; a null
        // or unrecognised namecod keeps the NewPlanoTexto default.
        if (stepIndex < stepCount) {
            var intent = Intent(this, NewPlanoTexto::class.java)
            val namecod = cards?.get(stepIndex)?.namecod
            if (namecod != null) {
                if ("texto".contentEquals(namecod)) {
                    intent = Intent(this, DevPlanoTextoActivity::class.java)
                }
                if ("versiculo".contentEquals(namecod)) {
                    intent = Intent(this, NewPlanoTexto::class.java)
                }
                if ("video".contentEquals(namecod)) {
                    intent = Intent(this, VideoPlanoActivity::class.java)
                }
                if ("audio".contentEquals(namecod)) {
                    intent = Intent(this, AudioPlanoActivity::class.java)
                }
                if ("imagem".contentEquals(namecod)) {
                    intent = Intent(this, ImagemPlanoActivity::class.java)
                }
            }

            // These use the same extra keys onCreate reads, and stepIndex has already been
            // incremented, so the new screen shows the following card.
            intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.m0, cards)
            intent.putExtra(ReflexaoTextoActivityAnimation.f0, planCode)
            intent.putExtra(ReflexaoTextoActivityAnimation.j0, dayNumber)
            intent.putExtra(ReflexaoTextoActivityAnimation.k0, stepIndex)
            intent.putExtra(ReflexaoTextoActivityAnimation.l0, lastDay)
            // FLAG_ACTIVITY_NO_ANIMATION is combined with the custom slide animation passed in the
            // options bundle below.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)


            startActivity(
                intent,
                ActivityOptions.makeCustomAnimation(this, R.anim.anim_slide_in_left, R.anim.anim_slide_out_left).toBundle()
            )
            // Finishing this screen means Back does not return to a completed step.
            finish()
        } else {
            // No card remains. On the plan's final day, the reminder alarm is cancelled. The empty
            // title and image do not matter, because AlarmManager matches the PendingIntent by
            // request code and intent identity, and extras are ignored.
            if (dayNumber == lastDay) {
                planCode?.let { cancelPlanoNotification(it, "", "", false) }
            }
            // Puts the index back on the last valid card before closing.
            stepIndex -= 1
            finish()
        }
    }

    /**
     * Seeks only while audio is playing; the progress value is in milliseconds because
     * updateSeekBar sets the bar's max to the duration.
     */
    private fun seekFromTouch(view: View) {
        if (mService.isPlaying()) {
            val seekBarNoteTextAudio = view as SeekBar
            mService.seekTo(seekBarNoteTextAudio.progress)
        }
    }

    /**
     * Sets the bar's range to the track duration in ms and shows the total length, then starts the
     * updateProgress loop. The touch listener returns false, so the SeekBar still moves its own
     * thumb and the service seek happens alongside it.
     */
    private fun updateSeekBar() {
        // Update seekbar and duration to latest values
        try {
            seekBarNoteTextAudio72.max = mService.getDuration()
            textNoteTextAudioDuration72.text = mService.formatDuration()

            // Set slider up to update seek position on user touch event
            seekBarNoteTextAudio72.setOnTouchListener { view, _ -> seekFromTouch(view); false }

            // Call routine to update progress bar to continually
            // move progress bar to correct position as the song plays
            try {
                updateProgress()
            } catch (ce: IllegalStateException) {
            }

        } catch (e: NullPointerException) {
            Log.v("score error", e.toString())
        }

    }

    /**
     * activeNetworkInfo is null when there is no default network, which yields false.
     */
    fun isOnline(): Boolean {
        val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnectedOrConnecting
    }

    /**
     * Inner class so it can use audioId, packageName, getExternalFilesDir and playAudio from the
     * activity. It streams the URL into the cache file, and onPostExecute then calls playAudio,
     * which shows an error dialog if the file still does not exist.
     */
    inner class AudioDownloadTask : AsyncTask<String?, String?, String?>() {
        private var progressDialog: ProgressDialog? = null
        private var downloadProgress: Int = 0
        private var fileTooSmall = false

        override fun doInBackground(vararg aurl: String?): String? {
            var count = 0
            var input: BufferedInputStream? = null
            var output: FileOutputStream? = null

            try {
                val url = URL(aurl[0])
                val conection = url.openConnection()
                conection.connect()

                // this will be useful so that you can show a tipical 0-100% progress bar
                val lenghtOfFile = conection.contentLength

                Log.d("ANDRO_ASYNC", "Lenght of file: $lenghtOfFile")
                Log.v("ANDRO_ASYNC", "URL no if " + aurl[0])

                // contentLength is -1 when the server sends no length, so an unknown size counts
                // as too small and nothing is written. Returning null still leads to onPostExecute
                // and playAudio.
                if (lenghtOfFile < 1000) {
                    fileTooSmall = true
                    return null
                } else {
                    Log.v("ANDRO_ASYNC", "Entrei no if $lenghtOfFile")
                }

                // download the file
                input = BufferedInputStream(url.openStream())
                // The cache directory is the app's external files directory plus "/" + packageName
                // + "/biblegym/". getExternalFilesDir returns null when shared storage is
                // unavailable; the !! then throws, and the catch below handles it.
                val storagePath = getExternalFilesDir(null)!!.path + "/" + packageName + "/biblegym/"

                // mkdirs creates any missing parents; its false result when the directory already
                // exists is ignored.
                File(storagePath).mkdirs() // make all required directories

                output = FileOutputStream(
                    getExternalFilesDir(null)!!.path + "/" + packageName + "/biblegym/" + audioId + ".mp3"
                )

                val data = ByteArray(1024)

                var total = 0L

                // read returns the byte count or -1 at end of stream. Percent is total * 100 /
                // length, e.g. 512000 of 2048000 bytes gives 25. total is a Long, so multiplying
                // by 100 does not overflow for large files.
                while (input.read(data).also { count = it } != -1) {
                    total += count
                    // publishing the progress....
                    publishProgress((total * 100 / lenghtOfFile).toInt().toString())
                    output.write(data, 0, count)
                }

                output.flush()
                output.close()
                input.close()
            } catch (e: Exception) {
                // If the output file had been opened, the partial file is deleted, so startAudio
                // will not treat a truncated download as cached.
                Log.e("ANDRO_ASYNC", "Download failed", e)
                try { output?.close() } catch (ce: Exception) { }
                if (output != null) {
                    File(getExternalFilesDir(null)!!.path + "/" + packageName + "/biblegym/" + audioId + ".mp3").delete()
                }
            } finally {
                try { output?.close() } catch (e: Exception) { }
                try { input?.close() } catch (e: Exception) { }
            }

            return null
        }

        /**
         * Runs instead of onPostExecute when the task is cancelled, so no playback starts.
         */
        override fun onCancelled(result: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (e: Exception) {
            }
        }

        /**
         * Runs on the main thread after doInBackground, whether the download succeeded, failed or
         * was skipped.
         */
        override fun onPostExecute(unused: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (e: Exception) {
            }
            playAudio()
        }

        /**
         * The percent string is parsed back to an int; a ProgressDialog's default max of 100
         * matches that scale.
         */
        override fun onProgressUpdate(vararg progress: String?) {
            Log.d("ANDRO_ASYNC", progress[0])
            try {
                progressDialog!!.progress = Integer.parseInt(progress[0]!!)
            } catch (e: Exception) {

            }

        }

        /**
         * Runs on the main thread before the download. FLAG_KEEP_SCREEN_ON stops the display from
         * sleeping while the dialog is shown.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            // Using the "ProgressDialog" is deprecated... But the rest of the code
            // is not and you can use whatever modern progress bar you like...
            progressDialog = ProgressDialog(this@AudioPlanoActivity)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setCancelable(true)
            progressDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            progressDialog!!.setMessage(getString(R.string.download))
            downloadProgress = 0
            progressDialog?.show()


            progressDialog!!.setOnCancelListener { }
        }
    }

    /**
     * When online, the URL is the base from AppUtils + "/mente_renovada/contents/voice_audio/" +
     * audioId + ".mp3". When offline, a non-cancelable dialog with only a close button is shown
     * instead.
     */
    private fun downloadAudio() {
        if (isOnline()) {
            audioLink = AppUtils.getBaseUrl()

            val plainText = "$audioLink/mente_renovada/contents/voice_audio/$audioId.mp3"
            AudioDownloadTask().execute(plainText)
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.isdownload))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.close)) { dialog, id -> dialog.cancel() }
            val alert = builder.create()
            alert.show()
        }
    }

    /**
     * Acts as a toggle. If the service is playing, it pauses and stops playback and shows the play
     * icon. Otherwise it starts the service on the cached file, whose path is given relative to
     * the external files directory, and begins polling. Any exception, including an unbound
     * service, is swallowed by the outer try.
     */
    private fun playAudio() {
        try {
            if (mService.isPlaying()) {
                mService.pausePlayback()
                mService.stopPlayback()
                imageButtonreflexaoaudio633.setImageResource(R.drawable.ic_baseline_play_circle_filled_24)
            } else {
                // Checks the same path that AudioDownloadTask writes to.
                if (File(getExternalFilesDir(null), "/" + packageName + "/biblegym/" + audioId + ".mp3").exists() == true) {
                    // Create and start Intent for the AudioPlaybackService
                    val audioServiceIntent = Intent(this@AudioPlanoActivity, AudioPlaybackService::class.java)
                    audioServiceIntent.putExtra(
                        "audio_url",
                        "/" + packageName + "/biblegym/" + audioId + ".mp3"
                    )
                    audioServiceIntent.putExtra("title_url", "Titulo")
                    audioServiceIntent.putExtra("01O", "Narrador")
                    audioServiceIntent.putExtra("1", "Fonte")
                    audioServiceIntent.putExtra("speed", 1.0)
                    audioServiceIntent.action = "action_play"
                    startService(audioServiceIntent)

                    // startService is asynchronous, so playback has not begun yet; this polls
                    // until it has, before wiring the seek bar.
                    waitForPlaybackStart()

                    imageButtonreflexaoaudio633.setImageResource(R.drawable.ic_baseline_stop_circle_24)

                } else {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(getString(R.string.audio_error))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.close)) { dialog, id -> dialog.cancel() }
                    val alert = builder.create()
                    alert.show()
                }
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        private const val PREFS_NAME = "Options"

        private const val TAG = "AudioPlano"

        /**
         * Request code matched in onRequestPermissionsResult.
         */
        private const val REQUEST_STORAGE_PERMISSION = 0
    }

    /**
     * Reads position and duration in ms and compares them in seconds. While more than 0.4 s
     * remains and audio is playing, it reschedules itself every 50 ms and updates the bar and a
     * mm:ss label. For example, 125300 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as
     * "02:05". The UI update inside the callback uses the position read before the delay.
     */
    fun updateProgress() {
        //get the current position of the MediaPlayer

        val mCurrentPosition:Int

        try{
            mCurrentPosition = mService.getCurrentPosition()
        }catch(ex:Exception){
            return
        }

        val myProgress = mCurrentPosition * 0.001

        val myDuration:Int

        try{
            myDuration = mService.getDuration()
        }catch(e:Exception){
            return
        }

        val myDurationSeconds = myDuration * 0.001
        try {

            // With a 180000 ms track, 179.7 s is not below 179.6, so playback is stopped here and
            // the loop ends.
            if (myProgress < myDurationSeconds - 0.4) {

                if (mService.isPlaying()) {

                    handler.postDelayed({
                        updateProgress()

                        seekBarNoteTextAudio72.progress = mCurrentPosition

                        textNoteTextAudioDuration72.text = String.format(

                            Locale.ENGLISH,
                            "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition.toLong()),
                            TimeUnit.MILLISECONDS.toSeconds(mCurrentPosition.toLong()) -
                                    TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(
                                            mCurrentPosition.toLong()
                                        )
                                    )
                        )
                    }, 50)
                } else {
                    // Playback is no longer running, so no further update is posted and the loop
                    // stops.
                    mService.pausePlayback()

                }
            } else {
                Log.v("Media", "Entrei final ")
                Log.v("Media", "Entrei final 2")
                mService.pausePlayback()
                mService.stopPlayback()
            }
        } catch(ex:Exception){

        }
    }

    /**
     * Checks once a second. retryCount goes from 0 up to 11 before the test fails, so there are at
     * most 11 waits of about a second. After that, updateSeekBar runs whether or not playback
     * started.
     */
    fun waitForPlaybackStart() {

        if (!mService.isPlaying() && retryCount <= 10) {
            retryCount++
            handler.postDelayed({ waitForPlaybackStart() }, 1000)
        } else {
            retryCount = 0
            updateSeekBar()
        }

    }

    /**
     * Below API 23 there are no runtime permission requests, so it goes straight to playing the
     * cached file or downloading it. On API 23 and above it requests the permission, and
     * onRequestPermissionsResult calls startAudio again once the permission is granted.
     */
    private fun startAudio() {
        // Check for storage permission and request if needed
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            val permissionVersion: Boolean
            permissionVersion = Build.VERSION.SDK_INT >=23
            if (permissionVersion){
                requestStoragePermission()
            }else{
                if (File(this.getExternalFilesDir(null), "/" + packageName + "/biblegym/" + audioId + ".mp3").exists()) {

                    playAudio()

                } else {

                    downloadAudio()

                }
            }

        } else {
            if (File(this.getExternalFilesDir(null), "/" + packageName + "/biblegym/" + audioId + ".mp3").exists()) {

                playAudio()

            } else {

                downloadAudio()

            }
        }

    }

    private fun requestStoragePermission() {
        // Permission has not been granted and must be requested.
        Log.i(TAG, "STORAGE permission has NOT been granted. Requesting permission.")
        try {
            // When Android suggests showing a rationale, a Snackbar offers a button that makes the
            // request; otherwise the request is made at once. setDuration is called after make, so
            // the bar uses LENGTH_SHORT rather than LENGTH_INDEFINITE.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.i(TAG, "Displaying Storage permission rationale to provide additional context.")
                // Provide an additional rationale to the user if the permission was not granted
                // and the user would benefit from additional context for the use of the permission.

                // Display a SnackBar with a button to request the missing permission.
                Snackbar.make(constraintLayoutAudio72, R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setDuration(Snackbar.LENGTH_SHORT)
                    .setAction(R.string.changelog_ok_button) {
                        try {
                            val permissionVersion = Build.VERSION.SDK_INT >=23
                            if (permissionVersion) {
                                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_STORAGE_PERMISSION)
                            }
                        } catch (e: Exception) {
                        }
                    }
                    .show()

            } else {

                // Storage permission has not been granted yet. Request it directly.
                val permissionVersion = Build.VERSION.SDK_INT >=23
                if (permissionVersion){
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_STORAGE_PERMISSION)
                }


            }

        } catch (e: Exception) {
        }
    }

    /**
     * Removing every pending Handler callback stops the progress and wait loops from touching
     * views after destroy. Playback is stopped inside a try because mService may never have been
     * assigned.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        adView?.destroy()
        if (serviceBound) {
            unbindService(serviceConnection)
            serviceBound = false
        }
        try {
            if (mService.isPlaying()) {
                mService.pausePlayback()
                mService.stopPlayback()
            }
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * The action bar's Up arrow behaves like Back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    /**
     * Access counts as granted only when exactly one result comes back and it is
     * PERMISSION_GRANTED. A denial just shows a Snackbar, and the play button can be pressed to
     * ask again.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        try {
            Log.i(TAG, "Entrei no onRequestPermissionsResult. $requestCode")

            if (requestCode == REQUEST_STORAGE_PERMISSION) {
                Log.i(TAG, "Received response for Storage permission request.")

                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission has been granted, start the audio.
                    Log.i(TAG, "Storage permission has now been granted. Showing preview.")
                    Snackbar.make(constraintLayoutAudio72, R.string.permision_available_storage,
                        Snackbar.LENGTH_SHORT).show()
                    startAudio()
                } else {
                    Log.i(TAG, "Storage permission was NOT granted.")
                    Snackbar.make(constraintLayoutAudio72, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show()

                }

            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        } catch (e: Exception) {
        }

    }

    override fun onResume() {
        super.onResume()

        adView?.resume()
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The matching unbind happens in
     * onDestroy.
     */
    override fun onStart() {
        super.onStart()

        try {
            val audioServiceIntent = Intent(this, AudioPlaybackService::class.java)
            bindService(audioServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
        }

    }



    /**
     * Rebuilds a PendingIntent with the same receiver and the same request code (the plan code's
     * hashCode) as the scheduled reminder. AlarmManager.cancel then removes any alarm whose intent
     * matches it.
     */
    protected fun cancelPlanoNotification(cod_Plano: String, titPlano: String?, imgPlano: String?, cancel:Boolean) {
        Calendar.getInstance()
        val context = applicationContext

        val intent = Intent(context, Notification_Plano_Receiver::class.java)
        intent.putExtra("notId", cod_Plano.hashCode())
        intent.putExtra("titPlano", titPlano)
        intent.putExtra("imgPlano", imgPlano)
        val pendingIntent = PendingIntent.getBroadcast(context, cod_Plano.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Get the AlarmManager instance
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        //cancel notifications from the future
        alarmManager.cancel(pendingIntent)

    }

    /**
     * The theme has to be set before setContentView so the inflated views use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBackupManager = BackupManager(this)

        prefs = getSharedPreferences(PREFS_NAME, 0)
        prefsEditor = prefs?.edit()
        check = true
        mode = prefs!!.getInt("modo", 0)

        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob))

        val themeResId: Int

        if (mode >= 1) {
            themeResId = AppUtils.themeForMode(mode, check)

            setTheme(themeResId)
        }

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        setContentView(R.layout.activity_audio_plano)

        val intent = intent
        // The position extras are read under the same keys advanceStep writes, so every step
        // screen in the chain reads the same layout of extras.
        dayNumber = intent.getIntExtra(ReflexaoTextoActivityAnimation.j0, 0)
        planCode = intent.getStringExtra(ReflexaoTextoActivityAnimation.f0)
        stepIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.k0, 0)
        lastDay = intent.getIntExtra(ReflexaoTextoActivityAnimation.l0, 0)

        cards = intent.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.m0)

        stepCount = cards?.size ?: 0

        retryCount = 0

        // Each view is filled from the card at stepIndex: nota supplies audioId, name the title,
        // linkbtn the author line and titulobtn the subtitle. The play button is wired only when a
        // card list is present.
        if (cards != null) {
            audioId = cards!![stepIndex]?.nota ?: "J7sgH1qfZVY"
            val title = cards!![stepIndex]?.name ?: ""
            setTitle(title)
            articleTitle72.text = title
            val authorName = cards!![stepIndex]?.linkbtn ?: ""
            authorNoteTextTitleAudio72.text = authorName
            val subtitle = cards!![stepIndex]?.titulobtn ?: ""
            paragraphNoteTextTitleAudio72.text = subtitle
            // The image URL is the AppUtils base + "/mente_renovada/contents/images/" + audioId +
            // ".jpg", cropped to a circle. If it fails to load, a vector account icon is shown
            // instead.
            val imagelink = AppUtils.getBaseUrl()
            Picasso.get()
                .load("$imagelink/mente_renovada/contents/images/$audioId.jpg")
                .transform(CircleTransform())
                .into(imageNewStyleNoteText72, object : Callback {
                    override fun onSuccess() {
                        Log.v("Planno", "Carreguei a imagem ")
                    }

                    override fun onError(e: Exception) {
                        Log.v("Planno", "Deu pau na imagem")
                        val drawableImag: Drawable? = VectorDrawableCompat.create(resources, R.drawable.ic_account_circle_black_24dp, theme)
                        imageNewStyleNoteText72.setImageDrawable(drawableImag)
                    }
                })


            imageButtonreflexaoaudio633.setOnClickListener { startAudio() }
        }

        floatingActionButton72.backgroundTintList = ColorStateList.valueOf(AppUtils.getThemeColor(this, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))

        var drawable: Drawable? = VectorDrawableCompat.create(resources, R.drawable.ic_chevron_right_black_24dp, theme)

        // On the final card the next button shows a check icon instead of a chevron; with 3 cards,
        // that happens at stepIndex 2.
        if (stepIndex == stepCount - 1) {
            drawable = VectorDrawableCompat.create(resources, R.drawable.ic_check_black_24dp, theme)
        }

        // The icon is tinted white so it shows against the accent-coloured button.
        drawable?.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)

        floatingActionButton72.setImageDrawable(drawable)
        floatingActionButton72.setOnClickListener {
            advanceStep()
        }
        floatingActionButton72.bringToFront()

        // In this branch the AdView is added at once, but loading waits for the first layout, so
        // getAdSize can read the container's real width.
        if (check == false) {
            adView = AdView(this)
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    frameLayoutReflexaoAudio72.setBackgroundColor(Color.BLACK)
                }
            }
            frameLayoutReflexaoAudio72.addView(adView)

            // Initiate a generic request to load it with an ad.
            frameLayoutReflexaoAudio72.viewTreeObserver.addOnGlobalLayoutListener {
                if (!adLoaded) {
                    adLoaded = true
                    loadAd()
                }
            }
        }
    }

    /**
     * Throws if the AdView was never created. The ad unit comes from a string resource, and the
     * size is the adaptive banner computed by getAdSize.
     */
    private fun loadAd() {
        val adView: AdView = adView ?: throw NullPointerException()

        adView.adUnitId = getString(R.string.banner_versoes)
        adView.setAdSize(getAdSize())
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }



}
