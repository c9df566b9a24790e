/*
 * Runs a screen that sells one in-app product and, once it is owned, installs a replacement
 * database and opens the main screen. In onCreate the screen connects to Google Play Billing,
 * queries the product's price and wires the buy, card, audio and restore clicks. A purchase goes
 * from launchBillingFlow through onPurchasesUpdated and handlePurchase to acknowledgment, and only
 * then to onPurchaseGranted; a restore goes through checkOwnedPurchases. Granting stores
 * "compra_niv" in the "Options" preferences, then either opens the main screen or installs the
 * database from a previously saved file or from a fresh DownloadTask. Each install decompresses
 * into a ".tmp" file, renames it over the database and sets "versaob" to "niv".
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy

import android.Manifest
import android.app.ProgressDialog
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.bible.ui.AppUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.math.BigDecimal
import java.net.URL
import java.util.Currency
import java.util.zip.GZIPInputStream

class NivLiveBuyActivity : AppCompatActivity() {

    private var lastView: View? = null
    /**
     * Loaded from "compra_niv" in onCreate; when it is true the screen forwards to
     * NivLiveListDownload and finishes instead of offering the purchase.
     */
    private var purchasedNiv                    : Boolean? = null
    /**
     * Only one preview player lives at a time: playAudio releases the old one before creating the
     * next, and onDestroy releases the last.
     */
    private var mediaPlayer                     : MediaPlayer? = null
    private var totalLength                     : Int = 0      // Total bytes of file being downloaded
    private var downloadedLength                : Int = 0      // Size of the downloaded file

    // Provider product ID
    private val productid = "com.pelnevio.bibleoffline_pt_mulher.item.nivlive"

    // Service object for connecting to Billing
    private var billingClient: BillingClient? = null

    // Products available for sale
    private var skuDetails: SkuDetails? = null

    /**
     * Shared "Options" store and its single editor; every write here uses commit(), so the value
     * is on disk before the next step reads it or starts another activity.
     */
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Value of "versaob" read in onCreate; onPurchaseGranted compares it with "niv" to decide
     * whether an install is still needed.
     */
    private var version: String? = null
    private var purchasedNoAds: Boolean? = null
    /**
     * Request code passed with the storage permission request from both requestStoragePermission
     * and onRationaleConfirmed.
     */
    private val storageRequestCode = 0
    /**
     * Default only; onCreate rebuilds both URLs from AppUtils.getBaseUrl(), and startDownload may
     * replace versionsBaseUrl again from remote config.
     */
    private var audioUrl = "https://cdn.example/audio/niv/16/43N_3.mp3"
    private var versionsBaseUrl = "https://cdn.example/versions/"
    /**
     * Theme mode from "modo"; values of 1 or more select a theme in onCreate and the same value
     * drives the menu tint.
     */
    private var mode = 0

    /**
     * Negative-button handler of the no-network dialog in startDownload; cancelling only closes
     * the dialog.
     */
    private fun dismissDownloadDialog(dialog: DialogInterface,
                                      id: Int) {
        dialog.cancel()
    }

    // Shows the product price and keeps its details for checkout
    private fun showSkuPrice(skuDetails: SkuDetails?) {
        // A null argument leaves any earlier details in place, so checkout keeps working with the
        // last product that was loaded.
        if (skuDetails != null) {
            // Stored before the view lookup, so checkout is possible even if the price label
            // cannot be updated.
            this.skuDetails = skuDetails
            try {
                val buttonPrice = this.findViewById<View>(R.id.price_text) as TextView
                val price = skuDetails.price
                buttonPrice.text = price
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Plays the sample when no player exists or the current one is not playing, and stops it when
     * it is playing; the button label is switched to match.
     */
    private fun toggleAudioPreview(view: View) {
        val mediaPlayer = mediaPlayer ?: run {
            try {
                playAudio(audioUrl)
                (findViewById<View>(R.id.test_audio_button) as Button).text = getString(R.string.audio_stop)
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
            return
        }

        // A player still buffering through prepareAsync reports isPlaying as false, so a tap at
        // that moment starts a fresh player rather than stopping it.
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
            (findViewById<View>(R.id.test_audio_button) as Button).text = getString(R.string.nivbuytest)
        } else {
            try {
                playAudio(audioUrl)
                (findViewById<View>(R.id.test_audio_button) as Button).text = getString(R.string.audio_stop)
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }
    }

    /**
     * Buy-button path; identical to the card path below, both log a checkout event and then open
     * the billing flow.
     */
    private fun startCheckout(view: View) {
        try {
            // Analytics failures are swallowed so logging can never block the checkout.
            AppEventsLogger.newLogger(this).logEvent("fb_mobile_initiated_checkout")
        } catch (ignored: Exception) {
        }
        launchBillingFlow()
    }

    private fun startCheckoutFromCard(view: View) {
        try {
            AppEventsLogger.newLogger(this).logEvent("fb_mobile_initiated_checkout")
        } catch (ignored: Exception) {
        }
        launchBillingFlow()
    }

    /**
     * Restore is offered from the menu's action view; errors during the query are ignored and show
     * no message.
     */
    private fun onRestoreClicked(view: View) {
        try { checkOwnedPurchases() } catch (ignored: Exception) {}
    }

    private fun launchBillingFlow() {
        // Stays null when the price query has not delivered details yet or the client is missing;
        // any returned code, OK or not, counts as started here and its outcome arrives in
        // onPurchasesUpdated.
        val responseCode = skuDetails?.let { details ->
            val params = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build()

            billingClient?.launchBillingFlow(this, params)?.responseCode
        }
        if (responseCode == null) {
            onPurchaseUnavailable()
        }
    }

    private fun onPurchaseUnavailable() {
        // Apenas nao inicia o checkout; nao mostra erro nem redireciona para a loja.
    }

    /**
     * Source 2 marks the restore path and shows the nothing-to-restore text; any other source
     * shows the purchase-failed text.
     */
    private fun showPurchaseMessage(source: Int) {
        if (source == 2) {
            Snackbar.make(this.findViewById<View>(R.id.buy_root) as LinearLayout, this.getString(R.string.restore_purchase_no_config), Snackbar.LENGTH_LONG).show()
        } else {
            Snackbar.make(this.findViewById<View>(R.id.buy_root) as LinearLayout, this.getString(R.string.purchase_no_successful), Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Source 2 is a restore (already owned or found by checkOwnedPurchases) and source 1 is a new
     * acknowledged purchase; only source 1 logs a purchase value.
     */
    private fun onPurchaseGranted(source: Int) {
        // Persists ownership first so that onCreate forwards straight to NivLiveListDownload on
        // the next visit, even if the install below fails.
        preferencesEditor!!.putBoolean("compra_niv", true)
        preferencesEditor!!.commit()
        // Tells the backup service that preferences changed so the ownership flag is included in
        // the next backup.
        backupManager!!.dataChanged()
        if (source == 2) {
            Snackbar.make(this.findViewById<View>(R.id.buy_root) as LinearLayout, this.getString(R.string.restore_purchase_config), Snackbar.LENGTH_LONG).show()
        } else {
            try {
                AppEventsLogger.newLogger(this)
                        .logPurchase(
                            BigDecimal.valueOf(9.99),
                                Currency.getInstance("USD"))
            } catch (ignored: Exception) {
            }
            Snackbar.make(this.findViewById<View>(R.id.buy_root) as LinearLayout, this.getString(R.string.purchase_successful), Snackbar.LENGTH_LONG).show()
        }
        // When "niv" is already the active version nothing is installed and the main screen opens
        // directly.
        if (version!!.contentEquals("niv")) {
            // "escolheumenu" defaults to 1; 1 opens YourAppMainActivityDrawer and any other value
            // opens YourAppMainActivity.
            val popto = preferences?.getInt("escolheumenu", 1) ?: 1
            val mainActivityLayout = Intent(this, YourAppMainActivity::class.java)
            val mainActivityLayoutConf = Intent(this, YourAppMainActivityDrawer::class.java)
            startActivity(if (popto == 1) mainActivityLayoutConf else mainActivityLayout)
        } else {
            // On API levels below M the permission check is skipped, because the condition
            // requires both a missing grant and API M or higher.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the request is made here; the install does not continue from this method
                // once permission is asked for.
                requestStoragePermission()
            } else {
                // A file kept from an earlier download is reused instead of downloading again.
                val ASVfile = File(getExternalFilesDir(null)!!, "/$packageName/versions/niv.jpg")
                if (ASVfile.exists()) {
                    // Source 0 reads the saved file; if that fails installDatabase deletes it and
                    // falls back to the bundled asset.
                    installDatabase(0)
                } else {
                    startDownload()
                }
            }
        }
    }

    // Get an acknowledge for this purchase
    private fun handlePurchase(purchase: com.android.billingclient.api.Purchase) {
        Log.v("TAG_INAPP", "handlePurchase : $purchase")

        // Only PURCHASED purchases that are not yet acknowledged go further; pending or already
        // acknowledged ones are left untouched here.
        if (purchase.purchaseState == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                        .build()
                // Acknowledgment is asynchronous, and ownership is granted only in its callback.
                billingClient?.acknowledgePurchase(params) { billingResult ->
                    onAcknowledgeResponse(billingResult)
                }
            }
        }
    }

    // Grants the purchase once it has been acknowledged
    private fun onAcknowledgeResponse(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.v("TAG_INAPP", "response code: $responseCode")
        Log.v("TAG_INAPP", "debugMessage : $debugMessage")
        // Anything but OK, including a failed acknowledgment of a paid purchase, shows the
        // purchase-failed message and grants nothing.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            onPurchaseGranted(1)
            Log.d("TAG_INAPP", " Update the appropriate tables/databases to grant user the items")
        } else {
            Log.w("TAG_INAPP", billingResult.debugMessage)
            showPurchaseMessage(1)
        }
    }

    /**
     * Releases the current player without clearing the field; any exception from release is only
     * printed.
     */
    private fun releaseMediaPlayer() {
        mediaPlayer?.let {
            try {
                it.release()
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }
    }

    @Throws(IOException::class)
    private fun playAudio(url: String) {

        // The previous player is released first so two samples never play over each other.
        releaseMediaPlayer()

        // setDataSource may throw IOException, which the callers in toggleAudioPreview catch and
        // print.
        mediaPlayer = MediaPlayer().apply {
            setDataSource(url)
            // Buffering can take long on a slow network, so it runs in the background and the
            // sample starts once it is ready.
            setOnPreparedListener { it.start() }
            prepareAsync()
        }
    }

    // Called by billing when purchases are updated
    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Log.v("TAG_INAPP", "billingResult responseCode : ${billingResult.responseCode}")
        // Order matters: OK with a null list falls through to the generic failure branch.
        when {
            billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
                for (purchase in purchases) {
                    handlePurchase(purchase)
                }
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                showPurchaseMessage(1)
            }
            // An already-owned response is treated as a restore and granted without acknowledging
            // anything.
            billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                onPurchaseGranted(2)
            }
            else -> {
                showPurchaseMessage(1)
            }
        }
    }


    //Configura variáveis necessarias para o funcionamento da inApp purchase
    private fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add(productid)

        // The product is queried as the one-time in-app type, the same type checkOwnedPurchases
        // queries.
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType("inapp")

        billingClient?.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            onSkuDetailsResponse(billingResult, skuDetailsList)
        }
    }

    private fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        // Only one product id is requested, so normally a single entry arrives; if several did,
        // the last one shown would be the one kept for checkout.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.isNotEmpty()) {
            for (skuDetail in skuDetailsList) {
                Log.v("TAG_INAPP", "skuDetailsList : $skuDetailsList")
                showSkuPrice(skuDetail)
            }
        }
    }

    // Permission request handler for storage
    private fun requestStoragePermission() {
        // Explain why access is needed before asking again
        if (ActivityCompat.shouldShowRequestPermissionRationale(this@NivLiveBuyActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The indefinite snackbar stays until its action is tapped, which then asks for the
            // permission.
            Snackbar.make(this.findViewById<View>(R.id.buy_root) as LinearLayout,
                    R.string.permission_storage_vrationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.changelog_ok_button) { onRationaleConfirmed(it) }
                    .show()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The explicit API check is needed because Activity.requestPermissions exists only
            // from API M.
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), storageRequestCode)
        }
    }

    /**
     * Action of the rationale snackbar; repeats the permission request with the same request code.
     */
    private fun onRationaleConfirmed(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), storageRequestCode)
        }
    }

    // Query the billing service for purchases
    private fun checkOwnedPurchases() {
        // Reads the client's cached purchase list synchronously; a null client or null list falls
        // through to the not-found message.
        val purchasesResult = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
        if (purchasesResult != null && purchasesResult.purchasesList != null) {
            val purchases = purchasesResult.purchasesList
            if (purchases != null && purchases.size > 0) {
                for (purchase in purchases) {
                    // The first purchase matching the product id grants ownership and returns, so
                    // the not-found message below is skipped.
                    if (purchase.sku == productid) {
                        onPurchaseGranted(2)
                        return
                    }
                }
            }
        }
        showPurchaseMessage(2)
    }

    // Instance service object that connect to the billing
    private fun initBillingClient() {
        // Pending purchases must be enabled for this billing library to build the client; results
        // of launched flows go to purchaseUpdateListener.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases()
                .build()
        startBillingConnection()
    }

    // Connects to billing and lists all possible available purchases.
    private fun startBillingConnection() {
        // The connection is asynchronous; the price query runs only after an OK setup, otherwise
        // no details arrive and checkout does nothing.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("TAG_INAPP", "Setup Billing Done")

                    // The BillingClient is ready. You can query purchases here.
                    querySkuDetails()
                }
            }

            // A lost connection is not retried, so later billing calls use the disconnected
            // client.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Source 0 decompresses the downloaded file from external storage, source 1 the bundled asset
     * named by R.string.db_name; either stream is read as GZIP data.
     */
    private fun installDatabase(source: Int) {
        try {
            val myInput: InputStream = if (source == 1) {
                assets.open(resources.getString(R.string.db_name))
            } else {
                FileInputStream(getExternalFilesDir(null)
                        ?.toString()
                        ?.plus("/$packageName/versions/niv.jpg"))
            }
            val zipdata = GZIPInputStream(myInput)
            // For a files path like /data/user/0/app/files the text before the last slash gives
            // /data/user/0/app, so the target becomes /data/user/0/app/databases/ followed by the
            // database name.
            val outFileName = filesDir.path.substring(0, filesDir.path.lastIndexOf("/")) + "/databases/" + resources.getString(R.string.db_name)
            // Writing to a ".tmp" file first means the live database is replaced only after the
            // whole stream is decompressed.
            val myOutput: OutputStream = FileOutputStream("$outFileName.tmp")
            val buffer = ByteArray(1024)
            var length = zipdata.read(buffer)
            while (length > 0) {
                myOutput.write(buffer, 0, length)
                length = zipdata.read(buffer)
            }
            myOutput.flush()
            myOutput.close()
            zipdata.close()
            // A failed rename is turned into IOException so it takes the same error path as a
            // failed read.
            if (!File("$outFileName.tmp").renameTo(File(outFileName))) throw IOException("rename failed")
            myInput.close()
            // Marks "niv" as the active version so later visits to onPurchaseGranted open the main
            // screen directly.
            preferencesEditor!!.putString("versaob", "niv")
            preferencesEditor!!.commit()
            backupManager!!.dataChanged()
            val popto = preferences?.getInt("escolheumenu", 1) ?: 1
            val mainActivityLayout = Intent(this, YourAppMainActivity::class.java)
            val mainActivityLayoutConf = Intent(this, YourAppMainActivityDrawer::class.java)
            startActivity(if (popto == 1) mainActivityLayoutConf else mainActivityLayout)
        } catch (e: IOException) {
            // The error dialog is best effort; any failure to show it is ignored and cleanup still
            // runs.
            try {
                val downloadErrorDialog = AlertDialog.Builder(
                        this)
                downloadErrorDialog.setMessage(this.getString(R.string.errodown))
                        .setCancelable(false)
                        .setNegativeButton(this.getString(R.string.close)
                        ) { dialog, id -> this.dismissErrorDialog(dialog, id) }
                val dialog = downloadErrorDialog.create()
                dialog.show()
            } catch (ignored: Exception) {
            }
            // The downloaded file is deleted on any failure, so the next grant downloads it again
            // instead of reusing a broken copy.
            File(getExternalFilesDir(null)
                    ?.toString()
                    ?.plus("/$packageName/versions/niv.jpg")).delete()
            // Only a failed external file retries with the bundled asset; a failed asset install
            // stops here after the dialog.
            if (source == 0) installDatabase(1)
        }
    }

    private fun dismissErrorDialog(dialog: DialogInterface, id: Int) {
        dialog.cancel()
    }

    /**
     * Without a connection only a dialog is shown and nothing is downloaded.
     */
    private fun startDownload() {
        if (isNetworkAvailable) {
            val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // A non-empty remote config value "hostversion" replaces the base URL set in onCreate;
            // an empty value keeps it.
            if (mFirebaseRemoteConfig.getString("hostversion").isNotEmpty()) {
                versionsBaseUrl = mFirebaseRemoteConfig.getString("hostversion")
            }
            // With a base of X/versions/ the request goes to X/versions/niv.jpg.
            val asvurl = "$versionsBaseUrl" + "niv.jpg"
            DownloadTask().execute(asvurl)
        } else {
            val downloadErrorDialog = AlertDialog.Builder(this)
            downloadErrorDialog.setMessage(this.getString(R.string.isdownload))
                    .setCancelable(false)
                    .setNegativeButton(this.getString(R.string.close)
                    ) { dialog, id -> this.dismissDownloadDialog(
                            dialog,
                            id
                    ) }
            val dialog = downloadErrorDialog.create()
            dialog.show()
        }
    }

    /**
     * Length accessors the DownloadTask uses to hand sizes from its background thread to
     * onPostExecute on the main thread.
     */
    fun getDownloadedLength(): Int {
        return downloadedLength
    }

    fun setDownloadedLength(downloadedLength: Int) {
        this.downloadedLength = downloadedLength
    }

    fun getTotalLength(): Int {
        return totalLength
    }

    fun setTotalLength(totalLength: Int) {
        this.totalLength = totalLength
    }

    /**
     * True when the active network is connected or still connecting; no active network gives
     * false.
     */
    val isNetworkAvailable: Boolean
        get() {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }

    /**
     * Downloads the version file to external storage and, on a complete download, installs it and
     * opens the main screen from onPostExecute.
     */
    inner class DownloadTask : AsyncTask<String, String, String>() {
        private var progressDialog: ProgressDialog? = null
        /**
         * Reset before each run; progress itself is tracked in the dialog, not in this field.
         */
        private var progressValue: Int = 0

        /**
         * Cancelling the dialog ends up here and takes no action, so the background download keeps
         * running.
         */
        private fun onDownloadCancelled(dialog: DialogInterface) {
        }

        private fun dismissErrorDialog(dialog: DialogInterface,
                                       id: Int) {
            dialog.cancel()
        }

        /**
         * Same install as installDatabase with source 0, but it has no asset fallback, throws
         * IOException to onPostExecute and also stores "niv" as 0.
         */
        fun installAndOpen(source: Int) {
            val myInput: InputStream = if (source == 1) {
                assets.open(resources.getString(R.string.db_name))
            } else {
                FileInputStream(getExternalFilesDir(null)
                    ?.toString()
                    ?.plus("/$packageName/versions/niv.jpg"))
            }
            // The downloaded file is read as GZIP data whatever its file name suggests.
            val zipdata = GZIPInputStream(myInput)
            val outFileName = filesDir.path.substring(0, filesDir.path.lastIndexOf("/")) + "/databases/" + resources.getString(R.string.db_name)
            val myOutput: OutputStream = FileOutputStream("$outFileName.tmp")
            val buffer = ByteArray(1024)
            var length = zipdata.read(buffer)
            while (length > 0) {
                myOutput.write(buffer, 0, length)
                length = zipdata.read(buffer)
            }
            myOutput.flush()
            myOutput.close()
            zipdata.close()
            // Failed rename throws so onPostExecute counts the install as failed and deletes the
            // file.
            if (!File("$outFileName.tmp").renameTo(File(outFileName))) throw IOException("rename failed")
            preferencesEditor!!.putString("versaob", "niv")
            preferencesEditor!!.putInt("niv", 0)
            preferencesEditor!!.commit()
            backupManager!!.dataChanged()
            val popto = preferences?.getInt("escolheumenu", 1) ?: 1
            val mainActivityLayout = Intent(this@NivLiveBuyActivity, YourAppMainActivity::class.java)
            val mainActivityLayoutConf = Intent(this@NivLiveBuyActivity, YourAppMainActivityDrawer::class.java)
            startActivity(if (popto == 1) mainActivityLayoutConf else mainActivityLayout)
        }

        /**
         * Before starting background thread Show Progress Dialog
         */
        override fun onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is visible for the
            // whole download.
            super.onPreExecute()
            // Instance dialog
            progressDialog = ProgressDialog(this@NivLiveBuyActivity)

            // Set dialog attributes
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setCancelable(true)

            // Set dialog so it stays awake
            val window = progressDialog!!.window
            // Keeps the screen on while the dialog shows, so the screen timeout does not interrupt
            // a long download.
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // Set dialog text
            progressDialog!!.setMessage(this@NivLiveBuyActivity.getString(R.string.msgdown) + "\nNIV (English)")
            // Reset progress value
            progressValue = 0
            // Show dialog
            progressDialog?.show()
            // Registered after show(); see onDownloadCancelled for what a cancel does.
            progressDialog!!.setOnCancelListener { dialog -> onDownloadCancelled(dialog) }
        }

        /**
         * Downloading file in background thread
         */
        override fun doInBackground(vararg aurl: String): String? {
            // Every exception is swallowed and null is returned; success is decided only by
            // comparing lengths in onPostExecute.
            var count: Int
            try {
                val url = URL(aurl[0])
                // This first connection is used only for the reported length, which is -1 when the
                // server does not send one; the data is read through url.openStream() below.
                val connection = url.openConnection()
                connection.connect()
                // getting file length
                val lengthOfFile = connection.contentLength

                // Stored on the activity so onPostExecute can compare it with the size found after
                // saving.
                this@NivLiveBuyActivity.setTotalLength(lengthOfFile)

                // input stream to read file - with 8k buffer
                val input = BufferedInputStream(url.openStream())

                // Make sure directory exists
                val SD_DIRECTORY = File(getExternalFilesDir(null)
                        ?.toString()
                        ?.plus("/$packageName/versions/"))
                // Creates the versions folder under the app's external files directory before the
                // output file is opened.
                SD_DIRECTORY.mkdirs()
                val output = FileOutputStream(getExternalFilesDir(null)
                        ?.toString()
                        ?.plus("/$packageName/versions/niv.jpg"))

                val data = ByteArray(1024)

                // Long, so the multiplication by 100 below cannot overflow for large files.
                var total: Long = 0

                count = input.read(data)

                // Each chunk publishes a whole percentage; for example 512 of 2048 bytes gives 512
                // * 100 / 2048 = 25.
                while (count != -1) {
                    total += count
                    // publishing the progress....
                    publishProgress("" + (total * 100 / lengthOfFile).toInt())
                    output.write(data, 0, count)
                    count = input.read(data)
                }

                // flushing output
                output.flush()

                // closing streams
                output.close()
                // Streams are closed only on the success path; an exception jumps past this to the
                // empty catch.
                input.close()

                // Read the downloaded file and keep its size as the downloaded length
                val `in` = FileInputStream(getExternalFilesDir(null)
                        ?.toString()
                        ?.plus("/$packageName/versions/niv.jpg"))
                // The saved size is taken as the byte count available() reports on a freshly
                // opened stream of the file.
                count = `in`.available()
                this@NivLiveBuyActivity.setDownloadedLength(count)

                // Close inputstream
                `in`.close()
            } catch (ignored: Exception) {
            }

            // The result is unused; onPostExecute reads the lengths stored on the activity.
            return null
        }

        /**
         * Runs instead of onPostExecute when the task is cancelled, so only the dialog is closed
         * and nothing is installed.
         */
        override fun onCancelled(result: String?) {
            progressDialog!!.dismiss()
        }

        /**
         * Updating progress bar
         */
        override fun onProgressUpdate(vararg progress: String) {
            // update percentage number on dialog
            try {
                // Progress arrives as text from publishProgress; a value that fails to parse is
                // skipped.
                progressDialog!!.progress = progress[0].toInt()
            } catch (ignored: Exception) {
            }
        }

        /**
         * After completing background task Dismiss dialog
         */
        override fun onPostExecute(file_url: String?) {
            // Dismiss and delete dialog
            try { progressDialog!!.dismiss()
            } catch (ignored: Exception) {
            }

            // Installing requires a positive known length that equals the saved size; a length of
            // -1 or 0 fails at once, and only an IOException from installAndOpen counts as a
            // failed install.
            val installed = this@NivLiveBuyActivity.getTotalLength() > 0 &&
                    this@NivLiveBuyActivity.getTotalLength() == this@NivLiveBuyActivity.getDownloadedLength() &&
                    try { installAndOpen(0); true } catch (e: IOException) { false }
            // Any failure, including an empty catch in doInBackground, lands here with mismatched
            // lengths.
            if (!installed) {
                try {
                    // The partial or broken file is removed so onPurchaseGranted will not try to
                    // install it later.
                    File(getExternalFilesDir(null)
                            ?.toString()
                            ?.plus("/$packageName/versions/niv.jpg")).delete()
                } catch (ignored: Exception) {
                }

                // Show a dialog error to inform the user that the download is incomplete or failed
                try {
                    // Only a NullPointerException while building or showing the dialog is ignored.
                    val downloadErrorDialog = AlertDialog.Builder(
                            this@NivLiveBuyActivity)
                    downloadErrorDialog.setMessage(this@NivLiveBuyActivity.getString(R.string.errodown))
                            .setCancelable(false)
                            .setNegativeButton(this@NivLiveBuyActivity.getString(R.string.close)
                            ) { dialog, id -> this.dismissErrorDialog(dialog, id) }
                    val dialog = downloadErrorDialog.create()
                    dialog.show()
                } catch (ignored: NullPointerException) {
                }

            }
        }
    }

    /**
     * Preferences and the backup manager are set up first because billing callbacks and installs
     * write through them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)
        preferences = getSharedPreferences("Options", 0)
        preferencesEditor = preferences?.edit()
        purchasedNoAds = preferences?.getBoolean("compra_noads", false)
        // Theme must be chosen before setContentView, otherwise the layout is inflated with the
        // default theme.
        mode = preferences?.getInt("modo", 0)!!
        version = preferences?.getString("versaob", getString(R.string.versaob))
        purchasedNiv = preferences?.getBoolean("compra_niv", false)

        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }

        // Views exist only after this, so the click listeners and later findViewById calls must
        // follow it.
        setContentView(R.layout.nivlivebuy)

        //Connect with BillingGateway
        initBillingClient()

        //Aponta URLs para servidor primário
        val serverUrl = AppUtils.getBaseUrl()
        // Both URLs point at the server from AppUtils.getBaseUrl(); the versions URL may be
        // replaced again in startDownload.
        audioUrl = "$serverUrl/audio/niv/16/43N_3.mp3"
        versionsBaseUrl = "$serverUrl/versions/"

        // The listener fields are declared below but are initialized when the activity is
        // constructed, so they are set before onCreate uses them.
        val cardBuyButton = this.findViewById<View>(R.id.buy_card) as CardView
        cardBuyButton.setOnClickListener(cardClickListener)
        (findViewById<View>(R.id.buy_button) as Button).setOnClickListener(checkoutClickListener)
        (findViewById<View>(R.id.test_audio_button) as Button).setOnClickListener(audioClickListener)

        // Owners skip this screen, although billing has already been started above.
        if (purchasedNiv == true) {
            startActivity(Intent(this, NivLiveListDownload::class.java))
            finish()
        }

        // Runs even after finish(); the bar shows no title on this screen.
        title = ""
    }

    /**
     * Everything is inside one try, so a missing restore action view leaves the menu unstyled and
     * without the restore click.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        try {
            val inflater = menuInflater
            inflater.inflate(R.menu.nivlivebuy, menu)
            // The restore control is a text view inside the menu item's action view, not the menu
            // item itself.
            val restore = MenuItemCompat.getActionView(menu?.findItem(R.id.restore_menu)).findViewById<View>(R.id.restore_mode_niv) as TextView
            restore.setOnClickListener(restoreClickListener)
            // When AppUtils.lightTema(mode) is true, icons are tinted white and the restore text
            // uses white styling; otherwise black styling.
            if (AppUtils.lightTema(mode)) {
                val s = menu?.size() ?: 0
                for (i in 0 until s) {
                    val icon: Drawable? = menu?.getItem(i)?.icon
                    if (icon != null) {
                        // mutate() gives this icon its own state so the tint does not change the
                        // same drawable used elsewhere.
                        icon.mutate()
                        icon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                    }
                }
                restore.setTextColor(Color.WHITE)
                restore.setBackgroundResource(R.drawable.border_textview_white)
            } else {
                restore.setTextColor(Color.BLACK)
                restore.setBackgroundResource(R.drawable.border_textview_black)
            }
        } catch (e: Exception) { }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing after the super call stops the preview so it does not keep playing after the
        // screen is gone.
        releaseMediaPlayer()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        // The toolbar's up button behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Listener fields only forward to the private handlers above, keeping one instance of each for
     * the views and the billing client.
     */
    private val restoreClickListener = View.OnClickListener { view -> onRestoreClicked(view) }

    private val purchaseUpdateListener = PurchasesUpdatedListener { billingResult, list ->
        onPurchasesUpdated(billingResult, list)
    }

    private val cardClickListener = View.OnClickListener { view -> startCheckoutFromCard(view) }

    private val checkoutClickListener = View.OnClickListener { view -> startCheckout(view) }

    private val audioClickListener = View.OnClickListener { view -> toggleAudioPreview(view) }

    /**
     * Stores the given view in lastView, replacing any view kept before.
     */
    fun setView(view: View?) {
        lastView = view
    }
}
