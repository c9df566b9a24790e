package com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;

/**
 * Restores an in-app item bought before: when billing is set up, the subclass names its item
 * (launchPurchase → purchaseItem) and the owned purchases are read from the store. The item is
 * restored only if the store lists it as owned; otherwise onRestoreFailed is called.
 */
public abstract class BaseRestorePurchaseActivity extends Activity {

    private static final String TAG = "BaseRestorePurchase";
    /** BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED of in-app billing v3. */
    private static final int ITEM_NOT_OWNED = 8;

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

    /** Billing is ready: name the item to restore. */
    protected abstract void launchPurchase();

    protected void purchaseItem(final String sku) {
        billingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure()) {
                    onRestoreFailed(result);
                } else if (inventory == null || inventory.getPurchase(sku) == null) {
                    onRestoreFailed(new IabResult(ITEM_NOT_OWNED, "Item não comprado: " + sku));
                } else {
                    onRestoreSucceeded(result, inventory);
                }
            }
        });
    }

    protected void onRestoreFailed(IabResult result) {
        Log.w(TAG, "Restauração não concluída: " + result);
    }

    protected void onRestoreSucceeded(IabResult result, Inventory inventory) {
        Log.i(TAG, "Compra restaurada");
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
