package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Typeface
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ids.ViewIds
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolicaIOS
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import app.bible.ui.AppUtils
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import java.io.File
import java.io.FileInputStream
import java.util.Date
import org.json.JSONArray

class MainNewFragment : androidx.fragment.app.Fragment() {
    private var bookName: String? = null
    lateinit var audioService: AudioPlaybackService
    var verseCount = 0
    var isReady = false
    lateinit var readkey: String
    lateinit var readtotalkey: String
    private var billingClient: com.android.billingclient.api.a_2? = null
    lateinit var shareDialog: g6.a_2
    var endIndex: Int? = null
    var autoPlay = false
    private var fontIndex = 0
    var didPlayForward: Boolean? = null
    private var isLoaded = false
    lateinit var contentLayout: LinearLayout
    lateinit var verseTexts: Array<String>
    lateinit var chapterNames: Array<String>
    lateinit var verseNumbers: Array<Int>
    var viewHolder: RecyclerView.a0_2? = null
    lateinit var radif: IntArray
    var contextInstance: Context? = null
    private var prefs: SharedPreferences? = null
    private var adCounter = 0
    private var prefsEditor: SharedPreferences.Editor? = null
    var backupManager: BackupManager? = null
    private lateinit var mainView: View
    var starredList: ArrayList<String>? = null
    private var rootContainer: ViewGroup? = null
    lateinit var menuItem: MenuItem
    lateinit var tup: LinearLayout
    var bibleDb: BibleDbHelper? = null
    var autoScroll: ApostolicaDbHelper? = null
    lateinit var progressBar: ProgressBar
    var bookCursor: Cursor? = null
    var cursor: Cursor? = null
    var typefaces = arrayOf(
        Typeface.DEFAULT,
        Typeface.MONOSPACE,
        Typeface.SANS_SERIF,
        Typeface.SERIF
    )
    private var playButton: String? = "acf"
    var bookNumber = 1
    private var chapterNumber = 1
    private val seekHandler = android.os.Handler()
    var rateLimitError: Boolean? = null
    private val subscribeClickListener: View.OnClickListener = SubscribeClickListener()

    /**
     * Opens the subscription screen. It is used as the renew action on the expiry snackbar.
     */
    inner class SubscribeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val returnIntent = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(returnIntent)
        }
    }

    private fun updatePlayPauseButton(timeverses: Array<String>) {
        audioService.currentPosition()
        val isPlaying = audioService.isPlaying()
        if (isPlaying) {
            (findCachedViewById(ViewIds.playPauseButton) as ImageButton)
                .setImageResource(R.drawable.ic_play_arrow_black_24dp)
            (findCachedViewById(ViewIds.secondPlayPauseButton) as ImageButton)
                .setImageResource(R.drawable.ic_play_arrow_black_24dp)
            // While playing, the buttons show the play icon and playback pauses. Otherwise they
            // show pause and playback starts.
            audioService.pausePlayback()
        } else {
            (findCachedViewById(ViewIds.playPauseButton) as ImageButton)
                .setImageResource(R.drawable.ic_pause_black_24dp)
            (findCachedViewById(ViewIds.secondPlayPauseButton) as ImageButton)
                .setImageResource(R.drawable.ic_pause_black_24dp)
            try {
                audioService.startPlayback()
                syncPlayback(timeverses)
            } catch (e: IllegalStateException) {
                audioService.pausePlayback()
            }
        }
    }

    private fun cancelDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    // Builds the note text of each verse of the current chapter from the book's notes file
    private fun processExternalLoading_cmt() {
        val notasveri: ArrayList<Int> = ArrayList<Any?>() as ArrayList<Int>
        val notasverf: ArrayList<Int> = ArrayList<Any?>() as ArrayList<Int>
        val commentaries: ArrayList<String> = ArrayList<Any?>() as ArrayList<String>
        var isComment = false
        try {
            val filePath =
                c2().filesDir.toString() + "/unzipFolder/files/notas"
            val file = File("$filePath/$bookName.json")
            val stream = FileInputStream(file)
            val buffer = ByteArray(stream.available())
            stream.read(buffer)
            stream.close()
            val json = String(buffer, Charsets.UTF_8)
            // This is set as soon as the file is read. A JSON error after this point keeps
            // whatever entries were collected before it.
            isComment = true
            val jsonArray = JSONArray(json)
            var z = 0
            val M = jsonArray.length()
            while (z < M) {
                if (jsonArray.getJSONObject(z).getString("cap")
                        .toInt() == chapterNumber
                ) {
                    notasveri.add(jsonArray.getJSONObject(z).getString("veri").toInt())
                    notasverf.add(jsonArray.getJSONObject(z).getString("verf").toInt())
                    commentaries.add(jsonArray.getJSONObject(z).getString("texto"))
                }
                z++
            }
        } catch (ex: Exception) {
            Log.v("Pergunta Apo:", ex.localizedMessage)
        }
        // One slot per row of bookCursor. Verses with no note stay null, and note verse numbers
        // past the count never match.
        verseNotes = arrayOfNulls(bookCursor!!.count)
        var i = 0
        val H = bookCursor!!.count
        while (i < H) {
            if (isComment) {
                var apoi = 0
                val N = notasveri.size
                while (apoi < N) {
                    if (notasverf.get(apoi) == notasveri.get(apoi)) {
                        // Slot i holds verse i+1, so a note for verse 1 lands in slot 0.
                        if (i + 1 == notasveri.get(apoi)) {
                            if (verseNotes[i] == null) {
                                verseNotes[i] = notasveri.get(apoi).toString() + " : " + commentaries.get(apoi)
                            } else {
                                // A later entry for the same verse is put in front, so notes
                                // appear in reverse file order, separated by newlines.
                                verseNotes[i] =
                                    notasveri.get(apoi).toString() + " : " + commentaries.get(apoi) + "\n" + verseNotes[i]
                            }
                        }
                    } else {
                        // A range note is attached to every verse from veri to verf. For example,
                        // veri 3 and verf 5 give "3-5 : texto" at slots 2, 3 and 4. If verf is
                        // below veri, the loop never runs and the note is dropped.
                        var v = notasveri.get(apoi)
                        val f = notasverf.get(apoi)
                        while (v <= f) {
                            if (i + 1 == v) {
                                if (verseNotes[i] == null) {
                                    verseNotes[i] =
                                        notasveri.get(apoi).toString() + "-" + notasverf.get(apoi)
                                            .toString() + " : " + commentaries.get(apoi)
                                } else {
                                    verseNotes[i] =
                                        notasveri.get(apoi).toString() + "-" + notasverf.get(apoi)
                                            .toString() + " : " + commentaries.get(apoi) + "\n" + verseNotes[i]
                                }
                            }
                            v++
                        }
                    }
                    apoi++
                }
            }
            i++
        }
    }

    protected fun checkSubscription() {
        Log.v("TAG_INAPP", "checkAssinatura")
        // Any exception ends the check silently, and no snackbar is shown.
        try {
            // The iOS flag is checked first. A purchase made there is verified through the
            // signed-in user's database record, not through the billing client.
            if (prefs!!.getBoolean("compra_apostolica_ios", false)) {
                val user = FirebaseAuth.getInstance().i()
                // Without a signed-in user, an iOS-flagged purchase cannot be verified, so it is
                // revoked at once.
                if (user == null) {
                    Log.v("TAG_INAPP", "Assinatura Desativada")
                    prefsEditor!!.putBoolean("compra_apostolica", false)
                    prefsEditor!!.putBoolean("compra_apostolica_ios", false)
                    prefsEditor!!.putString("purchaseData", "")
                    if (playButton!!.contentEquals("apostolica")) {
                        prefsEditor!!.putString("versaob", "acf")
                    }
                    // Commit first so the cleared flags are stored, then tell BackupManager they
                    // changed.
                    prefsEditor!!.commit()
                    backupManager!!.dataChanged()
                    val snackbar = Snackbar.make(
                        mainView.findViewById<View>(ViewIds.snack) as CoordinatorLayout,
                        s0(R.string.apo_expired),
                        Snackbar.LENGTH_LONG
                    )
                    snackbar.setAction(
                        R.string.apo_expired_renew,
                        SubscribeClickListener()
                    )
                    snackbar.g0(-1)
                    snackbar.R()
                } else {
                    val mDatabase = com.google.firebase.database.c_2.b().f()
                    val estado = mDatabase.z("apostolica")
                        .z(user.U1())
                    // The record is read asynchronously, so this method returns before the
                    // callback decides validity.
                    estado.c(object : ca.j_2 {
                        override fun a(databaseError: ca.b_2) {
                            Log.v("TAG_INAPP", "No IOS Signature")
                        }

                        override fun b(dataSnapshot: com.google.firebase.database.a_2) {
                            try {
                                var purchaseValid = false
                                // A missing record makes this throw. The empty catch below then
                                // skips the revocation.
                                val valorEstado = dataSnapshot.h(
                                    UserApostolicaIOS::class.java
                                )!!
                                val tipo = valorEstado.tipo
                                // A record with no tipo leaves purchaseValid false, so it is
                                // revoked even when ativado is true.
                                if (tipo != null) {
                                    purchaseValid = valorEstado.ativado
                                    if (purchaseValid) {
                                        if (tipo.contentEquals("ios")) {
                                            // Whole days since expiration, by integer division.
                                            // For "ios" the purchase stays valid until 40 full
                                            // days have passed. For example, expirationDateMs 39.9
                                            // days ago gives 39, which is still valid.
                                            if ((Date().time - valorEstado.expirationDateMs) / (24 * 60 * 60 * 1000) >= 40) {
                                                purchaseValid = false
                                            }
                                        }
                                        if (tipo.contentEquals("campanhaAndroid")) {
                                            // A "campanhaAndroid" record becomes invalid once one
                                            // full day has passed since expirationDateMs. Less
                                            // than 24 hours past still counts as valid.
                                            if ((Date().time - valorEstado.expirationDateMs) / (24 * 60 * 60 * 1000) >= 1) {
                                                purchaseValid = false
                                            }
                                        }
                                    }
                                }
                                if (!purchaseValid) {
                                    Log.v("TAG_INAPP", "Assinatura Desativada")
                                    prefsEditor!!.putBoolean("compra_apostolica", false)
                                    prefsEditor!!.putBoolean("compra_apostolica_ios", false)
                                    prefsEditor!!.putString("purchaseData", "")
                                    // The chosen version falls back to "acf" when it is
                                    // "apostolica", along with clearing the purchase flags.
                                    if (currentBibleVersion()!!.contentEquals("apostolica")) {
                                        prefsEditor!!.putString("versaob", "acf")
                                    }
                                    val user =
                                        FirebaseAuth.getInstance().i()
                                    // This assumes the user is still signed in when the callback
                                    // runs. A null here is swallowed by the catch.
                                    val uid = user!!.U1()
                                    val databaseReference =
                                        com.google.firebase.database.c_2.b().f()
                                    // The record is marked inactive in the database as well, so
                                    // the next check reads ativado false.
                                    databaseReference.z("apostolica").z(uid)
                                        .z("ativado")
                                        .E(false)
                                    prefsEditor!!.commit()
                                    backupManager!!.dataChanged()
                                    val snackbar = Snackbar.make(
                                        mainView.findViewById<View>(ViewIds.snack) as CoordinatorLayout,
                                        s0(R.string.apo_expired),
                                        Snackbar.LENGTH_LONG
                                    )
                                    snackbar.setAction(
                                        R.string.apo_expired_renew,
                                        SubscribeClickListener()
                                    )
                                    snackbar.g0(-1)
                                    snackbar.R()
                                }
                            } catch (e: Exception) {
                            }
                        }
                    })
                }
            } else if (prefs!!.getBoolean("compra_apostolica", false)) {
                val purchasesResult =
                    billingClient?.d("subs")
                // With no billingClient or no result, nothing is revoked and the flags stay as
                // they are.
                if (purchasesResult != null) {
                    if (purchasesResult.a() != null) {
                        val purchases = purchasesResult.a()
                        if (purchases!!.size > 0) {
                            // Only a purchase with this product id that also passes the d() and
                            // i() checks counts. The first one found ends the method, so the
                            // revocation below runs only when none matched.
                            for (purchase in purchases) {
                                Log.v("TAG_INAPP", purchase.toString())
                                if (purchase.h() == "com.pelnevio.bibleoffline_pt_mulher.item.apostolica"
                                    && purchase.d() == 1 && purchase.i()
                                ) {
                                    var dataSaved = ""
                                    if (prefs != null) {
                                        val savedData = prefs!!.getString("purchaseData", "")
                                        if (savedData != null) {
                                            dataSaved = savedData
                                        }
                                    }
                                    // The purchase is saved again only when its text differs from
                                    // the stored purchaseData. The save runs in the callback after
                                    // the messaging call finishes.
                                    if (!dataSaved.contentEquals(purchase.toString())) {
                                        val finalSavedData = dataSaved
                                        FirebaseMessaging.f().h()
                                            .c { task ->
                                                saveApostolicaPurchase(
                                                    finalSavedData,
                                                    purchase,
                                                    this@MainNewFragment,
                                                    task
                                                )
                                            }
                                    }
                                    return
                                }
                            }
                        }
                    }
                    Log.v("TAG_INAPP", "Assinatura Desativada")
                    prefsEditor!!.putBoolean("compra_apostolica", false)
                    prefsEditor!!.putString("purchaseData", "")
                    if (playButton!!.contentEquals("apostolica")) {
                        prefsEditor!!.putString("versaob", "acf")
                    }
                    val user = FirebaseAuth.getInstance().i()
                    if (user != null) {
                        val uid = user.U1()
                        val databaseReference = com.google.firebase.database.c_2.b().f()
                        databaseReference.z("apostolica").z(uid).z("ativado")
                            .E(false)
                    }
                    prefsEditor!!.commit()
                    backupManager!!.dataChanged()
                    val snackbar = Snackbar.make(
                        mainView.findViewById<View>(ViewIds.snack) as CoordinatorLayout,
                        s0(R.string.apo_expired),
                        Snackbar.LENGTH_LONG
                    )
                    snackbar.setAction(R.string.apo_expired_renew, SubscribeClickListener())
                    snackbar.g0(-1)
                    snackbar.R()
                }
            }
        } catch (e: Exception) {
        }
    }

    fun playVerse(timeverses: String) {
        Log.v("Media", "Inicei o Progresas: " + audioService.isPlaying())
        // Retries every second, at most ten times, until the audio is playing
        if (!audioService.isPlaying() && fontIndex <= 10) {
            // Each retry re-enters through postVerseSelection after one second, using the same
            // timeverses.
            val r = Runnable { postVerseSelection(this, timeverses) }
            fontIndex++
            seekHandler.postDelayed(r, 1000L)
        } else {
            // The counter is reset so the next call gets a fresh set of retries, whether audio
            // started or retries ran out.
            fontIndex = 0
            setupVerseView(timeverses)
        }
    }

    fun showBuyDialog() {
        val self = this
        // A cancelable dialog. The price button opens the subscription screen, and cancel is
        // handled by ignoreDialogClick.
        androidx.appcompat.app.c_2.a_2(
            c2()
        )
            .j(s0(R.string.apobuydialogtext))
            .w(s0(R.string.apobuydialogtitle))
            .d(true)
            .s(
                s0(R.string.nivbuydialogviewprice)
            ) { dialog, which -> openSubscriptionScreen(self, dialog, which) }.m(
                s0(R.string.cancel)
            ) { dialog, which -> ignoreDialogClick(dialog, which) }
            .y()
    }

    fun loadAccentColor() {
        // This needs contextInstance to be set. The resolved accent color is stored in adCounter.
        adCounter = AppUtils.resolveColor(
            contextInstance!!,
            me.zhanghai.android.materialprogressbar.R.attr.colorAccent
        )
    }

    companion object
}
