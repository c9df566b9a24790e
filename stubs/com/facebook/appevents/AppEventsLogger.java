// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook Android SDK): app events are logged locally (logcat) and
// never sent anywhere.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(Context context) { this.packageName = context.getPackageName(); }

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(context); }

    public void logEvent(String eventName) { logEvent(eventName, null); }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, packageName + ": " + eventName + (parameters == null ? "" : " " + parameters));
    }

    /** Logged as the SDK's "fb_mobile_purchase" event, with the amount and the currency code. */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        parameters.putString("_valueToSum", purchaseAmount.toPlainString());
        logEvent("fb_mobile_purchase", parameters);
    }
}
