/*
 * Shows one student's lessons plus an extra certificate entry, and lets the teacher remove the
 * student. The student's key and name come from the intent extras set by SalListaAlunosActivity.
 * loadLessons reads gep/tarefas/<studentKey> once and appends a VideoItem per child to the lessons
 * field, which the adapter and the click callback read through the getters. Tapping an item opens
 * either the answers screen or the certificate, depending on its position. The menu's remove
 * action marks the student as cancelled in the teacher's list and clears the student's referred_by
 * link, then leaves the screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import app.lesson.StudentLessonAdapter
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import app.bible.model.GepModel
import app.bible.model.VideoItem
import app.bible.ui.AppUtils

class SalListaAlunosAulasActivity : AppCompatActivity() {
    private var currentUser: FirebaseUser? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var modo: Int = 0
    private var compraNoAds: Boolean? = null
    private var versaoBiblia: String? = null
    /**
     * Filled only by loadLessons and never cleared, so each call appends to what is already there.
     */
    private val lessons: ArrayList<VideoItem> = ArrayList()
    /**
     * Both stay empty strings when the activity is started without the expected extras.
     */
    private  var studentKey: String=""
    private  var studentName: String=""

    fun getStudentName(): String {
      return studentName
    }
    fun getLessons(): ArrayList<VideoItem> {
        return lessons
    }
    fun getStudentKey(): String {
        return studentKey
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        this.prefsEditor = prefs?.edit()
        compraNoAds = prefs?.getBoolean("compra_noads", false)
        modo = prefs?.getInt("modo", 0)!!
        versaoBiblia = prefs?.getString("versaob", getString(R.string.versaob))
        if (modo >= 1) {
          setTheme(AppUtils.themeForMode(modo, true))
         }
        val orientation = this.resources.configuration.orientation
        setContentView(R.layout.activity_profetizando_main)
        // The keys "userkey" and "nomealuno" must match those put by SalListaAlunosActivity.
        intent.extras?.let {
            studentKey = it.getString("userkey","")
            studentName= it.getString("nomealuno","")
         }
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).setHasFixedSize(true)

        var mLayoutManager: androidx.recyclerview.widget.LinearLayoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 1)
         if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
             mLayoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 2)
        }
        mLayoutManager.setOrientation(androidx.recyclerview.widget.LinearLayoutManager.VERTICAL)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).setLayoutManager(mLayoutManager)
        findViewById<android.widget.ProgressBar>(R.id.progressBar1).setVisibility(android.view.View.VISIBLE)
        loadLessons()

    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.history, menu)
        // On light themes every menu icon is tinted white; mutate() gives each icon its own
        // drawable state, so the tint does not spread to other uses of the same drawable.
        var mode = AppUtils.lightTema(modo)
        if (mode){
            val n = menu.size()
            for (i in 0 until n) {
                val item = menu.getItem(i)
                val icon = item.icon
                if (icon != null) {
                    icon.mutate()
                    icon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
        return true
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    /**
     * Uses a single-value read, so the list reflects the data at load time and later database
     * changes are not shown.
     */
    fun loadLessons() {
        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
        currentUser = FirebaseAuth.getInstance().currentUser
        var images_base_url = AppUtils.getBaseUrl()
        if (currentUser != null) {
            // Lesson titles are matched to children by order, so the array needs at least as many
            // entries as there are children.
            val myClass2 = this.getResources().getStringArray(R.array.sal_titulos)
            database.child("gep").child("tarefas").child(getStudentKey()) .addListenerForSingleValueEvent(object : com.google.firebase.database.ValueEventListener {
                 override fun onCancelled(databaseError: com.google.firebase.database.DatabaseError) {
                      findViewById<android.widget.ProgressBar>(R.id.progressBar1).setVisibility(android.view.View.GONE)
                }

                 override fun onDataChange(dataSnapshot: DataSnapshot) {
                    Log.v("Entrei", "3")
                    // indici is a 1-based counter: the third child gets title myClass2[2] and
                    // image /gep/aulas/3.jpg.
                    var indici:Int=0
                    dataSnapshot.children
                        .forEach {
                            val userModel = it.getValue(GepModel::class.java);

                            indici += 1
                            // The ativo flag is force-unwrapped, so every child must map to a
                            // GepModel with ativo set; the student key is stored on every item.
                            getLessons().add(VideoItem(it.key,getStudentKey(),myClass2[indici-1],it.key,images_base_url+"/gep/aulas/"+indici+".jpg",userModel?.ativo!!))
                            // The certificate is listed as an extra entry after lesson 14
                            if (it.key?.contentEquals ("aula14")!!){
                                    if (userModel?.certificado ?: false){
                                        getLessons().add(VideoItem("aula15",getStudentKey(),getString(R.string.sal_certificado),"aula15",images_base_url+"/gep/aulas/15.jpg",true))

                                       }else{
                                        getLessons().add(VideoItem("aula15",getStudentKey(),getString(R.string.sal_certificado),"aula15",images_base_url+"/gep/aulas/15.jpg",false))

                                    }
                             }

                          }
                    val listView= findViewById<RecyclerView>(R.id.recyclerView)!!
                    // The position decides the target screen, not the key: with aula1 to aula14 at
                    // positions 0 to 13, the certificate at position 14 opens CertificadoSal.
                    listView.adapter = StudentLessonAdapter(this@SalListaAlunosAulasActivity.getLessons(),this@SalListaAlunosAulasActivity, {itemDto: VideoItem, position: Int ->

                         Log.e("MyActivity", "Clicked on item  ${itemDto.videoID} at position $position")
                         if (position<14){
                             val intent = Intent(this@SalListaAlunosAulasActivity, SalRepostasAlunosActivity::class.java)
                          // The answers screen gets the student key from the item and the lesson
                          // key from its videoID.
                          intent.putExtra("userkey",itemDto.commentLabel)
                          intent.putExtra("aulakey",itemDto.videoID)

                         startActivity(intent)
                         } else{   val intent = Intent(this@SalListaAlunosAulasActivity, com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.CertificadoSal::class.java)
                             intent.putExtra("tipo",false)
                             intent.putExtra("nomeAluno",this@SalListaAlunosAulasActivity.getStudentName())
                             intent.putExtra("userkey",itemDto.commentLabel)
                             startActivity(intent)
                        }
                     })
                    // The spinner is hidden only after the adapter is set, or in onCancelled.
                    findViewById<android.widget.ProgressBar>(R.id.progressBar1).setVisibility(android.view.View.GONE)
                }
            });
         }
    }

    /**
     * Only erasehistory is handled here; every other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.erasehistory -> {
                val builder = AlertDialog.Builder(this@SalListaAlunosAulasActivity).setTitle(getString(R.string.sal_remover_alun_title));
                 val s2 = String.format(getString(R.string.sal_remover_alun_message), this.getStudentName());
                 builder.setMessage(s2).setPositiveButton(getString(R.string.sal_remover),
                        DialogInterface.OnClickListener { dialog, id ->
                            val reference = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                            // currentUser is set in loadLessons; if it is null neither write runs,
                            // but the screen is still closed.
                            this.currentUser?.let {
                                it.uid?.let { uid ->
                                    reference.child("gep").child("users").child(uid).child("listaalunos").child(this.getStudentKey()).child("cancelado").setValue(true)
                                    // Deletes referred_by under the student's own user node, which
                                    // is separate from the teacher's list entry above.
                                    reference.child("gep").child("users").child(this.getStudentKey()).child("referred_by").removeValue()
                                }
                            }

                            // The writes are not awaited, so the screen closes before either one
                            // is confirmed.
                            onBackPressed()
                         }).setNegativeButton(getString(android.R.string.cancel),
                        DialogInterface.OnClickListener { dialog, id ->

                         }).show();



                return true
            }
            else -> return super.onOptionsItemSelected(item)

        }

    }
}
