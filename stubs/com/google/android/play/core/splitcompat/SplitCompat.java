// Stand-in for com.google.android.play.core.splitcompat.SplitCompat (Play Core, not served by the registries). The app is
// built as one piece here, so every feature module's code and resources are already in the APK: nothing to install.
package com.google.android.play.core.splitcompat;

import android.content.Context;

public class SplitCompat {
    private SplitCompat() { }

    /** True: the application can use every module (all of them are in the base APK). */
    public static boolean install(Context context) { return true; }

    /** True: the activity can use every module (all of them are in the base APK). */
    public static boolean installActivity(Context context) { return true; }
}
