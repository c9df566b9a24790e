// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication): the signed-in user.
package com.google.firebase.auth;

import java.util.List;

public abstract class FirebaseUser implements UserInfo {
    public abstract List<? extends UserInfo> getProviderData();
}
