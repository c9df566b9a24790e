// Stand-in for com.google.firebase.FirebaseApp (Firebase core): gives the other Firebase stand-ins the
// application's Context (for their files in the app's storage and their seed files in assets).
package com.google.firebase;

import android.app.Application;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            // As the real FirebaseInitProvider does at start, take the running application.
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app != null) instance = new FirebaseApp(app);
            } catch (ReflectiveOperationException ignored) {
            }
            if (instance == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
