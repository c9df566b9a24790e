/*
 * Loads one question's teacher comment from Firebase Realtime Database once and shows it in the
 * shared text screen. onCreate applies the theme, reads the lesson and question ids from the
 * intent, shows the progress bar and attaches a single-value listener. Either callback sets the
 * text and hides the progress bar. An empty result and a failed read show the same empty-state
 * string.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.bible.model.GepModel
import app.bible.ui.AppUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.pelnevio.bibleoffline_pt_mulher.R

/**
 * The teacher's notes on a question ("Anotações" of the lesson questions): extras "aulaid" (the
 * lesson) and "perguntaid" (the question). Shows the "comentario" of
 * gep/aulas/<aulaid>/perguntas/<perguntaid>, the node QuestionsFragment reads.
 */
class SalComentariosProfActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = getSharedPreferences("Options", MODE_PRIVATE).getInt("modo", 0)
        // Any mode of 1 or more applies its theme, before setContentView so the views use it.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.activity_screen_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Absent extras fall back to empty strings rather than null before they enter the database
        // path.
        val aulaId = intent.getStringExtra("aulaid") ?: ""
        val perguntaId = intent.getStringExtra("perguntaid") ?: ""
        val text = findViewById<TextView>(R.id.screen_text)
        val progress = findViewById<ProgressBar>(R.id.screen_progress)
        findViewById<TextView>(R.id.screen_title).text = getString(R.string.sal_anotacoes)
        findViewById<Button>(R.id.screen_button).setOnClickListener { finish() }
        // The bar stays visible until one of the two callbacks below runs.
        progress.visibility = View.VISIBLE

        // addListenerForSingleValueEvent fires once with the current value and then detaches, so
        // later edits to the comment do not update this screen.
        FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                .child("gep").child("aulas").child(aulaId).child("perguntas").child(perguntaId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // The whole question node is mapped to GepModel and only its comentario is
                        // used; a missing node yields a null model and so the empty-state text.
                        val comentario = dataSnapshot.getValue(GepModel::class.java)?.comentario
                        // null and "" both count as no comment.
                        text.text = if (comentario.isNullOrEmpty()) getString(R.string.sal_comentarios_vazio) else comentario
                        progress.visibility = View.GONE
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        // A cancelled read, for example one refused by the database rules, shows
                        // the same text as a question without a comment.
                        text.text = getString(R.string.sal_comentarios_vazio)
                        progress.visibility = View.GONE
                    }
                })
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
