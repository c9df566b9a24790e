/*
 * Shows three buttons wired in onCreate: one opens a web article in whatever app handles
 * ACTION_VIEW, one finishes the activity, and one launches another app or, when that app is
 * absent, opens its store listing; the activity keeps no state of its own.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.fbcw

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.pelnevio.bibleoffline_pt_mulher.R


class SplashFBCWActivity : AppCompatActivity() {

    private fun openArticle(view: View?) {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse("https://www.orangeobserver.com/article/churches-join-for-bigger-purpose")
        startActivity(i)
    }

    private fun closeScreen(view: View?) {
        finish()
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity, which selects the store branch; FLAG_ACTIVITY_NEW_TASK starts the other app in its
     * own task.
     */
    private fun openOtherApp(view: View?) {
        var launchIntent = packageManager.getLaunchIntentForPackage("com.inpeace.fbcwbrasil.orlando")
        if (launchIntent != null) {
            launchIntent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(launchIntent)
        }else{
            var launchIntent = Intent(Intent.ACTION_VIEW)
            launchIntent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            launchIntent.data = Uri.parse("market://details?id=com.inpeace.fbcwbrasil.orlando")
            try {
                startActivity(launchIntent)
            } catch (e: ActivityNotFoundException) {
                // No app on the device can open the store listing.
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must run before the findViewById calls below, which look the three button
        // ids up in this layout.
        setContentView(R.layout.activity_splash_fbcw)

        val btnNews = findViewById<Button>(R.id.btnNews)
        btnNews.setOnClickListener { openArticle(it) }

        val btnYes = findViewById<Button>(R.id.btnYes)
        btnYes.setOnClickListener { closeScreen(it) }

        val btnNo = findViewById<Button>(R.id.btnNo)
        btnNo.setOnClickListener { openOtherApp(it) }
    }
}
