// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Google Analytics for Firebase), without a server:
// events are written to the log (tag "FA") and kept in memory for the running process.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored here.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Any name is kept and logged; the real SDK drops event names it finds invalid.
     */
    public void logEvent(String name, Bundle params) {
        String line = name + (params == null ? "" : " " + params);
        synchronized (events) {
            events.add(line);
        }
        Log.i("FA", "Logging event: " + line);
    }

    public static class Event {
        public static final String SEARCH = "search";
        public static final String SHARE = "share";

        protected Event() {
        }
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String METHOD = "method";
        public static final String SEARCH_TERM = "search_term";

        protected Param() {
        }
    }
}
