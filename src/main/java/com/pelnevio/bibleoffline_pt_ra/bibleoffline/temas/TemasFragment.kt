package com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.ChapterProgress
import app.bible.ui.TopicAdapter
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity

/**
 * The "temas" tab of both homes: the Bible topics of R.array.temas ("Título|verses", verses as
 * TemasInsideActivity reads them: "livro_capítulo_versículo[-fim]" joined by "@"). A tap opens
 * TemasInsideActivity through TopicAdapter.
 */
class TemasFragment : Fragment() {

    private fun buildTopics(): List<ChapterProgress> {
        val topics = ArrayList<ChapterProgress>()
        for (entry in resources.getStringArray(R.array.temas)) {
            val parts = entry.split("|")
            val topic = ChapterProgress()
            topic.title = parts[0]
            topic.nota = parts[0].substring(0, 1)
            topic.verses = parts[1]
            topics.add(topic)
        }
        return topics
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_temas, container, false)
        val list = rootView.findViewById<RecyclerView>(R.id.temasList)
        val layoutManager = LinearLayoutManager(activity)
        list.layoutManager = layoutManager
        list.addItemDecoration(DividerItemDecoration(activity, layoutManager.orientation))
        list.adapter = TopicAdapter(buildTopics(), requireContext())
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Both homes (the drawer home extends YourAppMainActivity) show the tab's title and hide
        // the progress bar that the navigation showed.
        (activity as? YourAppMainActivity)?.let {
            it.updateToolbarTitle("  " + getString(R.string.temas))
            it.refreshOptionsMenu()
            it.setProgressVisible(false)
        }
    }
}
