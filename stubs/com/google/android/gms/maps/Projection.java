// Stand-in for com.google.android.gms.maps.Projection (Google Maps SDK).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Holds only the visible region, where the SDK's Projection also converts between screen points
 * and LatLng.
 */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) { this.visibleRegion = visibleRegion; }

    public VisibleRegion getVisibleRegion() { return visibleRegion; }
}
