package app.nearby;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Places "nearby search" answer into one map per place, with the keys place_name,
 * vicinity, lat and lng.
 */
public class PlacesParser {

    public List<HashMap<String, String>> parse(String json) {
        List<HashMap<String, String>> places = new ArrayList<>();
        try {
            JSONArray results = new JSONObject(json).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                places.add(parsePlace(results.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // an unreadable answer gives the places read so far
        }
        return places;
    }

    private HashMap<String, String> parsePlace(JSONObject place) throws JSONException {
        HashMap<String, String> values = new HashMap<>();
        JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
        values.put("place_name", place.optString("name", "-NA-"));
        values.put("vicinity", place.optString("vicinity", "-NA-"));
        values.put("lat", location.getString("lat"));
        values.put("lng", location.getString("lng"));
        return values;
    }
}
