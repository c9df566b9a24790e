/*
 * Binds ColorButton entries to RecyclerView rows, each a FloatingActionButton tinted with the
 * entry's intCor. The entry's flags pick the icon, and a tap on the row's coreItem layout calls
 * clickListener with the entry and the position it was bound at.
 */
package app.verse.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.ColorButton
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.ArrayList

class CoreListAdapter(
    private val notes: ArrayList<ColorButton>,
    private val context: Context,
    private val clickListener: (ColorButton, Int) -> Unit
) : RecyclerView.Adapter<CoreListAdapter.CoreViewHolder>() {

    class CoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindCore(note: ColorButton?) {
            val noteTitle: FloatingActionButton = itemView.findViewById(R.id.coreButton)

            noteTitle.contentDescription = note?.catCor

            val colorInt = note?.intCor
            // The note and its intCor must both be non-null, or this !! and the note!! below
            // throw.
            noteTitle.backgroundTintList = ColorStateList.valueOf(colorInt!!)

            // tipoButton wins over selButton. A row with both set shows the more icon, and one
            // with neither gets setImageResource(0), which clears any icon left from a recycled
            // row.
            if (note!!.tipoButton) {
                noteTitle.scaleType = ImageView.ScaleType.CENTER
                noteTitle.setImageResource(R.drawable.ic_more_horiz_black_24dp)
            } else if (note.selButton) {
                noteTitle.scaleType = ImageView.ScaleType.CENTER
                noteTitle.setImageResource(R.drawable.ic_close_black_24dp)
            } else {
                noteTitle.setImageResource(0)
            }
        }
    }

    private fun onCoreClick(note: ColorButton, position: Int, view: View?) = clickListener.invoke(note, position)

    override fun onBindViewHolder(holder: CoreViewHolder, position: Int) {
        val note = notes[position]
        // The listener is reattached on each bind so it captures this entry. The position it
        // passes is the value at bind time.
        holder.itemView.findViewById<LinearLayout>(R.id.coreItem)
            .setOnClickListener { view -> onCoreClick(note, position, view) }
        holder.bindCore(note)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoreViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.coresrecyclerview, parent, false)
        return CoreViewHolder(view)
    }

    override fun getItemCount(): Int = notes.size
}
