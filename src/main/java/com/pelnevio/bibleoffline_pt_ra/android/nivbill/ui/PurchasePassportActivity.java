/*
 * Buys the NIV item through the base purchase activity, which runs the flow and calls these hooks.
 * The caller only learns whether the purchase succeeded or was cancelled; no data intent is
 * returned.
 */
package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui;

import android.os.Bundle;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base.BasePurchaseActivity;

/**
 * Starts the in-app purchase of the NIV item and reports the outcome to the calling activity.
 */
public class PurchasePassportActivity extends BasePurchaseActivity {

    @Override
    protected void showUnavailableMessage () {
        // The activity closes right after the message, so the caller receives the default
        // RESULT_CANCELED set in onCreate.
        showMessage("Sorry buying the item is not available at this current time");
        finish();
    }

    @Override
    protected void launchPurchase() {
        purchaseItem("com.pelnevio.bibleoffline_pt_mulher.item.nivlive");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result until onPurchaseSucceeded sets RESULT_OK. Failures set RESULT_CANCELED
        // again before finishing.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onPurchaseFailed(IabResult result) {
        super.onPurchaseFailed(result);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onPurchaseSucceeded(IabResult result, Purchase purchase) {
        super.onPurchaseSucceeded(result, purchase);

        // Report success to the calling activity.
        setResult(RESULT_OK);
        finish();
    }
}
