package common.app.android.shared.utils.logging;

import android.util.Log;

/** The app's log line for purchase and other flow events. */
public class AppLog {

    public static void log(String message) {
        Log.i("AppLog", message);
    }
}
