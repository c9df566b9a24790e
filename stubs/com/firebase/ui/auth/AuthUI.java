// Stand-in for com.firebase.ui.auth.AuthUI (FirebaseUI Auth). The sign-in intent opens KickoffActivity,
// which signs in one local user and returns RESULT_OK; signOut signs out of the FirebaseAuth stand-in.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public final class AuthUI {
    private static AuthUI instance;

    private AuthUI() {
    }

    public static synchronized AuthUI getInstance() {
        if (instance == null) instance = new AuthUI();
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /** One sign-in provider offered on the sign-in screen. */
    public static final class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        String getProviderId() {
            return providerId;
        }

        public static final class EmailBuilder {
            public EmailBuilder setRequireName(boolean requireName) {
                return this;
            }

            public EmailBuilder setAllowNewAccounts(boolean allow) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }

        public static final class GoogleBuilder {
            public GoogleBuilder setScopes(List<String> scopes) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static final class FacebookBuilder {
            public FacebookBuilder setPermissions(List<String> permissions) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }
    }

    public final class SignInIntentBuilder {
        private int theme;
        private int logo;
        private final List<IdpConfig> providers = new ArrayList<>();

        SignInIntentBuilder() {
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        /**
         * The URLs and the Smart Lock flags are ignored here, while the library shows or uses them
         * in its sign-in flow.
         */
        public SignInIntentBuilder setTosUrl(String tosUrl) {
            return this;
        }

        public SignInIntentBuilder setPrivacyPolicyUrl(String privacyPolicyUrl) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enableCredentials, boolean enableHints) {
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(FirebaseApp.getInstance().getApplicationContext(), KickoffActivity.class);
            intent.putExtra(KickoffActivity.EXTRA_THEME, theme);
            intent.putExtra(KickoffActivity.EXTRA_LOGO, logo);
            // Only the last configured provider is passed on, where the library offers every
            // configured provider on its sign-in screen.
            intent.putExtra(KickoffActivity.EXTRA_PROVIDER, providers.isEmpty() ? "password"
                    : providers.get(providers.size() - 1).getProviderId());
            return intent;
        }
    }
}
