// Stand-in for com.firebase.ui.auth.IdpResponse (FirebaseUI Auth): the sign-in screen's answer.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    /** Null when the user left the sign-in screen without an answer (cancelled). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra(KickoffActivity.EXTRA_IDP_RESPONSE)) return null;
        return new IdpResponse(null);
    }

    public FirebaseUiException getError() {
        return error;
    }
}
