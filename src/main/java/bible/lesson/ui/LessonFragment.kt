/*
 * Shows one part of a lesson as a single-column RecyclerView list, built from the realtime
 * database node cp/<category>/<lessonKey>. onCreate reads the bundle that newInstance writes, plus
 * stored preferences. onCreateView then sets the category from the user role and device language,
 * and starts at most one loader, chosen by contentType. Each loader registers a value listener.
 * Its onDataChange clears the shared items list, rebuilds it as GepModel rows tagged by tipo,
 * installs a fresh NoteAdapter and hides the progress bar. These listeners stay registered, so
 * every remote change rebuilds the list; onDestroyView removes only the one that loadObjectives
 * stores.
 */
package bible.lesson.ui

import android.app.Activity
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
import app.bible.model.GepModel
import app.bible.ui.AppUtils
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import java.util.Locale

/**
 * Must be created through newInstance so the arguments bundle exists, because onCreateView
 * dereferences contentType with !!.
 */
class LessonFragment : Fragment() {
    private var noAdsPurchased: Boolean? = null

    private var position: Int? = null
    /**
     * Child key under cp/<category> that selects the lesson; every loader dereferences it with !!,
     * so it must be present in the arguments.
     */
    private var lessonKey: String? = null
    /**
     * Selects the loader in onCreateView: values starting with pergunta or item, or exactly
     * objetivo, conclusao, instrucao or introducao.
     */
    private var contentType: String? = null
    /**
     * Only the exact string Professor selects the aulas branch; any other value, including null,
     * takes the alunos branch.
     */
    private var userRole: String? = null
    /**
     * Passed to loadAnswerItems as the cor of its rows, with 0 used when unset.
     */
    private var colorIndex: Int? = null
    private var listener: LessonListener? = null


    /**
     * Shared by all loaders and handed to NoteAdapter; every onDataChange clears and refills it,
     * so it only ever holds rows from the latest snapshot.
     */
    val items = ArrayList<GepModel>()

    /**
     * Database child under cp; onCreateView replaces it with the result of AppUtils.checkLinguaGEP
     * before any loader runs.
     */
    private var category: String = "aulas"
    /**
     * Language code that stays en unless the device locale language starts with pt, es or fr.
     */
    private var language: String = "en"

    /**
     * Set only by loadObjectives, so that onDestroyView can detach that listener.
     */
    private var objectivesRef: DatabaseReference? = null
    private var objectivesListener: ValueEventListener? = null

    /**
     * Turns the lesson node into the lesson item tagged with tipo, plus extra rows by type. For
     * example, instrucao with a non-empty imagem gives [lesson item, video row], and conclusao
     * gives [lesson item, trailing marker row].
     */
    private fun loadObjectives(tipo: String) {
        Log.v("TAG - fetch", tipo)
        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
        // keepSynced keeps the client cache of this location updated even without active
        // listeners, so offline reads see recent data.
        database.keepSynced(true)
        val cp = database.child("cp")
        val subcategoryRef = cp.child(category)
        objectivesRef = subcategoryRef.child(lessonKey!!)
        // The registration is stored so onDestroyView can remove it.
        objectivesListener = objectivesRef!!.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                items.clear()
                // An absent node deserializes to null, and the !! on the add below then throws, so
                // the node must exist.
                val dto: GepModel? = dataSnapshot.getValue(GepModel::class.java)
                dto?.tipo = tipo
                items.add(dto!!)
                Log.v("TAG", dto.toString())

                if (tipo == "objetivo" || tipo == "instrucao") {
                    System.out.print("Entrei Instrucao")
                    System.out.print(dto)

                    // The video row is added only for a non-empty imagem; null or an empty string
                    // adds nothing.
                    if (dto.imagem != null && dto.imagem!!.isNotEmpty()) {
                        val item = GepModel()
                        item.imagem = dto.imagem
                        item.tipo = "video"
                        items.add(item)
                    }
                }

                if (tipo == "conclusao") {
                    val item = GepModel()
                    item.tipo = "whatsapp"
                    items.add(item)

                }
                // view is null once the fragment's view is destroyed, so the safe calls skip UI
                // work for callbacks that arrive late.
                val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView?.adapter = NoteAdapter(items, activity) { item, position ->
                    val TAG = "MyActivity"
                    Log.e(TAG, "Clicked on item  " + item.tipo + " at position " + position)
                }
                val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                progressBar?.visibility = View.GONE

                val adapter = recyclerView?.adapter
                adapter?.notifyDataSetChanged()


            }

            // On a cancelled read the list keeps its previous rows; only the spinner is hidden.
            override fun onCancelled(databaseError: DatabaseError) {
                val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                progressBar?.visibility = View.GONE
            }
        })

    }

    /**
     * Listens on the introducao child and lists the question row first. After it comes one script
     * row per aurgumentos entry, typed by the entry key and coloured with mode, each followed by
     * an adicional row when one is present.
     */
    private fun loadIntroduction(tipo: String) {

        System.out.print(tipo)

        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
        database.keepSynced(true)
        val cp = database.child("cp")
        val subcategoryRef = cp.child(category)
        subcategoryRef.child(lessonKey!!).child("introducao").addValueEventListener(object : ValueEventListener {
            override fun
                    onDataChange(dataSnapshot: DataSnapshot) {
                items.clear()
                val dto: GepModel? = dataSnapshot.getValue(GepModel::class.java)

                // For an absent node dto is null, every branch is skipped and the adapter is built
                // over an empty list.
                if (dto?.pergunta != null) {
                    val item = GepModel()
                    item.script = dto.pergunta!!["script"]
                    item.tipo = "pergunta"
                    items.add(item)
                }


                if (dto?.aurgumentos != null) {
                    Log.v("inbox", dto.aurgumentos.toString())
                    for ((key, value) in dto.aurgumentos!!) {

                        // Each entry value must be a map; any other value makes this cast throw.
                        val map = value as Map<String, String>

                        if (map["script"] != null) {
                            val item = GepModel()
                            item.script = map["script"]
                            item.tipo = key
                            // mode comes from the stored modo preference, with 0 when unset.
                            item.cor = mode ?: 0
                            items.add(item)
                        }

                        // Only null is tested here, so an empty adicional string still adds a row,
                        // unlike in loadQuestions.
                        if (map["adicional"] != null) {
                            val item = GepModel()
                            item.script = map["adicional"]
                            item.tipo = "adicional"
                            items.add(item)
                        }

                    }
                }

                val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView?.adapter = NoteAdapter(items, activity) { item, position ->
                    val TAG = "MyActivity"
                    Log.e(TAG, "Clicked on item  " + item.tipo + " at position " + position)
                }
                val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                progressBar?.visibility = View.GONE

            }

            override fun onCancelled(databaseError: DatabaseError) {
                val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                progressBar?.visibility = View.GONE
            }
        })
    }



    /**
     * Listens on perguntas/<tipo>, ordered by key. It lists the question with a notes row, then
     * each argument followed by its verses and extra text, and the answer last.
     */
    private fun loadQuestions(tipo: String) {
        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
        database.keepSynced(true)
        System.out.print("111 - " + category + " - " + lessonKey + " - perguntas - " + tipo + " ")

        val cp = database.child("cp")
        val subcategoryRef = cp.child(category)
        subcategoryRef.child(lessonKey!!).child("perguntas").child(tipo).orderByKey()
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    items.clear()
                    // Fill the list with data from the database
                    val dto: GepModel? = dataSnapshot.getValue(GepModel::class.java)

                    if (dto?.pergunta != null) {
                        val item = GepModel()
                        item.script = dto.pergunta!!["script"]
                        item.tipo = "pergunta"
                        items.add(item)

                        // The notes row carries the question key in perguntaAluno and the lesson
                        // key in aulakey, so the adapter row has both.
                        val modelRespostas = GepModel()
                        modelRespostas.tipo = "anotacoes"
                        modelRespostas.perguntaAluno = tipo
                        modelRespostas.aulakey = lessonKey
                        items.add(modelRespostas)

                    }

                    // Example: an entry a1 holding script S, one verse with cap 3 and ver 16, and
                    // an empty adicional gives a row of tipo a1 with script S, then one versiculo
                    // row, and no adicional row.
                    if (dto?.argumentos != null) {
                        for ((key, value) in dto.argumentos!!) {

                            val map = value as Map<Any?, Any?>

                            if (map["script"] != null) {
                                val item = GepModel()
                                item.script = map["script"] as String
                                item.tipo = key
                                item.cor = mode ?: 0
                                items.add(item)
                            }

                            if (map["verisculos"] != null) {
                                // Each verisculos entry must be a map with livro, cap and ver
                                // strings; the inner map and value shadow the outer loop
                                // variables.
                                for ((key, value) in map.get("verisculos") as Map<Any?, Any?>) {

                                    val map = value as Map<Any?, Any?>
                                    val item = GepModel()
                                    item.cap = map.get("cap") as String?
                                    item.livro = map.get("livro") as String?
                                    item.ver = map.get("ver") as String?
                                    item.tipo = "versiculo"
                                    // The book name is read from versionNames at the index that
                                    // AppUtils.getBookIndex gives for livro; a name Genesis with
                                    // cap 1 and ver 3 formats as Genesis 1:3.
                                    var value = versionNames?.get(AppUtils.getBookIndex(item.livro))
                                    item.script = java.lang.String.format("%s %s:%s", value, item.cap, item.ver)

                                    items.add(item)
                                }
                            }

                            // Both null and empty adicional values are skipped.
                            if (map["adicional"] != null && map["adicional"] != "") {
                                val item = GepModel()
                                item.script = map["adicional"] as String
                                item.tipo = "adicional"
                                items.add(item)
                            }

                        }
                    }

                    // The answer row is appended after all argument and verse rows.
                    if (dto?.resposta != null) {
                        val item = GepModel()
                        item.script = dto.resposta!!["script"]
                        item.tipo = "resposta"

                        items.add(item)
                    }


                    val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
                    recyclerView?.adapter = NoteAdapter(items, activity) { item, position ->
                        val TAG = "MyActivity"
                        Log.e(TAG, "Clicked on item  " + item.tipo + " at position " + position)
                    }
                    val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                    progressBar?.visibility = View.GONE

                }

                override fun onCancelled(databaseError: DatabaseError) {


                    val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                    progressBar?.visibility = View.GONE
                }
            })

    }

    /**
     * Listens on perguntas/<tipo> without ordering. For a perguntaAluno it adds a student-question
     * row and a mentor row, then a versiculo row per top-level verse; every student and mentor row
     * uses the given color.
     */
    private fun loadAnswerItems(tipo: String, color: Int) {
        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
        database.keepSynced(true)
        System.out.print("" + category + " - " + lessonKey + " - perguntas - " + tipo + " ")

        val cp = database.child("cp")
        val subcategoryRef = cp.child(category)
        subcategoryRef.child(lessonKey!!).child("perguntas").child(tipo).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                items.clear()
                // Fill the list with data from the database
                val dto: GepModel? = dataSnapshot.getValue(GepModel::class.java)

                if (dto?.perguntaAluno != null) {
                    val item = GepModel()
                    item.perguntaAluno = dto.perguntaAluno
                    item.tipo = "perguntaAluno"
                    // currentUser is null when nobody is signed in, which leaves alunokey null.
                    item.alunokey = FirebaseAuth.getInstance()?.getCurrentUser()?.uid
                    item.respostakey = tipo
                    item.aulakey = lessonKey
                    item.cor = color
                    items.add(item)

                    val modelResposta = GepModel()
                    modelResposta.tipo = "mentor"
                    modelResposta.alunokey = FirebaseAuth.getInstance()?.getCurrentUser()?.uid
                    modelResposta.respostakey = tipo
                    modelResposta.aulakey = lessonKey
                    modelResposta.cor = color
                    items.add(modelResposta)

                }
                if (dto?.comentario != null) {
                }


                // These verses sit directly on the node rather than under an argument, and they
                // are formatted the same way as in loadQuestions.
                if (dto?.verisculos != null) {
                    for ((key, value) in dto.verisculos!!) {

                        val map = value as Map<String, String>

                        val item = GepModel()
                        item.cap = map.get("cap")
                        item.livro = map.get("livro")
                        item.ver = map.get("ver")
                        item.tipo = "versiculo"

                        var value = versionNames?.get(AppUtils.getBookIndex(item.livro))

                        item.script = java.lang.String.format("%s %s:%s", value, item.cap, item.ver)
                        items.add(item)

                    }
                }


                val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView?.adapter = NoteAdapter(items, activity) { item, position ->
                    val TAG = "MyActivity"
                    Log.e(TAG, "Clicked on item  " + item.tipo + " at position " + position)
                }
                val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                progressBar?.visibility = View.GONE

            }

            override fun onCancelled(databaseError: DatabaseError) {


                val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar)
                progressBar?.visibility = View.GONE
            }
        })
    }

    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null

    private var backupManager: BackupManager? = null


    /**
     * Read from the modo preference in onCreate and used as cor for argument rows.
     */
    private var mode: Int? = null


    /**
     * listener is set only when the host implements LessonListener; otherwise it stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LessonListener) {
            listener = context
        }
    }

    private var bibleVersion: String? = null
    /**
     * Book names for the chosen Bible version, indexed through AppUtils.getBookIndex when verse
     * rows are formatted.
     */
    private var versionNames: Array<String>? = null

    /**
     * Bundle.getInt returns 0 for a missing key, while getString returns null, which leaves
     * lessonKey and contentType null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        arguments?.let {
            position = it.getInt("param1")
            lessonKey = it.getString("param2")
            contentType = it.getString("param3")
            userRole = it.getString("param4")
            colorIndex = it.getInt("param5")
        }


        backupManager = BackupManager(activity)
        // Options is the private preferences file that holds compra_noads, modo and versaob.
        preferences = activity?.getSharedPreferences("Options", Activity.MODE_PRIVATE)
        preferencesEditor = preferences?.edit()


        noAdsPurchased = preferences?.getBoolean("compra_noads", false)
        mode = preferences?.getInt("modo", 0)

        // Falls back to the versaob string resource when the preference is absent.
        bibleVersion = preferences?.getString("versaob", getString(R.string.versaob))
        versionNames = AppUtils.getBookNames(bibleVersion, activity)

    }

    /**
     * Builds the list view, then starts loading; loaders run only here, so each new view registers
     * fresh listeners.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view: View? = inflater.inflate(R.layout.fragment_perguntas, container, false)


        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.setHasFixedSize(true)


        // A vertical grid with one span lays rows out as a single column.
        val layoutManager = GridLayoutManager(activity, 1)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        // The bar is shown before any load starts. Only onDataChange or onCancelled in a loader hides it
        // again.
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE

        System.out.print("Entrei aqui 111 1 " + userRole + " " + contentType)

        // Pick the content language from the device locale
        try {
            // This local shadows the field, hence this.language below. For example, locale pt_BR
            // gives pt, while de or en leave the default en.
            val language = Locale.getDefault().language
            if (language != null) {
                if (language.startsWith("pt")) {
                    this.language = "pt"
                } else if (language.startsWith("es")) {
                    this.language = "es"
                } else if (language.startsWith("fr")) {
                    this.language = "fr"
                }
            }
        } catch (ignored: Exception) {
        }

        System.out.print("Entrei aqui 111 1 " + this.language + " " + bibleVersion)


        // The role sets the category base and decides which prefix-typed loader may run; the
        // exact-value checks below run for both roles.
        if (userRole == "Professor") {
            category = "aulas"
            // language here is the field set above, because the local val is scoped to the try
            // block.
            category = AppUtils.checkLinguaGEP(bibleVersion, language, "aulas")
            // contentType must be non-null here, since the !! throws otherwise.
            if (contentType?.startsWith("pergunta")!!) {
                loadQuestions(contentType!!)
            }
        } else {
            category = "alunos"
            category = AppUtils.checkLinguaGEP(bibleVersion, language, "alunos")
            if (contentType?.startsWith("item")!!) {
                System.out.print("Entrei aqui 111")
                loadAnswerItems(contentType!!, colorIndex ?: 0)
            }
        }

        if (contentType == "objetivo" || contentType == "conclusao"|| contentType == "instrucao") {
            loadObjectives(contentType!!)
        }
        if (contentType == "introducao") {
            loadIntroduction(contentType!!)
        }

        return view
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Only loadObjectives stores its reference and listener, so that is the only registration
     * detached here.
     */
    override fun onDestroyView() {
        objectivesListener?.let { objectivesRef?.removeEventListener(it) }
        objectivesListener = null
        super.onDestroyView()
    }

    /**
     * Interface the host activity may implement; it declares no methods.
     */
    interface LessonListener

    companion object {
        /**
         * The keys param1 to param5 must match the keys onCreate reads back.
         */
        fun newInstance(
            param1: Int,
            param2: String,
            param3: String,
            param4: String,
            param5: Int
        ): LessonFragment {
            val fragment = LessonFragment()
            val args = Bundle().apply {
                putInt("param1", param1)
                putString("param2", param2)
                putString("param3", param3)
                putString("param4", param4)
                putInt("param5", param5)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
