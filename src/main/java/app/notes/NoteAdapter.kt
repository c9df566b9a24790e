/*
 * Shows a list of DisplayItem rows in a RecyclerView, inflating moremenu_item for each row.
 * onBindViewHolder routes a tap on the row's main layout to the constructor's callback with the
 * item and its position, then NoteViewHolder.bind styles the row from the item's icon, colorIcon,
 * title and progressDown. setNotes swaps in a new list and redraws every row, so rows stay in step
 * with whatever list was last given.
 */
package app.notes

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.bible.model.DisplayItem
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

class NoteAdapter(
    private var notes: List<DisplayItem>,
    private val context: Context,
    private val clickListener: (DisplayItem, position : Int) -> Unit
) :
    RecyclerView.Adapter<NoteAdapter.NoteViewHolder>() {

    private fun onNoteClicked(position: Int, note: DisplayItem) {
        clickListener(note, position)
    }

    /**
     * The click listener is set again on every bind, so a recycled view reports the item it now
     * shows rather than the one it showed before.
     */
    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val note = notes[position]
        holder.itemView.findViewById<ConstraintLayout>(R.id.main).setOnClickListener {
            onNoteClicked(position, note)
        }

        holder.bind(note)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder =
            NoteViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.moremenu_item,
                    parent,
                    false
                )
            )

    /**
     * A null list leaves the adapter empty; otherwise the items are added to a new ArrayList, so
     * later changes to the caller's list do not reach the adapter until setNotes is called again.
     */
    fun setNotes(appList: List<DisplayItem>?) {
        this.notes = ArrayList<DisplayItem>()
        if (appList != null)
            (this.notes as ArrayList<DisplayItem>).addAll(appList)

        // Every row is redrawn, since no record of what changed is kept.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = notes.size

    class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looks up the views on each bind and sets every property a header row changes, because a
         * view can be reused between header and normal rows.
         */
        fun bind(note: DisplayItem) {
            val title: TextView = itemView.findViewById(R.id.title)
            val btn: FloatingActionButton = itemView.findViewById(R.id.button)
            val lineTitle = itemView.findViewById<ImageView>(R.id.line)
            val progressDown = itemView.findViewById<ProgressBar>(R.id.progress)


            val resources = itemView.context.resources
            val theme = itemView.context.getTheme()

            // A null imageInt passes null to setImageDrawable, clearing any icon left from an
            // earlier item; otherwise the value is used as a vector drawable resource id.
            btn.setImageDrawable(
                note.imageInt?.let {
                    VectorDrawableCompat.create(
                        resources,
                        it.toInt(),
                        theme
                    )
                }
            )

            Log.v("Lorin", note.colorIcon.toString())

            // -1 marks a section header, -2 leaves the row untouched
            if (note.colorIcon == -1) {
                btn.hide()
                lineTitle.visibility = View.GONE
                // The padding values are pixels, so the 30-pixel top gap looks smaller on denser
                // screens.
                title.setPadding(0, 30, 0, 0)
                title.setTypeface(title.getTypeface(), Typeface.BOLD)
            } else if (note.colorIcon == -2) {
            } else {
                // The typeface, padding, button and divider are restored here because a recycled
                // view may have been a header.
                title.setPadding(0, 0, 0, 0)
                title.setTypeface(Typeface.create(title.getTypeface(), Typeface.NORMAL))
                btn.show()
                lineTitle.visibility = View.VISIBLE

                // Only 0 and 1 set a tint, 0 from the icon_colors resource and 1 from the theme's
                // colorAccent; any other value keeps the tint the reused button already had.
                if (note.colorIcon == 0)
                    btn.backgroundTintList =
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.icon_colors
                            )
                        )
                else if (note.colorIcon == 1) btn.backgroundTintList =
                    ColorStateList.valueOf(
                        AppUtils.getThemeColor(
                            itemView.context,
                            me.zhanghai.android.materialprogressbar.R.attr.colorAccent
                        ))
            }

            // The title is set for every kind of row, including the -2 rows that skip all styling.
            title.text = note.titleLabel
            // A negative progressDown hides the bar but keeps its space, since INVISIBLE does not
            // collapse it; for example -1 hides it and 40 shows progress 40.
            if (note.progressDown < 0)
                progressDown.visibility = View.INVISIBLE
            else {
                progressDown.visibility = View.VISIBLE
                progressDown.progress = note.progressDown
            }
        }
    }
}
