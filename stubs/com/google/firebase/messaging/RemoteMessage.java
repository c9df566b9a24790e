// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a message as a Bundle
// of its data pairs plus "from" and the notification keys ("gcm.n.title", "gcm.n.body", ...).
package com.google.firebase.messaging;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Unlike the Firebase class, a "message_type" string is kept as data here.
            if (value instanceof String && !key.equals("from") && !key.startsWith("google.")
                    && !key.startsWith("gcm.") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.")) return new Notification(bundle);
        }
        return null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString("gcm.n.title");
        }

        public String getBody() {
            return bundle.getString("gcm.n.body");
        }

        public String getTitleLocalizationKey() {
            return bundle.getString("gcm.n.title_loc_key");
        }

        public String[] getTitleLocalizationArgs() {
            String json = bundle.getString("gcm.n.title_loc_args");
            if (json == null) return null;
            try {
                JSONArray array = new JSONArray(json);
                String[] args = new String[array.length()];
                for (int i = 0; i < args.length; i++) args[i] = array.optString(i);
                return args;
            } catch (JSONException e) {
                return null;
            }
        }

        public String getBodyLocalizationKey() {
            return bundle.getString("gcm.n.body_loc_key");
        }
    }
}
