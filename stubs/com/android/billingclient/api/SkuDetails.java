// Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing Library 3): read from the store's JSON, as the
// real class is. The stand-in store (BillingClient) builds one for each product asked for.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() { return json.optString("productId"); }

    public String getPrice() { return json.optString("price"); }

    public String getDescription() { return json.optString("description"); }

    @Override public String toString() { return "SkuDetails: " + originalJson; }
}
