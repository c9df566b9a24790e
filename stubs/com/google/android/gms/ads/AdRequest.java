// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK): an empty ad request.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() { }

    public static final class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
