/*
 * Reads all the answers a student saved for one lesson in a single database fetch and lists them
 * as plain text. onCreate themes and inflates the shared text screen, takes the student and lesson
 * keys from the intent and queries that respostas node. onDataChange joins each child's key and
 * script into text blocks. Both callbacks hide the progress bar.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.pelnevio.bibleoffline_pt_mulher.R

/**
 * A student's answers to one lesson, for the teacher (SalListaAlunosAulasActivity): extras
 * "userkey" (the student) and "aulakey" (the lesson). Reads gep/tarefas/<userkey>/<aulakey>/respostas,
 * where each question's answer is in "script" (as NoteListAdapter writes it).
 */
class SalRepostasAlunosActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = getSharedPreferences("Options", MODE_PRIVATE).getInt("modo", 0)
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.activity_screen_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Absent keys fall back to empty strings before they enter the path.
        val userKey = intent.getStringExtra("userkey") ?: ""
        val aulaKey = intent.getStringExtra("aulakey") ?: ""
        val text = findViewById<TextView>(R.id.screen_text)
        val progress = findViewById<ProgressBar>(R.id.screen_progress)
        findViewById<TextView>(R.id.screen_title).text = getString(R.string.sal_respostas_titulo)
        findViewById<Button>(R.id.screen_button).setOnClickListener { finish() }
        progress.visibility = View.VISIBLE

        FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                .child("gep").child("tarefas").child(userKey).child(aulaKey).child("respostas")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        val answers = StringBuilder()
                        // With no ordering requested, children arrive sorted by key, so the
                        // answers are listed in key order rather than in the order they were
                        // saved.
                        for (answer in dataSnapshot.children) {
                            // An answer without a string script is skipped rather than shown
                            // blank.
                            val script = answer.child("script").getValue(String::class.java) ?: continue
                            // Each block is the question key, a newline, the answer and a blank
                            // line; for example, key "p1" with script "Sim" adds "p1\nSim\n\n".
                            answers.append(answer.key).append("\n").append(script).append("\n\n")
                        }
                        // trim drops the trailing blank line of the last block; when no answer has
                        // a script, the empty-state string is shown instead.
                        text.text = if (answers.isEmpty()) getString(R.string.sal_respostas_vazio) else answers.toString().trim()
                        progress.visibility = View.GONE
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        // On failure only the bar is hidden, and the text view keeps whatever it
                        // held from the layout.
                        progress.visibility = View.GONE
                    }
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
