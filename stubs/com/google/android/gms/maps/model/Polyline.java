// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps SDK): a line kept by the GoogleMap stand-in, not drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
    }
}
