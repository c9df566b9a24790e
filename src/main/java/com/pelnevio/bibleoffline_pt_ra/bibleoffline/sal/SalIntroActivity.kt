/*
 * Shows a fixed study-room introduction in the shared text layout, themed by the "modo" preference
 * before inflation. The bottom button and the Up arrow both just finish the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_pt_mulher.R

/**
 * Introduction to the Bible study room (SAL), opened by a "/gepsal/" link (YourAppMainActivity).
 */
class SalIntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = getSharedPreferences("Options", MODE_PRIVATE).getInt("modo", 0)
        // A mode of 1 or more applies its theme before the layout is inflated.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.activity_screen_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Both texts are static resources, so nothing here depends on intent extras.
        findViewById<TextView>(R.id.screen_title).text = getString(R.string.sal_introducao)
        findViewById<TextView>(R.id.screen_text).text = getString(R.string.sal_intro_texto)
        findViewById<Button>(R.id.screen_button).setOnClickListener { finish() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow only finishes the activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
