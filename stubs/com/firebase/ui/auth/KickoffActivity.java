// Stand-in for com.firebase.ui.auth.KickoffActivity (FirebaseUI Auth's sign-in screen). With no sign-in service,
// it signs in one local user in the FirebaseAuth stand-in and finishes at once with RESULT_OK and an IdpResponse.
// Manifest: <activity android:name="com.firebase.ui.auth.KickoffActivity" android:exported="false"/>
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

/**
 * Every local user gets this fixed name and email, where a real FirebaseUser carries the signed-in
 * account's own details; no provider is contacted, and a missing provider extra becomes
 * "password".
 */
public class KickoffActivity extends Activity {
    static final String EXTRA_THEME = "extra_theme";
    static final String EXTRA_LOGO = "extra_logo";
    static final String EXTRA_PROVIDER = "extra_provider";
    static final String EXTRA_IDP_RESPONSE = "extra_idp_response";

    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String provider = getIntent().getStringExtra(EXTRA_PROVIDER);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user == null) {
            user = new LocalUser(newUid(), provider == null ? "password" : provider);
            auth.updateCurrentUser(user);
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_IDP_RESPONSE, user.getProviderId());
        setResult(RESULT_OK, data);
        finish();
    }

    private static String newUid() {
        SecureRandom random = new SecureRandom();
        StringBuilder uid = new StringBuilder(28);
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        return uid.toString();
    }

    /** The one local user. */
    private static final class LocalUser extends FirebaseUser {
        private final String uid;
        private final String providerId;

        LocalUser(String uid, String providerId) {
            this.uid = uid;
            this.providerId = providerId;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String getDisplayName() {
            return "Usuário";
        }

        @Override
        public String getEmail() {
            return "usuario@example.com";
        }

        @Override
        public Uri getPhotoUrl() {
            return null;
        }

        @Override
        public List<? extends UserInfo> getProviderData() {
            return Collections.singletonList(this);
        }
    }
}
