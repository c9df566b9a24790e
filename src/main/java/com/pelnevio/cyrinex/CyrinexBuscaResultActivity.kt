/*
 * Shows hymn search results. onCreate reads the search text and the selected table key from the
 * "Options" preferences, queries that table with a LIKE pattern, and fills three parallel lists of
 * titles, table keys and ids. The titles go to a ResultAdapter in a single-column RecyclerView.
 * Tapping a row writes the chosen key and id back to preferences, notifies BackupManager and opens
 * CyrinexMainActivity. A banner ad is created in onCreate and loaded once after the first layout
 * pass; the lifecycle methods pause, resume or destroy it only if it exists.
 */
package com.pelnevio.cyrinex

import adapter.ResultAdapter
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.play.core.splitcompat.SplitCompat
import app.database.DatabaseHelper
import java.io.IOException
import app.bible.ui.AppUtils

class CyrinexBuscaResultActivity : AppCompatActivity() {

    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var adCreated = false
    private lateinit var adView: AdView
    private var adRequested = false

    /**
     * Converts the ad container width from pixels to dp, falling back to the full screen width
     * while the container is not yet laid out and reports 0. For example, 1080 px at density 2.75
     * gives 392 dp for the adaptive banner.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = findViewById<FrameLayout>(R.id.adViewContainer).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        adView.setAdUnitId(getString(R.string.banner_vazios))
        adView.setAdSize(getAdSize())
        val adRequest = AdRequest.Builder()
            .build()
        adView.loadAd(adRequest)
    }

    /**
     * The global layout listener fires on every layout pass and is never removed, so the flag
     * limits loadAd to the first call.
     */
    private fun requestAdOnce(activity: CyrinexBuscaResultActivity) {
        if (!adRequested) {
            adRequested = true
            activity.loadAd()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Lets this activity use code and resources from installed split modules, such as the
        // layout from the separate R class used in onCreate.
        SplitCompat.installActivity(this)
    }

    private var dbHelper: DatabaseHelper? = null
    /**
     * hinoNames, titles and hinoIds are parallel lists, so the same index describes the same
     * result row.
     */
    private val hinoNames: MutableList<String> = ArrayList()
    private val titles: MutableList<String> = ArrayList()
    private var hinoKey: String? = null
    private val hinoIds: MutableList<Int> = ArrayList()
    private var resultCount = 0
    private var themeMode = 0
    private var cursor: Cursor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.backupManager = BackupManager(this)
        this.preferences = getSharedPreferences("Options", 0)
        this.editor = this.preferences?.edit()
        // With no preferences object the mode is 1. A missing "modo" key gives 0, which keeps the
        // default theme.
        themeMode = preferences?.getInt("modo", 0) ?: 1
        if (themeMode >= 1) {
            setTheme(AppUtils.themeForMode(themeMode, true))
        }
        setContentView(com.pelnevio.bibleoffline_pt_mulher.cyrinex.R.layout.activity_cyrinex_busca_resultado)
        title = getString(R.string.hinarios_menu)
        Log.e("Jonas", "1")
        dbHelper = DatabaseHelper(this)
        Log.e("Jonas", "2")
        try {
            dbHelper?.createDataBase()
        } catch (ignored: IOException) {
        }
        try {
            dbHelper?.openDataBase()
        } catch (ignored: SQLException) {
        }
        Log.e("Jonas", "3")
        var texto = preferences?.getString("textpesq", "") ?: ""
        val db = dbHelper!!.writableDatabase
        // Commas, plus signs and spaces become SQL wildcards, so "deus amor" becomes "deus%amor".
        // The final pattern "% deus%amor%" matches texts where "deus" follows a space and "amor"
        // comes later.
        texto = texto.replace(",", "%").replace("+", "%").replace(" ", "%")
        // The stored key is used as the table name in the query below, with "cc" as the default.
        hinoKey = preferences?.getString("hino", "cc")
        cursor = db.query(
            hinoKey,
            arrayOf("id", "titulo", "texto"),
            "texto like ? order by id",
            arrayOf("% $texto%"),
            null,
            null,
            null
        )
        Log.e("Jonas --", (cursor?.count ?: 0).toString())
        // With no matches, one placeholder row is built. moveToPosition(0) on an empty cursor just
        // returns false, and nothing is read from it. Tapping that row stores the hymn id that is
        // already saved.
        if (cursor != null && cursor!!.count == 0) {
            // No match: show a single result row pointing to the currently selected hymn
            resultCount = 1
            for (i in 0 until resultCount) {
                cursor!!.moveToPosition(i)
                titles.add(i, getString(R.string.resultado_hino))
                hinoNames.add(i, hinoKey ?: "cc")
                hinoIds.add(i, preferences?.getInt("hinoid", 1) ?: 1)
            }
        } else {
            resultCount = cursor?.count ?: 0
            for (i in 0 until resultCount) {
                cursor!!.moveToPosition(i)
                titles.add(i, cursor!!.getString(1) ?: "")
                hinoNames.add(i, hinoKey ?: "cc")
                // The id column is read as a string and parsed; a null value becomes 1.
                hinoIds.add(i, Integer.valueOf(cursor!!.getString(0) ?: "1"))
            }
        }
        // All the data the adapter needs is now in the lists, so the cursor and helper can be
        // closed here.
        cursor?.close()
        dbHelper?.close()
        Log.e("Jonas", "4")

        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // A GridLayoutManager with a span count of 1 lays the rows out as a plain vertical list.
        val layoutManager = GridLayoutManager(this, 1)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(
            this,
            layoutManager.orientation
        )
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)
        Log.e("MyActivity", "Clicked on item  $titles")
        findViewById<RecyclerView>(R.id.recyclerView).adapter =
            ResultAdapter(titles, this, { item: String, position: Int ->
                Log.e("MyActivity", "Clicked on item  $item at position $position")
                editor?.putString("hino", getHinoKey())
                // position indexes hinoIds directly, because it was filled in the same order as
                // the titles given to the adapter.
                editor?.putInt("hinoid", getHinoIds()[position])
                editor?.apply()
                // Asks the backup service to schedule a backup of the changed preferences.
                backupManager?.dataChanged()
                startActivity(Intent(this@CyrinexBuscaResultActivity, CyrinexMainActivity::class.java))
            })
        Log.e("Jonas", "5")
        if (!adCreated) {
            adView = AdView(this)

            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(R.id.adViewContainer)
                        .setBackgroundColor(Color.BLACK)
                }
            })
            findViewById<FrameLayout>(R.id.adViewContainer).addView(adView)

            // Loading waits for layout so that getAdSize can read the container's real width.
            findViewById<FrameLayout>(R.id.adViewContainer).viewTreeObserver.addOnGlobalLayoutListener {
                requestAdOnce(this@CyrinexBuscaResultActivity)
            }
        }
    }

    fun getHinoIds(): List<Int> {
        return hinoIds
    }

    fun getHinoKey(): String? {
        return hinoKey
    }

    override fun onDestroy() {
        dbHelper?.close()

        // adView is lateinit and is only assigned inside the adCreated branch, so it is checked
        // before use.
        if (::adView.isInitialized) {
            adView.destroy()
        }

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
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

    public override fun onResume() {
        super.onResume()
        if (::adView.isInitialized) {
            adView.resume()
        }
    }

    override fun onStop() {
        super.onStop()
        // The helper is closed here and again in onDestroy.
        dbHelper?.close()
    }
}
