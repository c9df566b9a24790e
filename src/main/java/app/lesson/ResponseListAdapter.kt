/*
 * Lists student answers as cards. Each card shows the question from perguntaAluno as its heading
 * and the answer from script in the edit field, under a fixed hint. Card taps go to the supplied
 * listener with the item and its position, and cards are inflated with the context given at
 * construction.
 */
package app.lesson

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.GepModel
import com.pelnevio.bibleoffline_pt_mulher.R
import kotlinx.android.synthetic.main.sal_item_resposta_aluno.view.*

internal class ResponseListAdapter(private val notes: List<GepModel>, private val context: Context, private val clickListener: (GepModel, Int) -> Unit) : RecyclerView.Adapter<ResponseListAdapter.ResponseViewHolder>() {

    override fun onBindViewHolder(holder: ResponseViewHolder, position: Int) {
        val note: GepModel = notes[position]


        // Rebound on every bind so a recycled card reports its current item and position.
        holder.itemView.card_view.setOnClickListener { view ->
            clickListener(note, position)
        }
        holder.bind(note)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResponseViewHolder {


        val view: View = LayoutInflater.from(context).inflate(R.layout.sal_item_resposta_aluno, parent, false)

        return ResponseViewHolder(view)
    }

    override fun getItemCount(): Int {

        return notes.size
    }

    class ResponseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(note: GepModel) {
            // Visibility is set on every bind, so recycled cards come back to the same layout.
            itemView.txConteudo.visibility = View.GONE
            itemView.txPrincipal.visibility = View.VISIBLE
            itemView.btAcao.visibility = View.GONE
            itemView.txPerguntaAluno.visibility = View.VISIBLE

            itemView.txPrincipal.text=note.perguntaAluno
            itemView.txPerguntaAluno.setHint("Resposta feita pelo Aluno" )
            // Replaces any text left from a previous item. A null script leaves the field empty.
            itemView.verTextEdit.setText(note.script)

        }

    }
}
