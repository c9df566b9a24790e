package app.system;

import android.util.Log;

/**
 * Log helper of the constraint code: tags carry a common prefix and are cut to the 23 characters
 * that Android log tags allow.
 */
public class Logger {

    private static final String TAG_PREFIX = "WM-";
    private static final int MAX_TAG_LENGTH = 23;
    private static final int MAX_PREFIXED_TAG_LENGTH = MAX_TAG_LENGTH - TAG_PREFIX.length();

    private static Logger sLogger;

    public static synchronized Logger get() {
        if (sLogger == null) {
            sLogger = new Logger();
        }
        return sLogger;
    }

    public static String tagWithPrefix(String tag) {
        if (tag.length() > MAX_PREFIXED_TAG_LENGTH) {
            return TAG_PREFIX + tag.substring(0, MAX_PREFIXED_TAG_LENGTH);
        }
        return TAG_PREFIX + tag;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
