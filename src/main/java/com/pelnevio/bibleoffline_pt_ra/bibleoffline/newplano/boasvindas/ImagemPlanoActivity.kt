/*
 * Shows one image step of a reading plan, lets the user share that image, and advances to the next
 * step of the plan. The plan's step list, plan code and section and step indices arrive as intent
 * extras in onCreate, and goToNextStep passes the same values on to whichever activity handles the
 * next step, so the extras act as the state shared along the chain. Finishing a step records a
 * completion flag in the "Options" preferences. On the last step of the last section, the plan's
 * reminder alarm is cancelled. Sharing may first need a storage permission round trip through
 * onRequestPermissionsResult. When the "compra_noads" preference is false, a banner ad is loaded
 * once the layout pass is done.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.Manifest
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.Notification_Plano_Receiver
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

import app.bible.model.CardModel
import app.bible.ui.AppUtils

import java.util.Calendar

/**
 * Each step's activity is started with the full item list and the current indices, so any step
 * screen can compute what follows without reloading the plan.
 */
class ImagemPlanoActivity : AppCompatActivity() {
    private var planCode: String? = null
    private var sectionIndex = 0
    /**
     * Position of this screen inside planItems, and the index used to pick the next activity's
     * type.
     */
    private var stepIndex = 0
    /**
     * Set from planItems.size in onCreate and stays 0 when no list arrived, so goToNextStep then
     * never starts another step.
     */
    private var stepCount = 0
    private var lastSectionIndex = 0
    /**
     * The two request codes only tell apart the two permission flows handled in
     * onRequestPermissionsResult.
     */
    private val storagePermissionRequestCode = 23
    private val permissionRequestCode = 107
    private var permissionsToRequest: ArrayList<String>? = null
    private val deniedPermissions = ArrayList<String>()
    private val rejectedPermissions = ArrayList<String>()
    /**
     * Only initialised when ads are shown, which is why every lifecycle method checks
     * isInitialized before touching it.
     */
    private lateinit var adView: AdView
    /**
     * Guards the global layout listener so the ad is requested on the first layout pass only.
     */
    private var adLayoutReady = false
    private var prefs: SharedPreferences? = null
    /**
     * Single editor kept for the activity's lifetime and used by goToNextStep to write completion
     * flags.
     */
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var themeId = 0
    private var noAds: Boolean? = null
    private var bibleVersion: String? = null
    private var planItems: ArrayList<CardModel>? = null
    /**
     * Fallback passed to Picasso when the current item has no nota value.
     */
    private var imageUrl: String = "J7sgH1qfZVY"

    override fun onResume() {
        super.onResume()
        if (::adView.isInitialized) {
            adView.resume()
        }
    }

    public override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) {
            adView.pause()
        }
    }

    public override fun onDestroy() {
        // The banner is destroyed before super.onDestroy so it is released while the activity is
        // still alive.
        if (::adView.isInitialized) {
            adView.destroy()
        }
        super.onDestroy()
    }

    /**
     * Marks the current step done, then either opens the next step's screen or, when none is left,
     * closes the plan flow.
     */
    private fun goToNextStep() {
        val planosOps = prefsEditor
        // The completion key joins plan code, section and step, so plan "abc", section 2, step 3
        // gives "abc_2_3" set to true.
        planosOps?.putBoolean("${this.planCode}_${this.sectionIndex}_${this.stepIndex}", true)
        // commit writes synchronously, so the flag is on disk before this activity finishes.
        prefsEditor?.commit()
        stepIndex++
        if (stepIndex < stepCount) {
            // NewPlanoTexto is the default, so a null namecod or an unrecognised type still opens
            // a text screen.
            var newActivity: Intent = Intent(this, NewPlanoTexto::class.java)
            val tipo: String? = planItems?.get(stepIndex)?.namecod
            if (tipo != null) {
                if ("texto".contentEquals(tipo)) {
                    newActivity = Intent(this, DevPlanoTextoActivity::class.java)
                }
                if ("versiculo".contentEquals(tipo)) {
                    newActivity = Intent(this, NewPlanoTexto::class.java)
                }
                if ("video".contentEquals(tipo)) {
                    newActivity = Intent(this, VideoPlanoActivity::class.java)
                }
                if ("audio".contentEquals(tipo)) {
                    newActivity = Intent(this, AudioPlanoActivity::class.java)
                }
                if ("imagem".contentEquals(tipo)) {
                    newActivity = Intent(this, ImagemPlanoActivity::class.java)
                }
            }
            // These are the same keys onCreate reads, so the next screen receives the list, plan
            // code, section, new step index and last section.
            newActivity.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.m0, planItems)
            newActivity.putExtra(ReflexaoTextoActivityAnimation.f0, planCode)
            newActivity.putExtra(ReflexaoTextoActivityAnimation.j0, sectionIndex)
            newActivity.putExtra(ReflexaoTextoActivityAnimation.k0, stepIndex)
            newActivity.putExtra(ReflexaoTextoActivityAnimation.l0, lastSectionIndex)
            newActivity.addFlags(65536)
            startActivity(newActivity, ActivityOptions.makeCustomAnimation(this, R.anim.anim_slide_in_left, R.anim.anim_slide_out_left).toBundle())
            // Finishing here keeps only one step screen on the back stack as the user moves
            // through the plan.
            finish()
            return
        }
        // The reminder is cancelled only when this section is the plan's last one, and the empty
        // name and image do not affect which alarm is matched.
        if (sectionIndex == lastSectionIndex) {
            planCode?.let { cancelNotification(it, "", "", false) }
        }
        // Puts the index back on the last valid step, since no screen was opened for the
        // incremented value.
        stepIndex--
        finish()
    }

    private fun supportsRuntimePermissions(): Boolean {
        return Build.VERSION.SDK_INT > 22
    }

    /**
     * Works out the adaptive banner size from the container width in dp, using the full screen
     * width when the container has not been measured yet.
     */
    private val adSize: AdSize
        get() {
            val windowManager = windowManager
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()
            if (adWidthPixels == 0.0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            // For example, a width of 1080 px at density 2.75 gives an ad width of 392 dp.
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    /**
     * Below API 23 permissions are granted at install time, so this returns true there, and from
     * API 23 on it asks the system.
     */
    private fun hasPermission(permission: String): Boolean {
        if (supportsRuntimePermissions() && Build.VERSION.SDK_INT >= 23) {
            if (PackageManager.PERMISSION_GRANTED == checkSelfPermission(permission)) {
                return true
            }
        } else {
            return true
        }
        return false
    }

    /**
     * Sharing needs both storage permissions, and 0 is PackageManager.PERMISSION_GRANTED.
     */
    private fun hasStoragePermissions(): Boolean {
        val ReadPermiss = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val WritePermiss = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return ReadPermiss == 0 && WritePermiss == 0
    }

    /**
     * Called from the layout listener, after the container has a width, so adSize reflects the
     * real space.
     */
    private fun loadAd() {
        adView.adUnitId = getString(R.string.banner_versoes)
        adView.adSize = adSize
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Logs a "planoImagem" analytics event with the plan code, then shares whatever drawable the
     * image view currently holds, which may be the placeholder if the download failed.
     */
    fun shareImage() {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this@ImagemPlanoActivity)
        val params = Bundle()
        params.putString("planosid", planCode)
        firebaseAnalytics.logEvent("planoImagem", params)
        // Any failure here, such as a missing drawable or insertImage returning null, is caught
        // and reported to the user with a short message.
        try {
            val imagem = findViewById<ImageView>(R.id.planImage).drawable
            val bmp = imagem.toBitmap()
            // insertImage stores the bitmap in the shared media store and returns a content URI
            // string that the receiving app can read.
            val bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(this@ImagemPlanoActivity.contentResolver, bmp, "temp", "teste"))
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/jpeg"
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
        } catch (e: Exception) {
            Snackbar.make(findViewById<ConstraintLayout>(R.id.rootLayout), R.string.unknown_error, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * An alarm is only cancelled if an equal PendingIntent is rebuilt, which needs the same
     * receiver class and the same request code (the plan code's hash), while extras play no part
     * in the match.
     */
    protected fun cancelNotification(cod_Plano: String, nome: String, imagem: String, repeating: Boolean) {
        val todayCal = Calendar.getInstance()
        val myIntent = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        myIntent.putExtra("notId", cod_Plano.hashCode())
        myIntent.putExtra("titPlano", nome)
        myIntent.putExtra("imgPlano", imagem)
        val pendingIntent = PendingIntent.getBroadcast(applicationContext, cod_Plano.hashCode(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Entry point for both the image tap and the share button, and shareImage runs later from the
     * permission callback when access has to be asked for.
     */
    fun shareOrRequestPermissions() {
        if (hasStoragePermissions()) {
            shareImage()
        } else {
            requestStoragePermissions()
        }
    }

    private fun requestStoragePermissions() {
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The result comes back in onRequestPermissionsResult under storagePermissionRequestCode.
        ActivityCompat.requestPermissions(this@ImagemPlanoActivity, permissions, storagePermissionRequestCode)
    }

    /**
     * The OK button runs the caller's listener, and Cancel only dismisses the dialog.
     */
    private fun showRationaleDialog(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this@ImagemPlanoActivity)
                .setMessage(message)
                .setPositiveButton(getString(android.R.string.ok), okListener)
                .setNegativeButton(getString(android.R.string.cancel), null)
                .create()
                .show()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Order matters here, because preferences are read first so the theme can be set before
     * setContentView inflates the layout.
     */
    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        themeId = prefs?.getInt("modo", 0)!!
        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob))

        // Mode 0 keeps the manifest theme, and any higher value picks a theme from AppUtils.
        if (themeId >= 1) {
            val theme = AppUtils.themeForMode(themeId, true)
            setTheme(theme)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setContentView(R.layout.activity_imagem_plano)
        val intent = intent
        // A missing index extra defaults to 0, so the screen shows the plan's first item.
        sectionIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.j0, 0)
        planCode = intent.getStringExtra(ReflexaoTextoActivityAnimation.f0)
        stepIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.k0, 0)
        lastSectionIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.l0, 0)
        planItems = intent.getParcelableArrayListExtra<CardModel>(ReflexaoTextoActivityAnimation.m0)
        stepCount = planItems?.size ?: 0
        // Without a list the title, image and tap-to-share are not set up, but the buttons below
        // still are.
        if (planItems != null) {
            imageUrl = planItems?.get(stepIndex)?.nota ?: "J7sgH1qfZVY"

            setTitle(planItems?.get(stepIndex)?.name)
            val imageView = findViewById<View>(R.id.planImage) as ImageView
            // The placeholder and error drawables are the same, so a failed load looks like one
            // still in progress.
            Picasso.get().load(imageUrl)
                    .placeholder(R.drawable.degrade_bgrey)
                    .error(R.drawable.degrade_bgrey)
                    .into(imageView)
            imageView.setOnClickListener {
                shareOrRequestPermissions()
            }
        }

        val fab = findViewById<View>(R.id.nextButton) as FloatingActionButton
        fab.backgroundTintList = ColorStateList.valueOf(AppUtils.getThemeColor(this@ImagemPlanoActivity, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))

        var fabIcon: Drawable? = VectorDrawableCompat.create(resources, R.drawable.ic_chevron_right_black_24dp, theme)
        // On the final step, for example stepIndex 4 of 5 items, the arrow is replaced by a check
        // mark.
        if (stepIndex == stepCount - 1) {
            fabIcon = VectorDrawableCompat.create(resources, R.drawable.ic_check_black_24dp, theme)
        }
        fabIcon?.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        fab.setImageDrawable(fabIcon)

        fab.setOnClickListener { goToNextStep() }
        fab.bringToFront()

        val share = findViewById<View>(R.id.shareButton) as FloatingActionButton
        share.backgroundTintList = ColorStateList.valueOf(AppUtils.getThemeColor(this@ImagemPlanoActivity, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
        var shareIcon: Drawable? = VectorDrawableCompat.create(resources, R.drawable.ic_share_black_48dp, theme)
        shareIcon?.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        share.setImageDrawable(shareIcon)
        share.setOnClickListener { shareOrRequestPermissions() }
        share.bringToFront()

        // Testing for false leaves ads off when the stored flag is true.
        if (noAds == false) {
            adView = AdView(this)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // Black container background once the banner has loaded.
                    findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(Color.BLACK)
                }
            }
            val adContainer = findViewById<FrameLayout>(R.id.adContainer)
            adContainer.addView(adView)
            // The global layout listener fires on every layout pass, and adLayoutReady makes only
            // the first call load the ad.
            findViewById<FrameLayout>(R.id.adContainer).viewTreeObserver
                    .addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
                        if (adLayoutReady) {
                            return@OnGlobalLayoutListener
                        }
                        adLayoutReady = true
                        loadAd()
                    })
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == storagePermissionRequestCode) {
            // Only the first result is checked, which is the read permission, as it comes first in
            // the requested array.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(findViewById<ConstraintLayout>(R.id.rootLayout), R.string.permision_available_storage, Snackbar.LENGTH_SHORT).show()
                shareImage()
            } else {
                Snackbar.make(findViewById<ConstraintLayout>(R.id.rootLayout), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show()
            }
        }
        if (requestCode == permissionRequestCode) {
            // If permissionsToRequest is null the loop throws inside the try, the exception is
            // ignored, and deniedPermissions stays as it was.
            try {
                for (i in 0 until permissionsToRequest!!.size) {
                    if (!hasPermission(permissionsToRequest!![i])) {
                        deniedPermissions.add(permissionsToRequest!![i])
                    }
                }
            } catch (e: Exception) { }
            if (deniedPermissions.size > 0) {
                if (Build.VERSION.SDK_INT >= 23) {
                    // The rationale dialog only appears when the system says an explanation should
                    // be shown for the first denied permission, and pressing OK asks again for
                    // every denied one.
                    if (shouldShowRequestPermissionRationale(deniedPermissions[0])) {
                        showRationaleDialog("These permissions are mandatory for the application. Please allow access.",
                                DialogInterface.OnClickListener { dialog, which ->
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        requestPermissions(deniedPermissions.toTypedArray(),
                                                permissionRequestCode)
                                    }
                                })
                    }
                }
            }
        }
    }
}
