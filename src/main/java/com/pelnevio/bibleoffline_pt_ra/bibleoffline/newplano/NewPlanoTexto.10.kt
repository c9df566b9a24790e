package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.ProgressDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.bible.model.CardModel
import app.bible.model.VerseView
import app.share.f_2
import ids.ViewIds
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.net.URLConnection

// Activity showing the text of a reading plan; its background tasks reload the verse list,
// download chapter audio and share a verse link.
class NewPlanoTexto : AppCompatActivity() {
    private lateinit var items: ArrayList<CardModel>
    lateinit var bookNames: Array<String>
    lateinit var timeStrings: Array<String>
    private var downloadPending = false

    private val bookId = ""
    private lateinit var verseList: List<VerseView>

    private var language: String? = null

    var audioEnabled = false

    private var firebaseAnalytics: FirebaseAnalytics? = null

    private var selectedPosition: Int? = null

    lateinit var shareDialog: g6.a_2


    inner class LoadBibleTask : AsyncTask<Void, Void, String>() {
        @Override
        override fun onPreExecute() {
            super.onPreExecute()
            getProgressBar().visibility = View.VISIBLE
            Log.v(TAG, "CarregaBanco onPreExecute")

            // Clears the download manager before the chapter is reloaded.
            downloadManager!!.clear()
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            try {
                Log.v("planos", "1")
                getChapter()
                if (getVerseCursor() != null) {
                    // The count is read before the cursor is closed; without a cursor the count is
                    // zero.
                    setVerseCount(getVerseCursor()!!.count)
                    getVerseCursor()!!.close()
                } else {
                    setVerseCount(0)
                }
                if (getSecondaryCursor() != null) {
                    getSecondaryCursor()!!.close()
                }
                Log.v("planos", "2")

                val adapter: RecyclerView.Adapter<*>? = verseAdapter
                adapter!!.notifyDataSetChanged()

                try {
                    if (getScrollToVerse() == 1) {
                        Log.v("planos", getVerse().toString())

                        // Only verses from 1 to the loaded count are scrolled to.
                        if (getVerse() > 0 && getVerse() <= getVerseCount()) {
                            val smoothScroller: RecyclerView.SmoothScroller = PlanoScroller(
                                this@NewPlanoTexto
                            )
                            Log.v("planos", getVerse().toString())

                            // Adapter positions are zero-based, so verse 1 is position 0.
                            smoothScroller.setTargetPosition(getVerse() - 1)
                            val layoutManager: RecyclerView.LayoutManager? = findViewById<RecyclerView>(
                                ViewIds.recyclerView
                            ).layoutManager
                            layoutManager!!.startSmoothScroll(smoothScroller)
                        }
                    }
                    Log.v("planos", "5")
                    // Resets the flag so the next reload does not scroll again.
                    setScrollToVerse(0)
                } catch (e: Exception) {
                }

                Log.v("planos", "3")
                // The progress bar is hidden only if the steps above did not throw.
                getProgressBar().visibility = View.GONE
            } catch (e: Exception) {
            }
        }
    }

    internal inner class DownloadAudioTask : AsyncTask<String, String, String?>() {
        private var progressDialog: ProgressDialog? = null
        private var progress_bar_type = 0

        private var fileTooSmall = false

        @Override
        protected override fun doInBackground(vararg aurl: String): String? {
            var count = 0

            // Reads the next chunk and keeps its size for the loop body
            fun readChunk(input: BufferedInputStream, buffer: ByteArray): Int {
                count = input.read(buffer)
                return count
            }

            try {
                val url = URL(aurl[0])
                val connection: URLConnection = url.openConnection()
                connection.connect()

                // this will be useful so that you can show a tipical 0-100% progress bar
                val lengthOfFile = connection.contentLength
                Log.d("ANDRO_ASYNC", "Lenght of file: $lengthOfFile")

                // Files under 1000 bytes are treated as too small and nothing is written. An
                // unknown length, which contentLength reports as -1, also lands here.
                if (lengthOfFile >= 1000) {
                    Log.v("ANDRO_ASYNC", "Entrei no if $lengthOfFile")

                    // download the file
                    val input: BufferedInputStream = BufferedInputStream(url.openStream())

                    val folder = File(
                        this@NewPlanoTexto.getExternalFilesDir(null)!!.path + "/" + this@NewPlanoTexto.packageName + "/" + this@NewPlanoTexto.getVersion() + "/mp3/"
                    )

                    // The folder must exist before FileOutputStream can create the file inside it.
                    folder.mkdirs()

                    // Target is <external files>/<package>/<version>/mp3/<book>_<chapter>.mp3, for
                    // example book 1, chapter 3 gives 1_3.mp3.
                    val output1: FileOutputStream = FileOutputStream(
                        this@NewPlanoTexto.getExternalFilesDir(null)!!.path + "/" + this@NewPlanoTexto.packageName + "/" + this@NewPlanoTexto.getVersion() + "/mp3/" + this@NewPlanoTexto.getBook() + "_" + this@NewPlanoTexto.getChapter() + ".mp3"
                    )

                    val data = ByteArray(1024)

                    var total: Long = 0
                    while (readChunk(input, data) != -1) {
                        total += count.toLong()
                        // publishing the progress....
                        publishProgress((total * 100 / lengthOfFile).toInt().toString())
                        output1.write(data, 0, count)
                    }

                    output1.flush()

                    // close streams
                    output1.close()
                    input.close()
                } else {
                    fileTooSmall = true
                }
            } catch (e: Exception) {
            }
            // The result is always null; onPostExecute does not read it.
            return null
        }

        protected override fun onPreExecute() {
            super.onPreExecute()

            // Show Progress Bar Dialog

            progressDialog = ProgressDialog(this@NewPlanoTexto)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setCancelable(true)

            val window = progressDialog!!.getWindow()
            // Keeps the screen on while the download dialog is showing.
            window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            progressDialog!!.setMessage(this@NewPlanoTexto.getString(R.string.download))
            progress_bar_type = 0
            progressDialog?.show()
            // The listener is attached after show; cancelling the dialog does not stop the task.
            progressDialog!!.setOnCancelListener { dialog -> this@DownloadAudioTask.onCancel(dialog) }
        }

        // Cancelling the dialog needs no extra work
        private fun onCancel(dialog: DialogInterface) {
        }

        protected override fun onProgressUpdate(vararg progress: String) {
            // setting progress percentage
            Log.d("ANDRO_ASYNC", progress[0])
            try {
                progressDialog!!.setProgress(progress[0].toInt())
            } catch (e: Exception) {
            }
        }

        protected override fun onPostExecute(file_url: String?) {
            // dismiss the dialog after the file was downloaded
            try {
                progressDialog!!.dismiss()
            } catch (e: Exception) {
            }

            // Runs after every download that is not cancelled, including ones that failed or were
            // too small.
            this@NewPlanoTexto.analytics()
            this@NewPlanoTexto.verseObjects()
        }

        /**
         * A cancelled task only closes the dialog; analytics and verseObjects are skipped.
         */
        override fun onCancelled(result: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    inner class ShareTask : AsyncTask<String, String, String>() {
        private var progressDialog: ProgressDialog? = null

        @Override
        protected override fun onPreExecute() {
            super.onPreExecute()

            progressDialog = ProgressDialog(this@NewPlanoTexto)
            progressDialog!!.setMessage(this@NewPlanoTexto.getString(R.string.share_dialog))
            progressDialog!!.setIndeterminate(false)
            // The dialog cannot be dismissed by the user; it stays until onPostExecute closes it.
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }

        protected override fun doInBackground(vararg strings: String): String {
            val verse1 = getVerseIndex()

            // The stored index is zero-based while the link uses verse numbers, so index 4 becomes
            // verse 5.
            val verse = verse1!! + 1
            val shareLinkContent: f_2 = f_2.b_2()
                .h(Uri.parse("https://scripture-share.example/app/" + getVersion() + "/" + getBook() + "/" + getChapter() + "/" + verse))
                .s(strings[0]).r()

            shareDialog.g(shareLinkContent)

            return "Done!"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            progressDialog!!.dismiss()
        }
    }

    companion object {
        val planId: Int
            get() = baseUrl()
    }
}
