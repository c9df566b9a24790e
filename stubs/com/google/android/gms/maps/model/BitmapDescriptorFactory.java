// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps SDK).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Unlike the Maps SDK, these factories work before the map is initialised.
 */
public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_MAGENTA = 300.0f;

    private BitmapDescriptorFactory() { }

    public static BitmapDescriptor defaultMarker(float hue) { return new BitmapDescriptor(hue, 0, null); }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) { return new BitmapDescriptor(HUE_RED, 0, bitmap); }

    public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(HUE_RED, resourceId, null); }
}
