/*
 * Shows a tabbed screen, titled from relogiooracao, whose pages come from
 * app.sections.SectionsPagerAdapter, after reading the same "Options" preferences and theme mode
 * as the other activities. Toolbar setup is wrapped so that a failure there does not stop the
 * pager and the floating action button from being wired up; the button opens AddEditSalaActivity.
 */
package com.pelnevio.igrejas

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import app.bible.ui.AppUtils
import locale.LocaleHelper
import app.sections.SectionsPagerAdapter
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_mulher.igrejas.R as IgrejasR
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

class OracaoMainActivity : AppCompatActivity() {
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
        mode = prefs?.getInt("modo",0) ?: 0
        version = prefs?.getString("versaob", getString(R.string.versaob))

        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        // The theme chosen above is already in place before this inflation, so the toolbar and
        // tabs use it.
        setContentView(IgrejasR.layout.activity_cadastro_igreja)
        // Any exception from finding the toolbar or configuring the action bar is caught here,
        // which leaves the activity without a title or up arrow.
        try {

            setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
            supportActionBar?.apply {
                title = getString(IgrejasR.string.relogiooracao)
                // The up arrow shown here is handled in onOptionsItemSelected under
                // android.R.id.home.
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)

            }
        }catch (e:Exception){
            // The screen works without the action bar setup
        }

        val sectionsPagerAdapter = SectionsPagerAdapter(this, supportFragmentManager)
        val viewPager: ViewPager = findViewById(IgrejasR.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(IgrejasR.id.tabs)
        // setupWithViewPager builds one tab per adapter page from its page titles and keeps the
        // selected tab in step with swipes.
        tabs.setupWithViewPager(viewPager)

        findViewById<FloatingActionButton>(IgrejasR.id.fab).setOnClickListener { view ->
            startActivity(
                Intent(
                    this,
                    com.pelnevio.igrejas.AddEditSalaActivity::class.java
                )
            )
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow goes through onBackPressed, so it leaves this screen the same way as
            // the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
