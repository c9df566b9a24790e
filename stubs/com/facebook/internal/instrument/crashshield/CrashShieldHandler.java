// Stand-in for com.facebook.internal.instrument.crashshield.CrashShieldHandler (Facebook Android SDK): code guarded by it
// hands over what it throws; the thrower (object or class) is then marked crashing, and guarded code checks that mark to
// skip its work from then on. The throwable is logged locally.
package com.facebook.internal.instrument.crashshield;

import android.util.Log;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class CrashShieldHandler {
    private static final Set<Object> crashingObjects = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private CrashShieldHandler() { }

    public static void handleThrowable(Throwable e, Object o) {
        crashingObjects.add(o);
        Log.w("CrashShieldHandler", "Crash in " + o, e);
    }

    public static boolean isObjectCrashing(Object o) { return crashingObjects.contains(o); }
}
