/*
 * Holds the details of one place: name, id, a list of integer type codes, address, locale, phone,
 * website, double coordinates and a float rating.
 */
package app.bible.model;

import java.util.List;

public class PlaceDetails {

    public String place_name;
    public String place_id;
    public List<Integer> place_types;
    public String place_adress;
    public String place_locale;
    public String place_phone;
    public String place_web;
    public double place_lat;
    public double place_lon;
    public float place_rating;

    // Class constructor
    public PlaceDetails() {
    }

    /**
     * The rating comes before latitude and longitude in the argument list, though the field is
     * declared last. place_types stores the caller's list reference, so later changes to that list
     * show through here.
     */
    public PlaceDetails(String place_name, String place_id, List<Integer> place_types, String place_adress, String place_locale, String place_phone, String place_web, float place_rating, double place_lat, double place_lon) {
        this.place_name = place_name;
        this.place_id = place_id;
        this.place_types = place_types;
        this.place_adress = place_adress;
        this.place_locale = place_locale;
        this.place_phone = place_phone;
        this.place_web = place_web;
        this.place_lat = place_lat;
        this.place_lon = place_lon;
        this.place_rating = place_rating;
    }

}
