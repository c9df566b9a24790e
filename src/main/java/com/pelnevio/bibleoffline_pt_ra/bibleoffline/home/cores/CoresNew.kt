/*
 * Lets the user highlight one verse or a run of verses with a preset or custom marker color, clear
 * those highlights, or share the text, all inside one Android activity. onCreate reads theme and
 * purchase flags from the "Options" preferences, builds a preview from the verse arrays in the
 * launching intent, and wires up the spinner, the color picker and the buttons. Choosing a spinner
 * entry writes a color name or hex string for each verse under "cores_<book
 * index>_<chapter>_<verse>". Saving a picker color goes through onSaveColor, which may first offer
 * a rewarded ad; showMarkerDialog then stores the hex and its name and adds it to the
 * "coresCustom" set. Saving and deleting then call onBackPressed, which goes to the reading screen
 * or the main screen, or returns a result to the calling plan screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores

import app.verse.adapter.ColorArrayAdapter
import app.verse.adapter.ItemSelectListener
import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.TextoBiblicoActivity
import com.flask.colorpicker.ColorPickerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import app.bible.ui.AppUtils
import app.bible.ui.ColorOption

/**
 * The activity is its own ItemSelectListener, so the ColorArrayAdapter built in setupColorSpinner
 * reports spinner picks back to onItemSelected.
 */
class CoresNew : AppCompatActivity(), ItemSelectListener {
    /**
     * Holds a loaded rewarded ad. It stays null until the asynchronous load succeeds, and it is
     * cleared again once the ad has been shown, so one ad is never shown twice.
     */
    private var rewardedAd: RewardedAd? = null
    private var analytics: FirebaseAnalytics? = null

    /**
     * Filled from the required "radif" extra; onCreate dereferences it with !!, so a launch
     * without that extra stops there.
     */
    lateinit var verseIndexes: IntArray
    private var prefs: SharedPreferences? = null
    private var planoName: String = ""
    private var bibleVersion: String? = null
    /**
     * These three values, with the defaults on the next two lines, are handed back to
     * TextoBiblicoActivity on back when the screen was opened from that reader.
     */
    private var salBook: String = "01O"
    private var salChapter: String = "1"
    private var salVerse: String = "1"
    /**
     * The set read from the "coresCustom" preference; coresCustomArray is a list copy of it, used
     * to build the spinner entries.
     */
    private var customColorSet: MutableSet<String>? = null
    lateinit var coresCustomArray: MutableList<String>
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var bookCode: String = ""
    private var previousBookCode: String = ""
    private var verseNumbers: Array<String> = arrayOf()
    private var verseTexts: Array<String> = arrayOf()
    /**
     * The last color reported by the picker listener, kept as lowercase ARGB hex, for example
     * "ff3366cc".
     */
    private var colorHex: String = "ffffff"
    /**
     * Chooses the back route: true returns to the reader with the sal* position, false uses the
     * plan or main-screen route.
     */
    private var fromSalBook: Boolean = false
    private var planoDay: Int = 0
    private var planoWeek: Int = 0
    private var planoPosition: Int = 0
    /**
     * Stays null until onCreate reads "compra_noads"; the checks compare against false or true
     * explicitly, so null matches neither.
     */
    private var adsRemoved: Boolean? = null
    private var themeMode: Int = 0
    private var chapter: Int = 1

    private var TAG = "Admob"

    private val colorItems = ArrayList<ColorOption>()


    //region local / temas

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        adsRemoved = prefs?.getBoolean("compra_noads", false)
        themeMode = prefs?.getInt("modo", 0)!!
        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob))

        // setTheme has to run before setContentView, or the inflated views keep the default theme;
        // mode 0 keeps the manifest theme.
        if (themeMode >= 1) {
            setTheme(AppUtils.themeForMode(themeMode, true))
        }

        setContentView(R.layout.coresnew)

        analytics = FirebaseAnalytics.getInstance(this)
        val bookNamesArray = AppUtils.getBookNames(bibleVersion, applicationContext)

        val bundle = intent.extras

        if (bundle != null) {
            bookCode = bundle.getString("livrod", "01O")
            chapter =
                bundle.getInt("capd", 1)
            verseIndexes = bundle.getIntArray("radif")!!
            verseNumbers = bundle.getStringArray("versiculoArray") as Array<String>
            verseTexts = bundle.getStringArray("textoArray") as Array<String>
            // The first verse sets the reference and text. Each later one widens the reference
            // range and appends its text, so verses ["3","4","5"] of chapter 2 give "<book> 2:3-5"
            // and "3. a 4. b 5. c". verseTexts and verseNumbers are assumed to have the same
            // length.
            for (i in verseTexts.indices) {
                if (i == 0) {
                    // Only the first verse's stored color tints the preview, and a verse with no
                    // entry falls back to "transparent".
                    var colorString = prefs!!.getString(
                        "cores_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseNumbers[i],
                        "transparent"
                    )
                    findViewById<TextView>(R.id.verseReference).text =
                        String.format(
                            "%s %d:%s",
                            bookNamesArray[AppUtils.getBookIndex(bookCode)],
                            chapter,
                            verseNumbers[i]
                        )
                    findViewById<TextView>(R.id.verseText).text =
                        String.format("%s. %s", verseNumbers[i], verseTexts[i])

                    findViewById<TextView>(R.id.verseText).setBackgroundColor(
                        AppUtils.getMarkerColor(
                            colorString,
                            applicationContext
                        )
                    )

                    findViewById<TextView>(R.id.verseText).setTextColor(
                        AppUtils.getMarkerTextColor(
                            colorString,
                            applicationContext,
                            themeMode

                        )
                    )
                } else {
                    val previous = findViewById<TextView>(R.id.verseText).text

                    findViewById<TextView>(R.id.verseReference).text =
                        String.format(
                            "%s %d:%s-%s",
                            bookNamesArray[AppUtils.getBookIndex(bookCode)],
                            chapter,
                            verseNumbers[0],
                            verseNumbers[i]
                        )

                    findViewById<TextView>(R.id.verseText).text =
                        String.format("%s %s. %s", previous, verseNumbers[i], verseTexts[i])
                }
            }

            // The extra names which caller opened the screen; exactly one of the two branches
            // below fills its return data.
            fromSalBook = bundle.getBoolean("bibleoffline.sal.BOL", false)

            if (fromSalBook) {
                salBook = bundle.getString("bibleoffline.sal.LIVRO", "01O")
                salChapter = bundle.getString("bibleoffline.sal.CAP", "1")
                salVerse = bundle.getString("bibleoffline.sal.VER", "1")
            } else {
                planoPosition =
                    bundle.getInt(ReflexaoTextoActivityAnimation.EXTRA_PLANO_POSITION, 0)
                // "empty" is the sentinel that onBackPressed checks to tell that no plan called
                // this screen.
                planoName =
                    bundle.getString(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "empty")
                planoDay = bundle.getInt(ReflexaoTextoActivityAnimation.EXTRA_PLANO_DAY, 0)
                planoWeek = bundle.getInt(ReflexaoTextoActivityAnimation.EXTRA_PLANO_WEEK, 0)
            }
        }

        findViewById<ImageButton>(R.id.deleteButton).setOnClickListener { showDeleteColorsDialog() }
        findViewById<ImageButton>(R.id.shareButton).setOnClickListener { shareVerses() }

        setupColorSpinner()
        setupColorPicker()

        // The ad is only preloaded for users who have not bought ad removal, so that it can be
        // ready when showRewardDialog asks for it.
        if (adsRemoved == false) {
            reloadRewardedAd()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.menu_save, menu)

        // On light themes the save menu icons are tinted white. mutate() gives each icon its own
        // drawable state, so the tint does not spread to other users of the same drawable
        // resource.
        if (AppUtils.lightTema(themeMode)) {
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                item.icon?.apply {
                    mutate()
                    setColorFilter(
                        ContextCompat.getColor(
                            this@CoresNew,
                            R.color.white
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }

        return true
    }

    /**
     * The return path depends on how the screen was opened. From the reader it restarts
     * TextoBiblicoActivity at the saved book, chapter and verse. With no plan it opens the drawer
     * main screen when "escolheumenu" is 1 and the plain main screen otherwise. From a plan it
     * sets a result. super.onBackPressed then finishes this activity in every case.
     */
    override fun onBackPressed() {
        if (fromSalBook) {
            val i = Intent(this, TextoBiblicoActivity::class.java)
            i.putExtra("bibleoffline.sal.LIVRO", salBook)
            i.putExtra("bibleoffline.sal.CAP", salChapter)
            i.putExtra("bibleoffline.sal.VER", salVerse)
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(i)
        } else {
            if (planoName.contentEquals("empty")) {
                val menuChoice = prefs?.getInt("escolheumenu", 1) ?: 1

                val nextScreen =
                    if (menuChoice == 1) Intent(this, YourAppMainActivityDrawer::class.java)
                    else Intent(this, YourAppMainActivity::class.java)

                startActivity(nextScreen)
            } else {
                val data = Intent()
                data.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planoName)
                data.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_POSITION, planoPosition)
                data.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_DAY, planoDay)
                // "veredit" carries the first verse number as an Int. A verse label that does not
                // parse, such as "3a", or an empty array just leaves the extra out.
                try {
                    data.putExtra("veredit", verseNumbers[0].toInt())
                } catch (e: Exception) {
                }
                setResult(RESULT_OK, data)
            }
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The toolbar home button acts as back. The save item checks the picker color first, and any
     * other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId != android.R.id.home) {
            if (itemId != R.id.save) {
                return super.onOptionsItemSelected(item)
            }

            val selectedColor = findViewById<ColorPickerView>(R.id.colorPicker).selectedColor
            // toHexString yields ARGB hex without leading zeros, so opaque white is "ffffffff",
            // transparent white is "ffffff" and transparent black is "0". All three are refused as
            // markers with a snackbar.
            val hex = java.lang.Integer.toHexString(selectedColor)
            if (hex.contentEquals("ffffffff") || hex.contentEquals("ffffff") || hex.contentEquals("0")) {
                Snackbar.make(
                    findViewById<ConstraintLayout>(
                        R.id.rootViewCores
                    ),
                    getString(R.string.new_macador_branco),
                    Snackbar.LENGTH_LONG
                ).show()
            } else {
                onSaveColor()
            }
            return true
        }
        onBackPressed()
        return true
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    //endregion

    fun setupColorPicker() {

        // Each picker change recolors the preview at once. The text color comes from
        // AppUtils.getMarkerTextColor, given the same hex plus the theme mode, so the text stays
        // readable on the new background.
        findViewById<ColorPickerView>(R.id.colorPicker).addOnColorChangedListener { selectedColor ->
            println("Fulano - cor trocada - " + Integer.toHexString(selectedColor))
            findViewById<TextView>(R.id.verseText).setBackgroundColor(
                selectedColor
            )

            findViewById<TextView>(R.id.verseText).setTextColor(
                AppUtils.getMarkerTextColor(
                    Integer.toHexString(selectedColor),
                    this@CoresNew,
                    themeMode)
            )

            colorHex = Integer.toHexString(selectedColor)
        }
    }

    /**
     * Builds the spinner list in a fixed order. Position 0 is a transparent "apply marker"
     * placeholder and positions 1 to 7 are the preset colors. User-saved custom colors follow from
     * position 8 on. onItemSelected relies on this order to turn a position into a color.
     */
    fun setupColorSpinner() {
        // Users can rename the preset markers; the stored names are used as labels, and the
        // built-in string resources are the defaults.
        val choiceYellow = prefs?.getString("MarkerAmarelo", getString(R.string.amarelo))
        val choiceRed = prefs?.getString("MarkerVermelho", getString(R.string.vermelho))
        val choiceGreen = prefs?.getString("MarkerVerde", getString(R.string.verde))
        val choiceBlue = prefs?.getString("MarkerAzul", getString(R.string.azul))
        val choiceOrange = prefs?.getString("MarkerLaranja", getString(R.string.laranja))
        val choicePink = prefs?.getString("MarkerRosa", getString(R.string.rosa))
        val choicePurple = prefs?.getString("MarkerRoxo", getString(R.string.roxo))


        colorItems.add(
            ColorOption(
                getString(R.string.new_aplicar_marcador),
                resources.getColor(R.color.fui_transparent),
                ""
            )
        )
        colorItems.add(
            ColorOption(
                choiceYellow, resources.getColor(
                    R.color.anotacoes_bible_offline_amarelo
                ), ""
            )
        )
        colorItems.add(
            ColorOption(
                choiceRed, resources.getColor(
                    R.color.anotacoes_bible_offline_vermelho
                ), ""
            )
        )
        colorItems.add(
            ColorOption(
                choiceGreen, resources.getColor(
                    R.color.anotacoes_bible_offline_verde
                ), ""
            )
        )
        colorItems.add(
            ColorOption(
                choiceBlue, resources.getColor(
                    R.color.anotacoes_bible_offline_azul
                ), ""
            )
        )
        colorItems.add(
            ColorOption(
                choiceOrange, resources.getColor(
                    R.color.anotacoes_bible_offline_laranja
                ), ""
            )
        )
        colorItems.add(
            ColorOption(
                choicePink, resources.getColor(
                    R.color.anotacoes_bible_offline_rosa
                ), ""
            )
        )
        colorItems.add(
            ColorOption(
                choicePurple, resources.getColor(
                    R.color.anotacoes_bible_offline_roxo
                ), ""
            )
        )
        // HashSet iteration order is not defined, so the positions of custom colors from 8 on may
        // change between launches. That is why onItemSelected reads codColor from the entry rather
        // than using the position.
        customColorSet = prefs?.getStringSet("coresCustom", java.util.HashSet<String>())
        coresCustomArray = java.util.ArrayList(customColorSet!!)

        for (i in coresCustomArray.indices) {
            // A custom entry whose hex Color.parseColor cannot read is skipped silently, so that a
            // broken stored value does not stop the list being built.
            try {
                val name: String? =
                    prefs!!.getString("namemarker_" + coresCustomArray[i], "Marcador Teste")

                // The third argument keeps the raw hex, for example "ff3366cc".
                // Color.parseColor("#ff3366cc") reads it as #AARRGGBB, and saveVerseColor later
                // stores the same string as the verse color.
                colorItems.add(
                    ColorOption(
                        name,
                        Color.parseColor("#" + coresCustomArray[i]),
                        coresCustomArray[i]
                    )
                )

            } catch (e: Exception) {
            }
        }

         val adapter = ColorArrayAdapter(
            this,
            R.layout.anotacoes_new_spinner,
            R.id.txt,
            colorItems,
            this,
            themeMode,
            false)

        findViewById<Spinner>(R.id.colorSpinner).adapter = adapter
    }

    //region admob^

    fun loadRewardedAd() {
        val unitID = getString(R.string.banner_game)
        var AD_UNIT_ID = unitID

        // Loading is asynchronous: this returns at once, and rewardedAd is only set when
        // onAdLoaded runs, so an early tap on the reward dialog finds it null.
        RewardedAd.load(
            this,
            AD_UNIT_ID,
            AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.getMessage())
                    rewardedAd = null
                }

                override fun onAdLoaded(mRewardedAd: RewardedAd) {
                    Log.d(TAG, "Ad was loaded.")
                    rewardedAd = mRewardedAd

                }
            }
        );
    }

    fun reloadRewardedAd() {
        loadRewardedAd()
    }

    /**
     * Asks whether the user will watch an ad to unlock saving another custom color. With an ad
     * loaded, the marker dialog opens when the reward is earned or when the ad fails to show. With
     * none loaded it opens at once. Closing the ad without earning the reward opens nothing.
     */
    fun showRewardDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.reward_cores_dialog_subtitle))
            .setMessage(getString(R.string.reward_cores_dialog_title))
            .setPositiveButton(
                R.string.yes
            ) { _, _ ->
                val myAD = rewardedAd
                if (myAD != null) {
                    rewardedAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {

                        override fun onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d(TAG, "Ad was dismissed.")
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // Called when fullscreen content failed to show.
                            Log.d(TAG, "Ad failed to show.")
                            showMarkerDialog()
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            rewardedAd = null
                            Log.d(TAG, "Ad showed fullscreen content.")
                        }
                    })

                    rewardedAd?.show(this,
                        OnUserEarnedRewardListener { rewardItem -> // Handle the reward.
                            showMarkerDialog()
                        }
                    )
                } else {
                    Log.d(TAG, "The rewarded ad wasn't ready yet.")
                    showMarkerDialog()
                }
            }.setNegativeButton(
                R.string.no
            ) { _, _ -> }
            .show()
    }


    //endregion

    // region Dialogs

fun showMarkerDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.editmarker))

        val inflater = layoutInflater
        val dialog = inflater.inflate(R.layout.coresnewdialog, null)
        val categorieText = dialog.findViewById<View>(R.id.categoryEditText) as EditText
        builder.setView(dialog)

        builder.setPositiveButton(
            getString(R.string.save)
        ) { dialogInterface, _ ->

            val category = categorieText.text
            // The color is read from the picker when Save is pressed, not when the dialog opens,
            // and it is stored in the same ARGB hex form used elsewhere.
            val hex = Integer.toHexString(findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)

            val isValid: Boolean
            if (category.isBlank()) {
                categorieText.error = getString(R.string.new_macador_color)
                isValid = false
            } else {
                isValid = true
            }

            if (isValid) {
                for (index in verseNumbers.indices) {
                    saveVerseColor(hex, verseNumbers[index])
                }

                // The name is keyed by hex, so saving the same color twice replaces its name, and
                // the set add below leaves the set as it was.
                prefsEditor!!.putString("namemarker_$hex", category.toString())
                prefsEditor!!.commit()

                // o conjunto devolvido por getStringSet não pode ser alterado diretamente
                customColorSet = java.util.HashSet(customColorSet!!)
                customColorSet!!.add(hex)
                coresCustomArray.add(hex)

                prefsEditor!!.putStringSet("coresCustom", customColorSet)
                prefsEditor!!.commit()

                // The set is read back after the commit, so the field and its list copy match what
                // was written.
                customColorSet = prefs!!.getStringSet("coresCustom", java.util.HashSet<String>())
                coresCustomArray = java.util.ArrayList(customColorSet!!)

                dialogInterface.dismiss()
                onBackPressed()
            } else {
                Snackbar.make(
                    findViewById<ConstraintLayout>(R.id.rootViewCores),
                    getString(R.string.new_macador_color),
                    Snackbar.LENGTH_LONG
                ).show()
                dialogInterface.dismiss()
            }
        }

        builder.setNegativeButton(
            android.R.string.cancel
        ) { dialogInterface, _ ->
            reloadRewardedAd()
            dialogInterface.cancel()
        }
        builder.show()
    }

    /**
     * On confirmation, removes the "cores_" entry for each verse shown, committing and notifying
     * the BackupManager for each, then leaves the screen. Any exception is printed and the screen
     * stays open.
     */
    fun showDeleteColorsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.eanotacoes_apagar))
        builder.setMessage(getString(R.string.removecolors))
        builder.setPositiveButton(
            android.R.string.yes
        ) { _, _ ->
            try {
                verseNumbers.forEach {

                    val txtName = AppUtils.getBookIndex(bookCode)
                    prefsEditor!!.remove("cores_" + txtName + "_" + chapter + "_" + it)
                    prefsEditor!!.commit()
                    backupManager!!.dataChanged()
                }
                onBackPressed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        builder.setNegativeButton(
            android.R.string.no
        ) { dialogInterface: DialogInterface, _ -> dialogInterface.cancel() }
        builder.show()
    }

    /**
     * Shares exactly what the preview shows: the reference line, a newline, then the joined verse
     * text, as plain text through the system chooser. A failure to start the chooser is swallowed.
     */
    fun shareVerses() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val tempText = String.format(
            "%s\n%s",
            findViewById<TextView>(R.id.verseReference).text,
            findViewById<TextView>(R.id.verseText).text
        )
        shareIntent.putExtra(Intent.EXTRA_TEXT, tempText)
        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
        } catch (e: Exception) {

        }
    }

    /**
     * Writes one verse's color under "cores_<book index>_<chapter>_<verse>". The value is either a
     * preset name such as "amarelo" or an ARGB hex, and AppUtils.getMarkerColor resolves both for
     * the preview. For chapter 2, verse "5", the key is "cores_<index>_2_5".
     */
    private fun saveVerseColor(color: String, index: String) {

        val colorName = AppUtils.getMarkerColor(color, applicationContext);
        findViewById<TextView>(R.id.verseText).setBackgroundColor(
            colorName
        )

        val txtName = AppUtils.getBookIndex(bookCode)

        prefsEditor!!.putString(
            "cores_" + txtName + "_" + chapter + "_" + index,
            color
        )
        prefsEditor!!.commit()
        // The analytics event is sent for each verse; its item id uses the raw book code, not the
        // index used in the preference key. Any failure here is ignored so that it cannot undo the
        // saved color.
        try {
            val bundle = Bundle()
            bundle.putString(
                "color",
                color
            )
            bundle.putString(
                FirebaseAnalytics.Param.ITEM_ID, bookCode + "_" + chapter + "_" + index
            )
            bundle.putString("versionsid", bibleVersion)
            analytics!!.logEvent("highlightverse", bundle)
        } catch (exception: Exception) {
        }
    }

    /**
     * Whether a reward is needed depends on how many custom colors are already stored. With 0 or 2
     * colors the marker dialog opens directly. With 1 or 3, users without ad removal see the
     * reward prompt first. A null set counts as 0.
     */
    fun onSaveColor() {
        if ((customColorSet?.size ?: 0) % 2 == 0) {
            showMarkerDialog()
        } else {
            if (adsRemoved == true) {
                showMarkerDialog()
            } else {
                showRewardDialog()
            }
        }
    }

    /**
     * Position 0 is the placeholder and changes nothing. Positions 1 to 7 store the fixed preset
     * names in the order setupColorSpinner added them. Higher positions store the entry's codColor
     * hex. Each pick is applied to every verse shown.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {

        println("Fulano - Entrei aqui " + colorItems[position].name + " " + position)

        // Returning at 0 keeps the placeholder from writing a color whenever the spinner reports
        // its starting selection.
        if (position == 0) {
            return
        } else if (position > 0) {
            for (index in verseNumbers.indices) {
                when (position) {
                    1 -> saveVerseColor(
                        "amarelo",
                        verseNumbers[index]
                    )
                    2 -> saveVerseColor(
                        "vermelho",
                        verseNumbers[index]
                    )
                    3 -> saveVerseColor(
                        "verde",
                        verseNumbers[index]
                    )
                    4 -> saveVerseColor(
                        "azul",
                        verseNumbers[index]
                    )
                    5 -> saveVerseColor(
                        "laranja",
                        verseNumbers[index]
                    )
                    6 -> saveVerseColor(
                        "rosa",
                        verseNumbers[index]
                    )
                    7 -> saveVerseColor(
                        "roxo",
                        verseNumbers[index]
                    )
                    else -> saveVerseColor(
                        colorItems[position].codColor,
                        verseNumbers[index]
                    )
                }
            }

            // simular o toque na tecla voltar
            parent.rootView.dispatchKeyEvent(
                KeyEvent(
                    KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_BACK
                )
            )
            // A key-down then key-up of BACK is sent through the spinner's root view, and
            // onBackPressed below is also called directly to leave the screen after the colors are
            // saved.
            parent.rootView.dispatchKeyEvent(
                KeyEvent(
                    KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_BACK
                )
            )

            onBackPressed()

        }
    }
}
