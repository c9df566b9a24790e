package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.VideoItem
import com.pelnevio.bibleoffline_pt_mulher.R
import com.squareup.picasso.Picasso

/**
 * Cards of lessons and videos: the cover image, the title and the list label, with a play icon
 * when the item plays. Items that are not open yet (viewAtivo false) are shown dimmed; the click
 * still goes to the listener, which decides.
 */
class LessonAdapter(
    private val items: ArrayList<VideoItem>,
    private val context: Context,
    private val clickListener: (VideoItem, Int) -> Unit
) : RecyclerView.Adapter<LessonAdapter.LessonViewHolder>() {

    class LessonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverImage: ImageView = itemView.findViewById(R.id.image_fundo)
        private val playIcon: ImageView = itemView.findViewById(R.id.image_icon)
        private val titleText: TextView = itemView.findViewById(R.id.string_titulo)
        private val labelText: TextView = itemView.findViewById(R.id.string_descricao)

        fun bind(item: VideoItem) {
            titleText.text = item.tituloLabel
            labelText.text = item.listLabel
            playIcon.visibility = if (item.playImage) View.VISIBLE else View.GONE
            if (!item.capaImageURL.isNullOrEmpty()) {
                Picasso.get().load(item.capaImageURL).into(coverImage)
            } else {
                Picasso.get().cancelRequest(coverImage)
                coverImage.setImageDrawable(null)
            }
            itemView.alpha = if (item.viewAtivo) 1f else 0.5f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.card_layout, parent, false)
        return LessonViewHolder(view)
    }

    override fun onBindViewHolder(holder: LessonViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        holder.itemView.setOnClickListener { clickListener(item, position) }
    }

    override fun getItemCount(): Int = items.size
}
