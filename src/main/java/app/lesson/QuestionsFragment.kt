/*
 * Shows one section of a lesson as a vertical list, built from a single Firebase Realtime Database
 * node under gep/<courseNode>/<lessonKey>. onCreate reads the arguments and the "Options"
 * preferences. onCreateView picks courseNode from the user role, device language and Bible
 * version, then starts at most one of four loaders, chosen by questionType. Each loader keeps its
 * query and listener in dataQuery and dataListener. Every snapshot clears and refills the shared
 * items list with GepModel rows, sets a new NoteListAdapter and hides the progress bar.
 * onDestroyView removes the listener, so callbacks stop once the view is gone.
 */
package app.lesson

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import java.util.Locale
import app.bible.model.GepModel
import app.bible.ui.AppUtils

/**
 * Fragment que mostra em uma lista os itens de uma aula
 * carregados do databaseFirebase
 */
class QuestionsFragment : Fragment() {

    /**
     * Rows shown by the adapter, rebuilt on every snapshot; getItems hands out this same list, so
     * outside readers see the rows change.
     */
    private val items = ArrayList<GepModel>()
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var noAdsPurchased: Boolean? = null
    /**
     * Read from the "modo" preference in onCreate and copied into the cor of each argument row, or
     * 0 when unset.
     */
    private var mode: Int? = null
    private var bibleVersion: String? = null
    /**
     * Reset to "aulas" or "alunos" in onCreateView and then replaced by the result of
     * AppUtils.checkLinguaGEP before any loader runs, so the loaders read the final value.
     */
    private var courseNode = "aulas"
    /**
     * Stays "en" unless the device language starts with pt, es or fr.
     */
    private var language : String? = "en"

    private var argIndex: Int? = null
    private var lessonKey: String? = null
    private var questionType: String? = null
    private var userRole: String? = null
    private var listener: Callbacks? = null
    private var bookNames: Array<String>? = null
    /**
     * Only one query and listener are held; the questionType tests in onCreateView can start at
     * most one loader per view, so this pair is enough for onDestroyView to unregister it.
     */
    private var dataQuery: Query? = null
    private var dataListener: ValueEventListener? = null

    /**
     * Used for the "objetivo", "conclusao" and "instrucao" sections. The whole lesson node becomes
     * one row whose tipo is the section name, plus a "video" row only for "objetivo".
     */
    private fun loadObjectiveSection(type : String){
        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
        val mainRefence = database.getReference("")
        // keepSynced on the root asks the client to keep this whole tree synced in its local
        // cache, so later reads can be served even while offline.
        mainRefence.keepSynced(true)

        val courseNodeRef = mainRefence.child("gep").child(courseNode)

        dataQuery = courseNodeRef.child(lessonKey!!)
        dataListener = dataQuery!!
            .addValueEventListener(object : ValueEventListener{
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    // The listener fires again on every remote change, so the list is cleared
                    // first; without this, each update would append duplicate rows.
                    items.clear()
                    // Firebase maps the snapshot fields onto GepModel by name; getValue returns
                    // null when the node has no data.
                    val objModel = dataSnapshot?.getValue(GepModel::class.java)
                    objModel?.tipo = type
                    items.add(objModel!!)

                    // Example: an "objetivo" node with a non-empty imagem yields two rows, the
                    // section row and a "video" row that carries the same imagem. A "conclusao"
                    // node with an imagem still yields only the section row.
                    if (type == "objetivo" && objModel?.imagem != null && objModel.imagem!!.isNotEmpty()) {
                        val itemMidia = GepModel()
                        itemMidia.imagem = objModel.imagem
                        itemMidia.tipo = "video"
                        items.add(itemMidia)
                    }

                    // A new adapter is created for each snapshot and wraps the shared items list;
                    // clicks are only logged.
                    val adapter =
                        NoteListAdapter(
                            items,
                            activity
                        ) { itemDto, position ->
                            Log.e("MyActivity", "Clicked on item  " + itemDto.tipo + " at position " + position)
                        }
                    // The database listener is removed in onDestroyView, so the view is normally
                    // there. If it is not, the ?. calls skip all UI work.
                    getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
                    getView()?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                        View.GONE
                    getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
                }

                // On a read failure the list stays as it was and only the spinner is hidden.
                override fun onCancelled(databaseError: DatabaseError) {
                    getView()?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                        View.GONE
                }

            })
    }

    /**
     * Reads the "introducao" child of the lesson. It emits the question row first, then, for each
     * argument entry, a script row and an "adicional" row.
     */
    private fun loadIntroduction(type:String){
        System.out.print(type)
        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
        val mainRefence = database.getReference("")
        mainRefence.keepSynced(true)

        val courseNodeRef = mainRefence.child("gep").child(courseNode)

        dataQuery = courseNodeRef.child(lessonKey!!).child("introducao")
        dataListener = dataQuery!!
            .addValueEventListener(object : ValueEventListener{
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    items.clear()

                    // Get Post object and use the values to update the UI
                    val objModel = dataSnapshot.getValue(GepModel::class.java)

                    // 1 - Load Question
                    if (objModel?.pergunta != null){
                        val itemPergunta = GepModel()
                        itemPergunta.script = objModel.pergunta!!["script"]
                        itemPergunta.tipo = "pergunta"
                        items.add(itemPergunta)
                    }

                    // 2 - Load Arguments
                    if (objModel?.aurgumentos != null) {
                        Log.v("inbox", objModel?.aurgumentos.toString())
                        // Each entry's key becomes the row tipo. Example: {"a1": {script: "x",
                        // adicional: "y"}} adds a row with tipo "a1", script "x", cor = mode, then
                        // a row with tipo "adicional" and script "y".
                        objModel.aurgumentos!!.forEach() {
                            val mapComents = it.value as Map<in String, String>
                            if (mapComents["script"] != null) {
                                val itemMain = GepModel()
                                itemMain.script = mapComents["script"]
                                itemMain.tipo = it.key
                                itemMain.cor = mode ?: 0
                                items.add(itemMain)
                            }
                            // Here only null is skipped, so an empty adicional string still
                            // produces a row.
                            if (mapComents["adicional"] != null) {
                                val itemMain = GepModel()
                                itemMain.script = mapComents["adicional"]
                                itemMain.tipo = "adicional"
                                items.add(itemMain)
                            }
                        }
                    }

                    val adapter =
                        NoteListAdapter(
                            items,
                            activity
                        ) { itemDto, position ->
                            Log.e("MyActivity", "Clicked on item  " + itemDto.tipo + " at position " + position)
                        }
                    getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter

                    // 3 - Hide Loading
                    getView()?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                        View.GONE
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    getView()?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                        View.GONE
                }

            })
    }

    /**
     * Teacher view of one question under perguntas/<questionId>. Rows come in this order:
     * question, a notes row, then for each argument its script, its verses and its extra text, and
     * finally the recommended answer.
     */
    private fun loadQuestionWithAnswers(questionId : String){
        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
        val mainRefence = database.getReference("")
        mainRefence.keepSynced(true)
        System.out.print("111 - " + courseNode + " - " + lessonKey + " - perguntas - " + questionId + " ")

        val courseNodeRef = mainRefence.child("gep").child(courseNode)

        dataQuery = courseNodeRef.child(lessonKey!!).child("perguntas").child(questionId!!).orderByKey()
        dataListener = dataQuery!!
            .addValueEventListener(object : ValueEventListener{
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    items.clear()
                    val objModel = dataSnapshot?.getValue(GepModel::class.java)

                    // 1 - Load Question
                    if (objModel?.pergunta != null) {
                        val itemPergunta = GepModel()
                        itemPergunta.script = objModel.pergunta!!["script"]
                        itemPergunta.tipo = "pergunta"
                        items.add(itemPergunta)
                        // The "anotacoes" row has no script; it only carries the question id and
                        // lesson key, for whatever the adapter builds for that row.
                        val itemNotas = GepModel()
                        itemNotas.tipo = "anotacoes"
                        itemNotas.perguntaAluno = questionId
                        itemNotas.aulakey = lessonKey
                        items.add(itemNotas)
                    }

                    // 2 - Load Arguments
                    if (objModel?.argumentos != null){
                        objModel.argumentos!!.forEach(){
                            // Argument values arrive as untyped maps, so each field is cast to
                            // String? as it is read.
                            val mapComents = it.value as Map<*, *>
                            if (mapComents["script"] != null) {
                                val itemMain = GepModel()
                                itemMain.script = mapComents["script"] as String?
                                itemMain.tipo = it.key
                                itemMain.cor = mode ?: 0
                                items.add(itemMain)
                            }
                            if (mapComents["verisculos"] != null) {
                                val itensVersiculos = mapComents["verisculos"]
                                // Each verse entry is a map with cap, livro and ver strings.
                                val mapVersiculos = itensVersiculos as Map<String, Any>
                                mapVersiculos.forEach {
                                    val mapVersiculo = it.value as Map<*, *>
                                    val itemVersiculo = GepModel()
                                    itemVersiculo.cap = mapVersiculo["cap"] as String?
                                    itemVersiculo.livro = mapVersiculo["livro"] as String?
                                    itemVersiculo.ver = mapVersiculo["ver"] as String?
                                    itemVersiculo.tipo = "versiculo"
                                    // Label is "<book name> <cap>:<ver>". Example: livro maps
                                    // through AppUtils.getBookIndex to an index whose bookNames
                                    // entry is "Genesis", with cap "1" and ver "3", which gives
                                    // "Genesis 1:3".
                                    itemVersiculo.script = bookNames?.get(AppUtils.getBookIndex(itemVersiculo?.livro)) + " " + itemVersiculo?.cap + ":" + itemVersiculo?.ver
                                    items.add(itemVersiculo)
                                }
                            }
                            // Unlike the introduction loader, an empty adicional string is skipped
                            // here as well.
                            if (mapComents["adicional"] != null && mapComents["adicional"] != "") {
                                val itemMain = GepModel()
                                itemMain.script = mapComents["adicional"] as String?
                                itemMain.tipo = "adicional"
                                items.add(itemMain)
                            }
                        }
                    }


                    // 4 - Add Recommended Answer
                    if (objModel?.resposta != null){
                        val itemMain = GepModel()
                        itemMain.script = objModel.resposta!!["script"]
                        itemMain.tipo = "resposta"
                        items.add(itemMain)
                    }

                    // 5 - Definir o Adapter da lista
                    val adapter =
                        NoteListAdapter(
                            items,
                            activity
                        ) { itemDto, position ->
                            Log.e("MyActivity", "Clicked on item  " + itemDto.tipo + " at position " + position)
                        }
                    getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter

                    // 6 - Hide Loading
                    getView()?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                        View.GONE
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    getView()?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                        View.GONE
                }

            })
    }

    /**
     * Student view of one entry under perguntas/<questionId> in the student node. It shows the
     * student's question row and then one row per verse.
     */
    private fun loadStudentAnswers(questionId : String){
        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
        val mainRefence = database.getReference("")
        mainRefence.keepSynced(true)
        System.out.print(courseNode + " - " + lessonKey + " - perguntas - " + questionId + " ")

        val courseNodeRef = mainRefence.child("gep").child(courseNode)

        dataQuery = courseNodeRef.child(lessonKey!!).child("perguntas").child(questionId!!)
        dataListener = dataQuery!!
            .addValueEventListener(object : ValueEventListener{
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    items.clear()

                    // Get Post object and use the values to update the UI
                    val objModel = dataSnapshot?.getValue(GepModel::class.java)

                    // 1 - Load Question
                    if (objModel?.perguntaAluno != null) {
                        val itemPergunta = GepModel()
                        itemPergunta.perguntaAluno = objModel.perguntaAluno
                        itemPergunta.tipo = "perguntaAluno"
                        // Links the row to the signed-in user's uid, which is null when no user is
                        // signed in, and to the answer and lesson keys.
                        itemPergunta.alunokey = FirebaseAuth.getInstance().currentUser?.uid
                        itemPergunta.respostakey = questionId
                        itemPergunta.aulakey = lessonKey
                        items.add(itemPergunta)
                    }


                    // 2 - Comments are read but not shown
                    objModel?.comentario

                    // 3 - Add Verses
                    if (objModel?.verisculos != null){
                        objModel.verisculos!!.forEach(){
                            val mapComents = it.value as Map<in String, String>
                            val itemVersiculo = GepModel()
                            itemVersiculo.cap = mapComents["cap"]
                            itemVersiculo.livro = mapComents["livro"]
                            itemVersiculo.ver = mapComents["ver"]
                            itemVersiculo.tipo = "versiculo"
                            // Builds the same "<book name> <cap>:<ver>" label as the teacher
                            // loader.
                            itemVersiculo.script = bookNames?.get(AppUtils.getBookIndex(itemVersiculo?.livro)) + " " + itemVersiculo?.cap + ":" + itemVersiculo?.ver
                            items.add(itemVersiculo)
                        }
                    }

                    // 5 - Definir o Adapter da lista
                    val adapter =
                        NoteListAdapter(
                            items,
                            activity
                        ) { itemDto, position ->
                            Log.e("MyActivity", "Clicked on item  " + itemDto.tipo + " at position " + position)
                        }
                    getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter

                    // 6 - Hide Loading
                    getView()?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                        View.GONE
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    getView()?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                        View.GONE
                }

            })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The reference is kept only when the host implements Callbacks; otherwise listener stays
        // null.
        if (context is Callbacks) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The keys param1..param4 must match those written by newInstance.
            argIndex = it.getInt("param1")
            lessonKey = it.getString("param2")
            questionType = it.getString("param3")
            userRole = it.getString("param4")
        }

        backupManager = BackupManager(activity)
        preferences = activity?.getSharedPreferences("Options", Context.MODE_PRIVATE)
        preferencesEditor = preferences?.edit()
        noAdsPurchased = preferences?.getBoolean("compra_noads", false)
        mode = preferences?.getInt("modo", 0)
        // The default version comes from a string resource; bookNames depends on this value and is
        // read by both verse loaders.
        bibleVersion = preferences?.getString("versaob", getString(R.string.versaob))
        bookNames = AppUtils.getBookNames(bibleVersion, activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View? {

        val view = inflater.inflate(R.layout.fragment_perguntas, container, false)

        // setHasFixedSize lets RecyclerView skip re-measuring itself when its contents change.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)

        // A grid with a span count of 1 lays the rows out as a single column.
        val layoutManager = GridLayoutManager(activity, 1)

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)

        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager

        // The spinner stays visible until the first callback, success or failure, hides it.
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
            View.VISIBLE

        System.out.print("Entrei aqui 111 1 " + userRole + " " + questionType)
        // Detecta o idioma do dispositivo
        try {
            val deviceLanguage = Locale.getDefault().language
            if (deviceLanguage != null) {
                // Only the prefix is tested, so for example "pt" selects Portuguese, while "de"
                // keeps the default "en".
                if (deviceLanguage.startsWith("pt")) {
                    language = "pt"
                } else if (deviceLanguage.startsWith("es")) {
                    language = "es"
                } else if (deviceLanguage.startsWith("fr")) {
                    language = "fr"
                }
            }
        } catch (e: Exception) {
        }
        System.out.print("Entrei aqui 111 1 " + language + " " + bibleVersion)
        // Only the value "Professor" selects the teacher node. Teachers load only types starting
        // with "pergunta", and everyone else loads only types starting with "item"; any other type
        // that matches none of the branches below starts no loader, and the spinner stays visible.
        if (userRole == "Professor"){
            courseNode = "aulas"
            courseNode = AppUtils.checkLinguaGEP(bibleVersion, language, courseNode)
            // The !! requires questionType to be set, so the fragment must be created through
            // newInstance or with param3 present.
            if (questionType?.startsWith("pergunta")!!) {
                loadQuestionWithAnswers(questionType!!)
            }
        } else {
            courseNode = "alunos"
            courseNode = AppUtils.checkLinguaGEP(bibleVersion, language, courseNode)
            if (questionType?.startsWith("item")!!) {
                System.out.print("Entrei aqui 111")
                loadStudentAnswers(questionType!!)
            }
        }

        // Se for qualquer um dos topicos abaixo entao e o objetivo
        if (questionType == "objetivo" || questionType== "conclusao" || questionType == "instrucao"){
            loadObjectiveSection(questionType!!)
        }

        if (questionType == "introducao"){
            loadIntroduction(questionType!!)
        }

        // Loaders run from onCreateView, so each recreated view registers a fresh listener, which
        // is paired with the removal in onDestroyView.
        return view
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        // The listener is removed before super.onDestroyView so no further snapshot reaches the
        // old view. Clearing the field afterwards prevents a second removal of the same listener.
        dataListener?.let { dataQuery?.removeEventListener(it) }
        dataListener = null
        super.onDestroyView()
    }

    /**
     * The interface has no members; the attach check only records whether the host implements it.
     */
    interface Callbacks {
    }

    companion object Factory {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment QuestionsFragment.
         */
        fun newInstance(argIndex: Int, lessonKey: String, questionType: String, userRole: String) : QuestionsFragment  {
            // Values go into the arguments Bundle rather than constructor fields because the
            // fragment framework restores the arguments when it recreates the fragment.
            val questionsFragment = QuestionsFragment()
            val args = Bundle()
            args.putInt("param1", argIndex)
            args.putString("param2", lessonKey)
            args.putString("param3", questionType)
            args.putString("param4", userRole)
            questionsFragment.arguments = args
            return questionsFragment
        }
    }

    /**
     * Returns the live list, not a copy, so its contents are replaced whenever a new snapshot
     * arrives.
     */
    fun getItems(): ArrayList<GepModel> {
        return items
    }

}
