package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.progress.i_2
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.gms.ads.AdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import g6.a_2
import j0.b_2
import app.bible.model.VerseView
import app.bible.ui.AppUtils
import app.bible.ui.AssetLineReader
import java.io.IOException

class NewPlanoTexto : AppCompatActivity() {
    private var apoDbHelper: ApostolicaDbHelper? = null
    lateinit var bookNames: Array<String>
    private var selectedChapter: Int? = null
    lateinit var chapterIndexes: Array<Int?>
    lateinit var callbackManager: i_2
    private val clickListener: View.OnClickListener
    lateinit var downloadManager: a_2
    private var textNotas: TextView? = null
    private var audioEnabled = false
    private var adView: AdView? = null
    private var downloadPending = false
    private var currentLanguage: String? = null
    private var bibleDbHelper: BibleDbHelper? = null
    private var bookName: String? = null

    // Loads the chosen chapter from the database and builds the list of items to show
    inner class LoadBibleTask : AsyncTask<Void?, Void?, String>() {
        protected override fun doInBackground(vararg params: Void?): String {

            Log.v(getLogTag(), "CarregaBanco doInBackground")
            try {
                Log.v(getLogTag(), "onCreateView 1 Antes DB")
                // Only the apostolica database uses ApostolicaDbHelper. Failures to create or open
                // it are ignored here, so any problem shows up later at the writableDatabase call.
                if (getLanguage()!!.contentEquals("apostolica")) {
                    setMyDbHelperAPO(ApostolicaDbHelper(getAppContext(this@NewPlanoTexto)))
                    try {
                        getMyDbHelperAPO()!!.createDataBase()
                    } catch (ioe: IOException) {
                    }
                    try {
                        getMyDbHelperAPO()!!.openDataBase()
                    } catch (sqle: SQLException) {
                    }
                } else {
                    setMyDbHelper(BibleDbHelper(getAppContext(this@NewPlanoTexto)))
                    try {
                        getMyDbHelper()!!.createDataBase()
                    } catch (ioe: IOException) {
                        // Error is not an Exception, so neither handler in this method catches it
                        // and it escapes doInBackground.
                        throw Error("Unable to create database")
                    }
                    try {
                        getMyDbHelper()!!.openDataBase()
                    } catch (sqle: SQLException) {
                        throw sqle
                    }
                }
                // If getSharedPrefs returns null, the safe call yields null and toString() stores
                // the text "null".
                setVersaob(getSharedPrefs(this@NewPlanoTexto)?.getString("versaob", getString(R.string.versaob)).toString())
                Log.v(getLogTag(), "lingua: " + getLanguage()!!)
                val db: SQLiteDatabase
                try {
                    db = if (getLanguage()!!.contentEquals("apostolica")) getMyDbHelperAPO()!!.writableDatabase else getMyDbHelper()!!.writableDatabase
                    // Only ntlh and msgpt select the fifth column rver. Reading column 4 later is
                    // valid only for these two versions.
                    setQuery(
                        if (getLanguage()!!.contentEquals("ntlh") || getLanguage()!!.contentEquals("msgpt")) db.query(
                            "bible",
                            arrayOf("livro", "capitulo", "versiculo", "texto", "rver"),
                            "livro = ? and capitulo = ?",
                            arrayOf(getBook().toString(), getChapter().toString()),
                            null,
                            null,
                            null
                        )
                        else db.query(
                            "bible",
                            arrayOf("livro", "capitulo", "versiculo", "texto"),
                            "livro = ? and capitulo = ?",
                            arrayOf(getBook().toString(), getChapter().toString()),
                            null,
                            null,
                            null
                        )
                    )

                    // maximum number of chapters in book
                    val cursor = db.query(
                        "bible",
                        arrayOf("livro", "capitulo", "versiculo", "texto"),
                        "livro = ? group by capitulo",
                        arrayOf(AppUtils.getBookByIndex(getBookIndex()!! - 1).toString()),
                        null,
                        null,
                        null
                    )
                    // The selection string carries "group by capitulo". SQLiteDatabase.query puts
                    // the selection after WHERE, so the cursor has one row per chapter and its
                    // count is the number of chapters in the book at getBookIndex() - 1.
                    setTotalChapters(cursor.count)
                    val cursor1 = db.query(
                        "bible",
                        arrayOf("livro", "capitulo", "versiculo", "texto"),
                        "livro = ? group by capitulo",
                        arrayOf(getBook().toString()),
                        null,
                        null,
                        null
                    )
                    // Same chapter count, but for the book currently shown.
                    setBookChapters(cursor1.count)
                    cursor.close()
                    cursor1.close()
                    setHasTitulos(false)
                    // Headings come from a titulos table when the database has one. Otherwise they
                    // come from asset lines, and only for the versions listed below.
                    val cursor2 = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'titulos'", null)
                    if (cursor2 != null) {
                        if (cursor2.count > 0) {
                            cursor2.close()
                            setHasTitulos(true)
                        }
                        cursor2.close()
                    }
                    if (getHasTitulos()!!) {
                        setQueryTitulos(
                            db.query(
                                "titulos",
                                arrayOf("livro", "capitulo", "versiculo", "texto", "textoadd"),
                                "livro = ? and capitulo = ?",
                                arrayOf(getBook().toString(), getChapter().toString()),
                                null,
                                null,
                                null
                            )
                        )
                    } else {
                        // Some versions match the whole name and others match a substring, so any
                        // name containing "sqlite", "ntlh", "nvipt", "nvt" or "arc" also
                        // qualifies.
                        if (getLanguage()!!.contentEquals("acf") || getLanguage()!!.contentEquals("portuguese") || getLanguage()!!.contentEquals("kja") || getLanguage()!!.contentEquals(
                                "ptrecebida"
                            ) || getLanguage()!!.contentEquals("ptantiga") || getLanguage()!!.contains("sqlite") ||
                            getLanguage()!!.contains("ntlh") || getLanguage()!!.contains("nvipt") || getLanguage()!!.contains("nvt") || getLanguage()!!.contains("arc")
                        ) {
                            // This picks asset lines starting with "book@chapter@". Split on "@",
                            // field 2 is the verse number, field 3 the heading and the optional
                            // field 4 a subheading.
                            setZapa(
                                AssetLineReader.readMatchingLines(
                                    getAppContext(this@NewPlanoTexto)!!, getBook() + "@" + getChapter() + "@", "3"
                                )
                            )
                        }
                    }
                } catch (sqle: SQLException) {
                    // On an SQL failure this attempts copyDataBase, ignoring its IOException, and
                    // then rethrows the original exception to the outer handler.
                    try {
                        if (getLanguage()!!.contentEquals("apostolica")) getMyDbHelperAPO()!!.copyDataBase() else getMyDbHelper()!!.copyDataBase()
                    } catch (e: IOException) {
                    }
                    throw sqle
                }
                // The selected verse is kept within 1..count. For example, with 20 verses a
                // selection of 25, or of 0, becomes 1.
                if (getSelectedVerse() >= 1) {
                    val verseNumber = getSelectedVerse()
                    if (verseNumber > getQuery()!!.count) setSelectedVerse(1)
                } else {
                    setSelectedVerse(1)
                }

                // These arrays are indexed by cursor position, so they must match the chapter's
                // row count.
                setVersesWithIcons(arrayOfNulls(getQuery()!!.count))
                setVersesWithNotes(arrayOfNulls(getQuery()!!.count))
                setVerseFlags(IntArray(getQuery()!!.count))
                setNoteCounts(arrayOfNulls(getQuery()!!.count))
                refreshPlayer(this@NewPlanoTexto)
            } catch (e: Exception) {
                Log.v(getLogTag(), "VER 34 " + e.localizedMessage)
            }
            try {
                if (getLanguage()!!.contentEquals("niv")) {
                    for (i in 0 until getQuery()!!.count) {
                        getQuery()!!.moveToPosition(i)
                        // The note count is the number of "<n>" markers. For example,
                        // "a<n>x</n>b<n>y</n>" splits into 3 parts, which gives 2 notes.
                        getNoteCounts()[i] = getQuery()!!.getString(3).split(
                            "<n>".toRegex()
                        ).toTypedArray().size - 1
                    }
                }
                // This is the marker put in place of each note body for niv. The apostolica branch
                // reassigns it per verse.
                var da = "&#128172;"
                for (i in 0 until getQuery()!!.count) {
                    getVerseFlags()[i] = 0
                    getQuery()!!.moveToPosition(i)
                    val likeText = VerseView()
                    likeText.versiculo = getQuery()!!.getString(2)
                    likeText.texto = getQuery()!!.getString(3)
                    likeText.textoHTML = b_2.a(likeText.texto, 0)
                    likeText.tyfontes = getFontTypes()[getFontIndex()]
                    likeText.modo = getMode()
                    val firstVerse = getSelectedVerse() - 1
                    // The audio bar shows for positions firstVerse through getEndVerse() - 1. For
                    // example, a selected verse of 3 with an end of 5 shows it on verses 3 to 5.
                    likeText.audiobar = if (i < getEndVerse() && firstVerse <= i) View.VISIBLE else View.INVISIBLE
                    likeText.fonte = getFontSize()
                    likeText.cap = getChapter()
                    likeText.livro = getBook()
                    likeText.linguaBan = getLanguage()
                    likeText.visibilidade = View.VISIBLE
                    // Colour and annotation keys have the form
                    // "<prefix>_<bookNumber>_<chapter>_<verse>", and a missing key gives "".
                    likeText.cores = getSharedPrefs(this@NewPlanoTexto)!!.getString("cores_" + AppUtils.getBookNumber(getBook()) + "_" + getChapter() + "_" + getQuery()!!.getString(2), "")
                    likeText.anotacoes = getSharedPrefs(this@NewPlanoTexto)!!.getString("anotacoes_" + AppUtils.getBookNumber(getBook()) + "_" + getChapter() + "_" + getQuery()!!.getString(2), "")

                    if (getLanguage()!!.contentEquals("niv")) {
                        getNoteCounts()[i] = getQuery()!!.getString(3).split("<n>".toRegex()).toTypedArray().size - 1
                        likeText.notc = getNoteCounts()[i]
                        // This is the full-note form, where each note body is wrapped as a bold "{
                        // ... }".
                        getVersesWithNotes()[i] = "<b>" + getQuery()!!.getString(2).toString() + ".</b> " + (getQuery()!!.getString(3).replace("\ufffd", "à").replace("{~}", "")).replace("<n>".toRegex(), "<b>{ ").replace("</n>".toRegex(), " }</b>")
                        var numero = getQuery()!!.getString(2).toString()
                        var nota = getQuery()!!.getString(3).replace("\ufffd", "à").replace("{~}", "")
                        numero = "<b>$numero.</b> "
                        // The lookbehind and lookahead replace only the text between <n> and </n>,
                        // so the tags stay and the body becomes the marker in da.
                        nota = nota.replace("(?<=<n>).*?(?=</n>)".toRegex(), da)
                        getVersesWithIcons()[i] = numero + nota
                    }
                    likeText.rver = getQuery()!!.getString(2)
                    // ntlh and msgpt show their own rver label instead of the plain verse number.
                    if (getLanguage()!!.contentEquals("ntlh") || getLanguage()!!.contentEquals("msgpt")) likeText.rver = getQuery()!!.getString(4)
                    if (getLanguage()!!.contentEquals("niv") && getNoteCounts()[i]!! > 0) {
                        likeText.noti = getVersesWithIcons()[i]
                        likeText.notiHTML = b_2.a(likeText.noti, 0)
                    } else if (getLanguage()!!.contentEquals("apostolica")) {
                        // An apostolica verse gets the marker only when getNotes() has an entry at
                        // the same position.
                        da = if (getNotes()[i] != null) "&#128172;" else ""
                        // Note bodies are removed entirely here, while the empty tags remain.
                        var notitext = "<b>" + likeText.rver.toString() + ".</b> " + getQuery()!!.getString(3).replace("\ufffd", "à").replace("{~}", "").replace("(?<=<n>).*?(?=</n>)".toRegex(), "") + da
                        if (getRedLetters()!!) {
                            notitext = notitext.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
                        }
                        likeText.noti = notitext
                        likeText.notiHTML = b_2.a(notitext, 0)
                    } else {
                        var notitext = "&nbsp&nbsp&nbsp&nbsp<small><b>" + likeText.rver.toString() + "</b></small> " + getQuery()!!.getString(3).replace("\ufffd", "à").replace("{~}", "").replace("(?<=<n>).*?(?=</n>)".toRegex(), "")
                        if (getRedLetters()!!) {
                            notitext = notitext.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
                        }
                        if (!getLanguage()!!.contentEquals("ntlh") && !getLanguage()!!.contentEquals("msgpt")) {
                            likeText.noti = notitext
                            likeText.notiHTML = b_2.a(notitext, 0)
                        } else {
                            // Newlines become <br /> because HTML rendering would otherwise
                            // collapse them.
                            likeText.noti = notitext.replace("\n", "<br />")
                            likeText.notiHTML = b_2.a(likeText.noti, 0)
                            // A verse with empty text in these versions stays in the list but
                            // takes no space.
                            if (getQuery()!!.getString(3).isEmpty()) {
                                likeText.visibilidade = View.GONE
                            }
                        }
                    }
                    Log.v("Titulos", getHasTitulos()!!.toString() + " ")
                    var tempTitulo = ""
                    // Headings are attached only in title mode 0. The loops do not break, so when
                    // several lines match one verse the last match wins.
                    if (getTitleMode() == 0) {
                        if (getHasTitulos() == false) {
                            //Titulos intercalados
                            if (getZapa() != null) {
                                for (f in getZapa()!!.indices) {
                                    // Only NullPointerException is caught for each line. A bad
                                    // number or a missing field 3 throws something else, which
                                    // ends the whole list build in the outer handler.
                                    try {
                                        val checkaddtitulo =
                                            getZapa()!![f].split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        if (checkaddtitulo[2].toInt() == getQuery()!!.getString(2).toInt()) {
                                            tempTitulo = if (checkaddtitulo.size > 4) "<b>" + checkaddtitulo[3] + "</b><br />" + checkaddtitulo[4] else "<b>" + checkaddtitulo[3] + "</b>"
                                        }
                                    } catch (e: NullPointerException) {
                                    }
                                }
                            }
                        } else {
                            try {
                                for (g in 0 until getQueryTitulos()!!.count) {
                                    getQueryTitulos()!!.moveToPosition(g)
                                    // Column 4 (textoadd) is appended as a second line only when
                                    // it is non-empty. The literal "\sc" is stripped from the
                                    // heading.
                                    if (getQueryTitulos()!!.getString(2).toInt() == getQuery()!!.getString(2).toInt()) if (getQueryTitulos()!!.getString(4).length > 0) tempTitulo = "<b>" + getQueryTitulos()!!.getString(3).replace("\\sc", "") + "</b><br />" + getQueryTitulos()!!.getString(4) else tempTitulo = "<b>" + getQueryTitulos()!!.getString(3).replace("\\sc", "") + "</b>"
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }

                    Log.v("Titulos 2", "$tempTitulo ")
                    likeText.titulo = tempTitulo
                    likeText.copyright = false
                    likeText.read = false
                    likeText.nvt = false
                    likeText.publicidade = false
                    likeText.audiocopy = false
                    likeText.corAccent = getAccentColor()
                    likeText.getBookmarkBack = (
                            AppUtils.getBookmarkBack(likeText.cores, getAppContext(this@NewPlanoTexto)))
                    likeText.getTextColor = (AppUtils.getTextColor(likeText.cores, getAppContext(this@NewPlanoTexto), getMode()))

                    val mutableListOf = getVerseList(this@NewPlanoTexto)!!
                    mutableListOf.add(likeText)

                }
                // The read item carries the reading-plan keys and is added even when the chapter
                // had no verses.
                val readText = VerseView()
                readText.read = true
                readText.copyright = false
                readText.audiocopy = false
                readText.cap = getChapter()
                readText.livro = getBook()
                readText.linguaBan = getLanguage()
                readText.readkey = getReadKey()
                readText.readtotalkey = getReadTotalKey()
                readText.readchapter = getReadChapter()
                readText.nvt = false
                readText.publicidade = false
                val readList = getVerseList(this@NewPlanoTexto)!!
                readList.add(readText)
                if (getLanguage()!!.contentEquals("nvt")) {
                    val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                    var text = "Adquira a versão física da NVT"
                    var readkey = "https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=YOUR_AFFILIATE_TAG"
                    // Remote values replace the defaults only when they are non-empty.
                    if (mFirebaseRemoteConfig.getString("nvttext").length != 0) {
                        text = mFirebaseRemoteConfig.getString("nvttext")
                    }
                    if (mFirebaseRemoteConfig.getString("nvtlink").length != 0) {
                        readkey = mFirebaseRemoteConfig.getString("nvtlink")
                    }
                    // A missing remote key yields 0, which becomes a font size of 0f.
                    val nvtTextSize = mFirebaseRemoteConfig.getLong("nvtTextSize")
                    val likeText = VerseView()
                    likeText.read = false
                    likeText.audiocopy = false
                    likeText.copyright = false
                    likeText.texto = text
                    likeText.textoHTML = b_2.a(likeText.texto, 0)
                    likeText.fonte = nvtTextSize.toFloat()
                    likeText.titulo = text
                    likeText.readkey = readkey
                    likeText.nvt = true
                    likeText.publicidade = false
                    val mutableListOf: MutableList<VerseView> = getVerseList(this@NewPlanoTexto)!!
                    mutableListOf.add(likeText)
                }
                // The ad item is added only when ads have not been removed and are enabled.
                if (!getRemoveAds() && getShowAds()) {
                    val likeText = VerseView()
                    likeText.read = false
                    likeText.audiocopy = false
                    likeText.copyright = false
                    likeText.nvt = false
                    likeText.publicidade = true
                    likeText.cap = getChapter()
                    likeText.livro = getBook()
                    likeText.linguaBan = getLanguage()
                    likeText.readkey = getReadKey()
                    likeText.readtotalkey = (getReadTotalKey())
                    likeText.readchapter = (getReadChapter())
                    val mutableListOf = getVerseList(this@NewPlanoTexto)!!
                    mutableListOf.add(likeText)
                }
                if (getLanguage()!!.contentEquals("ara")) {
                    val likeText = VerseView()
                    likeText.copyright = false
                    likeText.audiocopy = true
                    likeText.read = false
                    likeText.nvt = false
                    likeText.linguaBan = getLanguage()
                    likeText.publicidade = false
                    likeText.texto = (AppUtils.getAudioCopyright(getLanguage()!!, getAppContext(this@NewPlanoTexto)))
                    likeText.textoHTML = b_2.a(likeText.texto, 0)
                    val mutableListOf = getVerseList(this@NewPlanoTexto)!!
                    mutableListOf.add(likeText)
                }
                val likeText = VerseView()
                likeText.copyright = true
                likeText.audiocopy = false
                likeText.read = false
                likeText.nvt = false
                likeText.linguaBan = getLanguage()
                likeText.publicidade = false
                likeText.texto = (AppUtils.getCopyright(getLanguage()!!, getAppContext(this@NewPlanoTexto)))

                likeText.textoHTML = b_2.a(likeText.texto, 0)
                val mutableListOf = getVerseList(this@NewPlanoTexto)!!
                mutableListOf.add(likeText)
            } catch (e: Exception) {
                Log.v(getLogTag(), "VER 33 " + e.localizedMessage)
            }
            // This returns the same result whether or not loading failed, since failures are only
            // logged.
            return "Done!"
        }
    }

    companion object {
        private val DEFAULT_REQUEST_CODE: Int
        private val REQUEST_CODE_NOTES: Int

        fun getPlanId(): Int =
            language()

    }
}
