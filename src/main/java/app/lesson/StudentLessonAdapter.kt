/*
 * Shows lessons as cards with a title, a Picasso-loaded cover and a switch whose changes are
 * written to Firebase Realtime Database. onBindViewHolder wires the card click to the supplied
 * listener and installs a logging switch listener, then calls bind. bind sets the switch from
 * playImage and replaces that listener with one that writes under gep/tarefas/<commentLabel>.
 */
package app.lesson

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Picasso
import app.bible.model.VideoItem

class StudentLessonAdapter(private val notes: List<VideoItem>,
                           private val context: Context,
                           private val clickListener: (item: VideoItem, index: Int) -> Unit): RecyclerView
.Adapter<StudentLessonAdapter.LessonViewHolder>() {

    fun getNotes() =  notes

    class LessonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(note: VideoItem, notes: List<VideoItem>, position: Int){
            val cardImage = itemView.findViewById<ImageView>(R.id.item_image)
            val lessonTitle = itemView.findViewById<TextView>(R.id.item_title)
            val taskSwitch = itemView.findViewById<Switch>(R.id.task_switch)
            // The checked state is set while the logging listener from onBindViewHolder is still
            // attached. Restoring state on a recycled row therefore only logs and does not write
            // to the database, because the writing listener is installed afterwards.
            taskSwitch.isChecked = note.playImage
            // Stores the switch state as the task status of this lesson
            taskSwitch .setOnCheckedChangeListener { _, _ ->
                val rootDatabaseref = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                // For videoID aula15 the value goes to aula14/certificado; every other lesson
                // writes to <videoID>/ativo. Both paths store the switch's current checked state
                // as a Boolean.
                if("${note.videoID}".contentEquals("aula15")) {
                    rootDatabaseref.child("gep").child("tarefas")
                        .child("${note.commentLabel}").child("aula14").child("certificado").setValue(taskSwitch.isChecked)
                }else {
                    rootDatabaseref.child("gep").child("tarefas")
                        .child("${note.commentLabel}").child("${note.videoID}").child("ativo").setValue(taskSwitch.isChecked)
                }
            }

            lessonTitle.text = note.tituloLabel

            if (note.capaImageURL != null) {
                val picasso = Picasso.get()
                picasso.load(note.capaImageURL).into(cardImage)
            } else {
                // A recycled card may still have a pending load for its previous lesson. Without
                // this cancel, that load could finish later and overwrite the cleared image.
                Picasso.get().cancelRequest(cardImage)
                cardImage.setImageDrawable(null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.sal_card_alunos_aulas, parent, false)
        return LessonViewHolder(v)
    }

    override fun getItemCount() = notes.size

    override fun onBindViewHolder(holder: LessonViewHolder, position: Int) {
        val note = notes[position]
        holder.itemView.findViewById<CardView>(R.id.card_view).setOnClickListener { clickListener(note, position) }
        holder.itemView.findViewById<Switch>(R.id.task_switch).setOnCheckedChangeListener { _, isChecked ->
            Log.e("MyActivity", "Clicked on item at position $isChecked")
        }
        holder.bind(note,this.getNotes(), position)
    }

}
