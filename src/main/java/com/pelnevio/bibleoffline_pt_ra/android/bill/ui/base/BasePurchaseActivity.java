package com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

/**
 * Buys one in-app item through the in-app billing helper. When billing is set up, the subclass
 * starts its purchase (launchPurchase → purchaseItem); the outcome comes back in onPurchaseFailed
 * or onPurchaseSucceeded. No licence key ships with the app, so the helper accepts no purchase
 * it cannot verify.
 */
public abstract class BasePurchaseActivity extends Activity {

    private static final String TAG = "BasePurchaseActivity";
    /** Request code of the store's purchase screen, handed back to the helper in onActivityResult. */
    private static final int PURCHASE_FLOW_REQUEST = 10001;

    private IabHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingHelper = new IabHelper(this, null);
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    launchPurchase();
                } else {
                    Log.w(TAG, "Cobrança indisponível: " + result);
                    showUnavailableMessage();
                }
            }
        });
    }

    /** Billing could not be set up: tell the user and leave. */
    protected abstract void showUnavailableMessage();

    /** Billing is ready: start the purchase of the subclass's item. */
    protected abstract void launchPurchase();

    protected void purchaseItem(String sku) {
        billingHelper.launchPurchaseFlow(this, sku, PURCHASE_FLOW_REQUEST,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        if (result.isFailure()) {
                            onPurchaseFailed(result);
                        } else {
                            onPurchaseSucceeded(result, purchase);
                        }
                    }
                }, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper takes the result of its own purchase screen; anything else goes on.
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onPurchaseFailed(IabResult result) {
        Log.w(TAG, "Compra não concluída: " + result);
    }

    protected void onPurchaseSucceeded(IabResult result, Purchase purchase) {
        Log.i(TAG, "Compra concluída: " + purchase);
    }

    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        super.onDestroy();
    }
}
