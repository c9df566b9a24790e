/*
 * Hosts the main screen: it loads options from the "Options" shared preferences, sets the theme,
 * and wires a toolbar and bottom navigation bar to a Navigation controller whose start destination
 * depends on the split setting. After the UI is built, onCreate subscribes push topics, then
 * parses the launching intent's URI in handleDeepLink and asks Firebase Dynamic Links for a link
 * in handleDynamicLink. Both write a reading position into the shared prefsEditor or open other
 * screens. Invitation links lead to registerAluno or registerProfessor, either directly when a
 * Firebase user is signed in or after FirebaseUI sign-in, whose result returns through
 * onActivityResult, handleSignInResult and onSignInSucceeded. The helpers that use prefs,
 * prefsEditor or backupManager rely on onCreate having set them first.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import analytics.PushEventLogger
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.Navigation
import androidx.navigation.NavArgument
import androidx.navigation.NavType
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.pelnevio.bibleoffline_pt_mulher.BuildConfig
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.academia.AcademiaMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario.DicionarioActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.ShowEventActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalAulasActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalIntroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.messaging.FirebaseMessaging
import app.bible.ui.AppUtils
import java.util.Locale
import org.json.JSONObject

/**
 * Declared open, and startSignIn is protected, so subclasses can extend this activity and start
 * the sign-in flow themselves.
 */
open class YourAppMainActivity : AppCompatActivity() {
    /**
     * Loaded from "sal_professor" and "sal_aluno" in onCreate; they decide which invitation
     * dialogs handleDynamicLink shows.
     */
    private var salProfessor: Boolean = false
    private var salAluno: Boolean = false
    /**
     * Code taken from an invitedby or codsal dynamic link, or set from outside through
     * setInvitedBy; registerAluno sends it as referred_by and registerProfessor as codigo.
     */
    private var invitedBy: String? = null
    private var bottomNav: BottomNavigationView? = null
    /**
     * Both are assigned in onCreate, and many methods dereference them with !!, so calling those
     * methods before onCreate throws. Puts on this single shared editor accumulate until one of
     * the commit calls writes them.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    /**
     * Notified through dataChanged after SAL registration and after dynamic-link position changes,
     * so the platform backup service is asked to copy the preferences again.
     */
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from "modo". At 0 the default theme is kept, at 1 or more the mode is passed
     * to AppUtils.themeForMode, and only the value 1 recolours the bottom bar.
     */
    private var mode: Int = 0
    private var split: Boolean = false
    private var apostolicaPurchased: Boolean? = false
    private var saveAds: Boolean? = false
    private var noAds: Boolean? = false
    private var deepLink = false
    /**
     * True until subscribeTopics has run its first-time subscriptions, after which "newPush" is
     * stored as false.
     */
    private var newPush: Boolean = true
    /**
     * Version code read from "versaob", falling back to the string resource; saveUserProfile
     * records it under version and under versions.
     */
    private var version: String = "acf"
    /**
     * Request codes passed to startSignIn and matched in onActivityResult: 109 completes a student
     * registration and 110 a professor registration.
     */
    private val signInRequestCode = 109
    private val signInRequestCodeAlt = 110

    /**
     * Reflects the flag as read from preferences in onCreate.
     */
    val isSalAluno: Boolean get() = salAluno

    val isSalProfessor: Boolean get() = salProfessor

    /**
     * Marks the signed-in user as a SAL student in three places: local preferences (flag plus uid,
     * committed synchronously), the user's node in the default database, and the gep/users node in
     * a second database instance. It then opens SalAulasActivity with tipo Aluno. A signed-in
     * Firebase user is required; with none, user!! throws. The database writes are
     * fire-and-forget, and their Task results are not observed.
     */
    private fun registerAluno() {
        val auth: FirebaseAuth
        auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        prefsEditor!!.putBoolean("sal_aluno", true)
        prefsEditor!!.putString("sal_aluno_key", user!!.uid)
        prefsEditor!!.commit()
        backupManager!!.dataChanged()

        val updateAditional: MutableMap<String, Any?> = HashMap()
        updateAditional["aluno"] = true
        val db = FirebaseDatabase.getInstance().reference
        val becomeALuno = db.child("users").child(user.uid)
        becomeALuno.updateChildren(updateAditional)

        // In the second database instance, the gep record gets codigo "aluno", and referred_by
        // only when an invitation code is known.
        val gepDb = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").reference
        val qualificando = gepDb.child("gep").child("users").child(user.uid)
        val updateAdd: MutableMap<String, Any?> = HashMap()
        updateAdd["aluno"] = true
        updateAdd["codigo"] = "aluno"
        if (invitedBy != null) updateAdd["referred_by"] = invitedBy
        qualificando.updateChildren(updateAdd)

        val intent = Intent(this, SalAulasActivity::class.java)
        intent.putExtra("tipo", "Aluno")
        startActivity(intent)
    }

    /**
     * Professor counterpart of registerAluno. It resets salqualificado to 0, stores the professor
     * flag and uid, and flags the user node. It then writes the gep record with codigo and with
     * the user's name and email as questionnaire answers, and opens SalMainActivity with tipo
     * Professor. It also needs a signed-in user.
     */
    private fun registerProfessor() {
        val auth: FirebaseAuth
        auth = FirebaseAuth.getInstance()
        val user = auth.currentUser

        val referredBy: String
        // With no invitation the code is "qualificado"; after a link carrying codsal=ABC it is
        // "ABC".
        referredBy = if (invitedBy == null) "qualificado" else invitedBy as String
        prefsEditor!!.putInt("salqualificado", 0).apply()
        prefsEditor!!.putBoolean("sal_professor", true)
        prefsEditor!!.putString("sal_professor_key", user!!.uid)
        prefsEditor!!.commit()
        backupManager!!.dataChanged()

        val updateAditional: MutableMap<String, Any?> = HashMap()
        updateAditional["professor"] = true
        val db = FirebaseDatabase.getInstance().reference
        val becomeAProfessor = db.child("users").child(user.uid)
        becomeAProfessor.updateChildren(updateAditional)

        val gepDb = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").reference
        val qualificando = gepDb.child("gep").child("users").child(user.uid)
        val updateAdd: MutableMap<String, Any?> = HashMap()
        updateAdd["professor"] = true
        updateAdd["codigo"] = referredBy
        // Keys containing slashes address nested children, so questionario/nome and
        // questionario/email are set without replacing the rest of questionario. A null name or
        // email becomes an empty string, so both keys are always written.
        updateAdd["questionario/nome/"] = (if (user.displayName != null) user.displayName else "")!!
        updateAdd["questionario/email/"] = (if (user.email != null) user.email else "")!!
        qualificando.updateChildren(updateAdd)

        val intent = Intent(this, SalMainActivity::class.java)
        intent.putExtra("tipo", "Professor")
        startActivity(intent)
    }

    /**
     * Lets other code supply the invitation code that the next registerAluno or registerProfessor
     * call uses.
     */
    fun setInvitedBy(code: String?) {
        invitedBy = code
    }

    /**
     * Parses the URI that launched the activity. Event links open ShowEventActivity with the event
     * id. Links containing /app/ store a book, chapter and verse in the preferences editor. Other
     * web links, apart from the markers left to handleDynamicLink, open through AppUtils.openLink.
     * Any exception, including a short path or a non-numeric chapter, is swallowed; this also
     * skips the commit and the push logging that follow.
     */
    private fun handleDeepLink() {
        try {
            val intent = intent
            // Cleared first so a flag from a previous launch does not survive when this URI sets
            // nothing; it is only written at the commit below.
            prefsEditor!!.putBoolean("deep_link", false)
            Log.v("App Links", intent.data.toString())
            if (intent.data != null) {
                val usr = intent.data.toString().split("/").toTypedArray()
                if (intent.data.toString().contains("eventos.php")) {
                    // For "...eventos.php?a=1&id=42&url=z", the first split leaves "42&url=z" at
                    // index 1 and the second split cuts it to "42". Without "&id=" there is no
                    // index 1, and the exception handler ends the method.
                    var idEv = intent.data.toString().split("&id=").toTypedArray()
                    idEv = idEv[1].split("&url=").toTypedArray()
                    Log.v("App Links", idEv[0])
                    if (idEv[0].isNotEmpty()) {
                        val intent12 = Intent(this, ShowEventActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("id", idEv[0])
                        intent12.putExtras(bundle)
                        startActivity(intent12)
                    }
                } else if (intent.data.toString().contains("/app/")) {
                    // The loop visits each segment index, and the checks inside fire only at the
                    // index holding that part. A path ending at the book writes chapter 1 verse 1,
                    // one with a chapter also overwrites cap, and one with a verse also overwrites
                    // ver. The usr[3] check runs on every pass, so a URI with fewer than four
                    // segments throws on the first pass.
                    for (i1 in usr.indices) {
                        if (usr[0].contentEquals("http:") || usr[0].contentEquals("https:")) {
                            // Under an "app" or "appkja" third segment the book sits at index 5.
                            // Any other third segment is read with the book at index 4 and the
                            // chapter at index 5.
                            if (usr[3].contentEquals("appkja") || usr[3].contentEquals("app")) {
                                Log.v("App Links", "Entrei APP")
                                if (i1 == 5) {
                                    prefsEditor!!.putInt("ver", 1)
                                    prefsEditor!!.putInt("cap", 1)
                                    prefsEditor!!.putString("livro", AppUtils.bookNameFromPath(usr[5]))
                                }
                                if (i1 == 6) {
                                    prefsEditor!!.putInt("ver", 1)
                                    // parseInt throws on a non-numeric segment, and the outer
                                    // catch swallows the exception.
                                    prefsEditor!!.putInt("cap", Integer.parseInt(usr[6]))
                                }
                                if (i1 == 7) {
                                    prefsEditor!!.putInt("ver", Integer.parseInt(usr[7]))
                                }
                                // This branch sets the "App Links" key, while the other branches
                                // set "deep_link"; every branch sets the deepLink field.
                                prefsEditor!!.putBoolean("App Links", true)
                                deepLink = true
                            } else {
                                Log.v("App Links", "Entrei Biblia")
                                if (i1 == 4) {
                                    prefsEditor!!.putInt("ver", 1)
                                    prefsEditor!!.putInt("cap", 1)
                                    prefsEditor!!.putString("livro", AppUtils.bookNameFromPath(usr[4]))
                                }
                                if (i1 == 5) {
                                    prefsEditor!!.putInt("ver", 1)
                                    prefsEditor!!.putInt("cap", Integer.parseInt(usr[5]))
                                    prefsEditor!!.putString("livro", AppUtils.bookNameFromPath(usr[4]))
                                }
                                prefsEditor!!.putBoolean("deep_link", true)
                                deepLink = true
                            }
                        }
                        if (usr[0].contentEquals("bibliajfa:")) {
                            if (i1 == 3) {
                                prefsEditor!!.putInt("ver", 1)
                                prefsEditor!!.putInt("cap", 1)
                                prefsEditor!!.putString("livro", AppUtils.bookNameFromPath(usr[3]))
                            }
                            if (i1 == 4) {
                                prefsEditor!!.putInt("ver", 1)
                                prefsEditor!!.putInt("cap", Integer.parseInt(usr[4]))
                                prefsEditor!!.putString("livro", AppUtils.bookNameFromPath(usr[3]))
                            }
                            prefsEditor!!.putBoolean("deep_link", true)
                            deepLink = true
                        }
                        Log.v("App Links", i1.toString() + ": " + usr[i1])
                    }
                } else if (!(intent.data.toString().contains("invitedby") || intent.data.toString().contains("codsal") || intent.data.toString().contains("/plano/") || intent.data.toString().contains("/gepsal/") || intent.data.toString().contains("/noads/") || intent.data.toString().contains(".page.link/"))) {
                    if (intent.data.toString().contains("http") || intent.data.toString().contains("https")) {
                        AppUtils.openLink(this, intent.data.toString(), getString(R.string.app_name))
                    }
                }

                // Writes all positions and flags gathered above in one synchronous commit.
                prefsEditor!!.commit()

                // Push opens are logged only when the launching intent also carries a data URI,
                // because this block sits inside the data check.
                val extras = intent.getBundleExtra("push")
                if (extras != null) {
                    PushEventLogger.getInstance(this@YourAppMainActivity).logPushOpen(extras, intent.action)
                }
            }
        } catch (ex: Exception) {
        }

    }

    /**
     * Only the email permission is requested from the Facebook provider.
     */
    private fun facebookScopes(): List<String> {
        val scopes = ArrayList<String>()
        scopes.add("email")

        return scopes
    }

    /**
     * Returns an empty list, so the Google provider is configured with no extra scopes.
     */
    private fun googleScopes(): List<String> {
        val scopes = ArrayList<String>()

        return scopes
    }

    /**
     * Asks Firebase Dynamic Links for a link in the launch intent. The listener is bound to this
     * activity, so it runs after onCreate returns and is dropped if the activity stops first. An
     * invitedby parameter offers student enrolment and codsal offers professor enrolment.
     * Otherwise the link's path picks a bottom-nav tab or a screen to open, and the first matching
     * branch wins.
     */
    private fun handleDynamicLink() {
        val pendingDynamicLinkData = FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
        pendingDynamicLinkData.addOnSuccessListener(this) { pendingDynamicLinkData ->
            // Get deep link from result (may be null if no link is found)
            val deepLink: Uri? = pendingDynamicLinkData?.link

            // getBooleanQueryParameter returns false when the parameter is absent or its value is
            // "false" or "0", so invitedby=0 falls through to the later branches.
            if (deepLink != null && deepLink.getBooleanQueryParameter("invitedby", false)) {
                invitedBy = deepLink.getQueryParameter("invitedby")

                // A current professor only sees a snackbar. Otherwise, accepting registers at once
                // when signed in, or starts sign-in with code 109 so that onSignInSucceeded
                // finishes the student registration.
                if (isSalProfessor) {
                    showSnackbar(R.string.sal_ja_professor)
                } else {
                    AlertDialog.Builder(this)
                            .setTitle(getString(R.string.sal_convidado_titulo))
                            .setMessage(getString(R.string.sal_convidado_texto))
                            .setPositiveButton("Aceito") { _, _ ->
                                if (FirebaseAuth.getInstance().currentUser != null) {
                                    registerAluno()
                                } else {
                                    startSignIn(signInRequestCode)
                                }
                            }
                            .setNegativeButton("Cancelar") { _, _ -> }
                            .show()
                }
            } else if (deepLink != null && deepLink.getBooleanQueryParameter("codsal", false)) {
                invitedBy = deepLink.getQueryParameter("codsal")

                // Shown only to users who are neither professor nor student; a signed-out user
                // goes through sign-in with code 110.
                if (isSalProfessor.not() && isSalAluno.not()) {
                    AlertDialog.Builder(this)
                            .setTitle(getString(R.string.sal_convidado_titulo))
                            .setMessage(getString(R.string.sal_convidado_texto_prof))
                            .setPositiveButton("Aceito") { _, _ ->
                                if (FirebaseAuth.getInstance().currentUser != null) {
                                    registerProfessor()
                                } else {
                                    startSignIn(signInRequestCodeAlt)
                                }
                            }
                            .setNegativeButton("Cancelar") { _, _ -> }
                            .show()
                }
            } else {
                Log.v("Dynamic TESTE", "Entrei 12")
                if (deepLink != null) {
                    Log.v("Dynamic TESTE", deepLink!!.toString())
                    val url = deepLink.toString()
                    val titulo = deepLink.toString()
                    if (url.contains("/blog/")) {
                        AppUtils.openLink(this, url, titulo)
                    } else if (url.contains("/app/")) {
                        // Uses the same segment layout as handleDeepLink, but only "app" is
                        // recognised as the third segment. toIntOrNull skips a non-numeric chapter
                        // or verse instead of throwing.
                        val usr = url.split("/").toTypedArray()
                        for (i1 in usr.indices) {
                            if (usr[0].contentEquals("http:") || usr[0].contentEquals("https:")) {
                                if (usr[3].contentEquals("app")) {
                                    Log.v("Dynamic", "Entrei APP")
                                    if (i1 == 5) {
                                        prefsEditor?.putInt("ver", 1)
                                        prefsEditor?.putInt("cap", 1)
                                        prefsEditor?.putString("livro", AppUtils.bookNameFromPath(usr[5]))
                                    }
                                    if (i1 == 6) {
                                        prefsEditor?.putInt("ver", 1)
                                        usr[6].toIntOrNull()?.let { prefsEditor?.putInt("cap", it) }
                                    }
                                    if (i1 == 7) {
                                        usr[7].toIntOrNull()?.let { prefsEditor?.putInt("ver", it) }
                                    }
                                }
                            }
                            Log.v("Dynamic", i1.toString() + ": " + usr[i1])
                        }
                        // Unlike handleDeepLink, this branch also notifies backupManager after
                        // committing.
                        prefsEditor?.commit()
                        backupManager?.dataChanged()
                    } else if (url.contains("/plano/")) {
                        // Falls back to an empty string when codplano is absent, so the
                        // destination always gets a string argument.
                        val codplano: String = if (deepLink.getBooleanQueryParameter("codplano", false)) {
                            deepLink.getQueryParameter("codplano") ?: ""
                        } else {
                            ""
                        }
                        val controller = Navigation.findNavController(this, R.id.nav_host_fragment)
                        val dynamicLinkDestination = controller.graph.findNode(R.id.plano_menu)
                        // The argument exists only while the tab is selected. Setting
                        // selectedItemId runs the bottom-nav listener, which navigates to
                        // plano_menu and picks up this default. Removing it afterwards keeps later
                        // plain tab selections from inheriting the code.
                        dynamicLinkDestination?.addArgument("cod_plano", NavArgument.Builder()
                                .setType(NavType.StringType)
                                .setDefaultValue(codplano)
                                .build())
                        val navBar = findViewById<BottomNavigationView>(R.id.nav_view)
                        navBar.selectedItemId = R.id.plano_menu

                        dynamicLinkDestination?.removeArgument("cod_plano")
                    } else if (url.contains("/gepsal/")) {
                        val intent = Intent(this, SalIntroActivity::class.java)
                        startActivity(intent)
                    } else if (url.contains("/temas/")) {
                        val navBar = findViewById<BottomNavigationView>(R.id.nav_view)
                        navBar.selectedItemId = R.id.temas_menu
                    } else if (url.contains("/perfil/")) {
                        val navBar = findViewById<BottomNavigationView>(R.id.nav_view)
                        navBar.selectedItemId = R.id.perfil_menu
                    } else if (url.contains("/more/")) {
                        val navBar = findViewById<BottomNavigationView>(R.id.nav_view)
                        navBar.selectedItemId = R.id.more_menu
                    } else if (url.contains("land")) {
                        intent.replaceExtras(Bundle())
                        val intent1 = Intent(this@YourAppMainActivity, SubApostolicaActivity::class.java)
                        startActivity(intent1)
                    } else if (url.contains("/nivlivebuy/")) {
                        // For the huaapp flavor the activity is looked up by class name, so the
                        // code needs no compile-time reference to that class. Class.forName throws
                        // if the class is absent from the build.
                        if (BuildConfig.FLAVOR == "huaapp") {
                            val intent1 = Intent(this@YourAppMainActivity, Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp"))
                            startActivity(intent1)
                        } else {
                            val intent1 = Intent(this@YourAppMainActivity, NivLiveBuyActivity::class.java)
                            startActivity(intent1)
                        }
                    } else if (url.contains("/devocional/")) {
                        val intent1 = Intent(this@YourAppMainActivity, DevocionaisActivity::class.java)
                        startActivity(intent1)
                    } else if (url.contains("/mapa/")) {
                        if (BuildConfig.FLAVOR == "huaapp") {
                            val intent1 = Intent(this@YourAppMainActivity, Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaHuappActivity"))
                            startActivity(intent1)
                        } else {
                            val intent1 = Intent(this@YourAppMainActivity, MapaActivity::class.java)
                            startActivity(intent1)
                        }
                    } else if (url.contains("/lang/")) {
                        val intent1 = Intent(this@YourAppMainActivity, LangNewActivity::class.java)
                        startActivity(intent1)
                    } else if (url.contains("/academia/")) {
                        val intent1 = Intent(this@YourAppMainActivity, AcademiaMainActivity::class.java)
                        startActivity(intent1)
                    } else if (url.contains("/bookmark/")) {
                        val intent1 = Intent(this@YourAppMainActivity, CardBookmark::class.java)
                        startActivity(intent1)
                    } else if (url.contains("/busca/")) {
                        val intent1 = Intent(this@YourAppMainActivity, NewBuscaActivity::class.java)
                        startActivity(intent1)
                    } else if (url.contains("/dicionario/")) {
                        val intent1 = Intent(this@YourAppMainActivity, DicionarioActivity::class.java)
                        startActivity(intent1)
                    } else if (url.contains("/notes/")) {
                        val intent1 = Intent(this@YourAppMainActivity, CardNote::class.java)
                        startActivity(intent1)
                    } else if (url.contains("/inbox/")) {
                        val intent1 = Intent(this@YourAppMainActivity, InboxMainActivity::class.java)
                        startActivity(intent1)
                    } else if (url.contains("/games/")) {
                        val intent1 = Intent(this@YourAppMainActivity, GameMainActivity::class.java)
                        startActivity(intent1)
                    } else if (url.contains("/profetizando/")) {
                        // The paths profetizando, miaf, lumo and nmm all open the same activity
                        // and differ only in the tipo extra passed to it.
                        val intent = Intent(this@YourAppMainActivity, ProfetizandoMainActivity::class.java)
                        intent.putExtra("tipo", "profetizando")
                        startActivity(intent)
                    } else if (url.contains("/talmidim/")) {
                        val intent = Intent(this@YourAppMainActivity, TalmidimActivityAnimation::class.java)
                        startActivity(intent)
                    } else if (url.contains("/miaf/")) {
                        val intent = Intent(this@YourAppMainActivity, ProfetizandoMainActivity::class.java)
                        intent.putExtra("tipo", "miaf")
                        startActivity(intent)
                    } else if (url.contains("/lumo/")) {
                        val intent = Intent(this@YourAppMainActivity, ProfetizandoMainActivity::class.java)
                        intent.putExtra("tipo", "lumo")
                        startActivity(intent)
                    } else if (url.contains("/nmm/")) {
                        val intent = Intent(this@YourAppMainActivity, ProfetizandoMainActivity::class.java)
                        intent.putExtra("tipo", "tab_devocionais_nmn_1")
                        startActivity(intent)
                    } else if (url.contains("/noads/")) {
                        val intent = Intent(this@YourAppMainActivity, RemoveAdsActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * @return a list with the various possible login providers during setup.
     */
    private fun buildProviders(): List<AuthUI.IdpConfig> {
        // By flavor: pt_ra yields Google, Facebook and email; huaapp or amazon yields Facebook and
        // email; any other flavor yields Google and email. Email sign-up requires a name and
        // allows new accounts.
        val providers = ArrayList<AuthUI.IdpConfig>()

        if (!BuildConfig.FLAVOR.equals("huaapp") && !BuildConfig.FLAVOR.equals("amazon")) {
            val config = AuthUI.IdpConfig.GoogleBuilder()
                    .setScopes(googleScopes())
                    .build()
            providers.add(config)
        }

        if (BuildConfig.FLAVOR.equals("pt_ra") || BuildConfig.FLAVOR.equals("huaapp") || BuildConfig.FLAVOR.equals("amazon")) {
            val config2 = AuthUI.IdpConfig.FacebookBuilder()
                    .setPermissions(facebookScopes())
                    .build()
            providers.add(config2)
        }

        val config3 = AuthUI.IdpConfig.EmailBuilder()
                .setRequireName(true)
                .setAllowNewAccounts(true)
                .build()

        providers.add(config3)

        return providers
    }

    /**
     * Handles a sign in response from FirebaseUI.
     *
     * @param resultCode     result code of the request, either [Activity.RESULT_OK] or
     * [Activity.RESULT_CANCELED].
     * @param signInIntent the intent returned by FirebaseUI
     * @param requestCode the request code that started the sign in
     */
    private fun handleSignInResult(resultCode: Int, signInIntent: Intent?, requestCode: Int) {
        val response = IdpResponse.fromResultIntent(signInIntent)

        // On success the FCM token is saved and the pending SAL registration completes.
        // saveFcmToken is asynchronous, so the profile write may finish after the registration has
        // started.
        if (resultCode == RESULT_OK) {
            saveFcmToken()
            onSignInSucceeded(requestCode)
        } else {
            if (response == null) {
                //Sign in cancelled by user
                showSnackbar(R.string.sign_in_cancelled)
            } else {
                //Handle sign in errors (error code 1 means no network)
                val error = response.error!!
                if (error.errorCode == 1) {
                    showSnackbar(R.string.no_internet_connection)
                } else {
                    showSnackbar(R.string.unknown_error)
                }
            }
        }
    }

    /**
     * Picks "pt" for any default language code containing "pt" and "en" for everything else,
     * falling back to "pt" on error. The full topic set is subscribed once, while newPush is true,
     * and recorded in preferences. The blog topic at the end is subscribed again on each call,
     * except in the apostolica flavor.
     */
    private fun subscribeTopics() {
        val lang: String = try {
            if (Locale.getDefault().language != null) {
                val idioma = Locale.getDefault().language
                if (!idioma.contains("pt")) "en" else "pt"
            } else
                "pt"
        } catch (ex: Exception) {
            "pt"
        }

        if (newPush) {
            // The apostolica flavor swaps the data and news topics for their Apo variants and
            // unsubscribes from the plain ones. fbc uses fixed FBC topics regardless of language.
            if (BuildConfig.FLAVOR.equals("apostolica")) {
                if (lang.contentEquals("pt")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTplano")
                    FirebaseMessaging.getInstance().subscribeToTopic("PTdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata")
                    FirebaseMessaging.getInstance().subscribeToTopic("PTdomingo")
                    FirebaseMessaging.getInstance().subscribeToTopic("PTnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENplano")
                    FirebaseMessaging.getInstance().subscribeToTopic("ENdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata")
                    FirebaseMessaging.getInstance().subscribeToTopic("ENdomingo")
                    FirebaseMessaging.getInstance().subscribeToTopic("ENnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews")
                }
            } else if (BuildConfig.FLAVOR.equals("fbc")) {
                FirebaseMessaging.getInstance().subscribeToTopic("FBCplano")
                FirebaseMessaging.getInstance().subscribeToTopic("FBCdata")
                FirebaseMessaging.getInstance().subscribeToTopic("FBCdomingo")
                FirebaseMessaging.getInstance().subscribeToTopic("FBCnews")
            } else {
                if (lang.contentEquals("pt")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTplano")
                    FirebaseMessaging.getInstance().subscribeToTopic("PTdata")
                    FirebaseMessaging.getInstance().subscribeToTopic("PTdomingo")
                    FirebaseMessaging.getInstance().subscribeToTopic("PTnews")
                    FirebaseMessaging.getInstance().subscribeToTopic("PTblog")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENplano")
                    FirebaseMessaging.getInstance().subscribeToTopic("ENdata")
                    FirebaseMessaging.getInstance().subscribeToTopic("ENdomingo")
                    FirebaseMessaging.getInstance().subscribeToTopic("ENnews")
                    FirebaseMessaging.getInstance().subscribeToTopic("ENblog")
                }
            }
            // In every flavor, the first run also subscribes to global, verseday and the bare
            // language code.
            FirebaseMessaging.getInstance().subscribeToTopic("global")

            FirebaseMessaging.getInstance().subscribeToTopic("verseday")
            FirebaseMessaging.getInstance().subscribeToTopic(lang)

            // Marks each push category as enabled and stores newPush as false, so this block is
            // skipped once onCreate reads that value on a later launch.
            prefsEditor!!.putInt("pushdayF", 1)
            prefsEditor!!.putInt("pushplanoF", 1)
            prefsEditor!!.putInt("pushdataF", 1)
            prefsEditor!!.putInt("pushdomingoF", 1)
            prefsEditor!!.putInt("pushnewsF", 1)
            prefsEditor!!.putBoolean("newPush", false)
            prefsEditor!!.commit()
        }

        if (BuildConfig.FLAVOR.equals("apostolica"))
            return
        else {
            if (lang.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTblog")
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENblog")
            }
        }
    }

    // Show Snackbar with a message
    private fun showSnackbar(message: Int) {
        // Any exception from finding the layout or building the snackbar is caught here, so
        // showing a message cannot throw into the caller.
        try {
            Snackbar.make(findViewById<ConstraintLayout>(R.id.constraintLayout), message, Snackbar.LENGTH_LONG).show()
        } catch (ex: Exception) {
        }

    }

    /**
     * Called when sign in has succeeded; completes the pending SAL registration.
     *
     * @param requestCode the request code that started the sign in
     */
    private fun onSignInSucceeded(requestCode: Int) {
        // Any other request code does nothing.
        if (requestCode == signInRequestCode)
            registerAluno()
        if (requestCode == signInRequestCodeAlt)
            registerProfessor()
    }

    private fun saveFcmToken() {
        // The token fetch is asynchronous, and saveUserProfile runs from its completion listener
        // whether or not the fetch succeeded.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task -> saveUserProfile(task) }
    }

    /**
     * Merges profile fields into users/<uid> with updateChildren, so absent fields keep their
     * stored values. Name, email, language, country and version are written only when non-empty,
     * the token only when the fetch succeeded, and os always. A signed-in user is required; with
     * none, user!! throws.
     */
    private fun saveUserProfile(task: Task<String>) {
        val auth: FirebaseAuth
        auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        val userId = user!!.uid
        val token = if (task.isSuccessful) task.result?.toString() ?: "" else ""
        Log.v("token", token)
        val idioma = Locale.getDefault().language
        var countryCode: String
        try {
            val tm = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            countryCode = tm?.networkCountryIso ?: ""
        } catch (ex: Exception) {
            countryCode = ""
        }

        val database = FirebaseDatabase.getInstance().reference
        val mDatabase = database.child("users").child(userId)

        var childUpdates: MutableMap<String, Any?> = HashMap()
        if (!TextUtils.isEmpty(user.displayName)) childUpdates["username"] = user.displayName as Any?
        if (!TextUtils.isEmpty(user.email)) childUpdates["email"] = user.email as Any?
        if (!TextUtils.isEmpty(idioma)) childUpdates["language"] = idioma as Any?
        if (!TextUtils.isEmpty(token)) {
            // Slash-prefixed keys are paths. A token "abc" therefore also adds
            // notificationTokens/abc = "true", next to earlier tokens, and the version is added
            // under versions the same way.
            childUpdates["tokenid"] = token as Any?
            childUpdates["/notificationTokens/$token"] = "true"
        }
        if (!TextUtils.isEmpty(countryCode)) childUpdates["country"] = countryCode as Any?
        if (!TextUtils.isEmpty(version)) {
            childUpdates["version"] = version as Any?
            childUpdates["/versions/$version"] = "true"
        }
        childUpdates["os"] = "android" as Any
        mDatabase.updateChildren(childUpdates)

        //Apostolica SUB
        val purchaseData = prefs!!.getString("purchaseData", null)
        if (purchaseData != null && purchaseData !== "") {
            try {
                val purchasedJson = JSONObject(purchaseData)
                val orderId = purchasedJson.getString("orderId")
                val packageName = purchasedJson.getString("packageName")
                val productId = purchasedJson.getString("productId")
                val purchaseTime = purchasedJson.getLong("purchaseTime")
                val purchaseState = purchasedJson.getInt("purchaseState")
                val purchaseToken = purchasedJson.getString("purchaseToken")
                val autoRenewing = purchasedJson.getBoolean("autoRenewing")

                val myAppInfo = UserApostolica(orderId, packageName, productId, purchaseTime, purchaseState, purchaseToken, autoRenewing, "android", true, token)
                database.child("apostolica").child(userId).setValue(myAppInfo)
            } catch (ex: Exception) {
            }
        }

    }

    /**
     * Marks the options menu as changed so that onCreateOptionsMenu runs again.
     */
    fun refreshOptionsMenu() {
        invalidateOptionsMenu()
    }

    /**
     * Launches FirebaseUI sign-in using the current theme mode and the providers from
     * buildProviders, with Smart Lock turned off for huaapp and amazon. The request code comes
     * back to onActivityResult and decides which registration follows.
     */
    protected fun startSignIn(requestCode: Int) {
        // Choose authentication providers
        val smartEnable = !BuildConfig.FLAVOR.equals("huaapp") && !BuildConfig.FLAVOR.equals("amazon")
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setTheme(AppUtils.themeForMode(mode, false))
                        .setLogo(R.mipmap.ic_launcher)
                        .setAvailableProviders(buildProviders())
                        .setTosUrl(AppUtils.getTermsUrl())
                        .setPrivacyPolicyUrl(AppUtils.getPrivacyUrl())
                        .setIsSmartLockEnabled(smartEnable, smartEnable)
                        .build(),
                requestCode)
    }

    /**
     * The title text is white when AppUtils.lightTema(mode) returns true and black otherwise.
     */
    fun updateToolbarTitle(title: String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = title
        val night = AppUtils.lightTema(mode)
        if (night) {
            toolbar.setTitleTextColor(Color.WHITE)
        } else {
            toolbar.setTitleTextColor(Color.BLACK)
        }
    }

    /**
     * Only mode 1 recolours the bar, using the theme-aware overload from API 23 on. Other modes
     * leave the current colours in place, so this never undoes an earlier tint.
     */
    fun applyNightNavColors() {
        if (mode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bottomNav?.setItemTextColor(resources.getColorStateList(R.color.bottom_nav_color_noturno, theme))
                bottomNav?.setItemIconTintList(resources.getColorStateList(R.color.bottom_nav_color_noturno, theme))
            } else {
                bottomNav?.setItemTextColor(resources.getColorStateList(R.color.bottom_nav_color_noturno))
                bottomNav?.setItemIconTintList(resources.getColorStateList(R.color.bottom_nav_color_noturno))
            }
        }
    }

    /**
     * Toggles the progress bar that the bottom-nav listener shows before navigating to most tabs.
     */
    fun setProgressVisible(bool: Boolean) {
        if (bool) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code is handled only by the superclass.
        if (requestCode == signInRequestCode || requestCode == signInRequestCodeAlt)
        {
            handleSignInResult(resultCode, data, requestCode)
        }
    }

    /**
     * Setup order matters: preferences and theme come before setContentView, and the navigation
     * graph before the bottom bar is bound. Link handling comes last, because the dynamic-link
     * branches select bottom-nav items.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        mode = prefs?.getInt("modo", 0) ?: 0
        saveAds = prefs?.getBoolean("salvarads", false)
        split = prefs?.getBoolean("split", false) ?: false
        apostolicaPurchased = prefs?.getBoolean("compra_apostolica", false)
        prefsEditor = prefs?.edit()
        newPush = prefs?.getBoolean("newPush", true) ?: true
        salProfessor = prefs?.getBoolean("sal_professor", false) ?: false
        salAluno = prefs?.getBoolean("sal_aluno", false) ?: false
        version = prefs?.getString("versaob", getString(R.string.versaob)) ?: getString(R.string.versaob)

        // Check for Purchase
        Log.v("Sub - Your APP Main", apostolicaPurchased.toString())

        // Update theme mode
        if (mode >= 1) {
            // setTheme has to run before setContentView so that the inflated layout uses the
            // chosen theme.
            setTheme(AppUtils.themeForMode(mode, false))
        }

        // Paid flavors force compra_noads to true in storage. apply is asynchronous, so the read
        // below uses true as its default to get the same answer before the write lands.
        if (BuildConfig.FLAVOR == "pt_ra_paid" || BuildConfig.FLAVOR == "pt_ra_paid_bemobi") {
            prefsEditor?.putBoolean("compra_noads", true)
            noAds = prefs?.getBoolean("compra_noads", true)
            prefsEditor?.apply()
        } else
            noAds = prefs?.getBoolean("compra_noads", false)

        setContentView(R.layout.activity_main)


        val toolbar: Toolbar = findViewById(R.id.toolbar)
        try {
            setSupportActionBar(toolbar)
        } catch (exc: Exception) {
        }

        // Disable the toolbar scroll flags on KitKat and below
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // On API 19 and below the toolbar's scroll flags are cleared, so it does not scroll
            // away.
            val appBarLayout = toolbar.layoutParams as AppBarLayout.LayoutParams
            appBarLayout.scrollFlags = 0
            toolbar.layoutParams = appBarLayout
        }

        bottomNav = findViewById(R.id.nav_view)

        val controller = Navigation.findNavController(this, R.id.nav_host_fragment)

        val inflater = controller.navInflater
        val navGraph = inflater.inflate(R.xml.mobile_navigation)

        // The start destination is set before the graph is assigned, because assigning the graph
        // navigates to its start destination.
        if (split)
            navGraph.setStartDestination(R.id.biblia_split)
        else
            navGraph.setStartDestination(R.id.biblia_menu)
        controller.graph = navGraph

        // These five destinations are treated as top level, so the action bar shows no Up button
        // on them. When the controller cannot navigate up, the fallback reports Up as unhandled.
        val appBarConfig = AppBarConfiguration.Builder(
                R.id.biblia_menu, R.id.plano_menu, R.id.temas_menu, R.id.perfil_menu, R.id.more_menu)
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener { false }
                .build()

        NavigationUI.setupActionBarWithNavController(this, controller, appBarConfig)

        if (bottomNav != null)
            NavigationUI.setupWithNavController(bottomNav as BottomNavigationView, controller)

        // Replaces the listener installed by setupWithNavController. Each tab navigates directly,
        // every tab except biblia_menu first shows the progress bar, and returning true keeps the
        // item selected.
        bottomNav?.setOnNavigationItemSelectedListener { item ->

            when (item.itemId) {
                R.id.biblia_menu -> {
                    controller.navigate(R.id.biblia_menu)
                }
                R.id.plano_menu -> {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    controller.navigate(R.id.plano_menu)
                }
                R.id.temas_menu -> {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    controller.navigate(R.id.temas_menu)
                }
                R.id.perfil_menu -> {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    controller.navigate(R.id.perfil_menu)
                }
                R.id.more_menu -> {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    controller.navigate(R.id.more_menu)
                }
            }
            true
        }

        //Add new topics
        subscribeTopics()

        // Deep link parsing runs before the asynchronous dynamic link lookup, and both write
        // through the same prefsEditor.
        handleDeepLink()

        handleDynamicLink()

        applyNightNavColors()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

}
