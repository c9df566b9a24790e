/*
 * Builds the "more" list from two parallel lists that share indexes: items for display and intents
 * for taps. onCreateView clears both, refills them through buildItems and gives the items to
 * NoteAdapter; the header and entry helpers always add to both lists together. A tap starts the
 * intent at that position or, on a header, smooth-scrolls the list. onResume sets the host's
 * toolbar title, options menu and progress bar when the host is YourAppMainActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.DisplayItem
import app.notes.NoteAdapter
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.academia.AcademiaMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario.DicionarioActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation

/**
 * The "mais" tab of both homes: section headers and the screens that the deep links of
 * YourAppMainActivity open, in NoteAdapter rows (R.layout.moremenu_item).
 */
class MoreMenuFragment : Fragment() {

    /**
     * items and intents must stay the same length and in matching order, since a tap position
     * indexes both.
     */
    private val items = ArrayList<DisplayItem>()
    private val intents = ArrayList<Intent?>()

    /**
     * A header has no icon, color -1 and a null intent, and the tap handler treats the null intent
     * as a header.
     */
    private fun header(title: Int) {
        items.add(DisplayItem(null, getString(title), null, -1))
        intents.add(null)
    }

    /**
     * color is passed through to NoteAdapter; within each section the entries alternate 0 and 1,
     * starting at 0.
     */
    private fun entry(icon: Int, title: Int, color: Int, intent: Intent) {
        items.add(DisplayItem(icon, getString(title), null, color))
        intents.add(intent)
    }

    private fun buildItems() {
        // requireContext throws when the fragment is not attached; buildItems is called only from
        // onCreateView, where the fragment is attached.
        val context = requireContext()
        header(R.string.more_estudo)
        entry(R.drawable.ic_icone_lampada, R.string.more_devocionais, 0, Intent(context, DevocionaisActivity::class.java))
        entry(R.drawable.ic_view_list_black_24dp, R.string.dicionario, 1, Intent(context, DicionarioActivity::class.java))
        entry(R.drawable.ic_grid_on_black_24dp, R.string.more_mapas, 0, Intent(context, MapaActivity::class.java))
        entry(R.drawable.ic_chrome_reader_mode_black_24dp, R.string.more_busca, 1, Intent(context, NewBuscaActivity::class.java))
        header(R.string.more_cursos)
        entry(R.drawable.ic_check_black_24dp, R.string.academia_menu, 0, Intent(context, AcademiaMainActivity::class.java))
        entry(R.drawable.ic_event_black_24dp, R.string.game_menu, 1, Intent(context, GameMainActivity::class.java))
        header(R.string.more_videos)
        // Only this entry carries an extra: "tipo" set to "profetizando" for
        // ProfetizandoMainActivity.
        entry(R.drawable.ic_music_note_black_24dp, R.string.more_profetizando, 0,
                Intent(context, ProfetizandoMainActivity::class.java).putExtra("tipo", "profetizando"))
        entry(R.drawable.ic_music_note_black_24dp, R.string.more_talmidim, 1, Intent(context, TalmidimActivityAnimation::class.java))
        header(R.string.more_loja)
        entry(R.drawable.ic_more_horiz_black_24dp, R.string.more_noads, 0, Intent(context, RemoveAdsActivity::class.java))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_more_menu, container, false)
        val list = rootView.findViewById<RecyclerView>(R.id.moreMenuList)
        val layoutManager = LinearLayoutManager(activity)
        list.layoutManager = layoutManager
        // Clearing first matters because onCreateView runs again whenever the view is recreated
        // while the fragment and its lists survive; without the clear, every row would appear
        // twice.
        items.clear()
        intents.clear()
        buildItems()
        // The rows come out as a header at 0, four study entries at 1-4, a header at 5, entries
        // 6-7, a header at 8, entries 9-10, a header at 11 and an entry at 12, for 13 rows in all.
        list.adapter = NoteAdapter(items, requireContext()) { _, position ->
            val intent = intents[position]
            if (intent != null) {
                startActivity(intent)
            } else {
                // A tapped header scrolls its section to the top of the list.
                val scroller = MoreMenuScroller(requireContext())
                // targetPosition must be set before startSmoothScroll, which reads it when the
                // scroll starts.
                scroller.targetPosition = position
                layoutManager.startSmoothScroll(scroller)
            }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        (activity as? YourAppMainActivity)?.let {
            it.updateToolbarTitle("  " + getString(R.string.more))
            it.refreshOptionsMenu()
            // This hides a progress bar that may still be showing from the tab switch.
            it.setProgressVisible(false)
        }
    }
}
