// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services location): keeps the listeners,
// never gets a fix, so onLocationChanged is never called.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.List;

public final class FusedLocationProviderApi {
    private final List<LocationListener> listeners = new ArrayList<>();

    FusedLocationProviderApi() { }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) { listeners.remove(listener); }
}
