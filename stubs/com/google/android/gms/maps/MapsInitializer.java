// Stand-in for com.google.android.gms.maps.MapsInitializer (Google Maps SDK): nothing to initialise without a renderer.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() { }

    /** Returns ConnectionResult.SUCCESS, as the real call does once the maps library is ready. */
    public static int initialize(Context context) { return 0; }
}
