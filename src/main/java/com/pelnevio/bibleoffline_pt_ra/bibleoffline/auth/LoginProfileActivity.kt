/*
 * Shows the signed-in Firebase user and lets them sign out. onCreate applies the stored theme
 * before inflating and closes at once when nobody is signed in. It then fills in the name, e-mail
 * and photo, and wires the logout button to a confirmation dialog that signs out through
 * FirebaseUI and then finishes.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.ImageFallbackCallback
import com.squareup.picasso.Picasso

/**
 * The signed-in account, opened from the profile header (PerfilFragment) when a user is signed in:
 * photo, name and e-mail, and signing out.
 */
class LoginProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pref "modo" in "Options": 0 keeps the manifest theme, and any value of 1 or more picks a
        // theme from AppUtils.themeForMode. setTheme must run before setContentView so the views
        // inflate with it.
        val mode = getSharedPreferences("Options", MODE_PRIVATE).getInt("modo", 0)
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.activity_login_profile)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.profile_title_logged_in)

        val user = FirebaseAuth.getInstance().currentUser
        // With no current user the screen closes, and the return keeps the null user from being
        // read below.
        if (user == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.login_profile_name).text = user.displayName ?: ""
        findViewById<TextView>(R.id.login_profile_email).text = user.email ?: ""
        val image = findViewById<ImageView>(R.id.login_profile_image)
        // With no photo the layout's own image stays; with one, ImageFallbackCallback receives
        // Picasso's load result for that view.
        if (user.photoUrl != null) {
            Picasso.get().load(user.photoUrl).into(image, ImageFallbackCallback(image))
        }
        findViewById<Button>(R.id.login_profile_logout).setOnClickListener {
            AlertDialog.Builder(this)
                    .setMessage(getString(R.string.profile_logout_msg))
                    .setPositiveButton(R.string.profile_title_logged_out) { _, _ ->
                        AuthUI.getInstance().signOut(this).addOnCompleteListener { finish() }
                    }
                    .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
                    .show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action-bar Up arrow closes the screen instead of navigating to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
