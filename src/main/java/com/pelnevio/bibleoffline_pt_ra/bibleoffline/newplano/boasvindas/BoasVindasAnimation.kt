/*
 * Shows the start screen of a reading plan: one tab per plan day, the day reached so far, progress
 * measured by days read, an optional promotion button, and a floating button that opens the
 * selected day's content. onCreate reads settings from the "Options" preferences and plan data
 * from the launching Intent, and records the plan's start date on the first open. It then runs
 * setupTabs, setupViews and updateInternetAcademiaViews in that order; setupTabs must run first
 * because it sets toolbar and installs it as the action bar, and setupViews uses both. Per-day
 * read flags stored as planId_day_step booleans drive the progress counters. Menu actions schedule
 * or cancel a daily alarm, share a dynamic link, show plan info from Firestore, or remove the
 * plan's stored keys.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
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
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.CheckPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.Notification_Plano_Receiver
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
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
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Picasso

import app.bible.model.PlanDayItem
import app.bible.model.PlanoDiasInfo

import app.bible.ui.AppUtils
import app.bible.ui.TabsPagerAdapter

import app.plan2.PlanDaysFragment


import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink

class BoasVindasAnimation : AppCompatActivity() {
    private var clickLabel = "Cliquei 4 : "
    private var elapsedDays = 0

    // Variavel para guardar o nome do plano
    private var planId: String? = "icf_boasvindas_1"
    /**
     * 1 when daily plan notifications were turned on through the menu (stored as pushplanoF); in
     * that case a first open schedules the alarm.
     */
    private var pushEnabled = 0
    private var imagePath: String? = ""
    /**
     * Device language code, used by localizedText to pick the plan info text; it stays "en" if
     * reading the locale throws.
     */
    private var language: String = "en"

    //variaveis para guardar a data de inicio do plano, data atual e o último index de dia
    private var lastDayIndex = 0
    /**
     * Day zero of the plan, restored from planId_date; tab dates and missed-day dates are offsets
     * from it.
     */
    private var startDate: Date? = null
    /**
     * Furthest day the calendar allows, fixed in setupTabs; unlike currentDay, it does not follow
     * tab selection.
     */
    private var lastUnlockedDay = 0
    /**
     * Index of the tab being shown; tab selection and results from CheckPlanoActivity change it,
     * and it picks the fragment whose items are opened.
     */
    private var currentDay = 0
    /**
     * Public accessors for the day state; setCurrentDay changes only the field and does not move
     * the pager.
     */
    fun getCurrentDay(): Int {
        return currentDay
    }

    fun setCurrentDay(currentDay: Int) {
        this.currentDay = currentDay
    }

    fun getLastDayIndex(): Int {
        return lastDayIndex
    }

    fun getPlanId(): String? {
        return planId
    }

    // variaveis que definem modo e ads
    private var noAds: Boolean? = null
    /**
     * Theme mode from Options; 0 keeps the default theme and turns on the toolbar icon recoloring
     * in setupViews, while 1 or more applies AppUtils.themeForMode.
     */
    private var mode: Int? = null

    // variaveis para send com o método compartilhar
    private var description: String? = null
    private var title: String? = null
    private var imageUrl: String? = null

    private var zeroed: String? = "zerado"

    // definicao de variaveis para gravar configuracoes
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null

    // botao flutuante para abrir o plano do dia

    private var fab: FloatingActionButton? = null

    // analytics

    private var analytics: FirebaseAnalytics? = null

    private var remainingDaysButton: Button? = null
    private var styledAttributes: TypedArray? = null
    private var promoActive: String? = null
    private var promoSubtitle: String? = null
    private var promoButtonText: String? = null
    private var promoUrl: String? = null
    private var promoConfig: String? = null
    /**
     * Created only when noAds is false and null otherwise, which is why the lifecycle methods
     * check it before forwarding calls.
     */
    private var adView: AdView? = null
    private var pagerAdapter: TabsPagerAdapter? = null
    /**
     * Number of plan days from the Intent; it sets the number of tabs and lastDayIndex.
     */
    private var totalDays = 0
    /**
     * Guards onLayoutReady so the banner loads once, although the global layout listener fires on
     * every layout pass.
     */
    private var adLoaded = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // salva as opcoes do app
        backupManager = BackupManager(this)
        // Options holds the plan dates, the day read flags and the settings; this one editor is
        // kept and reused by every write in the class.
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)
        pushEnabled = prefs?.getInt("pushplanoF", 0) ?: 0

        // The theme is applied before setContentView so the inflated views pick it up.
        if (mode!! >= 1) {
            setTheme(AppUtils.themeForMode(mode, false))
        }
        setContentView(R.layout.reflexaotextoanimation)
        try {
            language = Locale.getDefault().language
        } catch (e: Exception) {
        }
        analytics = FirebaseAnalytics.getInstance(this) // initialize

        val intentReflexaoAnimaction: Intent = intent
        planId = intentReflexaoAnimaction.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_ID)
        if (null == planId) planId = "icf_boasvindas_1"
        title = intentReflexaoAnimaction.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITLE)
        if (null == title) title = ""
        // The day count arrives as a string extra; a missing or non-numeric value gives 0. For
        // example, "30" yields 30 tabs and "abc" yields none.
        totalDays =
            (intentReflexaoAnimaction.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS) ?: "0")
                .toIntOrNull() ?: 0
        Log.e(
            "MyActivity",
            "Clicked on item  " + totalDays + " at position " + intentReflexaoAnimaction.getStringExtra(
                ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS
            )
        )
        setTitle(title)
        description = intentReflexaoAnimaction.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_DESCRIPTION)
        imageUrl = intentReflexaoAnimaction.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE_URL)
        val now = System.currentTimeMillis()

        //chama a data para refresh
        val currencyDate = Date(now)

        //le a data de inicio
        val startMillis: Long? = prefs?.getLong(planId + "_date", currencyDate.time)

        //se a data de leitura for igual a data de refresh executa /se for a prieira vez gravar a data para iniciar no local storage
        if (startMillis != null && startMillis == currencyDate.time) {
            // Storing now makes today day zero; later opens read this value back, and the equality
            // check then fails.
            prefsEditor?.putLong(planId + "_date", currencyDate.time)
            prefsEditor?.apply()
            if (pushEnabled == 1) {
                Log.v(TAG, "Ativando Notificação")
                scheduleNotification(planId, title, imageUrl, true)
            }
            val params = Bundle()
            params.putString("planosid", planId)
            analytics!!.logEvent("planoStart", params)
        }
        // Whichever branch ran, startMillis now holds the stored or just-written start time.
        startDate = Date(startMillis!!)
        // Whole days between the start day and today; setupTabs caps this at lastDayIndex to
        // choose the opening tab.
        elapsedDays = AppUtils.daysBetween(
            AppUtils.startOfDay(startDate!!),
            AppUtils.startOfDay(currencyDate)
        )
        // The banner is created only without the no-ads purchase, and loading waits for layout so
        // that adSize can read the container width.
        if (noAds == false) {
            // BANNER CREATION
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // The container background changes only once an ad actually loads, so it keeps
                    // its layout value when no ad is served.
                    findViewById<FrameLayout>(R.id.adViewContainer).setBackgroundColor(-0x1000000)
                }
            })
            val adContainer = findViewById<FrameLayout>(R.id.adViewContainer)
            adContainer!!.addView(adView)
            val observer = findViewById<FrameLayout>(R.id.adViewContainer)
                .viewTreeObserver
            // The listener stays registered and fires on each layout; onLayoutReady's adLoaded
            // flag turns the later calls into no-ops.
            observer.addOnGlobalLayoutListener { onLayoutReady(this@BoasVindasAnimation) }
        }
        setupTabs()
        setupViews()
        updateInternetAcademiaViews()
    }

    /**
     * Binds the header: back arrow, plan image, title and description, window flags, the
     * remote-config promotion and the toolbar icon colors. setupTabs must have run first, so that
     * the action bar exists and toolbar is set.
     */
    private fun setupViews() {
        val activity = supportActionBar
        activity!!.setHomeButtonEnabled(true)
        activity.setDisplayHomeAsUpEnabled(true)
        coordinatorLayout = findViewById(R.id.rootLayout)
        // Text size comes from a separate "pref" file, not from Options.
        textSize = getSharedPreferences("pref", 0).getFloat("tamanhotexto", 18f)
        collapsingToolbar = findViewById(R.id.collapsingToolbarLayout)
        appBar = findViewById(R.id.appBarLayout)
        val planImageView = findViewById<ImageView?>(R.id.imagemPrincipal)
        // sharePlan also uses this URL as the preview image of the shared link, so sharing relies
        // on this method having run.
        imagePath = AppUtils.getBaseUrl() + "/drawable/" + planId + ".jpg"
        // The grey gradient shows while the image loads and stays if the download fails.
        Picasso.get()
            .load(imagePath)
            .placeholder(R.drawable.degrade_bgrey)
            .error(R.drawable.degrade_bgrey)
            .into(planImageView)
        findViewById<TextView>(R.id.string_titulo).setText(title)
        val descriptionTextView = findViewById<TextView>(R.id.string_descricao)
        descriptionTextView.setText(description)

        // Let the window draw the system bar backgrounds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val w = window
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        // Promotion button configured per plan through "@"-separated remote config lists
        try {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            promoActive = firebaseRemoteConfig.getString("plano_promo_ativo")
            promoSubtitle = firebaseRemoteConfig.getString("plano_promo_subtitle")
            promoButtonText = firebaseRemoteConfig.getString("plano_promo_button_text")
            promoUrl = firebaseRemoteConfig.getString("plano_promo_http")
            promoConfig = firebaseRemoteConfig.getString("plano_promo")
            // Entries are matched by position. With plano_promo "a@b" and plano_promo_ativo
            // "false@true", plan "b" sits at index 1 and gets the button, while plan "a" does not.
            // The subtitle, button text and URL at the same index replace the description and fill
            // the button.
            for ((promoNumber, value) in promoConfig!!.split("@").toTypedArray().withIndex()) {
                if (value == planId) {
                    val promoAtivo = promoActive!!.split("@").toTypedArray()
                    if (promoAtivo[promoNumber] == "true") {
                        val myButton = findViewById<Button>(R.id.button3)
                        myButton.setVisibility(View.VISIBLE)
                        val myText = promoSubtitle!!.split("@").toTypedArray()
                        val myButtonTexto = promoButtonText!!.split("@").toTypedArray()
                        val myUrl = promoUrl!!.split("@").toTypedArray()
                        // Copying the values into locals lets the click listener capture this
                        // plan's URL and title.
                        val promoUrlW = myUrl[promoNumber]
                        val promoTitleW = myText[promoNumber]
                        descriptionTextView.setText(myText[promoNumber])
                        myButton.setText(myButtonTexto[promoNumber])
                        myButton.setOnClickListener { view1: View? ->
                            val params = Bundle()
                            params.putString("item_id", planId)
                            analytics!!.logEvent("clickBuyPlano", params)
                            AppUtils.openLink(
                                this@BoasVindasAnimation,
                                promoUrlW,
                                promoTitleW
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure here, such as a list with fewer entries than plano_promo, is only
            // logged.
            Log.v("audioscroll", e.localizedMessage)
        }

        val mAppBarLayout = findViewById<AppBarLayout>(R.id.appBarLayout)
        // In mode 0, the back arrow and the overflow icon follow the app bar: they turn dark once
        // the bar has scrolled past an offset of -325 pixels and stay white otherwise. Other modes
        // keep a white arrow at all times.
        if (mode != null && mode == 0) {
            collapsingToolbar.setCollapsedTitleTextColor(-0x1000000)
            mAppBarLayout.addOnOffsetChangedListener { layout: AppBarLayout, verticalOffset: Int ->
                val arrowBack =
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)
                if (verticalOffset < -325) {
                    arrowBack!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
                    supportActionBar!!.setHomeAsUpIndicator(arrowBack)
                    val iconMenu =
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_more_vert_black_24dp,
                            null
                        )
                    iconMenu!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
                    toolbar.setOverflowIcon(iconMenu)
                } else {
                    arrowBack!!.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)
                    supportActionBar!!.setHomeAsUpIndicator(arrowBack)
                    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                    val iconMenu =
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_more_vert_black_24dp,
                            null
                        )
                    iconMenu!!.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)
                    toolbar.setOverflowIcon(iconMenu)
                }
            }
        } else {
            val arrowBack = ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_arrow_white_black_24dp,
                null
            )
            arrowBack!!.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(arrowBack)
        }
    }

    /**
     * Plans whose id contains "internet_academia" get the progress panel (bar, percentage, image)
     * instead of the default info text; updateMissedDaysUi fills that panel for the same plans.
     */
    private fun updateInternetAcademiaViews() {
        if (planId!!.contains("internet_academia")) {
            findViewById<TextView>(R.id.defaultInfoText).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.academiaLayout).setVisibility(View.VISIBLE)
            findViewById<ProgressBar>(R.id.planProgressBar).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.academiaImage).setVisibility(View.VISIBLE)
        } else {
            findViewById<TextView>(R.id.defaultInfoText).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.academiaLayout).setVisibility(View.GONE)
            findViewById<ProgressBar>(R.id.planProgressBar).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.academiaImage).setVisibility(View.GONE)
        }
    }

    private lateinit var toolbar: Toolbar
    private lateinit var collapsingToolbar: CollapsingToolbarLayout
    private lateinit var appBar: AppBarLayout
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var coordinatorLayout: CoordinatorLayout
    private var textSize: Float = 0f

    /**
     * Builds the day tabs and picks the opening day. setupPagerAdapter runs before lastDayIndex is
     * set and needs startDate and totalDays from onCreate. setupWithViewPager then creates one tab
     * per fragment, and only after that can the pager be moved to currentDay.
     */
    private fun setupTabs() {
        toolbar = findViewById(R.id.toolbar)
        viewPager = findViewById(R.id.tabanim_viewpager)
        tabLayout = findViewById(R.id.tabanim_tabs)
        remainingDaysButton = findViewById(R.id.diasfaltaplano)
        fab = findViewById(R.id.floatingActionButton)
        // The floating button opens whichever day's tab is selected at the moment of the click.
        fab!!.setOnClickListener { openDayActivity() }
        fab!!.bringToFront()
        // Selecting a tab makes it the current day and updates the "day X of Y" text; selecting
        // the last tab logs planoFinish, each time it is selected.
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                currentDay = tab.getPosition()
                val tabText = findViewById<TextView>(R.id.diahojeplanotext)
                tabText.setText(
                    java.lang.String.format(
                        getString(R.string.diastotaisplano),
                        currentDay + 1,
                        lastDayIndex + 1
                    )
                )
                if (currentDay == lastDayIndex) {
                    val params = Bundle()
                    params.putString("planosid", planId)
                    analytics!!.logEvent("planoFinish", params)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })

        // From here on, supportActionBar is this toolbar, and setupViews relies on that.
        setSupportActionBar(toolbar)


        //setup viewpager
        setupPagerAdapter(viewPager)
        lastDayIndex = totalDays - 1
        tabLayout!!.setupWithViewPager(viewPager)
        // the current day never goes past the plan's last day
        // Example: a 7-day plan opened 10 days after its start gives lastDayIndex 6 and currentDay
        // 6.
        currentDay = if (elapsedDays > lastDayIndex) lastDayIndex else elapsedDays
        // lastUnlockedDay stays fixed from here on, while currentDay moves with tab selection.
        lastUnlockedDay = currentDay
        // A plan opened on or after its final day logs planoFinish on every open.
        if (lastUnlockedDay == lastDayIndex) {
            val params = Bundle()
            params.putString("planosid", planId)
            analytics!!.logEvent("planoFinish", params)
        }
        // Exceptions in this block are ignored without logging, so the day text and the button
        // keep their layout values.
        try {
            viewPager!!.currentItem = currentDay
            val dayDate: Date = AppUtils.addDays(
                startDate!!, currentDay
            )
            val simpleDateFormat = SimpleDateFormat("MMM dd")
            val dateText = simpleDateFormat.format(dayDate)
            val tabText = findViewById<TextView>(R.id.diahojeplanotext)
            tabText.setText(
                java.lang.String.format(
                    getString(R.string.diastotaisplano),
                    currentDay + 1,
                    lastDayIndex + 1
                )
            )
            if (remainingDaysButton != null) {
                // Opens CheckPlanoActivity with the selected day's items under request code 99;
                // onActivityResult uses that code to move the pager to the returned tab.
                remainingDaysButton!!.setOnClickListener { view: View? ->
                    val intent = Intent(
                        this@BoasVindasAnimation, CheckPlanoActivity::class.java
                    )
                    Log.v("Teodoro", "Estou na TAB $currentDay")
                    val fr =
                        pagerAdapter?.getItem(currentDay) as PlanDaysFragment?
                    if (null != fr!!.getItems()) {
                        val list = fr.getItems()?.let { ArrayList(it) }
                        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_ID, planId)
                        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITLE, title)
                        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE_URL, imageUrl)
                        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_CURRENT_DAY, currentDay)
                        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS, totalDays)
                        intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_ITEM_LIST, list)
                        startActivityForResult(intent, 99)
                    }
                }
            }
            updateMissedDaysUi()
        } catch (e: Exception) {
        }
    }

    /**
     * Checks the step-0 read flag (planId_day_0) for days 0 through lastUnlockedDay and collects
     * the unread days before lastUnlockedDay. It writes the result to the remaining-days button
     * and, for academy plans, to the progress panel.
     */
    private fun updateMissedDaysUi() {
        val missed = ArrayList<PlanDayItem>()
        val locale = Locale.getDefault()
        val dateFormat: DateFormat = SimpleDateFormat("dd MMM yyyy", locale)
        // counts the days already read up to the last unlocked day
        var missedCount = 0;
        // The range includes lastDayIndex, so the final plan day's key is read here too.
        for (i in 0..lastDayIndex) {
            val date =
                AppUtils.addDays(startDate!!, i)
            // Days past lastUnlockedDay are not checked. The day at lastUnlockedDay counts when
            // read but is never listed as missed, because today may still be read.
            if (i <= lastUnlockedDay) {
                val value =
                    prefs!!.getBoolean(planId + "_" + i + "_" + 0, false)
                if (value) {
                    missedCount++
                } else {
                    if (i < lastUnlockedDay) {
                        missed.add(
                            PlanDayItem(
                                dateFormat.format(date), String.format(
                                    "%s %s", getString(R.string.day),
                                    i + 1
                                ), planId + "_" + i + "_" + 0,
                                planId, styledAttributes, i
                            )
                        )
                    }
                }
            }
        }
        val missedDaysString = missedCount
        // Up to date means at least as many read days as there are days before today. Example:
        // with lastUnlockedDay 3 and days 0, 1 and 2 read, 3 >= 3 shows the up-to-date text; with
        // only day 0 read, the button shows 3 - 1 = 2 days remaining.
        if (missedDaysString >= lastUnlockedDay) {
            remainingDaysButton?.setText(getString(R.string.diasemdiaplano))
        } else {
            val missedDays = lastUnlockedDay - missedDaysString
            remainingDaysButton?.text = String.format(
                getString(R.string.diasfaltaplano),
                missedDays
            )
        }
        if (planId!!.contains("internet_academia")) {
            // Integer percentage of the whole plan, truncated: 3 read days of 7 gives 300 / 7 =
            // 42.
            val missedPerc = missedDaysString * 100 / totalDays
            findViewById<ProgressBar>(R.id.planProgressBar)
                .setProgress(missedPerc)
            findViewById<TextView>(R.id.progressPercentText).setText("$missedPerc%")
            findViewById<TextView>(R.id.currentDayText).setText((currentDay + 1).toString())
            findViewById<TextView>(R.id.progressLabelText).setText(getString(R.string.check_misseddays_4))
            if (missedDaysString >= lastUnlockedDay) {
                findViewById<TextView>(R.id.progressStatusText)
                    .setText(getString(R.string.diasemdiaplano))
                findViewById<ImageView>(R.id.upToDateImage)
                    .setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.missedDaysText)
                    .setVisibility(View.GONE)
            } else {
                findViewById<ImageView>(R.id.upToDateImage)
                    .setVisibility(View.GONE)
                findViewById<TextView>(R.id.missedDaysText)
                    .setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.missedDaysText).setTextColor(0xFFFF0000.toInt())
                // The number shown is the count of unread days before today, missed.size.
                findViewById<TextView>(R.id.missedDaysText).setText(
                    java.lang.String.format(
                        getString(R.string.check_misseddays_2), missed.size
                    )
                )
                findViewById<TextView>(R.id.progressStatusText)
                    .setText(getString(R.string.check_misseddays_3))
            }
        }
    }

    /**
     * The namecod of the first item in the selected day's fragment chooses the screen: texto,
     * versiculo, video, audio or imagem. A null first item gives "vazio", and that value, like any
     * other unknown one, opens nothing. Every target gets the same extras, with the history flag 0
     * and no opening transition.
     */
    private fun openDayActivity() {
        val fr = pagerAdapter!!.getItem(currentDay) as PlanDaysFragment
        if (null != fr.getItems()) {
            val namecod =
                if ((if (null != fr.getItems()) fr.getItems()!![0] else null) != null) (if (null != fr.getItems()) fr.getItems()!![0] else null)!!.namecod else "vazio"
            val list = fr.getItems()?.let { ArrayList(it) }

            if (namecod == "texto") {
                val intent = Intent(this@BoasVindasAnimation, DevPlanoTextoActivity::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_ID, planId)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_CURRENT_DAY, currentDay)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IS_HISTORY, 0)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS, totalDays)
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_ITEM_LIST, list)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
            }
            if (namecod == "versiculo") {
                val intent = Intent(
                    this@BoasVindasAnimation,
                    NewPlanoTexto::class.java
                )
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_ID, planId)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_CURRENT_DAY, currentDay)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IS_HISTORY, 0)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS, totalDays)
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_ITEM_LIST, list)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
            }
            if (namecod == "video") {
                val intent = Intent(this@BoasVindasAnimation, VideoPlanoActivity::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_ID, planId)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_CURRENT_DAY, currentDay)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IS_HISTORY, 0)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS, totalDays)
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_ITEM_LIST, list)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
            }
            if (namecod == "audio") {
                val intent = Intent(this@BoasVindasAnimation, AudioPlanoActivity::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_ID, planId)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_CURRENT_DAY, currentDay)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IS_HISTORY, 0)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS, totalDays)
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_ITEM_LIST, list)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
            }
            if (namecod == "imagem") {
                val intent = Intent(this@BoasVindasAnimation, ImagemPlanoActivity::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_ID, planId)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_CURRENT_DAY, currentDay)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IS_HISTORY, 0)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS, totalDays)
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_ITEM_LIST, list)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
            }
        }
    }

    /**
     * Adds one PlanDaysFragment for each day from 0 until totalDays, so totalDays 0 adds none.
     * Each tab title is the day number, a line break, then that day's date counted from startDate
     * and shown as month abbreviation and day of month.
     */
    private fun setupPagerAdapter(pager: ViewPager?) {
        pagerAdapter = TabsPagerAdapter(supportFragmentManager)
        // Keeps one page on each side of the current one alive.
        pager?.offscreenPageLimit = 1

        for (i in 0 until totalDays) {
            val dayNumber = i + 1
            val dayDate: Date = AppUtils.addDays(
                startDate!!, i
            )
            val simpleDateFormat = SimpleDateFormat("MMM dd")
            val dateText = simpleDateFormat.format(dayDate)
            pagerAdapter!!.addFragment(
                PlanDaysFragment.newInstance(planId!!, i, totalDays),
                dayNumber.toString() + "\n" + dateText
            )
        }
        if (pager != null) {
            pager.setAdapter(pagerAdapter)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Loads the banner on the first layout pass only.
     */
    private fun onLayoutReady(activity: BoasVindasAnimation) {
        if (!adLoaded) {
            adLoaded = true
            activity.loadAd()
        }
    }

    private fun loadAd() {
        adView!!.adUnitId = getString(R.string.banner_planosbiblicos)
        adView!!.setAdSize(adSize)
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    /**
     * Width of the adaptive banner in dp: container width in pixels divided by density. Example: a
     * 1080 px container at density 2.75 gives 392 dp after truncation. A container that still has
     * width 0 falls back to the screen width.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val densityPixels = outMetrics.density
            var adWidthPixels = findViewById<FrameLayout>(R.id.adViewContainer).width.toFloat()

            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / densityPixels).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (adView != null) {
            adView!!.pause()
        }
    }

    /**
     * The banner is destroyed together with the activity; the null check covers screens built
     * without it.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) {
            adView!!.destroy()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            // Enables notifications: schedules the daily alarm and stores the switch in two
            // places, NEW_pushplanoF in the default preferences and pushplanoF in Options. Both
            // are committed synchronously before BackupManager is told the data changed.
            R.id.ativa_not -> {
                scheduleNotification(planId, title, imageUrl, true)
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
                val editor = sharedPref.edit()
                editor.putBoolean("NEW_pushplanoF", true)
                prefsEditor!!.putInt("pushplanoF", 1)
                editor.commit()
                prefsEditor!!.commit()
                backupManager!!.dataChanged()
                Snackbar.make(
                    coordinatorLayout,
                    getString(R.string.options_section_plans) + ": " + getString(R.string.ativa_not),
                    Snackbar.LENGTH_LONG
                ).show()
                return true
            }

            R.id.deativa_not -> {
                // Only the alarm is cancelled; the stored pushplanoF value is left as it is.
                scheduleNotification(planId, title, imageUrl, false)
                Snackbar.make(
                    coordinatorLayout,
                    getString(R.string.options_section_plans) + ": " + getString(R.string.deativa_not),
                    Snackbar.LENGTH_LONG
                ).show()
                return true
            }

            R.id.erasehistory -> {
                eraseHistory()
                return true
            }

            R.id.infoplan -> {
                // Fetches the document planos/planId from Firestore; its infoplano map holds text
                // per language, and localizedText picks the entry that is opened as a link under
                // the plan title.
                val db = FirebaseFirestore.getInstance()
                val planRef: DocumentReference =
                    db.collection("planos").document(planId!!)
                planRef.get().addOnSuccessListener { documentSnapshot: DocumentSnapshot? ->
                    if (null != documentSnapshot) {
                        val modelPlanFirestore =
                            documentSnapshot.toObject<PlanoDiasInfo?>(
                                PlanoDiasInfo::class.java
                            )
                        val descplan = modelPlanFirestore?.infoplano
                        val planInfo = localizedText(descplan, language, "infoplano")
                        AppUtils.openLink(this@BoasVindasAnimation, planInfo, title)
                    }
                }
                return true
            }

            R.id.share_plano -> {
                sharePlan()
                return super.onOptionsItemSelected(item)
            }

            R.id.removeplano -> {
                resetPlanAndOpenMain()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The plan's Options keys are removed: planId_date and the per-day step read flags. Opening the
     * plan again starts it over from today.
     */
    private fun resetPlanAndOpenMain() {
        val allEntries: Map<String?, *> = prefs!!.getAll()
        for ((key, _) in allEntries.entries) {
            if (isPlanKey(key!!)) {
                prefsEditor!!.remove(key)
            }
        }
        prefsEditor!!.commit()
        backupManager!!.dataChanged()
        // escolheumenu defaults to 1, which opens the drawer main screen; any other value opens
        // YourAppMainActivity.
        val escolheuMenu = prefs!!.getInt("escolheumenu", 1)
        var mainIntent = Intent(this, YourAppMainActivity::class.java)
        if (escolheuMenu == 1) {
            mainIntent = Intent(this, YourAppMainActivityDrawer::class.java)
        }
        mainIntent.putExtra("classw", "newplano")
        startActivity(mainIntent)
    }

    /**
     * Removes the same keys as resetPlanAndOpenMain, then restarts this screen with its original
     * Intent. onCreate finds no start date, so today becomes day zero, planoStart is logged again,
     * and the alarm is rescheduled when pushEnabled is 1.
     */
    private fun eraseHistory() {
        val allEntries: Map<String?, *> = prefs!!.getAll()
        for ((key, _) in allEntries.entries) {
            if (isPlanKey(key!!)) {
                prefsEditor!!.remove(key)
            }
        }
        prefsEditor!!.commit()
        finish()
        startActivity(intent)
    }

    // True for this plan's planId_date key and its planId_day_step read flags.
    private fun isPlanKey(key: String): Boolean {
        // Regex.escape makes planId literal, and matches requires the whole key to match. For
        // planId icf_boasvindas_1, the keys icf_boasvindas_1_3_0 and icf_boasvindas_1_date match,
        // while icf_boasvindas_10_3_0 and icf_boasvindas_1_3 do not.
        return key == planId + "_date" ||
            Regex(Regex.escape(planId!!) + "_\\d+_\\d+").matches(key)
    }

    // Picks the text for the language, falling back to English, then Portuguese, then a default
    fun localizedText(descplan: HashMap<String, Any>?, language: String, field: String): String {
        // Found values are cast to String, so a non-text entry throws. Example: language "es" with
        // only "en" and "pt" entries returns the "en" text; a null map, or one with none of the
        // three keys, returns "Devocional".
        if (descplan != null) {
            return if (descplan[language] != null) {
                (descplan[language] ?: "Devocional") as String
            } else if (descplan["en"] != null) {
                (descplan["en"] ?: "Devocional") as String
            } else {
                if (descplan["pt"] != null) (descplan["pt"] ?: "Devocional") as String else "Devocional"
            }
        }
        return "Devocional"
    }

    /**
     * Builds a short dynamic link whose deep link carries the plan id as codplano, with the plan
     * title, image and description as its preview. The link is created asynchronously, and only a
     * successful result reaches shareLink.
     */
    fun sharePlan() {
        val sharedlink =
            ("https://bible-app.example" + "/plano" + "/" + "?codplano=" + planId)
        val link = Uri.parse(sharedlink)
        val dynamicLink = FirebaseDynamicLinks.getInstance()
            .createDynamicLink()
            .setLink(link)
            .setDomainUriPrefix("https://links.bible-app.example")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder("com.pelnevio.bibleoffline_pt_mulher")
                    .setMinimumVersion(832)
                    .build()
            )
            .setIosParameters(
                DynamicLink.IosParameters.Builder("com.pelnevio.biblia-jfa-offline")
                    .setAppStoreId("YOUR_APP_STORE_ID")
                    .setMinimumVersion("7.0.5")
                    .build()
            )
            .setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle(title ?: "")
                    .setImageUrl(Uri.parse(imagePath))
                    .setDescription(description ?: "")
                    .build()
            )
            .buildShortDynamicLink()
        dynamicLink.addOnSuccessListener { dynamicLinkResult: ShortDynamicLink ->
            shareLink(this@BoasVindasAnimation, dynamicLinkResult)
        }
    }

    /**
     * Sends the short link as the text and the plan description as the subject through the system
     * chooser.
     */
    private fun shareLink(activity: BoasVindasAnimation, dynamicLinkResult: ShortDynamicLink) {
        val sharablelink = dynamicLinkResult.shortLink
        val shareBody = if (null != activity.description) activity.description else ""
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, sharablelink.toString())
        intent.putExtra(Intent.EXTRA_SUBJECT, shareBody)
        intent.type = "text/plain"
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)))
    }

    /**
     * Schedules or cancels the plan's daily reminder. Both paths build the same PendingIntent with
     * request code id.hashCode() (0 for a null id), so cancel finds the alarm set earlier for that
     * plan, and FLAG_UPDATE_CURRENT refreshes the title and image extras.
     */
    protected fun scheduleNotification(
        id: String?, title: String?, imageUrl: String?,
        notificar: Boolean
    ) {
        val alarmManager: AlarmManager

        // first trigger 23 hours from now
        val calendar = Calendar.getInstance()
        // The first reminder comes 23 hours from now, then repeats every 24 hours (1000 * 60 * 60
        // * 24 = 86,400,000 ms).
        calendar.add(Calendar.HOUR, 23)

        Log.v("Plano Data: ", calendar.getTime().toString() + "")
        val intent = Intent(
            applicationContext,
            Notification_Plano_Receiver::class.java
        )
        // The receiver gets the same hash as the request code in notId, one value per plan id.
        intent.putExtra("notId", id?.hashCode() ?: 0)
        intent.putExtra("titPlano", title)
        intent.putExtra("imgPlano", imageUrl)
        val pendingIntent = PendingIntent.getBroadcast(
            applicationContext, id?.hashCode() ?: 0,
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        // we call broadcast using pendingIntent
        alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        if (notificar) {
            Log.v(TAG, "Notificação salva")
            alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                (1000 * 60 * 60 * 24).toLong(),
                pendingIntent
            )
        } else {
            alarmManager.cancel(pendingIntent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        val menuInflater = getMenuInflater()
        menuInflater.inflate(R.menu.menu_reflexaotextoanimation, menu)
        return true
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * Request code 99 comes from the remaining-days button. RESULT_OK moves the pager to the
     * returned tabPosition, or to 0 if it is absent. Result code 365 with restart true reopens
     * this screen, which rereads the day flags.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 99) {
            // update currentDay after return from checkActivity
            if (resultCode == RESULT_OK) {
                currentDay = data!!.getIntExtra("tabPosition", 0)
                viewPager!!.currentItem = currentDay
            }
            if (resultCode == 365) {
                if (data!!.getBooleanExtra("restart", false)) {
                    finish()
                    startActivity(intent)
                }
            }
        }
    }

    companion object {
        private val TAG: String? = "teodoro"
    }
}
