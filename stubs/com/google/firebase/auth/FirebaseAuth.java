// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication), without a server: nobody is
// signed in at first; the FirebaseUI sign-in stand-in (com.firebase.ui.auth.KickoffActivity) signs in one local
// user, kept in the app's preferences until signOut().
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.List;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final FirebaseApp app;
    private final SharedPreferences prefs;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
        prefs = app.getApplicationContext().getSharedPreferences("com.google.firebase.auth.local", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseAuth(app);
        return instance;
    }

    /**
     * Reads the stored fields on every call and builds a new object each time, where the SDK hands
     * back its one signed-in user.
     */
    public FirebaseUser getCurrentUser() {
        String uid = prefs.getString("uid", null);
        return uid == null ? null : new StoredUser(uid, prefs.getString("providerId", null),
                prefs.getString("displayName", null), prefs.getString("email", null), prefs.getString("photoUrl", null));
    }

    /** Makes the given user the signed-in one. */
    public Task<Void> updateCurrentUser(FirebaseUser user) {
        // Stores any user's fields as given; the SDK fails the task for a user of another project.
        prefs.edit()
                .putString("uid", user.getUid())
                .putString("providerId", user.getProviderId())
                .putString("displayName", user.getDisplayName())
                .putString("email", user.getEmail())
                .putString("photoUrl", user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString())
                .apply();
        return Tasks.forResult(null);
    }

    public void signOut() {
        prefs.edit().clear().apply();
    }

    private static final class StoredUser extends FirebaseUser {
        private final String uid, providerId, displayName, email, photoUrl;

        StoredUser(String uid, String providerId, String displayName, String email, String photoUrl) {
            this.uid = uid;
            this.providerId = providerId;
            this.displayName = displayName;
            this.email = email;
            this.photoUrl = photoUrl;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            // Returns the stored provider id; the SDK's FirebaseUser always answers firebase here.
            return providerId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public Uri getPhotoUrl() {
            return photoUrl == null ? null : Uri.parse(photoUrl);
        }

        @Override
        public List<? extends UserInfo> getProviderData() {
            return Collections.singletonList(this);
        }
    }
}
