/*
 * Renders a lesson's items (GepModel) as cards in a RecyclerView, choosing for each item, by its
 * tipo, which views of the card show and what they hold. The adapter inflates sal_item with the
 * activity given at construction and forwards card taps to the supplied listener with the item and
 * its position. It hands binding to NoteViewHolder along with the activity's application context.
 * For student-question items, each bind reads the stored answer from Firebase Realtime Database
 * once and fills the edit field with it. The field's text is written back to the same path on the
 * keyboard action or on focus loss. Other tipos open a video, a messaging app, a dialog or another
 * activity on tap.
 */
package app.lesson

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.GepModel
import app.bible.ui.AppUtils
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.youtube.FullscreenDemoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalComentariosProfActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.TextoBiblicoActivity
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.sal_item.view.*
import java.net.URLEncoder

/**
 * The activity may be declared null, but binding dereferences its application with !!, so the
 * adapter must be built with a non-null activity.
 */
internal class NoteListAdapter(private val notes: List<GepModel>, private val fragment: FragmentActivity?, private val clickListener: (GepModel, Int) -> Unit) : RecyclerView.Adapter<NoteListAdapter.NoteViewHolder>() {
    private var context: Context? = null


    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val note: GepModel = notes[position]

        // The listener is replaced on every bind and captures this bind's note and position, so a
        // recycled card reports the item it shows now.
        holder.itemView.card_view.setOnClickListener { view ->
            clickListener(note, position)
        }
        // Passes the application context, not the activity, which is why the branches that start
        // activities with this context add FLAG_ACTIVITY_NEW_TASK.
        holder.bind(note, getFragment()?.application!!)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        context = fragment

        // Inflates against the parent for layout params but with attachToRoot false, since
        // RecyclerView attaches the view itself.
        val view: View = LayoutInflater.from(fragment).inflate(R.layout.sal_item, parent, false)

        return NoteViewHolder(view)
    }

    override fun getItemCount(): Int {

        return notes.size
    }

    /**
     * Keeps per-card state (lastAnswer, answered, boundNote) that survives recycling, so each bind
     * overwrites what it depends on.
     */
    class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Text last saved by the keyboard action or loaded from the database. Focus loss compares
         * against it to decide whether to write.
         */
        private var lastAnswer: String = ""
        /**
         * Branches are independent ifs, not else-ifs. A tipo matching none of them keeps the
         * defaults set at the start of bind.
         */
        fun bind(note: GepModel, context: Context) {
            // Recorded so a late database reply can tell whether this holder has since been
            // rebound to another item.
            boundNote = note
            // A recycled card still carries the visibility of the item it showed before, so the
            // toggled views are reset here before any branch runs.
            itemView.txConteudo.visibility = View.VISIBLE
            itemView.txPrincipal.visibility = View.VISIBLE
            itemView.btAcao.visibility = View.GONE
            itemView.txPerguntaAluno.visibility = View.GONE
            itemView.con.visibility = View.GONE

            if(note.tipo=="perguntaAluno") {
                itemView.txConteudo.visibility = View.VISIBLE
                itemView.txPrincipal.visibility = View.VISIBLE
                itemView.btAcao.visibility = View.GONE
                itemView.txPerguntaAluno.visibility = View.VISIBLE
                itemView.txPrincipal.text=itemView.context.getString(R.string.sal_pergunta)  as String
                itemView.txPrincipal.setTextColor(AppUtils.getThemeColor(itemView.context,R.attr.colorAccent))
                itemView.txConteudo.text=note.perguntaAluno
                itemView.txPerguntaAluno.setHint(itemView.context.getString(R.string.sal_resposta_hint) as String)
                // Sets the same action code, 6, that the editor listener below reacts to.
                itemView.verTextEdit.imeOptions = 6
                itemView.verTextEdit.setRawInputType(InputType.TYPE_CLASS_TEXT)
                itemView.verTextEdit.setOnEditorActionListener { v, actionId, event ->
                    when (actionId) {
                        // Writes the whole text to
                        // gep/tarefas/<alunokey>/<aulakey>/respostas/<respostakey>/script. A null
                        // key becomes the text "null" through Kotlin's nullable toString.
                        6 -> {
                            val baseref = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                            baseref.child("gep").child("tarefas").child(note.alunokey.toString()).child(note.aulakey.toString()).child("respostas").child(note.respostakey.toString()).child("script").setValue(itemView.verTextEdit.text.toString())
                            Snackbar.make(itemView.verTextEdit.rootView, itemView.context.getString(R.string.sal_resposta_salva), Snackbar.LENGTH_LONG).show()
                            // Records the saved text as the last answer, so losing focus afterwards
                            // does not write it a second time.
                            lastAnswer = itemView.verTextEdit.text.toString()
                        }
                    }
                    // Returns false so the action is not marked as consumed and the editor's own
                    // handling of it still runs.
                    false
                }
                itemView.verTextEdit.setOnFocusChangeListener { v, hasFocus ->
                    if (!hasFocus && !answered) {

                        // Only non-empty, changed text is written. For example, after the stored
                        // answer "abc" is loaded, lastAnswer is "abc", so leaving the field
                        // untouched writes nothing, while editing it to "abcd" writes "abcd".
                        if (itemView.verTextEdit.text!!.length >= 1 && lastAnswer != itemView.verTextEdit.text.toString()) {
                            val baseref = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                            baseref.child("gep").child("tarefas").child(note.alunokey.toString()).child(note.aulakey.toString()).child("respostas").child(note.respostakey.toString()).child("script").setValue(itemView.verTextEdit.text.toString())

                            Snackbar.make(itemView.verTextEdit.rootView, itemView.context.getString(R.string.sal_resposta_salva), Snackbar.LENGTH_LONG).show()
                            answered = false

                        }
                    }
                }
                // One-time read of the stored answer for this item. The listener gets the holder
                // so it can drop a reply that arrives after the card was rebound.
                val baseref = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                baseref.child("gep").child("tarefas").child(note.alunokey.toString()).child(note.aulakey.toString()).child("respostas").child(note.respostakey.toString()).child("script").addListenerForSingleValueEvent(AnswerListener(itemView.verTextEdit, this))
            }
            // Here imagem is a YouTube video id. It is used both for the thumbnail and as the link
            // passed to the fullscreen player.
            if(note.tipo=="video" && note.imagem!=null) {
                itemView.txPrincipal.text=itemView.context.getString(R.string.sal_video) as String
                itemView.txPrincipal.setTextColor(AppUtils.getThemeColor(itemView.context,R.attr.colorAccent))
                itemView.txConteudo.visibility=View.GONE
                itemView.txPrincipal.visibility=View.VISIBLE
                itemView.btAcao.visibility=View.GONE
                itemView.txPerguntaAluno.visibility=View.GONE
                // An empty id hides the thumbnail container, so the card shows only the video
                // heading.
                if(note.imagem!!.length>=1) {
                    itemView.con.visibility=View.VISIBLE
                    // The thumbnail address is built by inserting the id into YouTube's fixed
                    // image path.
                    Picasso.get().load("https://img.youtube.com/vi/" + note.imagem + "/0.jpg").into(itemView.img)
                    itemView.con.setOnClickListener{ view ->
                        val intent: Intent = Intent(itemView.context, FullscreenDemoActivity::class.java)
                        intent.putExtra("EXTRALINK", note.imagem)
                        intent.putExtra("EXTRATITLE", itemView.context.getString(R.string.sal_explicao_aula))
                        itemView.context.startActivity(intent)
                    }

                } else {
                    itemView.con.visibility=View.GONE

                }
            }
            // The objetivo, instrucao, conclusao, pergunta and resposta branches change only the
            // heading and the body text. Visibility stays at the defaults from the start of bind.
            if(note.tipo=="objetivo") {
                itemView.txConteudo.text=note.objetivo
                itemView.txPrincipal.text=itemView.context.getString(R.string.sal_objetivo) as String
                itemView.txPrincipal.setTextColor(AppUtils.getThemeColor(itemView.context,R.attr.colorAccent))
            }
            if(note.tipo=="instrucao") {
                itemView.txConteudo.text=note.instrucao
                itemView.txPrincipal.text=itemView.context.getString(R.string.sal_instrucao) as String
                itemView.txPrincipal.setTextColor(AppUtils.getThemeColor(itemView.context,R.attr.colorAccent))
            }
            if(note.tipo=="conclusao") {
                itemView.txConteudo.text=note.conclusao
                itemView.txPrincipal.text=itemView.context.getString(R.string.sal_conclusao) as String
                itemView.txPrincipal.setTextColor(AppUtils.getThemeColor(itemView.context,R.attr.colorAccent))
            }
            // Both pergunta and resposta take their body from script and differ only in the
            // heading string.
            if(note.tipo=="pergunta") {
                itemView.txConteudo.text=note.script
                itemView.txPrincipal.text=itemView.context.getString(R.string.sal_pergunta) as String
                itemView.txPrincipal.setTextColor(AppUtils.getThemeColor(itemView.context,R.attr.colorAccent))
            }
            if(note.tipo=="resposta") {
                itemView.txConteudo.text=note.script
                itemView.txPrincipal.text=itemView.context.getString(R.string.sal_resposta) as String
                itemView.txPrincipal.setTextColor(AppUtils.getThemeColor(itemView.context,R.attr.colorAccent))
            }
            if(note.tipo?.startsWith("argumento")!!) {
                itemView.txConteudo.text=note.script
                // For example, tipo "argumento03" leaves "03" after the prefix is removed;
                // ordinalOf gives "3", and the heading becomes "3ª " plus the explanation string
                // plus ":".
                itemView.txPrincipal.text=ordinalOf(note.tipo!!.removePrefix("argumento"))+"ª "+itemView.context.getString(R.string.sal_explicacao) as String +":"
                // A cor of 1 gives white heading text; any other value gives black.
                if(note.cor==1){
                    itemView.txPrincipal.setTextColor(Color.WHITE)
                }else {
                    itemView.txPrincipal.setTextColor(Color.BLACK)
                }
            }
            // Shows only the action button, which opens a WhatsApp chat to a fixed number with a
            // prefilled, URL-encoded message.
            if(note.tipo=="whatsapp") {
                itemView.txConteudo.visibility=View.GONE
                itemView.txPrincipal.visibility=View.GONE
                itemView.btAcao.visibility=View.VISIBLE
                itemView.txPerguntaAluno.visibility=View.GONE
                itemView.con.visibility=View.GONE
                itemView.btAcao.text=itemView.context.getString(R.string.cp_whatsapp)
                itemView.btAcao.setBackgroundColor(Color.rgb(25, 226, 114))
                itemView.btAcao.setOnClickListener{
                    try {
                        // This context is bind's parameter, the application context, not the
                        // card's own context.
                        val pm = context.getPackageManager()
                        val sendIntent = Intent(Intent.ACTION_VIEW)
                        val url = "https://api.whatsapp.com/send?phone=+5500000000000&text=" + URLEncoder.encode(context.getString(R.string.cp_whatsapp_msg), "UTF-8")
                        // Restricting the intent to the WhatsApp package keeps other apps that
                        // handle the link from being offered.
                        sendIntent.setPackage("com.whatsapp")
                        sendIntent.setData(Uri.parse(url))
                        // Needed because the activity is started from the application context
                        // rather than from an activity.
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // With the package set, resolveActivity returns null when the app is not
                        // installed, and the tap then does nothing. Other failures are only
                        // logged.
                        if (sendIntent.resolveActivity(pm) != null) {
                            context.startActivity(sendIntent)
                        }
                    } catch (e: Exception) {
                        Log.e("ERROR WHATSAPP", e.toString())
                    }}
            }
            // Shows a button that opens a dialog with the item's comentario text.
            if(note.tipo=="comentario") {
                itemView.txConteudo.visibility=View.GONE
                itemView.txPrincipal.visibility=View.GONE
                itemView.btAcao.visibility=View.VISIBLE
                itemView.txPerguntaAluno.visibility=View.GONE
                itemView.con.visibility=View.GONE
                itemView.btAcao.text=itemView.context.getString(R.string.sal_comentario)
                itemView.btAcao.setOnClickListener{
                    val ad = AlertDialog.Builder(itemView.context)
                ad.setTitle(itemView.context.getString(R.string.sal_comentario) as String)
                    ad.setMessage(note.comentario)
                    // The OK handler is empty because AlertDialog dismisses itself when its
                    // positive button is pressed.
                    ad.setPositiveButton(itemView.context.getString(android.R.string.ok)) { dialog, which ->}
                    ad.show()
                }
            }
            // Opens the teacher-notes screen for this lesson, passing the lesson key and the
            // student question as extras.
            if(note.tipo=="anotacoes") {
                itemView.txConteudo.visibility=View.GONE
                itemView.txPrincipal.visibility=View.GONE
                itemView.btAcao.visibility=View.VISIBLE
                itemView.txPerguntaAluno.visibility=View.GONE
                itemView.con.visibility=View.GONE
                itemView.btAcao.text=context.getString(R.string.sal_anotacoes)
                itemView.btAcao.setOnClickListener{
                    val intent: Intent = Intent(context, SalComentariosProfActivity::class.java)
                    intent.putExtra("aulaid", note.aulakey)
                    intent.putExtra("perguntaid",note.perguntaAluno)
                    // Required because this context is the application context passed into bind.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }
            // Same dialog as comentario, but the message comes from script instead of comentario.
            if(note.tipo=="adicional") {
                itemView.txConteudo.visibility=View.GONE
                itemView.txPrincipal.visibility=View.GONE
                itemView.btAcao.visibility=View.VISIBLE
                itemView.txPerguntaAluno.visibility=View.GONE
                itemView.con.visibility=View.GONE
                itemView.btAcao.text=itemView.context.getString(R.string.sal_comentario)
                itemView.btAcao.setOnClickListener{
                    val ad = AlertDialog.Builder(itemView.context)
                    ad.setTitle(itemView.context.getString(R.string.sal_comentario) as String)
                    ad.setMessage(note.script)
                    ad.setPositiveButton(itemView.context.getString(android.R.string.ok)) { dialog, which ->}
                    ad.show()
                }
            }
            // Labels the button with script and opens the Bible-text screen at the item's book,
            // chapter and verse. It starts from the card's own context, so no new-task flag is
            // set.
            if(note.tipo=="versiculo") {
                itemView.txConteudo.visibility=View.GONE
                itemView.txPrincipal.visibility=View.GONE
                itemView.btAcao.visibility=View.VISIBLE
                itemView.txPerguntaAluno.visibility=View.GONE
                itemView.con.visibility=View.GONE
                itemView.btAcao.text=note.script
                itemView.btAcao.setOnClickListener { view ->
                    Log.v("TextoBiblico",note.verisculos.toString())
                    val intent: Intent = Intent(itemView.context,TextoBiblicoActivity::class.java)
                    intent.putExtra("bibleoffline.sal.LIVRO",note.livro)
                    intent.putExtra("bibleoffline.sal.CAP",note.cap)
                    intent.putExtra("bibleoffline.sal.VER",note.ver)
                    itemView.context.startActivity(intent)
                }
            }
        }


        // Number taken from the two-digit prefix "01".."16" of the text after "argumento"; the last match wins, default "1".
        fun ordinalOf(mstring: String): String {
            // Exactly one of the two-character prefixes can match, so "07a" yields "7", while a
            // single digit such as "7", or "17", matches nothing and yields the default.
            var suffix="1"
            if (mstring.startsWith("01")) suffix="1"
            if (mstring.startsWith("02")) suffix="2"
            if (mstring.startsWith("03")) suffix="3"
            if (mstring.startsWith("04")) suffix="4"
            if (mstring.startsWith("05")) suffix="5"
            if (mstring.startsWith("06")) suffix="6"
            if (mstring.startsWith("07")) suffix="7"
            if (mstring.startsWith("08")) suffix="8"
            if (mstring.startsWith("09")) suffix="9"
            if (mstring.startsWith("10")) suffix="10"
            if (mstring.startsWith("11")) suffix="11"
            if (mstring.startsWith("12")) suffix="12"
            if (mstring.startsWith("13")) suffix="13"
            if (mstring.startsWith("14")) suffix="14"
            if (mstring.startsWith("15")) suffix="15"
            if (mstring.startsWith("16")) suffix="16"
            return  suffix

        }

        private var answered: Boolean = false
        /**
         * Compared by identity in AnswerListener, not by equality.
         */
        private var boundNote: GepModel? = null
        /**
         * Snapshots the holder's bound item at creation. A reply that arrives after the holder was
         * rebound is ignored, so one item's stored answer is not written into another item's
         * field.
         */
        class AnswerListener(private val verTextEdit: android.widget.EditText,private val holder: NoteViewHolder) : ValueEventListener {
            private val boundAt = holder.boundNote
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (holder.boundNote !== boundAt) return
                // getValue returns null when nothing is stored at the path, and setText(null)
                // leaves the field empty.
                verTextEdit.setText(dataSnapshot.getValue(String::class.java))
                // Marks the loaded text as already saved, so losing focus without editing writes
                // nothing back.
                holder.setLastAnswer(verTextEdit.text.toString())

            }
            /**
             * On a failed or denied read, the field and lastAnswer are left unchanged.
             */
            override fun onCancelled(databaseError: DatabaseError) {}
        }
        fun setLastAnswer(last: String){
            this.lastAnswer=last
        }
    }
    /**
     * Returns the activity given at construction. onBindViewHolder uses it to reach the
     * application context.
     */
    fun getFragment(): FragmentActivity?{
        return fragment
    }
}
