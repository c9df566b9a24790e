package com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_pt_mulher.R

/**
 * The Bible topics on a screen of their own (the inbox's "temas" messages open it): the topics
 * tab, TemasFragment, with an up arrow.
 */
class TemasMainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = getSharedPreferences("Options", MODE_PRIVATE).getInt("modo", 0)
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.temas)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, TemasFragment()).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
