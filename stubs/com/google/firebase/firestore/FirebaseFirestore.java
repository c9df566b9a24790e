// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore), without a server: the documents
// come from one plain file, assets/firebase/firestore.json, an object of document path -> fields
// (e.g. "planos/internet_x/dias/001": {...}), read on first use.
package com.google.firebase.firestore;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final FirebaseApp app;
    final Map<String, JsonObject> documents = new HashMap<>();

    private FirebaseFirestore(FirebaseApp app) {
        this.app = app;
        try (InputStream in = app.getApplicationContext().getAssets().open("firebase/firestore.json")) {
            JsonObject all = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : all.entrySet()) {
                // Entries whose value is not an object are dropped, so reading them gives a
                // snapshot without data.
                if (e.getValue().isJsonObject()) documents.put(normalize(e.getKey()), e.getValue().getAsJsonObject());
            }
        } catch (Exception e) {
            Log.w("FirebaseFirestore", "no firestore.json: " + e);
        }
    }

    /**
     * Drops empty segments, so "a//b" becomes "a/b", where Firestore rejects a path containing
     * "//".
     */
    static String normalize(String path) {
        StringBuilder p = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (p.length() > 0) p.append('/');
            p.append(part);
        }
        return p.toString();
    }

    public static synchronized FirebaseFirestore getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseFirestore(app);
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, normalize(collectionPath));
    }
}
