package app.nearby;

import com.google.android.gms.maps.model.LatLng;

public class DistanceUtils {

    /**
     * Computes angular distance, i.e. the angle separating the two points specified as seen from the Earth's center
     */
    static double angularDistance(LatLng location1, LatLng location2) {
        return angleBetween(Math.toRadians(location1.latitude),
                Math.toRadians(location1.longitude),
                Math.toRadians(location2.latitude),
                Math.toRadians(location2.longitude));
    }

    public static double distanceMeters(LatLng location1, LatLng location2) {
        // Example: an angular distance of 0.001 rad gives about 6371 m.
        return angularDistance(location1, location2) * 6371009; // mean Earth radius in meters
    }

    private static double angleBetween(double a1, double b1, double a2, double b2) {
        // Argument order matches centralAngle: both first coordinates, then the difference of the
        // second coordinates.
        return GeoMath.archaversine(GeoMath.centralAngle(a1, a2, b1 - b2));
    }



}
