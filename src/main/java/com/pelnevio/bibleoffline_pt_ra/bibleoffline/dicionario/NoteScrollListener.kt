/*
 * Keeps the letter header in step with the list: on each scroll it shows the group key of the
 * first visible entry, read from the activity's mNotesInfo by position.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario

import android.util.Log
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R

/**
 * Scroll listener that shows the letter group of the entry at the top of the list
 */
class NoteScrollListener(private val manager: LinearLayoutManager,
                              private val activity:DicionarioActivity) : RecyclerView.OnScrollListener() {


    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        try {
            // This is -1 when nothing is visible; the resulting index error, like an unset
            // mNotesInfo, is caught and logged.
            val primeiro = manager.findFirstVisibleItemPosition()
            activity.findViewById<TextView>(R.id.letterHeader).text = activity.mNotesInfo[primeiro].nota
        } catch (err: Exception) {
            Log.v("dicionario", err.localizedMessage)
        }
    }
}
