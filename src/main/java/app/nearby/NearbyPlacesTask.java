/*
 * Fetches nearby places and shows each one both as a map marker and as a list row, with the two
 * linked by index. The task must be executed with four inputs in this order: GoogleMap, URL,
 * RecyclerView, Context. doInBackground stores them and downloads the response text. onPostExecute
 * runs on the UI thread, parses the response with PlacesParser and hands the result to showPlaces.
 * showPlaces adds a marker per place, builds the row list, and sets a PersonAdapter whose clicks
 * center the map on the marker with the same position.
 */
package app.nearby;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.bible.model.Person;

import app.bible.ui.PersonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The progress type is String, but no progress is published.
 */
public class NearbyPlacesTask extends AsyncTask<Object, String, String> {

    private RecyclerView recyclerView;
    GoogleMap map;
    String url;
    String result;
    Context context;

    List<HashMap<String, String>> placesList;
    /**
     * Row models. Index i here matches marker i in showPlaces.
     */
    private List<Person> places;
    private void showPlaces(List<HashMap<String, String>> nearbyPlacesList) {
        // iterate through the list and retrieve the values
        // Declaring our array, this will hold all the places
        this.places = new ArrayList<>();
        // Decoded once and reused as the icon for every marker.
        Bitmap bmimg = BitmapFactory.decodeResource(context.getResources(), R.drawable.churchimg);
        // Keyed by list index so a list row's adapter position finds its marker. This works only
        // because rows and markers are added in the same loop iteration.
        final HashMap< Integer, Marker> markers = new HashMap < Integer, Marker> ();
        for (int i = 0; i < nearbyPlacesList.size(); i++) {
            Log.d("maps", "Entered into showing locations");
            MarkerOptions markerOptions = new MarkerOptions();
            HashMap<String, String> googlePlace = nearbyPlacesList.get(i);

            // A missing or non-numeric lat or lng throws here. The exception is logged in
            // onPostExecute and no adapter is set.
            double lat = Double.parseDouble(googlePlace.get("lat"));
            double lng = Double.parseDouble(googlePlace.get("lng"));

            String placeName = googlePlace.get("place_name");
            String vicinity = googlePlace.get("vicinity");
            // The row uses the same church image resource as the marker.
            this.places.add(new Person(placeName, vicinity, R.drawable.churchimg));

            LatLng latLng = new LatLng(lat, lng);
            markerOptions.position(latLng);
            markerOptions.title(placeName);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bmimg));
            final Marker m =  map.addMarker(markerOptions);
            // Starts with the info window hidden. A row click opens it.
            m.hideInfoWindow();
            markers.put(i, m);

            //move map camera
            map.animateCamera(CameraUpdateFactory.zoomTo(15));

        }
        PersonAdapter adapter = new PersonAdapter(this.places,context, new PersonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // A position with no marker gives null. The resulting exception is caught, and
                    // the click does nothing.
                    Marker marker = markers.get(position);
                    map.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    marker.showInfoWindow();
                }catch (Exception ex){

                }
            }

        });

        //Adding adapter to recyclerview
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected String doInBackground(Object... inputObj) {
        try {


            Log.d("GetNearbyPlacesData", "doInBackground entered");
            // The casts depend on the input order. A wrong order throws, and the exception is
            // swallowed so that result is returned as it stands.
            map = (GoogleMap)inputObj[0];
            url = (String)inputObj[1];
            recyclerView = (RecyclerView) inputObj[2];
            context = (Context) inputObj[3];

            HttpDownloader http = new HttpDownloader();
            // If the download fails, the exception is swallowed and result keeps its previous
            // value, which is null on the first run. That value goes to onPostExecute.
            result = http.download(url);

            Log.d("GooglePlacesReadTask", "doInBackground Exit");

        }catch (Exception ex){
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("maps", "onPostExecute Entered");

        try {
            placesList = null;
            PlacesParser parser_json = new PlacesParser();
            placesList = parser_json.parse(result);
            showPlaces(placesList);
            Log.d("maps", "onPostExecute Exit");

        }catch (Exception ex){
            // A failure partway through the loop leaves the markers already added on the map and
            // sets no adapter.
            Log.e("maps", "onPostExecute failed to show places", ex);
        }
    }






}
