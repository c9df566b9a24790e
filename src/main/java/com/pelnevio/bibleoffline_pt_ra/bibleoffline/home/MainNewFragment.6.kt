package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.Manifest
import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.ColorButton
import app.bible.model.VerseView
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File

class MainNewFragment : Fragment() {

    private lateinit var mainView: View
    private var versionId: String? = "acf"

    private var chapter = 1
    private var chapterCount: Int? = null
    private var audioPurchased: Boolean? = null
    private var pageOffset: Int? = null
    private var verses: List<VerseView>? = null
    private var verseItems: ArrayList<ColorButton>? = null
    private lateinit var tokens1anot: String
    private var verseCount: Int = 0
    lateinit var verseNumbers: Array<Int>
    lateinit var contentLayout: LinearLayout
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var bookIndex: Int? = null
    private var bookName: String? = null
    private var historyList: ArrayList<String>? = null
    private var viewHolder: RecyclerView.a0? = null
    private var container: ViewGroup? = null
    private lateinit var timeversesarray: Array<String>
    private val handler = Handler()
    private var analytics: FirebaseAnalytics? = null
    private var interstitialAd: InterstitialAd? = null

    private var pendingFlag: Boolean? = null
    private var backupManager: BackupManager? = null
    private val logTag = "MainNewFragment"
    private val subscribeClickListener: View.OnClickListener = SubscribeClickListener()

    companion object {
        private val TAG2 = MainNewFragment::class.java.simpleName

        private fun onNotesClick(fragment: MainNewFragment, view: View) {
            fragment.openNotes()
        }

        private fun onTimeVersesPlayClick(fragment: MainNewFragment, view: View) {
            fragment.updatePlayButtons(fragment.timeversesarray)
        }

        private fun onAudioToggleClick(fragment: MainNewFragment, view: View) {
            fragment.shareVerses(true)
        }

        private fun onTimeVersesShareClick(fragment: MainNewFragment, view: View) {
            fragment.updatePlayButtons(fragment.timeversesarray)
        }

        private fun onNextChapterClick(fragment: MainNewFragment, view: View) {
            fragment.advanceToNextChapter()
        }

        private fun onTimeVersesCopyClick(fragment: MainNewFragment, view: View) {
            fragment.seekBackward(fragment.timeversesarray)
        }

        // Reacts only on key-up (action 1) of Back and returns false, so the event is never
        // consumed. Any missing preference, short entry or non-numeric field is swallowed by the
        // catch below.
        private fun onBackKeyPressed(fragment: MainNewFragment, view: View, i1: Int, event: KeyEvent): Boolean {
            if (event.action == 1) {
                if (i1 == KeyEvent.KEYCODE_BACK) {
                    try {
                        var keySizeBack = fragment.prefs!!.getInt("tfragment_size", 0)
                        if (keySizeBack > 0) {
                            keySizeBack -= 1
                            fragment.prefsEditor!!.putInt("tfragment_size", keySizeBack)
                            fragment.prefsEditor!!.commit()
                            val fragString = fragment.prefs!!.getString("tfragment_$keySizeBack", "Zero")!!

                            if (fragString.contains("MainNewFragment")) {
                                var keySize = fragment.prefs!!.getInt("backstackkey_size", 0)
                                // Steps to the second-to-last saved position, clamped at 0. For
                                // example, a backstackkey_size of 3 reads backstackkey_1 and
                                // stores 1 as the new size.
                                keySize -= 2
                                if (keySize <= -1) {
                                    keySize = 0
                                }
                                // "falhou" is the marker for an absent key, so no position is
                                // restored when the entry is missing.
                                val goBackV = fragment.prefs!!.getString("backstackkey_$keySize", "falhou")!!
                                if (!goBackV.contains("falhou")) {
                                    if (keySize >= 0) {
                                        // Each entry is "book;chapter;verse", so index 0 goes to
                                        // "livro", 1 to "cap" and 2 to "ver". An entry with fewer
                                        // than three fields throws and nothing is written.
                                        val goBackt = goBackV.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        fragment.prefsEditor!!.putInt("ver", goBackt[2].toInt())
                                        fragment.prefsEditor!!.putInt("cap", goBackt[1].toInt())
                                        fragment.prefsEditor!!.putString("livro", goBackt[0])
                                        fragment.prefsEditor!!.putInt("backstackkey_size", keySize)
                                        fragment.prefsEditor!!.commit()
                                    }
                                }
                            }

                        }
                    } catch (e: Exception) {
                    }
                }

            }
            return false
        }

        private fun onTimeVersesPrintClick(fragment: MainNewFragment, view: View) {
            fragment.seekBackward(fragment.timeversesarray)
        }
    }

    private fun closeAudioAnimation() {
        Log.v("Marcel", "audioCLOSEAnimation")
        Log.v("Marcel", mainView.findViewById<LinearLayout>(R.id.audioLayout).visibility.toString())
        mainView.findViewById<LinearLayout>(R.id.audioLayout).visibility = View.GONE
        Log.v("Marcel", "audioCLOSEAnimation GONE")
        Log.v("Marcel", mainView.findViewById<LinearLayout>(R.id.audioLayout).visibility.toString())
        //Mostrando novamente o cabeçalho e escondendo os controles de áudio
        mainView.findViewById<LinearLayout>(R.id.topBarLayout).visibility = View.VISIBLE
        mainView.findViewById<TextView>(R.id.titleText).visibility = View.VISIBLE
        mainView.findViewById<Button>(R.id.versionButton).visibility = View.VISIBLE
        mainView.findViewById<TextView>(R.id.subtitleText).visibility = View.VISIBLE
        mainView.findViewById<ImageButton>(R.id.audioPlayButton).visibility = View.GONE
        mainView.findViewById<ImageButton>(R.id.audioForwardButton).visibility = View.GONE
        mainView.findViewById<ImageButton>(R.id.audioBackButton).visibility = View.GONE
        // The FABs are shown only when they are GONE.
        if (fabAva.visibility == View.GONE) {
            fabAva.show()
        }
        if (fabVolume.visibility == View.GONE) {
            fabVolume.show()
        }
        updateFabVisibility(true)
    }

    private fun finishAudioDownload() {
        // The auto-advance runs only while the fragment is attached and isScreenOn2 holds. The
        // audio service is stopped and unbound in either case.
        if (activity != null)
        {
            Log.v("Media", "Entrei final 2")
            audioService.stop()
            audioService.unbind()
            refreshVerseState()
            if(this.isScreenOn2(context))
            {
                pageOffset = 1
                prefsEditor!!.putInt("ver", 1)

                //Avançando o capítulo, de acordo com o livro
                chapterCount?.let {
                    if (chapter == chapterCount!!) {
                        if ((bookIndex != null) && (bookIndex == 65)) {
                            prefsEditor!!.putInt("cap", 1)
                            prefsEditor!!.putString("livro", "01O")
                            prefsEditor!!.commit()
                        }
                        else
                        {
                            prefsEditor!!.putString("livro", AppUtils.bookCodeForIndex(bookIndex!! + 1))
                            prefsEditor!!.putInt("cap", 1)
                            prefsEditor!!.commit()
                        }
                    }
                    else
                    {
                        //Atualizando o capítulo em 1
                        prefsEditor!!.putInt("cap", chapter + 1)
                        prefsEditor!!.putString("livro", bookName)
                        prefsEditor!!.commit()
                    }
                    backupManager!!.dataChanged()
                    Log.v("Media", "Entrei final 3")
                    // The "audiodownload" flag is set on this fragment's own arguments and also
                    // passed to the navigation destination.
                    val bundle = Bundle()
                    bundle.putBoolean("audiodownload",true)
                    arguments = bundle

                    val bundle2 = Bundle()
                    bundle2.putBoolean("audiodownload",true)

                    NavHostFragment.findNavController(this).navigate(R.id.action_biblia_menu_to_biblia_menu_avancar, bundle2)
                }
            }
        }

    }

    private fun advanceToNextChapter() {
        pageOffset = 1
        prefsEditor!!.putInt("ver", 1)
        //Avançando o capítulo, de acordo com o livro
        chapterCount?.let {
            // On the last chapter, bookIndex 65 wraps to "01O" chapter 1. Any other index moves to
            // chapter 1 of the book for bookIndex + 1, which needs bookIndex to be set.
            if (chapter == chapterCount!!) {
                if ((bookIndex != null) && (bookIndex == 65)) {
                    prefsEditor!!.putInt("cap", 1)
                    prefsEditor!!.putString("livro", "01O")
                    prefsEditor!!.commit()
                }
                else
                {
                    prefsEditor!!.putString("livro", AppUtils.bookCodeForIndex(bookIndex!! + 1))
                    prefsEditor!!.putInt("cap", 1)
                    prefsEditor!!.commit()
                }
            }
            else
            {
                //Atualizando o capítulo em 1
                prefsEditor!!.putInt("cap", chapter + 1)
                prefsEditor!!.putString("livro", bookName)
                prefsEditor!!.commit()
            }
           backupManager!!.dataChanged()
            // A navigation failure is ignored, but the new position has already been committed.
            try {
                val navController = NavHostFragment.findNavController(this)
                navController.navigate(R.id.action_biblia_menu_to_biblia_menu_avancar)
            }
            catch (e: Exception) {

            }
        }
    }


    private fun openNotes() {
        //Button Anotações
        var r = 0
        tokens1anot = ""
        var place = ""
        var palavra = ""
        var dado = ""
        var notitmp = ""

        // r is 1-based, while radif and verses are 0-based. radif value 1 marks a selected verse.
        while (r < verseCount) {
            r++

            if (radif[r - 1] == 1) {

                //Pegando o verso para salvar
                if (place.equals("")) {
                    dado = "" + r
                    place = "" + r
                } else {
                    dado = place + "-" + r
                }

                val spanned = Html.fromHtml(verses!![r - 1].noti)
                notitmp = spanned.toString().trim()
                // Takes the first space-separated word of the verse text after the HTML is
                // stripped and the text trimmed. With several selections, the last verse wins.
                palavra = notitmp.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                tokens1anot = palavra

                try {
                    val bundle2 = Bundle()
                    bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "${bookName}_${chapter}_$tokens1anot")
                    bundle2.putString("versionsid", versionId)
                    analytics!!.logEvent("notes", bundle2)
                } catch (e: Exception) {
                }
            }
        }

        // The key is "anotacoes_<book>_<chapter>_<word>". With no selection the word part is empty
        // and dado is "".
        val preftmp = prefs!!.getString( "anotacoes_${AppUtils.normalizeBookCode(bookName)}_${chapter}_$tokens1anot","")
        Log.v("Marcel",tokens1anot)
        //Primeiro reseta os painéis
        resetPanels()
        //Atualizando a selecção dos versos
        refreshVerseState()

        //Criando um intent para abrir a Anotações
        val intent = Intent(activity, AnotacoesNew::class.java)
        intent.putExtra("livrod",bookName)
        intent.putExtra("capd",chapter)
        intent.putExtra("verd", tokens1anot)

        intent.putExtra("shareText", notitmp)

        //Enviando o dado
        intent.putExtra("shareText1", dado)
        //Passando o valor original da anotacao
        intent.putExtra("shareText3", preftmp)
        startActivity(intent)
    }

    private fun playAudio(buttonA: Boolean) {
        try {
            // While audio is playing, the audio button only toggles the audio panel. It returns
            // before analytics and playback, and an exception here falls through to the normal
            // path.
            if (buttonA && audioService!=null && audioService.isPlaying) {
                val layout = mainView .findViewById<LinearLayout>(R.id.audioLayout)
                if(layout.visibility == View.VISIBLE) closeAudioAnimation() else {
                    Log.v("Marcel", "Entrei aqui no true")
                    showAudioAnimation()
                }

                return
            }

        } catch (e: Exception) {
            print("Marcel ${e.localizedMessage}")
        }
        try {
            val bundle2 = Bundle()
            bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "${bookName}_$chapter")
            bundle2.putString("versionsid", versionId)
            analytics!!.logEvent("audioverse", bundle2)
        } catch (e: Exception) {
        }

        var bookt = ""
        // Verse texts are joined with leading spaces, only for the audio button. The result is
        // passed on only when no local mp3 exists.
        if (buttonA) {
            try {
                for (t in 0 until verseCount) {
                    bookt = "$bookt ${verses!![t].noti}"
                }
            } catch (b: Exception) {
            }
        }

        //Read permission
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestStoragePermission()
        } else {
            Log.i(TAG2, "STORAGE permission has already been granted. Displaying Storage preview.")
            Log.i(TAG2, "$versionId $bookName $audioPurchased")
            var result = false
            //Sequência de eventos para verificar se pode ouvir o áudio
            if(versionId!! == "niv")
            {
                // For "niv", books "01O" and "40N" are always allowed. Other books need
                // audioPurchased to be anything but false, so an unknown (null) state is allowed.
                // Every other version is always allowed.
                if(bookName!! == "01O" || bookName == "40N") result = true else if(audioPurchased != false)  result = true
            }
            else {
                result = true
            }
            if(!result) {
                val fragment = this
                val myAlertBuilder = AlertDialog.Builder(requireContext())
                val nivbuydialogtext = getString(R.string.nivbuydialogtext)
                myAlertBuilder.setMessage(nivbuydialogtext).setTitle(getString(R.string.nivbuydialogtitle))
                myAlertBuilder.setCancelable(true)
                    .setPositiveButton(getString(R.string.nivbuydialogviewprice)) { di, i -> launchBuyActivity(fragment, di, i) }
                    .setNegativeButton(getString(R.string.cancel)) { di, i -> ignoreDialogCancel(di, i) }
                myAlertBuilder.show()
                //Primeiro reseta os painéis
                resetPanels()
                //Atualizando a selecção dos versos
                refreshVerseState()
                return
            }
            else {
                Log.i(TAG2, "Audio comprado")
                //Caso exista o arquivo, reproduzir direto do android
                val file =
                    File(requireContext().getExternalFilesDir(null), "/" + requireContext().packageName + "/" + versionId + "/mp3/" + bookName + "_" + chapter + ".mp3")
                if (file.exists()) {
                    showAudioSnackbar()
                    playAudio()
                } else {
                    playAudioOrPrompt(versionId, bookt)
                }
            }
        }
        //Primeiro reseta os painéis
        resetPanels()
        //Atualizando a selecção dos versos
        refreshVerseState()
    }


    inner class SubscribeClickListener : View.OnClickListener{
        override fun onClick(v: View) {
            // Starts the activity from the clicked view's context rather than the fragment's
            // activity.
            val intent = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(intent)
        }
    }

}
