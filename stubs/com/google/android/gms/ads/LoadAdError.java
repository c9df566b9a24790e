// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK): the only result an ad load gets here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** ERROR_CODE_NO_FILL of the real SDK. */
    static final int NO_FILL = 3;

    public LoadAdError(int code, String message) { super(code, message); }

    static LoadAdError noFill() { return new LoadAdError(NO_FILL, "No ad config."); }
}
