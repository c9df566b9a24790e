/*
 * Fills the shared text screen from intent extras. It shows a fixed heading, then a body that
 * joins a sentence formatted with the book and chapter and, after a blank line, the count of
 * chapters read. The bottom button and the Up arrow both close it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_pt_mulher.R

/**
 * Shown when a chapter has just been marked read (VerseAdapter, MainSplitFragment): extras "livro"
 * (book name), "cap" (chapter) and "readtotal" (chapters of that book read so far).
 */
class CheckViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = getSharedPreferences("Options", MODE_PRIVATE).getInt("modo", 0)
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.activity_screen_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Missing extras fall back to an empty book name, chapter 1 and a total of 0, so the
        // format strings always get values.
        val livro = intent.getStringExtra("livro") ?: ""
        val cap = intent.getIntExtra("cap", 1)
        val readTotal = intent.getIntExtra("readtotal", 0)
        findViewById<TextView>(R.id.screen_title).text = getString(R.string.check_view_titulo)
        // For example, livro "João", cap 3 and readTotal 5 give the first formatted sentence with
        // João and 3, a blank line, then the total sentence with 5.
        findViewById<TextView>(R.id.screen_text).text =
                getString(R.string.check_view_texto, livro, cap) + "\n\n" + getString(R.string.check_view_total, readTotal)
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
