// Stand-in for com.google.firebase.FirebaseApp (Firebase core): gives the other Firebase stand-ins the
// application's Context (for their files in the app's storage and their seed files in assets). The default app
// belongs to the running Application; when that changes (a new Application, as in each Robolectric test), a
// new default app is made and the stand-ins' singletons are made anew for it.
package com.google.firebase;

import android.app.Application;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp getInstance() {
        // As the real FirebaseInitProvider does at start, take the running application.
        Application app = null;
        try {
            app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException ignored) {
        }
        if (app != null && (instance == null || instance.context != app)) instance = new FirebaseApp(app);
        if (instance == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
