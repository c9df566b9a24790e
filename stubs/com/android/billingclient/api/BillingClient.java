// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 3). Answers unpaid: the connection
// is set up, the store lists every requested product (id, type, a sample price), no purchase is owned, and a purchase flow ends without a purchase (the listener gets
// USER_CANCELED). Only a test may make purchases exist, through setTestPurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.VisibleForTesting;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static List<Purchase> testPurchases = Collections.emptyList();

    /**
     * TEST-ONLY hook: the purchases the stand-in store reports as owned (queryPurchases) and hands back from a purchase flow.
     * Never called by the app; pass null or an empty list to go back to "nothing owned".
     */
    @VisibleForTesting
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases = purchases == null ? Collections.emptyList() : new ArrayList<>(purchases);
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) { this.context = context; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { pendingPurchases = true; return this; }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchases) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new UnpaidBillingClient(listener);
        }
    }

    private static final class UnpaidBillingClient extends BillingClient {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener purchasesListener;
        private boolean ready;

        UnpaidBillingClient(PurchasesUpdatedListener purchasesListener) { this.purchasesListener = purchasesListener; }

        private static BillingResult result(int code, String message) {
            return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
        }

        /**
         * Setup never fails or disconnects here. The real client binds to the Play Store service
         * and may report an error code or call onBillingServiceDisconnected.
         */
        @Override public void startConnection(BillingClientStateListener listener) {
            main.post(() -> {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            });
        }

        /**
         * No purchase screen is shown, unlike the real client, which opens the Play purchase UI.
         * The outcome arrives only through the listener call posted below.
         */
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
            List<Purchase> bought = new ArrayList<>();
            String sku = params.getSkuDetails() != null ? params.getSkuDetails().getSku() : null;
            for (Purchase p : testPurchases) if (p.getSku().equals(sku)) bought.add(p);
            main.post(() -> {
                if (bought.isEmpty()) purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                else purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought);
            });
            return result(BillingResponseCode.OK, "");
        }

        @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            boolean owned = false;
            for (Purchase p : testPurchases) owned |= p.getPurchaseToken().equals(params.getPurchaseToken());
            BillingResult r = owned ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
            main.post(() -> listener.onAcknowledgePurchaseResponse(r));
        }

        @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            List<SkuDetails> details = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                try {
                    details.add(new SkuDetails(new org.json.JSONObject().put("productId", sku).put("type", params.getSkuType())
                            .put("price", "R$ 9,90").put("title", sku).put("description", "").toString()));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            main.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
        }

        /**
         * The skuType argument is ignored: every test purchase is returned for both INAPP and
         * SUBS. The Play Billing Library returns only purchases of the requested type.
         */
        @Override public Purchase.PurchasesResult queryPurchases(String skuType) {
            if (!ready) return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null);
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<>(testPurchases));
        }
    }
}
