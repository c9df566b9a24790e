package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import app.verse.adapter.VerseAdapter
import ads.AdManager
import android.app.backup.BackupManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Typeface
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import app.bible.model.ColorButton
import app.bible.model.VerseView
import ids.ViewIds
import app.bible.ui.AppUtils
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class MainNewFragment : Fragment() {

    // Opens the Apostolica subscription screen
    inner class SubscribeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val intent = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(intent)
        }
    }

    private var bookName: String? = null
    private var bookIndex: Int? = null
    private var chapter = 1
    private var pageOffset: Int? = null
    private var chapterNumber: Int? = null
    private val logTag = "maintag"
    private val handler = Handler()

    companion object {
        private const val TAG = "Options"

        private fun openSubscriptionScreen(fragment: MainNewFragment, dialog: DialogInterface?, which: Int) {
            val intent = Intent(fragment.activity, SubApostolicaActivity::class.java)
            fragment.startActivity(intent)
        }

        private fun updateTimeDisplay(fragment: MainNewFragment, times: Array<String>, progressMs: Int) {
            // Errors are dropped, for example when a cached view is missing or has another type,
            // so a playback tick never crashes the screen.
            try {
                fragment.syncPlayback(times)
                (fragment.getCachedView(ViewIds.seekBar) as SeekBar).progress = progressMs
                val textView = fragment.getCachedView(ViewIds.timeText) as TextView
                // Seconds are the remainder after whole minutes. For example, 125000 ms gives 2
                // minutes and 125 − 120 = 5 seconds, shown as "02:05".
                val minutes = TimeUnit.MILLISECONDS.toMinutes(progressMs.toLong())
                val seconds = TimeUnit.MILLISECONDS.toSeconds(progressMs.toLong()) -
                        TimeUnit.MINUTES.toSeconds(minutes)
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                textView.text = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
            } catch (e: Exception) {
                // silently ignore
            }
        }

        // Stores the purchase in the database when its order differs from the one saved before
        private fun saveApostolicaPurchase(
            purchaseDataOld: String,
            purchase: Purchase,
            fragment: MainNewFragment,
            task: Task<*>
        ) {
            // Any failure is logged and nothing is written. This covers a missing result, old data
            // that is not valid JSON, and a missing "orderId" key, since getString throws in that
            // case.
            try {
                val userId = (task.result as String).toString()
                // The old purchase text carries a "Purchase. Json: " prefix that must be removed
                // before it can be parsed as JSON.
                val jsonString = purchaseDataOld.replace("Purchase. Json: ", "")
                val jsonObject = JSONObject(jsonString)
                val savedOrderId: String = jsonObject.getString("orderId") ?: ""

                // A matching order id means this purchase was already recorded, so the database
                // and preferences are left as they are.
                if (!savedOrderId.contentEquals(purchase.orderId)) {
                    val userApostolica = UserApostolica(
                        purchase.orderId,
                        purchase.packageName,
                        purchase.sku,
                        purchase.purchaseTime,
                        purchase.purchaseState,
                        purchase.purchaseToken,
                        purchase.j(),
                        "android",
                        true,
                        userId
                    )
                    val firebaseUser = FirebaseAuth.getInstance().currentUser
                    // The record goes under apostolica/<uid> only when a user is signed in.
                    // Without one, neither Firebase nor the local preferences are updated.
                    firebaseUser?.let { user ->
                        val database = FirebaseDatabase.getInstance().reference
                        database.child("apostolica").child(user.uid).setValue(userApostolica)
                        fragment.prefsEditor!!.putString("purchaseData", purchase.b())
                        // commit() writes synchronously, so the new purchase data is on disk
                        // before the backup request.
                        fragment.prefsEditor!!.commit()
                        fragment.backupManager!!.dataChanged()
                    }
                }
            } catch (e: Exception) {
                Log.v("TAG_INAPP", e.localizedMessage)
            }
        }

        private const val TAG2 = "MyActivity"
        private const val TEXT_FRAGMENT = "TEXT_FRAGMENT"
        private const val REQUEST_STORAGE_PERMISSION = 0
    }

    // Clears the toolbar title and refreshes the menu of the hosting activity
    private fun resetActivityTitle() {
        try {
            // The host is identified by the suffix of its class name. Any other host is left
            // unchanged.
            if (requireActivity().localClassName.endsWith("homedrawer.YourAppMainActivityDrawer")) {
                val drawerActivity = activity as YourAppMainActivityDrawer?
                drawerActivity!!.updateToolbarTitle("")
                drawerActivity.refreshOptionsMenu()
            } else if (requireActivity().localClassName.endsWith("home.YourAppMainActivity")) {
                val mainActivity = activity as YourAppMainActivity?
                mainActivity!!.setToolbarTitle("")
                mainActivity.refreshMenu()
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Returns true by default, covering unknown hosts and the case where no activity is attached,
     * because requireActivity throws and the exception is caught.
     */
    private fun isNotDrawerActivity(): Boolean {
        try {
            if (requireActivity().localClassName.endsWith("homedrawer.YourAppMainActivityDrawer")) {
                return false
            } else if (requireActivity().localClassName.endsWith("home.YourAppMainActivity")) {
                return true
            }
        } catch (e: Exception) {
            // ignore
        }
        return true
    }

    private val bookClickListener: View.OnClickListener = View.OnClickListener { view ->
        openLivroActivity(this@MainNewFragment, view)
    }
    private val chapterClickListener: View.OnClickListener = View.OnClickListener { view ->
        openLivroFromMenu(this@MainNewFragment, view)
    }
    private val subscribeClickListener: View.OnClickListener = View.OnClickListener { view ->
        openLangFromMenu(this@MainNewFragment, view)
    }
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as AudioPlaybackService.LocalBinder
            val audioService = binder.service
            this@MainNewFragment.setAudioService(audioService)
            this@MainNewFragment.setServiceBound(true)
        }
        // Only the bound flag is cleared. The audioService reference from the last connection
        // stays set.
        override fun onServiceDisconnected(name: ComponentName) {
            setServiceBound(false)
        }
    }
    private val billingCallback: z1.d_2 = z1.d_2 { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    private var bookTitle: String? = null
    private var chapterTitle: String? = null
    private var appLanguage: String? = null
    private var selectedColor: String? = null
    private var cachedLibraryName: String? = null
    lateinit var audioName: String
    lateinit var audioPath: String
    private var versionCode: String = "acf"
    private var searchTerm: String = ""
    private val audioBaseUrl = "https://cdn.example/audio/"

    private var isAudioPlaying = false
    private var isBound = false
    private var hasSeenEnableAutoScrollDialog = false
    private var isInitialized = false
    private var isScrolling = false
    private var scrollListenerAttached = false
    private var returnFromOferta = false
    private var isSignedIn = false
    private var hasConfigured = false
    private var textSelectionMode = false
    private var interstitialShown = false
    private var interstitialLoading = false
    private var bannerLoaded = false
    private var viewCreated = false

    private var audioPurchased: Boolean? = null
    private var autoSelectEnabled: Boolean? = null
    private var isPurchased: Boolean? = null
    private var dialogShown: Boolean? = null
    private var editModeEnabled: Boolean? = null
    private var pendingDialogShown: Boolean? = false
    private var flagAdded: Boolean? = false

    private var chapterCount: Int? = null
    private var pendingChapterNumber: Int? = null
    private var currentVersionCode: Int? = null
    private var firstChapter: Int? = null
    private var scrollOffset: Int? = null
    private var verseNumber2: Int? = null
    private var selectedBookIndex: Int? = null
    private var adIndex: Int? = null
    private var lastVerseNumber: Int? = null

    private var verse = 1
    private var currentPosition = 0
    private var scrollPosition = 0
    private var verseCount = 0
    private var adCounter = 0
    private var lastColor = 6
    private var currentMenuState: Int = R.id.imagebusca

    private var currentFontSize: Float? = null
    private var lineSpacing: Float? = null

    lateinit var fabPrevious: FloatingActionButton
    lateinit var fabNext: FloatingActionButton
    lateinit var fabAudio: FloatingActionButton
    private lateinit var scrollnotas: ScrollView
    private var notesTextView: TextView? = null
    lateinit var contentLayout: LinearLayout
    lateinit var sidePanel: LinearLayout
    lateinit var progressBar: ProgressBar
    lateinit var favoriteMenuItem: MenuItem
    private var bookMenuItem: MenuItem? = null
    private var subscribeMenuItem: MenuItem? = null
    private var mainNewFragmentView: View? = null
    private var libraryContainer: ViewGroup? = null

    lateinit var verseTexts: Array<String>
    lateinit var bookAbbreviations: Array<String>
    lateinit var chapterTitles: Array<String>
    lateinit var audioTimes: Array<String>
    lateinit var verseNumbers: Array<Int?>
    lateinit var chapterCounts: IntArray
    private var bookNames: Array<String>? = null
    private var selectedVerses: ArrayList<String>? = null
    private var typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)

    lateinit var audioService: AudioPlaybackService
    private var billingClient: BillingClient? = null
    lateinit var appManager: b5.i_2
    lateinit var adManager: AdManager
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var verseViews: List<VerseView>? = null
    private var verseAdapter: VerseAdapter? = null
    private var currentInterstitialAd: InterstitialAd? = null
    private var verseHolder: RecyclerView.a0_2? = null
    private var adView: AdView? = null
    private var appContext: Context? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var bibleDbHelper: BibleDbHelper? = null
    private var apostolicaDbHelper: ApostolicaDbHelper? = null
    private var verseCursor: Cursor? = null
    private var notesCursor: Cursor? = null
    private val verseItems = ArrayList<ColorButton>()

    // Cache of views looked up by id
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    private fun showNavigationFor(fabTarget: Int) {
        val favoritesLayout = getCoresLayout()
        if (favoritesLayout.visibility == View.GONE) {
            getCoresLayout().visibility = View.VISIBLE
            // The notes panel opens only for the "apostolica" version and only when a note exists
            // at this index.
            if (versionCode.contentEquals("apostolica") && getApoNotes()[fabTarget] != null) {
                scrollnotas.visibility = View.VISIBLE
            }
        }

        val fabVolume = getFabVolume()
        // The volume and audio buttons are hidden and made non-clickable, so a hidden button
        // cannot still take taps.
        if (fabVolume.visibility == View.VISIBLE) {
            getFabVolume().hide()
            getFabVolume().isClickable = false
        }

        val fabMusic = getFabAva()
        if (fabMusic.visibility == View.VISIBLE) {
            getFabAva().hide()
            getFabAva().isClickable = false
        }

        updateFabVisibility(false)
    }

    /**
     * Stores the chapter before the current one as the reading position, moving back across a book
     * boundary when needed. Nothing is saved or navigated when chapterNumber is null.
     */
    private fun saveReadingPosition() {
        prefsEditor!!.putInt("ver", 1)
        pageOffset = 1
        chapterNumber?.let { chapter ->
            if (this.chapter == 1 && (bookIndex == null || bookIndex != 0)) {
                prefsEditor!!.putString(
                    "livro",
                    AppUtils.getBookAbbrev(bookIndex!! - 1)
                )
                prefsEditor!!.putInt("cap", chapter)
                prefsEditor!!.commit()
            } else if (this.chapter == 1 && bookIndex == 0) {
                prefsEditor!!.putInt("cap", 22)
                prefsEditor!!.putString("livro", "66N")
                prefsEditor!!.commit()
            } else {
                // Inside a book only the chapter moves back, so chapter 7 is stored as 6 under the
                // same book name.
                prefsEditor!!.putInt("cap", this.chapter - 1)
                prefsEditor!!.putString("livro", bookName)
                prefsEditor!!.commit()
            }
            // Tells the backup service that preferences changed, so the new position is included
            // in the next backup.
            backupManager!!.dataChanged()
            // A navigation failure is swallowed, so the saved position stays even if the screen
            // does not change.
            try {
                NavHostFragment.findNavController(this@MainNewFragment)
                    .navigate(R.id.action_biblia_menu_to_biblia_menu_voltar)
            } catch (ignored: Exception) { }
        }
    }
}
