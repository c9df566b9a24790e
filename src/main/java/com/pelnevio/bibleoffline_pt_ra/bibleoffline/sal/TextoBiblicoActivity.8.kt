package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import app.progress.i_2
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import helpers.MenuItemHelper
import ids.ViewIds
import app.bible.ui.AppUtils

class TextoBiblicoActivity : AppCompatActivity() {

    private lateinit var textNotas: TextView

    var chapter: Int? = null

    private var bookName: String? = null
    private var book: String? = null

    private var audioTitle: String? = null

    private var language: String? = null

    private var bibleVersion: String = "acf"

    private var analytics: FirebaseAnalytics? = null
    lateinit var noteKeys: Array<String>
    private lateinit var chapterLabel: String

    private lateinit var fontMenuItem: MenuItem
    private lateinit var nightMenuItem: MenuItem

    private lateinit var adView: AdView

    private var bibleDatabase: BibleDbHelper? = null
    private var apostolicaDbHelper: ApostolicaDbHelper? = null

    private var autoScroll = false
    private var audioAvailable = false
    private var isPaused: Boolean? = null
    var ready = false
    private var pageNumber: Int? = null
    private var colorIndex: Int? = null
    private var fontStyleIndex = 0
    private var context: Context? = null
    lateinit var callbackManager: i_2

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            menu.clear()
            this.menuInflater.inflate(R.menu.new_menu_bible, menu)
            // colorIndex must be set before the menu is built, or !! throws here.
            if (AppUtils.lightTema(colorIndex!!)) {
                for (i in 0 until menu.size()) {
                    val icon = menu.getItem(i).icon
                    if (icon != null) {
                        // Drawables loaded from the same resource share state, so mutate() keeps
                        // this tint from spreading to other users of the same icon.
                        icon.mutate()
                        icon.setColorFilter(
                            ContextCompat.getColor(
                                this,
                                R.color.white
                            ), PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }
            }

            // bookNames is filled here, and shareExplanation reads it, so sharing relies on this
            // menu having been created first.
            bookNames = AppUtils.langlivros(bibleVersion, context!!)

            modeMenu = menu.findItem(R.id.bible_livros)
            val bn = MenuItemHelper.getActionView(modeMenu)
                .findViewById<View>(R.id.bible_mode_livro) as Button
            if (book != null) {
                // chapterLabel is lateinit and is assigned only when book is non-null. Reading it
                // in any other case throws.
                chapterLabel = bookNames.get(AppUtils.bookIndex(book))
                bn.text = chapterLabel
            }
            fontMenuItem = menu.findItem(R.id.bible_cap)
            val bsplit = MenuItemHelper.getActionView(fontMenuItem)
                .findViewById<View>(R.id.bible_mode_cap) as Button
            if (chapter != null) {
                bsplit.text = chapter.toString()
            }
            menu.findItem(R.id.imagebusca).setVisible(false)
            menu.findItem(R.id.changeVer).setVisible(false)
            nightMenuItem = menu.findItem(R.id.bible_lang)
            nightMenuItem.setVisible(false)
            val bcurrentbible = MenuItemHelper.getActionView(nightMenuItem)
                .findViewById<View>(R.id.bible_mode_cap) as Button
            if (language != null) {
                bcurrentbible.text = language
            } else {
                bcurrentbible.text = AppUtils.versionLabel(bibleVersion)
            }
            bcurrentbible.setOnClickListener(onLeftClick)
            // 8 is View.GONE, so this button is hidden and takes no space.
            bcurrentbible.setVisibility(8)
            if (AppUtils.lightTema(colorIndex!!)) {
                // -1 is 0xFFFFFFFF, opaque white, which gives light text on the light theme.
                bsplit.setTextColor(-1)
                bn.setTextColor(-1)
                bcurrentbible.setTextColor(-1)
            } else {
                // -16777216 is 0xFF000000, opaque black.
                bsplit.setTextColor(-16777216)
                bn.setTextColor(-16777216)
                bcurrentbible.setTextColor(-16777216)
            }
            // Resource id 0 removes the button background, so only the text shows.
            bsplit.setBackgroundResource(0)
            bn.setBackgroundResource(0)
            bcurrentbible.setBackgroundResource(0)
            // Rebuilding the menu always resets the audio flags to not available and not paused.
            audioAvailable = false
            isPaused = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        if (this::adView.isInitialized) {
            adView.destroy()
        }

        if (bibleDatabase != null) {
            bibleDatabase!!.close()
        }
        if (apostolicaDbHelper != null) {
            apostolicaDbHelper!!.close()
        }
        // unbindService runs only while autoScroll is true, and the flag is cleared so a second
        // pass cannot unbind again.
        if (autoScroll) {
            unbindService(this.audioConnection)
            autoScroll = false
        }
        Log.v(LOG_TAG, "Entrei e Destroy o app")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.changeFont -> {
                try {
                    val params = Bundle()
                    params.putString("content_type", "main")
                    params.putString("versionsid", bibleVersion)
                    // analytics!! throws when analytics is null, but the empty catch absorbs it,
                    // so the font screen still opens.
                    analytics!!.logEvent("changeFont", params)
                } catch (e: Exception) {
                }
                val changeFont = Intent(this, FontMainActivity::class.java)
                changeFont.putExtra("bibleoffline.sal.LIVRO", book)
                changeFont.putExtra("bibleoffline.sal.CAP", audioTitle)
                changeFont.putExtra("bibleoffline.sal.VER", bookName)
                changeFont.putExtra("bibleoffline.sal.BOL", true)
                // 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION, so the font screen opens without a
                // transition.
                changeFont.addFlags(65536)
                startActivity(changeFont)
                return true
            }
            R.id.changeVer -> {
                try {
                    val params = Bundle()
                    params.putString("content_type", "main")
                    params.putString("versionsid", bibleVersion)
                    // As with changeFont, a null analytics or a failed log never blocks the split
                    // dialog.
                    analytics!!.logEvent("changeSplit", params)
                } catch (e2: Exception) {
                }

                startActivity(Intent(this, LangSplitDialogActivity::class.java))

                return true
            }

            R.id.imageaudio -> {

                toggleAudio(true)

                return true
            }

            R.id.imagebusca -> {
                startActivity(Intent(this, NewBuscaActivity::class.java))
                return true
            }
            R.id.imageclear -> {
                refreshVerses()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Log.v(LOG_TAG, "Entrei final Pause")
        if (this::adView.isInitialized) {
            adView.pause()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        try {
            Log.i(LOG_TAG, "Entrei no onRequestPermissionsResult. " + requestCode)
            if (requestCode == STORAGE_REQUEST_CODE) {
                Log.i(
                    LOG_TAG,
                    "Received response for Storage permission request."
                )
                // 0 is PackageManager.PERMISSION_GRANTED. An empty result, as from a cancelled
                // request, has size 0 and is handled as a denial.
                if (grantResults.size == 1 && grantResults[0] == 0) {
                    Log.i(LOG_TAG, "Storage permission has now been granted. Showing preview.")
                    Snackbar.make(
                        this.findViewById<View>(ViewIds.coordinatorLayout) as CoordinatorLayout,
                        R.string.permision_available_storage,
                        -1
                    ).show()
                    // Once storage access is granted, the audio request that needed it is run
                    // again.
                    toggleAudio(true)
                } else {
                    Log.i(LOG_TAG, "Storage permission was NOT granted.")
                    Snackbar.make(
                        this.findViewById<View>(ViewIds.coordinatorLayout) as CoordinatorLayout,
                        R.string.permissions_not_granted,
                        -1
                    ).show()
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // The page number goes back to 1 on every resume, including a return from another screen.
        pageNumber = 1

        if (this::adView.isInitialized) {
            adView.resume()
        }
    }

    override fun onStart() {
        super.onStart()
        Log.v(LOG_TAG, "START")

        try {
            // 1 is Context.BIND_AUTO_CREATE, so binding starts the service if it is not already
            // running. Any exception here is swallowed and the screen continues without audio.
            bindService(Intent(this, AudioPlaybackService::class.java), audioConnection, 1)
        } catch (e: Exception) {
        }
    }

    fun isOnline(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        // With no active network, netInfo is null and the result is false.
        return netInfo != null && netInfo.isConnectedOrConnecting
    }

    fun shareExplanation() {
        var textExplanation: String =
            this.textNotas.text.toString().replace("\uD83D\uDCAC", "")
        val strMen: String = getString(R.string.apo_biblia_menu)
        // The result has the form "Explicação da passagem <book> 3:<note text> - <menu text>". A
        // null chapter is printed as "null".
        val strexplicacao = "Explicação da passagem " + bookNames[AppUtils.bookIndex(
            book
        )] + " " + chapter + ":" + textExplanation + " - " + strMen
        val shareIntent = Intent("android.intent.action.SEND")
        shareIntent.setType("text/plain")
        shareIntent.putExtra("android.intent.extra.TEXT", strexplicacao)
        try {
            startActivity(
                Intent.createChooser(
                    shareIntent,
                    getString(R.string.share)
                )
            )
        } catch (e2: Exception) {
        }
    }

    fun updateFontStyleIndex() {
        fontStyleIndex = AppUtils.resolveColor(
            context!!,
            me.zhanghai.android.materialprogressbar.R.attr.colorAccent
        )
    }

    private fun clearSearch() {
    }

    private fun resetSelection() {
    }

    fun showBuyDialog() {
        AlertDialog.Builder(this).setMessage(getString(R.string.apobuydialogtext)).setTitle(
            getString(R.string.apobuydialogtitle)
        ).setCancelable(true).setPositiveButton(
            getString(R.string.nivbuydialogviewprice),
            { dialog, whichButton ->
                onBuyDialogClick(
                    this,
                    dialog,
                    whichButton
                )
            }).setNegativeButton(getString(R.string.cancel),
            { _, _ -> }).show()
    }

    fun formatTextSize(scaleSize: Float): String {
        // Values are compared exactly, so only 0.75, 0.9, 1.0, 1.25 and 1.5 get their own label.
        // Any other value, such as 1.1f, falls back to "1.00x".
        if (scaleSize == 1.0f) {
            return "1.00x"
        }
        if (scaleSize == 0.75f) {
            return "0.75x"
        }
        return if (scaleSize == 0.9f) {
            "0.90x"
        } else if (scaleSize == 1.25f) {
            "1.25x"
        } else {
            // The last branch also returns "1.00x" for a scale that matches none of the listed
            // sizes.
            if (scaleSize == 1.5f) "1.50x" else "1.00x"
        }
    }

    inner class BackgroundTask : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void?): String? {
            return null
        }
    }

}
