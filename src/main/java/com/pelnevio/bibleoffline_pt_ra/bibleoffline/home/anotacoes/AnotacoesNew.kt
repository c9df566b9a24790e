/*
 * Shows one verse with a note editor and a highlight colour picker, and stores both the note and
 * the colour in the "Options" preferences. Each value is keyed by the book index, the chapter and
 * the first verse number. onCreate reads the preferences and the intent extras, fills the title,
 * verse text and existing note, colours the verse, then builds the spinner. Spinner picks go
 * through onItemSelected to applyColor, the save menu item goes to saveNote, and the discard
 * button opens a dialog that leads to deleteNote. Leaving the screen depends on how it was opened:
 * back to the Bible text, to a main screen, or by returning the verse number as a result.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes

import android.annotation.SuppressLint
import android.app.Activity
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.TextoBiblicoActivity
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics

import app.bible.ui.AppUtils
import app.bible.ui.ColorOption
import app.verse.adapter.ColorArrayAdapter
import app.verse.adapter.ItemSelectListener


import java.util.HashSet

class AnotacoesNew : AppCompatActivity(), ItemSelectListener {

    /**
     * Read from the "versaob" preference; it selects the book-name list and is logged with each
     * highlight event.
     */
    private var version: String? = null

    private var analytics: FirebaseAnalytics? = null

    /**
     * Hex codes of user-defined markers from the "coresCustom" string set.
     */
    private var customColors: Set<String>? = null

    /**
     * Assigned only in setupColorSpinner; its order follows the set's iteration order, which fixes
     * which custom marker sits at each spinner position from 8 up.
     */
    lateinit var coresCustomArray: List<String>
    /**
     * The three plan fields are read in onCreate only when the screen was not opened from the
     * Bible.
     */
    private var planIndex: Int = 0
    private var planSection: Int = 0
    private var planReading: Int = 0

    /**
     * When true, onBackPressed reopens the Bible text screen with bookCode, chapterText and
     * verseText.
     */
    private var openedFromBible = false
    private var noAds = false
    /**
     * Both are set in onCreate, and most methods use !!, so calling them before onCreate throws.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * The pause, resume and destroy callbacks forward to this only when it is non-null.
     */
    private var adView: AdView? = null

    /**
     * Read from the "modo" preference; values of 1 or more switch the theme before the layout is
     * inflated.
     */
    private var themeMode = 0

    /**
     * bookId, chapterNumber and verseId form the shared key suffix, e.g. "anotacoes_<book
     * index>_3_16" for chapter 3, verse "16".
     */
    private var bookId = ""
    private var verseId = ""
    private var chapterNumber = 1

    /**
     * List index equals spinner position: 0 is the inactive placeholder, 1 to 7 are the built-in
     * colours, and 8 onward are the custom markers that parsed.
     */
    private val markerList: ArrayList<ColorOption> = ArrayList()

    /**
     * Stays "" when the intent has no extras, so onBackPressed then takes the setResult branch
     * rather than the "empty" branch.
     */
    private var planName = ""

    private var bookCode = "01O" // This option will be loaded as default if no book is provided on extras
    private var chapterText = "1"
    private var verseText = "1"

    @SuppressLint("ApplySharedPref")
    private fun deleteNote(di: DialogInterface, i: Int) {
        try {
            prefsEditor!!.remove("anotacoes_" + AppUtils.getBookIndex(bookId) + "_" + chapterNumber + "_" + verseId)
            prefsEditor!!.commit()
            backupManager!!.dataChanged()
            onBackPressed()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun cancelDialog(di: DialogInterface, i: Int) {
        di.cancel()
    }

    private fun onDeleteClicked(view: View) {
        showDeleteDialog()
    }

    private fun onShareClicked(view: View) {
        shareNote()
    }

    @SuppressLint("ApplySharedPref")
    private fun applyColor(color: String, pos: Int) {

        findViewById<TextView>(R.id.verse_text).setBackgroundColor(AppUtils.getMarkerColor(color, applicationContext))
        findViewById<TextView>(R.id.verse_text).setTextColor(AppUtils.getMarkerTextColor(color, applicationContext, themeMode))
        prefsEditor!!.putString("cores_" + AppUtils.getBookIndex(bookId) + "_" + chapterNumber + "_" + verseId, color)
        prefsEditor!!.commit()

        // Analytics failures are swallowed, so a logging error never undoes the highlight already
        // committed.
        try {
            val bundle = Bundle()
            bundle.putString("color", color)
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "$bookId" + "_" + "$chapterNumber" + "_" + "$verseId")
            bundle.putString("versionsid", version)
            analytics!!.logEvent("highlightverse", bundle)
        } catch (ignored: Exception) {}

    }

    /**
     * Yes leads to deleteNote; no just cancels the dialog.
     */
    fun showDeleteDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.eanotacoes_apagar))
            .setMessage(getString(R.string.removenote))
            .setPositiveButton(android.R.string.yes ) { di, i -> deleteNote(di, i) }
            .setNegativeButton(android.R.string.no,  { di, i -> cancelDialog(di, i) })
            .show()
    }

    /**
     * Must run after prefs and themeMode are set in onCreate, because it reads marker names from
     * prefs and passes themeMode to the adapter.
     */
    fun setupColorSpinner(){

        // Populate Spinner Shades selector

        // Primeira parte é a cor que vai estar “desligada”
        markerList.add(
            ColorOption(
                getString(R.string.new_aplicar_marcador),
                resources.getColor(R.color.fui_transparent),
                ""
            )
        )

        // Temos que começar em 1 porque a cor 0 corresponde à opção acima "Marcar"
        val amarelo = prefs!!.getString("MarkerAmarelo", getString(R.string.amarelo))
        // Each built-in marker's label can be renamed through its "Marker…" preference and
        // otherwise falls back to the string resource.
        val vermelho = prefs!!.getString("MarkerVermelho", getString(R.string.vermelho))
        val verde = prefs!!.getString("MarkerVerde", getString(R.string.verde))
        val azul = prefs!!.getString("MarkerAzul", getString(R.string.azul))
        val laranja = prefs!!.getString("MarkerLaranja", getString(R.string.laranja))
        val rosa = prefs!!.getString("MarkerRosa",getString(R.string.rosa))
        val roxo = prefs!!.getString("MarkerRoxo",getString(R.string.roxo))

        markerList.add(ColorOption(amarelo, (resources.getColor(R.color.anotacoes_bible_offline_amarelo)),""))
        markerList.add(ColorOption(vermelho, (resources.getColor(R.color.anotacoes_bible_offline_vermelho)),""))
        markerList.add(ColorOption(verde, (resources.getColor(R.color.anotacoes_bible_offline_verde)),""))
        markerList.add(ColorOption(azul, (resources.getColor(R.color.anotacoes_bible_offline_azul)),""))
        markerList.add(ColorOption(laranja, (resources.getColor(R.color.anotacoes_bible_offline_laranja)),""))
        markerList.add(ColorOption(rosa, (resources.getColor(R.color.anotacoes_bible_offline_rosa)),""))
        markerList.add(ColorOption(roxo, (resources.getColor(R.color.anotacoes_bible_offline_roxo)),""))

        // Agora vem os marcadores customizados
        customColors = prefs!!.getStringSet("coresCustom", HashSet())
        // Copied into a list so that each code can be reached by index.
        coresCustomArray = ArrayList(customColors!!)

        println("Tomas - cores - $coresCustomArray")

        for (i in coresCustomArray.indices) {
            // The label comes from "namemarker_<hex>", with a fixed fallback label when that
            // preference is missing.
            val customColor = prefs!!.getString("namemarker_" + coresCustomArray[i],"Marcador Teste")
            try {
                // A code that is not valid hex makes parseColor throw, and that marker is skipped.
                // Later markers shift down one position, but onItemSelected reads codes from
                // markerList, so positions and codes still match.
                markerList.add(ColorOption(customColor, Color.parseColor("#" + coresCustomArray[i]), coresCustomArray[i]))
            } catch (ignored: Exception) {
            }

        }

        // This activity is passed in as the ItemSelectListener, which is how selections reach
        // onItemSelected.
        val colorAdapter = ColorArrayAdapter(this, R.layout.anotacoes_new_spinner, R.id.txt, markerList, this, themeMode, false)
        findViewById<Spinner>(R.id.color_spinner).adapter = colorAdapter

    }

    /**
     * Blank notes are never saved. The note and the "ver" integer are written together, and any
     * exception, such as a verseId that is not numeric, is printed and no snackbar is shown.
     */
    fun saveNote() {
        try {
            val editText = findViewById<TextInputEditText>(R.id.input_name)!!.text!!
            //Length of note
            if (editText.length > 0) {
                prefsEditor!!.putString("anotacoes_" + AppUtils.getBookIndex(bookId) + "_" + chapterNumber + "_" + verseId,
                    findViewById<TextInputEditText>(R.id.input_name).text.toString()
                )
                prefsEditor!!.putInt("ver", Integer.parseInt(verseId))
                prefsEditor!!.commit()
                backupManager!!.dataChanged()
                Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), getString(R.string.anotacoesm), Snackbar.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Function to share a note on others social media platforms
    fun shareNote() {
        // Shares whatever is currently in the editor, saved or not, and may be empty. If no app
        // can take the chooser intent, the exception is ignored.
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, findViewById<TextInputEditText>(R.id.input_name).text.toString())
        try {
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)))
        } catch (ex: Exception) {
        }

    }


    /**
     * Position 0 is the "apply marker" placeholder and changes nothing.
     */
    override fun onItemSelected(parent: AdapterView<*>, container: View, position: Int, id: Long) {

        println("Tomas - Entrei aqui " + markerList.get(position).getName() + " " + position)

        if (position === 0) {

            // Do nothing
        } else {

            // Positions 1 to 7 store a fixed colour name. Later positions store the marker's hex
            // code; for example, position 8 stores the code of the first custom marker that
            // parsed.
            when (position) {

                1 -> applyColor("amarelo", position)
                2 -> applyColor("vermelho", position)
                3 -> applyColor("verde", position)
                4 -> applyColor("azul", position)
                5 -> applyColor("laranja", position)
                6 -> applyColor("rosa", position)
                7 -> applyColor("roxo", position)
                else -> applyColor(markerList.get(position).getCodColor(), position)

            }

            // A synthetic back key down and up pair closes the spinner's dropdown after a pick.
            parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) // fechar spinner ao selecionar item
            parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
    }

    /**
     * Chooses one of three exits, and super.onBackPressed at the end finishes this activity in
     * every case.
     */
    override fun onBackPressed() {

        if (openedFromBible) {
            val startIntent = Intent(this, TextoBiblicoActivity::class.java)
            startIntent.putExtra("bibleoffline.sal.LIVRO", bookCode)
            startIntent.putExtra("bibleoffline.sal.CAP", chapterText)
            startIntent.putExtra("bibleoffline.sal.VER", verseText)
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(startIntent)
        } else if (planName.contentEquals("empty")) {

            // Defaults to 1, the drawer screen, when prefs is null or the "escolheumenu" key is
            // absent.
            var escolheuMenu = 1

            if (prefs != null) {
                escolheuMenu = prefs!!.getInt("escolheumenu", 1)
            }

            when (escolheuMenu) {
                1 -> startActivity(Intent(this, YourAppMainActivityDrawer::class.java))
                else -> startActivity(Intent(this, YourAppMainActivity::class.java))
            }

        } else {

            // Passar Data Voltar
            val resultIntent = Intent()
            try {
                // If verseId is not numeric, the result is still RESULT_OK but carries no
                // "veredit" extra.
                resultIntent.putExtra("veredit", Integer.valueOf(verseId).toInt())
            } catch (e: Exception) {
            }

            setResult(Activity.RESULT_OK, resultIntent)
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)
        // Every key this screen reads or writes lives in this single "Options" file.
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false) ?: false
        // prefs was just assigned, so the !! holds here.
        themeMode = prefs?.getInt("modo", 0)!!
        version = prefs?.getString("versaob", getString(R.string.versaob))

        // The theme has to be set before setContentView so that the inflated views pick it up.
        if (themeMode >= 1) {
            setTheme(AppUtils.themeForMode(themeMode, true))
        }

        setContentView(R.layout.anotacoesnew)

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this)


        // Indexed below by AppUtils.getBookIndex(bookId) to build the title.
        val bookNames = AppUtils.getBookNames(version, applicationContext)

        val extras = intent.extras
        if (extras != null) {
            try {
                bookId = extras.getString("livrod", "")
                chapterNumber = extras.getInt("capd", 1)
                verseId = extras.getString("verd", "")
                val trimmedVerse = verseId.trim()
                // Keeps only the first verse of a range: " 5-7 " trims to "5-7", splits to
                // ["5","7"], and yields "5". An empty "verd" leaves an empty array, so ex[0]
                // throws. The catch then skips everything below, leaving the title unset and
                // openedFromBible false.
                val ex = trimmedVerse.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                verseId = ex[0]

                val textContent = extras.getString("shareText", "")
                val textVers = extras.getString("shareText1", "1")
                val textNote = extras.getString("shareText3", "")

                // For example, chapter 3 with textVers "16-18" gives "<book name> 3:16-18"; the
                // title keeps the full range while the keys use only the first verse.
                val new_title = String.format("%s %d:%s", bookNames[AppUtils.getBookIndex(bookId)], chapterNumber, textVers)

                findViewById<TextView>(R.id.verse_title)!!.text = new_title
                findViewById<TextView>(R.id.verse_text).text = textContent

                // A verse with no stored colour falls back to "transparent" for both its
                // background and its text colour.
                findViewById<TextView>(R.id.verse_text).setBackgroundColor(
                    AppUtils.getMarkerColor(
                        prefs!!.getString(
                            "cores_" + AppUtils.getBookIndex(bookId) + "_" + chapterNumber + "_" + verseId,
                            "transparent"),
                        applicationContext
                    )
                )

                findViewById<TextView>(R.id.verse_text).setTextColor(
                    AppUtils.getMarkerTextColor(
                        prefs!!.getString(
                            "cores_" + AppUtils.getBookIndex(bookId) + "_" + chapterNumber + "_" + verseId,
                            "transparent"),
                        applicationContext,
                        themeMode
                    )
                )

                // A note passed in the extras is prefilled only when it is non-empty.
                if (textNote != "") {
                    findViewById<TextInputEditText>(R.id.input_name)!!.setText(textNote)
                }

                // Detect if the menu was open from Bible or from any other plan
                openedFromBible = extras.getBoolean("bibleoffline.sal.BOL", false)

                // The Bible extras default to book "01O", chapter 1 and verse 1 when they are
                // missing.
                if (openedFromBible) {

                    // Populate data on intent from Bible
                    bookCode = extras.getString("bibleoffline.sal.LIVRO", "01O")
                    chapterText = extras.getString("bibleoffline.sal.CAP", "1")
                    verseText = extras.getString("bibleoffline.sal.VER", "1")

                } else {

                    planIndex = extras.getInt(ReflexaoTextoActivityAnimation.EXTRA_INDEX, 0)
                    planName =
                        extras.getString(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "empty")
                    planSection = extras.getInt(ReflexaoTextoActivityAnimation.EXTRA_SECTION, 0)
                    planReading = extras.getInt(ReflexaoTextoActivityAnimation.EXTRA_READING, 0)
                }

            } catch (e: Exception) {
            }
        }

        // Both buttons are wired even when the extras block failed, so delete and share still work
        // with the default ids.
        findViewById<ImageButton>(R.id.discard_button).setOnClickListener { view -> onDeleteClicked(view) }
        findViewById<ImageButton>(R.id.share_button).setOnClickListener { view -> onShareClicked(view) }

        // Runs last, after prefs and themeMode are set.
        setupColorSpinner()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        super.onCreateOptionsMenu(menu)

        val inflater = menuInflater
        inflater.inflate(R.menu.menu_save, menu)

        // On light themes every menu icon is tinted white. mutate() keeps the tint from reaching
        // other users of the same drawable.
        val isLightTheme = AppUtils.lightTema(themeMode)
        if (isLightTheme) {

            val n = menu.size()
            for (i in 0 until n) {
                val drawable = menu.getItem(i).icon
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }

        }

        return true
    }

    public override fun onPause() {

        super.onPause()

        adView?.pause()
    }

    override fun onResume() {
        super.onResume()

        // Resume the AdView.
        adView?.resume()
    }

    /**
     * Called before the activity is destroyed.
     */
    public override fun onDestroy() {

        adView?.destroy()

        super.onDestroy()
    }

    /**
     * The toolbar home arrow follows the same exit logic as the back key; save keeps the screen
     * open.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.save -> {
                saveNote()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
