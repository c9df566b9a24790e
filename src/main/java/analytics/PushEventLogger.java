package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Records in Analytics that the app was opened from a push notification, with the values the
 * notification carried and the action of the intent that opened it.
 */
public class PushEventLogger {

    static final String EVENT_PUSH_OPEN = "push_open";
    static final String PARAM_ACTION = "action";

    private static PushEventLogger instance;

    private final FirebaseAnalytics analytics;

    private PushEventLogger(Context context) {
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    public static synchronized PushEventLogger getInstance(Context context) {
        if (instance == null) {
            instance = new PushEventLogger(context);
        }
        return instance;
    }

    public void logPushOpen(Bundle extras, String action) {
        Bundle params = new Bundle(extras);
        if (action != null) {
            params.putString(PARAM_ACTION, action);
        }
        analytics.logEvent(EVENT_PUSH_OPEN, params);
    }
}
