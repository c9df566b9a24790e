package common;

import android.util.Log;

/** Writes progress codes to the log. */
public class Diagnostics {

    public static void report(int code) {
        Log.d("Diagnostics", "code " + code);
    }
}
