/*
 * Shows one reading plan as a collapsing header over a row of day tabs, with a button that opens
 * the reader for the selected day. onCreate reads the plan code, title and image from the
 * launching intent, loads or first stores the plan's start date in the "Options" preferences,
 * derives how many days have passed, and finds the plan's row in string_cod. setupTabs then builds
 * one PlanDaysFragment per item of the plan's own string array and selects today's tab, and only
 * after that does setupViews fill the header and promo button. Progress, start date and reminders
 * live in preferences and alarms keyed by the plan code, which the menu actions update or erase.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import androidx.viewpager.widget.ViewPager

import androidx.core.content.res.ResourcesCompat

import app.plan.PlanDaysFragment

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Picasso

import app.bible.ui.AppUtils
import app.bible.ui.CardItem
import app.bible.ui.TabsPagerAdapter


import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

/**
 * onCreate must run setupTabs before setupViews, because setupTabs installs the toolbar as the
 * support action bar and setupViews dereferences supportActionBar and toolbar right away and
 * inside the scroll listener.
 */
class ReflexaoTextoActivityAnimation : AppCompatActivity() {

    /**
     * Used only as the log tag for the plan index printed in setupViews.
     */
    private var clickTag: String = "Cliquei 4 : "
    /**
     * Built in setupViews from the base URL and the plan's background name, and reused by
     * shareLink as the preview image, so sharing before setupViews has run sends an empty image
     * URL.
     */
    private var imageUrl: String = ""
    /**
     * Filled in setupViews from string_titulo and string_descricao, position for position with
     * string_cod, so planoIndex picks this plan's entry in each.
     */
    lateinit var titles: Array<String?>
    lateinit var subtitles: Array<String?>
    lateinit var corpotexto: Array<String?>

    /**
     * The five promo values are '@'-separated lists from Remote Config, read position by position
     * in parallel.
     */
    private var promoData: String? = null
    private var promoActive: String? = null
    private var promoSubtitle: String? = null
    private var promoButtonText: String? = null
    private var promoUrl: String? = null
    /**
     * Comes from the EXTRA_PLANO extra, and serves as the prefix of every preference key of this
     * plan, the name of the plan's day array resource and the seed of its alarm request code.
     */
    var planoCod: String? = null
        private set
    private var collapsingToolbar: CollapsingToolbarLayout? = null
    private var appBarLayout: AppBarLayout? = null
    private lateinit var adView: AdView
    private var floatingActionButton: FloatingActionButton? = null
    private var backupManager: BackupManager? = null

    private var planoTitulo: String? = null

    /**
     * Position of planoCod in string_cod; it stays 0 when the code is not found there.
     */
    var planoIndex = 0
        private set

    private var toolbar: Toolbar? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var rootLayout: CoordinatorLayout? = null
    private var daysLeftButton: Button? = null
    /**
     * Whole days between the start date's midnight and today's midnight, set in onCreate before
     * setupTabs clamps it to the last tab.
     */
    private var dayElapsed = 0

    private var planoIMage: String? = null

    private var sharedPref: SharedPreferences? = null
    private var sharedPrefEditor: SharedPreferences.Editor? = null
    private var noAds: Boolean? = null

    /**
     * Text size from the "pref" file, 18 when unset.
     */
    private var texto = 0f

    /**
     * The day selected when the screen opened (today clamped to the last day); updateDaysLeft
     * counts reading progress against it.
     */
    private var planoStartDay = 0

    /**
     * Global reminder flag from "Options"; 1 makes the first opening of a plan schedule its daily
     * alarm.
     */
    private var pushPlanoIntF = 0
    private var startDate: Date? = null

    /**
     * Theme mode from "Options": 0 keeps the default theme and recolours the toolbar icons while
     * scrolling, any higher value sets a theme before inflation and keeps the icons white.
     */
    private var appThemeValue = 0

    /**
     * Index of the tab that openPlan and the days-left button hand on; tab selection, setupTabs
     * and onActivityResult all rewrite it.
     */
    var CURRENT_TAB = 0

    /**
     * Index of the last day, one less than the number of items in the plan's day array.
     */
    var lastDayTab = 0
        private set
    /**
     * Keeps loadAd to a single call although the layout listener fires on every layout pass.
     */
    private var isAdLoaded = false

    private var analytics: FirebaseAnalytics? = null

    /**
     * Removes every preference key whose text contains the plan code (progress flags, the "_date"
     * start key and any other matching key), commits synchronously so the backup request sees the
     * final state, cancels this plan's daily alarm, and opens the home screen picked by
     * "escolheumenu": 1 (also the default) opens the drawer variant, any other value opens the
     * plain one.
     */
    private fun removePlan() {
        for (x in sharedPref!!.all.keys.toTypedArray()) {
            if (x.contains(planoCod!!)) {
                sharedPrefEditor!!.remove(x)
            }
        }
        sharedPrefEditor!!.commit()
        backupManager!!.dataChanged()
        scheduleNotification(planoCod, planoTitulo, planoIMage, false)
        val menuSelect = sharedPref!!.getInt("escolheumenu", 1)
        val intentabrir = when (menuSelect) {
            1 -> Intent(this, YourAppMainActivityDrawer::class.java)
            else -> Intent(this, YourAppMainActivity::class.java)
        }
        intentabrir.putExtra("classw", "newplano")
        startActivity(intentabrir)
    }

    /**
     * Counts the days from 0 through planoStartDay whose "<code>_<day>_0" flag is true, and
     * compares that count with planoStartDay. With planoStartDay 3 and days 0, 1 and 3 marked, the
     * count 3 reaches the target and the up-to-date text shows; with only day 0 marked, the button
     * shows 3 - 1 = 2. The loop also stops before lastDayTab, and on day 0 the target is 0, so the
     * up-to-date text always shows there.
     */
    private fun updateDaysLeft() {
        val totalTabs = lastDayTab

        val terminei = planoStartDay
        var readCount = 0
        for (i in 0 until totalTabs) {
            if (i > terminei) continue
            if (sharedPref!!.getBoolean("${planoCod}_${i}_0", false)) readCount++
        }
        val needed = terminei

        if (readCount >= needed) {
            daysLeftButton!!.setText(getString(R.string.diasemdiaplano))
        } else {
            daysLeftButton!!.setText(String.format(getString(R.string.diasfaltaplano), (needed - readCount)))
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Sizes an anchored adaptive banner from the container's width in dp, falling back to the full
     * screen width while the container is not yet laid out (width 0). A 1080 px width at density
     * 2.625 gives a 411 dp banner.
     */
    private fun computeAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = findViewById<FrameLayout>(R.id.adViewContainer)!!.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Picks the reader for the current tab: DevPlanoTextoActivity for plans AppUtils marks as dev
     * plans, and for dev-intro plans only on the first tab; NewPlanoTexto otherwise. Each gets the
     * plan code, the tab index and 0 under EXTRA_TAB_VER.
     */
    private fun openPlan() {
        val showPlane = AppUtils.isDevPlan(planoCod)

        if (showPlane) {
            val intent = Intent(this, DevPlanoTextoActivity::class.java)
            intent.putExtra(EXTRA_PLANO, planoCod)
            intent.putExtra(EXTRA_TAB, CURRENT_TAB)
            intent.putExtra(EXTRA_TAB_VER, 0)
            intent.addFlags(65536)
            startActivity(intent)
        } else if (AppUtils.isDevIntroPlan(planoCod) && CURRENT_TAB == 0) {
            val intent = Intent(this, DevPlanoTextoActivity::class.java)
            intent.putExtra(EXTRA_PLANO, planoCod)
            intent.putExtra(EXTRA_TAB, CURRENT_TAB)
            intent.putExtra(EXTRA_TAB_VER, 0)
            intent.addFlags(65536)
            startActivity(intent)
        } else {
            val intent = Intent(this, NewPlanoTexto::class.java)
            intent.putExtra(EXTRA_PLANO, planoCod)
            intent.putExtra(EXTRA_TAB, CURRENT_TAB)
            intent.putExtra(EXTRA_TAB_VER, 0)
            intent.addFlags(65536)
            startActivity(intent)
        }
    }

    private fun setupViews() {
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        rootLayout = findViewById<View>(R.id.rootLayout) as CoordinatorLayout

        // Reads a different preference file ("pref") from the "Options" file the rest of the
        // screen uses.
        val myPrefs = this.getSharedPreferences("pref", Context.MODE_PRIVATE)
        texto = myPrefs.getFloat("tamanhotexto", 18f)

        val resources = resources
        // Both arrays, plus image_icon and image_fundo, are read at planoIndex, so every one of
        // them must list the plans in the same order as string_cod.
        val r2 = resources.obtainTypedArray(R.array.string_titulo)
        val r3 = resources.obtainTypedArray(R.array.string_descricao)

        // The three arrays take their sizes from the descriptions. If string_titulo is shorter,
        // the exception is swallowed, and the titles from that position onward stay null.
        try {
            titles = arrayOfNulls<String>(r2.length())
            subtitles = arrayOfNulls<String>(r3.length())
            corpotexto = arrayOfNulls<String>(r3.length())
            for (i in 0 until r3.length()) {
                val moreInfo = CardItem()
                titles[i] = r2.getString(i)
                subtitles[i] = r3.getString(i)
                corpotexto[i] = r3.getString(i)
            }
        } catch (e: Exception) {
        }

        val typedArray2 = resources.obtainTypedArray(R.array.image_icon)
        val typedArray3 = resources.obtainTypedArray(R.array.image_fundo)

        collapsingToolbar = findViewById<View>(R.id.collapsingToolbarLayout) as CollapsingToolbarLayout
        collapsingToolbar!!.setTitle(titles[planoIndex])
        appBarLayout = findViewById<View>(R.id.appBarLayout) as AppBarLayout

        val headerImage = findViewById<View>(R.id.imagemPrincipal) as ImageView
        val urlFromUtils = AppUtils.getBaseUrl()
        // The header image is fetched over the network as "<base>/drawable/<name>.jpg", where the
        // name is this plan's entry in image_fundo.
        imageUrl = urlFromUtils + "/drawable/" + typedArray3.getString(planoIndex) + ".jpg"

        // The same gradient drawable serves as both placeholder and error image, so the header
        // shows it while loading and when the download fails.
        Picasso.get()
            .load(imageUrl)
            .placeholder(R.drawable.degrade_bgrey)
            .error(R.drawable.degrade_bgrey)
            .into(headerImage)

        // A missing icon entry yields resource id 0.
        val drawableIcon = VectorDrawableCompat.create(resources, typedArray2.getResourceId(planoIndex, 0), theme)
        (findViewById<View>(R.id.image_icon) as ImageView).setImageDrawable(drawableIcon)
        (findViewById<View>(R.id.string_titulo) as TextView).text = r2.getString(planoIndex)

        val textDesc = findViewById<View>(R.id.string_descricao) as TextView
        // This description may be replaced below by the promo subtitle when a promotion is active
        // for the plan.
        textDesc.text = r3.getString(planoIndex)
        // Every TypedArray is recycled only after its last read; reading one after recycle is not
        // allowed.
        r2.recycle()
        r3.recycle()
        typedArray2.recycle()
        typedArray3.recycle()

        if (Build.VERSION.SDK_INT >= 21) {
            val window = this.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        Log.d(clickTag, "$planoIndex ")
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Remote Config values are parallel '@' lists: the position of planoCod in plano_promo
        // selects the matching entries of the other four. With plano_promo "a@b",
        // plano_promo_ativo "false@true" and planoCod "b", position 1 is "true", so the button
        // shows the second subtitle, label and URL. If a list has fewer entries, the index
        // exception ends the whole block and is only logged.
        try {
            val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            promoActive = mFirebaseRemoteConfig.getString("plano_promo_ativo")
            promoSubtitle = mFirebaseRemoteConfig.getString("plano_promo_subtitle")
            promoButtonText = mFirebaseRemoteConfig.getString("plano_promo_button_text")
            promoUrl = mFirebaseRemoteConfig.getString("plano_promo_http")
            promoData = mFirebaseRemoteConfig.getString("plano_promo")

            val planosKod: Array<String> = promoData!!.split("@").toTypedArray()
            for (l in planosKod.indices) {
                if (planosKod[l].contentEquals(planoCod!!)) {
                    val promoCode: Array<String> = promoActive!!.split("@").toTypedArray()
                    if (promoCode[l].contentEquals("true")) {
                        val promo = findViewById<View>(R.id.button3) as Button
                        promo.visibility = View.VISIBLE
                        val subtitle1: Array<String> = promoSubtitle!!.split("@").toTypedArray()
                        val botaotext: Array<String> = promoButtonText!!.split("@").toTypedArray()
                        val promoOut: Array<String> = promoUrl!!.split("@").toTypedArray()
                        val promoLink = promoOut[l]
                        val promossubtitle = subtitle1[l]
                        textDesc.text = subtitle1[l]
                        promo.text = botaotext[l]
                        // Each click logs clickBuyPlano with the plan code and then opens the
                        // promo link.
                        promo.setOnClickListener {
                            val bundle = Bundle()
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, planoCod)
                            analytics!!.logEvent("clickBuyPlano", bundle)
                            AppUtils.openLink(this, promoLink, promossubtitle)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.v("audioscroll", e.localizedMessage)
        }

        val layoutStatus = findViewById<AppBarLayout>(R.id.appBarLayout)

        // In theme mode 0 the collapsed title is black. The back and overflow icons turn black
        // once the bar has scrolled more than 325 px up, and white while the image is still
        // visible behind them.
        if (appThemeValue == 0) {
            collapsingToolbar!!.setCollapsedTitleTextColor(Color.BLACK)
            layoutStatus.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
                val backIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)
                if (verticalOffset < -325) {
                    backIcon!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
                    supportActionBar!!.setHomeAsUpIndicator(backIcon)
                    val overflowIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_more_vert_black_24dp, null)
                    overflowIcon!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
                    toolbar!!.setOverflowIcon(overflowIcon)
                } else {
                    backIcon!!.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)
                    supportActionBar!!.setHomeAsUpIndicator(backIcon)
                    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                    val overflowIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_more_vert_black_24dp, null)
                    overflowIcon!!.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)
                    toolbar!!.setOverflowIcon(overflowIcon)
                }
            }
        } else {
            val backIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)!!
            backIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(backIcon)
        }
    }

    /**
     * Binds the pager, tabs, days-left button and FAB, installs the toolbar as the action bar, and
     * fills the pager from the plan's day array. It then opens on today's day, clamped to the last
     * one: a 30-item plan started 45 days ago opens on tab 29 and logs planoFinish.
     */
    private fun setupTabs(r3: TypedArray?) {
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        viewPager = findViewById<View>(R.id.tabanim_viewpager) as ViewPager
        tabLayout = findViewById<View>(R.id.tabanim_tabs) as TabLayout
        daysLeftButton = findViewById(R.id.diasfaltaplano)
        floatingActionButton = findViewById<View>(R.id.floatingActionButton) as FloatingActionButton

        floatingActionButton!!.setOnClickListener { openPlan() }
        floatingActionButton!!.bringToFront()

        // Each selection updates the "day X of Y" label with one-based numbers, and it logs
        // planoFinish again on every arrival at the last tab.
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                CURRENT_TAB = tab.getPosition()

                Log.v("Plano: ", "$planoIndex")
                val textDiasTotal = findViewById<TextView>(R.id.textDiasTotal)
                textDiasTotal.setText(
                    String.format(
                        this@ReflexaoTextoActivityAnimation.getString(R.string.diastotaisplano),
                        CURRENT_TAB + 1,
                        lastDayTab + 1
                    )
                )

                if (CURRENT_TAB == lastDayTab) {
                    val bundle = Bundle()
                    bundle.putString("planosid", planoCod)
                    analytics!!.logEvent("planoFinish", bundle)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })

        // Must come before setupViews, which relies on supportActionBar being this toolbar.
        setSupportActionBar(toolbar)
        setupAdapter(viewPager, r3)
        // Called after the adapter is set, so the tabs take the adapter's "day\ndate" page titles.
        tabLayout!!.setupWithViewPager(viewPager)

        val shouldStartFrom = r3!!.length() - 1
        lastDayTab = shouldStartFrom

        CURRENT_TAB = if (dayElapsed > shouldStartFrom) shouldStartFrom else dayElapsed
        planoStartDay = CURRENT_TAB

        if (planoStartDay == shouldStartFrom) {
            val bundle = Bundle()
            bundle.putString("planosid", planoCod)
            analytics!!.logEvent("planoFinish", bundle)
        }

        // Any exception here is swallowed, and the days-left button then has no click handler and
        // no text.
        try {
            viewPager!!.currentItem = CURRENT_TAB
            val today = AppUtils.addDays(startDate, CURRENT_TAB)
            val dateFormat = SimpleDateFormat("MMM dd")
            val formattedDate = dateFormat.format(today)

            findViewById<TextView>(R.id.textDiasTotal).text = String.format(
                this@ReflexaoTextoActivityAnimation.getString(R.string.diastotaisplano),
                CURRENT_TAB + 1,
                lastDayTab + 1
            )

            // The check screen's reply, request code 99, is handled in onActivityResult.
            daysLeftButton?.setOnClickListener {
                val intentplano = Intent(this, CheckPlanoActivity::class.java)
                Log.v("PlanoTab", "Estou na TAB $CURRENT_TAB")
                intentplano.putExtra(EXTRA_PLANO, planoCod)
                intentplano.putExtra(EXTRA_TITULO, planoTitulo)
                intentplano.putExtra(EXTRA_IMAGE, planoIMage)
                intentplano.putExtra(EXTRA_TAB, CURRENT_TAB)
                startActivityForResult(intentplano, 99)
            }

            updateDaysLeft()
        } catch (ignored: Exception) {
        }
    }

    /**
     * The unit id and size are set before loadAd. It is called from the container's layout
     * listener, so computeAdSize can read a real container width.
     */
    private fun loadAd() {
        adView.setAdUnitId(getString(R.string.banner_planosbiblicos))
        adView.setAdSize(computeAdSize())
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Adds one fragment per item of the plan's day array, each titled with the one-based day
     * number over its date counted from startDate. The item at index 2 is labelled "3" with the
     * date two days after the start. offscreenPageLimit 2 keeps two pages on each side of the
     * current one alive.
     */
    private fun setupAdapter(viewPager: ViewPager?, r3: TypedArray?) {
        val adapter = TabsPagerAdapter(supportFragmentManager)
        viewPager?.offscreenPageLimit = 2

        for (i in 0 until r3!!.length()) {
            val day = i + 1
            val today = AppUtils.addDays(startDate, i)
            val dateFormat = SimpleDateFormat("MMM dd")
            val formattedDate = dateFormat.format(today)
            adapter.addFragment(PlanDaysFragment.newInstance(planoCod, i), day.toString() + "\n" + formattedDate)
        }
        viewPager!!.adapter = adapter
    }

    /**
     * Removes the same plan-code keys as removePlan, the start date included, so the restarted
     * screen treats today as day 0 of a new start. Unlike removePlan it leaves the alarm and the
     * backup request untouched, and it restarts this screen with its original intent.
     */
    private fun eraseHistory() {
        for (x in sharedPref!!.all.keys.toTypedArray()) {
            if (x.contains(planoCod!!)) {
                sharedPrefEditor!!.remove(x)
            }
        }
        sharedPrefEditor!!.commit()
        finish()
        startActivity(intent)
    }

    /**
     * Requests a short dynamic link whose social preview uses the plan title, the header image URL
     * and the plan's description. The share sheet opens only from the success callback, with the
     * short link as text and the description as subject.
     */
    fun shareLink() {
        val link = "https://readingplans.example/plano/?codplano=$planoCod"
        val firebaserlink = FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(link)).setDomainUriPrefix("https://links.readingplans.example")
            .setAndroidParameters(DynamicLink.AndroidParameters.Builder("com.example.readingplans.android").setMinimumVersion(832).build())
            .setIosParameters(DynamicLink.IosParameters.Builder("com.example.readingplans.ios").setAppStoreId("YOUR_APP_STORE_ID").setMinimumVersion("7.0.5").build())
            .setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder().setTitle(planoTitulo ?: "").setImageUrl(Uri.parse(imageUrl)).setDescription(subtitles[planoIndex] ?: "").build())
            .buildShortDynamicLink()
            .addOnSuccessListener { linkshort ->
                val shareLink = linkshort.shortLink
                var tag = subtitles[planoIndex] ?: ""
                val sharingIntent = Intent()
                sharingIntent.setAction("android.intent.action.SEND")
                sharingIntent.putExtra("android.intent.extra.TEXT", "$shareLink")
                sharingIntent.putExtra("android.intent.extra.SUBJECT", tag)
                sharingIntent.setType("text/plain")
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)))
            }
    }

    /**
     * Passing true for erro sets an RTC_WAKEUP alarm that first fires 23 hours from now and then
     * repeats daily; false cancels it. The request code and notId are both the plan code's hash,
     * so a cancel matches the PendingIntent made when scheduling (extras play no part in
     * matching), and each plan has its own alarm. A null code hashes to 0.
     */
    protected fun scheduleNotification(noti: String?, title: String?, image: String?, erro: Boolean) {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.HOUR, 23)
        Log.v("Plano Data: ", calendar.time.toString() + "")

        val notificationIntent = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        notificationIntent.putExtra("notId", noti.hashCode())
        notificationIntent.putExtra("titPlano", title)
        notificationIntent.putExtra("imgPlano", image)

        val pendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            noti.hashCode(),
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        if (erro) {
            Log.v(planLogTag, "Notificação salva")
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
        } else {
            alarmManager.cancel(pendingIntent)
        }
    }

    /**
     * Handles the reply to request 99 from CheckPlanoActivity. RESULT_OK moves the pager to the
     * returned "tabPosition", 0 if absent. Result code 365 with "restart" true restarts the screen
     * with its original intent, so the start date and progress are read again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                CURRENT_TAB = data!!.getIntExtra("tabPosition", 0)
                var valueStart = CURRENT_TAB
                viewPager!!.currentItem = valueStart
            }
            if (resultCode == 365) {
                val boolDayUpdated = data!!.getBooleanExtra("restart", false)
                if (boolDayUpdated) {
                    this.finish()
                    startActivity(this.intent)
                }
            }
        }
    }

    /**
     * adView is only initialised when ads are shown, so the same isInitialized check guards
     * destroy, pause and resume.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::adView.isInitialized) adView.destroy()
    }

    /**
     * The theme is set before setContentView, because a theme applied after inflation does not
     * restyle the views.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        backupManager = BackupManager(this)
        sharedPref = getSharedPreferences("Options", Context.MODE_PRIVATE)
        sharedPrefEditor = sharedPref?.edit()
        noAds = sharedPref?.getBoolean("compra_noads", false)
        appThemeValue = sharedPref!!.getInt("modo", 0)
        pushPlanoIntF = sharedPref?.getInt("pushplanoF", 0) ?: 0

        if (appThemeValue >= 1) {
            setTheme(AppUtils.themeForMode(appThemeValue, false))
        }

        setContentView(R.layout.reflexaotextoanimation)

        analytics = FirebaseAnalytics.getInstance(this)

        val itentextra = intent
        planoCod = itentextra.getStringExtra(EXTRA_PLANO)
        planoTitulo = itentextra.getStringExtra(EXTRA_TITULO)
        planoIMage = itentextra.getStringExtra(EXTRA_IMAGE)

        // The stored start date defaults to now, so a value equal to now means this plan has no
        // stored start. That path saves today as the start, schedules the daily reminder when the
        // global flag is 1, and logs planoStart.
        val date = Date(System.currentTimeMillis())
        var startingDate = sharedPref?.getLong("${planoCod}_date", date.time)

        if (startingDate == date.time) {
            sharedPrefEditor?.putLong("${planoCod}_date", date.time)
            sharedPrefEditor?.apply()
            if (pushPlanoIntF == 1) {
                Log.v(planLogTag, "Ativando Notificação")
                scheduleNotification(planoCod, planoTitulo, planoIMage, true)
            }
            val bundle = Bundle()
            bundle.putString("planosid", planoCod)
            analytics!!.logEvent("planoStart", bundle)
        }

        startDate = Date(startingDate!!)
        // Counts calendar days between midnights, so a plan started at 23:00 yesterday is on day 1
        // at 01:00 today.
        dayElapsed = AppUtils.daysBetween(AppUtils.startOfDay(startDate), AppUtils.startOfDay(date))

        val resources = resources
        // The plan code must name a string-array resource with one item per day; if none exists,
        // getIdentifier returns 0 and obtainTypedArray throws.
        val r3 = resources.obtainTypedArray(
            getResources().getIdentifier(planoCod, "array", packageName)
        )

        var r6 = resources.obtainTypedArray(R.array.string_cod)

        // If a code appears more than once, the last matching position wins.
        planoIndex = 0
        for (i5 in 0 until r6.length()) {
            val codigo = r6.getString(i5)!!
            if (codigo.contentEquals(planoCod!!)) planoIndex = i5
        }

        // Banner
        if (noAds == false) {
            adView = AdView(this)
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(R.id.adViewContainer)!!.setBackgroundColor(Color.BLACK)
                }
            })
            findViewById<FrameLayout>(R.id.adViewContainer)!!.addView(adView)

            // This listener is never removed; isAdLoaded keeps it to one loadAd call.
            findViewById<FrameLayout>(R.id.adViewContainer)!!.viewTreeObserver.addOnGlobalLayoutListener {
                if (!isAdLoaded) {
                    isAdLoaded = true
                    loadAd()
                }
            }
        }

        // r3 is recycled only after setupTabs has read its length and built the pages, and
        // setupViews runs last because it needs the action bar that setupTabs installs.
        setupTabs(r3)
        r6.recycle()
        r3.recycle()
        setupViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_reflexaotextoanimation, menu)
        return true
    }

    companion object {
        /**
         * Tag for the reminder log lines.
         */
        private val planLogTag: String = "planno"

        @JvmField
        val EXTRA_PLANO: String = "bibleoffline.newplano.PLANO"
        @JvmField
        val EXTRA_TITULO: String = "bibleoffline.newplano.PLANO_TITULO"
        @JvmField
        val EXTRA_DESCRICAO: String = "bibleoffline.newplano.PLANO_DESCRICAO"
        @JvmField
        val EXTRA_IMAGE: String = "bibleoffline.newplano.PLANO_IMAGE"
        @JvmField
        val EXTRA_TAB: String = "bibleoffline.newplano.PLANO_TAB"
        @JvmField
        val EXTRA_TAB_VER: String = "bibleoffline.newplano.PLANO_TAB_VER"
        @JvmField
        val EXTRA_TAB_TOTAL: String = "bibleoffline.newplano.PLANO_TAB_TOTAL"
        @JvmField
        val EXTRA_MODEL: String = "bibleoffline.newplano.PLANO_MODEL"

        // The same eight keys under the other names the plan screens use (f0..m0 are their short
        // names, in declaration order): a sender and its receiver must share one key.
        @JvmField val f0 = EXTRA_PLANO
        @JvmField val g0 = EXTRA_TITULO
        @JvmField val i0 = EXTRA_IMAGE
        @JvmField val j0 = EXTRA_TAB
        @JvmField val k0 = EXTRA_TAB_VER
        @JvmField val l0 = EXTRA_TAB_TOTAL
        @JvmField val m0 = EXTRA_MODEL
        /**
         * Each alias holds the same string as its target, so an extra written under one name and
         * read under another still matches.
         */
        @JvmField val ARG_PLAN = EXTRA_PLANO
        @JvmField val EXTRA_PLAN_ID = EXTRA_PLANO
        @JvmField val EXTRA_PLAN_CODE = EXTRA_PLANO
        @JvmField val EXTRA_PLAN_KEY = EXTRA_PLANO
        @JvmField val EXTRA_NAME = EXTRA_PLANO
        @JvmField val EXTRA_PLANO_NAME = EXTRA_PLANO
        // VerseAdapter names the plan ("all365day") the notes screen reads as EXTRA_PLANO.
        @JvmField val EXTRA_PLAN_TYPE = EXTRA_PLANO
        @JvmField val ARG_TEMA = EXTRA_TITULO
        @JvmField val EXTRA_TITLE = EXTRA_TITULO
        @JvmField val EXTRA_PLAN_TITLE = EXTRA_TITULO
        @JvmField val EXTRA_PLANO_TAG = EXTRA_TITULO
        @JvmField val ARG_DESCRICAO = EXTRA_DESCRICAO
        @JvmField val EXTRA_DESCRIPTION = EXTRA_DESCRICAO
        @JvmField val EXTRA_PLAN_DESCRIPTION = EXTRA_DESCRICAO
        @JvmField val ARG_COR = EXTRA_IMAGE
        @JvmField val EXTRA_IMAGE_URL = EXTRA_IMAGE
        @JvmField val EXTRA_PLAN_TEXT = EXTRA_IMAGE
        @JvmField val EXTRA_PLAN_ORIGIN = EXTRA_IMAGE
        @JvmField val EXTRA_PLANO_EXTRA = EXTRA_IMAGE
        @JvmField val EXTRA_CURRENT_DAY = EXTRA_TAB
        @JvmField val EXTRA_PLAN_POSITION = EXTRA_TAB
        @JvmField val EXTRA_DEV_ID = EXTRA_TAB
        @JvmField val EXTRA_IS_HISTORY = EXTRA_TAB_VER
        @JvmField val EXTRA_DAY_ID = EXTRA_TAB_VER
        @JvmField val ARG_PERCENTAGE = EXTRA_TAB_TOTAL
        @JvmField val EXTRA_TOTAL_DAYS = EXTRA_TAB_TOTAL
        @JvmField val EXTRA_PLAN_DAYS = EXTRA_TAB_TOTAL
        @JvmField val EXTRA_PLAN_PROGRESS = EXTRA_TAB_TOTAL
        @JvmField val EXTRA_MAX_NOTA = EXTRA_TAB_TOTAL
        @JvmField val EXTRA_ITEM_LIST = EXTRA_MODEL
        @JvmField val EXTRA_PLAN_CARDS = EXTRA_MODEL
        @JvmField val EXTRA_PLAN_LIST = EXTRA_MODEL
        // Keys read and written by the notes, colours and font screens opened from a plan: the day (tab) and
        // the reading (position) are the keys the plan reader sends.
        @JvmField val EXTRA_INDEX = EXTRA_TAB
        /**
         * Unlike the names around it, this one and EXTRA_PLANO_WEEK and EXTRA_VERSE are keys of
         * their own, not aliases.
         */
        @JvmField
        val EXTRA_SECTION: String = "bibleoffline.newplano.PLANO_SECTION"
        @JvmField val EXTRA_READING = EXTRA_TAB_VER
        @JvmField val EXTRA_PLANO_POSITION = EXTRA_TAB_VER
        @JvmField val EXTRA_PLANO_DAY = EXTRA_TAB
        @JvmField
        val EXTRA_PLANO_WEEK: String = "bibleoffline.newplano.PLANO_WEEK"
        @JvmField val EXTRA_CHAPTER = EXTRA_TAB_VER
        @JvmField
        val EXTRA_VERSE: String = "bibleoffline.newplano.PLANO_VERSE"
        // The course screen (academia) opens BoasVindasAnimation under these names: the same keys it reads.
        @JvmField val EXTRA_COD = EXTRA_PLANO
        @JvmField val EXTRA_PLAN_COD = EXTRA_PLANO
        @JvmField val EXTRA_SUBTITLE = EXTRA_DESCRICAO
        @JvmField val EXTRA_DIAS = EXTRA_TAB_TOTAL
    }

    /**
     * Each handled item returns true except share_plano, which starts the share and then still
     * returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var website = "https://devotionals.example/informations-socorre-me/"
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            // Schedules this plan's alarm and turns on the global reminder flag in two places: a
            // boolean in the default preferences and the int 1 in "Options", which onCreate reads
            // when any other plan is opened for the first time.
            R.id.ativa_not -> {
                scheduleNotification(planoCod, planoTitulo, planoIMage, true)
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
                val editor = sharedPref.edit()
                editor.putBoolean("NEW_pushplanoF", true)
                sharedPrefEditor!!.putInt("pushplanoF", 1)
                editor.commit()
                sharedPrefEditor!!.commit()
                backupManager!!.dataChanged()
                Snackbar.make(rootLayout!!, getString(R.string.options_section_plans) + ": " + getString(R.string.ativa_not), Snackbar.LENGTH_LONG).show()
                return true
            }

            // Cancels only this plan's alarm and leaves both global reminder flags set.
            R.id.deativa_not -> {
                scheduleNotification(planoCod, planoTitulo, planoIMage, false)
                Snackbar.make(rootLayout!!, getString(R.string.options_section_plans) + ": " + getString(R.string.deativa_not), Snackbar.LENGTH_LONG).show()
                return true
            }

            R.id.erasehistory -> {
                eraseHistory()
                return true
            }

            // Two plan codes open web pages instead of the info screen; for "socorreme" the
            // Portuguese page is chosen when the default language code contains "pt".
            R.id.infoplan -> {
                if (planoCod!!.contentEquals("socorreme")) {
                    try {
                        if (Locale.getDefault().language != null) {
                            val lang = Locale.getDefault().language
                            if (lang.contains("pt")) {
                                website = "https://readingplans.example/informacoes-sobre-o-socorre-me/"
                            }
                        }
                    } catch (e: Exception) {
                    }
                    AppUtils.openLink(this, website, "Socorre-me")
                } else if (planoCod!!.contentEquals("defensoresliberdade")) {
                    val intentabrir = Intent(Intent.ACTION_VIEW)
                    intentabrir.data = Uri.parse("https://bit.ly/yesheisbr")
                    startActivity(intentabrir)
                } else {
                    val intentplano = Intent(this, InfoPlanoActivity::class.java)
                    intentplano.putExtra(EXTRA_PLANO, planoCod)
                    intentplano.putExtra(EXTRA_TITULO, planoTitulo)
                    intentplano.putExtra(EXTRA_IMAGE, planoIMage)
                    intentplano.addFlags(65536)
                    startActivity(intentplano)
                }
                return true
            }

            R.id.removeplano -> {
                removePlan()
                return true
            }

            R.id.share_plano -> {
                shareLink()
                return super.onOptionsItemSelected(item)
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) adView.pause()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * Recomputes the days-left text on every return, so days marked read in the reader or the
     * check screen show up at once.
     */
    override fun onResume() {
        super.onResume()
        updateDaysLeft()
        if (::adView.isInitialized) adView.resume()
    }

    public override fun onStart() {
        super.onStart()
    }
}
