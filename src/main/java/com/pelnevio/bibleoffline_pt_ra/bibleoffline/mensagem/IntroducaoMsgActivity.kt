/*
 * Shows the introduction to one book, or a preface, as HTML text under a collapsing toolbar, with
 * a header image and, for users who have not bought ad removal, a banner ad. onCreate reads the
 * saved options (theme mode, book code, version, font size, purchase flag) before setContentView,
 * because the theme must be set before the layout is inflated. It then takes the text kind from
 * the intent and only after that calls loadIntroText, which picks its table based on that kind.
 * The banner is attached at once, but the ad request is deferred to the first layout pass. The
 * ad's pause, resume and destroy calls follow the activity lifecycle.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem

import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat

import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.squareup.picasso.Picasso

import app.database.BibleDbHelper

import app.bible.ui.AppUtils


import java.io.IOException

class IntroducaoMsgActivity : AppCompatActivity() {

    lateinit var books: Array<String>
    private var adView: AdView? = null
    private var adLoaded = false

    private var dbHelper: BibleDbHelper? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: android.app.backup.BackupManager? = null
    private var mode = 0
    private var cursor: Cursor? = null
    private var adsRemoved = false

    private var bookCode = "01O"
    private var versionCode = "acf"
    private var fontSize = 18f
    private var type = "introducao"

    /** Loads the introduction or preface text from the database and shows it in the TextView. */
    private fun loadIntroText() {
        dbHelper = BibleDbHelper(this@IntroducaoMsgActivity)
        // If either database step fails, the method returns early and leaves the TextView with its
        // layout text.
        try { dbHelper!!.ensureDatabase() } catch (e: IOException) { Log.e("introducao", "Database copy failed", e); return }
        try { dbHelper!!.openDatabase() } catch (e: SQLException) { Log.e("introducao", "Database open failed", e); dbHelper!!.close(); return }
        val db = dbHelper!!.writableDatabase

        val columns = arrayOf("texto")
        // An empty selection string adds no WHERE clause, so the preface query returns every row
        // of its table.
        cursor = if (type == "introducao") {
            db.query("introducao", columns, "livro = ?", arrayOf(bookCode), null, null, null)
        } else {
            db.query("prefacio", columns, "", null, null, null, null)
        }

        val count = cursor!!.count
        var texto = ""
        // Each row overwrites texto, so only the last row's text is shown. With zero rows, texto
        // stays empty.
        for (i in 0 until count) {
            cursor!!.moveToPosition(i)
            texto = cursor!!.getString(0) ?: ""
        }
        cursor!!.close()
        dbHelper!!.close()

        // Six HTML line breaks add blank space below the end of the text.
        val txt = "$texto<br><br><br><br><br><br>"
        // The fromHtml overload with a mode flag exists only from API 24 (N) onward. Older devices
        // use the single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            findViewById<TextView>(R.id.introText)!!.text = Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY)
        else
            findViewById<TextView>(R.id.introText)!!.text = Html.fromHtml(txt)
        findViewById<TextView>(R.id.introText)!!.textSize = fontSize
    }

    private fun buildAdSize(): AdSize {

        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // The container width is 0 until layout has run. In that case the full screen width is
        // used instead.
        var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer)!!.width.toFloat()
        if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()

        // The adaptive banner API expects a width in dp. For example, 1080 px at density 2.75
        // gives 392 dp.
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        adView!!.adUnitId = getString(R.string.banner_versoes)
        adView!!.adSize = buildAdSize()
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    /** Updates the toolbar icon colors based on the app bar scroll offset. */
    private fun updateToolbarForOffset(
        activity: IntroducaoMsgActivity,
        toolbar: Toolbar,
        appBar: com.google.android.material.appbar.AppBarLayout,
        offset: Int
    ) {
        val arrow = ResourcesCompat.getDrawable(
            activity.resources, R.drawable.ic_arrow_white_black_24dp, null
        )
        // The offset is 0 when the app bar is fully expanded and grows more negative as it
        // collapses. At -250 the icons turn black. At -100 they stay white.
        if (offset < -200) {
            Log.v("introducao", offset.toString() + " - 1")
            arrow!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
            activity.supportActionBar!!.setHomeAsUpIndicator(arrow)
            val overflow = ResourcesCompat.getDrawable(
                activity.resources, R.drawable.ic_arrow_white_black_24dp, null
            )
            overflow!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
            toolbar.overflowIcon = overflow
        } else {
            Log.v("introducao", offset.toString() + " - 2")
            arrow!!.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
            activity.supportActionBar!!.setHomeAsUpIndicator(arrow)
            activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            val overflow = ResourcesCompat.getDrawable(
                activity.resources, R.drawable.ic_arrow_white_black_24dp, null
            )
            overflow!!.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
            toolbar.overflowIcon = overflow
        }
    }

    /** Loads the banner only on the first layout pass, once the container width is known. */
    private fun loadAdOnce(activity: IntroducaoMsgActivity) {
        // The global layout listener is never removed and fires on every layout pass. This flag
        // keeps the ad request from being sent more than once.
        if (!activity.adLoaded) {
            activity.adLoaded = true
            activity.loadAd()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = android.app.backup.BackupManager(this)

        prefs = getSharedPreferences("Options", 0)
        prefsEditor = prefs?.edit()
        // getInt returns 0 when the key is missing. The elvis fallback of 1 applies only if prefs
        // is null.
        mode = prefs?.getInt("modo", 0) ?: 1
        bookCode = prefs?.getString("livro", "01O") ?: "01O"
        versionCode = prefs?.getString("versaob", getString(R.string.versaob)) ?: "acf"
        adsRemoved = prefs?.getBoolean("compra_noads", false) ?: false

        books = AppUtils.getBookNames(versionCode, this@IntroducaoMsgActivity)
        fontSize = prefs?.getFloat("fonte", 18f) ?: 18f

        // Mode 0 keeps the theme from the manifest. Any other mode sets a theme before
        // setContentView, so the inflated views use it.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, false))
        }
        setContentView(R.layout.activity_introducao_msg)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        try {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        } catch (e: Exception) { }

        val collapsingToolbarLayout = findViewById<View>(R.id.toolbar_layout) as CollapsingToolbarLayout
        val appBarLayout = findViewById<View>(R.id.app_bar) as com.google.android.material.appbar.AppBarLayout
        val activity = this
        // In mode 0 the collapsed title is opaque black (0xFF000000) and the expanded title is
        // white (0xFFFFFFFF). The listener recolors the icons as the app bar scrolls. Other modes
        // keep the title and up arrow white in both states.
        if (mode == 0) {
            collapsingToolbarLayout.setCollapsedTitleTextColor(-0x1000000)
            collapsingToolbarLayout.setExpandedTitleColor(-0x1)
            appBarLayout.addOnOffsetChangedListener { appBar, offset ->
                updateToolbarForOffset(activity, toolbar, appBar, offset)
            }
        } else {
            collapsingToolbarLayout.setCollapsedTitleTextColor(-0x1)
            collapsingToolbarLayout.setExpandedTitleColor(-0x1)
            val upArrow = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)
            upArrow!!.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(upArrow)
        }

        val intent = intent
        if (intent != null) {
            // A missing "tipo" extra falls back to "introducao". This must happen before
            // loadIntroText runs.
            type = intent.getStringExtra("tipo") ?: "introducao"
        }

        loadIntroText()
        // adView stays null when ads are removed. The lifecycle methods below check for null
        // before using it.
        if (!adsRemoved) {
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // The container gets a black background only once an ad has actually loaded.
                    findViewById<FrameLayout>(R.id.adContainer)!!.setBackgroundColor(Color.BLACK)
                }
            })
            val frameLayout = findViewById<FrameLayout>(R.id.adContainer)!!
            frameLayout.addView(adView)
            frameLayout.viewTreeObserver.addOnGlobalLayoutListener {
                loadAdOnce(activity)
            }
        }
        // The book name comes from the version-specific name array, at the index derived from the
        // book code.
        var bookName = books[AppUtils.getBookIndex(bookCode)]
        val basePath = AppUtils.getBaseUrl()
        var imgPath = basePath + "/res/drawable/introducao/" + bookCode + ".jpg"
        // For the preface, the per-book image and book name are replaced with a fixed image and a
        // fixed title.
        if (type == "prefacio") {
            imgPath = basePath + "/res/drawable/introducao/msgpt.jpg"
            bookName = "A MENSAGEM"
        }

        title = "$bookName"

        // Picasso loads the image asynchronously into the header ImageView.
        Picasso.get().load(imgPath).into(findViewById<View>(R.id.headerImage) as ImageView)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Destroying the banner releases its resources when the activity ends.
        adView?.let { it.destroy() }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow acts as the back button.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // The banner is paused while the activity is not in the foreground.
        adView?.let { it.pause() }
    }

    override fun onResume() {
        super.onResume()
        // The banner resumes when the activity returns to the foreground.
        adView?.let { it.resume() }
    }

}
