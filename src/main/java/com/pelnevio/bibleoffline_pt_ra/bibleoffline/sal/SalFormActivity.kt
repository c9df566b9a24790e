/*
 * Shows a questionnaire built from a preference XML, where each answer enables the next question,
 * and saves the result to Firebase. The activity picks a theme from the stored mode, installs the
 * fragment, and pre-fills the name and email entries in default shared preferences from the
 * signed-in user. The fragment wires change listeners that enable or disable later questions, then
 * rebuilds those enabled states from stored answers. On submit, or on answering question 3, it
 * writes the answers under gep/users/<uid> and logs a "salentra" event. It also stores a
 * "salqualificado" code in "Options", asks BackupManager to back up, then opens LeadNEvanActivity
 * or SalMainActivity and finishes.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import app.bible.ui.AppUtils
import app.lesson.DatePreferenceDialog
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import java.text.SimpleDateFormat

/**
 * Hosts the questionnaire fragment and seeds the user's name and email before the fragment
 * inflates its entries.
 */
class SalFormActivity : AppCompatActivity() {

    /**
     * Theme mode read from "modo"; 0 keeps the manifest theme, 1 or more selects
     * AppUtils.themeForMode(mode, true).
     */
    private var mode: Int = 0
    private var bibleVersion: String? = null
    /**
     * Read from "compra_noads" with a default of false; nullable only because preferences is
     * nullable.
     */
    private var adsPurchased: Boolean? = null
    /**
     * Within this class, the "Options" file and its editor are only touched in onCreate.
     */
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null

    /**
     * Reads options, applies the theme, inflates the container, adds the fragment, then copies the
     * current user's name and email into default preferences.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try{
            super.onCreate(savedInstanceState)
            backupManager = BackupManager(this)
            preferences = getSharedPreferences("Options", Context.MODE_PRIVATE)
            preferencesEditor = preferences?.edit()
            adsPurchased = preferences?.getBoolean("compra_noads", false)
            mode = preferences?.getInt("modo", 0) ?: 0
            bibleVersion = preferences?.getString("versaob", getString(R.string.versaob))
            // setTheme has to run before setContentView so the layout inflates with the chosen
            // theme; with mode 0 the default theme stays.
            if (mode >= 1) setTheme(AppUtils.themeForMode(mode, true))
            setContentView(R.layout.settings_activity)
            // replace keeps a single questionnaire fragment in R.id.settings even when onCreate
            // runs again after recreation.
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings, SalFormFragment())
                .commit()
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            if (adsPurchased == false) {
            }
            val mAuth = FirebaseAuth.getInstance()
            val user = mAuth.currentUser
            // The fragment's P7 and P8 entries read their text from default shared preferences.
            // The fragment transaction runs after onCreate returns, so these writes are already in
            // memory when it inflates. With no signed-in user both become empty strings, and
            // submit then stays blocked until the user types them.
            val defaultPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            val defaultPreferencesEditor = defaultPreferences.edit()
            defaultPreferencesEditor.putString("sal_formulario_P7", user?.displayName ?: "")
            defaultPreferencesEditor.putString("sal_formulario_P8", user?.email ?: "")
            defaultPreferencesEditor.apply()
        } catch (e: IllegalStateException) {}
    }

    /**
     * Preference screen holding the questions, their enable chain, and the submit and storage
     * logic.
     */
    class SalFormFragment : PreferenceFragmentCompat() {

        private var preferences: SharedPreferences? = null
        private var preferencesEditor: SharedPreferences.Editor? = null
        private var backupManager: BackupManager? = null

        /**
         * Set in onActivityCreated; saveQuestionnaire and the submit handler use it, so both need
         * that method to have run first.
         */
        private lateinit var firebaseAnalytics: FirebaseAnalytics

        /**
         * Inflates R.xml.sal_form_preferences; every key looked up in onActivityCreated must exist
         * there, or findPreference returns null.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            try {
                setPreferencesFromResource(R.xml.sal_form_preferences, rootKey)
            }catch (e: IllegalStateException){}
        }
        /**
         * Runs in this order: gets the services, looks up the entries, attaches listeners, then
         * sets initial enabled states from stored values. The listeners only fire on later user
         * changes, so the initial states have to be set here.
         */
        override  fun onActivityCreated(savedInstanceState: Bundle?) {
            try{
                super.onActivityCreated(savedInstanceState)
                firebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
                backupManager = BackupManager(context)
                // Same "Options" file name the activity opens; the salqualificado and
                // sal_professor flags written later land in it.
                preferences = activity!!.getSharedPreferences("Options", Context.MODE_PRIVATE)
                preferencesEditor = preferences?.edit()

                val button_termos:Preference? = findPreference("sal_termos_lgpd")
                val switch_termos: SwitchPreferenceCompat? = findPreference("sal_termos_switch")
                // The two buttons are cast to non-null, so their keys are required in the XML; all
                // other entries are handled as optional with ?.
                val button_termos_accept: Preference = findPreference<Preference>("sal_termos_button") as Preference
                val category1 : PreferenceCategory? = findPreference("sal_formulario_header")
                val listmpref1 : ListPreference? = findPreference("sal_formulario_1")
                val listmpref2 : ListPreference? = findPreference("sal_formulario_2")
                val listmpref3 : ListPreference? = findPreference("sal_formulario_3")
                val listmpref4 : ListPreference? = findPreference("sal_formulario_4")
                val listmpref5 : ListPreference? = findPreference("sal_formulario_E5")
                val listmpref5a : ListPreference? = findPreference("sal_formulario_E51")
                val listmpref5b : EditTextPreference? = findPreference("sal_formulario_E52")
                val listmpref6 : ListPreference? = findPreference("sal_formulario_E6")
                val category2 : PreferenceCategory? = findPreference("sal_pessoal_header")
                val personal1 : EditTextPreference? = findPreference("sal_formulario_P7")
                val personal2 : EditTextPreference? = findPreference("sal_formulario_P8")
                val personal3 : EditTextPreference? = findPreference("sal_formulario_P9")
                // Custom date entry; its dialog is supplied by onDisplayPreferenceDialog below.
                val personal4 : PreferencesDate? = findPreference("sal_formulario_P10")
                val button_enviar : Preference = findPreference<Preference>("sal_enviar_button") as Preference


                // Opens the terms page, titled with the terms header string; returning true marks
                // the click as handled.
                button_termos_accept.setOnPreferenceClickListener {
                    AppUtils.openLink(
                        context,
                        "https://www.company.example/terms/",
                        getString(R.string.sal_termos_header)
                    )
                    true
                }


                // newValue is the switch's new Boolean. On, it enables the header and question 1,
                // plus the personal section only if question 6 already has an answer. Off, it
                // disables all three. Returning true lets the switch store its value.
                switch_termos?.setOnPreferenceChangeListener { _ , newValue ->
                    category1?.isEnabled = newValue as Boolean
                    listmpref1?.isEnabled = newValue as Boolean
                    if (newValue as Boolean) { if (listmpref6?.value?.isNotEmpty() == true) category2?.isEnabled = true }
                    if (!newValue) category2?.isEnabled = newValue
                    true
                }

                // The listener runs before the new value is stored, so newValue is used, not
                // listmpref1.value. Any answer enables question 2. If question 2 is already
                // answered, the answer picks the branch: "2" enables question 3 and disables 4,
                // "0" does the opposite.
                listmpref1?.setOnPreferenceChangeListener { _, newValue ->
                    listmpref2?.isEnabled = (newValue as String).isNotEmpty()
                    if (listmpref2?.value?.isNotEmpty() == true){
                        listmpref3?.isEnabled = (newValue as String).toInt() > 0
                        listmpref4?.isEnabled = (newValue as String).toInt() == 0
                    }
                    true
                }

                // Reads question 1's stored value; if it is missing, it becomes -1, so question 3
                // (needs > 0) and question 4 (needs 0) both stay off. Clearing question 2 disables
                // both.
                listmpref2?.setOnPreferenceChangeListener { _, newValue ->
                    if ((newValue as String).isNotEmpty()) {
                        listmpref3?.isEnabled = listmpref1?.value?.toInt() ?: -1 > 0
                        listmpref4?.isEnabled = listmpref1?.value?.toInt() == 0
                    } else {
                        listmpref3?.isEnabled = false
                        listmpref4?.isEnabled = false
                    }
                    true
                }

                // Any answer here ends the form early. It saves a short record, flagged true when
                // the answer is "0", with questions 1 and 2 as ints (-1 if unanswered). It then
                // opens LeadNEvanActivity with "tipo" "naoevan" and closes this screen.
                listmpref3?.setOnPreferenceChangeListener { _, newValue ->
                    if ((newValue as String).isNotEmpty()) {
                        val unselectedCheck = newValue.toInt() == 0
                        val questionEv1= listmpref1?.value?.toInt() ?: -1
                        val questionEv2= listmpref2?.value?.toInt() ?: -1
                        saveQuestionnaire(unselectedCheck,questionEv1,questionEv2)


                        val intent = Intent(context, LeadNEvanActivity::class.java)
                        intent.putExtra("tipo","naoevan")
                        activity!!.startActivity(intent)
                        activity!!.finish()
                    }
                    true
                }

                // "0" enables question 5 and leaves 5a and 5b as they are. "1" disables 5 and both
                // sub-entries. Any non-empty answer enables question 6.
                listmpref4?.setOnPreferenceChangeListener { _, newValue ->
                    if ((newValue as String).isNotEmpty()) {
                        listmpref5?.isEnabled = newValue.toInt() == 0
                        if(newValue.toInt()==1){
                            listmpref5a?.isEnabled=false
                            listmpref5b?.isEnabled=false
                        }
                        listmpref6?.isEnabled = true
                    }
                    true
                }

                // "1" enables only 5a, "0" only 5b; any other value disables both.
                listmpref5?.setOnPreferenceChangeListener { _, newValue ->
                    if ((newValue as String).isNotEmpty()) {
                        listmpref5a?.isEnabled = newValue.toInt() == 1
                        listmpref5b?.isEnabled = newValue.toInt() == 0
                    }
                    true
                }

                // Any answer to question 6 opens the personal section; clearing it does not close
                // it again.
                listmpref6?.setOnPreferenceChangeListener { _, newValue ->
                    if ((newValue as String).isNotEmpty()) category2?.isEnabled = true
                    true
                }

                // Rebuilds the chain from stored answers every time the view is created. A missing
                // value falls back to "-1", so its checks fail: with question 1 stored as "0",
                // question 3 is off and question 4 is on.
                category1?.isEnabled = switch_termos?.isChecked ?: false
                listmpref1?.isEnabled = switch_termos?.isChecked ?: false
                listmpref2?.isEnabled = listmpref1?.value.isNullOrEmpty().not()
                listmpref3?.isEnabled = (listmpref1?.value ?: "-1").toInt() > 0
                listmpref4?.isEnabled = (listmpref1?.value ?: "-1").toInt() == 0
                listmpref5?.isEnabled = (listmpref4?.value ?: "-1").toInt() == 0
                // 5a and 5b are only recomputed when question 4 is "0"; otherwise they keep the
                // state given in the XML.
                if ((listmpref4?.value ?: "-1").toInt() == 0){
                    listmpref5a?.isEnabled = (listmpref5?.value ?: "-1").toInt() == 1
                    listmpref5b?.isEnabled = (listmpref5?.value ?: "-1").toInt() == 0
                }
                listmpref6?.isEnabled = listmpref4?.value.isNullOrEmpty().not()
                category2?.isEnabled = listmpref6?.value.isNullOrEmpty().not()
                // The date entry's summary is loaded from default preferences under the same key.
                // Submit checks and parses this summary, so it must hold a "dd-MM-yyyy" date.
                personal4?.summary = PreferenceManager.getDefaultSharedPreferences(context).getString("sal_formulario_P10", "")

                // Submit handler: the values it prints go only to standard output. If validation
                // passes, the first matching branch wins: question 2 at most 1, else question 4
                // equal to 1, else question 6 equal to 1, each saving a "naoqualificado" record.
                // Otherwise a missing 5a answer shows a warning, and the remaining case saves a
                // professor record. Questions 3, 5, 5a and 5b are not part of the required check.
                button_enviar.setOnPreferenceClickListener{
                    val textString = personal4?.text.toString()
                    println(textString)
                    val dateString = personal4?.dateValue.toString()
                    println(dateString)
                    val isEmpty = personal4?.summary.isNullOrEmpty().toString()
                    println(isEmpty)


                    // Submit only when the terms are accepted and every required answer is filled in
                    if (switch_termos?.isChecked == true && listmpref1?.value?.isNotEmpty() == true && listmpref2?.value?.isNotEmpty() == true &&
                        listmpref4?.value?.isNotEmpty() == true && listmpref6?.value?.isNotEmpty() == true &&
                        personal1?.text?.isNotEmpty() == true && personal2?.text?.isNotEmpty() == true &&
                        personal3?.text?.isNotEmpty() == true && personal4?.summary?.isNotEmpty() == true)
                    {
                        // Example: question 2 answered "1" lands here whatever questions 4 and 6
                        // say.
                        if (listmpref2.value.toInt() <= 1){
                            println("Vamos entrar em contato row2")
                            // Keys with "/" in the map below are child paths, so updateChildren
                            // sets those nested fields under the user node and leaves other
                            // children in place.
                            val firebaseDatabase = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                            val mAuth = FirebaseAuth.getInstance()
                            val user = mAuth.currentUser

                            val usersReference = firebaseDatabase.child("gep").child("users")
                            val currentUser = usersReference.child(user?.uid ?: "")

                            // Question 5 unanswered is stored as 0 and missing 5a/5b as empty
                            // strings. The birth date is turned into epoch seconds: with a UTC
                            // device zone, "01-01-2000" parses to 946684800000 ms and is stored as
                            // 946684800.
                            val data = hashMapOf(
                                "professor" to false,
                                "codigo" to "naoqualificado",
                                "questionario/religiao/" to listmpref1.value.toInt(),
                                "questionario/temporel/" to listmpref2.value.toInt(),
                                "questionario/parteigr/" to listmpref4.value.toInt(),
                                "questionario/igreja/" to (listmpref5?.value?.toInt() ?: 0),
                                "questionario/igrejaparte/" to listmpref5a?.value.orEmpty(),
                                "questionario/igrejanome/" to listmpref5b?.text.orEmpty(),
                                "questionario/evangelizar/" to listmpref6.value.toInt(),
                                "questionario/nome/" to personal1.text,
                                "questionario/email/" to personal2.text,
                                "questionario/telefone/" to personal3.text,
                                "questionario/nascimento/" to SimpleDateFormat("dd-MM-yyyy").parse(personal4.summary.toString()).time/1000
                            )

                            // Nothing is written when signed out, so the empty-uid fallback path
                            // is never used for a write.
                            if (user != null) currentUser.updateChildren(data.toMap())

                            // Code 1 marks this outcome in "Options"; dataChanged asks the backup
                            // service to include the changed preferences.
                            preferencesEditor!!.putInt("salqualificado", 1).apply()
                            backupManager!!.dataChanged()

                            // Logs the outcome code with the question 1 and 2 answers as ints.
                            val params = Bundle()
                            params.putString("codigo", "naoqualificado")
                            params.putInt("religiao", listmpref1.value.toInt())
                            params.putInt("temporel", listmpref2.value.toInt())
                            firebaseAnalytics.logEvent("salentra", params)


                            // finish removes the form so Back does not return to it.
                            val intent = Intent(context, LeadNEvanActivity::class.java)
                            intent.putExtra("tipo","evan")
                            activity!!.startActivity(intent)
                            activity!!.finish()

                            }
                        else if(listmpref4.value.toInt() == 1)
                        {
                            // Reached only when question 2 is above 1; question 4 equal to 1 gives
                            // the same record, flag and destination as the first branch.
                            println("Vamos entrar em contato row2")
                            val firebaseDatabase = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                            val mAuth = FirebaseAuth.getInstance()
                            val user = mAuth.currentUser

                            val usersReference = firebaseDatabase.child("gep").child("users")
                            val currentUser = usersReference.child(user?.uid ?: "")

                            val data = hashMapOf(
                                "professor" to false,
                                "codigo" to "naoqualificado",
                                "questionario/religiao/" to listmpref1.value.toInt(),
                                "questionario/temporel/" to listmpref2.value.toInt(),
                                "questionario/parteigr/" to listmpref4.value.toInt(),
                                "questionario/igreja/" to (listmpref5?.value?.toInt() ?: 0),
                                "questionario/igrejaparte/" to listmpref5a?.value.orEmpty(),
                                "questionario/igrejanome/" to listmpref5b?.text.orEmpty(),
                                "questionario/evangelizar/" to listmpref6.value.toInt(),
                                "questionario/nome/" to personal1.text,
                                "questionario/email/" to personal2.text,
                                "questionario/telefone/" to personal3.text,
                                "questionario/nascimento/" to SimpleDateFormat("dd-MM-yyyy").parse(personal4.summary.toString()).time/1000
                            )

                            // Written only for a signed-in user, as in the first branch.
                            if (user != null) currentUser.updateChildren(data.toMap())

                            preferencesEditor!!.putInt("salqualificado", 1).apply()
                            backupManager!!.dataChanged()

                            val params = Bundle()
                            params.putString("codigo", "naoqualificado")
                            params.putInt("religiao", listmpref1.value.toInt())
                            params.putInt("temporel", listmpref2.value.toInt())
                            firebaseAnalytics.logEvent("salentra", params)


                            val intent = Intent(context, LeadNEvanActivity::class.java)
                            intent.putExtra("tipo","evan")
                            activity!!.startActivity(intent)
                            activity!!.finish()

                        }
                        else if(listmpref6.value.toInt() == 1)
                        {
                            // Reached when question 2 is above 1 and question 4 is not 1; question
                            // 6 equal to 1 again gives the same outcome.
                            println("Vamos entrar em contato row2")
                            val firebaseDatabase = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                            val mAuth = FirebaseAuth.getInstance()
                            val user = mAuth.currentUser

                            val usersReference = firebaseDatabase.child("gep").child("users")
                            val currentUser = usersReference.child(user?.uid ?: "")

                            val data = hashMapOf(
                                "professor" to false,
                                "codigo" to "naoqualificado",
                                "questionario/religiao/" to listmpref1.value.toInt(),
                                "questionario/temporel/" to listmpref2.value.toInt(),
                                "questionario/parteigr/" to listmpref4.value.toInt(),
                                "questionario/igreja/" to (listmpref5?.value?.toInt() ?: 0),
                                "questionario/igrejaparte/" to listmpref5a?.value.orEmpty(),
                                "questionario/igrejanome/" to listmpref5b?.text.orEmpty(),
                                "questionario/evangelizar/" to listmpref6.value.toInt(),
                                "questionario/nome/" to personal1.text,
                                "questionario/email/" to personal2.text,
                                "questionario/telefone/" to personal3.text,
                                "questionario/nascimento/" to SimpleDateFormat("dd-MM-yyyy").parse(personal4.summary.toString()).time/1000
                            )

                            // Same signed-in guard and record as the earlier branches.
                            if (user != null) currentUser.updateChildren(data.toMap())

                            preferencesEditor!!.putInt("salqualificado", 1).apply()
                            backupManager!!.dataChanged()

                            val params = Bundle()
                            params.putString("codigo", "naoqualificado")
                            params.putInt("religiao", listmpref1.value.toInt())
                            params.putInt("temporel", listmpref2.value.toInt())
                            firebaseAnalytics.logEvent("salentra", params)


                            val intent = Intent(context, LeadNEvanActivity::class.java)
                            intent.putExtra("tipo","evan")
                            activity!!.startActivity(intent)
                            activity!!.finish()

                        }
                        else if(listmpref5a?.value.isNullOrEmpty() && listmpref5?.value?.toInt() == 1)
                        {
                            // Question 5 is "1" but 5a is empty: nothing is stored, and the user
                            // is told the form is incomplete.
                            println("Entrei 12")
                            showSnackbar(R.string.sal_incompletos)
                        }
                        else {
                            // Qualified teacher: store the answers and flag the account as professor
                            val firebaseDatabase = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                            // A signed-out user gets no database writes below, but the preference
                            // flags are still set.
                            val mAuth = FirebaseAuth.getInstance()
                            val user = mAuth.currentUser

                            val usersReference = firebaseDatabase.child("gep").child("users")
                            val currentUser = usersReference.child(user?.uid ?: "")

                            // Question 5 "0" or any other value gives "qualificado". With "1",
                            // 5a's answer becomes the code, so 5a "x" gives codigo "x". 5b's text
                            // is also set to "icf" before the map is built, so igrejanome stores
                            // "icf".
                            val igrejaCod =
                                when (listmpref5?.value?.toInt()) {
                                    0 -> "qualificado"
                                    1 -> {
                                        val school = listmpref5a?.value.orEmpty()
                                        listmpref5b?.text = "icf"
                                        school
                                    }
                                    else -> "qualificado"
                                }

                            // Same fields as the other branches, but professor is true and codigo
                            // is the value just computed.
                            val data = hashMapOf(
                                "professor" to true,
                                "codigo" to igrejaCod,
                                "questionario/religiao/" to listmpref1.value.toInt(),
                                "questionario/temporel/" to listmpref2.value.toInt(),
                                "questionario/parteigr/" to listmpref4.value.toInt(),
                                "questionario/igreja/" to (listmpref5?.value?.toInt() ?: 0),
                                "questionario/igrejaparte/" to listmpref5a?.value.orEmpty(),
                                "questionario/igrejanome/" to listmpref5b?.text.orEmpty(),
                                "questionario/evangelizar/" to listmpref6.value.toInt(),
                                "questionario/nome/" to personal1.text,
                                "questionario/email/" to personal2.text,
                                "questionario/telefone/" to personal3.text,
                                "questionario/nascimento/" to SimpleDateFormat("dd-MM-yyyy").parse(personal4.summary.toString()).time/1000
                            )

                            // Merges into gep/users/<uid> without removing other fields.
                            if (user != null) currentUser.updateChildren(data.toMap())


                            // The event carries the computed code here instead of
                            // "naoqualificado".
                            val params = Bundle()
                            params.putString("codigo", igrejaCod)
                            params.putInt("religiao", listmpref1.value.toInt())
                            params.putInt("temporel", listmpref2.value.toInt())
                            firebaseAnalytics.logEvent("salentra", params)


                            // Uses the default database instance, not the one above. setValue
                            // replaces the whole users/<uid> node with only the professor flag.
                            val mainDatabase = FirebaseDatabase.getInstance().reference
                            val usersReference2 = mainDatabase.child("users")
                            val currentUser2 = usersReference2.child(user?.uid ?: "")
                            val data2 = hashMapOf(
                                "professor" to true).toMap()
                            if (user != null) currentUser2.setValue(data2)
                            // Code 0 marks a professor. sal_professor and the uid key are stored
                            // with separate apply calls; the key is null when signed out.
                            preferencesEditor!!.putInt("salqualificado", 0).apply()
                            preferencesEditor!!.putBoolean("sal_professor", true).apply()
                            preferencesEditor!!.putString("sal_professor_key", user?.uid).apply()
                            backupManager!!.dataChanged()

                            // Professors go to SalMainActivity with "tipo" "Professor" instead of
                            // LeadNEvanActivity.
                            val intent = Intent(context, SalMainActivity::class.java)
                            intent.putExtra("tipo","Professor")
                            activity!!.startActivity(intent)
                            activity!!.finish()
                            }
                        }
                    else {
                        // Some required answer or the terms switch is missing; nothing is saved.
                        // The listener still returns true.
                        println("Nao está completo")
                        showSnackbar(R.string.sal_incompletos)
                    }
                    true
                }
            } catch (e:IllegalStateException){}
        }

        /**
         * Called by question 3's listener for the early exit. Name and email come from the
         * signed-in account, not from the form fields. The result is stored under the same user
         * node, with salqualificado set to 2. It needs preferencesEditor, backupManager and
         * firebaseAnalytics from onActivityCreated.
         */
        fun saveQuestionnaire(successBoolean: Boolean,questionEv1:Int, questionEv2:Int) {
            try {
                val firebaseDatabase = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                val mAuth = FirebaseAuth.getInstance()
                val user = mAuth.currentUser

                val usersReference = firebaseDatabase.child("gep").child("users")
                val currentUser = usersReference.child(user?.uid ?: "")


                val data = hashMapOf(
                    "professor" to false,
                    "codigo" to "naoqualificado",
                    "questionario/religiao" to questionEv1,
                    "questionario/temporel" to questionEv2,
                    "questionario/desevanl" to successBoolean,
                    "questionario/nome" to user?.displayName.orEmpty(),
                    "questionario/email" to user?.email.orEmpty()
                )

                // As in submit, the record is written only when a user is signed in.
                if (user != null) currentUser.updateChildren(data.toMap())


                // Code 2 distinguishes this early exit from submit's 1 and 0.
                preferencesEditor!!.putInt("salqualificado", 2).apply()
                backupManager!!.dataChanged()

                val params = Bundle()
                params.putString("codigo", "naoqualificado")
                params.putInt("religiao", questionEv1)
                params.putInt("temporel", questionEv2)
                firebaseAnalytics.logEvent("salentra", params)


            } catch (e: IllegalStateException){}
        }

        /**
         * Shows a long snackbar only while the fragment has a view; without a view the message is
         * dropped.
         */
        private fun showSnackbar(@StringRes message: Int) {
            try {
                val v = view
                if (v != null) {
                    Snackbar.make(v, message, Snackbar.LENGTH_LONG).show()
                }
            } catch (e: Exception) {}
        }

        /**
         * Date entries get DatePreferenceDialog; every other dialog type goes to the default
         * handling, which returns early. setTargetFragment links the dialog to this fragment, and
         * it is shown only when a fragment manager is attached.
         */
        override fun onDisplayPreferenceDialog(preference: Preference) {
            try {
                val f: DialogFragment
                if (preference is PreferencesDate) {
                    val dialog = DatePreferenceDialog.newInstance(preference)
                    f = dialog
                } else {
                    super.onDisplayPreferenceDialog(preference)
                    return
                }
                f.setTargetFragment(this, 0)
                fragmentManager?.let { f.show(it, "androidx.preference.PreferenceDialogFragmentCompat") }
            } catch (e: IllegalStateException){}
        }
        /**
         * Map of views by int key, emptied in onDestroyView so no entry outlives the layout it
         * came from.
         */
        val viewCache: MutableMap<Int, View?> = mutableMapOf()

        fun clearViews() {
            viewCache.clear()
        }

        /**
         * The cache is cleared after super returns, when the view hierarchy is gone.
         */
        override fun onDestroyView() {
            super.onDestroyView()
            clearViews()
        }
    }
}
