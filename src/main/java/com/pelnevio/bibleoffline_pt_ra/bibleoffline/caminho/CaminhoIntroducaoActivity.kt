/*
 * Shows a fixed introduction text in the shared single-text layout. The theme comes from the
 * "modo" preference, the title from the course menu string and the heading from the first entry of
 * R.array.cp_titulos. A button just closes the screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_pt_mulher.R

/**
 * The introduction of the "Caminho Perfeito" course: the first entry of CaminhoMainActivity's
 * lesson list (R.array.cp_titulos[0]).
 */
class CaminhoIntroducaoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = getSharedPreferences("Options", MODE_PRIVATE).getInt("modo", 0)
        // Any mode of 1 or more switches the theme; the switch has to come before setContentView
        // to take effect.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.activity_screen_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.cp_menu)

        // Index 0 of the array is read, so the array must hold at least one entry or this line
        // throws.
        findViewById<TextView>(R.id.screen_title).text = resources.getStringArray(R.array.cp_titulos)[0]
        findViewById<TextView>(R.id.screen_text).text = getString(R.string.cp_introducao_texto)
        findViewById<Button>(R.id.screen_button).setOnClickListener { finish() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow finishes, returning to whatever screen started this one.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
