// Stand-in for com.google.android.gms.ads.AdError (Google Mobile Ads SDK).
package com.google.android.gms.ads;

/**
 * Unlike the SDK's AdError, there is no getCode or getDomain here.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() { return message; }

    @Override public String toString() { return "AdError " + code + ": " + message; }
}
