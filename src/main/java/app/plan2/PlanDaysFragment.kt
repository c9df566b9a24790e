/*
 * Shows one day of a reading plan as a list of cards. loadDays reads the Firestore document
 * planos/<planCode>/dias/<day padded to three digits> and walks its numbered lines. It turns each
 * line into a CardModel according to its "cod" kind and binds the list to the RecyclerView through
 * a DayAdapter. onCreateView must run first, because it reads the fragment arguments set by
 * newInstance, the preferences and the book names that loadDays depends on. onResume starts a
 * fresh load every time. Tapping a card opens the activity for that card's kind and passes it the
 * plan, the day, the tapped position, the total day count and the whole list.
 */
package app.plan2

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.CardModel
import app.bible.model.PlanoInt
import app.bible.ui.AppUtils
import app.plans.DayAdapter
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.AudioPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.ImagemPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.VideoPlanoActivity
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Locale

class PlanDaysFragment : Fragment() {

    /**
     * Filled in onCreateView from AppUtils.getBookNames. loadDays indexes it with the book index
     * of a verse line, so reading it before onCreateView throws, because the property is lateinit.
     */
    lateinit var bookNames: Array<String>
    lateinit var bookAbbrevs: Array<String>
    lateinit var bookIds: Array<Int?>
    lateinit var bookSizes: Array<Int?>

    /**
     * Read from the "sort", "modo" and "compra_niv" preferences in onCreateView. They default to
     * 0, 0 and false when the preferences are missing.
     */
    private var sortMode = 0
    private var viewMode = 0
    private var hasPurchasedLevel = false
    private var selectedIndex = 0
    private var scrollOffset = 0

    lateinit var rootView: View
    /**
     * Flips on each onResume. Both branches call loadDays, so it only changes which log line is
     * written.
     */
    private var reloadToggle = true

    /**
     * Serves as the Firestore document id of the plan. It is also the prefix of every checkbox key
     * and is passed to the opened activities. This default stays when the arguments carry no
     * "cod_plano".
     */
    private var planCode = "icf_boasvindas_1"
    /**
     * Padded to three digits to form the day document id, so day 7 reads document "007". It also
     * goes into the checkbox keys and into each card's imgprogress.
     */
    private var dayNumber = 0
    private var totalDays = 0
    /**
     * Replaced in onCreateView by the device locale's language code, such as "pt".
     * getLocalizedText tries it before its "en" and "pt" fallbacks.
     */
    private var language = "en"
    @get:JvmName("itemsList")
    var items : MutableList<CardModel>? = null
        private set
    // Callers read the day list through getItems(); the property getter gets another JVM name.
    fun getItems() = items

    private var bookCode: String? = null
    private var bibleVersion: String? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null

    /**
     * Assigned in onCreateView. If that lookup throws, it stays null, and loadDays still builds
     * items but binds nothing.
     */
    private var recyclerView: RecyclerView? = null
    private var needsRefresh = false

    // Linha do dia pelo índice; fora de 0..15 usa a linha00
    fun getDayLines(plan: PlanoInt?, linha: Int): HashMap<String, Any>? {
        return when(linha){
            0 -> plan?.linha00
            1 ->  plan?.linha01
            2 -> plan?.linha02
            3 -> plan?.linha03
            4 -> plan?.linha04
            5 -> plan?.linha05
            6 -> plan?.linha06
            7 -> plan?.linha07
            8 -> plan?.linha08
            9 -> plan?.linha09
            10 -> plan?.linha10
            11 -> plan?.linha11
            12 -> plan?.linha12
            13 -> plan?.linha13
            14 -> plan?.linha14
            15 -> plan?.linha15
            else -> plan?.linha00
        }
    }

    // Texto no idioma pedido, senão em inglês, senão em português; "NULO" se nenhum existir
    fun getLocalizedText(map: HashMap<String, Any>?, lingua: String, tipo: String): String {
        // Casts the value under tipo to a map, so a non-map value throws here. Example: for
        // {"titulo": {"pt": "Olá"}} with lingua "fr", there is no "fr" and no "en" entry, so the
        // result is "Olá".
        val textMap = map?.get(tipo) as HashMap<String, Any>?
        return when {
            (textMap?.get(lingua) as String?) != null -> textMap?.get(lingua) as String
            (textMap?.get("en") as String?) != null -> textMap?.get("en") as String
            (textMap?.get("pt") as String?) != null -> textMap?.get("pt") as String
            else -> "NULO"
        }
    }

    /**
     * Shows the progress bar and starts an asynchronous read. The success listener runs later on
     * the main thread, so "puxadados 2" is logged before "puxadados 3".
     */
    fun loadDays() {
        Log.v("planno GET", "puxadados 1")
        val db = FirebaseFirestore.getInstance()
// colocar o display progresso
        rootView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // With planCode "icf_boasvindas_1" and dayNumber 5, the path is
        // planos/icf_boasvindas_1/dias/005.
        db.collection("planos").document(planCode).collection("dias").document(dayNumber.toString().padStart(3, '0')).get()
            .addOnSuccessListener { document ->
                Log.v("planno GET", "puxadados 3")
                try {
                    Log.v("planno GET", "puxadados 4")
                    // Firestore passes a snapshot here even for a missing document. In that case
                    // data is null, the loop below is skipped and an empty list is bound.
                    if (document != null) {
                        Log.v("planno GET","CHAMEI UMA " + dayNumber)
                        items= mutableListOf()
                        // The PlanoInt object supplies the line maps that getDayLines picks by
                        // index.
                        val day = document.toObject(PlanoInt::class.java)
                        var diaitem = 0

                        document.data?.size?.let {
                            repeat(it) {
                                val item = getDayLines (day,diaitem)
                                // A line without a "cod" string throws here; the catch below then
                                // ends the whole load, logs the message and hides the progress bar, so no list is
                                // bound.
                                val cod = item?.get("cod") as String
                                // The five kinds are checked separately. A line whose cod matches
                                // none of them adds no card, but it still advances diaitem.
                                if (cod.contentEquals("texto")) {
                                    val textos = CardModel()
                                    textos.name= getLocalizedText (item,language, "titulo")
                                    textos.checkboxClick = prefs?.getBoolean(planCode + "_" + dayNumber + "_" + diaitem,false)
                                    textos.checkboxTAG = planCode + "_" + dayNumber + "_" + diaitem
                                    textos.tag = planCode
                                    textos.namecod = cod
                                    textos.imgprogress= dayNumber // Envio o dia
                                    textos.totalplano= totalDays // Envio o total de dias
                                    textos.nota = getLocalizedText (item,language, "texto")
                                    textos.titulobtn = getLocalizedText (item,language, "titulobtn")
                                    textos.linkbtn = getLocalizedText (item,language, "linkbtn")
                                    textos.header = getLocalizedText (item,language, "header")
                                    items?.add(textos)
                                }
                                if (cod.contentEquals("versiculo")) {
                                    val item1 = CardModel()
                                    // Maps the line's "livro" code to an index into bookNames. The
                                    // "livro", "cap" and "ver" values must be strings, or the
                                    // casts throw and end the load.
                                    val livro = AppUtils.getBookIndex(item!!["livro"] as String)
                                    val capitulo = item!!["cap"] as String
                                    val versiculo = item!!["ver"] as String
                                    var versiculos_compl = bookNames[livro] + " " + capitulo + ":" + versiculo
                                    // For livro "01O", cap "3" and ver "16-18", name becomes
                                    // "<book name> 3:16-18" and nota becomes "01O_3_16_18". Each
                                    // dash in the verse range becomes an underscore.
                                    var notapla = item["livro"] as String + "_" +item["cap"] as String+ "_" +(item["ver"] as String).replace("-","_")
                                    // A verse of "0" stands for the whole chapter. The name then
                                    // drops the ":verse" part and the note becomes "01O_3".
                                    if ( (item["ver"] as String).contentEquals("0")){
                                        versiculos_compl = bookNames[livro] + " " + capitulo
                                        notapla = item["livro"] as String + "_" +item["cap"] as String
                                    }
                                    item1.name= versiculos_compl
                                    item1.checkboxClick = prefs?.getBoolean(planCode + "_" + dayNumber + "_" + diaitem,false)
                                    item1.checkboxTAG = planCode + "_" + dayNumber + "_" + diaitem
                                    item1.tag = planCode
                                    item1.namecod = cod
                                    item1.imgprogress= dayNumber // Envio o dia
                                    item1.totalplano= totalDays // Envio o total de dias
                                    item1.nota = notapla
                                    item1.header = getLocalizedText (item,language, "header")
                                    items?.add(item1)
                                }
                                if (cod.contentEquals("video")) {
                                    val texto = CardModel()
                                    // The localized "video" value becomes the card's nota, and the
                                    // adapter and the video activity receive it there.
                                    val videolink = getLocalizedText (item,language, "video")
                                    texto.name= getLocalizedText (item,language, "titulo")
                                    texto.checkboxClick = prefs?.getBoolean(planCode + "_" + dayNumber + "_" + diaitem,false)
                                    texto.checkboxTAG = planCode + "_" + dayNumber + "_" + diaitem
                                    texto.tag = planCode
                                    texto.namecod = cod
                                    texto.imgprogress= dayNumber // Envio o dia
                                    texto.totalplano= totalDays // Envio o total de dias
                                    texto.nota = videolink
                                    texto.header = getLocalizedText (item,language, "header")
                                    items?.add(texto)
                                }
                                if (cod.contentEquals("audio")) {
                                    val item1 = CardModel()
                                    // fonte
                                    val fonte = item!!["fonte"] as String
                                    val narrador = item!!["narrador"] as String
                                    val audiolink = getLocalizedText (item,language, "audio")
                                    item1.name= getLocalizedText (item,language, "titulo")
                                    item1.checkboxClick = prefs?.getBoolean(planCode + "_" + dayNumber + "_" + diaitem,false)
                                    item1.checkboxTAG = planCode + "_" + dayNumber + "_" + diaitem
                                    item1.tag = planCode
                                    item1.namecod = cod
                                    item1.imgprogress= dayNumber // Envio o dia
                                    item1.totalplano= totalDays // Envio o total de dias
                                    item1.nota = audiolink
                                    item1.header = getLocalizedText (item,language, "header")
                                    item1.titulobtn = fonte
                                    item1.linkbtn = narrador
                                    items?.add(item1)
                                }
                                if (cod.contentEquals("imagem")) {
                                    val item1 = CardModel()
                                    // Image cards read their link from the "link" key, not from a
                                    // key named after their kind.
                                    val imagemlink = getLocalizedText (item,language, "link")
                                    item1.name= getLocalizedText (item,language, "titulo")
                                    item1.checkboxClick = prefs?.getBoolean(planCode + "_" + dayNumber + "_" + diaitem,false)
                                    item1.checkboxTAG = planCode + "_" + dayNumber + "_" + diaitem
                                    item1.tag = planCode
                                    item1.namecod = cod
                                    item1.imgprogress= dayNumber // Envio o dia
                                    item1.totalplano= totalDays // Envio o total de dias
                                    item1.nota = imagemlink
                                    item1.header = getLocalizedText (item,language, "header")
                                    items?.add(item1)
                                }
                                // Advances for every line, whether or not it produced a card,
                                // which keeps the checkbox keys aligned with the line numbers.
                                diaitem++
                            }
                        }
                        recyclerView?.apply {
                            // The adapter gets a copy of the list. The click handler looks the
                            // tapped card up in items by position, and the two match because both
                            // come from the same load.
                            val itemsForRead: MutableList<CardModel>? = items?.toMutableList()

                        // The single blank card is used only when items is null. After the
                        // assignment above, items is never null here.
                        adapter = DayAdapter(itemsForRead?: listOf(CardModel()), requireContext())
                            { textos, it ->
                        Log.e("MyActivity", "Clicked on item  ${textos?.checkboxTAG} at position $it")
                        // A missing card kind gives "vazio", which matches no branch, so the
                        // default DevPlanoTextoActivity intent is used.
                        val cod = items?.get(it)?.namecod ?: "vazio"
                        var intent = Intent(activity, DevPlanoTextoActivity::class.java)
                        if (cod == "texto") { intent = Intent(activity, DevPlanoTextoActivity::class.java) }
                        if (cod == "versiculo") { intent = Intent(activity, NewPlanoTexto::class.java) }
                        if (cod == "video") { intent = Intent(activity, VideoPlanoActivity::class.java) }
                        if (cod == "audio") { intent = Intent(activity, AudioPlanoActivity::class.java) }
                        if (cod == "imagem") { intent = Intent(activity, ImagemPlanoActivity::class.java) }
                        // The keys come from constants on ReflexaoTextoActivityAnimation. k0
                        // carries the tapped position, which the receiver can use to index the
                        // list sent under m0.
                        intent.putExtra(ReflexaoTextoActivityAnimation.f0, planCode)
                        intent.putExtra(ReflexaoTextoActivityAnimation.j0, dayNumber)
                        intent.putExtra(ReflexaoTextoActivityAnimation.k0, it)
                        intent.putExtra(ReflexaoTextoActivityAnimation.l0, totalDays)
                        // mutableListOf creates an ArrayList on the JVM, so the cast holds. The
                        // list is copied into a new ArrayList before it is put into the intent.
                        intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.m0, ArrayList(items as ArrayList<CardModel>) )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        startActivity(intent)
                            }
        }
                        // The progress bar is hidden after a document was read and bound, or when reading it fails.
                        rootView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    } else {
                        Log.d("planno", "No such document")
                    }

                } catch (e: Exception){
                    val error =e.localizedMessage
                    Log.d("planno erro:", error)
                    rootView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
            }
            .addOnFailureListener { exception ->
                Log.w("planno", "Error getting documents.", exception)
            }
        Log.v("planno GET", "puxadados 2")
    }

    // Cria uma instância do Fragment com os argumentos necessários
    companion object {
        /**
         * The argument keys written here must match the ones onCreateView reads: "cod_plano",
         * "dia_plano" and "totaldiasplano".
         */
        fun newInstance(cod_plano: String, dia_plano: Int, totalDiasplano: Int): PlanDaysFragment {
            val fragment = PlanDaysFragment()
            val args = Bundle().apply {
                putString("cod_plano", cod_plano)
                putInt("dia_plano", dia_plano)
                putInt("totaldiasplano", totalDiasplano)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Turns on the options-menu callbacks. Both onCreateOptionsMenu and onOptionsItemSelected
        // only defer to the superclass.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The layout must contain progressBar and myList, which loadDays and the code below look
        // up by id.
        rootView = inflater.inflate(R.layout.fragment_dias_list_boasnovas, container, false)
        backupManager = BackupManager(activity)
        // All preferences come from the private "Options" file. The checkbox flags read in
        // loadDays live in the same file.
        prefs = activity?.getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        // Defaults to "01O" when no book is stored. The version string falls back to the app's
        // versaob resource.
        bookCode = prefs?.getString("livro", "01O")
        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob))
        bookNames = AppUtils.getBookNames(bibleVersion,activity)
        bookIds = arrayOfNulls(bookNames.size)
        bookSizes = arrayOfNulls(bookNames.size)
        sortMode = prefs?.getInt("sort", 0) ?: 0
        viewMode = prefs?.getInt("modo", 0) ?: 0
        hasPurchasedLevel = prefs?.getBoolean("compra_niv", false) ?: false

        selectedIndex = 0
        scrollOffset = 0
        try {
            // If reading the locale throws, the "en" default stays.
            language = Locale.getDefault().language
        } catch (e: Exception) {
        }
        needsRefresh = false
        prefs?.getInt("tabcapo", 0)

        // The abbreviation array is chosen by whether AppUtils reports the Bible version as
        // Portuguese.
        bookAbbrevs = if (AppUtils.isPortuguese(bibleVersion)) {
            resources.getStringArray(R.array.ablivros_pt)
        } else {
            resources.getStringArray(R.array.ablivros_en)
        }

        // Carregar argumentos do Fragment
        arguments?.let {
            // Missing arguments keep the defaults: the built-in plan code, day 0 and total 0.
            planCode = it.getString("cod_plano") ?: "icf_boasvindas_1"
            dayNumber = it.getInt("dia_plano", 0)
            totalDays = it.getInt("totaldiasplano", 0)
        }
        Log.v("planno GET 2","CHAMEI UMA " + dayNumber)
        try {
            Log.v("Plano: ", arguments?.getString("cod_plano").toString() + " " + dayNumber)
            resources

            // Any failure from here on, such as a missing or mistyped list view, is caught and
            // printed, and the view is returned anyway.
            recyclerView = rootView.findViewById<View>(R.id.myList) as RecyclerView
            val itemAnimator = ReuseItemAnimator()
            recyclerView?.itemAnimator = itemAnimator
            val llm = LinearLayoutManager(activity)
            llm.setOrientation(LinearLayoutManager.VERTICAL)

            var b = AppUtils.getBookIndex(bookCode)
            if (sortMode == 1) {
                val inOrder = bookIds.toList()
                b = inOrder.indexOf(b)
            }

            // Starts the list at the top each time the view is created.
            llm.scrollToPositionWithOffset(0, 0)
            recyclerView!!.layoutManager = llm
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        item.itemId
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reloads on every resume, so the cards read their checkbox flags from the preferences again
     * and reflect changes made while the fragment was hidden.
     */
    override fun onResume() {
        super.onResume()
        if (reloadToggle) {
            Log.v("Push","Entrei aqui 1")
            reloadToggle = false
            loadDays()
        } else {
            Log.v("Push","Entrei aqui 2")
            reloadToggle = true
            loadDays()
        }
    }

    /**
     * Returning true lets change animations update the existing ViewHolder in place instead of
     * creating a second one to cross-fade.
     */
    class ReuseItemAnimator : DefaultItemAnimator() {
        override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder) = true
    }
}
