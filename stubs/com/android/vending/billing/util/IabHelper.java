// Stand-in for com.android.vending.billing.util.IabHelper (the legacy in-app billing v3 helper, not served by any registry).
// The helper binds to the store's billing service; no such service is bound here, so setup reports billing unavailable
// (as the helper does on a device without it) and no purchase or inventory is ever returned: everything stays unpaid.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    /** BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE of in-app billing v3. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /** IABHELPER_UNKNOWN_ERROR of the helper. */
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }

    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                "Billing service unavailable on device."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        if (listener != null) listener.onQueryInventoryFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                "Billing service unavailable on device."), null);
    }

    public void dispose() {
    }
}
