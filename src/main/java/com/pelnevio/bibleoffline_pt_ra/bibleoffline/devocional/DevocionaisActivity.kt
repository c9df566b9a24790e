/*
 * Shows a list of devotional cards built from a JSON list held in Firebase Remote Config, and can
 * place an adaptive banner ad under it. onCreate reads the "Options" preferences, picks a theme,
 * sets up the RecyclerView and calls loadDevocionais, which must run before the adapter is made
 * because it creates the card list. A sign-in result for request code 201 leads, on success, to an
 * FCM token fetch whose callback writes a profile under users/<uid> in the Realtime Database,
 * while TalmidimActivityAnimation opens 100 ms later. The pause, resume and destroy callbacks pass
 * through to the banner only if it was created.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional

import app.cards2.DevotionalAdapter
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Display
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import app.bible.model.CardItem2
import app.bible.model.DevocionalInfo
import app.bible.ui.AppUtils
import java.util.Locale

/**
 * Index v of each of the four devocionais_ lists describes the same devotional, so the lists are
 * read in step.
 */
class DevocionaisActivity : AppCompatActivity() {
    private lateinit var adView: AdView
    /**
     * Set once the first load starts, so later layout passes do not request another ad.
     */
    private var adRequested = false
    /**
     * Stays uninitialized when the Remote Config JSON is missing or unparsable; loadDevocionais
     * checks this with isInitialized before reading it.
     */
    lateinit var devocionais_cod: ArrayList<String>
    lateinit var devocionais_playlistid: ArrayList<String>
    lateinit var devocionais_title: ArrayList<String>
    lateinit var devocionais_subtitle: ArrayList<String>
    /**
     * The list handed to DevotionalAdapter; it is created in loadDevocionais and is empty when
     * there is no data.
     */
    private lateinit var mDestaqueModel: MutableList<CardItem2>
    private lateinit var adapter: DevotionalAdapter
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var mode = 0
    private var adsEnabled: Boolean? = null
    private var backupManager: BackupManager? = null
    private var bibleVersion: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        adsEnabled = true
        // A missing "modo" key or missing prefs both give 0, which keeps the theme from the
        // manifest.
        mode = prefs?.getInt("modo", 0) ?: 0
        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob))

        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, adsEnabled))
        }
        setContentView(R.layout.activity_devocionais)
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        var mLayoutManager: LinearLayoutManager = GridLayoutManager(this, 1)
        // Landscape uses two columns and portrait uses one; the orientation is read once per
        // creation.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) mLayoutManager = GridLayoutManager(this, 2)
        mLayoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
        // Must come before the adapter line, which reads mDestaqueModel.
        loadDevocionais()
        val country: String = getResources().getConfiguration().locale.getCountry()
        val isUSOrCanada = country.contains("US") || country.contains("CA")
        adapter = DevotionalAdapter(mDestaqueModel, this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        this.title = getString(R.string.devotionals)
        // The banner, its listener and the layout hook are set up only when adsEnabled is false;
        // otherwise adView stays uninitialized.
        if (adsEnabled == false) {
            val adContainerView: ViewGroup = this.findViewById<View>(R.id.adViewContainer) as FrameLayout
            val adView = AdView(this).also {
                this.adView = it
            }
            adContainerView.addView(adView)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The container gets a black background only after an ad has actually loaded.
                    findViewById<FrameLayout>(R.id.adViewContainer).setBackgroundColor(Color.BLACK)
                }
            }

            // Since we're loading the banner based on the adContainerView size, we need to
            // wait until this view is laid out before we can get the width.
            this.findViewById<View>(R.id.adViewContainer).viewTreeObserver.addOnGlobalLayoutListener {
                // This listener stays registered and fires on every layout pass; the adRequested
                // flag makes only the first call load an ad.
                loadAdWhenLaidOut(this@DevocionaisActivity)
            }
        }
    }


    private fun loadDevocionais() {
        val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // A missing key yields an empty string, for which Gson returns null, so the lists below
        // are left uninitialized.
        val model: String = if (remoteConfig.getString("devocionaislista").isNotEmpty())
            remoteConfig.getString("devocionaislista") else ""
        val devocionais: DevocionalInfo? = Gson().fromJson(model, DevocionalInfo::class.java)
        if (devocionais != null) {
            devocionais_cod = devocionais.devocionais_cod
            devocionais_playlistid = devocionais.devocionais_playlistid
            devocionais_title = devocionais.devocionais_title
            devocionais_subtitle = devocionais.devocionais_subtitle
        }
        mDestaqueModel = ArrayList()
        // With no entries, the method returns the empty list and the adapter shows nothing.
        if (!(::devocionais_cod.isInitialized) || devocionais_cod.size < 1) return
        var component1: String? = ""
        var component2: String? = ""
        var component3: String? = ""
        var component4: String? = ""
        var component5: String? = ""
        val language = Locale.getDefault().language
        val len = devocionais_cod.size
        // Every list must be at least as long as devocionais_cod, since each index is read from
        // all four.
        for (v in 0 until len) {
            if (v == 0) {
                var destaque = CardItem2()
                component4 = devocionais_playlistid.get(v)
                component5 = devocionais_title.get(v)
                component1 = devocionais_cod.get(v)
                component2 = devocionais_subtitle.get(v)
                component3 = devocionais_cod.get(v)
                // Arguments go in the order playlist id, title, code, subtitle, code; for an entry
                // with code "a", playlist "p", title "t" and subtitle "s", the card is
                // CardItem2("p", "t", "a", "s", "a").
                destaque = CardItem2(component4, component5, component1, component2, component3)
                mDestaqueModel.add(destaque)
            } else {
                // Flavor check: every entry after the first is only listed outside the "apostolica" flavor
                if ("mulher" != "apostolica") {
                    // Later entries use the same field order as the first.
                    component4 = devocionais_playlistid.get(v)
                    component5 = devocionais_title.get(v)
                    component1 = devocionais_cod.get(v)
                    component2 = devocionais_subtitle.get(v)
                    component3 = devocionais_cod.get(v)
                    mDestaqueModel.add(CardItem2(component4, component5, component1, component2, component3))
                }
            }
        }
    }

    /**
     * Determine the size of the ad based on the width of the ad container.
     */
    private fun buildAdSize(): AdSize {
        val display: Display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density: Float = outMetrics.density
        val adContainerView = findViewById<FrameLayout>(R.id.adViewContainer)
        var adWidthPixels = adContainerView.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        // Pixels are turned into dp for the ad API; for example, a width of 1080 px at density
        // 2.75 gives 392 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        // Needs adView to be initialized, so it is only reached through loadAdWhenLaidOut from the
        // banner branch of onCreate.
        adView.setAdUnitId(getString(R.string.banner_devocionais))
        adView.setAdSize(buildAdSize())
        val adRequest: AdRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * The passed context is this activity, so the flag it sets is the same adRequested field.
     */
    private fun loadAdWhenLaidOut(context: DevocionaisActivity) {
        // Request an ad once the width of the view is determined
        if (!context.adRequested) {
            context.adRequested = true
            context.loadAd()
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code go only to the superclass.
        if (requestCode == 201) {
            handleSignInResult(resultCode, data, requestCode)
        }
    }

    /**
     * type is the request code, passed on unchanged to onSignInSucceeded.
     */
    private fun handleSignInResult(resultCode: Int, data: Intent?, type: Int) {
        val response: IdpResponse? = IdpResponse.fromResultIntent(data)

        // Successfully signed in
        if (resultCode == RESULT_OK) {
            onSignInSucceeded(type, 1)
            return
        } else {
            // Sign in failed
            if (response == null) {
                // User pressed the Back button
                showSnackbar(R.string.sign_in_cancelled)
                return
            }
            // A non-null response on failure is treated as having an error: a network error gets
            // its own message and anything else gets the generic one.
            if (response.error!!.errorCode == ErrorCodes.NO_NETWORK) {
                showSnackbar(R.string.no_internet_connection)
                return
            }
            showSnackbar(R.string.unknown_error)
        }
    }

    private fun onSignInSucceeded(type: Int, versionIndex: Int) {
        when (type) {
            201 -> {
                // The token fetch is asynchronous, so the profile write can happen before or after
                // the delayed navigation below; neither waits for the other.
                fetchFcmToken(bibleVersion)
                try {
                    val repeatedCheck = Handler()
                    // Posts to a Handler on the calling thread; any exception while scheduling is
                    // dropped.
                    repeatedCheck.postDelayed({ openTalmidimActivity(this) }, 100)
                } catch (e: Exception) {
                }
            }
        }
    }

    private fun openTalmidimActivity(context: DevocionaisActivity) {
        try {
            context.startActivity(Intent(context, TalmidimActivityAnimation::class.java))
        } catch (e: Exception) {
        }
    }

    private fun showSnackbar(errorMessageRes: Int) {
        try {
            val rootView = window.decorView.rootView
            // If the snackbar cannot be shown, the exception is dropped and the user sees nothing.
            Snackbar.make(rootView!!, errorMessageRes, Snackbar.LENGTH_LONG).show()
        } catch (expected: Exception) {
        }
    }

    private fun fetchFcmToken(versionParam: String?) {
        FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task -> saveUserProfile(this, versionParam, task) }
    }

    private fun saveUserProfile(_context: DevocionaisActivity, version: String?, task: Task<String>) {
        // A failed token task leaves tokenid empty, so both token entries are left out of the
        // update.
        val tokenid: String = if (task.isSuccessful) task.result.toString() else ""
        // Needs a signed-in user; this path is reached only after RESULT_OK from sign-in.
        val firebaseUser: FirebaseUser = FirebaseAuth.getInstance().currentUser!!
        val uid: String = firebaseUser.uid
        val language = Locale.getDefault().language
        var country = ""
        try {
            val tm = _context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // If the telephony lookup fails or returns an empty ISO code, the country field is not
            // written.
            country = tm.networkCountryIso
        } catch (tmerror: Exception) {
        }
        val rootRef: DatabaseReference = FirebaseDatabase.getInstance().reference
        val userRef: DatabaseReference = rootRef.child("users").child(uid)
        // Keys starting with "/" are paths under users/<uid>, so one updateChildren call writes
        // the flat fields and the nested notificationTokens and versions entries together.
        val updateMap = HashMap<String, Any?>()
        if (!TextUtils.isEmpty(firebaseUser.displayName)) {
            updateMap.put("username", firebaseUser.displayName)
        }
        if (!TextUtils.isEmpty(firebaseUser.email)) {
            updateMap.put("email", firebaseUser.email)
        }
        if (!TextUtils.isEmpty(language)) {
            updateMap.put("language", language)
        }
        if (!TextUtils.isEmpty(tokenid)) {
            updateMap.put("tokenid", tokenid)
            // The token is stored both as a field and as a key under notificationTokens, with the
            // string "true" as its value.
            updateMap.put("/notificationTokens/$tokenid", "true")
        }
        if (!TextUtils.isEmpty(country)) {
            updateMap.put("country", country)
        }
        if (!TextUtils.isEmpty(version)) {
            updateMap.put("version", version)
            // Marks the stored Bible version as a key under versions.
            updateMap.put("/versions/$version", "true")
        }
        // These two entries are written on every call, whatever other fields are missing.
        updateMap.put("os", "android")
        updateMap.put("/planos/talmidim", "true")
        // Only the listed children are changed; any other existing fields under the user stay as
        // they are.
        userRef.updateChildren(updateMap)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home (up) button behaves like the system back button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    public override fun onPause() {
        // The guard is needed because adView is assigned only in the banner branch of onCreate.
        if (::adView.isInitialized) adView.pause()
        super.onPause()
    }

    /** Called before the activity is destroyed.  */
    public override fun onDestroy() {
        // Releases the banner before the activity goes away, if it was created.
        if (::adView.isInitialized) adView.destroy()
        super.onDestroy()
    }

    /** Called when returning to the activity.  */
    override fun onResume() {
        // Restarts the banner that onPause paused, using the same guard.
        if (::adView.isInitialized) adView.resume()
        super.onResume()
    }
}
