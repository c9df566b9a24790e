package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import app.bible.model.CardModel
import app.bible.ui.AppUtils
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import ids.ViewIds
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import ads.AdManager
import me.zhanghai.android.materialprogressbar.R as MaterialR

class NewPlanoTexto : AppCompatActivity() {

    private val chapterClickListener: View.OnClickListener

    // Array of fonts to be loaded.
    var typefaces: Array<Typeface> = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)

    private var extraFlags: Int = 0

    private var accentColor: Int = 0

    var initialIndex: Int = 0

    private var bibleDbHelper: BibleDbHelper? = null

    private var versionCode = "acf"

    private var bookCode: String? = "01O"
    private var chapter = 1

    private var hasScrolled = false
    private var apoDbHelper: ApostolicaDbHelper? = null

    private lateinit var selectedBookTitle: String

    var verse: Int = 1
    var audioLimit: Int = 1
    private var startVerse: Int? = null

    private var audioEnabled = false

    private var dialogShown: Boolean? = null

    private var bookNumber: Int? = null

    var autoPlay: Boolean? = null
    lateinit var selectedBook: String
    lateinit var selectedChapter: String

    lateinit var apoNotes: Array<String>
    lateinit var chapterIndexes: Array<Int>
    var verseList: java.util.ArrayList<String>? = null
    lateinit var verseIndexes: Array<Int>
    lateinit var verseFlags: Array<Int>

    private lateinit var adView: AdView

    private lateinit var chapterMenuItem: MenuItem
    private lateinit var languageMenuItem: MenuItem

    private var bookNames2: Array<String>? = null

    lateinit var downloadManager: AdManager

    private lateinit var items: java.util.ArrayList<CardModel>

    private var fontPreference: String? = null
    private var fontSize: Float? = null

    lateinit var highlightColors: IntArray
    private var colorIndex: Int? = null

    private var analytics: FirebaseAnalytics? = null

    private var bookIndex: Int = 0

    private var bookName: String? = null

    var scrollStart: Int? = null
    var scrollEnd: Int? = null

    var isLoaded = false

    private var context: Context? = null

    private val serviceConnection: ServiceConnection

    lateinit var fabCopy: FloatingActionButton

    lateinit var fabNext: FloatingActionButton

    inner class LoadBibleTask : AsyncTask<Void, Void, String>() {
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if(menu == null) return super.onCreateOptionsMenu(menu)
        // Clearing first keeps repeated menu rebuilds from stacking duplicate items.
        menu.clear()
        menuInflater.inflate(R.menu.new_menu_bible, menu)
        // colorIndex must be set before the menu is built, or the !! throws.
        if(AppUtils.isLightTheme(colorIndex!!)) {
            val size = menu.size()
            for (i in 0 until size) {
                val drawable: Drawable? = menu.getItem(i).icon
                drawable?.let {
                    // mutate() gives this item its own drawable state, so the white tint does not
                    // spread to other users of the same icon.
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(this, R.color.white),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }

        val codesBooks = AppUtils.getBookNames(versionCode, context!!)
        this.bookNames = codesBooks
        val booksMenuText: MenuItem = menu.findItem(R.id.bible_livros)
        bookMenuItem = booksMenuText
        val bookButton = bookMenuItem.actionView
        val bookb = bookButton.findViewById<View>(R.id.bible_mode_livro) as Button
        bookCode?.let {
            // The index from bookCode must fall inside the names list for versionCode, or the
            // lookup throws.
            val index: Int = AppUtils.getBookIndex(bookCode)
            val title = bookNames[index]
            this.selectedBookTitle = title
            bookb.text = selectedBookTitle
        }
        val chapterButtonText = menu.findItem(R.id.bible_cap)
        chapterMenuItem = chapterButtonText
        val chapterButton = chapterMenuItem.actionView
        val chapbutton = chapterButton.findViewById<View>(R.id.bible_mode_cap) as Button
        chapbutton.text = chapter.toString()

        val imagebusca = menu.findItem(R.id.imagebusca)
        imagebusca.isVisible = false
        val changeFont = menu.findItem(R.id.changeVer)
        changeFont.isVisible = false

        // The language item and its button are both hidden, though its label and click listener
        // are still set up.
        val language = menu.findItem(R.id.bible_lang)
        languageMenuItem = language
        languageMenuItem.isVisible = false
        val languageButton = languageMenuItem.actionView
        val languageDialog = languageButton.findViewById<View>(R.id.bible_mode_cap) as Button
        if (bookName != null) {
            languageDialog.text = bookName
        }else{
            languageDialog.text = AppUtils.getVersionLabel(versionCode)
        }
        languageDialog.setOnClickListener(chapterClickListener)
        languageDialog.visibility = View.GONE

        // Text follows the icon tint: white on light themes, black otherwise.
        if (AppUtils.isLightTheme(colorIndex!!)) {
            chapbutton.setTextColor(Color.WHITE)
            bookb.setTextColor(Color.WHITE)
            languageDialog.setTextColor(Color.WHITE)
        } else {
            chapbutton.setTextColor(Color.BLACK)
            bookb.setTextColor(Color.BLACK)
            languageDialog.setTextColor(Color.BLACK)
        }
        // Removing the button backgrounds makes them read as plain toolbar text.
        chapbutton.setBackgroundResource(0)
        bookb.setBackgroundResource(0)
        languageDialog.setBackgroundResource(0)
        // Every menu rebuild resets these two flags to false.
        audioEnabled = false
        dialogShown = false
        return super.onCreateOptionsMenu(menu)
    }


    override fun onDestroy() {
        // Ad, database and service cleanup is each guarded, so this runs even when onCreate
        // stopped before setting them up.
        if (this::adView.isInitialized) {
            adView.destroy()
        }
        bibleDbHelper?.close()
        apoDbHelper?.close()
        // unbindService throws when the connection is not registered, so it runs only while
        // hasScrolled is set; clearing it stops a second unbind.
        if(hasScrolled){
            unbindService(serviceConnection)
            hasScrolled = false
        }
        Log.v(LOG_TAG, "Entrei e Destroy o app")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.imagebusca -> {
                val buscaIntent = Intent(this, NewBuscaActivity::class.java)
                startActivity(buscaIntent)
                return true
            }
            R.id.imageclear -> {
                refreshVerses()
                return true
            }
            R.id.imageaudio -> {
                playAudio(true)
                return true
            }
            R.id.changeFont -> {
                // Analytics runs in its own try so a missing or failing analytics instance never
                // blocks opening the font screen.
                try {
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main")
                    bundle.putString("versionsid", versionCode)
                    analytics!!.logEvent("changeFont", bundle)
                } catch (e: Exception) {

                }
                val intent = Intent(this, FontMainActivity::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_FONT_PREFERENCE, fontPreference)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_BOOK_INDEX, bookIndex)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_INITIAL_INDEX, initialIndex)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                this.startActivity(intent)
                return true
            }
            R.id.changeVer -> {
                try {
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main")
                    bundle.putString("versionsid", versionCode)
                    analytics!!.logEvent("changeSplit", bundle)
                } catch (e: Exception) {

                }
                val intent = Intent(this, LangSplitDialogActivity::class.java)
                startActivity(intent)
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        Log.v(LOG_TAG, "Entrei final Pause")
        // adView is lateinit, so each lifecycle call checks it was assigned first.
        if (this::adView.isInitialized) {
            adView.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        // Every return to the screen sets startVerse back to 1.
        startVerse = 1
        if (this::adView.isInitialized) {
            adView.resume()
        }
    }
    override fun onStart() {
        super.onStart()
        Log.v(LOG_TAG, "START")
        try {
            // BIND_AUTO_CREATE starts the audio service if it is not running; a failed bind is
            // ignored, so the screen still opens.
            bindService(Intent(this, AudioPlaybackService::class.java),
                serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
        }
    }


    /**
     * Only exact matches are labelled; any other speed shows "1.00x", so 0.8f gives "1.00x".
     */
    fun formatSpeed(speed: Float): String {
        var text = "1.00x"
        if (speed == 1.0f) {
            text = "1.00x"
        } else if (speed == 0.75f) {
            text = "0.75x"
        } else if (speed == 0.9f) {
            text = "0.90x"
        } else if (speed == 1.25f) {
            text = "1.25x"
        } else if (speed == 1.5f) {
            text = "1.50x"
        }
        return text
    }

    override
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            Log.i(LOG_TAG, "Entrei no onRequestPermissionsResult. $requestCode")
            // Only DEFAULT_REQUEST_CODE is handled here; other codes go to the superclass.
            if (requestCode == DEFAULT_REQUEST_CODE) {
                Log.i(LOG_TAG, "Received response for Storage permission request.")
                // A grant needs exactly one result; on grant the audio request is retried with
                // playAudio(true).
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // All the permissions we asked are now available
                    Log.i(LOG_TAG, "Storage permission has now been granted. Showing preview.")
                    Snackbar.make(findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout), R.string.permision_available_storage, Snackbar.LENGTH_SHORT).show()
                    playAudio(true)
                } else {
                    Log.i(LOG_TAG, "Storage permission was NOT granted.")
                    Snackbar.make(findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show()
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }catch (e: Exception){

        }
    }

    fun loadAccentColor() {
        // context must be assigned before this call, or the !! throws.
        accentColor = AppUtils.getThemeColor(context!!, MaterialR.attr.colorAccent)
    }

    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this is null and the result is false; a connection still being
        // set up counts as available.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    fun showBuyDialog() {
        // Only the positive button acts, calling onBuyClick; cancel, back or an outside tap just
        // closes the dialog.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.apobuydialogtext))
            .setTitle(getString(R.string.apobuydialogtitle))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.nivbuydialogviewprice))
            { _, _ -> onBuyClick() }
            .setNegativeButton(getString(R.string.cancel)){ _, _-> }
            .show()
    }

    companion object {
        private val DEFAULT_REQUEST_CODE: Int

        private val REQUEST_CODE_NOTES: Int

        private val LOG_TAG: String
    }

}
