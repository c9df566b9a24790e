/*
 * Entry screen that reads the shared "Options" preferences, applies the stored theme mode, and
 * opens OracaoMainActivity when its floating action button is tapped. CyrinexTabMainActivity and
 * OracaoMainActivity read the same keys, so all these screens share one theme and ad setting.
 */
package com.pelnevio.igrejas

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import app.bible.ui.AppUtils
import locale.LocaleHelper
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_mulher.igrejas.R as IgrejasR
import com.google.android.material.floatingactionbutton.FloatingActionButton
import androidx.appcompat.app.AppCompatActivity

class IgrejasMainActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var mode = 0
    private var noAds: Boolean? = null
    private var version: String? = null
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        LocaleHelper.onAttach(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads",false)
        // A null preferences object falls back to mode 0, which skips the theme change below.
        mode = prefs?.getInt("modo",0) ?: 0
        version = prefs?.getString("versaob", getString(R.string.versaob))

        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(IgrejasR.layout.activity_igrejas_main)
        // Each tap starts a new OracaoMainActivity on top of this one.
        findViewById<FloatingActionButton>(R.id.igrejasFab).setOnClickListener { view ->
            startActivity(
                Intent(
                    this,
                    com.pelnevio.igrejas.OracaoMainActivity::class.java
                )
            )
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow is treated as a back press, returning to the previous screen.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
