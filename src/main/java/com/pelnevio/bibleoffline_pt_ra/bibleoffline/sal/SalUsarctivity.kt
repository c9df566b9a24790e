/*
 * Shows usage instructions for the student or the teacher in the shared text layout, chosen by the
 * "tipoID" extra. The title comes from R.array.sal_menu_titulos at that index, and the body from
 * one of two strings.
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
 * "Como usar" of the study room, from the SalMainActivity menu: extra "tipoID" 0 for the student,
 * 1 for the teacher (the positions of R.array.sal_menu_titulos).
 */
class SalUsarctivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = getSharedPreferences("Options", MODE_PRIVATE).getInt("modo", 0)
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.activity_screen_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // An absent extra means 0, the student view.
        val tipoID = intent.getIntExtra("tipoID", 0)
        // tipoID indexes the array directly, so it must lie within the array's bounds; for
        // example, 1 picks the second title.
        findViewById<TextView>(R.id.screen_title).text = resources.getStringArray(R.array.sal_menu_titulos)[tipoID]
        findViewById<TextView>(R.id.screen_text).text =
                getString(if (tipoID == 1) R.string.sal_usar_professor else R.string.sal_usar_aluno)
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
