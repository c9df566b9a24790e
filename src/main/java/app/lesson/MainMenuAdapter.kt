/*
 * Binds a list of CardItem menu entries to salmain_item rows, each showing a title and a vector
 * icon tinted with the theme's colorAccent. onBindViewHolder attaches the click listener to the
 * row's menu_layout, and the listener receives the item together with its adapter position.
 */
package app.lesson

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.pelnevio.bibleoffline_pt_mulher.R
import app.bible.model.CardItem
import app.bible.ui.AppUtils

class MainMenuAdapter(private val items:List<CardItem>,
                      private val context: Context,
                      private val clickListener: (item: CardItem, index: Int) -> Unit): RecyclerView
.Adapter<MainMenuAdapter.MenuViewHolder>() {

    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * Both views are looked up on every bind; a null imageInt clears the icon because
         * setImageDrawable then receives null.
         */
        fun bind(aItem: CardItem){
            val mText = itemView.findViewById<TextView>(R.id.menu_title)
            val mImage = itemView.findViewById<ImageView>(R.id.menu_icon)
            val resources = itemView.context.resources
            val theme = itemView.context.theme
            mImage.setImageDrawable(aItem.imageInt?.let { VectorDrawableCompat.create(resources, it, theme) })
            // With SRC_IN the icon's own colours are replaced by the accent colour while its shape
            // is kept.
            mImage.setColorFilter(AppUtils.getThemeColor(
                                  itemView.context,
                                 me.zhanghai.android.materialprogressbar.R.attr.colorAccent), PorterDuff.Mode.SRC_IN)
            mText.text = aItem.titleLabel
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.salmain_item, parent, false)
        return MenuViewHolder(v)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val item = items[position]
        // The listener is replaced on each bind, so a recycled row always reports the item and
        // position it currently shows.
        holder.itemView.findViewById<LinearLayout>(R.id.menu_layout).setOnClickListener { clickListener(item, position) }
        holder.bind(item)
    }

}
