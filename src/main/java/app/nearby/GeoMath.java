package app.nearby;

/**
 * Mathematical methods of spheric geometry.
 */
public class GeoMath {

    /**
     * This function is defined as <code>(1 - cos(a)) / 2</code>.
     */
    static double haversine(double radians) {
        double sinHalf = Math.sin(radians * 0.5);
        return sinHalf * sinHalf;
    }

    /**
     * This function is the inverse of <code>{@link #haversine(double)}</code>.
     */
    static double archaversine(double radians) {
        // Expects a haversine value in 0..1. Above 1, sqrt is over 1 and asin returns NaN.
        return 2 * Math.asin(Math.sqrt(radians));
    }

    // Haversine of the central angle between two points, all values in radians
    static double centralAngle(double latitude1, double latitude2, double longitudeDelta) {
        // Example: two points on the equator 0.01 rad apart give about 0.000025. archaversine of
        // that returns 0.01.
        return haversine(latitude1 - latitude2) + haversine(longitudeDelta) * Math.cos(latitude1) * Math.cos(latitude2);
    }
}
