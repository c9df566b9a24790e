/*
 * Shows a lead screen whose text and controls depend on the "tipo" extra: with "naoevan" the
 * teacher toggle and label are hidden, with any other value they are shown. The button label
 * follows the toggle. A click either opens an external link in a viewing app, or, for a
 * non-"naoevan" user with the toggle on, writes teacher flags to two database references, logs an
 * analytics event, saves preferences, requests a backup and moves on to SalMainActivity.
 * Preferences and theme are read in onCreate before the layout is inflated.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

class LeadNEvanActivity : AppCompatActivity() {

    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode from the "modo" preference; 0 keeps the default theme.
     */
    private var mode: Int = 0
    private var noAds: Boolean? = null
    private var bibleVersion: String? = null
    private lateinit var analytics: FirebaseAnalytics

    /**
     * Defaults to "naoevan", so a launch without extras takes the first link branch on click,
     * while the toggle keeps the visibility declared in the layout.
     */
    private var userType = "naoevan"

    @Suppress("DEPRECATION")
    fun toSpanned(html: String): Spanned {
        val result: Spanned
        result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)

        // Mode 0 is MODE_PRIVATE, so only this app reads the "Options" file.
        preferences = getSharedPreferences("Options", 0)
        preferencesEditor = preferences?.edit()
        noAds = preferences?.getBoolean("compra_noads", false)
        mode = preferences!!.getInt("modo", 0)
        bibleVersion = preferences?.getString("versaob", getString(R.string.versaob))

        // Must run before setContentView, or the inflated views would keep the previous theme.
        if (mode >= 1) setTheme(AppUtils.themeForMode(mode, true))

        setContentView(R.layout.activity_lead_nevan)

        analytics = FirebaseAnalytics.getInstance(this)

        val extras = intent.extras

        findViewById<Button>(R.id.leadButton).text = getString(R.string.sal_lead_botao)

        if (extras != null){

            // Falls back to "naoevan" when the extras lack the "tipo" key.
            userType = extras.getString("tipo","naoevan")

            if (userType.contentEquals("naoevan")){

                findViewById<TextView>(R.id.leadText).text = toSpanned(getString(R.string.sal_lead_text_orel))
                findViewById<TextView>(R.id.professorLabel).visibility = View.GONE
                findViewById<ToggleButton>(R.id.professorToggle).visibility = View.GONE

            } else {
                findViewById<TextView>(R.id.leadText).text = toSpanned(getString(R.string.sal_lead_text_evangelicos))
                findViewById<TextView>(R.id.professorLabel).visibility = View.VISIBLE
                findViewById<ToggleButton>(R.id.professorToggle).visibility = View.VISIBLE
            }

        }

        // Swaps the button label between the normal and teacher strings on every toggle change.
        findViewById<ToggleButton>(R.id.professorToggle).setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked){
                findViewById<Button>(R.id.leadButton).text = getString(R.string.sal_lead_botao_pro)
            } else {
                findViewById<Button>(R.id.leadButton).text = getString(R.string.sal_lead_botao)
            }

        }

        findViewById<Button>(R.id.leadButton).setOnClickListener {
            // The branch is fixed by the launch extra; for "naoevan" the toggle state is never
            // consulted.
            if (userType.contentEquals("naoevan")){

                val intent = Intent(Intent.ACTION_VIEW).apply {
                    this.data = Uri.parse("https://m.me/example-page-1")
                }
                startActivity(intent)


            } else {
                if (findViewById<ToggleButton>(R.id.professorToggle).isChecked){

                    // Registers the current user as a qualified teacher
                    val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                    val user = FirebaseAuth.getInstance().currentUser
                    // Writes professor and codigo under gep/users/<uid>; skipped when no user is
                    // signed in.
                    if (user != null) database.child("gep").child("users").child(

                        user?.uid ?: ""

                    ).setValue(hashMapOf<String, Any>("professor" to true, "codigo" to "qualificado"))

                    // The event carries the fixed code and two zero values.
                    val bundle = Bundle()
                    bundle.putString("codigo","qualificado")
                    bundle.putInt("religiao",0)
                    bundle.putInt("temporel",0)

                    analytics.logEvent("salentra",bundle)

                    // Second write goes to the default database instance; setValue replaces the
                    // whole users/<uid> node with only the professor flag.
                    val mDatabase = FirebaseDatabase.getInstance().reference
                    if (user != null) mDatabase.child("users").child(user.uid).setValue(
                        HashMap<String,Any>().apply { this["professor"] = true }
                    )

                    // Stores the teacher state locally, then dataChanged asks the backup service
                    // to schedule a backup of the updated preferences.
                    preferencesEditor!!.putInt("salqualificado",0).apply()
                    preferencesEditor!!.putBoolean("sal_professor",true).apply()
                    preferencesEditor!!.putString("sal_professor_key",user?.uid).apply()
                    backupManager!!.dataChanged()

                    startActivity(Intent(this@LeadNEvanActivity, SalMainActivity::class.java).apply {
                        putExtra("tipo","Professor")
                    })

                    // Removes this screen so Back from SalMainActivity does not return to it.
                    finish()

                } else {
                    // Without the toggle checked, the user is sent to the second external link
                    // instead.
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        this.data = Uri.parse("https://m.me/example-page-2")
                    }
                    startActivity(intent)

                }

            }


        }

    }

}
