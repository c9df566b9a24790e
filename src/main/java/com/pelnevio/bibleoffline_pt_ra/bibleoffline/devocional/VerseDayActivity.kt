/*
 * Shows a Bible verse chosen by day of year and lets the user copy it, share it as text or through
 * the Facebook share dialog, open it in ShareImageActivity, or jump to a home screen with that
 * verse saved as current. A day number goes through loadVerse, which takes a book|chapter|verse
 * entry from a resource array, lets a matching Remote Config entry from fetchVerseDays override
 * it, and reads the text from the local bible table. onCreate must run first: it reads the
 * preferences, sets the theme, inflates the layout and fills the verse fields that the listeners
 * and menu use. A banner ad is added only when the no-ads flag is false, and it is hidden while
 * the share chooser is open.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional

import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.ClipboardManager
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.facebook.CallbackManager
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.share.ShareLinkContent
import app.database.BibleDbHelper
import com.facebook.share.widget.ShareDialog
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import com.google.gson.Gson
import androidx.core.view.MenuItemCompat
import app.bible.model.VerseDayInfo
import app.bible.model.VerseReference
import app.bible.ui.AppUtils
import app.bible.ui.AppListAdapter

class VerseDayActivity : AppCompatActivity() {

    /**
     * Verse and chapter are kept as strings because they go straight into intents and queries;
     * both fall back to "1" when the cursor gives null, and saveVerseAndOpen parses them with
     * toInt.
     */
    private var verse = "1"
    private var chapter = "1"
    /**
     * Book code from the first column of the queried row; it stays null until a verse has loaded
     * and is passed as-is to the share image screen and the preferences.
     */
    private var bookCode: String? = null
    /**
     * Displayed line shaped "Book - chapter.verse: text", reused as the copied text, the shared
     * text and the Facebook quote.
     */
    var verseTitle: String? = null
    lateinit var widgetVerses: Array<String>
    lateinit var bookNames: Array<String>
    /**
     * Day of the year, kept between 1 and 366, set from today's date in onCreate and stepped by
     * the back and forward menu items.
     */
    private var dayOfYear = 0
    private var dbHelper: BibleDbHelper? = null
    private var activityResultHandler: CallbackManager? = null
    private var shareHelper: ShareDialog? = null
    private var dateText: TextView? = null
    private var adView: AdView? = null
    /**
     * Set before the first load so that repeated layout passes request the ad only once.
     */
    private var adLoaded = false
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode from the "modo" preference; values of 1 or more switch the theme before the
     * layout is inflated.
     */
    private var mode = 0
    /**
     * Filled from the "compra_noads" preference in onCreate; ad code runs only when it is exactly
     * false.
     */
    var noAds: Boolean? = null
    var bibleVersion: String? = null

    /**
     * Copies the verse to the clipboard
     */
    private val copyListener = View.OnClickListener { copyVerseToClipboard(it) }

    /**
     * Open the main activity showing the daily verse
     */
    private val openBibleListener = View.OnClickListener { saveVerseAndOpen(it) }

    /**
     * Opens the dialog allowing the user to choose which app to share
     */
    private val shareListener = object : View.OnClickListener {
        // Rebuilt on each click and cleared afterwards, so no text carries over between shares.
        private var shareText: String? = ""

        override fun onClick(v: View) {
            shareText = ""
            var title = getString(R.string.app_name)
            val bibleVersion1 = bibleVersion
            // The "kja" version swaps the app name for a fixed title in the shared text; any other
            // version keeps the app name.
            if (bibleVersion1!!.contentEquals("kja")) {
                title = "Bíblia KJA Offline"
            }
            shareText = "$verseTitle - $title"

            // The banner is hidden while the chooser is open; onShareTargetSelected and the
            // dialog's dismiss listener make it visible again.
            if (noAds == false) {
                adView!!.visibility = View.INVISIBLE
            }

            showShareDialog(shareText!!)
            shareText = null
        }
    }

    /**
     * Open the ShareImageActivity with correct values
     */
    private val shareImageListener = View.OnClickListener { openShareImage(it) }

    /**
     * Copies the daily verse to clipboard
     *
     * @param v The copy button
     */
    private fun copyVerseToClipboard(v: View) {
        // Uses the older text clipboard API, which takes a plain CharSequence; the copied text is
        // the verse line followed by the app name.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val appName = getString(R.string.app_name)
        clipboard.text = "$verseTitle - $appName"
        Snackbar.make(findViewById<LinearLayout>(R.id.rootLayout), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show()
    }

    /**
     * Opens the ShareImageActivity with correct values and startActivity
     *
     * @param v The share image button
     */
    private fun openShareImage(v: View) {
        val sharevii = Intent(this, ShareImageActivity::class.java)
        // Book, chapter and verse travel as string extras under these three keys.
        sharevii.putExtra("livrod", bookCode)
        sharevii.putExtra("capd", chapter)
        sharevii.putExtra("verd", verse)

        startActivity(sharevii)
    }

    /**
     * Saves the Daily Verse as the current verse and opens the MainActivity
     *
     * @param v The verse title (TextView)
     */
    private fun saveVerseAndOpen(v: View) {
        // Any exception in these steps, for example a verse or chapter that is not a number, is
        // swallowed and no screen is opened.
        try {
            // Stores the verse under "ver", "cap" and "livro"; commit is synchronous, so the
            // values are written before the next activity starts.
            prefsEditor!!.putInt("ver", verse.toInt())
            prefsEditor!!.putInt("cap", chapter.toInt())
            prefsEditor!!.putString("livro", bookCode)
            prefsEditor!!.commit()
            // Tells the backup service that the preferences changed so they are part of the next
            // backup.
            backupManager!!.dataChanged()

            // The "escolheumenu" preference picks the home screen: 1, also the default, opens the
            // drawer layout, and any other value opens the plain one.
            val escolheuamanui = prefs?.getInt("escolheumenu", 1) ?: 1

            if (escolheuamanui == 1) {
                startActivity(Intent(this, YourAppMainActivityDrawer::class.java))
            } else {
                startActivity(Intent(this, YourAppMainActivity::class.java))
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Calculate the appropriate AdSize
     */
    private fun computeAdSize(): AdSize {
        // The display metrics supply the density and, as a fallback, the screen width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()
        // The container's width is 0 before it has been laid out, so the full screen width is used
        // in that case.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        // Pixels are converted to dp for the adaptive size: a 1080-pixel width at density 2.625
        // gives 411 dp after truncation.
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Load the ad and populate it in the layout
     */
    private fun loadAd() {
        val adView = adView
        // The ad unit and size must be set before loadAd; the size depends on the container width,
        // which is why loading waits for layout.
        adView!!.adUnitId = getString(R.string.banner_devocionais)
        adView.adSize = computeAdSize()

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Load the ad if is not loaded already
     */
    private fun loadAdOnce() {
        // The global layout listener fires on every layout pass; this flag limits loading to the
        // first one.
        if (!adLoaded) {
            adLoaded = true
            loadAd()
        }
    }

    /**
     * Runs when a row of the share chooser is tapped; which is the row position in the adapter
     * built by showShareDialog, whose items are ResolveInfo entries.
     */
    private fun onShareTargetSelected(
        adapter: AppListAdapter,
        text: String,
        dialog: DialogInterface,
        which: Int
    ) {
        val item = adapter.getItem(which) as ResolveInfo
        Log.v("Share", item.activityInfo.packageName)
        val packagename = item.activityInfo.packageName
        // Apps whose package name contains "facebook" get the SDK share dialog with link content
        // instead of a text intent; if that dialog cannot show link content, nothing is shared.
        if (packagename.contains("facebook")) {
            if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                val parsed = if ("mulher" == "pt_kja") "appkja" else "app"
                // The image URL is built from path segments for the version, book code, chapter
                // and verse, and the verse line is passed as the quote.
                val content = ShareLinkContent.Builder()
                        .setImageUrl(
                                Uri.parse(
                                        "https://verses.example/" + parsed + "/" + bibleVersion + "/" + bookCode + "/" + chapter + "/" + verse
                                )
                        )
                        .setQuote(verseTitle)
                        .build()
                shareHelper?.show(content)

            }
        } else {
            // Any other app receives an explicit ACTION_SEND intent aimed at the chosen activity,
            // carrying the plain text.
            val target = Intent(Intent.ACTION_SEND)
            target.setClassName(item.activityInfo.packageName, item.activityInfo.name)
            target.type = "text/plain"
            target.putExtra(Intent.EXTRA_TEXT, text)
            startActivity(target)
        }

        // Brings back the banner that the share listener hid.
        if (noAds == false) {
            adView!!.visibility = View.VISIBLE
        }
    }

    /**
     * Loads the day text and title
     */
    fun loadVerse(juliana: Int) {
        var juliana = juliana
        // get the verse definition
        val verseReferences = fetchVerseDays()

        // A new helper is created on each call and closed after the query, so every menu step
        // reopens the database.
        dbHelper = BibleDbHelper(this)
        // Get the right book names for this language
        val bibleVersion = bibleVersion
        // Book names depend on the chosen version and are indexed below through
        // AppUtils.getBookIndex.
        bookNames = AppUtils.getBookNames(bibleVersion, this)

        try {
            // A failure to prepare the database file is rethrown as an Error, which nothing in
            // this class catches.
            dbHelper?.ensureDatabase()
        } catch (ioe: IOException) {
            throw Error("Unable to create database")

        }

        try {
            dbHelper?.openDatabase()
        } catch (sqle: SQLException) {
            throw sqle
        }

        val widget = resources.getStringArray(R.array.verseswidget)
        // Day numbers beyond the array's length wrap once: with 365 entries, day 366 reads the
        // first entry, since the index is juliana - 1.
        if (juliana > widget.size) {
            juliana -= widget.size
        }
        val widgetVerse = widget[juliana - 1]
        var livro: String
        var capitulo: String
        var versiculo: String
        Log.v("devocional 3.1", juliana.toString())
        Log.v("devocional 4", widgetVerse)
        val sList: List<String>
        // Each entry is split on "|" into book code, chapter and verse, in that order; an entry
        // with fewer than three parts throws here.
        sList = widgetVerse.split("|")

        livro = sList[0]
        capitulo = sList[1]
        versiculo = sList[2]

        // A remote verse for this day replaces the built-in one
        val verseCount = verseReferences.size
        // Remote entries are matched by day number, and when several match the last one wins
        // because each match overwrites the earlier values. An entry with a null day never
        // matches; the null checks before the match only feed the log.
        for (i in 0 until verseCount) {
            var verseCode = verseReferences[i]?.livro
            if (verseCode == null) {
                verseCode = "01O"
            }
            Log.v("devocional 4.5", verseCode)
            var juliana1 = verseReferences[i]?.julian
            if (juliana1 == null) {
                juliana1 = 1
            }
            Log.v("devocional 4.5", juliana1.toString())
            val juliana2 = verseReferences[i]?.julian
            if (juliana2 == juliana) {
                // A matching entry with null fields falls back to fixed defaults for book, chapter
                // and verse.
                var livro1 = verseReferences[i]?.livro
                if (livro1 == null) {
                    livro1 = "01O"
                }
                livro = livro1
                var capitulo1 = verseReferences[i]?.cap
                if (capitulo1 == null) {
                    capitulo1 = 1
                }
                capitulo = capitulo1.toString()
                var ver = verseReferences[i]?.ver
                if (ver == null) {
                    ver = "1"
                }
                versiculo = ver
            }
        }
        Log.v("devocional 5", "$livro  $capitulo $versiculo")
        var cursor: Cursor? = null
        try {
            var verseText: String? = null
            var verseNumber: TextView
            Log.v("devocional", "1")
            val db: SQLiteDatabase? = dbHelper?.getWritableDatabase()
            Log.v("devocional", "2")
            // Selects the row for this book, chapter and verse, passed as bound selection
            // arguments.
            cursor = db?.query(
                    "bible",
                    arrayOf("livro", "capitulo", "versiculo", "texto"),
                    "livro = ? and capitulo = ? and versiculo = ?",
                    arrayOf(livro, capitulo, versiculo), null, null, null
            )
            Log.v("devocional", "3")
            // Only the first row is used; if none matches, reading a column throws, the catch
            // below logs it, and the previous verse stays on screen.
            cursor?.moveToPosition(0)
            val bookIndex = cursor?.getString(0)
            this.bookCode = bookIndex
            Log.v("devocional", "4")
            val b = AppUtils.getBookIndex(cursor?.getString(0))
            val bookTitle = bookNames[b]
            Log.v("devocional", "5")
            chapter = cursor?.getString(1) ?: "1"
            verse = cursor?.getString(2) ?: "1"
            val text = cursor?.getString(3)

            text?.let {
                // The replacement character is turned into "à" and "{~}" markers are dropped
                // before the markup is handled.
                var cleaned = it.replace("\ufffd", "à")
                cleaned = cleaned.replace("{~}", "")
                // The lookbehind and lookahead remove only what lies between <n> and </n> and keep
                // the tags, so "a<n>12</n>b" becomes "a<n></n>b", and Html.fromHtml then leaves
                // the plain text.
                verseText = Regex("(?<=<n>).*?(?=</n>)").replace(cleaned, "")
            }
            val spa = "" + Html.fromHtml(verseText)
            // For example, chapter 1 and verse 3 give "Book - 1.3: text".
            verseTitle = bookTitle + " - " + chapter + "." + verse + ": " + spa
            verseNumber = findViewById(R.id.verseText)
            verseNumber.text = verseTitle

            // Cursor and helper are closed on both the success path and the failure path.
            cursor?.close()
            dbHelper?.close()
        } catch (e: Exception) {
            Log.v("devocional", e.toString())
            cursor?.close()
            dbHelper?.close()
        }

    }

    /**
     * Reads the verse days from the "verseday" remote config value.
     *
     * @return A list of verse days
     */
    fun fetchVerseDays(): ArrayList<VerseReference?> {
        // Reads the "verseday" value, a JSON object holding parallel arrays of dates, book codes,
        // chapters and verses.
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        Log.v("jordan", "1")
        val value = remoteConfig.getString("verseday")
        // Gson returns null for empty input, so an empty value yields an empty list.
        val verar = if (value.isEmpty()) "" else remoteConfig.getString("verseday")
        val gson = Gson()
        val verseInfo: VerseDayInfo? = gson.fromJson(
                verar,
                VerseDayInfo::class.java
        )
        val verseDays = ArrayList<VerseReference?>()
        if (verseInfo != null) {
            Log.v("jordan", "2")
            val country = verseInfo.verseday_date?.size
            val country1 = verseInfo.verseday_livro?.size
            val country2 = verseInfo.verseday_cap?.size
            val country3 = verseInfo.verseday_ver?.size
            // The arrays are used only when their sizes agree, since entry i of each array
            // describes the same day.
            if (country == country1 && country == country2 && country == country3) {
                val verseCount = verseInfo.verseday_date?.size!!
                for (i in 0 until verseCount) {

                    // A date that does not parse as yyyy-MM-dd throws ParseException out of this
                    // method and out of loadVerse.
                    val date = SimpleDateFormat("yyyy-MM-dd").parse(verseInfo.verseday_date?.get(i))

                    // The "D" pattern gives the day of the year, so the 1st of February becomes
                    // 32; the year is dropped, so the entry matches that day in any year.
                    val juliana = SimpleDateFormat("D").format(date).toInt()
                    verseDays.add(
                            VerseReference(
                                    juliana,
                                    verseInfo.verseday_livro!![i],
                                    verseInfo.verseday_cap!![i],
                                    verseInfo.verseday_ver!![i]
                            )
                    )
                }
            }
        }
        return verseDays
    }

    /**
     * Shows a list to choose which app to share
     *
     * @param text Which text to share
     */
    fun showShareDialog(text: String) {
        // Lists every activity that accepts a plain-text ACTION_SEND; the list is reversed before
        // it is shown.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val resInfo = packageManager.queryIntentActivities(shareIntent, 0)
        resInfo.reverse()
        Log.v("Share", resInfo.toString())
        val shareDialog = AlertDialog.Builder(this)
        shareDialog.setTitle(getString(R.string.share))
        // The adapter holds the ResolveInfo objects that onShareTargetSelected reads back by
        // position.
        val adapter = AppListAdapter(this, R.layout.list_action, resInfo.toTypedArray<Any>())
        shareDialog.setAdapter(adapter) { dialog, which ->
            onShareTargetSelected(
                    adapter,
                    text,
                    dialog,
                    which
            )
        }
        val alert = shareDialog.create()
        // Dismissing the dialog restores the banner even when no app was chosen.
        alert.setOnDismissListener {
            if (noAds == false) {
                adView?.visibility = View.VISIBLE
            }
        }
        alert.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Forwards results to the Facebook callback manager so the share dialog can finish its
            // flow; any exception is ignored.
            activityResultHandler!!.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        // All settings are kept in the private "Options" preferences file, and saveVerseAndOpen
        // reuses this one editor.
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs!!.edit()
        noAds = prefs!!.getBoolean("compra_noads", false)

        mode = prefs!!.getInt("modo", 0)
        bibleVersion = prefs!!.getString("versaob", getString(R.string.versaob))

        // The theme is set before setContentView, since views take their theme when they are
        // inflated.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }

        setContentView(R.layout.devocional)
        activityResultHandler = CallbackManager.Factory.create()

        shareHelper = ShareDialog(this)
        widgetVerses = resources.getStringArray(R.array.verseswidget)

        // Open Main Activity on click on verse title
        val verseTitleText = findViewById<TextView>(R.id.verseText)
        verseTitleText.setOnClickListener(openBibleListener)
        // Set the verse of the day
        val sdf = SimpleDateFormat("D")
        val date = Date()
        val strDate = sdf.format(date)
        Log.v("jordan BA", strDate)
        // Today's day of year becomes the index for loadVerse, which needs the layout above
        // because it writes into the verse TextView.
        dayOfYear = strDate.toInt()
        loadVerse(dayOfYear)

        // Listen button clicks
        val copyButton = findViewById<ImageButton>(R.id.copyButton)
        copyButton.setOnClickListener(copyListener)

        val shareButton = findViewById<ImageButton>(R.id.shareButton)
        shareButton.setOnClickListener(shareListener)

        val shareImageButton = findViewById<ImageButton>(R.id.shareImageButton)
        shareImageButton.setOnClickListener(shareImageListener)

        if (noAds == false) {

            // Create an ad.
            adView = AdView(this)
            // The container turns black only after an ad has actually loaded.
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(Color.BLACK)
                }
            })
            // Add the AdView to the view hierarchy.
            val layout = findViewById<FrameLayout>(R.id.adContainer)
            layout.addView(adView)
            // Delay loading the ad until layout has occurred.
            val vto = layout.viewTreeObserver
            // Loading waits for layout because computeAdSize needs the container width; loadAdOnce
            // keeps later layout passes from loading again.
            vto.addOnGlobalLayoutListener { loadAdOnce() }

        }
        //set the title
        title = getString(R.string.rpush)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = menuInflater
        inflater.inflate(R.menu.devocional_menu, menu)
        // On light themes each menu icon is mutated before the white tint, so the shared drawable
        // elsewhere keeps its colour.
        val lightTheme = AppUtils.lightTema(mode)
        if (lightTheme) {
            val menuSize = menu.size()
            for (i in 0 until menuSize) {
                val item = menu.getItem(i)
                item.icon?.mutate()?.setColorFilter(
                        ContextCompat.getColor(
                                this, R.color.white
                        ), PorterDuff.Mode.SRC_ATOP
                )
            }
        }
        val b = menu.findItem(R.id.devocional_data)
        val f = "dd/MM"
        val calendar = Date()
        val getf = SimpleDateFormat(f).format(calendar)
        val actionView = MenuItemCompat.getActionView(b)
        // The date label lives in the item's action view; dateText is set here and used by
        // onOptionsItemSelected.
        dateText = actionView.findViewById<View>(R.id.devotional_data) as TextView
        dateText!!.text=getf
        return true
    }

    override fun onDestroy() {
        dbHelper?.close()
        super.onDestroy()
        adView?.destroy()
    }


    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The label date is rebuilt from a fixed January 1 base plus dayOfYear - 1 days, so day 32
        // shows 01/02.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val curCal = Calendar.getInstance()
        try {
            val date = simpleDateFormat.parse("2020-01-01")
            curCal.time=date
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return when (menuItem.itemId) {
            R.id.devocional_voltar -> {
                // Stepping back from day 1 wraps to 365.
                dayOfYear--
                if (dayOfYear <= 0) {
                    dayOfYear = 365
                }
                loadVerse(dayOfYear)

                curCal.add(Calendar.DATE,(dayOfYear -1))
                val f = "dd/MM"
                val getf = SimpleDateFormat(f).format(curCal.time)
                dateText!!.text = getf

                true
            }
            R.id.devocional_avancar -> {
                // Stepping forward past 366 wraps to 1, which keeps the range at 1 to 366.
                dayOfYear++
                if (dayOfYear >= 367) {
                    dayOfYear = 1
                }
                loadVerse(dayOfYear)

                curCal.add(Calendar.DATE,(dayOfYear -1))
                val f = "dd/MM"
                val getf = SimpleDateFormat(f).format(curCal.time)
                dateText!!.text = getf

                true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    /**
     * Pauses and resumes the banner along with the activity; adView stays null when no ads are
     * shown.
     */
    override fun onPause() {
        if (adView != null) {
            adView!!.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        if (adView != null) {
            adView!!.resume()
        }
        super.onResume()
    }

    override fun onStart() {

        super.onStart()
    }


    override fun onStop() {
        super.onStop()
        // The database helper is closed when the activity stops and again in onDestroy; loadVerse
        // creates a new one on each call.
        dbHelper?.close()
    }
}
