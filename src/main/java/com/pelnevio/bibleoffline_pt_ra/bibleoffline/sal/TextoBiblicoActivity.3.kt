package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import app.verse.adapter.VerseAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import html.HtmlUtil
import app.bible.model.VerseView
import sharing.LinkShareContent
import social.AdManager
import app.bible.ui.AppUtils

/**
 * Screen for one chapter of the selected bible version. Verses are selected when radifIndexes[i]
 * == 1, and share, copy and refresh consume and then clear that selection.
 */
class TextoBiblicoActivity : AppCompatActivity() {
    private var cores: String? = null
    private lateinit var scrollnotas: ScrollView
    private lateinit var textnotas: TextView
    private var chapter: Int? = null
    private var themeMode: Int? = null
    /**
     * Upper bound for every loop over radifIndexes, verseObjects and noteColors. Those arrays must
     * hold at least this many entries.
     */
    private var lengthVerse = 0
    private var analytics: FirebaseAnalytics? = null
    private var verseNumber: Int? = null
    private var verseObjects: List<VerseView>? = null
    private var verseAdapter: VerseAdapter? = null
    private var bookmark: Int? = null
    private var ctx: Context? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var isActive = false
    private var book: String? = null
    private var bibleVersion: String? = "acf"
    /**
     * Together with defaultFontIndex this gives the audio bar range fontIndex - 1 <= i <
     * defaultFontIndex. With 1 and 2, only index 0 (verse 1) is inside it.
     */
    private var fontIndex = 1
    private var defaultFontIndex = 2

    private fun openBookList() {
        // Unlike openBooks, this stores tabcapo = 1 before opening the same LivroActivity.
        prefsEditor!!.putInt("tabcapo", 1)
        prefsEditor!!.commit()

        try {
            val listarActivity = Intent(this, LivroActivity::class.java)
            // All three openers use request code 500, so a returned result cannot tell which of
            // these screens sent it.
            startActivityForResult(listarActivity, 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (_: Exception) {
        }
    }

    private fun openLanguage() {
        try {
            val listarActivity = Intent(this, LangNewActivity::class.java)
            startActivityForResult(listarActivity, 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (_: Exception) {
        }
    }

    private fun openBooks() {
        try {
            val listarActivity = Intent(this, LivroActivity::class.java)
            startActivityForResult(listarActivity, 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (_: Exception) {
        }
    }

    /**
     * Collects the selected verses into one text. The first selected index (0-based) becomes
     * bookmark, which stays 0 when nothing is selected.
     */
    private fun shareVerses(afterSelectFromDialog: Boolean = false) {
        var mSelected = false
        var myverse = ""
        var vvver = ""
        bookmark = 0

        for (i in 0 until lengthVerse) {
            if (radifIndexes[i] == 1) {
                myverse = myverse + " " + Html.fromHtml(verseObjects!![i].noti).toString().trim()
                // Verse numbers are 1-based (i + 1) and separated by ';'.
                vvver = if (myverse.contentEquals("")) "${i + 1}" else vvver + ";" + (i + 1)
                if (bibleVersion!!.contentEquals("niv")) {
                    if (noteColors[i]!! > 0) {
                        // The cleanup runs on the whole accumulated text, not just this verse. "a
                        // {x} b" becomes "a {} b", then "a  b", then "a b".
                        val cleanedBrackets = "(?<=\\{).*?(?=\\})".toRegex().replace(myverse, "")
                        val cleanedVerseText = "\\{\\}".toRegex().replace(cleanedBrackets, "")
                        myverse = "  ".toRegex().replace(cleanedVerseText, " ")
                    }
                }
                // The first selected verse is remembered as the bookmark
                if (!mSelected) {
                    bookmark = i
                    mSelected = true
                }
            }
        }

        var app_name = getString(R.string.app_name)

        if (bibleVersion!!.contentEquals("kja")) {
            app_name = "Bíblia KJA Offline"
        }

        if (bibleVersion!!.contentEquals("apostolica")) {
            app_name = getString(R.string.apo_biblia_menu)
        }

        // The escaped marker character is stripped. myshareverse2 is the same text without the " -
        // app_name" suffix.
        val myshareverse2 = bookNames[AppUtils.getBookIndex(this.book)] + " " + chapter.toString() + ":" + myverse.replace("\uD83D\uDCAC", "")
        val myshareverse = bookNames[AppUtils.getBookIndex(this.book)] + " " + chapter + ":" + myverse.replace(
            "\uD83D\uDCAC",
            ""
        ) + " - " + app_name

        // Everything shareVerseImage needs is computed above, before the views are reset.
        resetViews()

        invalidateOptionsMenu()

        shareVerseImage(myshareverse, book, chapter!!, bookmark!!, vvver, myshareverse2, afterSelectFromDialog)
    }

    /**
     * i is the chosen option, 0 to 3. Any other value sends nothing, but the SHARE event is still
     * logged with no METHOD.
     */
    private fun onShareOptionSelected(
        livro: String?, cccap: String, vvver: String,
        msg: String, msg2: String, svver: String,
        dialog: DialogInterface, i: Int
    ) {
        val params = Bundle()
        // For example, livro "gn", cccap "1" and vvver "3" give ITEM_ID "gn_1_3".
        val name: String = livro + "_" + cccap + "_" + vvver
        params.putString(FirebaseAnalytics.Param.ITEM_ID, name)
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "versiculomain")
        params.putString("versionsid", bibleVersion)

        when (i) {
            0 -> {
                Log.i("Facebook", "Entrei no log do Facebook")
                params.putString(FirebaseAnalytics.Param.METHOD, "Facebook")

                // When canShow returns false nothing is shared, yet the event below is still
                // logged.
                if (AdManager.canShow(LinkShareContent::class.java)) {
                    Log.i("Facebook", "Entrei no log do Facebook 2")
                    ShareTask().execute(msg)
                }
            }
            1 -> {
                params.putString(FirebaseAnalytics.Param.METHOD, "WhatsApp")
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                var pkg = "https://bible-app.example/app/"

                // For example, this yields ".../app/acf/gn/1/3".
                pkg += bibleVersion + "/" + livro + "/" + cccap + "/" + vvver

                sendIntent.putExtra(Intent.EXTRA_TEXT, msg2 + "\n " + pkg)
                sendIntent.type = "text/plain"
                // Restricted to WhatsApp. If it is not installed, the exception from startActivity
                // is swallowed and no feedback appears.
                sendIntent.setPackage("com.whatsapp")
                try {
                    startActivity(sendIntent)
                } catch (ignored: Exception) {
                }
            }
            2 -> {
                params.putString(FirebaseAnalytics.Param.METHOD, "Image")
                val activityTwo = Intent(this, ShareImageActivity::class.java).apply {
                    putExtra("livrod", livro)
                    putExtra("capd", cccap)
                    putExtra("verd", vvver)
                    putExtra("sver", svver)
                }

                startActivity(activityTwo)
            }
            3 -> {
                params.putString(FirebaseAnalytics.Param.METHOD, "Other")
                val intentshare = Intent(Intent.ACTION_SEND)
                intentshare.type = "text/plain"
                intentshare.putExtra(Intent.EXTRA_TEXT, msg)
                try {
                    startActivity(Intent.createChooser(intentshare, getString(R.string.share)))
                } catch (ignored: Exception) {
                }
            }
        }

        // Logged for every option, whether or not the share actually started. analytics must be
        // set, or this throws.
        analytics!!.logEvent(FirebaseAnalytics.Event.SHARE, params)
        refreshVerses()
    }

    // Jumps to the start of the previous verse; times are verse start times in seconds
    private fun seekBackward(timesa: Array<String?>) {
        // The position is in milliseconds and is compared as seconds below.
        val positionInMilliseconds = audioService.currentPosition().toDouble()

        try {
            val currentTime = 0.001 * positionInMilliseconds
            var newPositionInMilliseconds: Double? = null
            // The first entry later than now marks the verse after the current one, so i - 2 is
            // the previous verse. With times 0, 5, 12, 20 at 13 s: i = 3, so it seeks to 5000 ms.
            // No seek happens before the first entry or after the last one.
            for (i in timesa.indices) {
                if (currentTime < timesa[i].toString().toDouble()) {
                    if (i < 1) return

                    if (i == 1) {
                        audioService.seekTo(0)
                        return
                    }
                    // A null or non-numeric entry such as "naotem" throws inside the try, so no
                    // seek happens.
                    newPositionInMilliseconds = timesa[i - 2].toString().toDouble()
                    break
                }
            }

            if (newPositionInMilliseconds == null) {
                return
            }

            // Seconds to milliseconds. toInt truncates the fraction.
            newPositionInMilliseconds *= 1000

            audioService.seekTo(newPositionInMilliseconds.toInt())
        } catch (ignored: Exception) {
        }
    }

    // Jumps to the start of the next verse; entries marked "naotem" are skipped
    private fun seekForward(timesa: Array<String?>) {
        val positionInMilliseconds = audioService.currentPosition().toDouble()

        try {
            val currentTime = 0.001 * positionInMilliseconds
            var newPositionInMilliseconds: Double? = null
            for (i in timesa.indices) {
                // A null entry makes !! throw, which the catch turns into no seek.
                if (timesa[i]?.contentEquals("naotem")!!) {
                    continue
                }
                if (currentTime < timesa[i].toString().toDouble()) {
                    // The last entry is never a target. With times 0, 5, 12, 20 at 6 s it seeks to
                    // 12000 ms, and at 13 s it does nothing.
                    if (i < timesa.size - 1) {
                        newPositionInMilliseconds = timesa[i].toString().toDouble()
                        break
                    } else {
                        return  // don't seek because out of range
                    }
                }
            }

            if (newPositionInMilliseconds == null) {
                return
            }

            newPositionInMilliseconds *= 1000

            audioService.seekTo(newPositionInMilliseconds.toInt())
        } catch (ignored: Exception) {
        }
    }

    private fun togglePlayback(timesa: Array<String?>) {
        audioService.currentPosition()
        if (audioService.isPlaying()) {
            findViewById<ImageButton>(R.id.playButton).setImageResource(R.drawable.ic_play_arrow_black_24dp)
            findViewById<ImageButton>(R.id.playButtonBar).setImageResource(R.drawable.ic_play_arrow_black_24dp)
            audioService.pause()
        } else {
            findViewById<ImageButton>(R.id.playButton).setImageResource(R.drawable.ic_pause_black_24dp)
            findViewById<ImageButton>(R.id.playButtonBar).setImageResource(R.drawable.ic_pause_black_24dp)
            try {
                audioService.play()
                playTimes(timesa)
            } catch (e: IllegalStateException) {
                audioService.pause()
            }
        }
    }

    /**
     * Restores stored colours and niv note titles for the selected verses and clears their
     * selection. Any exception ends the first block silently, but the panel and button block below
     * still runs.
     */
    private fun refreshVerses() {
        try {
            for (i2 in 0 until lengthVerse) {
                if (radifIndexes[i2] == 1) {
                    if (bibleVersion!!.contentEquals("niv")) {
                        if (noteColors[i2]!! > 0) {
                            verseObjects!![i2].noti = notificationTitles[i2]
                            verseObjects!![i2].notiHTML = HtmlUtil.fromHtml(notificationTitles[i2].toString(), 0)
                        }
                    }
                    // The key uses the 1-based verse, e.g. "cores_<bookIndex>_3_5" for chapter 3
                    // verse 5. The default is "" when nothing is saved.
                    cores = prefs!!.getString("cores_" + AppUtils.getBookIndex(book) + "_" + chapter + "_" + (i2 + 1), "")

                    verseObjects!![i2].cores = cores
                    verseObjects!![i2].getBookmarkBack = AppUtils.getBookmarkBack(verseObjects!![i2].cores, ctx)
                    verseObjects!![i2].getTextColor = AppUtils.getTextColor(verseObjects!![i2].cores, ctx, themeMode)
                    // Verses inside the playing range show the audio bar
                    if (i2 < defaultFontIndex && fontIndex - 1 <= i2) {
                        verseObjects!![i2].audiobar = View.VISIBLE
                    } else {
                        verseObjects!![i2].audiobar = View.INVISIBLE
                    }

                    radifIndexes[i2] = 0
                }
            }

            verseAdapter!!.n()
        } catch (_: Exception) {
        }

        try {
            if (coresLayout.visibility == View.VISIBLE) {
                coresLayout.visibility = View.GONE
                if (bibleVersion!!.contentEquals("apostolica")) {
                    scrollnotas.visibility = View.GONE
                }
            }
            // The fabs come back only when both coresLayout and relani are hidden.
            if (coresLayout.visibility == View.GONE && findViewById<LinearLayout>(R.id.relani).visibility == View.GONE) {
                if (fabVol.visibility == View.GONE) {
                    fabVol.l()
                    fabVol.isClickable = true
                }
                if (fabAva.visibility == View.GONE) {
                    fabAva.l()
                    fabAva.isClickable = true
                }
            }

            invalidateOptionsMenu()
        } catch (_: Exception) {
        }
    }

    /**
     * The link points only to the first selected verse. It falls back to "1" when nothing is
     * selected.
     */
    private fun copyVerses() {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        var myverseverse = "1"
        var myverse = ""

        var first = true
        for (i in 0 until lengthVerse) {
            if (radifIndexes[i] == 1) {
                myverse += " " + Html.fromHtml(verseObjects!![i].noti).toString().trim()
                if (first) {
                    myverseverse = "${i + 1}"
                    first = false
                }
                if (bibleVersion!!.contentEquals("niv")) {
                    if (noteColors[i]!! > 0) {
                        val cleanedBoldAndNotiRadif =
                            "(?<=\\{).*?(?=\\})".toRegex().replace(myverse, "")
                        val cleanedNotiRadifText = "\\{\\}".toRegex().replace(cleanedBoldAndNotiRadif, "")
                        myverse = "  ".toRegex().replace(cleanedNotiRadifText, " ")
                    }
                }

                // One copyverse event is logged per selected verse. A failure here does not stop
                // the copy.
                try {
                    val params = Bundle()
                    val name: String = book + "_" + chapter + "_" + (i + 1)
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, name)
                    params.putString("versionsid", bibleVersion)
                    analytics!!.logEvent("copyverse", params)
                } catch (ignored: Exception) {
                }
            }
        }

        var app_name = getString(R.string.app_name)
        if (bibleVersion!!.contentEquals("kja")) {
            app_name = "Bíblia KJA Offline"
        }

        if (bibleVersion!!.contentEquals("apostolica")) {
            app_name = getString(R.string.apo_biblia_menu)
        }

        // The text uses the display name from bookNames, while the link uses the raw book value.
        val myshareverse = bookNames[AppUtils.getBookIndex(this.book)] + " " + chapter + ":" + myverse.replace(
            "\uD83D\uDCAC",
            ""
        ).trim() + "\n https://bible-app.example/app/" + bibleVersion + "/" + book + "/" + chapter + "/" + myverseverse
        val menu_copy = getString(R.string.versiculo)
        val clip = ClipData.newPlainText(menu_copy, myshareverse)

        clipboard.setPrimaryClip(clip)

        val rootLayout = findViewById<CoordinatorLayout>(R.id.cordinatorlayoutvc)
        Snackbar.make(rootLayout, getString(R.string.copiarm), Snackbar.LENGTH_LONG).R()

        resetViews()
        refreshVerses()
    }

    /**
     * The label and suffix always use apo_biblia_menu, whatever bibleVersion is.
     */
    private fun copyExplanation() {
        val mytext: String = textnotas.text.toString()

        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        val myshareverse = getString(R.string.apo_biblia_menu)
        val myverse3 = "Explicação da passagem " + bookNames[AppUtils.getBookIndex(this.book)] + " " + chapter + ":" + mytext.replace(
            "\uD83D\uDCAC",
            ""
        ) + " - " + myshareverse

        val clip =
            ClipData.newPlainText(getString(R.string.apo_biblia_menu), myverse3)

        clipboard.setPrimaryClip(clip)

        val rootLayout = findViewById<CoordinatorLayout>(R.id.cordinatorlayoutvc)
        Snackbar.make(rootLayout, getString(R.string.copiarm), Snackbar.LENGTH_LONG).R()

        resetViews()
        refreshVerses()
    }
}
