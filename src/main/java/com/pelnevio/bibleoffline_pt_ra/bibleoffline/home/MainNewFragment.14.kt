package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import app.bible.model.VerseView
import app.bible.ui.AppUtils
import app.bible.ui.AssetLineReader
import java.io.IOException

class MainNewFragment : Fragment() {

	private var viewHolder: RecyclerView.a0_2? = null
	private var flagSet: Boolean? = null
	lateinit var ordem: Array<Int?>
	private var context: Context? = null
	private lateinit var backupManager: BackupManager

	private var container: ViewGroup? = null

	private val handler = Handler()

	lateinit var contentLayout: LinearLayout	//Identificar Layout

	private var mInterstitialAd: InterstitialAd? = null
	private var adChance: Int = 0

	inner class SubscribeClickListener : View.OnClickListener {
		override fun onClick(view: View) {
			val intent = Intent(view.context, com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity::class.java)
			view.context.startActivity(intent)
		}
	}

	private var isLoaded = false

	lateinit var menuItem: MenuItem

	inner class BackgroundLoadTask : AsyncTask<Void, Void, String>() {

		override fun doInBackground(vararg params: Void?): String {
			Log.v(TAG, "CarregaBanco doInBackground")
			try {
				Log.v(TAG, "onCreateView 1 Antes DB")
				if(versionId!!.contentEquals("apostolica")){
					notesDb = ApostolicaDbHelper(context)
					try {
                        notesDb!!.ensureDatabase()
                    } catch (e: IOException) {
                        // do nothing
                    }
					try {
                        notesDb!!.openDatabase()
                    } catch (sqle: SQLException) {
                        // do nothing
                    }
				} else	{
					bibleDb = BibleDbHelper(context)
					try {
						// ensure database creation
						bibleDb!!.ensureDatabase()
					} catch (e: IOException) {
						// Error is not an Exception, so this escapes every catch in this method
						// and ends doInBackground.
						throw Error("Unable to create database")
					}

					try {
						bibleDb!!.openDatabase()
					} catch (sqle: SQLException) {
						throw sqle
					}

				}

				// The helper above was chosen from versionId as it stood on entry. From here on,
				// the queries use the value reread from preferences.
				versionId = mPreferences!!.getString("versaob", getString(R.string.versaob)).toString()

				Log.v(TAG, "lingua: $versionId")


				try {
					val mDb: SQLiteDatabase = if (versionId!!.contentEquals("apostolica")){
						notesDb!!.writableDatabase
					}	else {
						bibleDb!!.writableDatabase
					}
					if (versionId.contentEquals("ntlh") or versionId.contentEquals("msgpt") ) {
						// Obtem o cursor apontando para os versiculos
						verseCursor = mDb.query(
							"bible",
							arrayOf(
								"livro",
								"capitulo",
								"versiculo",
								"texto",
								"rver"
							),
							"livro = ? and capitulo = ? order by versiculo",
							arrayOf(bookId.toString(), chapter.toString()), null, null, null
						)
					} else {
						// Obtem o cursor apontando para os versiculos
						verseCursor = mDb.query(
							"bible",
							arrayOf(
								"livro",
								"capitulo",
								"versiculo",
								"texto"
							),
							"livro = ? and capitulo = ? order by versiculo",
							arrayOf(bookId.toString(), chapter.toString()), null, null, null
						)
					}

					// "group by capitulo" yields one row per chapter, so count is the chapter
					// total, e.g. 50 for a 50-chapter book.
					val tCursor4 = mDb.query(
						"bible",
						arrayOf("livro", "capitulo", "versiculo", "texto"),
						"livro = ? group by capitulo",
						arrayOf(AppUtils.bookNameAt((lastChapter!! - 1)).toString()), null, null, null
					)

					selectedIndex = (tCursor4.count)

					val tCursor5 = mDb.query(
						"bible",
						arrayOf("livro", "capitulo", "versiculo", "texto"),
						"livro = ? group by capitulo",
						arrayOf(bookId.toString()), null, null, null
					)
					selectedItem = (tCursor5.count)

					tCursor4.close()
					tCursor5.close()

					isAdReady = false

					val whereClause = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'titulos'"
					val tCursor3 = mDb.rawQuery(whereClause, null)
					// isAdReady becomes true only when a table named titulos exists in this
					// database.
					if (tCursor3 != null) {
						if (tCursor3.count > 0) {
							tCursor3.close()
							isAdReady = true
						}
						tCursor3.close()
					}

					if (subscribed!!) {
						noteCursor = mDb.query(
							"titulos",
							arrayOf(
								"livro",
								"capitulo",
								"versiculo",
								"texto",
								"textoadd"
							),
							"livro = ? and capitulo = ?",
							arrayOf(bookId.toString(), chapter.toString()), null, null, null
						)
					} else if (versionId.contentEquals("acf") or versionId.contentEquals("portuguese") or versionId!!.contentEquals("kja") or versionId!!.contentEquals("ptrecebida") or versionId!!.contentEquals("ptantiga") or versionId!!.contains("sqlite") or versionId!!.contains("ntlh") or versionId!!.contains("nvipt") or versionId!!.contains("nvt") or versionId!!.contains("arc")) {
						// Only asset lines that start with "<bookId>@<chapter>@" are returned.
						// They are parsed at the title step below.
						verseStrings = AssetLineReader.readMatchingLines(context!!, bookId + "@" + chapter + "@", "3")
					}

				} catch (e: SQLException) {
					if (versionId!!.contentEquals("apostolica")) {
						try { notesDb!!.prepareDatabase() } catch (ioe: IOException) { /* do nothing */ }
					}	else	{
						try { bibleDb!!.prepareDatabase() } catch (ioe: IOException) { /* do nothing */ }
					}

					// The rethrown exception lands in the outer catch, so the arrays below and
					// invokeUpdateView are skipped for this load.
					throw e
				}


				// pickerValue falls back to 1 when verseNumber is below 1 or past the chapter end,
				// e.g. 40 in a 31-verse chapter.
				if (verseNumber >= 1){
					if (verseNumber > verseCursor!!.count){
						pickerValue = 1
					}
				}
				else	{
					pickerValue = 1
				}

				// These arrays are indexed by cursor position, so each one holds exactly one slot
				// per verse row.
				versesOnly = Array<String?>(verseCursor!!.count) { null }
				verseNumbers = Array<String?>(verseCursor!!.count) { null }
				radif = IntArray(verseCursor!!.count)
				ordem = Array<Int?>(verseCursor!!.count) { null }

				invokeUpdateView()

			} catch (e: Exception) {
				// do nothing
			}


			var notiTp = ""
			val notc = "&#128172;"

			try {
				if (versionId!!.contentEquals("niv")) {
					for (i in 0 until verseCursor!!.count) {
						verseCursor!!.moveToPosition(i)
						val scriptureNiv: String = verseCursor!!.getString(3)
						// The note count is the number of <n> markers: "a<n>x</n>b<n>y</n>" splits
						// into 3 pieces, giving 2.
						val nivArr = Regex("<n>").split(scriptureNiv, 0).toTypedArray()
						noteCounts[i] = nivArr.size - 1
					}
				}

				val versonNumber = verseCursor!!.count
				var i = 0
				while (i < versonNumber) {

					radif[i] = 0
					verseCursor!!.moveToPosition(i)

					// Usa a VerseView como layout para cada versiculo
					val vers = VerseView()
					vers.versiculo = verseCursor!!.getString(2)
					val scriptures = verseCursor!!.getString(3)

					vers.texto = scriptures
					vers.textoHTML = HtmlCompat.fromHtml(scriptures, 0)

					vers.tyfontes = typefaces[currentIndex]
					vers.modo = searchId
					vers.audiobar = 4
					vers.fonte = playbackSpeed
					vers.cap = chapter
					vers.livro = bookId
					vers.linguaBan = versionId
					vers.visibilidade = 0
					var shrfsp: SharedPreferences?

					if (versionId!!.contentEquals("apostolica") and (i == 0)) {
						vers.personagens = isAutoPlay
						vers.estudos = isAdShown
						vers.ofertas = isPlaying2
						vers.tup = tupLayout
					}

					// cores -> Fundo e Letras
					shrfsp = mPreferences
					// Keys take the form cores_<bookNumber>_<chapter>_<verse>. A verse with no
					// stored value gets "".
					vers.cores = shrfsp!!.getString(
						"cores_" + AppUtils.bookNumber(bookId) + "_" + chapter + "_" + verseCursor!!.getString(2),
						""
					)
					// anotacao
					shrfsp = mPreferences
					vers.anotacoes = shrfsp!!.getString(
						"anotacoes_" + AppUtils.bookNumber(bookId) + "_" + chapter + "_" + verseCursor!!.getString(2),
						""
					)

					// Notification
					if (versionId.contentEquals("niv")) {
						val nivArr = Regex("<n>").split(verseCursor!!.getString(3), 0).toTypedArray()
						noteCounts[i] = nivArr.size - 1
						vers.notc = noteCounts[i]
						// Inline notes become bold braces: "<n>x</n>" turns into "<b>{ x }</b>".
						val replacement1 = Regex("<n>").replace(
							verseCursor!!.getString(3).replace("\ufffd", "à").replace("{~}", ""), "<b>{ "
						)
						val replacement2 = Regex("</n>").replace(replacement1, " }</b>")
						noteNames[i] = "&nbsp&nbsp&nbsp&nbsp<small><b>" + verseCursor!!.getString(2) + "</b></small> " + replacement2

						// The lookarounds replace only the text between the tags and keep <n> and
						// </n>, so "a<n>x</n>" becomes "a<n>" + notc + "</n>".
						val replacement3 = Regex("(?<=<n>).*?(?=</n>)").replace(
							verseCursor!!.getString(3).replace("\ufffd", "à").replace("{~}", ""), notc
						)
						notifications[i] = "&nbsp&nbsp&nbsp&nbsp<small><b>" + verseCursor!!.getString(2) + "</b></small> " + replacement3
					}

					vers.rver = verseCursor!!.getString(2)
					if (versionId.contentEquals("ntlh") or versionId.contentEquals("msgpt") ){
						// Column 4 exists only in the five-column query used for ntlh and msgpt.
						vers.rver = verseCursor!!.getString(4)
					}

					if (versionId.contentEquals("niv") && noteCounts[i]!! > 0) {
						vers.noti = notifications[i]
						vers.notiHTML = HtmlCompat.fromHtml(vers.noti, 0)
					} else if (versionId.contentEquals("apostolica")) {
                        // The marker is appended only when this verse has an entry in apoNotes.
                        notiTp = if (apoNotes[i] != null) notc else ""

                        val noti = "&nbsp&nbsp&nbsp&nbsp<small><b>" + vers.rver + "</b></small> " +
								Regex("(?<=<n>).*?(?=</n>)").replace(verseCursor!!.getString(3).replace("\ufffd", "à").replace("""{~}""", ""), "") + notiTp
						// When syncEnabled is set, <J> spans are rendered as coloured font tags.
						if (syncEnabled!!) {
							vers.noti = noti.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
							vers.notiHTML = HtmlCompat.fromHtml(vers.noti, 0)
						} else {
							vers.noti = noti
							vers.notiHTML = HtmlCompat.fromHtml(noti, 0)
						}

					} else {
                        var noti = "&nbsp&nbsp&nbsp&nbsp<small><b>" + vers.rver + "</b></small> " +
								Regex("(?<=<n>).*?(?=</n>)").replace(verseCursor!!.getString(3).replace("\ufffd", "à").replace("""{~}""", ""), "")
						if (syncEnabled!!) {
							noti = noti.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
						}
						if (versionId.contentEquals("ntlh") or versionId.contentEquals("msgpt") ) {
							vers.noti = noti.replace("\n", "<br />")
							vers.notiHTML = HtmlCompat.fromHtml(vers.noti, 0)
							// A verse with empty text is hidden, since 8 is the value of
							// View.GONE.
							if (verseCursor!!.getString(3).isEmpty()) {
								vers.visibilidade = 8
							}
						} else {
							vers.noti = noti
							vers.notiHTML = HtmlCompat.fromHtml(noti, 0)
						}
					}

					// Preenche o campo titulo do versiculo com os dados do cursor
					var num2 = ""

					Log.v("Titulos", "${subscribed!!} ")
					// Titles are looked up only while verseCount is 0; otherwise every titulo
					// stays "".
					if (verseCount == 0) {

						if (subscribed!!) {
							// an error ends the search and keeps the title found so far
							try {
								for (k in 0 until noteCursor!!.count) {
									noteCursor!!.moveToPosition(k)
									// The loop does not break, so when several rows carry this
									// verse number, the last one wins.
									if (noteCursor!!.getString(2).toInt() == verseCursor!!.getString(2).toInt()) {
										if (noteCursor!!.getString(4).isNotEmpty()) {
											// This is a plain string replace that removes the
											// literal text \sc, not a regex.
											num2 =  "<b>" + noteCursor!!.getString(3).replace("\\sc", "") + "</b><br />" + noteCursor!!.getString(4)
										} else	{
											num2 =  "<b>" + noteCursor!!.getString(3).replace("\\sc", "") + "</b>"
										}
									}
								}
							} catch (e: Exception) {
								//nothing
							}
						} else if (verseStrings != null) {
							for (j in verseStrings!!) {

								try {
									val splitResult = Regex("@").split(j, 0)

									fun rUI(len: Int): List<String> {
										if (len == 0) return emptyList()
										val iterator: ListIterator<String> = splitResult.listIterator(splitResult.size)
										while (iterator.hasPrevious()) {
											// Trailing empty fields are dropped, so
											// "1@2@3@Title@@" splits into [1, 2, 3, Title, "", ""]
											// and is cut to 4 items. Only a non-empty fifth field
											// makes the size greater than 4.
											if (iterator.previous().isNotEmpty()) return splitResult.take(iterator.nextIndex() + 1)
										}
										return emptyList()
									}

									val haveBookmark2 = rUI(splitResult.size)

									val bookmarkRead = haveBookmark2.toTypedArray()
									// Field 2 holds the verse number. Both sides are compared as
									// Ints, so "05" matches verse 5.
									if (bookmarkRead[2].toInt() == verseCursor!!.getString(2).toInt()) {
										if (bookmarkRead.size > 4) {
											num2 =  "<b>" + bookmarkRead[3] + "</b><br />" + bookmarkRead[4]
										} else {
											num2 =  "<b>" + bookmarkRead[3] + "</b>"
										}
									}

								} catch (n: NullPointerException) {
									// nothing
								}
							}
						}
					}

					Log.v("Titulos 2", "$num2 ")
					vers.titulo = num2

					vers.copyright = false
					vers.read = false
					vers.nvt = false
					vers.publicidade = false
					vers.audiocopy = false
					vers.corAccent = versePos
					vers.getBookmarkBack = AppUtils.bookmarkColor(vers.cores, context)
					vers.getTextColor = AppUtils.textColor(vers.cores, context, searchId)
					verseList!!.add(vers)


					i++
				}

				// Usa a VerseView como layout para cada versiculo
				val vers = VerseView()
				vers.read = true
				vers.copyright = false
				vers.audiocopy = false

				vers.cap = chapter
				vers.livro = bookId
				vers.linguaBan = versionId
				vers.readkey = readKey
				vers.readtotalkey = readTotalKey
				vers.readchapter = isPlaying

				vers.nvt = false
				vers.publicidade = false

				// Preenche a lista
				verseList!!.add(vers)

				if (versionId.contentEquals("nvt")) {
					val fbRC = FirebaseRemoteConfig.getInstance()
					var nvttext = "Adquira a versão física da NVT"
					var nvtlink = "https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=AFFILIATE_TAG"
					// Each remote config value replaces its default only when it is non-empty.
					if (fbRC.getString("nvttext").isNotEmpty()) {
						nvttext = fbRC.getString("nvttext")
					}
					if (fbRC.getString("nvtlink").isNotEmpty()) {
						nvtlink = fbRC.getString("nvtlink")
					}

					val fbNvtSize = fbRC.getLong("nvtTextSize")

					val versNVT = VerseView()
					versNVT.read = false
					versNVT.audiocopy = false
					versNVT.copyright = false
					versNVT.texto = nvttext
					versNVT.textoHTML = HtmlCompat.fromHtml(nvttext, 0)
					versNVT.fonte = fbNvtSize.toFloat()
					versNVT.titulo = nvttext
					versNVT.readkey = nvtlink
					versNVT.nvt = true
					versNVT.publicidade = false
					// Preenche a lista
					verseList!!.add(versNVT)

				}


				// The ad row is added only when ads are enabled and isReady is set.
				if (!adsDisabled) {
					if (isReady) {
						// Usa a VerseView como layout para cada versiculo
						val vers = VerseView()
						vers.read = false
						vers.audiocopy = false
						vers.copyright = false
						vers.nvt = false
						vers.publicidade = true

						vers.cap = chapter
						vers.livro = bookId
						vers.linguaBan = versionId
						vers.readkey = readKey
						vers.readtotalkey = readTotalKey
						vers.readchapter = isPlaying
						vers.estudos = false

						// Preenche a lista
						verseList!!.add(vers)
					}
				}


				if (versionId.contentEquals("ara")) {
					// Usa a VerseView como layout para cada versiculo
					val vers = VerseView()
					vers.copyright = false
					vers.audiocopy = true
					vers.read = false
					vers.nvt = false
					vers.linguaBan = versionId
					vers.publicidade = false
					vers.texto =
						AppUtils.loadBibleFile(versionId, context)
					vers.textoHTML = HtmlCompat.fromHtml(vers.texto, 0)

					// Preenche a lista
					verseList!!.add(vers)
				}

				// Usa a VerseView como layout para cada versiculo
				val versCopyright = VerseView()
				versCopyright.copyright = true
				versCopyright.audiocopy = false
				versCopyright.read = false
				versCopyright.nvt = false
				versCopyright.linguaBan = versionId
				versCopyright.publicidade = false
				versCopyright.texto =
					AppUtils.loadBibleFileBy(versionId, context)
				versCopyright.textoHTML = HtmlCompat.fromHtml(versCopyright.texto, 0)

				// Preenche a lista
				verseList!!.add(versCopyright)

			} catch (e: Exception) {
				// nothing
			}
			// The result is "Done!" whether or not the steps above failed.
			return "Done!"
		}
	}

	companion object {
		private val TAG = MainNewFragment::class.java.simpleName
	}


}
