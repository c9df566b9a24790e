/*
 * Lists days as rows, each with an optional header, a name and a checkbox whose state is kept in
 * the "Options" SharedPreferences under the item's checkboxTAG. onBindViewHolder sets the header
 * and name, restores the checkbox, stores the tag on it, and connects two handlers.
 * onDayCheckClick saves the checkbox's new state under that tag and signals BackupManager, and
 * onDayItemClick forwards the item and position to the constructor's callback. The list is fixed
 * once the adapter is built.
 */
package app.plans

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnevio.bibleoffline_pt_mulher.R

import app.bible.model.CardModel

class DayAdapter(
	private val items: List<CardModel>,
	private val context: Context,
	private val clickListener: (CardModel, Int) -> Unit
) : RecyclerView.Adapter<DayAdapter.DayViewHolder>() {

	fun getItems(): List<CardModel> {
		return items
	}

	/**
	 * Create and inflate the row layout for a day entry.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, type: Int): DayViewHolder {
		val layoutInflater = LayoutInflater.from(context)
		val view = layoutInflater.inflate(R.layout.fragment_dias, parent, false)
		return DayViewHolder(view)
	}

	class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		/**
		 * Look up the row's views.
		 */
		fun bind(item: CardModel, items: List<CardModel>, direction: Int) {
			val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
			val textView: TextView = itemView.findViewById(R.id.nameText)
			val textHeader: TextView = itemView.findViewById(R.id.headerText)
		}
	}

	/**
	 * Number of day rows.
	 */
	override fun getItemCount(): Int = items.size

	/**
	 * Bind click listeners and checkbox persistence for one day row.
	 */
	override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
		val item = items[position]
		// Only an exact "NULO" hides the header. Both branches set visibility, so a recycled row
		// never keeps another row's header state.
		if (item.header.toString().contentEquals("NULO")) {
			holder.itemView.findViewById<TextView>(R.id.headerText).visibility = View.GONE
		} else {
			holder.itemView.findViewById<TextView>(R.id.headerText).visibility = View.VISIBLE
			holder.itemView.findViewById<TextView>(R.id.headerText).text = item.header.toString()
		}
		holder.itemView.findViewById<TextView>(R.id.nameText).text = item.name.toString()
		val pp = context.getSharedPreferences("Options", Context.MODE_PRIVATE)
		// A saved value wins; without one, a null state shows unchecked. It is set on every bind so
		// a recycled row keeps no earlier check.
		holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked =
			pp.getBoolean(item.checkboxTAG.toString(), item.checkboxClick ?: false)
		// The tag carries the preference key to the click handler, which reads it back with
		// toString(), the same form used for the read above.
		holder.itemView.findViewById<CheckBox>(R.id.checkBox).tag = item.checkboxTAG
		// A new BackupManager and editor are made on each bind and captured by this row's checkbox
		// listener.
		val backupManager = BackupManager(context)
		val myEdit = pp?.edit()

		// A click listener runs after the checkbox has toggled, so the handler sees the new state.
		holder.itemView.findViewById<CheckBox>(R.id.checkBox)
			.setOnClickListener { view -> onDayCheckClick(holder, myEdit, backupManager, view) }
		holder.itemView.findViewById<LinearLayout>(R.id.dayRow)
			.setOnClickListener { view -> onDayItemClick(this@DayAdapter, item, position, view) }

		holder.bind(item, getItems(), position)
	}

	/**
	 * Persist checkbox state for the selected day.
	 */
	private fun onDayCheckClick(
		holder: DayViewHolder,
		myEdit: SharedPreferences.Editor?,
		backupManager: BackupManager,
		view: View
	) {
		// The saved value comes from the view, not the item. For example, tag "d5" checked writes
		// "d5" = true, and unchecking writes "d5" = false.
		if (holder.itemView.findViewById<CheckBox>(R.id.checkBox).isChecked) {
			val tag = holder.itemView.findViewById<CheckBox>(R.id.checkBox).tag
			Log.v("Cliquei", "Cliqui check 1 ${tag}")
			myEdit?.putBoolean(holder.itemView.findViewById<CheckBox>(R.id.checkBox).tag.toString(), true)
		} else {
			val tag = holder.itemView.findViewById<CheckBox>(R.id.checkBox).tag
			Log.v("Cliquei", "Cliqui check 2 ${tag}")
			myEdit?.putBoolean(holder.itemView.findViewById<CheckBox>(R.id.checkBox).tag.toString(), false)
		}
		// apply writes asynchronously; dataChanged then asks the backup service to schedule a
		// backup of the changed data.
		myEdit?.apply()
		backupManager.dataChanged()
	}

	/**
	 * Forward item clicks to the click callback.
	 */
	private fun onDayItemClick(
		dayAdapter: DayAdapter,
		item: CardModel,
		position: Int,
		view: View
	) {
		dayAdapter.clickListener(item, position)
	}
}
