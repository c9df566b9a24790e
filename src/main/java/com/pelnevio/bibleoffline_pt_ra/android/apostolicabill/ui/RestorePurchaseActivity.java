/*
 * Restores an earlier purchase of the Apostolica item through the base restore activity, which
 * runs the flow and calls these hooks. onCreate sets RESULT_CANCELED as the default result. Only
 * onRestoreSucceeded replaces it with RESULT_OK and the purchase JSON.
 */
package com.pelnevio.bibleoffline_pt_ra.android.apostolicabill.ui;

import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base.BaseRestorePurchaseActivity;

/**
 * Restores a previous purchase of the Apostolica item and reports the outcome,
 * together with the purchase data, to the calling activity.
 */
public class RestorePurchaseActivity extends BaseRestorePurchaseActivity {

    @Override
    protected void showUnavailableMessage () {
        showMessage("Sorry buying the item is not available at this current time");
        finish();
    }

    @Override
    protected void launchPurchase() {
        purchaseItem("com.pelnevio.bibleoffline_pt_mulher.item.apostolica");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result. It stays in place if the activity ends without a successful restore, and
        // onRestoreFailed sets it again before finishing.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onRestoreFailed(IabResult result) {
        super.onRestoreFailed(result);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onRestoreSucceeded(IabResult result, Inventory inventory) {
        super.onRestoreSucceeded(result, inventory);

        // Forward purchase data to the calling activity.
        Intent data = new Intent();
        // Looks up the purchase by the same item id that launchPurchase uses and returns its
        // original JSON to the caller under the "purchaseData" extra.
        data.putExtra("purchaseData", inventory.getPurchase("com.pelnevio.bibleoffline_pt_mulher.item.apostolica").getOriginalJson());
        setResult(RESULT_OK, data);
        finish();
    }
}
