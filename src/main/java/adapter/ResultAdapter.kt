/*
 * Shows a list of strings as rows of R.layout.item, one TextView each, and passes taps to the
 * lambda given by the caller. The adapter keeps the caller's list itself rather than a copy, so
 * the caller must notify it after changing that list.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R

/**
 * One row of text per search result; a tap gives the listener the text and its position.
 */
class ResultAdapter(
    private val titles: MutableList<String>,
    private val context: Context,
    private val clickListener: (String, Int) -> Unit
) : RecyclerView.Adapter<ResultAdapter.ResultViewHolder>() {

    class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item, parent, false)
        return ResultViewHolder(view)
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        val title = titles[position]
        holder.text.text = title
        // The lambda keeps the title and position from this bind, and they are refreshed only when
        // the row is bound again.
        holder.itemView.setOnClickListener { clickListener(title, position) }
    }

    override fun getItemCount(): Int = titles.size
}
