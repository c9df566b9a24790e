/*
 * Shows a list of lesson items as cards in a RecyclerView and picks, per item, which views appear
 * from the item's tipo string. For some types it also reads and writes student answers in Firebase
 * Realtime Database. The adapter supplies the list, inflates each row, sends card clicks to the
 * caller's callback and hands the rest of the binding to NoteViewHolder.bindNote. bindNote first
 * resets every view and then applies each branch whose type test matches. Answer items load the
 * stored answer once and save edits on the keyboard Done action or when the field loses focus. A
 * save may mark the next lesson active when the digits of the answer key equal the note's cor, and
 * async reads check that the holder still shows the same note before they touch its views.
 */
package bible.lesson.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ServerValue

import app.bible.model.GepModel


import app.bible.ui.AppUtils

import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.youtube.FullscreenDemoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalComentariosProfActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.TextoBiblicoActivity
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Picasso

import java.net.URLEncoder

/**
 * Binds the notes list by position; host supplies both the inflater context and the application
 * context handed to each holder, so it must be non-null once rows are created and bound.
 */
class NoteAdapter(
        private val notes: List<GepModel>,
        val host: FragmentActivity?,
        private val clickListener: (GepModel, Int) -> Unit
    ) : RecyclerView.Adapter<NoteAdapter.NoteViewHolder>() {

    /**
     * Set from host in onCreateViewHolder and used only to inflate rows; it stays null until the
     * first row is created.
     */
    private var context: Context? = null

    /**
     * The click lambda captures the position as it is at bind time, so the callback gets the index
     * the row had when it was last bound.
     */
    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val note = notes[position]
        holder.itemView.findViewById<CardView>(R.id.card)
                .setOnClickListener { clickListener(note, position) }
        // The application context, not the activity, goes to bindNote, which is why the branches
        // that start activities through that context add FLAG_ACTIVITY_NEW_TASK; the !! throws if
        // host is null.
        holder.bindNote(note, this.host?.application!!)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        // Each call refreshes the context from host before inflating, so inflation always uses the
        // current host.
        context = host
        return NoteViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.sal_item, parent, false))
    }

    override fun getItemCount(): Int = notes.size


    /**
     * Holds per-row state that bindNote shares with the listeners it installs: whether the answer
     * was just saved with Done, the text last loaded from the database, and which note the row
     * currently shows.
     */
    class NoteViewHolder(  itemView: View ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set true after a Done save so that the focus loss that usually follows does not write
         * the same answer again; every bind resets it to false.
         */
        private var answered     : Boolean   = false
        /**
         * The answer text loaded from the database; on focus loss the field is written only when
         * its text differs from this value.
         */
        private var savedText    : String    = ""
        /**
         * Identity of the note most recently bound; async callbacks compare against it with !== so
         * that results arriving after the row was recycled are dropped.
         */
        private var boundNote    : GepModel? = null

        /**
         * Resets the row to a title-and-label layout and then runs each type branch in turn, so a
         * tipo that matches more than one test gets the settings of the later branches. The
         * context parameter is used only by the whatsapp and anotacoes branches; the others use
         * itemView.context.
         */
        fun bindNote(note: GepModel, context: Context) {

            val titulo:TextView         = itemView.findViewById( R.id.title)
            val label:TextView          = itemView.findViewById( R.id.label)
            val button:Button           = itemView.findViewById( R.id.actionButton )
            val perguntaAluno:TextInputLayout  = itemView.findViewById( R.id.answerLayout )
            val perguntaAlunoEdit:TextInputEditText  = itemView.findViewById( R.id.answerInput )

            val assistir:ConstraintLayout    = itemView.findViewById( R.id.videoLayout)
            val imagem:ImageView        = itemView.findViewById( R.id.videoThumbnail)

            boundNote = note
            answered = false

            // Holders are reused across positions, so every shared view gets its default
            // visibility here; otherwise a button or video area left visible by a previous item
            // would still show.
            titulo.visibility               = View.VISIBLE
            label.visibility                = View.VISIBLE
            button.visibility               = View.GONE
            perguntaAluno.visibility        = View.GONE
            assistir.visibility             = View.GONE

            // Student-question item: the title shows the question, and the text field below it
            // holds the student's answer, stored under the student, lesson and answer keys.
            if ( note.tipo.equals("perguntaAluno") ){

                titulo.visibility               = View.VISIBLE
                label.visibility                = View.VISIBLE
                button.visibility               = View.GONE
                perguntaAluno.visibility        = View.VISIBLE

                label.text = itemView.context.getString(R.string.sal_pergunta)
                label.setTextColor( AppUtils.getThemeColor( itemView.context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent ) )
                titulo.text = note.perguntaAluno
                perguntaAluno.hint = itemView.context.getString(R.string.sal_resposta_hint)
                perguntaAlunoEdit.imeOptions = EditorInfo.IME_ACTION_DONE
                perguntaAlunoEdit.setRawInputType(InputType.TYPE_CLASS_TEXT)
                // Done is the main save path: it writes the answer, stamps the user's activity,
                // and either unlocks the next lesson or just confirms the save with a snackbar.
                perguntaAlunoEdit.setOnEditorActionListener(OnEditorActionListener { _, actionId, _ ->
                    var handled = false
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        var mDatabase = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                        //save
                        Log.v("TAG", "" + note.respostakey)

                        // The answer is written at
                        // cp/tarefas/<alunokey>/<aulakey>/respostas/<respostakey>/script; the "" +
                        // prefix turns a null key into the text "null" instead of failing.
                        mDatabase.child("cp").child("tarefas").child("" + note.alunokey).child("" +
                                note.aulakey).child("respostas").child("" + note.respostakey).child("script").setValue(
                            perguntaAlunoEdit.text.toString())
                        // Also records on cp/users/<alunokey> the server-side time of this
                        // activity and the lesson key it happened in, using updateChildren so
                        // other fields of the user are left untouched.
                        val data = HashMap<String, Any>()
                        data["lastactive"] = ServerValue.TIMESTAMP
                        data["lastclass"] = "" + note.aulakey
                        mDatabase.child("cp").child( "users" ).child("" + note.alunokey).updateChildren(data)
                        var mReplaceResponse = "" + note.respostakey
                        // Only the digits of the answer key are compared with cor, e.g.
                        // respostakey "resposta2" becomes "2" and then 2, which unlocks when cor
                        // is 2; parseInt needs at least one digit in the key.
                        mReplaceResponse = mReplaceResponse.filter { it.isDigit() }
                        val mReplaceResponseInt = Integer.parseInt( mReplaceResponse)
                        if( mReplaceResponseInt == note.cor ) {
                            //unlock
                            var mClass = "" + note.aulakey
                            mClass = mClass.filter { it.isDigit() }
                            // The next lesson key comes from the current one plus one with
                            // two-digit padding, e.g. aulakey "aula03" gives 3 + 1 and then
                            // "aula04", and "aula09" gives "aula10".
                            val mClassFormat = String.format("aula%02d", Integer.parseInt(mClass) + 1)
                            val unlock = HashMap<String, Any>()
                            // Keys containing a slash make a single updateChildren call set both
                            // the ativo flag and the updatedAt server timestamp under the next
                            // lesson node of this student's tarefas.
                            unlock["" + mClassFormat + "/ativo"] = true
                            unlock["" + mClassFormat + "/updatedAt"] = ServerValue.TIMESTAMP
                            mDatabase.child("cp").child("tarefas").child("" + note.alunokey ).updateChildren(unlock)

                            val mDialog = Snackbar
                                .make(
                                    perguntaAlunoEdit.rootView,
                                    itemView.context.getString(R.string.cp_liberado_aula),
                                    Snackbar.LENGTH_LONG
                                )
                            mDialog.show()
                        }else {
                            val mDialog = Snackbar
                                .make(
                                    perguntaAlunoEdit.rootView,
                                    itemView.context.getString(R.string.sal_resposta_salva),
                                    Snackbar.LENGTH_LONG
                                )
                            mDialog.show()
                        }
                        answered = true
                    }
                    // handled is never set to true, so the listener returns false and the
                    // framework still performs its default handling of the Done action.
                    handled
                });
                // Fallback save when the field loses focus without Done, for example when the user
                // taps another row; it repeats the answer write and the unlock check but does not
                // update the users node.
                perguntaAlunoEdit.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus) {
                        if( !answered ) {
                            // Empty answers are never written on focus loss; the !! assumes the
                            // field's Editable is non-null.
                            if (perguntaAlunoEdit.text!!.length >= 1) {
                                // Skips the write when the text still equals what was loaded, so
                                // just focusing and leaving the field does not rewrite the stored
                                // answer.
                                if (!savedText.contentEquals( perguntaAlunoEdit.text.toString()) ) {
                                    var mDatabase = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                                    mDatabase.child("cp").child("tarefas").child("" + note.alunokey)
                                        .child( "" + note.aulakey ).child("respostas").child("" + note.respostakey)
                                        .child("script").setValue(perguntaAlunoEdit.text.toString())


                                    var mReplaceResponse = "" + note.respostakey
                                    mReplaceResponse = mReplaceResponse.filter { it.isDigit() }
                                    val mReplaceResponseInt = Integer.parseInt(mReplaceResponse)

                                    if( mReplaceResponseInt == note.cor ) {
                                        var mClass = "" + note.aulakey
                                        mClass = mClass.filter { it.isDigit() }
                                        val mClassFormat =
                                            String.format("aula%02d", Integer.parseInt(mClass) + 1)
                                        val data = HashMap<String, Any>()
                                        data["" + mClassFormat + "/ativo"] = true
                                        data["" + mClassFormat + "/updatedAt"] =
                                            ServerValue.TIMESTAMP
                                        mDatabase.child("cp").child( "tarefas").child( "" + note.alunokey ).updateChildren(data)

                                        val mDialog = Snackbar
                                            .make(
                                                perguntaAlunoEdit.rootView,
                                                itemView.context.getString(R.string.cp_liberado_aula),
                                                Snackbar.LENGTH_LONG
                                            )
                                        mDialog.show()
                                    }else {
                                        val mDialog = Snackbar
                                            .make(
                                                perguntaAlunoEdit.rootView,
                                                itemView.context.getString(R.string.sal_resposta_salva),
                                                Snackbar.LENGTH_LONG
                                            )
                                        mDialog.show()
                                    }
                                    // answered stays false after a focus-loss save, so a later
                                    // change followed by another focus loss is saved again.
                                    answered = false
                                }
                            }
                        }
                    }
                };

                // One-time read of the stored answer so the field opens with what the student
                // wrote before; a failed read leaves the field as it is.
                var mDatabase = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                mDatabase.child("cp").child("tarefas").child("" + note.alunokey)
                    .child( "" + note.aulakey ).child("respostas").child("" + note.respostakey)
                    .child("script").addListenerForSingleValueEvent(object : ValueEventListener {

                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            // The holder may have been rebound while the read was pending; writing
                            // this result then would put another note's answer into the field.
                            if (boundNote !== note) return
                            perguntaAlunoEdit.setText(
                                dataSnapshot.getValue(
                                    String::class.java
                                )
                            )
                            // The loaded value becomes the baseline that the focus-loss check
                            // compares against; a missing answer sets an empty field and an empty
                            // baseline.
                            setSavedText( perguntaAlunoEdit.text.toString() )
                        }
                        override fun onCancelled(databaseError: DatabaseError) {
                        }
                    })
            }

            // Video item: imagem holds a video id, used both for the thumbnail URL and as the link
            // handed to the fullscreen player; a null imagem leaves the video area hidden from the
            // reset.
            if( note!!.tipo.equals("video") ){

                if( note!!.imagem != null ){

                    label.text = itemView.context.getString(R.string.sal_video)
                    label.setTextColor( AppUtils.getThemeColor( itemView.context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
                    titulo.visibility               = View.GONE
                    label.visibility                = View.VISIBLE

                    button.visibility               = View.GONE
                    perguntaAluno.visibility        = View.GONE

                    if( note!!.imagem!!.length >= 1 ) {
                        assistir.visibility = View.VISIBLE

                        Picasso.get().load("https://img.youtube.com/vi/"+note!!.imagem+"/0.jpg").into(imagem)

                        assistir.setOnClickListener {
                            val i = Intent( itemView.context, FullscreenDemoActivity::class.java)
                            i.putExtra("EXTRALINK", note.imagem )
                            i.putExtra("EXTRATITLE", itemView.context.getString( R.string.sal_explicao_aula) )
                            itemView.context.startActivity( i )
                        }
                    }else{
                        assistir.visibility = View.GONE
                    }

                }
            }

            // The objetivo, instrucao, conclusao, pergunta and resposta branches keep the default
            // visibility and only choose which field fills the title and which label string sits
            // above it.
            if( note!!.tipo.equals("objetivo") ){
                titulo.text                     = note!!.objetivo
                label.text                      = itemView.context.getString(R.string.sal_objetivo)
                label.setTextColor( AppUtils.getThemeColor( itemView.context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }

            if( note!!.tipo.equals("instrucao") ){
                titulo.text                     = note!!.instrucao
                label.text                      = itemView.context.getString(R.string.sal_instrucao)
                label.setTextColor( AppUtils.getThemeColor( itemView.context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }

            if( note!!.tipo.equals("conclusao") ){
                titulo.text                     = note!!.conclusao
                label.text                      = itemView.context.getString(R.string.sal_conclusao)
                label.setTextColor( AppUtils.getThemeColor( itemView.context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }

            if( note!!.tipo.equals("pergunta") ){
                titulo.text                     = note!!.script
                label.text                      = itemView.context.getString(R.string.sal_pergunta)
                label.setTextColor( AppUtils.getThemeColor( itemView.context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }

            if( note!!.tipo.equals("resposta") ){
                titulo.text                     = note!!.script
                label.text                      = itemView.context.getString(R.string.sal_resposta)
                label.setTextColor( AppUtils.getThemeColor( itemView.context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }

            // Covers every tipo containing "argumento"; tipo must be non-null here because the !!
            // throws otherwise.
            if( note!!.tipo?.contains("argumento")!! ){
                titulo.text                     = note!!.script
                // The ordinal comes from the digits in tipo, e.g. "argumento03" gives "3ª "
                // followed by the explanation string and a colon.
                label.text                      = getOrdinalLabel( note!!.tipo!! ) + "ª "+itemView.context.getString(R.string.sal_explicacao)+":"

                // A cor of 1 gives a white label and any other value gives black.
                if( note!!.cor == 1 ){
                    label.setTextColor( Color.WHITE )
                }else{
                    label.setTextColor( Color.BLACK )
                }
            }

            // Shows a single green button that opens a chat with a preset, URL-encoded message in
            // the messaging app's package.
            if( note!!.tipo.equals("whatsapp") ){

                titulo.visibility               = View.GONE
                label.visibility               = View.GONE
                button.visibility               = View.VISIBLE
                perguntaAluno.visibility        = View.GONE
                assistir.visibility             = View.GONE
                button.text = itemView.context.getString(R.string.cp_whatsapp)
                button.setBackgroundColor( Color.rgb(25, 226, 114) )

                button.setOnClickListener {
                    try {
                        // context is the application context passed in by the adapter, so the
                        // start needs FLAG_ACTIVITY_NEW_TASK; resolveActivity skips the start when
                        // no installed app handles the intent, and any exception is only logged.
                        val pm = context.packageManager
                        val sendIntent = Intent(Intent.ACTION_VIEW)
                        // URL-encoding the message keeps spaces and accented characters intact
                        // inside the text query parameter.
                        val url = "https://api.whatsapp.com/send?phone=+5500000000000&text=" + URLEncoder.encode(context.getString(R.string.cp_whatsapp_msg), "UTF-8")
                        sendIntent.setPackage("com.whatsapp")
                        sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        sendIntent.data = Uri.parse(url)
                        if (sendIntent.resolveActivity(pm!!) != null) {
                            context.startActivity(sendIntent)
                        }

                    } catch (e: Exception) {
                        Log.e("ERROR WHATSAPP", e.toString())
                    }
                }
            }

            // Button that opens a dialog showing note.comentario; the OK handler is empty because
            // the dialog dismisses itself.
            if( note!!.tipo.equals("comentario") ) {

                titulo.visibility               = View.GONE
                label.visibility               = View.GONE
                button.visibility               = View.VISIBLE
                perguntaAluno.visibility        = View.GONE
                assistir.visibility             = View.GONE
                button.text = itemView.context.getString(R.string.sal_comentario)

                button.setOnClickListener {
                    val builder = AlertDialog.Builder(itemView.context)
                    builder.setTitle(itemView.context.getString(R.string.sal_comentario))
                        .setMessage(note!!.comentario)
                        .setPositiveButton(itemView.context.getString(android.R.string.ok)) { dialogInterface, i -> }
                    builder.show()
                }
            }

            // Opens the comments screen for this lesson and question; it uses the application
            // context, hence FLAG_ACTIVITY_NEW_TASK.
            if( note!!.tipo.equals("anotacoes") ) {

                titulo.visibility               = View.GONE
                label.visibility               = View.GONE
                button.visibility               = View.VISIBLE
                perguntaAluno.visibility        = View.GONE
                assistir.visibility             = View.GONE
                button.text = context.getString(R.string.sal_anotacoes)

                button.setOnClickListener {
                    val i = Intent(context, SalComentariosProfActivity::class.java)
                    i.putExtra("aulaid", note.aulakey )
                    i.putExtra("perguntaid", note.perguntaAluno )
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(i)
                }
            }

            // Same dialog as comentario, with the same title, but the message comes from
            // note.script.
            if( note!!.tipo.equals("adicional") ) {

                titulo.visibility               = View.GONE
                label.visibility               = View.GONE
                button.visibility               = View.VISIBLE
                perguntaAluno.visibility        = View.GONE
                assistir.visibility             = View.GONE
                button.text = itemView.context.getString(R.string.sal_comentario)

                button.setOnClickListener {
                    val builder = AlertDialog.Builder(itemView.context)
                    builder.setTitle(itemView.context.getString(R.string.sal_comentario))
                        .setMessage(note!!.script)
                        .setPositiveButton(itemView.context.getString(android.R.string.ok)){ _ , _ -> }
                    builder.show()
                }
            }

            // The button shows the verse reference text and opens the Bible text screen with the
            // book, chapter and verse extras.
            if( note!!.tipo.equals("versiculo") ) {

                titulo.visibility               = View.GONE
                label.visibility               = View.GONE
                button.visibility               = View.VISIBLE
                perguntaAluno.visibility        = View.GONE
                assistir.visibility             = View.GONE
                button.text = note!!.script

                button.setOnClickListener {
                    Log.v( "TextoBiblico", "" + note!!.verisculos )
                    val i = Intent( itemView.context, TextoBiblicoActivity::class.java)
                    i.putExtra("bibleoffline.sal.LIVRO", note.livro )
                    i.putExtra("bibleoffline.sal.CAP", note.cap )
                    i.putExtra("bibleoffline.sal.VER", note.ver )
                    itemView.context.startActivity( i )
                }
            }

            // Mentor reply item: it shows a fixed label and loads the reply text from the mentor
            // node that sits alongside respostas under the same student and lesson.
            if( note!!.tipo.equals("mentor") ) {

                titulo.visibility               = View.VISIBLE
                label.visibility                = View.VISIBLE
                button.visibility               = View.GONE
                perguntaAluno.visibility        = View.GONE

                label.text = "RESPOSTA DO MENTOR"
                label.setTextColor( AppUtils.getThemeColor( itemView.context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
                // Clears the title before the async read so that a recycled row does not briefly
                // show the previous item's text.
                titulo.text = ""

                var mDatabase = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                mDatabase.child("cp").child("tarefas").child("" + note.alunokey)
                    .child( "" + note.aulakey ).child("mentor").child("" + note.respostakey)
                    .child("script").addListenerForSingleValueEvent(object : ValueEventListener {

                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            // Results for a note that is no longer bound are dropped; a missing
                            // reply sets the title to null, which shows as empty.
                            if (boundNote !== note) return
                            titulo.text = dataSnapshot.getValue(
                                String::class.java
                            )
                        }
                        override fun onCancelled(databaseError: DatabaseError) {
                        }
                    })
            }
        }

        // The highest number from "01" to "16" found in the value wins; defaults to "1"
        fun getOrdinalLabel(value: String): String {
            // The checks run in ascending order and each match overwrites the last, e.g.
            // "argumento12" gives "12" and a value with no two-digit match gives "1".
            var ordinalValue : String = "1"
            if (value.contains("01")) ordinalValue = "1"
            if (value.contains("02")) ordinalValue = "2"
            if (value.contains("03")) ordinalValue = "3"
            if (value.contains("04")) ordinalValue = "4"
            if (value.contains("05")) ordinalValue = "5"
            if (value.contains("06")) ordinalValue = "6"
            if (value.contains("07")) ordinalValue = "7"
            if (value.contains("08")) ordinalValue = "8"
            if (value.contains("09")) ordinalValue = "9"
            if (value.contains("10")) ordinalValue = "10"
            if (value.contains("11")) ordinalValue = "11"
            if (value.contains("12")) ordinalValue = "12"
            if (value.contains("13")) ordinalValue = "13"
            if (value.contains("14")) ordinalValue = "14"
            if (value.contains("15")) ordinalValue = "15"
            if (value.contains("16")) ordinalValue = "16"

            return ordinalValue
        }

        /**
         * Called by the answer load callback to store the baseline text that focus-loss saves
         * compare against.
         */
        fun setSavedText( text: String ) {
            this.savedText = text
        }
    }
}
