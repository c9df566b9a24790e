package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.CourseInfo
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_pt_mulher.R
import com.squareup.picasso.Picasso

/**
 * Featured course cards: the plan cover of the course code, its title and subtitle. A tap gives
 * the listener the course and its title.
 */
class DestaqueAdapter(
    private val items: List<CourseInfo>,
    private val context: Context,
    private val clickListener: (CourseInfo?, String?) -> Unit
) : RecyclerView.Adapter<DestaqueAdapter.DestaqueViewHolder>() {

    private val imageBaseUrl = AppUtils.getBaseUrl()

    class DestaqueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val backgroundImage: ImageView = itemView.findViewById(R.id.image_fundo)
        val titleText: TextView = itemView.findViewById(R.id.string_titulo)
        val subtitleText: TextView = itemView.findViewById(R.id.substring_titulo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DestaqueViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_card_devocionalnew, parent, false)
        return DestaqueViewHolder(view)
    }

    override fun onBindViewHolder(holder: DestaqueViewHolder, position: Int) {
        val item = items[position]
        holder.titleText.text = item.title
        holder.subtitleText.text = item.subtitle
        // Courses are reading plans, so their cover is the plan image of the same code.
        Picasso.get().load(imageBaseUrl + "/drawable/" + item.cod + ".jpg")
            .placeholder(R.drawable.degrade_bgrey).error(R.drawable.degrade_bgrey)
            .into(holder.backgroundImage)
        holder.itemView.setOnClickListener { clickListener(item, item.title) }
    }

    override fun getItemCount(): Int = items.size
}
