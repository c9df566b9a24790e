package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import app.share.ShareLinkContent
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.doAsync
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL

class MainNewFragment : Fragment() {
    internal var container: ViewGroup? = null
    private val handler = Handler()
    /** Baixa o mp3 do capítulo, mostrando o progresso num diálogo. */
    inner class AudioDownloadTask : AsyncTask<String, String, String>() {

        private var progress: Int = 0
        private var noAudio: Boolean = false
        private var progressDialog: ProgressDialog? = null
        override fun doInBackground(vararg downloads: String): String? {
            var offset = 0
            try {

                val audioUrl = URL(downloads[0])
                val connection = audioUrl.openConnection()
                connection.connect()
                val fileLength = connection.contentLength
                Log.d("ANDRO_ASYNC", "Lenght of file: $fileLength")

                // Lengths under 1000 bytes, including -1 when the server sends no length, count as
                // no audio and nothing is written. This also keeps the division in the progress
                // calculation from ever dividing by zero.
                if(fileLength >= 1000){
                    Log.v("ANDRO_ASYNC","Entrei no if $fileLength")
                    val input = audioUrl.openStream()
                    val bufferedInput = BufferedInputStream(input)


                    val cacheDir = requireContext().getExternalFilesDir(null)
                    val mp3File = File(cacheDir!!.path+"/"+requireContext().packageName+"/"+versionId+"/mp3/")
                    // The directory must exist before FileOutputStream opens the file inside it.
                    mp3File.mkdirs()
                    val filePath = requireContext().getExternalFilesDir(null)
                    val mp3FilePath = filePath!!.path+"/"+requireContext().packageName+"/"+versionId+"/mp3/"+bookId+"_"+chapter+".mp3"
                    val mp3FileSaved = FileOutputStream(mp3FilePath)

                    val data = ByteArray(1024)
                    var total = 0L

                    // Lê o próximo bloco e guarda quantos bytes vieram em offset.
                    fun readChunk(input: BufferedInputStream, data: ByteArray): Int {
                        // The byte count is stored in the shared offset so the loop body can use
                        // it after the check. A value of -1 means end of stream and ends the loop.
                        offset = input.read(data)
                        return offset
                    }

                    while (readChunk(bufferedInput, data) != -1) {
                        total += offset.toLong()
                        // Percent done, calculated on Long so 100 * total cannot overflow. For
                        // example, 51200 of 204800 bytes gives 25.
                        val progressForThis = (100 * total / fileLength)
                        publishProgress("" + progressForThis.toInt())
                        // Only offset bytes are written, because the last chunk is usually shorter
                        // than the 1024-byte buffer.
                        mp3FileSaved.write(data, 0, offset)
                    }


                    mp3FileSaved.flush()
                    mp3FileSaved.close()
                    bufferedInput.close()
                }else{
                    noAudio = true
                }
            } catch (ignored: Exception) {


            }


            // The result is always null, and onPostExecute does not read it.
            return null
        }

        /** Cancelar o diálogo não faz nada além de fechá-lo. */
        private fun ignoreDialogCancel(dialog: DialogInterface) {
        }
        override fun onPreExecute() {
            super.onPreExecute()

            progressDialog = ProgressDialog(activity)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setCancelable(true)
            // This keeps the screen awake so a long download is not interrupted by sleep.
            progressDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            progressDialog!!.setMessage(getString(R.string.download))

            progress = 0
            if (progressDialog != null){
                progressDialog!!.show()
            }
            // Cancelling only closes the dialog. The download keeps running.
            progressDialog!!.setOnCancelListener { ignoreDialogCancel(it) }
        }

        override fun onCancelled(result: String?) {



            try {
                progressDialog!!.dismiss()


            } catch (ex: Exception) {
            }





        }
        override fun onPostExecute(result: String?) {
            try{
                progressDialog!!.dismiss()
            }catch (ex: Exception) {

            }

            // This runs after every download, including when nothing was saved, because
            // doInBackground swallows its exceptions.
            refreshAudio()
            resetPlayer()

        }
        override fun onProgressUpdate(vararg download: String) {
            Log.d("ANDRO_ASYNC", download[0])
            try {
                // The progress travels as a string and is parsed back here. A bad value is
                // ignored.
                progressDialog!!.progress = download[0].toInt()
            } catch (ignored: Exception) {
            }

        }

    }
    inner class BackgroundLoadTask : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void?): String {
            return ""
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            try {
                chapter

                if (verseCursor != null) {
                    // The index is taken from the verse count before the cursor is closed. Without
                    // a cursor it is 0.
                    setCurrentIndex(verseCursor!!.count)
                    verseCursor!!.close()
                } else {
                    setCurrentIndex(0)
                }

                if (noteCursor != null) {
                    noteCursor!!.close()
                }

                versesController!!.notifyDataSetChanged()




                // Pedido de download de áudio vindo dos argumentos é atendido uma vez só.
                val arguments1 = arguments
                if (arguments1 != null) {
                    Log.v("Media","Entrei final 5")

                    val downloadAudio = arguments1.getBoolean("audiodownload", false)
                    if (downloadAudio) {
                        // The key is removed so that a later reload does not start the download
                        // again.
                        arguments1.remove("audiodownload")
                        applyUnlockState(false)
                    }
                }
            } catch (ignored: Exception) {
            }

            Log.v(TAG,"VER 1 $verseNumber")
            try {
                // Playback resumes only when playState is 1 and verseNumber is in 1..verseCount2.
                if(playState == 1 && verseNumber>0 && verseNumber<=verseCount2){
                    val idx = Ref.IntRef()
                    Log.v(TAG,"VER 2 $verseNumber")
                    doAsync(null, NextVerseCallback(this@MainNewFragment, idx))
                }
                // playState is reset whether or not playback resumed, so the resume happens at
                // most once.
                playState = 0
            } catch (ignored: Exception) {
            }

            progressBar.visibility = View.GONE

            invokeHandlePush()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            progressBar.visibility = View.VISIBLE
            Log.v(TAG,"CarregaBanco onPreExecute")
            // The list is emptied before loading, so the notify in onPostExecute shows only fresh
            // verses.
            verseList!!.clear()
        }
    }
    inner class ShareTask : AsyncTask<String, String, String>() {
        private var progressDialog: ProgressDialog? = null

        // can use UI thread here
        override fun onPreExecute() {
            super.onPreExecute()
            this.progressDialog = ProgressDialog(activity)
            this.progressDialog!!.setMessage(getString(R.string.share_dialog))
            this.progressDialog!!.isIndeterminate = false
            // The dialog cannot be cancelled, so it stays open until onPostExecute dismisses it.
            this.progressDialog!!.setCancelable(false)
            this.progressDialog!!.show()
        }

        // automatically done on worker thread (separate from UI thread)
        override fun doInBackground(vararg texto: String): String {


            // The link uses the selected index plus one, so index 0 becomes verse 1.
            val selectedVerse = getSelectedIndex()!! + 1
            try{
                val mVerse = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://share-host.example/app/$versionId/$bookId/$chapter/$selectedVerse"))

                    .setQuote(texto[0])
                    .build()

                getShareDialog().share(mVerse)

            }catch (ex: Exception){

            }
            // This always returns, even when sharing throws, so onPostExecute always dismisses the
            // dialog.
            return "Done!"
        }

        // can use UI thread here
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            this.progressDialog!!.dismiss()
        }
    }
    inner class SubscribeClickListener : View.OnClickListener {
        override fun onClick(view: View) {

            val i = Intent(view.context, SubApostolicaActivity::class.java)
            view.context.startActivity(i)
        }

    }
}
