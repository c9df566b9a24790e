/*
 * Shows one video step of a multi-step daily reading plan, using the plan items, plan code, day,
 * step index and last day received in the launching Intent. It loads the video's thumbnail, opens
 * a fullscreen player when the thumbnail or play button is tapped, and advances through the plan
 * when the floating next button is pressed. Advancing records the finished step in the "Options"
 * preferences. It then launches the screen for the next item's type, handing on the same extras,
 * or closes the screen after the final step. Banner-ad setup and its pause, resume and destroy
 * calls are tied to the activity lifecycle.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.youtube.FullscreenDemoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.Notification_Plano_Receiver
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso

import app.bible.model.CardModel
import app.bible.ui.AppUtils

import java.util.Calendar

class VideoPlanoActivity : AppCompatActivity() {

    private lateinit var adView: AdView
    private var adRequested = false

    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null

    private var backupManager: BackupManager? = null
    private var themeMode: Int = 0
    private var adsEnabled: Boolean = false
    private var bibleVersion: String? = null
    /**
     * Ordered steps of the current day; stepIndex is a 0-based position in this list and stepCount
     * caches its size, or 0 when the extra is absent.
     */
    private var planItems: ArrayList<CardModel>? = null
    private var codPlano: String? = null
    private var stepIndex = 0
    private var dayNumber = 0
    private var lastDay = 0
    private var stepCount = 0
    /**
     * Fallback video id, replaced in onCreate by the current item's nota when that is non-null.
     */
    private var videoId = "J7sgH1qfZVY"

    /**
     * Marks the current step done under the key codPlano_dayNumber_stepIndex, so plan "p1", day 3,
     * step 1 stores "p1_3_1" = true. The key is written before the increment, so it names the step
     * just finished; commit() writes synchronously before the next screen starts.
     */
    private fun advanceStep() {
        preferencesEditor?.putBoolean(codPlano + "_" + dayNumber + "_" + stepIndex, true)
        preferencesEditor?.commit()
        stepIndex++
        if (stepIndex < stepCount) {
            // Falls back to the NewPlanoTexto screen when namecod is null or matches none of the
            // five known type names.
            var intent = Intent(this, NewPlanoTexto::class.java)
            val namecod = planItems?.get(stepIndex)?.namecod
            namecod?.let {
                if ("texto".contentEquals(it)) intent = Intent(this, DevPlanoTextoActivity::class.java)
                if ("versiculo".contentEquals(it)) intent = Intent(this, NewPlanoTexto::class.java)
                if ("video".contentEquals(it)) intent = Intent(this, VideoPlanoActivity::class.java)
                if ("audio".contentEquals(it)) intent = Intent(this, AudioPlanoActivity::class.java)
                if ("imagem".contentEquals(it)) intent = Intent(this, ImagemPlanoActivity::class.java)
            }
            // Passes on the same five extras that onCreate reads, with stepIndex already advanced,
            // so the next screen continues the same plan and day.
            intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.m0, planItems)
            intent.putExtra(ReflexaoTextoActivityAnimation.f0, codPlano)
            intent.putExtra(ReflexaoTextoActivityAnimation.j0, dayNumber)
            intent.putExtra(ReflexaoTextoActivityAnimation.k0, stepIndex)
            intent.putExtra(ReflexaoTextoActivityAnimation.l0, lastDay)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(
                intent,
                ActivityOptions.makeCustomAnimation(this, R.anim.anim_slide_in_left, R.anim.anim_slide_out_left).toBundle()
            )
            // Finishing this screen keeps one plan-step screen on the back stack instead of a
            // chain of them.
            finish()
        } else {
            // When the final step of the plan's last day is done, the plan's scheduled reminder
            // alarm is cancelled.
            if (dayNumber == lastDay) codPlano?.let { cancelPlanoNotification(it, "", "", false) }
            // Undoes the increment, so stepIndex again points at the last valid item.
            stepIndex--
            finish()
        }
    }

    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        // Container width is 0 before layout, so the full screen width is used instead. For
        // example, 1080 px at density 2.75 gives an ad width of 392 dp.
        var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()
        if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        adView.adUnitId = getString(R.string.banner_versoes)
        adView.adSize = getAdSize()
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun onThumbnailClick(v: View) {
        openFullscreenVideo()
    }

    private fun onPlayButtonClick(v: View) {
        openFullscreenVideo()
    }

    private fun onNextClick(v: View) {
        advanceStep()
    }

    private fun loadAdOnLayout() {
        // The global-layout listener fires on every layout pass, so this flag limits the ad
        // request to the first pass.
        if (!adRequested) {
            adRequested = true
            loadAd()
        }
    }

    fun openFullscreenVideo() {
        val fs = Intent(this, FullscreenDemoActivity::class.java)
        // Hands the player the id of the current video and the activity title, which onCreate sets
        // to the item's name.
        fs.putExtra("EXTRALINK", videoId)
        fs.putExtra("EXTRATITLE", title)
        startActivity(fs)
    }

    /**
     * Rebuilds a broadcast PendingIntent for the same receiver with request code
     * cod_Plano.hashCode(). PendingIntent matching ignores extras, so the title and image values
     * do not affect which alarm AlarmManager.cancel removes.
     */
    protected fun cancelPlanoNotification(cod_Plano: String, titlePlano: String?, imagePlano: String?, flag: Boolean) {
        Calendar.getInstance()
        val intent = Intent(getApplicationContext(), Notification_Plano_Receiver::class.java)
        intent.putExtra("notId", cod_Plano.hashCode())
        intent.putExtra("titPlano", titlePlano)
        intent.putExtra("imgPlano", imagePlano)
        val pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), cod_Plano.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE)
        adsEnabled = true
        themeMode = preferences?.getInt("modo", 0)!!
        bibleVersion = preferences?.getString("versaob", getString(R.string.versaob))
        preferencesEditor = preferences?.edit()
        // The theme is applied before setContentView so the views are inflated with it; mode 0
        // keeps the manifest theme.
        if (themeMode >= 1) {
            setTheme(AppUtils.themeForMode(themeMode, adsEnabled))
        }
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        setContentView(R.layout.activity_video_plano)

        intent.apply {
            dayNumber = getIntExtra(ReflexaoTextoActivityAnimation.j0, 0)
            codPlano = getStringExtra(ReflexaoTextoActivityAnimation.f0)
            stepIndex = getIntExtra(ReflexaoTextoActivityAnimation.k0, 0)
            lastDay = getIntExtra(ReflexaoTextoActivityAnimation.l0, 0)
            planItems = getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.m0)
        }
        stepCount = planItems?.size ?: 0
        planItems?.let {
            // Indexes planItems by the incoming stepIndex; a null nota keeps the fallback id.
            videoId = it[stepIndex]?.nota ?: "J7sgH1qfZVY"
            title = planItems?.get(stepIndex)?.name
            // Picasso fetches the video's standard thumbnail image into the thumbnail view,
            // showing the grey gradient drawable while loading and on error.
            Picasso.get().load("https://img.youtube.com/vi/" + videoId + "/hqdefault.jpg")
                .placeholder(R.drawable.degrade_bgrey)
                .error(R.drawable.degrade_bgrey).into(findViewById<ImageView>(R.id.thumbnail))
            findViewById<ImageView>(R.id.thumbnail).setOnClickListener { v -> onThumbnailClick(v) }
            findViewById<ImageView>(R.id.playButton).setOnClickListener { v -> onPlayButtonClick(v) }
        }

        findViewById<FloatingActionButton>(R.id.nextButton).backgroundTintList = ColorStateList.valueOf(
            AppUtils.getThemeColor(this, me.zhanghai.android.materialprogressbar.R.attr.colorAccent)
        )
        var progressDrawable: Drawable? = VectorDrawableCompat.create(resources, R.drawable.ic_chevron_right_black_24dp, theme)
        // On the last step the chevron becomes a check mark. For example, with 4 items the check
        // appears at stepIndex 3.
        if (stepIndex == stepCount - 1) {
            progressDrawable = VectorDrawableCompat.create(resources, R.drawable.ic_check_black_24dp, theme)
        }
        // SRC_ATOP tints the vector icon white while keeping its shape.
        progressDrawable?.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        findViewById<FloatingActionButton>(R.id.nextButton).setImageDrawable(progressDrawable)
        findViewById<FloatingActionButton>(R.id.nextButton).setOnClickListener { v -> onNextClick(v) }
        // Raised above sibling views so the thumbnail or other content cannot cover the button.
        findViewById<FloatingActionButton>(R.id.nextButton).bringToFront()

        // adView is only created inside this branch, which is why the lifecycle methods check
        // isInitialized before using it.
        if (!adsEnabled) {
            adView = AdView(this)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // The container turns black only after an ad has actually loaded.
                    findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(Color.BLACK)
                }
            }
            val adContainer = findViewById<FrameLayout>(R.id.adContainer)
            adContainer.addView(adView)
            // The banner size depends on the container width, so load it once layout has happened
            findViewById<FrameLayout>(R.id.adContainer).viewTreeObserver.addOnGlobalLayoutListener {
                loadAdOnLayout()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The action-bar up arrow behaves like the back button and just closes this step, without
        // marking it done.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) {
            adView.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (::adView.isInitialized) {
            adView.resume()
        }
    }

    public override fun onDestroy() {
        // The banner is destroyed before super.onDestroy so it releases its resources while the
        // activity is still alive.
        if (::adView.isInitialized) {
            adView.destroy()
        }
        super.onDestroy()
    }
}
