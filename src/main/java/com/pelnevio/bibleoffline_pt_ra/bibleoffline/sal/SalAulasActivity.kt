/*
 * Shows a list of lessons in a RecyclerView and builds its contents according to the user type
 * passed in the "tipo" intent extra. For "Professor", fourteen fixed lesson entries are built on a
 * background thread and then bound to the list on the UI thread. For any other value, including
 * none, the screen listens to a Firebase Realtime Database node under the signed-in user's uid and
 * rebuilds the whole list on every change. In that case each lesson carries its stored ativo flag,
 * and a certificate entry follows the fourteenth lesson. Tapping an item opens
 * SalPerguntasActivity or CertificadoSal with extras taken from the parallel resource arrays.
 * onCreate must set up the layout manager and show the spinner before loadItems runs, and
 * onDestroy detaches the database listener.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import adapter.LessonAdapter
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import app.bible.model.GepModel
import app.bible.model.VideoItem
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.bible.ui.AppUtils

class SalAulasActivity : AppCompatActivity() {
    /**
     * Opened in onCreate. The erase-history dialog later reads "escolheumenu" from here and writes
     * through prefsEditor.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null

    private var compraNoAds: Boolean? = null
    /**
     * Read from the "modo" preference. It picks the activity theme in onCreate and decides whether
     * menu icons get tinted.
     */
    private var themeMode = 0
    private var versaoBiblia: String? = null
    /**
     * Set only from the "tipo" extra, so it stays null when the activity is started without
     * extras.
     */
    var userType: String? = null
        private set

    /**
     * Filled by loadItems and handed directly to LessonAdapter. The student branch clears and
     * refills it on every database callback.
     */
    private val itemList = ArrayList<VideoItem>()

    /**
     * Both fields are kept so onDestroy can remove exactly the listener that was registered.
     */
    private var tarefasRef: DatabaseReference? = null
    private var tarefasListener: ValueEventListener? = null

    /**
     * Returns the live list instance backing the adapter, not a snapshot.
     */
    fun getItemsList(): ArrayList<VideoItem> {
        return itemList
    }

    private fun loadItems() {
        setTitle(getString(R.string.sal_perguntas_aulas_professor))
        // These arrays are indexed by adapter position, so position 0 corresponds to lesson 1.
        val sal_titulos = resources.getStringArray(R.array.sal_titulos)
        val sal_nperguntas_prof = resources.getIntArray(R.array.sal_nperguntas_prof)
        val sal_nperguntas_aluno = resources.getIntArray(R.array.sal_nperguntas_aluno)
        val galleryPath = AppUtils.getBaseUrl()
        // Every item built below gets this same false value.
        val isSaved = false

        // A null userType does not equal "Professor", so it takes the student branch.
        if ((userType == "Professor")) {

            doAsync {
                // Each pass derives the id and cover from i; for example, i=3 gives "aula03",
                // ".../gep/aulas/3.jpg" and the title sal_titulos[2].
                for (i in 1..14) {
                    val item = VideoItem(
                        getString(R.string.sal_aula) + " " + i,
                        getString(R.string.sal_professor1),
                        sal_titulos[i - 1],
                        String.format("aula%02d", i),
                        "$galleryPath/gep/aulas/$i.jpg",
                        isSaved
                    )
                    // All fourteen items are added before uiThread runs, so the adapter only ever
                    // sees the finished list.
                    itemList.add(item)
                }

                // View lookup and adapter binding have to happen on the main thread, not inside
                // doAsync.
                uiThread {

                    val rvsal = findViewById<RecyclerView>(R.id.recyclerView)

                    rvsal.adapter = LessonAdapter(
                        itemList, this@SalAulasActivity
                    ) { itemDto: VideoItem, position: Int ->
                        Log.e("MyActivity", "Clicked on item  " + itemDto.tituloLabel + " at position " + position)

                        val i = Intent(this@SalAulasActivity, SalPerguntasActivity::class.java)
                        // Builds a numbered title; position 0 becomes "1. " followed by the first
                        // entry of sal_titulos.
                        i.putExtra("EXTRA_SAL_TITLE", ((position + 1).toString() + ". " + sal_titulos[position].toString()))
                        i.putExtra("EXTRA_SAL_ITEM", itemDto.videoID)
                        i.putExtra("EXTRA_SAL_URL", itemDto.capaImageURL)
                        // The teacher branch reads its question count from the teacher array.
                        i.putExtra("EXTRA_SAL_PER", (sal_nperguntas_prof[position]))
                        i.putExtra("EXTRA_SAL_TIPO", userType)

                        startActivity(i)
                    }

                    // Hides the spinner that onCreate made visible.
                    findViewById<ProgressBar>(R.id.progressBar)!!
                        .setVisibility(View.GONE)
                }
            }

        } else {
            setTitle(getString(R.string.sal_perguntas_aulas_aluno))
            val database =
                FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")

            // Reads the per-user node at gep/tarefas/<uid>.
            tarefasRef = database.getReference("")
                .child("gep").child("tarefas")
                .child(FirebaseAuth.getInstance().currentUser?.uid.toString())
            // A value listener fires once with the current data and again on every later change,
            // so the list below can be rebuilt many times.
            tarefasListener = tarefasRef!!.addValueEventListener(
                    object : ValueEventListener {
                        // On cancellation only the spinner is hidden, and itemList keeps whatever
                        // it last held.
                        override fun onCancelled(error: DatabaseError) {
                            findViewById<ProgressBar>(R.id.progressBar)!!
                                .setVisibility(View.GONE)
                        }

                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            // i numbers the children in snapshot order starting at 1 and selects
                            // the matching title and cover.
                            var i = 1
                            // Clearing first stops a repeated callback from appending duplicate
                            // entries.
                            itemList.clear()

                            for (postSnapshot in dataSnapshot.children) {

                                val mGepModelo = postSnapshot.getValue(GepModel::class.java)

                                // The child's ativo flag is passed as the seventh argument, unlike
                                // the teacher items.
                                val item = VideoItem(
                                    getString(R.string.sal_aula) + " " + i,
                                    getString(R.string.sal_aluno1),
                                    sal_titulos[i - 1],
                                    String.format("aula%02d", i),
                                    "$galleryPath/gep/aulas/$i.jpg",
                                    isSaved,
                                    mGepModelo!!.ativo!!

                                )
                                itemList.add(item)
                                // after the last lesson, add the certificate entry
                                if (String.format("aula%02d", i).contentEquals("aula14")) {
                                    // A missing certificado value counts as false.
                                    val certificadoSal = if ((mGepModelo.certificado) != null) {
                                        mGepModelo.certificado!!
                                    } else {
                                        false
                                    }
                                    val item2 = VideoItem(
                                        getString(R.string.sal_certificado),
                                        getString(R.string.sal_aluno1),
                                        getString(R.string.sal_certificao_conclusao),
                                        "certificado",
                                        "$galleryPath/gep/aulas/15.jpg",
                                        isSaved,
                                        certificadoSal
                                    )

                                    itemList.add(item2)
                                }
                                i++

                            }

                            System.out.print("Entrei no certificado 1")

                            // A new adapter is attached on every data change rather than updating
                            // the old one.
                            val rv = findViewById<RecyclerView>(R.id.recyclerView)

                            rv.adapter = LessonAdapter(
                                itemList, this@SalAulasActivity
                            ) { itemDto: VideoItem, position: Int ->
                                if (itemDto.viewAtivo) {


                                    // Position 14 is the certificate entry; positions 0 to 13 are
                                    // lessons 1 to 14.
                                    if (position == 14) {
                                        val i =
                                            Intent(this@SalAulasActivity, CertificadoSal::class.java)
                                        i.putExtra("tipo", true)
                                        startActivity(i)
                                    } else {

                                        val i = Intent(
                                            this@SalAulasActivity,
                                            SalPerguntasActivity::class.java
                                        )
                                        i.putExtra(
                                            "EXTRA_SAL_TITLE",
                                            ((position + 1).toString() + ". " + sal_titulos[position].toString())
                                        )
                                        i.putExtra("EXTRA_SAL_ITEM", itemDto.videoID)
                                        i.putExtra("EXTRA_SAL_URL", itemDto.capaImageURL)
                                        i.putExtra(
                                            "EXTRA_SAL_PER",
                                            (sal_nperguntas_aluno[position])
                                        )
                                        i.putExtra("EXTRA_SAL_TIPO", userType)
                                        startActivity(i)
                                    }
                                }
                            }

                            findViewById<ProgressBar>(R.id.progressBar)!!
                                .setVisibility(View.GONE)


                        }
                    })


        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Used in the erase-history dialog to report that preferences changed.
        backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.run { edit() }

        compraNoAds = prefs?.getBoolean("compra_noads", false)
        themeMode = prefs!!.getInt("modo", 0)
        versaoBiblia = prefs?.getString("versaob", getString(R.string.versaob))

        // The theme is applied before setContentView so the inflated layout uses it.
        if (themeMode >= 1) {
            setTheme(AppUtils.themeForMode(themeMode, true))
        }

        setContentView(R.layout.activity_profetizando_main)

        val extras = intent.extras

        if (extras != null) {
            // "Professor" is the fallback only when extras exist but lack "tipo".
            userType = extras.getString("tipo", "Professor")


        }



        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)

        // Uses one column in portrait and two in landscape; GridLayoutManager extends
        // LinearLayoutManager, so both fit this variable.
        var layoutManager: LinearLayoutManager = GridLayoutManager(this, 1)

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = GridLayoutManager(this, 2)
        }


        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

        // Shown here and hidden by whichever branch of loadItems finishes, or by onCancelled.
        findViewById<ProgressBar>(R.id.progressBar)!!
            .setVisibility(View.VISIBLE)


        loadItems()


    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()

    }

    override fun onDestroy() {
        // Only the student branch registers a listener; removing it keeps database callbacks from
        // reaching a destroyed activity.
        tarefasListener?.let { tarefasRef?.removeEventListener(it) }
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.history, menu)

        // In light themes each icon is tinted white; mutate() keeps the tint from spreading to
        // other users of the same drawable.
        if (AppUtils.lightTema(themeMode)) {

            for (i in 0..menu.size() - 1) {
                val item = menu.getItem(i)
                val drawable = item.getIcon()
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.white
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }

        // Erase-history stays visible only for exactly "Aluno", so a null or "Professor" type
        // hides it.
        if (userType != "Aluno") {

            menu.findItem(R.id.erasehistory).setVisible(false)

        }

        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.getItemId()) {
            R.id.erasehistory -> {

                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.sal_remover_title))
                    .setMessage(getString(R.string.sal_remover_message))
                    .setPositiveButton(
                        getString(R.string.sal_remover),
                        DialogInterface.OnClickListener { di, i ->
                            prefsEditor?.putBoolean("sal_aluno", false)
                            prefsEditor?.apply()

                            backupManager?.dataChanged()

                            // A missing preference counts as 1 and leads to the drawer home
                            // screen; any other stored value leads to YourAppMainActivity.
                            val mEscolheuPreferencia = prefs?.getInt("escolheumenu", 1) ?: 1

                            var intent: Intent = Intent(
                                applicationContext, YourAppMainActivity::class.java
                            )
                            if (mEscolheuPreferencia == 1) {
                                intent = Intent(
                                    applicationContext,
                                    YourAppMainActivityDrawer::class.java
                                )
                            }

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                            startActivity(intent)


                        })
                    .setNegativeButton(
                        getString(android.R.string.cancel),
                        object : DialogInterface.OnClickListener {
                            // Does nothing; the dialog dismisses itself when the button is
                            // pressed.
                            override fun onClick(di: DialogInterface, i: Int) {
                            }
                        })
                    .show()



                // Returning true marks the menu event as handled.
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
