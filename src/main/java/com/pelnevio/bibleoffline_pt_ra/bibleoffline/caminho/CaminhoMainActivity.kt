/*
 * Shows the lessons of a course as a list and opens the chosen lesson's screen. Each time the
 * screen resumes, loadLessons rebuilds the shared items list from string resources, with only
 * lesson 0 enabled. It then attaches a Firebase listener under cp/tarefas/<uid>, which sets each
 * item's enabled flag from the stored data and refreshes the adapter. Taps on disabled items are
 * ignored. onPause detaches the listener, so each pause and resume pair gives one active listener
 * at a time.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho

import adapter.LessonAdapter
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import app.bible.model.GepModel
import app.bible.model.VideoItem
import app.bible.ui.AppUtils

class CaminhoMainActivity : AppCompatActivity() {
    var adapter: LessonAdapter? = null

    // SharedPreferences objects
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    var modo = 0
    var noAds: kotlin.Boolean? = null
    var versaoBiblia: String? = null
    private var tipo: String? = null
    private var tarefasRef: DatabaseReference? = null
    /**
     * Kept with tarefasRef so onPause can remove exactly the listener that loadLessons attached.
     */
    private var tarefasListener: ValueEventListener? = null

    /**
     * Shared by loadLessons and the Firebase callback: list position equals lesson number, which
     * is also the id the click callback receives.
     */
    val items = ArrayList<VideoItem>()

    /**
     * Load the list of lessons to teach
     */
    private fun loadLessons() {
        setTitle(getString(R.string.cp_menu))
        val cpTitulos = resources.getStringArray(R.array.cp_titulos)
        val salPerguntasProfArray = resources.getIntArray(R.array.sal_nperguntas_prof)
        val salPerguntasAlunoArray = resources.getIntArray(R.array.sal_nperguntas_aluno)
        val basePath = AppUtils.getBaseUrl()
        setTitle(getString(R.string.cp_menu))
        var i = 0
        // Only the first lesson (i == 0) starts enabled until Firebase reports otherwise.
        var viewAtivo = true
        items.clear()
        for (title in cpTitulos) {
            if (i > 0) {
                viewAtivo = false
            }
            val aulaParte = getString(R.string.sal_aula) + " " + i
            // For example, i = 3 gives "aula03", later passed on as EXTRA_SAL_ITEM.
            val idString = String.format("aula%02d", i)
            // For example, i = 3 gives "<base>/caminhoperfeito/3.jpg".
            val capaURL = "$basePath/caminhoperfeito/$i.jpg"
            val item =
                VideoItem(aulaParte, "", title, idString, capaURL, false, viewAtivo)
            items.add(item)
            i++
        }
        // The callback uses id directly as an index into cpTitulos and salPerguntasAlunoArray.
        adapter = LessonAdapter(items, this) { item, id ->
            if(item.viewAtivo) {
                when(id) {
                    // Lesson 0 opens the introduction, and lesson 15 opens the certificate screen
                    // with a boolean "tipo" extra.
                    0   -> {
                        val introIntent = Intent(this@CaminhoMainActivity, CaminhoIntroducaoActivity::class.java)
                        startActivity(introIntent)
                    }
                    15  -> {
                        val introIntent = Intent(this@CaminhoMainActivity, CaminhoCertificadoActivity::class.java)
                        introIntent.putExtra("tipo", true)
                        startActivity(introIntent)
                    }
                    else-> {
                        val salIntent = Intent(this@CaminhoMainActivity, CaminhoPerguntasActivity::class.java)
                        salIntent.putExtra("EXTRA_SAL_TITLE", "$id. " + cpTitulos[id])
                        salIntent.putExtra("EXTRA_SAL_ITEM", item.videoID)
                        salIntent.putExtra("EXTRA_SAL_URL", item.capaImageURL)
                        // CaminhoPerguntasActivity adds 2 to this count for the instruction and
                        // conclusion tabs.
                        salIntent.putExtra("EXTRA_SAL_PER", salPerguntasAlunoArray[id])
                        // "Aluno" selects the instruction, item and conclusion tab layout in
                        // CaminhoPerguntasActivity.
                        salIntent.putExtra("EXTRA_SAL_TIPO", "Aluno")

                        startActivity(salIntent)
                    }
                }

            }
        }

        findViewById<RecyclerView>(R.id.gep_recycler_view).adapter = adapter
        // Stays visible until the listener reports data or is cancelled.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = VISIBLE

        val database =
            FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
        val mAuth = FirebaseAuth.getInstance()
        val users = mAuth.currentUser

        // With no signed-in user, users?.uid is null, and toString() turns it into the literal
        // child name "null".
        tarefasRef = database.child("cp").child("tarefas").child(users?.uid.toString())
        // addValueEventListener fires once with the current data and again on every later change,
        // until it is removed in onPause.
        tarefasListener = tarefasRef!!.addValueEventListener(object :
            ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = GONE
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                var contador = 0
                for (post in dataSnapshot.children) {
                    val gep: GepModel? = post.getValue(GepModel::class.java)
                    // Children are matched to items by iteration order. Index 0 is always forced
                    // on, and the others are on only when ativo is true, so a child that does not
                    // parse gives false.
                    if(contador ==0) items[contador].viewAtivo = true else items[contador].viewAtivo = gep?.ativo ?: false

                    print(items[contador].viewAtivo)
                    contador += 1
                }
                //Certificado
                print("Entrei no certificado " +1)

                // Refreshes the list once, after all flags in this snapshot are applied.
                adapter?.notifyDataSetChanged()
                findViewById<ProgressBar>(R.id.progress_bar).visibility = GONE
            }
        })


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()

        noAds = prefs?.getBoolean("compra_noads", false)
        // prefs was assigned just above, so the !! cannot fail here.
        modo = prefs!!.getInt("modo", 0)
        versaoBiblia = prefs?.getString("versaob", getString(R.string.versaob))

        // The theme is set before setContentView so that the inflated views use it.
        if (modo >= 1)
            setTheme(AppUtils.themeForMode(modo, true))
        setContentView(R.layout.activity_profetizando_main)
        val extras = intent.extras
        if(extras!=null)
        {
            tipo = extras.getString("tipo","Professor")
        }
        tipo = "Aluno"

        findViewById<RecyclerView>(R.id.gep_recycler_view).setHasFixedSize(true)

        // One column in portrait and two in landscape, both scrolling vertically.
        var gridLayoutManager: LinearLayoutManager = GridLayoutManager(this, 1) as LinearLayoutManager
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager = GridLayoutManager(this, 2) as LinearLayoutManager
        }
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.gep_recycler_view).layoutManager = gridLayoutManager
        findViewById<ProgressBar>(R.id.progress_bar).visibility = VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Stops updates while paused. onResume rebuilds the items and attaches a new listener.
        tarefasListener?.let { tarefasRef?.removeEventListener(it) }
        tarefasListener = null
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes enabled lessons after the user returns from a
        // lesson.
        loadLessons()
    }
}
