// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK): initialises nothing, reports completion.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;
    private static float appVolume = 1f;
    private static boolean appMuted;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() { }));
    }

    /**
     * These setters only store the value, where the SDK applies them to later ad requests and ad
     * sound.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) { requestConfiguration = configuration; }

    public static void setAppVolume(float volume) { appVolume = volume; }

    public static void setAppMuted(boolean muted) { appMuted = muted; }
}
