package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.backup.BackupManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.academia.AcademiaMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario.DicionarioActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.youtube.player.YouTubeIntents
import app.bible.model.ColorButton
import app.bible.model.VerseView
import app.bible.ui.AppUtils
import app.verse.adapter.VerseAdapter
import ids.ViewIds
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import com.pelnevio.bibleoffline_pt_mulher.R

class MainNewFragment : Fragment() {

    /**
     * Starts as "acf". Only "niv" and "apostolica" change how selection behaves here.
     */
    private var versionId: String? = "acf"
    lateinit var verseNumbers: Array<Int>
    private var isPurchased: Boolean? = null
    private var adView: AdView? = null
    private var interstitialAd: InterstitialAd? = null

    private var themeMode: Int? = null
    private lateinit var mainView: View
    private var container: ViewGroup? = null

    private var isLoading = false
    private var viewHolder: RecyclerView.a0_2? = null

    lateinit var audioService: AudioPlaybackService

    lateinit var contentLayout: LinearLayout

    private var coresText: String? = null
    private lateinit var scrollnotas: ScrollView
    private lateinit var textnotas: TextView
    private var verseCount = 0
    private var verses: List<VerseView>? = null
    private var verseAdapter: VerseAdapter? = null

    /**
     * Any exception in here ends the dispatch silently, leaving the remaining extras unhandled.
     */
    private fun handlePushIntent() {
        try {
            if (activity != null) {
                if (activity?.intent != null) {
                    val extras = activity?.intent?.extras
                    if (extras != null) {
                        Log.v("Push", extras.toString())
                        val classw = extras.getString("classw")
                        if (classw != null) {
                            Log.v("Push", classw)

                            // With the stored choice of 1, or no value stored, plan pushes go
                            // through the nav controller. Otherwise the bottom navigation item is
                            // selected so the bar stays in step.
                            val escolheuUsuario = prefs?.getInt("escolheumenu", 1) ?: 1
                            // The extra is removed before dispatch, so a later call on the same
                            // activity intent does not open the same screen again.
                            requireActivity().intent.removeExtra("classw")
                            if (classw.contentEquals("nivlivebuy")) {
                                if ("mulher" == "huaapp") {
                                    val urlColor = Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp")
                                    val classeURLC = Intent(activity, urlColor)
                                    startActivity(classeURLC)
                                } else {
                                    startActivity(Intent(activity, NivLiveBuyActivity::class.java))
                                }
                            } else if (classw.contentEquals("devocional")) {
                                startActivity(Intent(activity, DevocionaisActivity::class.java))
                            } else if (classw.contentEquals("mapa")) {
                                if ("mulher" == "huaapp") {
                                    val urlColor = Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaHuappActivity")
                                    val classeURLC = Intent(activity, urlColor)
                                    startActivity(classeURLC)
                                } else {
                                    startActivity(Intent(activity, MapaActivity::class.java))
                                }
                            } else if (classw.contentEquals("plano")) {
                                if (escolheuUsuario == 1) {
                                    NavHostFragment.findNavController(this).navigate(R.id.plano_menu)
                                } else {
                                    val bnv = activity?.findViewById<BottomNavigationView>(ViewIds.bottomNavigation)
                                    bnv?.selectedItemId = R.id.plano_menu
                                }
                            } else if (classw.contentEquals("newplano")) {
                                if (escolheuUsuario == 1) {
                                    NavHostFragment.findNavController(this).navigate(R.id.plano_menu)
                                } else {
                                    val bnv = activity?.findViewById<BottomNavigationView>(ViewIds.bottomNavigation)
                                    bnv?.selectedItemId = R.id.plano_menu
                                }
                            } else if (classw.contentEquals("newplanoapo")) {
                                if (escolheuUsuario == 1) {
                                    NavHostFragment.findNavController(this).navigate(R.id.plano_menu)
                                } else {
                                    val bnv = activity?.findViewById<BottomNavigationView>(ViewIds.bottomNavigation)
                                    bnv?.selectedItemId = R.id.plano_menu
                                }
                            } else if (classw.contentEquals("lang")) {
                                startActivity(Intent(activity, LangNewActivity::class.java))
                            } else if (classw.contentEquals("academia")) {
                                startActivity(Intent(activity, AcademiaMainActivity::class.java))
                            } else if (classw.contentEquals("bookmark")) {
                                startActivity(Intent(activity, CardBookmark::class.java))
                            } else if (classw.contentEquals("busca")) {
                                val intent = Intent(activity, NewBuscaActivity::class.java)
                                startActivity(intent)
                            } else if (classw.contentEquals("dicionario")) {
                                startActivity(Intent(activity, DicionarioActivity::class.java))
                            } else if (classw.contentEquals("cyrinex")) {
                            } else if (classw.contentEquals("notes")) {
                                startActivity(Intent(activity, CardNote::class.java))
                            } else if (classw.contentEquals("pesquisa") || classw.contentEquals("splitscreen")) {
                            } else if (classw.contentEquals("land")) {
                                startActivity(Intent(activity, SubApostolicaActivity::class.java))
                            } else if (classw.contentEquals("meusplanos")) {
                            } else if (classw.contentEquals("oracaoapostolica")) {
                                startActivity(Intent(activity, OracaoAPOActivity::class.java))
                            } else if (classw.contentEquals("inbox")) {
                                startActivity(Intent(activity, InboxMainActivity::class.java))
                            } else if (classw.contentEquals("webview")) {
                                val urlc = extras.getString("urlw")
                                val urltitle = extras.getString("titlew")

                                if (urlc != null && activity != null) {
                                    // For deep links the activity's own intent is reused with the
                                    // URL as its data. The push extras are stripped first so the
                                    // relaunched activity does not fall back into this branch,
                                    // then the activity finishes and restarts with no animation.
                                    if (urlc.contains("deeplink.example")) {
                                        val intent = requireActivity().intent
                                        intent?.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                        intent?.data = Uri.parse(urlc)
                                        requireActivity().intent.removeExtra("classw")
                                        requireActivity().intent.removeExtra("urlw")
                                        requireActivity().intent.removeExtra("titlew")
                                        activity?.finish()
                                        startActivity(intent)

                                    } else {
                                        if (urlc.contains("youtu.be")) {
                                            val videoId = urlc.substringAfterLast("/")
                                            val intent = YouTubeIntents.createPlayVideoIntent(activity, videoId)
                                            // Both a missing player app and any other launch
                                            // failure fall back to opening the link itself.
                                            try {
                                                startActivity(intent)
                                            } catch (ex: ActivityNotFoundException) {
                                                AppUtils.openLinkFallback(activity, urlc, urltitle)
                                            } catch (ex: Exception) {
                                                AppUtils.openLinkFallback(activity, urlc, urltitle)
                                            }
                                        } else {
                                            AppUtils.openLinkFallback(activity, urlc, urltitle)
                                        }
                                    }
                                }
                            } else if (classw.contentEquals("games")) {
                                startActivity(Intent(activity, GameMainActivity::class.java))
                            } else if (classw.contentEquals("profetizando")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                intent.putExtra("tipo", "profetizando")
                                startActivity(intent)
                            } else if (classw.contentEquals("talmidim")) {
                                val intent = Intent(activity, TalmidimActivityAnimation::class.java)
                                startActivity(intent)
                            } else if (classw.contentEquals("miaf")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                intent.putExtra("tipo", "miaf")
                                startActivity(intent)
                            } else if (classw.contentEquals("lumo")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                intent.putExtra("tipo", "lumo")
                                startActivity(intent)
                            } else if (classw.contentEquals("nmm")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                intent.putExtra("tipo", "tab_devocionais_nmn_1")
                                startActivity(intent)
                            }
                        } else {
                            // With no classw, the extras are read as a verse reference: livrow for
                            // the book, capw for the chapter and verw for the verse.
                            val livrow = extras.getString("livrow")
                            if (livrow != null) {
                                bookName = AppUtils.getBookName(livrow)
                                requireActivity().intent.removeExtra("livrow")
                            }
                            val capw = extras.getString("capw")
                            if (capw != null) {
                                // Only digits and dots are kept, so "cap 12" becomes "12". If
                                // nothing is left, or a dot remains as in "3.1", Integer.valueOf
                                // throws and the outer catch drops the rest of the push.
                                val tempcap = Regex("[^\\d.]").replace(capw, "")
                                chapter = Integer.valueOf(tempcap)
                                requireActivity().intent.removeExtra("capw")
                            }
                            val verw = extras.getString("verw")
                            if (verw != null) {
                                isLoading = true
                                val tempver = Regex("[^\\d.]").replace(verw, "")
                                currentVerseNumber = Integer.valueOf(tempver)
                                requireActivity().intent.removeExtra("verw")
                                // Verse, chapter and book are written with commit, which is
                                // synchronous, before navigating to the bible screen. If capw or
                                // livrow were absent, the chapter and book saved here are the ones
                                // already held.
                                prefsEditor?.putInt("ver", currentVerseNumber)
                                prefsEditor?.putInt("cap", chapter)
                                prefsEditor?.putString("livro", bookName)
                                prefsEditor?.commit()
                                backupManager?.dataChanged()
                                NavHostFragment.findNavController(this).navigate(R.id.biblia_menu)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Toggles radif[position] between 1 and 0. While a verse is selected it shows the selection
     * colour, and its saved highlight is reapplied on deselect.
     */
    private fun toggleVerseSelection(position: Int) {
        Log.d("Pergunta", "Cheguei no inicio 0")
        try {
            Log.d("Pergunta", "Cheguei no inicio")
            requireActivity().invalidateOptionsMenu()
            if (position <= verseCount) {
                if (radif[position] == 1) {
                    // Verse is currently selected - deselect it
                    if (versionId!!.contentEquals("niv")) {
                        // For niv, verses that have notes swap their note text: noteNames while
                        // selected and notifications while not.
                        if (noteCounts[position]!! > 0) {
                            verses!![position].noti = notifications[position]
                            verses!![position].notiHTML = HtmlCompat.fromHtml(notifications[position].toString(), 0)
                        }
                    }
                    // Highlight key is "cores_<bookKey>_<chapter>_<verse>", with the verse
                    // 1-based. Position 0 in chapter 3 reads "cores_<bookKey>_3_1". An empty
                    // result means no saved highlight.
                    coresText = prefs!!.getString(
                        "cores_" + AppUtils.bookKey(bookName) + "_" + chapter + "_" + (position + 1), ""
                    )
                    verses!![position].cores = coresText
                    verses!![position].getBookmarkBack = AppUtils.coresColor(coresText, context)
                    verses!![position].getTextColor = AppUtils.textColorFor(coresText, context, themeMode)
                    radif[position] = 0
                } else {
                    // Verse is not selected - select it
                    radif[position] = 1
                    if (versionId!!.contentEquals("niv")) {
                        if (noteCounts[position]!! > 0) {
                            verses!![position].noti = noteNames[position]
                            verses!![position].notiHTML = HtmlCompat.fromHtml(noteNames[position].toString(), 0)
                        }
                    }
                    if (versionId!!.contentEquals("apostolica")) {
                        if (AppUtils.isBookAvailable(bookName, isPurchased)) {
                            textnotas.text = apoNotes[position]
                        } else {
                            textnotas.text = getString(R.string.apobuydialogtext) + "\n"
                        }
                        // The notes pane starts at the top for each newly selected verse. It is
                        // hidden when this verse has no note, but nothing here makes it visible
                        // again.
                        scrollnotas.scrollTo(0, 0)
                        if (apoNotes[position] == null) {
                            scrollnotas.visibility = View.INVISIBLE
                        }
                    }
                    showNavigationFor(position)
                    coresText = prefs!!.getString(
                        "cores_" + AppUtils.bookKey(bookName) + "_" + chapter + "_" + (position + 1), ""
                    )
                    // Marks as selected only the colour button whose colour equals this verse's
                    // saved highlight, so the picker opens on the current colour.
                    for (i in 0 until verseItems.size) {
                        val colorButton = verseItems[i]
                        if (colorButton != null) {
                            val corpadrao = AppUtils.coresColor(coresText, activity)
                            val corbool = (colorButton.getIntCor() == corpadrao)
                            colorButton.setSelButton(corbool)
                        }
                    }
                    (mainView.findViewById<View>(ViewIds.colorList) as RecyclerView).adapter?.notifyDataSetChanged()
                    // "cinza" replaces the saved colour only in memory. The stored key is
                    // untouched and is read back when the verse is deselected.
                    verses!![position].cores = "cinza"
                    verses!![position].getBookmarkBack = AppUtils.coresColor(verses!![position].cores, context)
                    verses!![position].getTextColor = AppUtils.textColorFor(verses!![position].cores, context, themeMode)
                }
            }
            verseAdapter!!.notifyDataSetChanged()
            // Reset UI if no verses are selected
            var anySelected = false
            // After every toggle, all positions are checked. Once none is selected, the panels go
            // back to their idle state.
            for (i in 0 until verseCount) {
                if (radif[i] == 1) {
                    anySelected = true
                }
            }
            if (!anySelected) {
                resetPanels()
            }
            Log.d("Pergunta", "Cheguei no final")
        } catch (e: Exception) {
            Log.d("Pergunta", "Error pos = " + e.localizedMessage)

        }
    }

    private var verseItems = ArrayList<ColorButton?>()
    private var prefsEditor: SharedPreferences.Editor? = null
    private var chapter = 1
    private var bookName: String? = null
    private var context: Context? = null

    private var currentVerseNumber = 1

    private fun setupAdapter() {
        // Each call builds a new adapter over the current verses list and attaches the selection
        // listener before it is set on the list.
        verseAdapter = VerseAdapter(verses, activity)
        verseAdapter?.setListener(VerseSelectListener(this))
        mainView.findViewById<RecyclerView>(ViewIds.verseList).adapter = verseAdapter
    }

    private var backupManager: BackupManager? = null

    /**
     * i is scaled by 1/1000 into the units of ss, e.g. 12500 becomes 12.5. The first entry of ss
     * greater than that value is taken as the current verse.
     */
    private fun scrollToAudioVerse(ss: Array<String>, i: Int) {
        val v = i * 0.001

        try {
            for (pos in ss.indices) {
                val tnum = ss[pos].toDouble()
                if (v < tnum) {
                    if (pos < ss.size) {
                        // Only the first matching entry is handled. If that verse is hidden
                        // (GONE), it is still flagged in radif but the audio bar and scroll are
                        // left as they were.
                        radif[pos] = 1
                        if (verses!![pos].visibilidade != View.GONE) {
                            for (z in 0 until verseCount) {
                                // Exactly one row shows the audio bar; every other row is set
                                // INVISIBLE rather than GONE, so row heights do not change.
                                verses!![z].audiobar = if (z == pos) View.VISIBLE else View.INVISIBLE

                            }
                            verseAdapter!!.notifyDataSetChanged()
                            // The list only scrolls when the verse is off screen, and the scroll
                            // is posted back to the UI thread.
                            if (!isItemVisible(pos)) {
                                doAsync {
                                    uiThread {
                                        mainView.findViewById<RecyclerView>(ViewIds.verseList).scrollToPosition(pos)
                                    }
                                }
                            }
                            return
                        }
                    }
                    return
                }
            }
        } catch (e: Exception) {
            Log.v("audioscroll", e.localizedMessage)
        }
    }

    private var prefs: SharedPreferences? = null
    private var pendingFlag: Boolean? = null

    /**
     * Returns the screen to the state with no verse selected: colour panel hidden, apostolica
     * notes hidden, and the volume and fabAva buttons shown again.
     */
    private fun resetPanels() {


        coresLayout.visibility = View.GONE

        if (versionId!!.contentEquals("apostolica")) {
            scrollnotas.visibility = View.GONE
        }

        // show() is called only when the button is GONE, so a button already visible is not
        // animated again.
        if (fabVolume.visibility == View.GONE) {
            fabVolume.show()
            fabVolume.isClickable = true
        }

        if (fabAva.visibility == View.GONE) {
            fabAva.show()
            fabAva.isClickable = true
        }

        updateFabVisibility(true);


        refreshVerseState()
    }

    /**
     * Returns 0 when the verse list's layout manager is not a GridLayoutManager or the lookup
     * throws.
     */
    private fun getSpanCount(): Int {
        return try {
            val layoutManager = mainView.findViewById<RecyclerView>(ViewIds.verseList).layoutManager
            val gridLayoutManager = layoutManager as GridLayoutManager
            gridLayoutManager.Y1()
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Forwards verse clicks to the fragment, holding a strong reference to it for as long as the
     * adapter keeps this listener.
     */
    internal class VerseSelectListener(private val fragment: MainNewFragment) : VerseAdapter.VerseListener {
        override fun onVerseClicked(position: Int) {
            fragment.toggleVerseSelection(position)
        }
    }
}
