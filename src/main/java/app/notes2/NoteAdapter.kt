/*
 * Shows a list of DisplayItem entries in a RecyclerView, one perfil_item row each with an icon and
 * a title. onBindViewHolder takes the item at the given position and routes taps on the row's
 * itemLayout to the supplied callback with that item and position. It then lets the holder fill in
 * the icon and title.
 */
package app.notes2

import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.bible.model.DisplayItem
import com.pelnevio.bibleoffline_pt_mulher.R

class NoteAdapter(
    private val notes: List<DisplayItem>, // Lista de modelos de nota
    private val context: Context,
    private val clickListener: (DisplayItem, position: Int) -> Unit // Gerencia cliques
) : RecyclerView.Adapter<NoteAdapter.NoteViewHolder>() {

    // Cria o layout para o item da nota
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.perfil_item, parent, false)
        return NoteViewHolder(view)
    }

    override fun getItemCount(): Int = notes.size

    // Associa dados ao ViewHolder
    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val note = notes[position]

        // Define o clique no perfil/item
        holder.itemView.findViewById<ConstraintLayout>(R.id.itemLayout).setOnClickListener {
            clickListener(note, position)
        }

        holder.bind(note) // Atualiza imagem e título do item
    }

    class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(note: DisplayItem) {
            val noteTitle = itemView.findViewById<TextView>(R.id.itemTitle)
            val noteImage = itemView.findViewById<ImageView>(R.id.itemImage)
            val res: Resources = itemView.getContext().getResources()
            val theme = itemView.getContext().getTheme()
            // A null imageInt leaves the ImageView with no drawable. Otherwise the value is
            // converted to an Int resource id and loaded as a vector drawable using the view's
            // theme.
            noteImage.setImageDrawable(note.imageInt?.let {
                VectorDrawableCompat.create(
                    res,
                    it.toInt(), theme)
            })
            // Tints the icon with the biblia_numero color; SRC_IN keeps the drawable's shape but
            // replaces its colors.
            noteImage.setColorFilter(ContextCompat.getColor(itemView.context, R.color.biblia_numero), PorterDuff.Mode.SRC_IN);
            noteTitle.setText(note.titleLabel)
        }
    }

}
