package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.Manifest
import android.app.ActivityOptions
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import app.bible.model.CardModel
import app.bible.model.VerseView
import app.bible.ui.AppUtils
import app.database.ApostolicaDbHelper
import app.database.BibleDbHelper
import app.verse.adapter.VerseAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.AudioPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.ImagemPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.VideoPlanoActivity
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import video.VideoIntents
import java.io.File

class NewPlanoTexto : AppCompatActivity() {

    private var bookCode: String = "01O"
    private var versionCode: String = "acf"
    private var chapter: Int = 1
    private var bookIndex: Int = 0
    private lateinit var language: String
    private var fontPreference: String? = null
    private var extraFlags = 0
    private var initialIndex = 0
    private var itemCount = 0
    private var items:ArrayList<CardModel>? = null
    private var autoPlay: Boolean? = null
    private val handler = Handler()
    private var currentLanguage: String =""
    private var selectedLabel: String = ""
    private var fontSize: Float? = null
    private var fontScale: Float? = null
    private var colorIndex:Int? = null
    private var verseCount = 0
    private var selectedRow : Int? = null
    private var firstSelected : Int? = null
    private var context : Context? = null
    private var isSharing : Boolean = false
    private lateinit var timeVerses: Array<String>
    private var audioEnabled:Boolean = false
    private var planItems:List<VerseView>? = null
    private lateinit var adapter: VerseAdapter
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    lateinit var bookNames: Array<String>
    lateinit var bookNames2: Array<String>
    lateinit var bookCodes: Array<String>
    lateinit var chapterNames:Array<String>
    private var downloadPending: Boolean = false
    private var audioReady: Boolean = false
    private lateinit var adView: AdView
    private var bibleDbHelper: BibleDbHelper? = null
    private var apoDbHelper: ApostolicaDbHelper? = null
    private var nivPurchased:Boolean? = null
    private var analytics: FirebaseAnalytics? = null

    private fun onBackwardClick(view: View) {
        seekBackward(timeVerses)
    }

    private fun onPermissionClick(view: View) {
        try {
            // The permission request exists only from Android M. Failures are ignored and nothing
            // is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), STORAGE_PERMISSION_REQUEST)
            }
        }catch (e: Exception){
        }
    }

    private fun onRewindClick(view: View) = seekBackward(timeVerses)

    private fun onForwardClick(view: View) {
        seekForward(timeVerses)
    }

    private fun onFastForwardClick(view: View) {
        seekForward(timeVerses)
    }

    // Cycles the playback speed 0.75 -> 0.9 -> 1.0 -> 1.25 -> 1.5 -> 0.75 and stores it.
    private fun onSpeedClick(view: View) {
        // The comparisons are exact float matches. A stored speed outside the cycle is left
        // unchanged.
        if(fontScale == 1f){
            fontScale = 1.25f
        }else if(fontScale == 0.75f){
            fontScale = 0.9f
        }else if(fontScale == 0.9f){
            fontScale = 1f
        }else if(fontScale == 1.25f){
            fontScale = 1.5f
        }else if(fontScale == 1.5f){
            fontScale = 0.75f
        }
        audioService().setPlaybackSpeed(fontScale!!)
        // The speed is saved under "speed_tipo" with commit, which writes synchronously before the
        // label updates.
        preferencesEditor!!.putFloat("speed_tipo", fontScale!!)
        preferencesEditor!!.commit()
        val abrir_novo_capitulo = findViewById<View>(R.id.speed) as Button
        abrir_novo_capitulo.text = formatSpeed(fontScale!!)
    }

    private fun onBuyClick(view: View) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://shop.example")
            startActivity(intent)
        }catch (e: Exception){
        }
    }

    /**
     * Seeking applies only while audio is playing. Moving the bar otherwise has no effect on
     * playback.
     */
    private fun onSeekBarChanged(view: View) {
        if(audioService().isPlaying()) {
            view as SeekBar
            audioService().seekTo(view.progress)
        }
    }

    private fun loadBannerAd() {
        // The banner container is made visible before the ad loads, so the layout space is
        // reserved up front.
        findViewById<FrameLayout>(R.id.main_banner_layout).visibility = View.VISIBLE
        adView.setAdUnitId(getString(R.string.banner_principal))
        adView.setAdSize(bannerAdSize())
        Log.v("Ads AdSize", bannerAdSize().toString())
        val adRequest = AdRequest.Builder()
            .build()
        // Start loading the ad in the background.
        adView.loadAd(adRequest)
    }


    private fun showAudioBar() {
        Log.v("Tomas", "audioBIGAnimation")
        findViewById<LinearLayout>(R.id.bar_audio).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.barra_controles).visibility = View.VISIBLE
        findViewById<TextView>(R.id.bhtml).visibility = View.VISIBLE
        findViewById<Button>(R.id.speed).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audiotxt).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.fast_forward).visibility = View.GONE
        findViewById<ImageButton>(R.id.rewind).visibility = View.GONE
        findViewById<ImageButton>(R.id.buy).visibility = View.GONE
        // The floating buttons are only hidden when visible, so the animation is not triggered on
        // ones already hidden.
        if (playFab().getVisibility() == View.VISIBLE) playFab().hide()
        if (stopFab().getVisibility() == View.VISIBLE) stopFab().hide()
        updatePauseFab(false)
    }

    private fun updatePauseFab(show: Boolean) {
        // A language value of one character or less always keeps the pause button hidden, whatever
        // show asks for.
        if(language.length>1) {
            if (show) {
                pauseFab().show()
            } else {
                pauseFab().hide()
            }
        }else{
            pauseFab().hide()
        }
    }

    private fun hideAudioBar() {
        Log.v("Tomas", "audioCLOSEAnimation")
        Log.v("Tomas", findViewById<LinearLayout>(R.id.bar_audio).visibility.toString())
        findViewById<LinearLayout>(R.id.bar_audio).visibility = View.GONE
        Log.v("Tomas", "audioCLOSEAnimation GONE")
        Log.v("Tomas", findViewById<LinearLayout>(R.id.bar_audio).visibility.toString())
        findViewById<LinearLayout>(R.id.barra_controles).visibility = View.VISIBLE
        findViewById<TextView>(R.id.bhtml).visibility = View.VISIBLE
        findViewById<Button>(R.id.speed).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audiotxt).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.fast_forward).visibility = View.GONE
        findViewById<ImageButton>(R.id.rewind).visibility = View.GONE
        findViewById<ImageButton>(R.id.buy).visibility = View.GONE
        if (playFab().getVisibility() == View.VISIBLE) playFab().show()
        if (stopFab().getVisibility() == View.VISIBLE) stopFab().show()
        updatePauseFab(true)

    }


    private fun openVideo(){
        val videoIntent: Intent = VideoIntents.createPlayVideoIntent(this, language)
        try {
            startActivity(videoIntent)
        } catch (ex: ActivityNotFoundException) {
            AppUtils.openLink(this,"https://youtu.be/" + language, bookNameList()[AppUtils.bookIndex(bookCode)] + " " + chapter)
        }
    }

    // Marks the current plan item as done, then opens the next item or closes the plan day.
    private fun saveAndAdvance() {
        Log.v("Plano: Salvar ", fontPreference + "_" + bookIndex + "_" + initialIndex)
        // Records the item just finished as done under "<plan>_<tab>_<position>". For example plan
        // "p1", tab 3, position 0 gives "p1_3_0". The key is written before the index moves, so it
        // names the item the user has just completed.
        preferencesEditor!!.putBoolean(fontPreference+"_"+bookIndex+"_"+initialIndex, true)
        preferencesEditor!!.commit()
        // Moves to the next item of the same tab. Positions run from 0 to itemCount - 1.
        initialIndex++
        if (initialIndex < itemCount) {
            val i: Intent
            if(items!=null) {
                var namecod: String? = null
                if (items != null) {
                    namecod = items!![initialIndex]?.namecod
                }
                // Picks the screen by the item's namecod. A null or unmatched namecod falls back
                // to this activity, so every item still opens.
                i = if (namecod != null) {
                    var i =Intent(this,NewPlanoTexto::class.java)

                    if ("texto".contentEquals(namecod)) {
                        i = Intent(this,DevPlanoTextoActivity::class.java)
                    }
                    if ("versiculo".contentEquals(namecod)) {
                        i = Intent(this,NewPlanoTexto::class.java)
                    }
                    if ("video".contentEquals(namecod)) {
                        i = Intent(this,VideoPlanoActivity::class.java)
                    }
                    if ("audio".contentEquals(namecod)) {
                        i = Intent(this,AudioPlanoActivity::class.java)
                    }
                    if ("imagem".contentEquals(namecod)) {
                        i = Intent(this,ImagemPlanoActivity::class.java)
                    }
                    i
                } else {
                    Intent(this, NewPlanoTexto::class.java)
                }
                i.putParcelableArrayListExtra(
                    ReflexaoTextoActivityAnimation.EXTRA_ITEMS,
                    items
                )
            }else{
                // Without an item list, the next screen is always this activity and no items are
                // passed along.
                i = Intent(this,NewPlanoTexto::class.java)
            }
            i.putExtra(
                ReflexaoTextoActivityAnimation.EXTRA_PLAN,
                fontPreference
            )
            i.putExtra(
                ReflexaoTextoActivityAnimation.EXTRA_TAB, bookIndex
            )
            i.putExtra(
                ReflexaoTextoActivityAnimation.EXTRA_POSITION, initialIndex
            )
            i.putExtra(
                ReflexaoTextoActivityAnimation.EXTRA_TOTAL, extraFlags
            )
            // The no-animation flag together with the custom slide gives only the left-slide
            // transition.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(i,
                ActivityOptions.makeCustomAnimation(
                    context, R.anim.anim_slide_in_left,
                    R.anim.anim_slide_out_left
                ).toBundle()
            )
            // Finishing means each item replaces the previous one instead of piling up on the back
            // stack.
            finish()
        }else{
            // Without an item list, the last tab index comes from the plan's array resource: its
            // length minus one. For example 7 entries give 6.
            extraFlags = if(items!=null){
                extraFlags
            }else{
                val labels2: TypedArray = resources.obtainTypedArray(resources.getIdentifier(fontPreference, "array", packageName))
                labels2.length()-1
            }
            Log.v("Plano: Total ", "$extraFlags Tab:Position: " + bookIndex)
            // The plan step runs only when the last tab has been finished.
            if(bookIndex==extraFlags) {
                val planCode = fontPreference
                if (planCode != null) {
                    openPlanStep(planCode, "", "", false)
                }
            }
            // Undoes the earlier increment, so initialIndex points back at the saved item, within
            // range.
            initialIndex--
            finish()
        }
    }

    private fun showAudioSnackbar(){
        // The audio offer snackbar appears only for the "ara" version.
        if (versionCode.contentEquals("ara")) {
            try {
                Snackbar.make(
                    findViewById<CoordinatorLayout>(R.id.id_cardview_container),
                    R.string.audio_biblia_falada, Snackbar.LENGTH_LONG
                )
                    .setDuration(-1)
                    .setAction(R.string.conhecer) { view -> onBuyClick(view) }
                    .show()
            }catch (e: Exception){
            }
        }
    }

    private fun loadNotesForVerses() {
        selectedLabel = ""
        var verse = ""
        var startVerse = ""
        var endVerse = ""
        var temObservation = 0
        // Selected verses form a range label. The first selected verse sets both ends, and each
        // later one sets the end to "<first>-<this>". For example verses 3, 5 and 7 give "3-7".
        for (position in 0 until verseCount) {
            if (verseFlags()[position] == 1) {
                if(temObservation == 0){
                    startVerse = "" + (position + 1)
                    endVerse = "" + (position + 1 )
                    temObservation++
                }else{
                    endVerse = startVerse+"-"+(position + 1)
                }
                val temp = planItems!![position].noti
                val spanned: Spanned
                spanned = Html.fromHtml(temp)
                verse = spanned.trim().toString()
                val parts = verse.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // The label is the first word of the last selected verse's plain text. The text is
                // trimmed first, so a leading space cannot make this token empty.
                selectedLabel = parts[0]
                try {
                    val bundle = Bundle()
                    bundle.putString(
                        FirebaseAnalytics.Param.ITEM_ID,
                        bookCode + "_" + chapter+"_" + selectedLabel
                    )
                    bundle.putString("versionsid", versionCode)
                    analytics!!.logEvent("notes", bundle)
                }catch (e: Exception){
                }
            }
        }
        // Notes are keyed "anotacoes_<bookIndex>_<chapter>_<label>" and default to "". With
        // nothing selected, the label is empty and the key ends in "_".
        val savedNote = preferences!!.getString(
            "anotacoes_" + AppUtils.bookIndex(bookCode) + "_" + chapter + "_" + selectedLabel,
            ""
        )
        Log.v("Tomas", "" + selectedLabel)
        refreshAudioState()
        refreshVerses()
        val i = Intent(this, AnotacoesNew::class.java)
        i.putExtra("livrod", bookCode)
        i.putExtra("capd", chapter)
        i.putExtra("verd", selectedLabel)
        i.putExtra("shareText", verse)
        i.putExtra("shareText1", endVerse)
        i.putExtra("shareText3", savedNote)
        i.putExtra(
            ReflexaoTextoActivityAnimation.EXTRA_PLAN,
            fontPreference
        )
        i.putExtra(
            ReflexaoTextoActivityAnimation.EXTRA_TAB, bookIndex
        )
        i.putExtra(
            ReflexaoTextoActivityAnimation.EXTRA_POSITION, initialIndex
        )
        startActivityForResult(i, NOTES_REQUEST_CODE)
    }

    private fun handleAudioRequest(isSelected: Boolean) {
        try {
            // When audio is already playing, a selected request only toggles the audio bar and
            // returns. No event is logged and no audio is loaded.
            if (isSelected && audioService() != null && audioService().isPlaying()) {
                if(findViewById<LinearLayout>(R.id.bar_audio).visibility == View.VISIBLE){
                    hideAudioBar()
                }else{
                    Log.v("Tomas","Entrei aqui no true")
                    showAudioBar()
                }
                return
            }
        }catch (e: Exception) {
        }
        try {
            val bundle = Bundle()
            bundle.putString(
                FirebaseAnalytics.Param.ITEM_ID,
                bookCode + "_" + chapter
            )
            bundle.putString("versionsid", versionCode)
            analytics!!.logEvent("audioverse", bundle)
        }catch (e: Exception){
        }
        var verse = ""
        // For a selected request, the text of every verse is joined, each with a leading space,
        // and handed to prepareAudio.
        if(isSelected) {
            try {
                for (position in 0 until verseCount) {
                    verse = verse + " " + planItems!![position].noti
                }
            }catch (e: Exception){
            }
        }
        // Runtime permission requests exist only from Android M upward, so older devices go
        // straight to playback.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED // Permission is not granted
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        ) {
            requestStoragePermission()
        } else {
            Log.i(TAG, "STORAGE permission has already been granted. Displaying Storage preview.")
            Log.i(TAG,versionCode+" "+bookCode+" "+nivPurchased)
            // The purchase dialog shows only for "niv" when nivPurchased is exactly false. Books
            // 01O and 40N skip it, and a null purchase state skips it too.
            if(versionCode.contentEquals("niv") && bookCode.contentEquals("01O") != true &&  bookCode.contentEquals("40N") != true && nivPurchased == false) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(getString(R.string.nivbuydialogtext))
                    .setTitle(getString(R.string.nivbuydialogtitle))
                    .setCancelable(true)
                    .setPositiveButton(
                        getString(
                            R.string.nivbuydialogviewprice
                        )
                    ) { di, i -> startNivLiveBuy(this, di, i) }
                    .setNegativeButton(getString(R.string.cancel)) { di, i ->
                        onDialogDismiss(di, i)
                    }
                builder.show()
            }else{
                Log.i(TAG,"Audio comprado")
                val path: File? = getExternalFilesDir(null)
                // Downloaded chapters live under the app's external files directory as
                // "<package>/<version>/mp3/<book>_<chapter>.mp3", for example
                // ".../acf/mp3/01O_1.mp3".
                val folder = File(path, "/$packageName/$versionCode/mp3/" + bookCode +"_" + chapter + ".mp3")
                // A chapter already on disk plays locally. Otherwise it is fetched.
                if (folder.exists()) {
                    showAudioSnackbar()
                    playAudio()
                } else {
                    prepareAudio(versionCode, verse)
                }
            }
        }
        refreshAudioState()
        refreshVerses()
    }

    private fun prepareAudio(versionCode: String, verse: String) {
        // The offline dialog cannot be dismissed by tapping outside; only its close button ends
        // it.
        if (!isNetworkAvailable()){ // Check if the network is available
            Log.d("Pergunta","11")
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage(getString(R.string.isdownload)).setCancelable(false)
                .setNegativeButton(getString(R.string.close)) { di, i -> onCancelClick(di, i) }
            val dialog: Dialog = builder.create()
            dialog.show()
        }else {
            // The download URL is "<base>/audio/<version>/16/<book>_<chapter>.mp3". It is built
            // from the versionCode field, not the parameter.
            currentLanguage = AppUtils.getBaseUrl()+"/audio/"
            val temp = currentLanguage+this.versionCode+"/16/"+bookCode +"_" + chapter + ".mp3"
            Log.d("Pergunta:", temp)
            DownloadAudioTask().execute(temp)
        }
    }

}
