package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.Manifest
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.ColorButton
import app.bible.model.VerseView
import util.BibleUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import ads.AdManager
import java.util.Locale

class MainNewFragment : Fragment() {

    lateinit var menuItem: MenuItem

    private var versionId = "acf"

    private var chapter: Int = 1
    private var bookName: String? = null
    private var verseCount = 0
    private lateinit var timeversesarray: Array<String>

    private var pendingFlag: Boolean? = null

    private var verseItems: ArrayList<ColorButton>? = null
    private var clickItemListener: RecyclerView.a0? = null
    private var verses: List<VerseView>? = null
    private var playbackSpeed: Float? = null
    private var themeMode: Int? = null

    lateinit var adManager: AdManager
    private lateinit var adView: AdView
    private var interstitialAd: InterstitialAd? = null

    private var analytics: FirebaseAnalytics? = null

    private var appContext: Context? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private lateinit var mainView: View
    private var containerView: ViewGroup? = null

    private val handler = Handler()
    private val logTag: String

    /**
     * The wrapper is made visible before the load starts. Any exception, for example from setting
     * an ad unit ID on an AdView that already has one, is swallowed so that ad setup cannot break
     * the screen.
     */
    private fun loadBannerAd() {
        try {
            mainView.findViewById<FrameLayout>(R.id.main_container_wrapper).visibility = View.VISIBLE
            adView.setAdUnitId(getString(R.string.banner_principal))
            adView.setAdSize(adSize)
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        } catch (_: Exception) {}
    }

    /**
     * A "transparent" highlight counts as no highlight: its preference key is removed rather than
     * stored, and no analytics event is sent. Any other value is saved under cores_<book
     * index>_<chapter>_<verse number>.
     */
    private fun setVerseHighlight(colorHex: String, position: Int) {
        if (colorHex.contentEquals("transparent")) {
            verses!![position].cores = "transparent"
            verses!![position].getBookmarkBack = BibleUtils.backgroundColor(verses!![position].cores, appContext)
            verses!![position].getTextColor = BibleUtils.textColorFor(verses!![position].cores, appContext, themeMode)

            prefsEditor!!.remove(
                "cores_${BibleUtils.bookIndex(bookName)}_${chapter}_${verses!![position].versiculo}"
            )
            // commit() writes synchronously, so the removal is on disk before this method returns.
            prefsEditor!!.commit()
            
        } else {
            verses!![position].cores = colorHex
            verses!![position].getBookmarkBack = BibleUtils.backgroundColor(verses!![position].cores, appContext)
            verses!![position].getTextColor = BibleUtils.textColorFor(verses!![position].cores, appContext, themeMode)

            prefsEditor!!.putString(
                "cores_${BibleUtils.bookIndex(bookName)}_${chapter}_${verses!![position].versiculo}",
                colorHex
            )
            prefsEditor!!.commit()
            
            // Analytics failures are swallowed so that a missing or failing analytics instance
            // cannot undo a highlight that was already saved.
            try {
                val bundle = Bundle().apply {
                    putString("color", colorHex)
                    putString("item_id", "${bookName}_${chapter}_${verses!![position].versiculo}")
                    putString("versionsid", versionId)
                }
                analytics!!.logEvent("highlightverse", bundle)
            } catch (_: Exception) {}
        }
    }

    /**
     * Saves a bookmark for each verse marked 1 in radif, then offers an undo. The undo array is
     * sized from radif but indexed up to verseCount, so verseCount must not exceed radif.size.
     */
    private fun bookmarkSelectedVerses() {
        val undo = IntArray(radif.size)

        var i = 0
        while (i < verseCount) {
            // undo[i] becomes 1 only after a save succeeds, so undo removes only the keys this
            // call wrote.
            undo[i] = 0
            if (radif[i] == 1) {
                // The verse number is the first word of the plain text, cut at '-'. For example
                // "3-4 And God said" gives parts[0] "3-4" and sub[0] "3", so the key is
                // bookmark_<book index>_<chapter>_3.
                val verseText = Html.fromHtml(verses!![i].noti).toString()
                val parts = verseText.trim().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val sub = parts[0].trim().split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                val text = "${bookNames[BibleUtils.bookIndex(bookName)]} $chapter: $verseText"

                prefsEditor!!.putString("bookmark_${BibleUtils.bookIndex(bookName)}_${chapter}_${sub[0]}", text)
                prefsEditor!!.commit()
                // Each change to preferences is reported to BackupManager so that the bookmark set
                // is queued for backup.
                backupManager!!.dataChanged()
                undo[i] = 1

                try {
                    val bundle = Bundle().apply {
                        putString("item_id", "${bookName}_${chapter}_${sub[0]}")
                        putString("versionsid", versionId)
                    }
                    analytics!!.logEvent("bookmark", bundle)
                } catch (_: Exception) {}
            }
            i++
        }

        val snak = Snackbar.make(
            mainView.findViewById<CoordinatorLayout>(R.id.coordinator),
            getString(R.string.bookmarkm),
            Snackbar.LENGTH_LONG
        )

        // Undo builds each key again from verses at the moment it is tapped. It removes the right
        // entries only if the text at index j still starts with the same verse number that was
        // saved.
        snak.setActionTextColor(Color.WHITE)
            .setAction(getString(R.string.undo)) {
                // Removes the bookmarks that were just added
                var j = 0
                while (j < verseCount) {
                    if (undo[j] == 1) {
                        val vt = Html.fromHtml(verses!![j].noti).toString().trim()
                        val p = vt.split(" ".toRegex()).dropLastWhile { seg -> seg.isEmpty() }.toTypedArray()
                        val su = p[0].trim().split("-".toRegex()).dropLastWhile { seg -> seg.isEmpty() }.toTypedArray()

                        prefsEditor!!.remove("bookmark_${BibleUtils.bookIndex(bookName)}_${chapter}_${su[0]}")
                        prefsEditor!!.commit()
                        backupManager!!.dataChanged()

                        // Clearing the flag makes a second tap remove nothing more.
                        undo[j] = 0
                    }
                    j++
                }
            }
            .show()

        resetPanels()
        refreshVerseState()
    }

    private fun requestStoragePermission() {
        Log.i(TAG2, "STORAGE permission has NOT been granted. Requesting permission.")
        try {
            // When a rationale is due, the permission is requested only from the indefinite
            // Snackbar's action. Otherwise it is requested at once. Failures in either path are
            // swallowed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

                Log.i(TAG2, "Displaying Storage permission rationale to provide additional context.")

                Snackbar.make(
                    mainView.findViewById<CoordinatorLayout>(R.id.coordinator),
                    R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setActionTextColor(Color.WHITE)
                    .setAction(R.string.changelog_ok_button) {
                        try {
                            requestPermissions(
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                REQUEST_STORAGE_PERMISSION
                            )
                        } catch (_: Exception) {}
                    }
                    .show()

            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    REQUEST_STORAGE_PERMISSION
                )
            }
        } catch (_: Exception) {}
    }

    /**
     * Starts the subscription screen from the clicked view's own context, so it does not depend on
     * this fragment being attached.
     */
    inner class SubscribeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val intent = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(intent)
        }
    }

    private fun onTimeVersesTap(view: View) {
        seekForward(timeversesarray)
    }

    private fun onTimeVersesClick(view: View) {
        seekForward(timeversesarray)
    }

    private fun onBuyDialogClick(dialog: DialogInterface, which: Int) {
        // The build flavor decides which purchase screen opens
        if ("mulher" == "huaapp") {
            // The buy activity is looked up by class name at runtime, so if that class is absent,
            // Class.forName throws ClassNotFoundException.
            startActivity(
                Intent(
                    activity,
                    Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp")
                )
            )
        } else {
            startActivity(Intent(activity, NivLiveBuyActivity::class.java))
        }
    }

    // ---------------- Billing ----------------

    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Log.v("TAG_INAPP", "billingResult responseCode : " + billingResult.responseCode)
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {

            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // user cancelled
        } else {
            // handle any other error codes.
        }
    }

    // ---------------- Push Topics / Schedulers ----------------

    private fun subscribeToTopics() {
        // A missing push preference defaults to 1 (enabled), so every category is on until the
        // user turns it off.
        val pushDay = prefs!!.getInt("pushday", 1)
        val pushDayF = prefs!!.getInt("pushdayF", 1)
        val pushPlanoF = prefs!!.getInt("pushplanoF", 1)
        val pushDataF = prefs!!.getInt("pushdataF", 1)
        val pushDomingoF = prefs!!.getInt("pushdomingoF", 1)
        val pushNewsF = prefs!!.getInt("pushnewsF", 1)
        val apostolica = prefs!!.getBoolean("compra_apostolica", false)

        // The device language is reduced to "pt" or "en". Any language that does not start with
        // "pt" gets the English topics.
        var lang = "pt"
        try {
            if (Locale.getDefault().language != null) {
                lang = Locale.getDefault().language
                lang = if (!lang.startsWith("pt")) "en" else "pt"
            }
        } catch (_: Exception) {
            lang = "pt"
        }

        // Subscribing to the purchase topic does not depend on language, and this method never
        // unsubscribes from it.
        if (apostolica) { FirebaseMessaging.getInstance().subscribeToTopic("PTapostolica") }

        // Each enabled category subscribes to the topic for the current language and unsubscribes
        // from the other one. After a language change the device is therefore left on only one of
        // the pair.
        if (pushDomingoF == 1) {
            if (lang.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTdomingo")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdomingo")
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENdomingo")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdomingo")
            }
        }

        if (pushDataF == 1) {
            if (lang.contentEquals("pt")) {
                if ("mulher" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata")
                }
            } else {
                if ("mulher" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata")
                }
            }
        }

        if (pushPlanoF == 1) {
            if (lang.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTplano")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENplano")
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENplano")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTplano")
            }
        }

        if (pushNewsF == 1) {
            if (lang.contentEquals("pt")) {
                if ("mulher" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews")
                }
            } else {
                if ("mulher" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews")
                }
            }
        }

        // The stored time is a string and is parsed with toInt(). A value that is not a number
        // throws NumberFormatException. If nothing is stored, "14" is used.
        if (pushDay == 1) {
            BibleUtils.prepareVerseDay()
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val time = pref.getString("NEW_verseday_times", "14")!!.toInt()
            BibleUtils.scheduleVerseDay(BibleUtils.verseDayFor(time))
        }

        // This is the same scheduling as for pushday. When both flags are 1, the verse of the day
        // is prepared and scheduled twice.
        if (pushDayF == 1) {
            BibleUtils.prepareVerseDay()
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val time = pref.getString("NEW_verseday_times", "14")!!.toInt()
            BibleUtils.scheduleVerseDay(BibleUtils.verseDayFor(time))
        }

        // Every device subscribes to "global", whatever its push settings.
        FirebaseMessaging.getInstance().subscribeToTopic("global")
    }

    private fun onSpeedButtonClick(view: View) {
        // Each tap moves to the next speed in the cycle 0.75 → 0.9 → 1 → 1.25 → 1.5 → 0.75. Any
        // other stored value is left unchanged. If the value is null, the !! below throws.
        if (playbackSpeed == 1f) playbackSpeed = 1.25f
        else if (playbackSpeed == 0.75f) playbackSpeed = 0.9f
        else if (playbackSpeed == 0.9f) playbackSpeed = 1f
        else if (playbackSpeed == 1.25f) playbackSpeed = 1.5f
        else if (playbackSpeed == 1.5f) playbackSpeed = 0.75f

        // The new speed is applied to playback before it is saved as speed_tipo, and the button
        // label is updated last.
        audioService.setPlaybackSpeed(playbackSpeed!!)
        prefsEditor!!.putFloat("speed_tipo", playbackSpeed!!)
        prefsEditor!!.commit()

        val speedButton = mainView.findViewById<Button>(R.id.speedbutton)
        speedButton.text = formatSpeedLabel(playbackSpeed!!)
    }

}
