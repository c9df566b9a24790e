/*
 * Shows the signed-in user's student list from the realtime database and lets them share an invite
 * link. onCreate applies the saved theme, sets up the grid and calls loadStudents. loadStudents
 * attaches a live listener that rebuilds the adapter on every change; the listener and its
 * reference are kept in fields so onDestroy can detach them. Tapping a student opens
 * SalListaAlunosAulasActivity with the student's key and name. The invite flow is asynchronous:
 * createInviteLink requests a short link, and onInviteUriReady stores it in inviteUri before
 * shareInvite reads that field, so shareInvite only has a link once that callback has run.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import app.lesson.UserListAdapter
import android.annotation.SuppressLint
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import app.bible.model.UserProfile
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import app.bible.ui.AppUtils

class SalListaAlunosActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from the "Options" preferences; 0 keeps the manifest theme and any value of
     * 1 or more is mapped through AppUtils.themeForMode.
     */
    private var modo: Int = 0
    private var compraNoAds: Boolean? = null
    private var versaoBiblia: String? = null
    /**
     * Written only by onInviteUriReady and read by shareInvite; it is null until the first link
     * request succeeds.
     */
    private var inviteUri: Uri? = null
    /**
     * The listener and the node it is attached to are stored together so that onDestroy can remove
     * exactly the listener that loadStudents added.
     */
    private var alunosRef: DatabaseReference? = null
    private var alunosListener: ValueEventListener? = null

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        this.prefsEditor = prefs?.edit()
        compraNoAds = prefs?.getBoolean("compra_noads", false)
        modo = prefs?.getInt("modo", 0)!!
        versaoBiblia = prefs?.getString("versaob", getString(R.string.versaob))
        val orientation = this.resources.configuration.orientation
        // setTheme has to run before setContentView, or the layout is inflated with the default
        // theme.
        if (modo >= 1) {
          setTheme(AppUtils.themeForMode(modo, true))
         }
        setContentView(R.layout.sal_lista_alunos)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // GridLayoutManager extends LinearLayoutManager, so one variable holds either grid: one
        // column in portrait and two in landscape, chosen from the orientation read once in
        // onCreate.
        var mLayoutManager: androidx.recyclerview.widget.LinearLayoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 1)
         if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
             mLayoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 2)
        }
        mLayoutManager.setOrientation(androidx.recyclerview.widget.LinearLayoutManager.VERTICAL)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).setLayoutManager(mLayoutManager)
        // The spinner stays visible until the listener's onDataChange or onCancelled hides it;
        // with no signed-in user loadStudents registers nothing, so it never hides.
        findViewById<android.widget.ProgressBar>(R.id.progressBar1).setVisibility(android.view.View.VISIBLE)
        loadStudents()
         if (compraNoAds == false){
         }
        // The ad banner stays hidden on this screen whatever the purchase state
        findViewById<com.google.android.gms.ads.AdView>(R.id.adView).setVisibility(android.view.View.GONE)
        // The accent-tinted cursor frame and inviteButton both start the same invite flow.
        findViewById<android.widget.FrameLayout>(R.id.cursor).setBackgroundColor(AppUtils.getThemeColor(this, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
        findViewById<android.widget.FrameLayout>(R.id.cursor).setOnClickListener {
            createInviteLink()
        }
        findViewById<android.widget.Button>(R.id.inviteButton).setOnClickListener {
           createInviteLink()
       }

    }

     override fun onResume() {
        super.onResume()
     }

    override fun onPause() {
        super.onPause()
    }

     override fun onDestroy() {
         // Without this removal the persistent listener would keep firing and touching views after
         // the activity is gone.
         alunosListener?.let { alunosRef?.removeEventListener(it) }
         super.onDestroy()
     }
    /**
     * Reads gep/users/<uid>/listaalunos for the signed-in user and does nothing when no user is
     * signed in.
     */
    fun loadStudents() {
        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
         var currentUser: FirebaseUser? = FirebaseAuth.getInstance().currentUser

        if (currentUser != null) {
            val ref = database.child("gep").child("users").child(currentUser.uid).child("listaalunos")
            alunosRef = ref
            // addValueEventListener delivers the current data once and then every later change, so
            // the list and adapter are rebuilt on each update, not patched.
            alunosListener = ref.addValueEventListener(object : ValueEventListener {
                 override fun onCancelled(databaseError: DatabaseError) {
                      findViewById<android.widget.ProgressBar>(R.id.progressBar1).setVisibility(android.view.View.GONE)
                }

                 override fun onDataChange(dataSnapshot: DataSnapshot) {
                     val lessons = ArrayList<UserProfile?>()
                    Log.v("Entrei", "3")
                    dataSnapshot.children

                        .forEach {
                            val userModel = it.getValue(UserProfile::class.java);
                            // The database key is not part of the stored object, so it is copied
                            // onto the model here; it becomes the "userkey" extra when the item is
                            // tapped.
                            userModel?.key = it.key
                            // Students whose cancelado flag is true, which the removal dialog in
                            // SalListaAlunosAulasActivity sets, are dropped; a missing flag counts
                            // as false.
                            if (userModel?.cancelado ?: false) {
                             } else {
                                 lessons += userModel
                             }
                         }
                     // The empty card appears only when no student survives the filter, including
                     // when the node has no children at all.
                     if (lessons.isEmpty()){
                         findViewById<CardView>(R.id.emptyCard).setVisibility(android.view.View.VISIBLE)
                       }else{
                         findViewById<CardView>(R.id.emptyCard).setVisibility(android.view.View.GONE)
                     }

                    val listView= findViewById<RecyclerView>(R.id.recyclerView)!!
                    listView.adapter = UserListAdapter(lessons, this@SalListaAlunosActivity, {itemDto: UserProfile?, position: Int ->

                         Log.e("MyActivity", "Clicked on item  ${itemDto?.displayName} at position $position")

                         val intent = Intent(this@SalListaAlunosActivity, SalListaAlunosAulasActivity::class.java)
                         // These extra names must match the ones
                         // SalListaAlunosAulasActivity.onCreate reads.
                         intent.putExtra("userkey",itemDto?.key)
                         intent.putExtra("nomealuno",itemDto?.displayName)

                         startActivity(intent)
                     })

                    findViewById<android.widget.ProgressBar>(R.id.progressBar1).setVisibility(android.view.View.GONE)
                }
            });
         }
    }

    @SuppressLint("StringFormatMatches")
    fun createInviteLink() {
        val user =  FirebaseAuth.getInstance().currentUser
        if(user!=null) {
            val link = "https://app-invite.example/?invitedby=${user.uid}"
            val dynamicLinksDomainUriPrefix = "https://app-links.example"
            val AndroidpackageName = "com.example.app"
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(link))
                    .setDomainUriPrefix(dynamicLinksDomainUriPrefix)
                    .setAndroidParameters(DynamicLink.AndroidParameters.Builder(AndroidpackageName).setMinimumVersion(752).build())
                    .setIosParameters(DynamicLink.IosParameters.Builder("com.example.app.ios").setAppStoreId("YOUR_APP_STORE_ID").setMinimumVersion("6.5.5").build())
                    .buildShortDynamicLink()
                    .addOnSuccessListener { shortDynamicLink ->
                        onInviteUriReady(shortDynamicLink)

                    }
        }
    }

     /**
      * Stores the short link before calling shareInvite, which reads it from the field rather than
      * from a parameter.
      */
     private  fun onInviteUriReady(h: ShortDynamicLink) {
        inviteUri = h.shortLink
        shareInvite()
    }
    @SuppressLint("StringFormatMatches")
    private fun shareInvite() {
         var currentUser: FirebaseUser? = FirebaseAuth.getInstance().currentUser
        val age = currentUser?.displayName
        // String.format renders a null display name as the text "null".
        val subject = String.format(getString(R.string.sal_convida_subject), age)
        val inviteMessage = inviteUri.toString()
        val msg = String.format(getString(R.string.sal_convida_corpo), inviteMessage)
        val msghtml = String.format(getString(R.string.sal_convida_corpo_html), inviteMessage)
        val intent = Intent()
        intent.setAction(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, msg)
        // The HTML body is added next to the plain text for apps that accept EXTRA_HTML_TEXT; the
        // declared type stays text/plain.
        intent.putExtra(Intent.EXTRA_HTML_TEXT, msghtml)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.type = "text/plain"

         startActivity(Intent.createChooser(intent, getString(R.string.sal_convite)))

    }
}
