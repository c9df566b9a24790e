/*
 * Binds DisplayItem entries to rows inflated from podcast_item, each with an optional icon, a
 * title and a badge that is always shown. A tap on the row's noteCard passes the entry and its
 * bind-time position to clickListener. The list is read only by index and size, so changes to it
 * show up only after the usual RecyclerView notify calls.
 */
package notelist

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.DisplayItem
import com.pelnevio.bibleoffline_pt_mulher.R

class NoteListAdapter(
    private var notes: List<DisplayItem>,
    private val context: Context,
    private val clickListener: (DisplayItem, Int) -> Unit
) : RecyclerView.Adapter<NoteListAdapter.NoteViewHolder>() {

    class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindNote(note: DisplayItem) {
            val noteTitle: TextView = itemView.findViewById(R.id.noteTitle)
            val noteIcon: ImageView = itemView.findViewById(R.id.noteIcon)
            val noteBadge: ImageView = itemView.findViewById(R.id.noteBadge)

            val res = itemView.context.getResources()
            val theme = itemView.context.getTheme()

            val imgInt = note.imageInt

            // imageInt is a drawable resource id. The null branch clears the icon so a recycled
            // row doesn't keep the previous entry's image.
            if (imgInt != null) {
                noteIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context, imgInt))
            } else {
                noteIcon.setImageDrawable(null)
            }

            // Forces the normal style on every bind while keeping the current typeface family.
            noteTitle.setTypeface(noteTitle.getTypeface(), Typeface.NORMAL)
            noteBadge.visibility = View.VISIBLE

            noteTitle.setText(note.titleLabel)
        }
    }

    private fun onNoteClick(note: DisplayItem, position: Int, view: View?) = clickListener.invoke(note, position)

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val note = notes[position]
        // The handler is set again on every bind so it refers to this row's current entry.
        holder.itemView.findViewById<ConstraintLayout>(R.id.noteCard)
            .setOnClickListener { view -> onNoteClick(note, position, view) }
        holder.bindNote(note)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.podcast_item, parent, false)
        return NoteViewHolder(view)
    }

    override fun getItemCount(): Int = notes.size
}
