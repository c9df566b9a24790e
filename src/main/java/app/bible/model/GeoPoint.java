/*
 * Holds a key with a latitude and longitude; the constructor sets nothing.
 */
package app.bible.model;

public class GeoPoint {
    public String key;
    public double lat;
    public double lon;

    public GeoPoint() {
    }
}
