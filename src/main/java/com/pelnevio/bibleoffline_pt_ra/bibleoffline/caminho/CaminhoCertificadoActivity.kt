/*
 * Shows a completion certificate on screen and lets the user share it as an image. onCreate
 * applies the saved theme mode, binds the certificate views and reads three intent extras: a
 * "tipo" flag, a student name and a user key. When the flag is true, it first reads the referrer's
 * id and then that referrer's questionnaire name from Firebase before showing the certificate;
 * otherwise it shows the certificate at once. showCertificate reveals the text, stamps today's
 * date, loads the background image and opens a name dialog whose OK button copies both names onto
 * the certificate. The share menu item renders the layout to a PNG and sends it through a
 * FileProvider URI.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho

import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Picasso


import app.bible.ui.AppUtils

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CaminhoCertificadoActivity : AppCompatActivity() {

    private lateinit var preferences: SharedPreferences
    private lateinit var preferencesEditor: SharedPreferences.Editor



    /**
     * Theme mode read from the "Options" preferences under "modo". 0 keeps the default theme; 1 or
     * more selects a theme through AppUtils.themeForMode. It also decides whether menu icons are
     * tinted white.
     */
    private var mode = 0


    private lateinit var    backupManager: BackupManager
    /**
     * Assigned from the "userkey" extra only when the intent carries extras. The baptism switch
     * that reads it can only appear through that same branch, so it is set before updateBaptism
     * runs.
     */
    private lateinit  var    studentId        : String

    /**
     * Id of the referring user from gep/users/<uid>/referred_by, or an empty string when that
     * value is absent.
     */
    private lateinit var       referredBy       :String
    private lateinit var       teacherName      :String





    private lateinit var     certificateImage:ImageView
    private lateinit var     dateView        :TextView
    private lateinit var     studentNameView :TextView
    private lateinit var     teacherView     :TextView
    private lateinit var       subtitleView    :TextView
    private lateinit var       titleView    :TextView
   
    /**
     * Starts as "en" and becomes "pt" when the default locale's language code contains "pt".
     */
    private lateinit var   language   : String


    /**
     * nomeAluno is not shown here; it is passed unchanged to the dialog, which decides which field
     * it fills.
     */
    private fun showCertificate( type: Boolean, nomeAluno: String) {

        dateView.visibility=View.VISIBLE
        studentNameView.visibility=View.VISIBLE
        subtitleView.visibility=View.VISIBLE
        titleView.visibility=View.VISIBLE
        teacherView.visibility=View.VISIBLE

        // The dialog does not block, so the date and image below still fill in behind it.
        showNameDialog(type, nomeAluno )


        // The pattern gives the day number, the full month name in the configured locale and a
        // four-digit year.
        val sdf = SimpleDateFormat(
            "d MMMM yyyy",
            resources.configuration.locale
        )
        val currentDate = sdf.format(Calendar.getInstance().time)

        val dataCertificado = String.format(
            getString(R.string.certificate_date_cp),
            currentDate
        )

        dateView.text=dataCertificado

        val baseUrl = AppUtils.getBaseUrl()


        // Picasso loads the image asynchronously and sets it on the view when the download
        // completes.
        Picasso.get()
            .load(baseUrl + "/caminhoperfeito/certificado.jpg")
            .into(certificateImage)


    }

    /**
     * Runs two chained one-time reads: first the referrer id, then the referrer's name. A spinner
     * stays visible until the second read finishes or either read fails.
     */
    private fun loadReferredStudent( type: Boolean, nomeAluno: String){
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        var databaseReference = FirebaseDatabase.getInstance(
            "https://your-project-id.firebaseio.com/"
        ).getReference("");
        val currentUser = FirebaseAuth.getInstance().currentUser
        // With no signed-in user, uid is null and toString yields "null", so the read targets a
        // child with that name.
        val userLogged = currentUser?.uid.toString() //user logged



        databaseReference = databaseReference.child("gep").child("users")
        val usuario = databaseReference.child(userLogged)
        // The single-value listener fires once and is not kept registered, so later database
        // changes don't reach this screen.
        usuario.child("referred_by").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {

                referredBy = snapshot.getValue(String::class.java)?:""
                // The referrer's name is read from the same gep/users node, under
                // <referredBy>/questionario/nome.
                val pathreferencia = databaseReference.child(referredBy)
                    pathreferencia.child("questionario").child("nome").addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(snapshot: DataSnapshot) {
                            // The reply can arrive after the activity has closed. Without this
                            // check, showCertificate would open a dialog on a finishing activity.
                            if (isFinishing || isDestroyed) return
                            teacherName = snapshot.getValue(String::class.java)?:""
                            // The teacher name travels as nomeAluno. In the referrer branch the
                            // dialog puts it into the hidden second field, so it ends up on
                            // teacherView.
                            showCertificate( type, teacherName)
                           progressBar.visibility = View.GONE
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                            progressBar.visibility = View.GONE
                            Toast.makeText(this@CaminhoCertificadoActivity, databaseError.message, Toast.LENGTH_SHORT).show()
                        }
                    })

            }

            // On failure the certificate is never shown; the user only sees the error message.
            override fun onCancelled(databaseError: DatabaseError) {
                progressBar.visibility = View.GONE
                Toast.makeText(this@CaminhoCertificadoActivity, databaseError.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private   fun showNameDialog(type: Boolean, nomeAluno: String) {


        // The activity's root view is passed only so the inflated layout params resolve.
        // attachToRoot is false, so the dialog owns the view.
        val parent = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogLayout = inflater.inflate(R.layout.name_input, parent, false)
        val editText =  dialogLayout.findViewById<EditText>(R.id.input)
        val editText2 =  dialogLayout.findViewById<EditText>(R.id.input2)
        val nomebatizmo =  dialogLayout.findViewById<TextView>(R.id.nomebatizmo)
        val editSwitch =  dialogLayout.findViewById<Switch>(R.id.switchbatizmo)
        // Each toggle writes to the database immediately, independent of whether the dialog is
        // later confirmed or cancelled.
        editSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            updateBaptism(buttonView, isChecked)
        }


        val currentUser = FirebaseAuth.getInstance().currentUser


        // The referrer certificate shows a single name field, prefilled from the signed-in user; the
        // hidden second field carries the teacher's name read from the database. The
        // baptism controls and the optional views in the activity layout are hidden.
        if( type) {
            editText.setText(currentUser?.displayName)
            editText2.setText(nomeAluno)
            editText2.visibility = View.GONE
            nomebatizmo.visibility = View.GONE
            editSwitch.visibility = View.GONE
            findViewById<TextView>(R.id.optionalText).visibility = View.GONE
            findViewById<View>(R.id.optionalView).visibility =
                View.GONE
        } else {
            // Student certificate: the first field holds the student name from the intent, and the
            // second holds the signed-in user's display name as the teacher.
            editText.setText(nomeAluno)
            editText2.setText(currentUser?.displayName)

            nomebatizmo.visibility = View.VISIBLE
            editSwitch.visibility = View.VISIBLE
        }



        with(builder) {
            setView(dialogLayout)
            setPositiveButton(android.R.string.ok) { dialog: DialogInterface, i ->
                applyNameDialog( editText,  editText2,dialog,i)
            }
            setNegativeButton(android.R.string.cancel) { dialog, i ->
                cancelNameDialog(dialog,i)  }
            show()
        }
    }



    /**
     * Writes the flag to cp/users/<current uid>/listaalunos/<studentId>/batizado. This is a
     * different root than the gep node read in loadReferredStudent. No completion listener is
     * attached, so write failures are not reported here.
     */
    private fun updateBaptism(buttonView: CompoundButton, isChecked: Boolean) {
        var databaseReference = FirebaseDatabase.getInstance(
            "https://your-project-id.firebaseio.com/"
        ).getReference("");
        val currentUser = FirebaseAuth.getInstance().currentUser
        val userLogged = currentUser?.uid.toString() //user logged



        databaseReference = databaseReference.child("cp").child("users").child(userLogged)
        databaseReference.child("listaalunos").child(studentId).child("batizado").setValue(isChecked)


    }


    /**
     * The first field always goes to the student line and the second to the teacher line. For a
     * referrer certificate, that means the user's own name and then the referrer's name.
     */
    private fun applyNameDialog( editText: EditText, editText2: EditText,
        dialog: DialogInterface,i: Int) {
        dialog.dismiss()
        studentNameView.text = editText.text.toString()
        teacherView.text = editText2.text.toString()

    }
    /**
     * Cancelling leaves the name views as the layout defines them.
     */
    private fun cancelNameDialog(
        dialog: DialogInterface,i: Int){
            dialog.cancel()
        }



    /**
     * Captures the shareImage layout as a bitmap, writes it to the external cache and opens a
     * share chooser.
     */
    protected fun shareCertificate(
    ) {
        try {

            val shareImage = findViewById<View>(R.id.shareImage)

            shareImage.setDrawingCacheEnabled(true)
            val relativeLayout = findViewById<View>(R.id.shareImage) as ConstraintLayout
            val leftSize = relativeLayout.getChildAt(0).height
            // Forces a layout sized from the first child before capture, so the bitmap takes that
            // size. For example, an 800×600 child gives a 900×600 capture.
            shareImage.layout(
                0,
                0,
                relativeLayout.getChildAt(0).width + 100,
                leftSize
            )


            shareImage.buildDrawingCache(true)
            // The bitmap is copied before the cache is disabled, because disabling the cache
            // releases the cached bitmap.
            val bmp =  Bitmap.createBitmap(shareImage.getDrawingCache())
            shareImage.setDrawingCacheEnabled(false)


            val externalCacheDir = getApplicationContext().getExternalCacheDir()
            // The file name is fixed, so each share overwrites the previous image.
            val fileName = "toshare" + ".png"
            val file = File(externalCacheDir, fileName)
            // getUriForFile throws IllegalArgumentException unless a provider with this authority
            // is configured to cover the external cache path. That exception lands in the catch
            // below.
            val fileUri = FileProvider.getUriForFile(
                getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider", file
            )

            // save into file
            val out = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, fileUri)
            // Lets the receiving app read the content URI without any storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val mainIntent = Intent.createChooser(intent, getString(R.string.share))

            startActivity(
                mainIntent
            )


        } catch (e: Exception) {
            // Any failure is only logged; the user gets no feedback.
            e.printStackTrace()
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Backup
        backupManager=  BackupManager(this)



        //definindo modo do tema
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        mode = preferences.getInt("modo", 0)

        // setTheme must run before setContentView, or the inflated views keep the default theme.
        if (mode >= 1)
            setTheme(AppUtils.themeForMode(mode, true))

        setContentView(R.layout.activity_certificado)
        if(supportActionBar != null) {
            getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
            getSupportActionBar()?.setDisplayShowHomeEnabled(true)
        }


        certificateImage = findViewById<ImageView>(R.id.imageCertificado)
        dateView = findViewById<TextView>(R.id.data)
        studentNameView = findViewById<TextView>(R.id.nome)
        teacherView = findViewById<TextView>(R.id.professor)
        subtitleView = findViewById<TextView>(R.id.textosub)
        titleView = findViewById<TextView>(R.id.textotit)

        subtitleView.text = getString(R.string.certificate_aulas)

            language = "en"
        try {
            val lang = Locale.getDefault().getLanguage()
            if (lang !=null) {
                if (lang.contains("pt")){
                    language ="pt"
                }
            }

        } catch (e: java.lang.Exception) {

        }

        // Without extras, showCertificate is never called, so no dialog opens and studentId stays
        // unassigned.
        if (getIntent().getExtras() != null) {

            //if true it is for referrer certificate
            val type = getIntent().getExtras()!!.getBoolean("tipo",false)
            val nomeAluno = getIntent().getExtras()!!.getString("nomeAluno",
                "")


            // An absent key becomes an empty string, which updateBaptism would then use as the
            // child key.
            val userkey = getIntent().getExtras()?.getString("userkey","")?:""

            studentId = userkey.toString()

            // A true flag needs the referrer's name from the database first; otherwise the
            // certificate can be shown directly.
            if(type == true){
                loadReferredStudent( type, nomeAluno )
            } else {
                showCertificate( type, nomeAluno )
            }
        }

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = getMenuInflater()
        inflater.inflate(R.menu.menu_share, menu)

        // In light themes every menu icon is tinted white. mutate() keeps the tint from leaking
        // into other users of the same drawable.
        val useLightTheme = AppUtils.lightTema(mode)



        if (useLightTheme) {
            val size = menu.size()
            for (i in 0 until size) {
                val item = menu.getItem(i)
                val drawable = item.icon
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
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action-bar up arrow behaves like the back button.
            android.R.id.home ->
                onBackPressed()
            R.id.menu_item_share ->
                shareCertificate()

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

}
