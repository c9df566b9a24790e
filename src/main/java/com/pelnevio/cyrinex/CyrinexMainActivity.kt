/*
 * Shows one hymn from a local hymn database as a column of text rows, with buttons to step through
 * hymns and options to share or search. onCreate reads the saved table code, hymn id, theme, font
 * size and screen flag from the "Options" preferences, loads the hymn's rows into views and
 * collects their text in hinoText for sharing. The previous and next buttons store a new "hinoid",
 * then finish and restart this activity, so the next onCreate loads the new hymn. Sharing lists
 * the apps that accept plain text; a package whose name contains "facebook" gets the text drawn
 * into a bitmap instead. Unless ads were bought away, a banner is requested once, after layout has
 * given its container a width.
 */
package com.pelnevio.cyrinex

import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.SQLException
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import com.facebook.CallbackManager
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.bible.ui.AppListAdapter
import app.bible.ui.AppUtils
import app.database.DatabaseHelper
import com.facebook.share.widget.ShareDialog
import locale.LocaleHelper
import androidx.core.view.MenuItemCompat
import app.share.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import java.io.IOException
import java.util.Collections

class CyrinexMainActivity : AppCompatActivity() {
    /**
     * 1 adds FLAG_KEEP_SCREEN_ON in onCreate; any other value leaves the flag unset. Read from the
     * "power" preference.
     */
    private var keepScreenOn = 0
    /**
     * Created in onCreate; onActivityResult hands it every result this activity receives.
     */
    private var activityResultHandler: CallbackManager? = null
    private var shareHelper: ShareDialog? = null
    private var adView: AdView? = null
    private var adRequested = false
    private var database: DatabaseHelper? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Nullable, so the banner is built only when the stored value is exactly false; null also
     * skips it.
     */
    private var adsRemoved: Boolean? = null
    /**
     * Read from "modo"; 0 keeps the manifest theme, and 1 or more picks a theme through AppUtils
     * before the layout is inflated.
     */
    private var themeMode = 0
    /**
     * Both the table queried and the key for lastHinoId and menuTitle in onCreate.
     */
    private var hinoTable = "cc"
    /**
     * Highest hymn id in the current table, where next and previous wrap around; the 640 stays for
     * a table code that onCreate does not match.
     */
    private var lastHinoId = 640
    /**
     * Table label appended to shared text; stays "cc" when the table code matches no branch in
     * onCreate.
     */
    private var menuTitle: String? = "cc"
    /**
     * Built in onCreate by joining the text of every row returned for the hymn.
     */
    private var hinoText: String? = ""
    /**
     * Passed to TextView.textSize, which reads it as scaled pixels.
     */
    private var fontSize = 18.0f
    /**
     * Set from the title column of the last row the cursor reached; stays empty when that read
     * fails.
     */
    private var hinoTitle: String? = ""
    private var hinoId = 1

    val helper: ShareDialog?
        get() = shareHelper

    /**
     * Width in dp is the container width divided by density. For example, 1080 px at density 2.625
     * gives 411 dp. A container not laid out yet reports 0, so the full screen width is used.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = (findViewById<View>(R.id.adContainer) as FrameLayout).width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (adWidthPixels / density).toInt())
        }

    private fun loadAd() {
        // Needs adView to exist, so call it only from loadAdOnce, which runs after adView is
        // created in onCreate.
        adView!!.adUnitId = getString(R.string.banner_hinarios)
        adView!!.adSize = this.adSize
        val request = AdRequest.Builder()
                .build()
        adView!!.loadAd(request)
    }

    /**
     * The dialog lists the activities found for a text/plain SEND in reverse of the order the
     * package manager returned them.
     */
    fun shareText(msg: String) {
        val intent = Intent("android.intent.action.SEND")
        intent.type = "text/plain"
        val pm = packageManager
        val resInfo = pm.queryIntentActivities(intent, 0)
        Collections.reverse(resInfo)

        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(getString(R.string.share))

        val adapter = AppListAdapter(this, R.layout.list_action, resInfo.toTypedArray())

        alertDialog.setAdapter(adapter) { _: DialogInterface?, item: Int ->
            val info = adapter.getItem(item)
            val resolveInfo = info as ResolveInfo

            val name = resolveInfo.activityInfo.packageName

            // For a Facebook package nothing happens when canShow is false. Otherwise the bitmap
            // is drawn off the main thread and the dialog shown back on it.
            if (name.contains("facebook")) {
                if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                    doAsync {
                        val bitmap = renderTextBitmap(msg)
                        val photo = SharePhoto.Builder()
                                .setBitmap(bitmap)
                                .build()
                        val content = SharePhotoContent.Builder()
                                .addPhoto(photo)
                                .build()
                        uiThread { helper?.show(content) }
                    }
                }
            } else {
                // An explicit intent sends the text straight to the chosen activity, so no second
                // system chooser appears.
                val shareIntent = Intent("android.intent.action.SEND")
                shareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, msg)
                startActivity(shareIntent)
            }
        }

        val alert = alertDialog.create()
        alert.show()
    }

    /**
     * Text is wrapped at 484 px and drawn 20 px from the left, so the 504 px width leaves no right
     * margin. The height adds 20 px: 10 above from the translate and 10 below. A 300 px text
     * layout gives a 504×320 bitmap on white.
     */
    fun renderTextBitmap(mes: String): Bitmap {
        Log.i("Facebook", "Entrei no log do Facebook :$mes")

        val textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.textSize = 30f

        val sLayout = StaticLayout(mes, textPaint, 484, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true)

        val bitmap = Bitmap.createBitmap(504, sLayout.height + 20, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val backgroundPaint = Paint()
        backgroundPaint.color = Color.WHITE
        backgroundPaint.style = Paint.Style.FILL

        canvas.drawPaint(backgroundPaint)
        // save and restore undo the translate once the layout is drawn.
        canvas.save()
        canvas.translate(20f, 10f) // position of text
        sLayout.draw(canvas)
        canvas.restore()

        return bitmap
    }

    /**
     * Hands the activity to LocaleHelper right after the base context is attached, before onCreate
     * runs.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        LocaleHelper.onAttach(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityResultHandler?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each hymn change runs this method again, because the navigation handlers restart the
     * activity rather than refresh views.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        // Kept as a field so the companion handlers can write "hinoid" and "hinotipo".
        prefsEditor = prefs?.edit()
        hinoTable = prefs?.getString("hino", "cc") ?: "cc"
        adsRemoved = prefs?.getBoolean("compra_noads", false)
        themeMode = prefs?.getInt("modo", 0) ?: 0
        keepScreenOn = prefs?.getInt("power", 0) ?: 0
        fontSize = prefs?.getFloat("fonte", 18f) ?: 18f
        hinoId = prefs?.getInt("hinoid", 1) ?: 1

        // Receives activity results forwarded from onActivityResult
        activityResultHandler = CallbackManager.Factory.create()

        // Creates the share dialog
        shareHelper = ShareDialog(this)

        // setTheme has to come before setContentView, or the inflated views keep the old theme.
        if (themeMode >= 1) {
            this.setTheme(AppUtils.themeForMode(themeMode, true))
        }

        setContentView(com.pelnevio.bibleoffline_pt_mulher.cyrinex.R.layout.activity_cyrinex_main)

        if (keepScreenOn == 1) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // Each known table code sets its last hymn id and the label shown in shared text; "cc"
        // gives 581, so stepping forward from 581 returns to 1.
        if (hinoTable.contentEquals("hc")) {
            lastHinoId = 640
            this.menuTitle = getString(R.string.hc_menu)
        }
        if (hinoTable.contentEquals("cc")) {
            lastHinoId = 581
            this.menuTitle = getString(R.string.cc_menu)
        }
        if (hinoTable.contentEquals("nc")) {
            lastHinoId = 400
            this.menuTitle = getString(R.string.nc_menu)
        }
        if (hinoTable.contentEquals("hcc")) {
            lastHinoId = 613
            this.menuTitle = getString(R.string.hcc_menu)
        }
        if (hinoTable.contentEquals("ccb")) {
            lastHinoId = 450
            this.menuTitle = getString(R.string.ccb_menu)
        }
        if (hinoTable.contentEquals("adv")) {
            lastHinoId = 610
            this.menuTitle = getString(R.string.adv_menu)
        }
        // Sets the background color
        val linearLayout = this.findViewById<LinearLayout>(R.id.rootLayout)
        linearLayout.setBackgroundColor(AppUtils.getBackgroundColor(this, themeMode))

        // Create a new database
        database = DatabaseHelper(this)

        // Failures here are thrown on and stop the activity before any hymn is shown.
        try {
            database!!.createDataBase()
        } catch (ioe: IOException) {
            throw Error("Unable to create database")
        }

        try {
            database!!.openDataBase()
        } catch (sqle: SQLException) {
            throw sqle
        }

        // Calculate pad in dip
        val r = this.resources
        // Converts 12 dp to pixels and rounds. At density 2.0, 12×2.0+0.5 = 24.5, giving 24 px.
        val px = (12 * (r.displayMetrics.density) + 0.5f).toInt()

        // Add a dynamic layout
        var c: Cursor
        // Any failure while loading is logged and shown as a toast. Rows already added stay on
        // screen.
        try {

            // Try the select query on the hymns database
            c = database!!.writableDatabase.query(hinoTable, arrayOf("titulo", "id", "texto"), "id = '$hinoId'", null, null, null, null)

            // Creates a loop to define TextViews with the tab content
            val verse = arrayOfNulls<TextView>(c!!.count)
            // Reset before the loop so the rows of a single load are all that hinoText holds.
            hinoText = ""
            for (i in 0 until c.count) {
                c.moveToPosition(i)

                // Display the hymn lines
                verse[i] = TextView(this)
                // Changes U+FFFD to "à" and joins a "c" plus combining cedilla U+0327 into one
                // "ç".
                verse[i]!!.text = c.getString(2).replace("\uFFFD".toRegex(), "à").replace("c" + '\u0327', "ç")
                // Each row is appended, so hinoText holds the rows in cursor order. This
                // is the text that gets shared.
                hinoText = (hinoText
                        + c.getString(2).replace("\uFFFD".toRegex(), "à").replace("c" + '\u0327', "ç"))
                verse[i]!!.layoutParams = TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                verse[i]!!.textSize = fontSize
                verse[i]!!.setTextColor(AppUtils.getTextColor(this, themeMode))
                verse[i]!!.isFocusable
                // Only the last row gets 250 px of bottom padding, leaving space below the final
                // lines.
                if (i == c.count - 1) {
                    verse[i]!!.setPadding(px, 0, px, 250)
                } else {
                    verse[i]!!.setPadding(px, 0, px, 0)
                }
                // View ids are the row positions 0, 1, 2…, matching the cursor order.
                verse[i]!!.id = i
                val ll = findViewById<LinearLayout>(R.id.hymnLayout)
                ll.addView(verse[i])
            }
            // After the loop the cursor sits on the last row, so the title comes from there. With
            // zero rows the read throws, the empty catch takes it, and hinoTitle keeps its old
            // value.
            try {
                hinoTitle = c.getString(0).replace("\uFFFD".toRegex(), "à").replace("c" + '\u0327', "ç")
            } catch (ex : Exception) {
            }

            // The database is closed once the rows are read; onDestroy closes it again if it still
            // exists.
            c.close()
            database!!.close()
        } catch (sqle: java.lang.Exception) {
            Log.e("CyrinexMainActivity", "Unable to load hymn $hinoId from $hinoTable", sqle)
            Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show()
        }

        // The click on the ad container waits for layout, since adSize reads the container's
        // width.
        if (adsRemoved == false) {
            adView = AdView(this)
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // The container turns black only once an ad has loaded.
                    findViewById<View>(R.id.adContainer).setBackgroundColor(Color.BLACK)
                }
            }

            (findViewById<View>(R.id.adContainer) as FrameLayout).addView(adView)

            // Hook up an onGlobalLayoutListener so we can request the ad
            // after we have determined the width of the AdView.
            findViewById<View>(R.id.adContainer).viewTreeObserver.addOnGlobalLayoutListener { loadAdOnce() }
        }

        //next button
        (findViewById<View>(R.id.nextButton) as FloatingActionButton)
                .setOnClickListener { view: View -> onNextClick(this, view) }
        (findViewById<View>(R.id.nextButton) as FloatingActionButton).bringToFront()

        //previous button
        (findViewById<View>(R.id.previousButton) as FloatingActionButton)
                .setOnClickListener { view: View -> onPreviousClick(this, view) }
        (findViewById<View>(R.id.previousButton) as FloatingActionButton).bringToFront()

        //Disable support action bar title
        this.title = ""
    }

    /**
     * Puts the hymn title in the menu's action view, which opens the tab screen when tapped. Any
     * failure is swallowed, so the menu keeps whatever was inflated.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        try {
            val inflater = menuInflater
            inflater.inflate(R.menu.cyrinex_menu, menu)

            val searchView = MenuItemCompat.getActionView(menu?.findItem(R.id.cyrinex_hino))
                    .findViewById<View>(R.id.hinariotit_mode_button) as TextView
            searchView.text = hinoTitle
            searchView.setOnClickListener(this.tabClickListener)

            val isDark = AppUtils.lightTema(themeMode)
            // When AppUtils.lightTema returns true, each icon is mutated before tinting so the
            // shared drawable is left unchanged. Then the title gets white text on a white border.
            if (isDark) {
                var i = 0
                val count = menu?.size() ?: 0
                while (i < count) {
                    val item = menu?.getItem(i)
                    val drawable = item?.icon
                    if (drawable != null) {
                        drawable.mutate()
                        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                    }
                    i++
                }
                searchView.setTextColor(Color.WHITE)
                searchView.setBackgroundResource(R.drawable.border_textview_white)
            } else {
                searchView.setTextColor(Color.BLACK)
                searchView.setBackgroundResource(R.drawable.border_textview_black)
            }
        } catch (ex: Exception) {
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Built once per instance so every time the menu is created, the title view gets the same
     * listener.
     */
    private val tabClickListener = View.OnClickListener { view: View -> onTabButtonClick(this, view) }

    override fun onDestroy() {
        if (database != null) {
            database!!.close()
        }
        if (adView != null) {
            adView!!.destroy()
        }

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when(id) {
            // Message layout is the hymn text, a newline, then "<menuTitle> - <app name>".
            R.id.cyrinex_share -> {
                val str1 = getString(R.string.app_name)
                val str2 = this.menuTitle
                val msg1 = "$hinoText\n$str2 - $str1"
                shareText(msg1)
                return true
            }
            R.id.cyrinex_pesquisa -> {
                startActivity(Intent(this, CyrinexBuscaActivity::class.java))
                return true
            }
            else ->
                return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The banner is paused and resumed with the activity, and only if it was created.
     */
    override fun onPause() {
        if (adView != null) {
            adView!!.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }

    /**
     * The layout listener fires on every layout pass. The flag limits it to one ad request per
     * activity instance.
     */
    private fun loadAdOnce() {
        if (!adRequested) {
            adRequested = true
            loadAd()
        }
    }

    /**
     * The handlers take the activity as a parameter and reach its private fields. Each navigation
     * handler ends with finish() and then restarting the same intent.
     */
    companion object {
        /**
         * Wraps around at the start: from hymn 1 it stores lastHinoId, otherwise hinoId-1. commit
         * writes the value synchronously, before the restart reads it.
         */
        private fun onPreviousClick(activity: CyrinexMainActivity, view: View?) {
            if (activity.hinoId == 1) {
                activity.prefsEditor?.putInt("hinoid", activity.lastHinoId)
                activity.prefsEditor?.commit()
            } else {
                activity.prefsEditor?.putInt("hinoid", activity.hinoId - 1)
                activity.prefsEditor?.commit()
            }
            // Tells the backup service that the preferences changed, so a backup can be scheduled.
            activity.backupManager?.dataChanged()
            activity.finish()
            activity.startActivity(activity.intent)
        }

        /**
         * Wraps around at the end: from lastHinoId it stores 1, otherwise hinoId+1. It saves with
         * apply, which returns before the disk write finishes.
         */
        private fun onNextClick(activity: CyrinexMainActivity, view: View?) {
            if (activity.hinoId == activity.lastHinoId) {
                activity.prefsEditor?.putInt("hinoid", 1)
                activity.prefsEditor?.apply()
            } else {
                activity.prefsEditor?.putInt("hinoid", activity.hinoId + 1)
                activity.prefsEditor?.apply()
            }
            activity.backupManager?.dataChanged()
            activity.finish()
            activity.startActivity(activity.intent)
        }

        /**
         * Stores "hinotipo" as 0 and opens the tab screen on top, without finishing this activity.
         */
        private fun onTabButtonClick(activity: CyrinexMainActivity, view: View) {
            activity.prefsEditor?.putInt("hinotipo", 0)
            activity.prefsEditor?.commit()
            activity.backupManager?.dataChanged()
            activity.startActivity(Intent(activity,
                    CyrinexTabMainActivity::class.java))
        }
    }
}
