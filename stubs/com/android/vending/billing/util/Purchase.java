// Stand-in for com.android.vending.billing.util.Purchase (the legacy in-app billing v3 helper): one purchase, read from the
// store's purchase JSON as the helper does.
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }

    @Override public String toString() { return "PurchaseInfo(type:" + itemType + "):" + originalJson; }
}
