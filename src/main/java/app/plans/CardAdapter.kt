/*
 * Shows a list of CardModel entries as cards, each with a title, a button text and an image that
 * Picasso loads from a URL built from AppUtils.getBaseUrl() and the item's namecod.
 * onCreateViewHolder inflates a row, and onBindViewHolder fills it and connects the card's tap to
 * the constructor's callback with the item and its position. setItems swaps in a new list and
 * redraws every row; getItems returns the list currently held.
 */
package app.plans

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.pelnevio.bibleoffline_pt_mulher.R
import com.squareup.picasso.Picasso

import app.bible.model.CardModel
import app.bible.ui.AppUtils

class CardAdapter(
	private var items: List<CardModel>,
	private val context: Context,
	private val clickListener: (CardModel, Int) -> Unit
) : RecyclerView.Adapter<CardAdapter.CardViewHolder>() {

	/**
	 * Stores the caller's list reference as the adapter's data, then calls notifyDataSetChanged so
	 * every visible row is rebound.
	 */
	fun setItems(contactListModels: List<CardModel>) {
		items= ArrayList<CardModel>()
		items= contactListModels
		notifyDataSetChanged()
	}
	fun getItems(): List<CardModel> {
		return items
	}

	/**
	 * Inflate one card row.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, type: Int): CardViewHolder {
		val layoutInflater = LayoutInflater.from(context)
		val view = layoutInflater.inflate(R.layout.cardsearchplanos, parent, false)
		return CardViewHolder(view)
	}

	class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		/**
		 * Look up the card's views.
		 */
		fun bind(item: CardModel, items: List<CardModel>, direction: Int) {
			val time_local: ImageView = itemView.findViewById(R.id.cardImage)
			val Titulo: TextView = itemView.findViewById(R.id.buttonText)
			val Titulobtn: TextView = itemView.findViewById(R.id.titleText)
		}
	}

	/**
	 * Number of cards to render for the current adapter state.
	 */
	override fun getItemCount(): Int = items.size

	/**
	 * Bind card text, image, and click listener for one item.
	 */
	override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
		val item = items[position]
		holder.itemView.findViewById<TextView>(R.id.titleText).text = item.title.toString()
		holder.itemView.findViewById<TextView>(R.id.buttonText).text = item.titulobtn.toString()
		// For example, base "B" and namecod "n1" give "B/drawable/n1.jpg"; the empty-string pieces
		// add nothing to the URL.
		val path_drawable = AppUtils.getBaseUrl()
		Picasso.get().load("${path_drawable}" + "" + "/drawable/" + "" + item.namecod + ".jpg")
			.placeholder(R.drawable.degrade_bgrey).error(R.drawable.degrade_bgrey)
			.into(holder.itemView.findViewById<ImageView>(R.id.cardImage))
		// The listener is replaced on every bind, so a recycled card reports the item and position
		// it shows now.
		holder.itemView.findViewById<CardView>(R.id.cardView)
			.setOnClickListener { view -> onCardClick(this@CardAdapter, item, position, view) }

		holder.bind(item, getItems(), position)



	}

	/**
	 * Forward card clicks to the click callback.
	 */
	private fun onCardClick(
		cardAdapter: CardAdapter,
		item: CardModel,
		position: Int,
		view: View
	) {
		// The callback is taken from the adapter passed in, which here is always the adapter that
		// bound the row.
		cardAdapter.clickListener(item, position)

	}
}
