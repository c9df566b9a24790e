/*
 * Runs the screen that sells and restores a one-time in-app product that removes ads. onCreate
 * applies the saved theme, builds the collapsing toolbar and header image, then opens a billing
 * connection. When setup returns OK, the product's details are queried, cached in skuDetails and
 * shown as price and description; the buy button and layout need that cache before checkout can
 * launch. Purchase results arrive on purchasesListener, where bought items are acknowledged before
 * grantNoAds writes the "compra_noads" flag to the "Options" preferences and asks for a backup.
 * The restore menu action checks a per-user flag in Firebase Realtime Database first and otherwise
 * falls back to the billing client's cached purchases.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads

import android.app.backup.BackupManager
import android.content.Context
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

import androidx.core.content.res.ResourcesCompat

import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.BlendModeColorFilterCompat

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
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import app.bible.ui.AppUtils

import java.math.BigDecimal
import java.util.Currency

import androidx.core.view.MenuItemCompat

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener


/**
 * The billing client, cached product details and preference editor are nullable fields filled in
 * onCreate and in billing callbacks, so methods reach them through safe calls and do nothing
 * before they are set.
 */
class RemoveAdsActivity : AppCompatActivity() {
    /**
     * Text view inside the restore menu item's action view. It is set in onCreateOptionsMenu, so
     * it stays null until the menu is built, and the toolbar offset listener's colour changes skip
     * it until then.
     */
    private var restoreModeView: TextView? = null
    private var preferences: SharedPreferences? = null
    /**
     * One editor is shared by every grant, and grantNoAds commits through it.
     */
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from "modo". Mode 0 keeps the default theme and the scroll-dependent toolbar
     * colours, while any value of 1 or more picks a theme through AppUtils.themeForMode.
     */
    private var themeMode: Int = 0
    private var billingClient: BillingClient? = null
    /**
     * Product details cached by showProductDetails. launchBillingFlow stops early while this is
     * null, so checkout does nothing until the details query has succeeded.
     */
    private var skuDetails: SkuDetails? = null
    /**
     * Base for the header image URL built in setupToolbar.
     */
    private var cdnBaseUrl = "https://assets.example"
    private var bibleVersion = "acf"
    /**
     * Receives the results of purchase flows started by launchBillingFlow. Each purchase in an OK
     * result goes to handlePurchase. ITEM_ALREADY_OWNED grants the flag with the restore message
     * (licensing 2) without acknowledging anything. User cancel and every other code show the
     * purchase-failed message, and so does an OK result with a null list, because it matches none
     * of the earlier branches.
     */
    private val purchasesListener = PurchasesUpdatedListener { billingResult, purchases ->
        Log.v("TAG_INAPP", "billingResult responseCode : ${billingResult.responseCode}")
        when {
            billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
                purchases.forEach(::handlePurchase)
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> showPurchaseMessage(googleError = 1)
            billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> grantNoAds(licensing = 2)
            else -> showPurchaseMessage(googleError = 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = preferences?.edit()
        themeMode = preferences?.getInt("modo", 0) ?: 1
        bibleVersion = preferences?.getString("versaob", getString(R.string.versaob)) ?: "acf"
        // The theme must be set before setContentView so the inflated layout resolves its
        // attributes against it.
        if (themeMode >= 1) setTheme(AppUtils.themeForMode(themeMode, false))
        setContentView(R.layout.activity_buy_ads)

        AppUtils.init()
        setupToolbar()

        // The floating button and the buy layout both start the same checkout.
        findViewById<FloatingActionButton>(R.id.buyButton).setOnClickListener {
            startCheckout()
        }
        findViewById<LinearLayout>(R.id.buyLayout).setOnClickListener {
            startCheckout()
        }

        // Connecting last means the price views already exist when billing callbacks fill them in.
        startBillingConnection()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The try block means a missing action view or a failed cast leaves the menu without the
        // restore listener instead of crashing; super is still called either way.
        try {
            menuInflater.inflate(R.menu.nivlivebuy, menu)
            // The restore item shows a custom action view, so its click listener is set on the
            // inner text view rather than handled in onOptionsItemSelected.
            restoreModeView = MenuItemCompat.getActionView(menu?.findItem(R.id.restore_menu))
                .findViewById<View>(R.id.restore_mode_niv) as TextView
            restoreModeView?.setOnClickListener {
                restorePurchases()
            }
            // Light themes get white icons and white restore text. Each icon is mutated before
            // tinting so the filter does not change the drawable state shared with other users of
            // that resource.
            if (AppUtils.lightTema(themeMode)) {
                for (index in 0 until (menu?.size() ?: 0)) {
                    menu?.getItem(index)?.icon?.mutate()?.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            ContextCompat.getColor(this, R.color.white),
                            BlendModeCompat.SRC_ATOP
                        )
                }
                restoreModeView?.setTextColor(Color.WHITE)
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

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } catch (e: Exception) {
        }

        val toolBarLayout = findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)
        // In mode 0 the colours follow the collapse state. The listener runs on every offset
        // change: once the offset drops below -200 the arrow, overflow icon and restore text turn
        // black, and otherwise they turn white. The title colours set just above do the same for
        // the text.
        if (themeMode == 0) {
            toolBarLayout.setCollapsedTitleTextColor(Color.BLACK)
            toolBarLayout.setExpandedTitleColor(Color.WHITE)
            appBarLayout.addOnOffsetChangedListener { _, offset ->
                val toolbarArrowDrawable = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_arrow_white_black_24dp,
                    null
                )
                if (offset < -200) {
                    toolbarArrowDrawable?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#000000"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    supportActionBar?.setHomeAsUpIndicator(toolbarArrowDrawable)
                    val overflow = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_arrow_white_black_24dp,
                        null
                    )
                    overflow?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#000000"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    toolbar.overflowIcon = overflow
                    restoreModeView?.setTextColor(Color.BLACK)
                    restoreModeView?.setBackgroundResource(R.drawable.border_textview_black)
                } else {
                    toolbarArrowDrawable?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#FFFFFF"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    supportActionBar?.setHomeAsUpIndicator(toolbarArrowDrawable)
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    val overflow = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_arrow_white_black_24dp,
                        null
                    )
                    overflow?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#FFFFFF"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    toolbar.overflowIcon = overflow
                    restoreModeView?.setTextColor(Color.WHITE)
                    restoreModeView?.setBackgroundResource(R.drawable.border_textview_white)
                }
            }
        } else {
            // Other modes keep a white title and a white arrow at every offset, so no offset
            // listener is added.
            toolBarLayout.setCollapsedTitleTextColor(Color.WHITE)
            toolBarLayout.setExpandedTitleColor(Color.WHITE)
            val toolbarArrowDrawable = ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_arrow_white_black_24dp,
                null
            )
            toolbarArrowDrawable?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Color.parseColor("#FFFFFF"),
                    BlendModeCompat.SRC_ATOP
                )
            )
            supportActionBar?.setHomeAsUpIndicator(toolbarArrowDrawable)
        }

        // Picasso shows the placeholder colour while the header loads and switches the view to a
        // gray background if loading fails.
        val bookNameUrl = "$cdnBaseUrl/noads/noads.jpg"
        title = getString(R.string.ads)
        Picasso.get()
            .load(bookNameUrl)
            .placeholder(R.color.accent_bgrey)
            .into(findViewById<ImageView>(R.id.headerImage), object : Callback {
                override fun onSuccess() {}
                override fun onError(e: Exception?) {
                    findViewById<ImageView>(R.id.headerImage).setBackgroundColor(Color.GRAY)
                }
            })
    }

    /**
     * Records an initiated-checkout event first. A failure while logging is caught so that it
     * never blocks the billing flow.
     */
    private fun startCheckout() {
        try {
            AppEventsLogger.newLogger(this).logEvent("fb_mobile_initiated_checkout")
        } catch (e: Exception) {
        }
        launchBillingFlow()
    }

    /**
     * Needs the cached skuDetails; without them, or without a client, it goes to onLaunchFailed.
     * The purchase outcome comes back through purchasesListener, so here only a null response
     * code, meaning there is no client, counts as failure.
     */
    private fun launchBillingFlow() {
        val details = skuDetails ?: return onLaunchFailed()
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(details)
            .build()
        val responseCode = billingClient?.launchBillingFlow(this, flowParams)?.responseCode
        if (responseCode == null) onLaunchFailed()
    }

    private fun onLaunchFailed() {
    }

    /**
     * Requests details for the single in-app product id and is only called after billing setup
     * returns OK. An error or an empty list leaves the progress bar showing and skuDetails null,
     * so checkout stays inert.
     */
    private fun queryProductDetails() {
        val noAdsList = arrayListOf(
            "com.pelnevio.bibleoffline_pt_mulher.item.noads"
        )
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(noAdsList)
            .setType("inapp")
        billingClient?.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
                // Each returned entry is shown and cached in turn, so with several entries the
                // last one is what checkout uses.
                for (skuDetails in skuDetailsList) {
                    Log.v("TAG_INAPP", "skuDetailsList : $skuDetailsList")
                    showProductDetails(skuDetails)
                }
            }
        }
    }

    /**
     * Only purchases in the PURCHASED state that are not yet acknowledged are processed. Pending
     * and already acknowledged purchases pass through untouched, so the flag is written only after
     * acknowledgement.
     */
    private fun handlePurchase(purchase: Purchase) {
        Log.v("TAG_INAPP", "handlePurchase : $purchase")
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient?.acknowledgePurchase(params) { billingResult ->
                val respCode = billingResult.responseCode
                val debugMessage = billingResult.debugMessage
                Log.v("TAG_INAPP", "response code: $respCode")
                Log.v("TAG_INAPP", "debugMessage : $debugMessage")
                // On OK the flag is granted with licensing 1, which shows the success message and
                // logs a purchase event. Any other code shows the failure message and writes
                // nothing.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    grantNoAds(licensing = 1)
                    Log.d("TAG_INAPP", " Update the appropriate tables/databases to grant user the items")
                } else {
                    Log.w("TAG_INAPP", billingResult.debugMessage)
                    showPurchaseMessage(googleError = 1)
                }
            }
        }
    }

    /**
     * Caches the details for checkout and replaces the progress bar with the localized price
     * string and the product description. The view work is wrapped so a missing view still leaves
     * the cache set.
     */
    private fun showProductDetails(details: SkuDetails?) {
        if (details == null) return
        skuDetails = details
        try {
            findViewById<ProgressBar>(R.id.priceProgress).visibility = View.GONE
            findViewById<TextView>(R.id.priceText).visibility = View.VISIBLE
            findViewById<TextView>(R.id.priceText).text = details.price
            findViewById<TextView>(R.id.descriptionText).text = details.description
        } catch (e: Exception) {
        }
    }

    /**
     * Restore works in order. For a signed-in Firebase user whose users/<uid>/noads value is true,
     * the flag is granted directly. With no user, a missing or false value, or a cancelled read,
     * the billing client's cached purchases are checked instead.
     */
    private fun restorePurchases() {
        Log.v("TAG_INAPP", "restore 1")
        try {
            val firebaseAuth = FirebaseAuth.getInstance()
            val userFirebase = firebaseAuth.currentUser
            if (userFirebase != null) {
                val firebaseDatabase = FirebaseDatabase.getInstance()
                val databaseReference = firebaseDatabase.reference
                    .child("users")
                    .child(userFirebase.uid)
                    .child("noads")
                databaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                        queryExistingPurchases()
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.getValue(Boolean::class.java) == true) {
                            grantNoAds(licensing = 2)
                        } else {
                            queryExistingPurchases()
                        }
                    }
                })
            } else {
                queryExistingPurchases()
            }
        } catch (e: Exception) {
            // An exception while starting the lookup is only logged, and no message is shown to
            // the user.
            Log.v("TAG_INAPP", e.localizedMessage)
        }
    }

    /**
     * Scans the client's cached in-app purchases for the no-ads product id. The first match grants
     * the flag with the restore message and returns. No client, an empty list or no match all fall
     * through to the not-found message (googleError 2).
     */
    private fun queryExistingPurchases() {
        val purchaseResult = billingClient?.queryPurchases("inapp")
        Log.v("TAG_INAPP", purchaseResult.toString())
        if (purchaseResult?.purchasesList != null && purchaseResult.purchasesList!!.size > 0) {
            for (purchase in purchaseResult.purchasesList!!) {
                Log.v("TAG_INAPP", purchase.sku)
                Log.v("TAG_INAPP", purchase.orderId)
                Log.v("TAG_INAPP", purchase.packageName)
                if (purchase.sku == "com.pelnevio.bibleoffline_pt_mulher.item.noads") {
                    grantNoAds(licensing = 2)
                    return
                }
            }
        }
        showPurchaseMessage(googleError = 2)
    }

    /**
     * Writes compra_noads = true with commit, which writes synchronously, then calls dataChanged
     * so the backup service schedules a backup of the changed preferences. For example, a restore
     * calls grantNoAds(2) and gets the restore snackbar with no event, while an acknowledged
     * purchase calls grantNoAds(1) and gets the success snackbar plus a purchase event.
     */
    private fun grantNoAds(licensing: Int) {
        Log.v("TAG_INAPP", "compra_no_ads")
        prefsEditor?.putBoolean("compra_noads", true)
        prefsEditor?.commit()
        backupManager?.dataChanged()
        if (licensing == 2) {
            Snackbar.make(
                findViewById<CoordinatorLayout>(R.id.coordinator),
                getString(R.string.restore_purchase_config),
                Snackbar.LENGTH_LONG
            ).show()
        } else {
            Snackbar.make(
                findViewById<CoordinatorLayout>(R.id.coordinator),
                getString(R.string.purchase_successful),
                Snackbar.LENGTH_LONG
            ).show()
            // The purchase event carries a fixed amount and currency rather than the localized
            // price, and any logging error is ignored.
            try {
                AppEventsLogger.newLogger(this).logPurchase(
                    BigDecimal.valueOf(9.99),
                    Currency.getInstance("USD")
                )
            } catch (e: Exception) {
            }
        }
    }

    /**
     * googleError 2 comes only from a restore that finds nothing and shows the not-found text;
     * every other value shows the purchase-failed text. Both messages may wrap over several lines.
     */
    private fun showPurchaseMessage(googleError: Int) {
        if (googleError == 2) {
            Snackbar.make(
                findViewById<CoordinatorLayout>(R.id.coordinator),
                getString(R.string.restore_purchase_no_config),
                Snackbar.LENGTH_LONG
            ).allowMultiLineSnackbar().show()
        } else {
            Snackbar.make(
                findViewById<CoordinatorLayout>(R.id.coordinator),
                getString(R.string.purchase_no_successful),
                Snackbar.LENGTH_LONG
            ).allowMultiLineSnackbar().show()
        }
    }

    /**
     * Builds the client with purchasesListener as its purchase callback. The billing library
     * requires enablePendingPurchases before build.
     */
    private fun startBillingConnection() {
        billingClient =
            BillingClient.newBuilder(this)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build()
        startConnection()
    }

    /**
     * Setup is asynchronous, and only an OK result moves on to the product query.
     */
    private fun startConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("TAG_INAPP", "Setup Billing Done")
                    queryProductDetails()
                }
            }
        })
    }

    /**
     * Lets a long message wrap by turning off single-line mode on the snackbar's built-in text
     * view. If that view is not a TextView, the snackbar is returned unchanged.
     */
    fun Snackbar.allowMultiLineSnackbar(): Snackbar {
        val snackText = (getView()).findViewById<View>(R.id.snackbar_text)
        (snackText as? TextView)?.setSingleLine(false)
        return this
    }
}
