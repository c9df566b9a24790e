package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.ProgressDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.progress.i_2
import com.pelnevio.bibleoffline_pt_mulher.R
import app.share.f_2
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import kotlin.jvm.internal.Ref

class TextoBiblicoActivity : AppCompatActivity() {

    lateinit var adapter: i_2
    lateinit var bookCodeText: String

    private val activityTag = TextoBiblicoActivity::class.java.simpleName
    private val clickListener = View.OnClickListener { v ->
        val buttonId = v.id
        when (buttonId) {
            R.id.forwardButton -> {
                AudioManager.VerificaAudio("+")
            }
            R.id.backwardButton -> {
                AudioManager.VerificaAudio("-")
            }
        }
    }
    private var isFavorite = false
    private var bannerRectEnabled = false
    private var bookmark: Int? = null
    private var audioAvailable = false
    lateinit var bookNames2: Array<String>

    inner class BackgroundTask : AsyncTask<Void, Void, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.visibility = View.VISIBLE
            Log.v(logTag, "CarregaBanco onPreExecute")
            val t: MutableList<String> = getVerseList(this@TextoBiblicoActivity)!!
            // The verse list is emptied before loading so rows from the previous load do not
            // remain.
            t.clear()

        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            try {
                Log.v("planos","1")
                if (chapter == null) {
                    savedPosition = 1
                }
                if (versesCursor != null) {
                    // The row count is read before the cursor is closed, since a closed cursor
                    // cannot be queried.
                    verseIndex = versesCursor!!.count
                    versesCursor!!.close()
                } else {
                    verseIndex = 0
                }
                if (notesCursor != null) {

                    notesCursor!!.close()
                }
                Log.v("planos","2")
                getAdapterHelper(this@TextoBiblicoActivity)!!.notifyDataSetChanged()

                // smooth-scroll to the requested position
                try {
	                if (pageNumber == 1) {
                    	Log.v("planos", fontIndex.toString())
                    	if (fontIndex > 0 && fontIndex <= verseIndex) {
                    		val smoothScroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(this@TextoBiblicoActivity) {
                    			// SNAP_TO_START puts the target verse at the top of the list
                    			// instead of just bringing it into view.
                    			override fun getVerticalSnapPreference(): Int = SNAP_TO_START
                    		}
                    		Log.v("planos", fontIndex.toString())
                    		// fontIndex counts from 1 while adapter positions start at 0, so verse
                    		// 5 scrolls to position 4. The check above keeps the target within the
                    		// verseIndex rows loaded.
                    		smoothScroller.setTargetPosition(fontIndex -1)
	                        findViewById<RecyclerView>(R.id.h_bible_text).layoutManager!!.startSmoothScroll(smoothScroller)
                    	}
	                }
                    Log.v("planos","5")
                    // Resetting pageNumber stops later reloads from scrolling again.
                    pageNumber = 0
                } catch (ignored: Exception) {
                }
                Log.v("planos","3")
                progressDialog.visibility = View.GONE

            } catch (ignored: Exception) {
                // ignored
            }
        }
    }

    // Download do audio
    inner class AudioDownloadTask : AsyncTask<String, String, String>() {
        private var progressDialog: ProgressDialog? = null
        private var fileTooSmall = false
        private var progress = 0

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@TextoBiblicoActivity)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setCancelable(true)
            // Keeps the screen on while the download dialog is shown.
            progressDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            progressDialog!!.setMessage(this@TextoBiblicoActivity.getString(R.string.download))
            progress = 0
            if (progressDialog != null) {
                progressDialog!!.show()
            }
            // Cancelling closes only the dialog, and the download keeps running.
            progressDialog!!.setOnCancelListener { onCancelDialog(it) }
        }

        // cancelling the dialog needs no extra handling
        private fun onCancelDialog(di: DialogInterface) {
        }

        private fun readChunk(readCount: Ref.IntRef, stream: BufferedInputStream, bs: ByteArray): Int {
            readCount.element = stream.read(bs)
            return readCount.element
        }

        override fun doInBackground(vararg aurl: String): String? {
            val readCount = Ref.IntRef()
            try {
                val url = URL(aurl[0])
                val conexion = url.openConnection()
                conexion.connect()

                val lenghtOfFile = conexion.contentLength
                Log.d("ANDRO_ASYNC", "Lenght of file: $lenghtOfFile")

                // Only a server-reported length of at least 1000 bytes starts a download. An
                // unknown length (-1) or a smaller body sets fileTooSmall instead, and no file is
                // written.
                if (lenghtOfFile >= 1000) {
                    Log.v("ANDRO_ASYNC","Entrei no if "+lenghtOfFile)
                    val input: InputStream = url.openStream()
                    val bis = BufferedInputStream(input)
                    val dirAudios: String =
                        getExternalFilesDir(null)!!.path + "/" + packageName + "/" + versionCode + "/mp3/"
                    File(dirAudios).mkdirs()
                    val dir: String =
                        getExternalFilesDir(null)!!.path + "/" + packageName + "/" + versionCode + "/mp3/" + bookKey+"_"+chapter + ".mp3"
                    val output = FileOutputStream(dir)

                    val data = ByteArray(1024)
                    var total: Long = 0

                    // readChunk stores the count in readCount and returns it, so the loop ends at
                    // -1 and writes only the bytes read, which can be fewer than 1024 on the last
                    // chunk.
                    while (readChunk(readCount, bis, data) != -1) {
                        total += readCount.element
                        // Percent is computed in Long so total * 100 cannot overflow Int. For
                        // example, 512000 of 1024000 bytes gives 50.
                        publishProgress((total * 100 / lenghtOfFile).toInt().toString())
                        output.write(data,0,readCount.element)
                    }

                    // Closing streams
                    output.flush()
                    output.close()
                    bis.close()


                } else {
                    fileTooSmall = true
                }
            } catch (ignored: Exception) {
            }
            // This always returns null, so onPostExecute still refreshes the audio controls after
            // a skipped or failed download.
            return null
        }

        override fun onProgressUpdate(vararg progress: String) {
            Log.d("ANDRO_ASYNC", progress[0])
            try {
                progressDialog!!.progress = progress[0].toInt()
            } catch (ignored: Exception) {
            }
        }
        override fun onPostExecute(unused: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (ignored: Exception) {
            }

            onAudioDownloaded(this@TextoBiblicoActivity) // TextoBiblicoActivity.onAudioDownloaded()
            updateAudioControls(this@TextoBiblicoActivity) // TextoBiblicoActivity.updateAudioControls()
        }

        override fun onCancelled(result: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (ignored: Exception) {
            }
        }
    }

    inner class ShareTask : AsyncTask<String, String, String>() {
        private var shareDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()

            shareDialog = ProgressDialog(this@TextoBiblicoActivity)
            shareDialog!!.setMessage(getString(R.string.share_dialog))
            shareDialog!!.isIndeterminate = false
            // This dialog cannot be cancelled and closes only in onPostExecute.
            shareDialog!!.setCancelable(false)
            shareDialog!!.show()
        }

        override fun doInBackground(vararg params: String): String? {
	        // The shared link uses a one-based verse number, so selectedVerse 0 becomes 1.
	        val pageNumber = selectedVerse!! + 1
	        val content = f_2.b_2()
			        .h(Uri.parse("https://bible-app.example/app/$versionCode/$bookKey/$chapter/$pageNumber"))
			        .s(params[0])
			        .r()
	        this@TextoBiblicoActivity.shareDialog.g(content)
            return "Done!"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            shareDialog!!.dismiss()
        }

    }

    companion object {
    }
}
