// Stand-in for com.firebase.geofire.GeoQuery (GeoFire for Android): the keys whose location lies within the
// radius (great-circle distance) of the center; listeners hear keys entering, moving and leaving, then "ready",
// on the main thread, first for the data there and again whenever it changes.
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoQuery {
    private final GeoFire geoFire;
    private final GeoLocation center;
    private final double radiusKm;
    private final List<ValueEventListener> valueListeners = new ArrayList<>();

    GeoQuery(GeoFire geoFire, GeoLocation center, double radiusKm) {
        this.geoFire = geoFire;
        this.center = center;
        this.radiusKm = radiusKm;
    }

    public void addGeoQueryEventListener(final GeoQueryEventListener listener) {
        final Map<String, GeoLocation> inside = new HashMap<>();
        // The library throws when the same listener is added twice and watches only the geohash
        // ranges near the center; here every call adds another watcher on the whole reference and
        // checks each child's distance.
        valueListeners.add(geoFire.databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map<String, GeoLocation> now = new HashMap<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    GeoLocation location = locationOf(child.child("l").getValue());
                    if (location != null && GeoLocation.distanceMeters(center, location) <= radiusKm * 1000) {
                        now.put(child.getKey(), location);
                    }
                }
                for (Map.Entry<String, GeoLocation> e : now.entrySet()) {
                    GeoLocation before = inside.get(e.getKey());
                    if (before == null) listener.onKeyEntered(e.getKey(), e.getValue());
                    else if (!before.equals(e.getValue())) listener.onKeyMoved(e.getKey(), e.getValue());
                }
                for (String key : inside.keySet()) {
                    if (!now.containsKey(key)) listener.onKeyExited(key);
                }
                inside.clear();
                inside.putAll(now);
                // The library calls onGeoQueryReady after the first load and after the query's
                // criteria change, not after each data change as this does.
                listener.onGeoQueryReady();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                listener.onGeoQueryError(error);
            }
        }));
    }

    public void removeAllListeners() {
        for (ValueEventListener listener : valueListeners) geoFire.databaseReference.removeEventListener(listener);
        valueListeners.clear();
    }

    private static GeoLocation locationOf(Object l) {
        if (!(l instanceof List) || ((List<?>) l).size() != 2) return null;
        Object lat = ((List<?>) l).get(0), lon = ((List<?>) l).get(1);
        if (!(lat instanceof Number) || !(lon instanceof Number)) return null;
        try {
            return new GeoLocation(((Number) lat).doubleValue(), ((Number) lon).doubleValue());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
