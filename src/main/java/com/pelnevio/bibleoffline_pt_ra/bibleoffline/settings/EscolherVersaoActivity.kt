/*
 * Lets the user pick between two home-screen layouts and then opens the matching main screen.
 * onCreate reads the "Options" preferences to pick a theme from "modo" and to pre-check one of two
 * checkboxes from the stored "escolheumenu", and it also writes "menufirst". Each checkbox's
 * listener unchecks the other when it becomes checked, and tapping a preview image checks its box.
 * The continue button and the continue image both call launchSelectedActivity, which saves the
 * choice, forwards this activity's extras and data to the chosen activity, and finishes.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import app.bible.ui.AppUtils

class EscolherVersaoActivity : AppCompatActivity() {
    /**
     * Set in onCreate; launchSelectedActivity writes through prefsEditor, so it relies on onCreate
     * having run first.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Stored "modo" value; 1 or more selects a theme through AppUtils.themeForMode, and 0 keeps
     * the layout's default theme.
     */
    private var mode = 0
    /**
     * Stored "escolheumenu", defaulting to 1; 2 pre-checks checkHomeMenu and any other value
     * pre-checks checkDrawerMenu.
     */
    private var menuChoice = 1

    private fun onFirstOptionChecked(activity: EscolherVersaoActivity, button: CompoundButton, z: Boolean) {
        // Only a check clears the other box. Unchecking does nothing, so both boxes can be
        // unchecked, and launchSelectedActivity then takes the drawer branch.
        if (z) {
            activity.findViewById<CheckBox>(R.id.checkDrawerMenu).isChecked = false
        }
    }

    private fun onSecondOptionChecked(activity: EscolherVersaoActivity, button: CompoundButton, z: Boolean) {
        if (z) {
            activity.findViewById<CheckBox>(R.id.checkHomeMenu).isChecked = false
        }
    }

    private fun onContinueClicked(activity: EscolherVersaoActivity, view: View) {
        activity.launchSelectedActivity()
    }

    private fun onImageContinueClicked(activity: EscolherVersaoActivity, view: View) {
        activity.launchSelectedActivity()
    }

    /**
     * Captures this activity's intent extras and data before the local intent shadows it. If the
     * home box is checked, the target is YourAppMainActivity and 2 is stored. Otherwise the target
     * is the drawer activity and 1 is stored. For example, choosing home stores 2, so the next
     * onCreate pre-checks the home box.
     */
    fun launchSelectedActivity() {
        val extras = intent.extras
        val data = intent.data
        var intent = Intent(this, YourAppMainActivity::class.java)
        if (findViewById<CheckBox>(R.id.checkHomeMenu).isChecked) {
            val t = prefsEditor
            t?.putInt("escolheumenu", 2)
            val t1 = prefsEditor
            t1?.apply()
        } else {
            intent = Intent(this, YourAppMainActivityDrawer::class.java)
            val t = prefsEditor
            t?.putInt("escolheumenu", 1)
            val t1 = prefsEditor
            t1?.apply()
        }
        // Forwarding the extras and data gives the main screen whatever launched this chooser.
        if (extras != null) {
            intent.putExtras(extras)
        }
        if (data != null) {
            intent.data = data
        }
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        startActivity(intent)
        // Finishing removes the chooser from the back stack, so Back from the main screen does not
        // return here.
        finish()
    }

    /**
     * Casts the view to ImageView and matches it by identity against the two preview images.
     * Checking a box here also fires its listener, which clears the other box.
     */
    fun checkImages(view: View) {
        val view1 = view as ImageView
        if (findViewById<ImageView>(R.id.imageHomeMenu) == view1) {
            findViewById<CheckBox>(R.id.checkHomeMenu).isChecked = true
        }
        if (findViewById<ImageView>(R.id.imageDrawerMenu) == view1) {
            findViewById<CheckBox>(R.id.checkDrawerMenu).isChecked = true
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        backupManager = BackupManager(this)
        val sharedPreferences = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefs = sharedPreferences
        prefsEditor = sharedPreferences?.edit()
        val s = prefs
        mode = s?.getInt("modo", 0) ?: 0
        val s1 = prefs
        menuChoice = s1?.getInt("escolheumenu", 1) ?: 1
        val t = prefsEditor
        t?.putBoolean("menufirst", true)
        val t1 = prefsEditor
        t1?.apply()
        val v = mode
        // setTheme must come before setContentView to affect the inflated views.
        if (v >= 1) {
            setTheme(AppUtils.themeForMode(v, false))
        }
        setContentView(R.layout.activity_escolher_versao)
        window.setFlags(1024, 1024)
        val i = R.id.checkHomeMenu
        val activity = this
        // Listeners are attached before the pre-check below, so the pre-check also goes through
        // the mutual-exclusion listener.
        findViewById<CheckBox>(i).setOnCheckedChangeListener { button, z -> onFirstOptionChecked(activity, button, z) }
        val i1 = R.id.checkDrawerMenu
        findViewById<CheckBox>(i1).setOnCheckedChangeListener { button, z -> onSecondOptionChecked(activity, button, z) }
        findViewById<Button>(R.id.buttonContinue).setOnClickListener { view -> onContinueClicked(activity, view) }
        findViewById<ImageView>(R.id.imageContinue).setOnClickListener { view -> onImageContinueClicked(activity, view) }
        if (menuChoice == 2) {
            findViewById<CheckBox>(i).isChecked = true
        } else {
            findViewById<CheckBox>(i1).isChecked = true
        }
    }
}
