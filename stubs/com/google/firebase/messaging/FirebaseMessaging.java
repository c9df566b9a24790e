// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging), without a server:
// the topics the app subscribes to are kept in its preferences, and the registration token is made on the device.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final String TOKEN_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";
    private static FirebaseMessaging instance;
    private final FirebaseApp app;
    private final SharedPreferences prefs;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
        prefs = app.getApplicationContext().getSharedPreferences("com.google.firebase.messaging.local", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseMessaging(app);
        return instance;
    }

    /**
     * Any string is stored as given; Firebase Cloud Messaging strips a "/topics/" prefix and
     * rejects names outside its allowed pattern.
     */
    public Task<Void> subscribeToTopic(String topic) {
        Set<String> topics = new HashSet<>(prefs.getStringSet("topics", new HashSet<>()));
        topics.add(topic);
        prefs.edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        Set<String> topics = new HashSet<>(prefs.getStringSet("topics", new HashSet<>()));
        topics.remove(topic);
        prefs.edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }

    /**
     * Made once with a random part and kept in preferences, so it stays the same until app data is
     * cleared; nothing registers it, so no message can reach it.
     */
    public synchronized Task<String> getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder s = new StringBuilder(163);
            for (int i = 0; i < 22; i++) s.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
            s.append(":APA91b");
            for (int i = 0; i < 134; i++) s.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
            token = s.toString();
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
