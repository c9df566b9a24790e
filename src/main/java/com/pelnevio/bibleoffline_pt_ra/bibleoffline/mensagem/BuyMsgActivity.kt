/*
 * Sells one in-app item and unlocks it once it is bought or restored. onCreate reads the stored
 * options, applies the theme, builds the collapsing header and connects a billing client. A
 * successful connection queries the item's details, and showPrice keeps them and shows the price.
 * Buy taps launch the purchase flow with those details, and results come back through
 * purchaseListener. New purchases are acknowledged first; unlockMessage then saves the
 * "compra_msg" flag and opens LangNewActivity. The restore text in the menu checks a per-user
 * Firebase flag first, then the store's cached purchases, and ends in the same unlock or in an
 * error snackbar.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.facebook.appevents.AppEventsLogger

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_mulher.R.id as ResourceIds
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.BlendModeColorFilterCompat

import androidx.core.view.MenuItemCompat

import androidx.core.content.res.ResourcesCompat

import app.bible.ui.AppUtils


import java.math.BigDecimal
import java.util.ArrayList
import java.util.Currency

class BuyMsgActivity : AppCompatActivity() {

    /**
     * Only assigned in onCreateOptionsMenu, so it stays null until the menu exists. The offset
     * listener's safe calls do nothing before then.
     */
    private var restoreModeView: TextView? = null
    private lateinit var prefs: SharedPreferences
    /**
     * A single editor, taken in onCreate and reused by unlockMessage for every write.
     */
    private var prefsEditor: SharedPreferences.Editor? = null
    private lateinit var backupManager: BackupManager
    /**
     * Read from "modo" with 0 as the default. Zero selects the light header scheme with the scroll
     * listener; any value of 1 or more also passes through AppUtils.themeForMode.
     */
    private var mode: Int = 0
    private var billingClient: BillingClient? = null
    /**
     * Null until the store answers the details query. While it is null, launchBillingFlow starts
     * nothing and only logs.
     */
    private var skuDetails: SkuDetails? = null
    private var baseUrl: String = "https://media-cdn.example"
    private var bibleVersion: String = "acf"

    /**
     * Registered on the client in setupBillingClient. Every result of a launched purchase flow
     * arrives here and is handed to onPurchasesUpdated.
     */
    private val purchaseListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            onPurchasesUpdated(billingResult, purchases)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs.edit()

        mode = prefs.getInt("modo", 0)
        // Falls back to the R.string.versaob resource when the key is absent, and to "acf" if the
        // stored value is null.
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob)) ?: "acf"

        // setTheme has to come before setContentView so the layout inflates with that theme; mode
        // 0 keeps the activity's declared theme.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, false))
        }

        setContentView(R.layout.activity_buy_msg)
        AppUtils.init()

        // Both setup calls look up views, so they must follow setContentView.
        setupToolbar()
        loadImages()

        // The floating button and the inline button share one path, so either starts the same
        // checkout.
        findViewById<FloatingActionButton>(R.id.buyFab).setOnClickListener {
            onBuyClicked()
        }

        findViewById<LinearLayout>(R.id.buyButton).setOnClickListener {
            onBuyClicked()
        }

        // Billing is set up last; the price view stays behind its progress bar until
        // onSkuDetailsResponse succeeds.
        setupBillingClient()
    }

    private fun onBuyClicked() {
        // Any exception from the analytics logger is swallowed so it cannot stop launchBillingFlow
        // from running.
        try {
            AppEventsLogger.newLogger(this).logEvent("fb_mobile_initiated_checkout")
        } catch (e: Exception) {
        }
        launchBillingFlow()
    }

    private fun launchBillingFlow() {

        var sendRestoreLog: Int? = null

        // When skuDetails is null the block is skipped and sendRestoreLog stays null. It also ends
        // up null when billingClient is null, because the safe call yields null.
        skuDetails?.let { skuDetailsObject ->

            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsObject)
                .build()

            // Only used for the null check below; the outcome of the purchase itself arrives later
            // through purchaseListener.
            val responseCode = billingClient?.launchBillingFlow(this, flowParams)?.responseCode

            sendRestoreLog = responseCode
        }

        if (sendRestoreLog == null) {
            logRestoreFallback()
        }
    }

    private fun loadImages() {

        // The file named 2.jpg goes into messageImage2 and 1.jpg into messageImage1.
        val link1 = "$baseUrl/mensagem/2.jpg"
        val link2 = "$baseUrl/mensagem/1.jpg"

        Picasso.get().load(link1).into(findViewById<ImageView>(R.id.messageImage2))
        Picasso.get().load(link2).into(findViewById<ImageView>(R.id.messageImage1))
    }

    private fun setupToolbar() {

        val toolbar = findViewById<Toolbar>(ResourceIds.toolbar)
        setSupportActionBar(toolbar)

        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } catch (e: Exception) {
        }

        val collapsingToolbarLayout =
            findViewById<CollapsingToolbarLayout>(ResourceIds.toolbar_layout)

        val appBarLayout = findViewById<AppBarLayout>(ResourceIds.app_bar)

        // Mode 0 starts with a white expanded title and a black collapsed one, and the listener
        // re-tints the icons as the bar scrolls.
        if (mode == 0) {

            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.BLACK)
            collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE)

            // Fires on every offset change while scrolling, so onAppBarOffsetChanged runs many
            // times per gesture.
            appBarLayout.addOnOffsetChangedListener { _, verticalOffset ->

                onAppBarOffsetChanged(toolbar, verticalOffset)

            }

        } else {

            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE)
            collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE)

            // In non-zero modes the up arrow is tinted white once and no offset listener is added,
            // so it stays white at every scroll position.
            val upArrow =
                ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)

            upArrow?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Color.parseColor("#FFFFFF"),
                    BlendModeCompat.SRC_ATOP
                )
            )

            supportActionBar?.setHomeAsUpIndicator(upArrow)
        }

        val imageUrl = "$baseUrl/res/drawable/introducao/msgpt.jpg"

        title = getString(R.string.msgbiblia)

        // The grey-accent placeholder shows while loading. On failure the view's background is set
        // to grey; success needs no extra work.
        Picasso.get().load(imageUrl)
            .placeholder(R.color.accent_bgrey)
            .into(findViewById<ImageView>(R.id.headerImage), object : Callback {

                override fun onSuccess() {}

                override fun onError(e: Exception) {
                    findViewById<ImageView>(R.id.headerImage)
                        .setBackgroundColor(Color.GRAY)
                }

            })
    }

    // Dark icons and text once the app bar is mostly collapsed, light ones otherwise
    private fun onAppBarOffsetChanged(toolbar: Toolbar, verticalOffset: Int) {

        // A fresh drawable is loaded on each call and then tinted for the current branch.
        val upArrow =
            ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)

        // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
        // collapses. For example, -250 takes the dark branch, while -100 or 0 take the light one.
        if (verticalOffset < -200) {

            upArrow?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Color.parseColor("#000000"),
                    BlendModeCompat.SRC_ATOP
                )
            )

            supportActionBar?.setHomeAsUpIndicator(upArrow)

            // The overflow icon is built from the same drawable resource and tinted to match the
            // arrow.
            val overflowIcon =
                ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)

            overflowIcon?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Color.parseColor("#000000"),
                    BlendModeCompat.SRC_ATOP
                )
            )

            toolbar.overflowIcon = overflowIcon

            restoreModeView?.setTextColor(Color.BLACK)
            restoreModeView?.setBackgroundResource(R.drawable.border_textview_black)

        } else {

            upArrow?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Color.parseColor("#FFFFFF"),
                    BlendModeCompat.SRC_ATOP
                )
            )

            supportActionBar?.setHomeAsUpIndicator(upArrow)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            val overflowIcon =
                ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)

            overflowIcon?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Color.parseColor("#FFFFFF"),
                    BlendModeCompat.SRC_ATOP
                )
            )

            toolbar.overflowIcon = overflowIcon

            // -1 as an ARGB int is 0xFFFFFFFF, opaque white, the same value as Color.WHITE.
            restoreModeView?.setTextColor(-1)
            restoreModeView?.setBackgroundResource(R.drawable.border_textview_white)
        }
    }

    /**
     * Looks up the snackbar's message view and, if it is a TextView, turns off single-line mode so
     * long messages wrap. It returns the same snackbar so the caller can chain show().
     */
    fun enableMultiLine(snackbar: Snackbar): Snackbar {

        val snackbarView = snackbar.getView().findViewById<View>(ResourceIds.snackbar_text)

        if (snackbarView is TextView) {
            snackbarView.isSingleLine = false
        }

        return snackbar
    }

    /**
     * Code 2 marks the restore path and shows the restore-not-found text. Every other value, and
     * all callers here pass 1, shows the generic purchase failure.
     */
    private fun showPurchaseError(responseCode: Int) {

        if (responseCode == 2) {

            val snackbar = Snackbar.make(
                findViewById<CoordinatorLayout>(R.id.coordinator),
                getString(R.string.restore_purchase_no_config),
                Snackbar.LENGTH_LONG
            )

            enableMultiLine(snackbar).show()

        } else {

            val snackbar = Snackbar.make(
                findViewById<CoordinatorLayout>(R.id.coordinator),
                getString(R.string.purchase_no_successful),
                Snackbar.LENGTH_LONG
            )

            enableMultiLine(snackbar).show()
        }
    }

    /**
     * Code 2 is used for restores and for ITEM_ALREADY_OWNED; every other value counts as a fresh
     * purchase. Both cases save the flag and open LangNewActivity.
     */
    private fun unlockMessage(responseCode: Int) {

        prefsEditor?.putBoolean("compra_msg", true)
        // commit writes synchronously, so the flag is on disk before the backup request and before
        // the next activity starts.
        prefsEditor?.commit()

        // Tells the backup service that this app's data changed, so the saved flag can be picked
        // up by the next backup.
        backupManager.dataChanged()

        if (responseCode == 2) {

            Snackbar.make(
                findViewById<CoordinatorLayout>(R.id.coordinator),
                getString(R.string.restore_purchase),
                Snackbar.LENGTH_LONG
            ).show()

        } else {

            Snackbar.make(
                findViewById<CoordinatorLayout>(R.id.coordinator),
                getString(R.string.purchase_successful),
                Snackbar.LENGTH_LONG
            ).show()

            try {
                // Logs a fixed 9.99 USD rather than the store's price string, and only for fresh
                // purchases, never for restores.
                AppEventsLogger.newLogger(this).logPurchase(BigDecimal.valueOf(9.99), Currency.getInstance("USD"))
            } catch (e: Exception) {
            }
        }

        openLangActivity()
    }

    private fun openLangActivity() {

        val intent = Intent(this, LangNewActivity::class.java)
        // Passes "msgpt" under the "versaodownload" extra to the next screen.
        intent.putExtra("versaodownload", "msgpt")

        startActivity(intent)
    }

    private fun handlePurchase(purchase: Purchase?) {

        Log.v("TAG_INAPP", "handlePurchase : $purchase")

        purchase?.let {

            // Only PURCHASED items that are not yet acknowledged lead anywhere. Pending purchases
            // and already acknowledged ones end here without an unlock.
            if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {

                if (!it.isAcknowledged) {

                    val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(it.purchaseToken)
                        .build()

                    // The unlock waits for this asynchronous callback, so a failed acknowledgement
                    // shows an error instead of unlocking.
                    billingClient?.acknowledgePurchase(acknowledgeParams) { billingResult ->
                        acknowledgeResult(billingResult)
                    }
                }
            }
        }
    }

    private fun acknowledgeResult(billingResult: BillingResult) {

        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        Log.v("TAG_INAPP", "response code: $responseCode")
        Log.v("TAG_INAPP", "debugMessage : $debugMessage")

        // An OK acknowledgement unlocks with code 1, giving the purchase message and analytics
        // event; any other code shows the failure snackbar.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            unlockMessage(1)
            Log.d("TAG_INAPP", " Update the appropriate tables/databases to grant user the items")
        } else {
            Log.w("TAG_INAPP", billingResult.debugMessage)
            showPurchaseError(1)
        }
    }

    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {

        Log.v("TAG_INAPP", "billingResult responseCode : ${billingResult.responseCode}")

        // An OK result with a null list fails both later checks and reaches the final branch. For
        // example, OK with null purchases shows showPurchaseError(1).
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (purchase in purchases) {
                handlePurchase(purchase)
            }

        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

            showPurchaseError(1)

        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            // Owning the item already is treated as a restore, so it unlocks with code 2 and the
            // restore message.
            unlockMessage(2)

        } else {

            showPurchaseError(1)
        }
    }

    private fun logRestoreFallback() {
        Log.v("Restore Function", "2")
    }

    // Checks the purchase flag stored for the signed-in user, falling back to the store's purchases
    private fun checkRemoteRestore() {

        Log.v("Restore", "click")

        try {

            val currentUser = FirebaseAuth.getInstance().currentUser

            if (currentUser != null) {

                val reference = FirebaseDatabase.getInstance().reference

                // Reads users/<uid>/msgpt once, with no lasting listener.
                reference.child("users").child(currentUser.uid).child("msgpt").addListenerForSingleValueEvent(object : ValueEventListener {

                    override fun onDataChange(dataSnapshot: com.google.firebase.database.DataSnapshot) {

                        // getValue returns null when the node is missing or is not a
                        // Boolean-compatible value.
                        val purchaseStatus = dataSnapshot.getValue(Boolean::class.java)

                        // Only a stored true unlocks directly. False, a missing node, a cancelled
                        // read or no signed-in user all fall back to restorePurchases.
                        if (purchaseStatus != null) {

                            if (purchaseStatus) {
                                unlockMessage(2)
                            } else {
                                restorePurchases()
                            }

                        } else {
                            restorePurchases()
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        restorePurchases()
                    }

                })

            } else {
                restorePurchases()
            }

        } catch (e: Exception) {

            // Exceptions are only logged, so the user sees no snackbar in this case.
            Log.v("Restore", e.localizedMessage ?: "")

        }
    }

    private fun restorePurchases() {

        Log.v("Restore Function", "1")

        // If billingClient is null, purchasesResult is null, the let is skipped and the method
        // ends with the restore error.
        val purchasesResult = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)

        purchasesResult?.purchasesList?.let { purchases ->

            if (purchases.isNotEmpty()) {

                for (purchase in purchases) {

                    // The first purchase whose SKU matches unlocks the item and returns, so
                    // showPurchaseError below runs only when none matches.
                    if (purchase.sku == "com.pelnevio.bibleoffline_pt_mulher.item.msgpt") {

                        unlockMessage(2)

                        return
                    }
                }
            }
        }

        showPurchaseError(2)
    }

    private fun setupBillingClient() {

        // The builder attaches purchaseListener and enables pending purchases before the client is
        // built; the connection is opened separately.
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchaseListener)
            .enablePendingPurchases()
            .build()

        startBillingConnection()
    }

    private fun startBillingConnection() {

        // The connection is asynchronous. Only an OK setup goes on to query details, so after any
        // failure the price stays hidden and skuDetails stays null.
        billingClient?.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("TAG_INAPP", "Setup Billing Done")
                    querySkuDetails()
                }
            }

            override fun onBillingServiceDisconnected() {
            }

        })
    }

    private fun querySkuDetails() {

        val skuList = ArrayList<String>()

        // Exactly one product ID is requested, as an INAPP type.
        skuList.add("com.pelnevio.bibleoffline_pt_mulher.item.msgpt")

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

        billingClient?.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            onSkuDetailsResponse(billingResult, skuDetailsList)
        }
    }

    private fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {

        // Each entry in the list passes through showPrice, so with several entries the last one
        // ends up in skuDetails.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {

            for (details in skuDetailsList) {
                Log.v("TAG_INAPP", "skuDetailsList : $skuDetailsList")
                showPrice(details)
            }
        }
    }

    private fun showPrice(skuDetailsObject: SkuDetails?) {

        skuDetailsObject?.let { details ->

            skuDetails = details

            try {

                findViewById<ProgressBar>(R.id.priceProgress).visibility = View.GONE

                findViewById<TextView>(R.id.priceText).visibility = View.VISIBLE

                findViewById<TextView>(R.id.priceText).text = details.price

            } catch (e: Exception) {
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        try {

            menuInflater.inflate(R.menu.nivlivebuy, menu)

            // The restore entry uses a custom action view; its TextView is kept so later code can
            // recolour it and it can start checkRemoteRestore.
            restoreModeView = MenuItemCompat
                .getActionView(menu?.findItem(ResourceIds.restore_menu))
                .findViewById<View>(ResourceIds.restore_mode_niv) as TextView

            restoreModeView?.setOnClickListener {
                checkRemoteRestore()
            }

            // When AppUtils.lightTema(mode) is true, icons and the restore text are painted white;
            // otherwise the restore text is black.
            if (AppUtils.lightTema(mode)) {

                val items = mutableListOf<MenuItem>()
                val menuSize = menu?.size() ?: 0

                // Items are collected into a list first and tinted in a separate loop.
                var i = 0

                while (i < menuSize) {

                    menu?.getItem(i++)?.let { items.add(it) }

                }

                for (item in items) {

                    val drawable = item.icon

                    // mutate gives this item its own drawable state, so the tint does not spread
                    // to other users of the same resource.
                    drawable?.mutate()
                    drawable?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            ContextCompat.getColor(this, R.color.white),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                }

                restoreModeView?.setTextColor(-1)
                restoreModeView?.setBackgroundResource(R.drawable.border_textview_white)

            } else {

                restoreModeView?.setTextColor(Color.BLACK)
                restoreModeView?.setBackgroundResource(R.drawable.border_textview_black)
            }

        } catch (e: Exception) {

        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar's up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {

            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
