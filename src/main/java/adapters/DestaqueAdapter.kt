package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.CardItem2
import com.pelnevio.bibleoffline_pt_mulher.R

/**
 * Featured store cards: the item's comment as title and its link text as subtitle, as the
 * devotional cards show them. A tap gives the listener the item and its position.
 */
class DestaqueAdapter(
    private val items: MutableList<CardItem2>,
    private val context: Context,
    private val clickListener: (CardItem2, Int) -> Unit
) : RecyclerView.Adapter<DestaqueAdapter.DestaqueViewHolder>() {

    class DestaqueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.string_titulo)
        val subtitleText: TextView = itemView.findViewById(R.id.substring_titulo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DestaqueViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_card_devocionalnew, parent, false)
        return DestaqueViewHolder(view)
    }

    override fun onBindViewHolder(holder: DestaqueViewHolder, position: Int) {
        val item = items[position]
        holder.titleText.text = item.comment
        holder.subtitleText.text = item.link
        holder.itemView.setOnClickListener { clickListener(item, position) }
    }

    override fun getItemCount(): Int = items.size
}
