/*
 * Shows a certificate over a remotely loaded background image, filling in the date and two names
 * that the user confirms in a dialog, and can share a PNG snapshot of it. onCreate reads the
 * "tipo", "nomeAluno" and "userkey" extras. When tipo is true, two chained single-value Firebase
 * reads run before displayCertificate: first the signed-in user's referred_by id, then that user's
 * questionario/nome. When tipo is false, displayCertificate runs at once. displayCertificate
 * reveals the text views and opens showNameDialog, whose OK button writes the final names into the
 * views. The share menu item captures the shareImage layout into a cache file and sends it through
 * a chooser.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.bible.ui.AppUtils
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CertificadoSal : AppCompatActivity() {
    /**
     * Theme mode read from "modo" in the "Options" preferences. A value of 1 or more changes the
     * theme in onCreate, and it also decides the menu icon tint.
     */
    private var mode = 0

    /**
     * Filled by the second read in loadStudentData. It stays empty if that read returns null or
     * fails.
     */
    private var teacherName: String = ""
    private var referredBy: String = ""
    private var language: String? = ""
    /**
     * Key under listaalunos where the baptism switch writes. It comes from the "userkey" extra and
     * is empty when that extra is missing.
     */
    private var studentId: String = ""

    private var backupManager: BackupManager? = null
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var imageView: ImageView? = null
    private var textViewData: TextView? = null
    private var textViewNome: TextView? = null
    private var textViewProfessor: TextView? = null
    private var textViewSub: TextView? = null
    private var textViewTit: TextView? = null

    /**
     * The dialog does not block, so the date and image are set right away behind it. The date has
     * an unpadded day, the full month name and a four-digit year, in the configuration's locale.
     */
    private fun displayCertificate(tipo: Boolean, nomeAluno: String) {
        textViewData!!.visibility = View.VISIBLE
        textViewNome!!.visibility = View.VISIBLE
        textViewSub!!.visibility = View.VISIBLE
        textViewTit!!.visibility = View.VISIBLE
        textViewProfessor!!.visibility = View.VISIBLE
        showNameDialog(tipo, nomeAluno)
        val dateFormat: String =
            SimpleDateFormat("d MMMM yyyy", resources.configuration.locale)
                .format(Calendar.getInstance().time)
        // certificate_date is used as a format template, with the formatted date as its one
        // argument.
        textViewData!!.text =
            getString(R.string.certificate_date).format(dateFormat)

        // Picasso fetches asynchronously, so the background appears after the text, or not at all
        // if the fetch fails.
        Picasso.get().load(
            AppUtils.getBaseUrl() + "/gep/certificado/certificado.png"
        ).into(imageView)
    }

    /**
     * The progress bar is shown here and hidden in whichever callback ends the chain. Each of the
     * three callback paths still calls displayCertificate, so the certificate appears even when a
     * read is cancelled.
     */
    private fun loadStudentData(tipo: Boolean, nomeAluno: String) {
        findViewById<ProgressBar>(R.id.pbHeaderProgress).visibility = View.VISIBLE
        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser
        // With no signed-in user, uid.toString() gives the literal "null" as the path segment.
        val referenceStudent =
            database.child("gep").child("users")
                .child(currentUser?.uid.toString()).child("referred_by")
        referenceStudent.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                referredBy = dataSnapshot.getValue(String::class.java) ?: ""
                // The teacher lookup is nested in the first callback because it needs the
                // referred_by id that the first read returns.
                val referenceTeacher = database.child("gep").child("users")
                    .child(referredBy).child("questionario").child("nome")
                referenceTeacher.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        teacherName = dataSnapshot.getValue(String::class.java) ?: ""
                        // The name passed on is the fetched teacherName, which becomes the second
                        // field of the dialog.
                        displayCertificate(tipo, teacherName)
                        findViewById<ProgressBar>(R.id.pbHeaderProgress).visibility = View.GONE
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        displayCertificate(tipo, teacherName)
                        findViewById<ProgressBar>(R.id.pbHeaderProgress).visibility = View.GONE
                    }
                })
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // Reached when the first read is cancelled, so teacherName still holds its earlier
                // value, which is empty on a first visit.
                displayCertificate(tipo, teacherName)
                findViewById<ProgressBar>(R.id.pbHeaderProgress).visibility = View.GONE
            }
        })
    }

    /**
     * tipo swaps the roles of the two fields. If true, the first field gets the signed-in user's
     * display name and the second gets nomeAluno, and the baptism switch is hidden. If false, the
     * order is reversed and the switch is shown.
     */
    private fun showNameDialog(tipo: Boolean, nomeAluno: String) {
        val viewGroup =
            findViewById<View>(android.R.id.content) as ViewGroup
        // contentRoot is passed only so the inflated layout gets proper layout params;
        // attachToRoot is false.
        val contentRoot = viewGroup.getChildAt(0) as ViewGroup
        val builder = AlertDialog.Builder(this)
        val viewInflated: View =
            LayoutInflater.from(this).inflate(R.layout.name_input, contentRoot, false)
        val input = viewInflated.findViewById<EditText>(R.id.input)
        val input2 = viewInflated.findViewById<EditText>(R.id.input2)
        val batizado = viewInflated.findViewById<TextView>(R.id.nomebatizmo)
        val switchBatizmo = viewInflated.findViewById<Switch>(R.id.switchbatizmo)
        // Each toggle writes to Firebase at once, whether the dialog later ends with OK or Cancel.
        // The switch starts unchecked, since no stored value is read.
        switchBatizmo.setOnCheckedChangeListener { _, isChecked: Boolean ->
            val db = FirebaseDatabase.getInstance(
                "https://your-project-id.firebaseio.com/"
            ).getReference("")
            val auth = FirebaseAuth.getInstance()
            val currentUser = auth.currentUser
            db.child("gep")
                .child("users").child(currentUser?.uid.toString()).child("listaalunos")
                .child(studentId).child("batizado")
                .setValue(isChecked)
        }
        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser
        if (tipo) {
            input.setText(currentUser?.displayName)
            input2.setText(nomeAluno)
            batizado.visibility = View.GONE
            switchBatizmo.visibility = View.GONE
        } else {
            input.setText(nomeAluno)
            input2.setText(currentUser?.displayName)
            batizado.visibility = View.VISIBLE
            switchBatizmo.visibility = View.VISIBLE
        }
        builder.setView(viewInflated)

        // OK copies both fields into the nome and professor views. Cancel leaves those views as
        // they were.
        builder.setPositiveButton(
            android.R.string.ok
        ) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            textViewNome!!.text = input.text.toString()
            textViewProfessor!!.text = input2.text.toString()
        }

        builder.setNegativeButton(
            android.R.string.cancel
        ) { dialog: DialogInterface, _: Int -> dialog.cancel() }

        builder.show()
    }

    /**
     * Renders the shareImage view into a bitmap, saves it as a PNG in the external cache and opens
     * a share chooser for it.
     */
    protected fun shareCertificate() {
        try {
            val share = findViewById<View>(R.id.shareImage)
            share.isDrawingCacheEnabled = true
            val constraintLayout =
                findViewById<ConstraintLayout>(R.id.shareImage)
            val height = constraintLayout.getChildAt(0).height
            val width = constraintLayout.getChildAt(0).width
            // The view is laid out again at its first child's height and that child's width plus
            // 100 before the drawing cache is built.
            share.layout(0, 0, width + 100, height)
            share.buildDrawingCache(true)
            // createBitmap copies the cache, so the bitmap survives when the cache is disabled on
            // the next line.
            val bitmap = Bitmap.createBitmap(share.drawingCache)
            share.isDrawingCacheEnabled = false

            //Prepare to share image
            val cachePath: File? = applicationContext.externalCacheDir
            // The same file name is used on every share, so each share overwrites the previous
            // image.
            val newFile = File(cachePath, "toshare.png")
            // The authority must match a FileProvider declared as packageName + ".provider". The
            // URI maps the file path, so it can be taken before the file is written.
            val contentUri: Uri = FileProvider.getUriForFile(
                applicationContext,
                "${applicationContext.packageName}.provider",
                newFile
            )

            FileOutputStream(newFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
            val shareIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                setType("image/*")
                putExtra(Intent.EXTRA_STREAM, contentUri)
                // Grants the receiving app read access to the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
        } catch (e: Exception) {
            // Any failure, such as a null cache dir or a zero-size view, is only logged, and the
            // user sees nothing.
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        preferences = getSharedPreferences("Options", MODE_PRIVATE)
        editor = preferences!!.edit()
        // setTheme must run before setContentView so the views inflated below use the chosen
        // theme. Mode 0 keeps the default theme.
        mode = preferences!!.getInt("modo", 0)
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.activity_certificado)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        imageView = findViewById(R.id.imageCertificado)
        textViewData = findViewById(R.id.data)
        textViewNome = findViewById(R.id.nome)
        textViewProfessor = findViewById(R.id.professor)
        textViewSub = findViewById(R.id.textosub)
        textViewTit = findViewById(R.id.textotit)
        textViewSub!!.text = (getString(R.string.certificate_aulas))

        // Set to "pt" for any default locale whose language starts with "pt", otherwise "en".
        language = "en"
        try {
            val lang = Locale.getDefault().language
            if (lang != null && lang.startsWith("pt")) {
                language = "pt"
            }
        } catch (e: java.lang.Exception) {
        }
        // Without extras, neither path runs and the text views keep their layout state.
        if (intent.extras != null) {
            val tipo = intent.extras!!.getBoolean("tipo", false)
            val nomeAluno = intent.extras!!.getString("nomeAluno", "")
            studentId = intent.extras?.getString("userkey", "") ?: ""
            if (tipo) {
                loadStudentData(tipo, nomeAluno)
            } else {
                displayCertificate(tipo, nomeAluno)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_share, menu)

        // When lightTema(mode) holds, icons are tinted white. mutate keeps the tint from affecting
        // other users of the same drawable.
        if (AppUtils.lightTema(mode)) {
            for (i in 0 until menu.size()) {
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
        return when (item.itemId) {
            android.R.id.home -> {
                // Treats the Up arrow like Back, so the activity closes instead of navigating to a
                // parent.
                onBackPressed()

                true
            }
            R.id.menu_item_share -> {
                shareCertificate()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
