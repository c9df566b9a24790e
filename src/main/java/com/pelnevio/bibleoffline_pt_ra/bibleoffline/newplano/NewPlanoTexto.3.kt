package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.backup.BackupManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.AudioPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.ImagemPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.VideoPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_mulher.R
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import app.bible.model.CardModel
import app.bible.model.ColorButton
import app.bible.model.VerseView
import app.bible.ui.AppUtils
import app.verse.adapter.VerseAdapter
import ids.ViewIds
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

class NewPlanoTexto : AppCompatActivity() {
    private lateinit var scrollnotas: ScrollView
    private var colorIndex: Int? = null
    private var verseCount = 0
    private var analytics: FirebaseAnalytics? = null

    private var planDay: Int? = null
    private var planItems: List<VerseView>? = null
    private var adapter: VerseAdapter? = null
    private var selectedVerse: Int? = null

    private var bibleDbHelper: BibleDbHelper? = null
    private var apostolicaDbHelper: ApostolicaDbHelper? = null

    private var fontPreference: String? = null

    //bundles
    private var bookIndex = 0
    private var initialIndex = 0

    private var itemCount = 0

    lateinit var verseTimesStart: Array<Int?>
    lateinit var verseTimesEnd: Array<Int?>
    lateinit var verseNoteCounts: Array<Int?>

    private var fontScale: Float? = null
    private var adView: AdView? = null

    lateinit var verseTextArray: Array<String>
    lateinit var verseNoteArray: Array<String>

    private var items: ArrayList<CardModel>? = null
    private var colorButtons: ArrayList<ColorButton>? = null

    private var context: Context? = null
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private val handler = Handler()
    private var audioEnabled = false

    private var cores: String? = null
    private var bookCode = "01O"
    private var versionCode = "acf"
    private var chapter = 1
    private var verse = 1
    private var audioLimit = 1

    /**
     * Any playback in progress is stopped, and the verse highlights reset, before the new file is
     * checked. That way two chapters never play over each other. Every exception in this method is
     * swallowed, so a failure leaves the screen as it was.
     */
    private fun playAudio() {
        try {
            if (audioService().isPlaying()) {
                audioService().pausePlayback()
                audioService().stopPlayback()
                refreshVerses()
            }
            // The child path begins with a slash and is joined under getExternalFilesDir. For
            // example, versionCode "acf", bookCode "01O" and chapter 3 give
            // "<files>/<packageName>/acf/mp3/01O_3.mp3".
            val filepathfile = File(
                getExternalFilesDir(null),
                "/$packageName/$versionCode/mp3/${bookCode}_$chapter.mp3"
            )
            if (filepathfile.exists()) {
                startService(
                    Intent(context, AudioPlaybackService::class.java).apply {
                        // The service receives only the relative part, the same string used for
                        // the existence check above. The two strings must stay identical, or the
                        // service would be sent a file other than the one checked.
                        putExtra(
                            "audio_url",
                            "/$packageName/$versionCode/mp3/${bookCode}_$chapter.mp3"
                        )
                        putExtra(
                            "title_url",
                            bookNames()[AppUtils.bookIndexOf(bookCode)] + " - ${chapter}"
                        )
                        putExtra("01O", bookCode)
                        putExtra("1", chapter)
                        putExtra("speed", fontScale)
                        action = "action_play"
                    }
                )
                val mediaMetadataRetriever = MediaMetadataRetriever()
                mediaMetadataRetriever.setDataSource(
                    this@NewPlanoTexto,
                    Uri.fromFile(filepathfile)
                )
                // the album tag holds the verse times
                val timeverses =
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
                // Verse times are only reloaded when the album tag is present. Otherwise the
                // previous times stay in place.
                timeverses?.let { loadVerseTimes(it) }
            } else {
                val alertDialog: AlertDialog.Builder? =
                    context!!.let { AlertDialog.Builder(it) }
                alertDialog
                    ?.setMessage(getString(R.string.audio_error))
                    ?.setCancelable(true)
                    ?.setPositiveButton(
                        getString(R.string.close)
                    ) { dialog, _ -> dialog.cancel() }
                val alert: AlertDialog? = alertDialog?.create()
                alert?.show()
            }
        } catch (ignored: Exception) {
        }
    }

    private fun showControls(index: Int) {
        // The notes scroll opens only for "apostolica", only when that verse has a non-null note,
        // and only at the moment the options panel becomes visible.
        if (verseOptionsLayout().visibility == View.GONE) {
            verseOptionsLayout().visibility = View.VISIBLE
            if (versionCode == "apostolica") {
                if (verseNotes()[index] != null) {
                    scrollnotas.visibility = LinearLayout.VISIBLE
                }
            }
        }

        if (previousFab().visibility == View.VISIBLE) {
            previousFab().hide()
            previousFab().isClickable = false
        }
        if (nextFab().visibility == View.VISIBLE) {
            nextFab().hide()
            nextFab().isClickable = false
        }
        showNavigation(false)
    }

    private fun refreshVerses() {
        try {
            // Only verses flagged 1 in selectedVerses are rebuilt, and each flag is reset to 0
            // afterwards. A second call therefore leaves the items untouched. An exception here
            // skips the remaining verses and notifyDataSetChanged, but the second try block still
            // runs.
            for (i in 0 until verseCount) {
                if (selectedVerses()[i] == 1) {

                    if (versionCode == "niv") {
                        if (noteCounts()[i]!! > 0) {
                            planItems!![i].let {
                                it.noti = nivTexts()[i]
                                it.notiHTML = HtmlCompat.fromHtml(nivTexts()[i].toString(), 0)
                            }
                        }

                    }

                    // The key uses a 1-based verse while i is 0-based. Book index 0, chapter 5 and
                    // i = 2 give "cores_0_5_3". A missing key yields an empty string.
                    cores = preferences!!.getString(
                        "cores_" + AppUtils.bookIndexOf(bookCode) + "_" + chapter + "_" + (i + 1),
                        ""
                    )

                    planItems!![i].run {
                        this.cores = this@NewPlanoTexto.cores

                        this.getBookmarkBack = AppUtils.coresBackground(
                            this.cores,
                            context
                        )
                        this.getTextColor = AppUtils.coresTextColor(
                            this.cores,
                            context,
                            colorIndex
                        )

                        // The audio bar shows for indices from verse - 1 up to, but not including,
                        // audioLimit. With verse = 3 and audioLimit = 10 that is indices 2 to 9.
                        if (i < audioLimit && verse - 1 <= i) {
                            this.audiobar = View.VISIBLE
                        } else {
                            this.audiobar = View.INVISIBLE
                        }

                    }
                    selectedVerses()[i] = 0
                }
            }
            adapter!!.notifyDataSetChanged()
        } catch (ignored: Exception) {

        }
        try {

            // The options panel is hidden first, so the check below sees GONE and restores the
            // arrows in the same call. Swapping these two blocks would leave the arrows hidden.
            if (verseOptionsLayout().visibility == View.VISIBLE) {
                verseOptionsLayout().visibility = View.GONE
                if (versionCode == "apostolica") {
                    scrollnotas.visibility =
                        LinearLayout.GONE
                }
            }

            if (verseOptionsLayout().visibility == View.GONE) {
                if (findViewById<LinearLayout>(ViewIds.optionsLayout).visibility == View.GONE) {
                    if (previousFab().visibility == View.GONE) {
                        previousFab().show()
                        previousFab().isClickable = true
                    }
                    if (nextFab().visibility == View.GONE) {
                        nextFab().show()
                        nextFab().isClickable = true
                    }
                    showNavigation(true)
                }
            }

            // The first item of the plan has no previous page, so its arrow stays hidden.
            if (initialIndex == 0) previousFab().hide()
            invalidateOptionsMenu()
        } catch (ignored: Exception) {
        }

    }


    private fun goToPreviousPage() {
        // The index is decremented before the check. From 0 it becomes -1, and no activity starts.
        initialIndex--
        val getItemsType: String?

        if (initialIndex >= 0) {

            var intent: Intent
            // The target screen is chosen by namecod. A null list, a null namecod or an unknown
            // value falls back to NewPlanoTexto.
            if (items != null) {
                getItemsType = items!![initialIndex]?.namecod
                if (getItemsType != null) {
                    intent = Intent(this, NewPlanoTexto::class.java)
                    if ("texto" == getItemsType) {
                        intent = Intent(this, DevPlanoTextoActivity::class.java)
                    }
                    if ("versiculo" == getItemsType) {
                        intent = Intent(this, NewPlanoTexto::class.java)
                    }
                    if ("video" == getItemsType) {
                        intent = Intent(this, VideoPlanoActivity::class.java)
                    }
                    if ("audio" == getItemsType) {
                        intent = Intent(this, AudioPlanoActivity::class.java)
                    }
                    if ("imagem" == getItemsType) {
                        intent = Intent(this, ImagemPlanoActivity::class.java)
                    }
                } else intent = Intent(this, NewPlanoTexto::class.java)

                // The whole list is passed on so the next screen can keep navigating. bookIndex
                // travels under diaAtual and the new index under DiaFocado.
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.items_string, items)
            } else intent = Intent(this, NewPlanoTexto::class.java)

            intent.putExtra(ReflexaoTextoActivityAnimation.fontPalavraVar, fontPreference)
            intent.putExtra(ReflexaoTextoActivityAnimation.diaAtual, bookIndex)
            intent.putExtra(ReflexaoTextoActivityAnimation.DiaFocado, initialIndex)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
            // Finishing replaces this screen, so each page change does not add to the back stack.
            finish()


        }
    }

    private fun saveBookmarks() {
        var numerosversiculos = ""
        // raditeste records which verses were actually saved. Undo removes exactly those, because
        // selectedVerses is cleared by refreshVerses before undo can run.
        val raditeste = IntArray(selectedVerses().size)


        (0 until verseCount).forEach {
            raditeste[it] = 0
            if (selectedVerses()[it] == 1) {

                val capVerses: String =
                    Html.fromHtml(planItems!![it].noti).toString()

                //splits string by blank space and takes only the first element from the array
                val versiculosvetor = capVerses.trim().split(" ".toRegex())
                    .dropLastWhile { word -> word.isEmpty() }.toTypedArray()
                // The bookmark number is the first word of the verse text, cut at a hyphen. "12-13
                // In the..." gives "12". For book index 0 and chapter 5 the key becomes
                // "bookmark_0_5_12".
                numerosversiculos = versiculosvetor[0].trim()

                //split das strings num array para capturar o numero do versiculo sem hifen
                val numero2vers = numerosversiculos.split("-".toRegex())
                    .dropLastWhile { part -> part.isEmpty() }.toTypedArray()

                val value =
                    bookNames()[AppUtils.bookIndexOf(bookCode)] + " " + chapter + ": " + capVerses
                preferencesEditor!!.putString(
                    "bookmark_" + AppUtils.bookIndexOf(bookCode) + "_" + chapter + "_" + numero2vers[0],
                    value
                )
                // commit writes synchronously for each saved verse, and the backup service is
                // notified each time.
                preferencesEditor!!.commit()
                backupManager!!.dataChanged()
                raditeste[it] = 1


                // marcar verso
                try {
                    val params = Bundle()
                    params.putString(
                        FirebaseAnalytics.Param.ITEM_ID,
                        bookCode + "_" + chapter + "_" + numero2vers[0]
                    )
                    params.putString("versionsid", versionCode)
                    analytics!!.logEvent("bookmark", params)
                } catch (ignored: Exception) {
                }



            }
        }

        //instantiate snackbar with undo
        Snackbar.make(
            findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
            getString(R.string.bookmarkm),
            Snackbar.LENGTH_LONG
        )
            .setAction(getString(R.string.undo)) {
                (0 until verseCount).forEach {
                    if (raditeste[it] == 1) {

                        val capVerses = Html.fromHtml(planItems!![it].noti)
                            .toString().trim()

                        //splits string by blank space and takes only the first element from the array
                        val versiculosvetor =
                            capVerses.split(" ".toRegex())
                                .dropLastWhile { word -> word.isEmpty() }.toTypedArray()
                        val numerosversiculosUndo =
                            versiculosvetor[0].trim()

                        //split das strings num array para capturar o numero do versiculo sem hifen
                        val numero2vers =
                            numerosversiculosUndo.split("-".toRegex())
                                .dropLastWhile { part -> part.isEmpty() }.toTypedArray()

                        preferencesEditor!!.remove(
                            "bookmark_" + AppUtils.bookIndexOf(
                                bookCode
                            ) + "_" + chapter + "_" + numero2vers[0]
                        )
                        preferencesEditor!!.commit()
                        backupManager!!.dataChanged()
                        raditeste[it] = 0
                    }
                }
            }
            .setDuration(-1)
            .show()
        // Both calls run after raditeste is filled, since refreshVerses resets the selection flags
        // it was built from.
        finishVerseAction()
        refreshVerses()
    }

    private fun copyVerses() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var copyverse = ""
        var anchor = "1"
        val appName = getString(R.string.app_name)
        var last = true

        val niv = versionCode.contentEquals("kja")
        if (versionCode == "apostolica") {
            val apoBibleMenu = getString(R.string.apo_biblia_menu)
        }
        // Each selected verse text is appended with a leading space. anchor keeps the first
        // selected verse, 1-based, and stays "1" when nothing is selected.
        for (i in 0 until verseCount) {
            if (selectedVerses()[i] == 1) {
                copyverse += " " + Html.fromHtml(planItems!![i].noti).toString().trim()
                if (last) {
                    anchor = "" + (i + 1)
                    last = false
                }
                if (versionCode == "niv") {
                    if (noteCounts()[i]!! > 0) {

                        // This runs on the whole accumulated text, so earlier verses are cleaned
                        // again. Brace contents are removed, then the empty braces, then doubled
                        // spaces. "word{a} more" becomes "word more".
                        var limpar = copyverse.replace("(?<=\\{).*?(?=\\})".toRegex(), "")

                        limpar = limpar.replace("\\{\\}".toRegex(), "")

                        limpar = limpar.replace("  ".toRegex(), " ")

                        copyverse = limpar
                    }
                }

                try {
                    val params = Bundle()
                    params.putString(
                        FirebaseAnalytics.Param.ITEM_ID, bookCode + "_" + chapter + "_" + (i + 1)
                    )
                    params.putString("versionsid", versionCode)
                    analytics!!.logEvent("copyverse", params)
                } catch (ignored: Exception) {
                }

            }

        }

        // This character sequence is removed from the whole text before the final trim.
        copyverse = copyverse.replace("\uD83D\uDCAC", "").trim()

        val linkin = "\n https://bible-app.example/app/$versionCode/$bookCode/$chapter/$anchor"

        // The result has the form "<book> <chapter>:<text>" followed by a new line and the link.
        // The text was trimmed, so no space follows the colon.
        copyverse =
            bookNames()[AppUtils.bookIndexOf(bookCode)] + " " + chapter + ":" + copyverse + linkin

        val clip = ClipData.newPlainText(getString(R.string.versiculo), copyverse)

        clipboard.setPrimaryClip(clip)

        //instantiate snackbar
        Snackbar.make(
            findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
            getString(R.string.copiarm),
            Snackbar.LENGTH_LONG
        ).show()
        finishVerseAction()
        refreshVerses()
    }

    private fun openNivLiveBuy(dialog: DialogInterface, which: Int) {
        if ("mulher" == "huaapp") {
            startActivity(
                Intent(
                    this,
                    Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp")
                )
            )
        } else {
            startActivity(Intent(this, NivLiveBuyActivity::class.java))
        }
    }

    private fun cancelDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    private fun openLivroActivity(view: View) {
        // "tabcapo" is committed before LivroActivity starts so that screen can read it at once.
        // Request code 500 identifies its result, and a failure to start is swallowed.
        preferencesEditor!!.putInt("tabcapo", 1)
        preferencesEditor!!.commit()
        try {
            startActivityForResult(Intent(this, LivroActivity::class.java), 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Milliseconds are shown as mm:ss, so 125000 becomes "02:05". Minutes are not wrapped at 60,
     * and 3,700,000 shows as "61:40".
     */
    private fun showAudioPosition(timesa: Array<String>, position: Int) {
        markVerseTimes(timesa)
        findViewById<SeekBar>(ViewIds.audioSeekBar).progress = position
        val timeView = findViewById<TextView>(ViewIds.audioTimeText)
        val millis = position.toLong()
        timeView.text = String.format(
            Locale.ENGLISH,
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(millis),
            TimeUnit.MILLISECONDS.toSeconds(millis) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        )
    }

    private fun reloadVerseTimes(timeverses: String) {
        loadVerseTimes(timeverses)
    }


    /**
     * Verses are refreshed before and after the choice is saved. apply() writes in the background,
     * unlike the commit calls elsewhere.
     */
    private val clickListener = View.OnClickListener { i ->
        refreshVerses()
        preferencesEditor!!.putInt("settings_background_selected", i.id - 63)
        preferencesEditor!!.apply()
        backupManager!!.dataChanged()
        adapter!!.notifyDataSetChanged()
        refreshVerses()
    }

    companion object {
        private lateinit var PREF_ARGS_PREFIX: String

        private var REQUEST_CODE_NOTES = 0
    }
}
