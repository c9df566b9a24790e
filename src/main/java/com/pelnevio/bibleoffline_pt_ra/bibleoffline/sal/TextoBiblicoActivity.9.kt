package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import ads.AdManager
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import app.bible.model.VerseView
import app.bible.ui.AssetLineReader
import utils.BibleUtils
import java.io.IOException

class TextoBiblicoActivity : AppCompatActivity() {

    lateinit var audioUrl: String
    lateinit var bookName2: String
    private lateinit var bookCodeText: String
    lateinit var bannerAd: AdManager
    private var pendingIndex: Int? = null
    lateinit var fabVol: FloatingActionButton
    private var audioAvailable: Boolean = false
    var audioListener: BibleDbHelper? = null
    var apostolicaDbHelper: ApostolicaDbHelper? = null
    lateinit var bookNames2: Array<String>
    private val activityTag = javaClass.simpleName

    private val clickListener2 = View.OnClickListener { view ->
        openBookList(view)
    }

    // Loads the chosen book and chapter from the database and builds the list of verse rows.
    inner class BackgroundTask : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void): String {
            Log.v(OPTIONS_TITLE, "CarregaBanco doInBackground")

            try {
                Log.v(OPTIONS_TITLE, "onCreateView 1 Antes DB")

                // Error is not an Exception, so a failed prepareDatabase for non-"apostolica"
                // versions escapes both catch blocks and leaves doInBackground. For "apostolica",
                // prepare and open failures are ignored.
                if (versionCode!!.contentEquals("apostolica")) {
                    apostolicaDbHelper = ApostolicaDbHelper(context)
                    // Errors while preparing the Apostolica database are ignored
                    try {
                        apostolicaDbHelper!!.prepareDatabase()
                    } catch (ioe: IOException) {
                    }
                    try {
                        apostolicaDbHelper!!.openDatabase()
                    } catch (sqle: SQLException) {
                    }
                } else {
                    audioListener = BibleDbHelper(context)
                    try {
                        audioListener!!.prepareDatabase()
                    } catch (ioe: IOException) {
                        throw Error("Unable to create database")
                    }
                    try {
                        audioListener!!.openDatabase()
                    } catch (sqle: SQLException) {
                        throw sqle
                    }
                }

                // versionCode is read again from the "versaob" preference, with R.string.versaob
                // as the default. The helper above was chosen with the earlier value, and every
                // check below uses this new one.
                versionCode = preferences!!.getString("versaob", getString(R.string.versaob)).toString()
                Log.v(OPTIONS_TITLE, "lingua: " + versionCode!!)

                try {
                    val writableDb: SQLiteDatabase = if (versionCode!!.contentEquals("apostolica")) {
                        apostolicaDbHelper!!.writableDatabase
                    } else {
                        audioListener!!.writableDatabase
                    }

                    // "ntlh" and "msgpt" also read the "rver" column. Its value replaces versiculo
                    // as the verse label shown in the row.
                    if (!versionCode!!.contentEquals("ntlh") && !versionCode!!.contentEquals("msgpt")) {
                        versesCursor = writableDb.query(
                            "bible",
                            arrayOf("livro", "capitulo", "versiculo", "texto"),
                            "livro = '" + livroIndice + "' and capitulo = '" + capitulo + "'",
                            null, null, null, null
                        )
                    } else {
                        versesCursor = writableDb.query(
                            "bible",
                            arrayOf("livro", "capitulo", "versiculo", "texto", "rver"),
                            "livro = '" + livroIndice + "' and capitulo = '" + capitulo + "'",
                            null, null, null, null
                        )
                    }

                    // Because of "group by capitulo", the count is one row per chapter. A book
                    // with 50 chapters gives 50. endIndex counts the book at
                    // getBookCode(livroversao - 1), and startIndex counts livroIndice.
                    val endCursor = writableDb.query(
                        "bible",
                        arrayOf("livro", "capitulo", "versiculo", "texto"),
                        "livro = '" + BibleUtils.getBookCode(livroversao!! - 1) + "' group by capitulo",
                        null, null, null, null
                    )
                    endIndex = endCursor.count
                    val startCursor = writableDb.query(
                        "bible",
                        arrayOf("livro", "capitulo", "versiculo", "texto"),
                        "livro = '" + livroIndice + "' group by capitulo",
                        null, null, null, null
                    )
                    startIndex = startCursor.count

                    endCursor.close()
                    startCursor.close()

                    // speakEnabled becomes true only when the database has a "titulos" table.
                    // Section titles then come from that table. Without it, they come from asset
                    // lines for the versions listed below.
                    speakEnabled = false
                    val titlesTableCheck = writableDb.rawQuery(
                        "select DISTINCT tbl_name from sqlite_master where tbl_name = 'titulos'",
                        null
                    )
                    titlesTableCheck?.let { cursor ->
                        if (cursor.count > 0) {
                            cursor.close()
                            speakEnabled = true
                        }
                        cursor.close()
                    }

                    if (speakEnabled!!) {
                        notesCursor = writableDb.query(
                            "titulos",
                            arrayOf("livro", "capitulo", "versiculo", "texto", "textoadd"),
                            "livro = '" + livroIndice + "' and capitulo = '" + capitulo + "'",
                            null, null, null, null
                        )
                    } else if (versionCode!!.contentEquals("acf") ||
                        versionCode!!.contentEquals("portuguese") ||
                        versionCode!!.contentEquals("kja") ||
                        versionCode!!.contentEquals("ptrecebida") ||
                        versionCode!!.contentEquals("ptantiga") ||
                        versionCode!!.contains("sqlite") ||
                        versionCode!!.contains("ntlh") ||
                        versionCode!!.contains("nvipt") ||
                        versionCode!!.contains("nvt") ||
                        versionCode!!.contains("arc")
                    ) {
                        // Only asset lines starting with "livro@capitulo@" are returned. Each line
                        // is later split on "@": index 2 is the verse, index 3 the title and index
                        // 4 an optional subtitle.
                        bookmarkNames = AssetLineReader.readAssetLines(
                            context!!,
                            "$livroIndice@$capitulo@",
                            "3"
                        )
                    }
                } catch (sqle: SQLException) {
                    // The helper's restoreDatabase is tried and its IOException ignored. The
                    // SQLException is then rethrown to the outer catch, which logs "VER 34".
                    val isApostolica = versionCode!!.contentEquals("apostolica")
                    try {
                        if (isApostolica) {
                            apostolicaDbHelper!!.restoreDatabase()
                        } else {
                            audioListener!!.restoreDatabase()
                        }
                    } catch (ioe: IOException) {
                    }
                    throw sqle
                }

                run {
                    // fontIndex is kept only when it lies in 1..verse count, otherwise it is reset
                    // to 1. For example, with 31 verses a fontIndex of 40 becomes 1.
                    if (fontIndex >= 1 && fontIndex <= versesCursor!!.count) {
                        // Use the current fontIndex
                    } else {
                        fontIndex = 1
                    }
                }

                // These arrays are sized to the verse count, and each index equals the cursor
                // position of its verse.
                notificationTitles = arrayOfNulls<String>(versesCursor!!.count)
                noteTexts = arrayOfNulls<String>(versesCursor!!.count)
                indiceRadif = IntArray(versesCursor!!.count)
                noteColors = arrayOfNulls<Int>(versesCursor!!.count)
                callUpdateUi()
            } catch (e: Exception) {
                Log.v(OPTIONS_TITLE, "VER 34 " + e.localizedMessage)
            }

            try {
                if (versionCode!!.contentEquals("niv")) {
                    // For "niv", noteColors counts the "<n>" markers in each verse.
                    // "a<n>x</n>b<n>y</n>" splits into 3 parts, so the count is 2.
                    for (j in 0 until versesCursor!!.count) {
                        versesCursor!!.also { cursor ->
                            cursor.moveToPosition(j)
                            val xxx = versesCursor!!.getString(3)
                            val parts = xxx.split("<n>".toRegex()).toTypedArray()
                            noteColors[j] = parts.size - 1
                        }
                    }
                }

                val s = "&#128172;"

                // Add the verses
                for (i in 0 until versesCursor!!.count) {
                    indiceRadif[i] = 0
                    versesCursor!!.moveToPosition(i)
                    val vvv = VerseView()
                    vvv.versiculo = versesCursor!!.getString(2)
                    vvv.texto = versesCursor!!.getString(3)
                    vvv.textoHTML = HtmlCompat.fromHtml(vvv.texto, 0)
                    vvv.tyfontes = typefaces[chapterIndex]
                    vvv.modo = highlightedverse
                    val fp = fontIndex - 1

                    // fp is fontIndex as a 0-based position. Rows from fp up to defaultFontIndex -
                    // 1 get audiobar 0 and all others get 4. For example, fontIndex 3 and
                    // defaultFontIndex 5 give 0 to positions 2, 3 and 4.
                    if (i < defaultFontIndex && fp <= i) {
                        vvv.audiobar = 0
                    } else {
                        vvv.audiobar = 4
                    }
                    vvv.fonte = fontScale
                    vvv.cap = capitulo
                    vvv.livro = livroIndice
                    vvv.linguaBan = versionCode
                    vvv.visibilidade = 0
                    // A verse's colour and note are stored in preferences under
                    // "cores_<book>_<chapter>_<verse>" and "anotacoes_<book>_<chapter>_<verse>".
                    // Both default to "".
                    vvv.cores = preferences!!.getString(
                        "cores_" + BibleUtils.getBookName(livroIndice).toString() + "_" +
                                capitulo.toString() + "_" + versesCursor!!.getString(2),
                        ""
                    )
                    vvv.anotacoes = preferences!!.getString(
                        "anotacoes_" + BibleUtils.getBookName(livroIndice).toString() + "_" +
                                capitulo.toString() + "_" + versesCursor!!.getString(2),
                        ""
                    )

                    if (versionCode!!.contentEquals("niv")) {
                        val xxx = versesCursor!!.getString(3)
                        val parts = xxx.split("<n>".toRegex()).toTypedArray()
                        noteColors[i] = parts.size - 1
                        vvv.notc = noteColors[i]

                        noteTexts[i] = "<b>" + versesCursor!!.getString(2) + ".</b> " +
                                (versesCursor!!.getString(3))
                                    .replace("\ufffd", "\u00e0")
                                    .replace("{~}", "")
                                    .replace("<n>".toRegex(), "<b>{ ")
                                    .replace("</n>".toRegex(), " }</b>")

                        notificationTitles[i] = "<b>" + versesCursor!!.getString(2) + ".</b> " +
                                (versesCursor!!.getString(3))
                                    .replace("\ufffd", "\u00e0")
                                    .replace("{~}", "")
                                    .replace("(?<=<n>).*?(?=</n>)".toRegex(), s)
                    }

                    vvv.rver = versesCursor!!.getString(2)

                    if (versionCode!!.contentEquals("ntlh") || versionCode!!.contentEquals("msgpt")) {
                        vvv.rver = versesCursor!!.getString(4)
                    }

                    // Only "niv" verses that contain at least one note use the marker text. All
                    // other verses have their note bodies stripped.
                    if (versionCode!!.contentEquals("niv") && noteColors[i]!! > 0) {
                        vvv.noti = notificationTitles[i]
                        vvv.notiHTML = HtmlCompat.fromHtml(vvv.noti, 0)
                    } else {
                        if (versionCode!!.contentEquals("apostolica")) {
                            var s10 = ""

                            // For "apostolica", the marker s is appended when pnotAux2 has an
                            // entry for this verse.
                            if (pnotAux2[i] != null) {
                                s10 = s
                            }
                            vvv.noti = "<b>" + vvv.rver + ".</b> " +
                                    (versesCursor!!.getString(3))
                                        .replace("\ufffd", "\u00e0")
                                        .replace("{~}", "")
                                        .replace("(?<=<n>).*?(?=</n>)".toRegex(), "") +
                                    s10

                            // When highlighted is true, <J>...</J> spans become coloured font tags
                            // before the HTML is parsed.
                            if (highlighted!!) {
                                vvv.noti = vvv.noti.replace("<J>", "<font color=\"#901f32\">")
                                    .replace("</J>", "</font>")
                            }
                            vvv.notiHTML = HtmlCompat.fromHtml(vvv.noti, 0)
                        } else {
                            vvv.noti = "&nbsp&nbsp&nbsp&nbsp<small><b>" + vvv.rver +
                                    "</b></small> " +
                                    (versesCursor!!.getString(3))
                                        .replace("\ufffd", "\u00e0")
                                        .replace("{~}", "")
                                        .replace("(?<=<n>).*?(?=</n>)".toRegex(), "")

                            if (highlighted!!) {
                                vvv.noti = vvv.noti.replace("<J>", "<font color=\"#901f32\">")
                                    .replace("</J>", "</font>")
                            }

                            // Newlines in "ntlh" and "msgpt" text become <br />. A verse with
                            // empty text is hidden with View.GONE instead of the default 0.
                            if (versionCode!!.contentEquals("ntlh") || versionCode!!.contentEquals("msgpt")) {
                                vvv.noti = vvv.noti.replace("\n", "<br />")
                                vvv.notiHTML = HtmlCompat.fromHtml(vvv.noti, 0)
                                if (versesCursor!!.getString(3).isEmpty()) {
                                    vvv.visibilidade = View.GONE
                                }
                            } else {
                                vvv.notiHTML = HtmlCompat.fromHtml(vvv.noti, 0)
                            }
                        }
                    }

                    Log.v("Titulos", speakEnabled!!.toString() + " ")

                    // Section title shown above the verse, taken from the titles table or the asset lines
                    var aux = ""
                    // Titles are filled only when titleMode is 0. The loops never break, so when
                    // several entries match a verse the last one wins.
                    if (titleMode == 0) {
                        if (speakEnabled == false) {
                            if (bookmarkNames != null) {
                                for (zap in 0 until bookmarkNames!!.size) {
                                    try {
                                        val ss = bookmarkNames!![zap].split("@".toRegex())
                                            .dropLastWhile { it.isEmpty() }
                                            .toTypedArray()

                                        // Verse numbers are compared as integers, so "07" matches
                                        // "7".
                                        if (Integer.parseInt(ss[2]) ==
                                            Integer.parseInt(versesCursor!!.getString(2))
                                        ) {
                                            if (ss.size > 4) {
                                                aux = "<b>" + ss[3] + "</b><br />" + ss[4]
                                            } else {
                                                aux = "<b>" + ss[3] + "</b>"
                                            }
                                        }
                                    } catch (npe: NullPointerException) {
                                    }
                                }
                            }
                        } else {
                            try {
                                for (j in 0 until notesCursor!!.count) {
                                    notesCursor!!.moveToPosition(j)

                                    if (Integer.parseInt(notesCursor!!.getString(2)) ==
                                        Integer.parseInt(versesCursor!!.getString(2))
                                    ) {
                                        // "\sc" is removed from the title. A non-empty "textoadd"
                                        // is added as a second line.
                                        if (notesCursor!!.getString(4).length > 0) {
                                            aux = "<b>" +
                                                    notesCursor!!.getString(3).replace("\\sc", "") +
                                                    "</b><br />" +
                                                    notesCursor!!.getString(4)
                                        } else {
                                            aux = "<b>" +
                                                    notesCursor!!.getString(3).replace("\\sc", "") +
                                                    "</b>"
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }

                    Log.v("Titulos 2", aux + " ")
                    vvv.titulo = aux
                    vvv.copyright = false
                    vvv.read = false
                    vvv.nvt = false
                    vvv.publicidade = false
                    vvv.audiocopy = false
                    vvv.corAccent = scrollTop
                    vvv.getBookmarkBack =
                        BibleUtils.getColor(vvv.cores, context)
                    vvv.getTextColor =
                        BibleUtils.getHighlight(vvv.cores, context, highlightedverse)

                    verseList!!.add(vvv)
                } // chapter verses written to list

                val readItem = VerseView()
                readItem.read = true
                readItem.copyright = false
                readItem.audiocopy = false
                readItem.cap = capitulo
                readItem.livro = livroIndice
                readItem.linguaBan = versionCode
                readItem.readkey = readKey
                readItem.readtotalkey = readTotalKey
                readItem.readchapter = chapterRead
                readItem.nvt = false
                readItem.publicidade = false
                verseList!!.add(readItem)

                if (versionCode!!.contentEquals("nvt")) {
                    val cfg = FirebaseRemoteConfig.getInstance()
                    var nvttext2 = "Adquira a vers\u00e3o f\u00edsica da NVT"
                    var nvtlink = "https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=AFFILIATE_TAG"

                    // An empty Remote Config value keeps the built-in text or target. The font
                    // size always comes from "nvtTextSize".
                    if (cfg.getString("nvttext").isNotEmpty()) {
                        nvttext2 = cfg.getString("nvttext")
                    }
                    if (cfg.getString("nvtlink").isNotEmpty()) {
                        nvtlink = cfg.getString("nvtlink")
                    }
                    val fontnvt = cfg.getLong("nvtTextSize")

                    val nvtItem = VerseView()
                    nvtItem.read = false
                    nvtItem.audiocopy = false
                    nvtItem.copyright = false
                    nvtItem.texto = nvttext2
                    nvtItem.fonte = fontnvt.toFloat()
                    nvtItem.titulo = nvttext2
                    nvtItem.readkey = nvtlink
                    nvtItem.nvt = true
                    nvtItem.publicidade = false

                    verseList!!.add(nvtItem)
                }

                // The ad row is added only when ads are not removed and the banner is enabled.
                if (!adsRemoved && bannerEnabled) {
                    val adItem = VerseView()
                    adItem.read = false
                    adItem.audiocopy = false
                    adItem.copyright = false
                    adItem.nvt = false
                    adItem.publicidade = true
                    adItem.cap = capitulo
                    adItem.livro = livroIndice
                    adItem.linguaBan = versionCode
                    adItem.readkey = readKey
                    adItem.readtotalkey = readTotalKey
                    adItem.readchapter = chapterRead
                    verseList!!.add(adItem)
                }
                if (versionCode!!.contentEquals("ara")) {
                    val audioItem = VerseView()
                    audioItem.copyright = false
                    audioItem.audiocopy = true
                    audioItem.read = false
                    audioItem.nvt = false
                    audioItem.linguaBan = versionCode
                    audioItem.publicidade = false
                    audioItem.texto = BibleUtils
                        .getAudioCopyright(versionCode!!, context)
                    audioItem.textoHTML = HtmlCompat.fromHtml(audioItem.texto, 0)

                    verseList!!.add(audioItem)
                }

                val copyrightItem = VerseView()
                copyrightItem.copyright = true
                copyrightItem.audiocopy = false
                copyrightItem.read = false
                copyrightItem.nvt = false
                copyrightItem.linguaBan = versionCode
                copyrightItem.publicidade = false
                copyrightItem.texto = BibleUtils
                    .getCopyright(versionCode!!, context)
                copyrightItem.textoHTML = HtmlCompat.fromHtml(copyrightItem.texto, 0)

                verseList!!.add(copyrightItem)

                // Both paths return "Done!", so the result does not show whether loading failed. A
                // failure is only logged as "VER 33" or "VER 34".
                return "Done!"
            } catch (e: Exception) {
                Log.v(OPTIONS_TITLE, "VER 33 " + e.localizedMessage)
            }

            return "Done!"
        }
    }

    companion object {
        private val OPTIONS_TITLE: String = TextoBiblicoActivity::class.java.simpleName
    }
}
