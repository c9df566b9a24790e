package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.hardware.display.DisplayManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ads.AdManager
import billing.BillingCallback
import app.progress.ActivityResultHandler
import compat.MenuItemHelper
import util.BibleUtils
import app.bible.ui.IconArrayAdapter
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Collections

class MainNewFragment : Fragment() {

    private var bookName: String? = null
    private lateinit var titlivro: String
    private var langDisplayName: String? = null

    private var linguaBan = "acf"
    var chapter = 1
    var currentVerseNumber = 1

    lateinit var fabava: FloatingActionButton
    lateinit var fabvideo: FloatingActionButton
    private var modo: Int? = null

    private var lastMenuId = 0
    private lateinit var textnotas: TextView

    lateinit var callbackManager: ActivityResultHandler

    lateinit var adManager: AdManager
    var chapterCount: Int? = null
    var chapterNumber: Int? = null
    private var adShown = false
    private var adsDisabled = false
    private var bannerRectEnabled = false
    private var interstitialAd: InterstitialAd? = null

    lateinit var aponote: Array<String>

    lateinit var verseNumbers: Array<Int>

    private var viewHolder: RecyclerView.a0? = null

    private var mContext: Context? = null


    private var prefs: SharedPreferences? = null
    private var adCounter = 0
    private var backupManager: BackupManager? = null

    var historyList: ArrayList<String>? = null

    private val logTag: String

    val isReady: Boolean
        get() = this.bannerRectEnabled
    val isAdShown: Boolean
        get() = this.adShown
    val isAdsDisabled: Boolean
        get() = this.adsDisabled
    val versePos: Int
        get() = adCounter
    private var isPaused: Boolean = false
    lateinit var adContainer: LinearLayout
    private lateinit var modeMenuItem2: MenuItem
    private lateinit var modeMenuItem3: MenuItem
    private var dialogShown: Boolean? = null
    private var flagSet: Boolean? = null
    private var fontSize: Float? = null
    var pendingFlag: Boolean? = null
    private val billingCallback: BillingCallback

    private var isLoaded = false
    val isFullscreenMode: Boolean
        get() = isLoaded

    private val subscribeClickListener: View.OnClickListener
    private val bookClickListener: View.OnClickListener
    private val chapterClickListener: View.OnClickListener

    /**
     * Search opens only if the last menu choice was the search icon, so an ad closing after any
     * other action opens nothing.
     */
    protected fun openSearch() {
        if (lastMenuId == R.id.imagebusca) {
            startActivity(Intent(activity, NewBuscaActivity::class.java))
        }
    }

    /**
     * Every path that reaches the ad ends in openSearch: no ad loaded, failure to show, an
     * exception, or the ad closing. When ads are disabled, nothing happens at all, search
     * included.
     */
    fun showInterstitialAd() {
        if (!this.adsDisabled) {
            try {
                if (this.interstitialAd != null) {
                    this.interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun b() {
                            Log.d(TAG, "Ad was dismissed.")
                            // An interstitial can be shown only once, so the reference is dropped
                            // and a new ad is requested before search opens. The next tap then
                            // finds a fresh ad or none.
                            interstitialAd = null
                            loadInterstitialAd()
                            openSearch()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.d(TAG, "Ad failed to show.")
                            interstitialAd = null
                            openSearch()
                        }

                        override fun e() {
                            Log.d(TAG, "Ad showed fullscreen content.")

                        }

                    })

                    interstitialAd?.show(requireActivity())
                } else {
                    openSearch()
                }
            } catch (e: Exception) {
                openSearch()
            }

        }
    }

    fun isNetworkAvailable(): Boolean {
        val cm = this.requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        // A connection that is still being set up also counts as available.
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }

    fun isScreenOn2(context: Context): Boolean {
        // Display.getState exists from API 20. A display counts as on unless its state is 1
        // (STATE_OFF), so dozing or unknown states also count as on.
        if (Build.VERSION.SDK_INT >= 20) {
            val displayManager = this.requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            for (display in displayManager.displays) {
                if (display.state != 1) {
                    return true
                }
            }
            return false
        } else {
            val powerManager = this.requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager?
            return powerManager!!.isScreenOn
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any exception from the handler is ignored, including one from an uninitialised
        // callbackManager.
        try {
            callbackManager.handleResult(requestCode, resultCode, data)
        } catch (e: Exception) {

        }
    }

    protected fun loadInterstitialAd() {
        if (!this.adsDisabled) {
            try {
                // Volume and mute are set globally before loading, so ads play muted.
                MobileAds.setAppVolume(0.1f)
                MobileAds.setAppMuted(true)
                // Loading is asynchronous. interstitialAd stays null until onAdLoaded runs, and
                // showInterstitialAd falls back to openSearch meanwhile.
                InterstitialAd.load(this.requireActivity(), this.getString(R.string.bannersinterstitial), AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(TAG, adError.c())
                        interstitialAd = null
                        this@MainNewFragment.isAutoPlay = false
                    }

                    override fun onAdLoaded(interstitialAd2: InterstitialAd) {
                        Log.d(TAG, "Ad was loaded.")
                        interstitialAd = interstitialAd2
                        this@MainNewFragment.isAutoPlay = false
                    }
                })
            } catch (e: Exception) {
            }

        }
        // This log runs even when ads are disabled, and before the load has finished.
        Log.v(logTag, "onCreate: 5 " + System.currentTimeMillis())
    }

    fun showShareOptions(msg: String, livro: String?, cap: Int, verseIndex: Int, svver: String, msg2: String, asImage: Boolean) {
        val cccap = cap.toString()
        // verseIndex is zero-based and the shared text is one-based. For example, index 4 becomes
        // "5".
        val vvver = (verseIndex + 1).toString()
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"

        val activityList = requireActivity().packageManager.queryIntentActivities(sendIntent, 0)
        Collections.reverse(activityList)

        // items and icons are parallel arrays and must keep the same order and length (4).
        val items = arrayOf("Facebook",
                "WhatsApp",
                getString(R.string.shareimagetext), getString(R.string.shareimageapps))
        val icons = arrayOf(R.drawable.facebook48, R.drawable.whatsapp48, R.drawable.photos,
                R.drawable.more)
        val adapter = IconArrayAdapter(activity, items, icons)
        // Image sharing skips the chooser dialog and passes book, chapter and verse to
        // ShareImageActivity as strings.
        if (asImage) {
            // Describes the shared verse; the bundle is built but not passed on
            val bundle = Bundle()
            bundle.putString("item_id", livro + "_" + cccap + "_" + vvver)
            bundle.putString("content_type", "versiculomain")
            bundle.putString("versionsid", linguaBan)
            bundle.putString("method", "Image")
            val intent2 = Intent(activity, ShareImageActivity::class.java)
            intent2.putExtra("livrod", livro)
            intent2.putExtra("capd", cccap)
            intent2.putExtra("verd", vvver)
            intent2.putExtra("sver", svver)
            startActivity(intent2)
            return
        }
        val dialog = AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.share))
                .setAdapter(adapter) { di, which -> shareVerse(livro, cccap, vvver, this, msg, msg2, svver, di, which) }
                .show()
        dialog.setOnCancelListener { di -> onShareDismiss(this, di) }
        dialog.setOnDismissListener { di -> onEmailDismiss(this, di) }
    }

    fun shareExplanation() {
        val bookIndex = BibleUtils.getBookIndex(bookName)
        val bookN = this.getString(R.string.apo_biblia_menu)
        val noteshare = textnotas.text.toString()
        // The speech-balloon marker is removed from the note. The result looks like "Explicação da
        // passagem <book> 3:<note> - <app name>".
        val textToSend = "Explicação da passagem" + " " + bookNames[bookIndex] + " " + chapter + ":" + noteshare.replace("💬", "") + " - " + bookN
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, textToSend)
        try {
            startActivity(Intent.createChooser(intent, this.getString(R.string.share)))
        } catch (e: Exception) {
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu, inflater)
        // Any failure below leaves the rest of the menu unconfigured. For example, a null modo
        // makes modo!! throw before the buttons are set.
        try {
            // Clearing first stops items from doubling when the menu is rebuilt.
            menu.clear()
            val toolbar = activity?.findViewById<View>(R.id.toolbar) as Toolbar
            inflater.inflate(R.menu.new_menu_bible, menu)

            // A light theme tints all item icons and the overflow icon white. Otherwise only the
            // navigation icon is tinted black.
            val isLight = BibleUtils.lightTema(this.modo!!)
            if (isLight) {
                val size = menu.size()
                for (i in 0 until size) {
                    val menuItem = menu.getItem(i)
                    val drawable = menuItem.icon
                    if (drawable != null) {
                        // mutate() keeps the tint on this item's drawable instead of on every user
                        // of the shared drawable.
                        drawable.mutate()
                        drawable.setColorFilter(this.resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
                    }
                }
                val menuIcon = toolbar.overflowIcon
                menuIcon?.setColorFilter(this.resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
            } else {
                val drawable = toolbar.navigationIcon
                drawable?.setColorFilter(this.resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
            }


            if (this.activity != null) {
                backupManager = BackupManager(this.activity)
                val pp = this.activity?.getSharedPreferences("Options", Context.MODE_PRIVATE)
                val prefs = pp
                this.prefs = prefs
                // Without saved values, the book defaults to "01O" and the chapter to 1.
                this.bookName = prefs!!.getString("livro", "01O")
                this.chapter = prefs.getInt("cap", 1)

                // The book names must be loaded before the book button text is looked up below.
                this.bookNames = BibleUtils.langlivros(linguaBan, this.mContext!!)

            }

            this.menuItem = menu.findItem(R.id.bible_livros)
            val actionView = MenuItemHelper.getActionView(this.modeMenuItem)
            val buttonLivro = actionView!!.findViewById<View>(R.id.bible_mode_livro) as Button
            // With no book name, the button keeps its layout text.
            if (this.bookName != null) {
                val bookName1 = this.bookNames[BibleUtils.getBookIndex(this.bookName)]
                this.titlivro = bookName1
                buttonLivro.text = bookName1
            }
            buttonLivro.setOnClickListener(this.bookClickListener)

            this.modeMenuItem2 = menu.findItem(R.id.bible_cap)
            val actionView2 = MenuItemHelper.getActionView(this.modeMenuItem2)
            val buttonCap = actionView2!!.findViewById<View>(R.id.bible_mode_cap) as Button
            buttonCap.text = this.chapter.toString()
            buttonCap.setOnClickListener(this.chapterClickListener)

            this.modeMenuItem3 = menu.findItem(R.id.bible_lang)
            val actionView3 = MenuItemHelper.getActionView(this.modeMenuItem3)
            // This lookup is scoped to the language item's own action view, so it finds a
            // different button than the chapter one.
            val buttonLang = actionView3!!.findViewById<View>(R.id.bible_mode_cap) as Button
            if (this.langDisplayName != null) {
                buttonLang.text = this.langDisplayName.toString()
            } else {
                buttonLang.text = BibleUtils.getLanguageName(linguaBan)
            }
            buttonLang.setOnClickListener(this.subscribeClickListener)
            val isLight2 = BibleUtils.lightTema(this.modo!!)
            if (isLight2) {
                buttonCap.setTextColor(Color.WHITE)
                buttonLivro.setTextColor(Color.WHITE)
                buttonLang.setTextColor(Color.WHITE)
                buttonCap.setBackgroundResource(R.drawable.border_textview_white)
                buttonLivro.setBackgroundResource(R.drawable.border_textview_white)
                buttonLang.setBackgroundResource(R.drawable.border_textview_white)
            } else {
                buttonCap.setTextColor(Color.BLACK)
                buttonLivro.setTextColor(Color.BLACK)
                buttonLang.setTextColor(Color.BLACK)
                buttonCap.setBackgroundResource(R.drawable.border_textview_black)
                buttonLivro.setBackgroundResource(R.drawable.border_textview_black)
                buttonLang.setBackgroundResource(R.drawable.border_textview_black)
            }
            // These flags are reset only when the whole menu setup succeeded.
            this.isPaused = false
            this.dialogShown = false
            // The search icon is shown only outside the drawer activity.
            menu.findItem(R.id.imagebusca).isVisible = this.isNotDrawerActivity()
        } catch (e: Exception) {

        }

    }

}
