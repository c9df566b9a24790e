/*
 * Shows nearby events from Firebase as map markers and as a card list under the map. onCreateView
 * sets up the Firebase references and calls getMapAsync. onMapReady then builds the location
 * client, whose onConnected requests updates, and the first location in onLocationChanged centres
 * the camera and calls loadPlaces. loadPlaces runs a GeoFire radius query around the camera
 * target, then reads each found event and appends it to four parallel lists (cards, details, keys,
 * markers) that a card tap indexes by position. Later camera stops call loadPlaces again once the
 * centre has moved far enough, and lifecycle callbacks are forwarded by hand to the embedded map
 * fragment.
 */
package app.ui.map;

import android.Manifest;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bible.model.Event;
import app.bible.model.GeoPoint;
import app.bible.model.Member;
import app.bible.ui.AppUtils;
import app.cards.PersonCardAdapter;
import app.nearby.DistanceUtils;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.ShowEventActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the map's camera listeners, the Play services connection callbacks and the
 * fused location listener, so every callback runs on this one instance and shares its fields.
 */
public class EventsMapFragment extends Fragment implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        LocationListener {

    /**
     * Argument keys written by newInstance and read back in onCreate into param1 and param2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Theme mode read from the Options preferences in onCreateView; a value of 1 or more selects a
     * theme through AppUtils.themeForMode.
     */
    Integer mode;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    private EventsMapListener listener;

    // Google client to interact with Google API
    GoogleApiClient apiClient;

    /**
     * Kept across onCreateView calls, so a view from an earlier call can be detached from its old
     * parent before a new one is inflated.
     */
    View rootView;
    private GoogleMap map;
    SupportMapFragment mapFragment;
    /**
     * Most recent location delivered to onLocationChanged.
     */
    Location lastLocation;
    Marker currentMarker;
    LocationRequest locationRequest;
    /**
     * Coordinates of the latest location, 0 until onLocationChanged first runs.
     */
    double currentLat = 0;
    double currentLng = 0;
    /**
     * Type handed to loadPlaces by the button, by the first location and by camera stops.
     */
    private String placeType = "church";
    private int searchRadius = 1000;
    /**
     * GeoFire index of event locations; each key found in it is looked up under eventos through
     * rootRef.
     */
    private com.google.firebase.database.DatabaseReference eventsGeoRef;
    private com.google.firebase.database.DatabaseReference churchesGeoRef;
    private com.google.firebase.database.DatabaseReference rootRef;


    /**
     * Only one query is kept: loadPlaces detaches the previous query's listeners before replacing
     * it, and onDestroy detaches the last one.
     */
    GeoQuery geoQuery;
    /**
     * Markers of accepted events, appended in the same callback as eventItems, eventDetails and
     * eventKeys, so one card position indexes all four lists.
     */
    private List<Marker> eventMarkers;
    /**
     * Keys and coordinates reported by the current query before it is ready, including events
     * later skipped as missing or past.
     */
    ArrayList<GeoPoint> geoResults;

    /**
     * Centre at the last reload; onCameraIdle measures the camera's travel from here to decide
     * whether to query again.
     */
    LatLng lastCenter;


    ImageButton restaurantButton;


    /**
     * Card data behind eventAdapter; appending here and notifying the adapter makes a new card
     * appear.
     */
    private List<Member> eventItems;
    private List<Event> eventDetails;
    private List<String> eventKeys;
    private RecyclerView eventList;

    PersonCardAdapter eventAdapter;

    private String param1;
    private String param2;

    /**
     * Shown when the query found no keys or failed, hidden otherwise.
     */
    TextView noDataView;

    public EventsMapFragment() {
        // Required empty public constructor
    }

    /**
     * Method to verify google play services on the device
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {
            // For a resolvable error a Play services dialog offers the user a remedy; either way
            // false is returned, and the caller only logs it.
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result, 0).show();
            }
            return false;
        }
        return true;
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EventsMapFragment.
     */
    public static EventsMapFragment newInstance(String param1, String param2) {
        EventsMapFragment fragment = new EventsMapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first, because the camera listeners and loadPlaces read this field.
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Below API 23 location permission is granted at install time, so that branch starts the
        // client and camera listeners without a check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                buildApiClient();
                map.setOnCameraIdleListener(this);
                map.setOnCameraMoveStartedListener(this);
                map.setOnCameraMoveListener(this);
                map.setOnCameraMoveCanceledListener(this);
                map.setMyLocationEnabled(true);
            } else {
                // Nothing location-related starts here without permission; a grant re-enters this
                // method through onRequestPermissionsResult.
                checkLocationPermission();
            }
        } else {
            buildApiClient();
            map.setOnCameraIdleListener(this);
            map.setOnCameraMoveStartedListener(this);
            map.setOnCameraMoveListener(this);
            map.setOnCameraMoveCanceledListener(this);
            map.setMyLocationEnabled(true);
        }


        // card view business list
        eventList = (RecyclerView) rootView.findViewById(R.id.rv);
        // The card list and button are wired in both permission branches, so they work even while
        // permission is still pending.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        eventList.setLayoutManager(llm);
        // Fixed size lets RecyclerView skip remeasuring itself when items are added.
        eventList.setHasFixedSize(true);

        restaurantButton = (ImageButton) rootView.findViewById(R.id.btnRestaurant);

        restaurantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the query for whatever the camera shows now.
                loadPlaces(placeType);
            }
        });


    }

    @Override
    public void onLocationChanged(Location location) {

        Log.d("onLocationChanged", "entered");
        // Each location removes the earlier position marker, recentres the camera, queries the
        // area and then stops further updates.
        lastLocation = location;
        if (currentMarker != null) {
            currentMarker.remove();
        }

        // The new position also becomes lastCenter, so the camera stop right after this move does
        // not trigger a second reload.
        currentLat = location.getLatitude();
        currentLng = location.getLongitude();
        LatLng latLng = new LatLng(currentLat, currentLng);
        lastCenter = latLng;
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("Current Position");
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));

        //move map camera
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        // moveCamera takes effect at once, so loadPlaces below reads the new position as the
        // camera target, while this zoom to level 12 is animated.
        map.animateCamera(CameraUpdateFactory.zoomTo(12));
        loadPlaces(placeType);
        Log.d("onLocationChanged", String.format("latitude:%.3f longitude:%.3f", currentLat, currentLng));


        // remove location updates
        if (apiClient != null) {

            // After the first location, reloads come only from camera stops and the button, not
            // from new positions.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            Log.d("onLocationChanged", "Removing Location Updates");
        }
        Log.d("onLocationChanged", "Exit");

    }


    // queries the events near the map center and lists them on the map and in the card list
    protected void loadPlaces(String type) {

        Log.d("onLocationChanged", "loadPlaces called");
        // Fresh lists replace the previous ones; the next onGeoQueryReady builds a new adapter
        // over the new eventItems.
        geoResults = new ArrayList<>();
        eventItems = new ArrayList<>();
        eventDetails = new ArrayList<>();
        eventKeys = new ArrayList<>();
        if (isNetworkAvailable()) {
            // Clearing the map removes the old markers, matching the empty eventMarkers list
            // created below.
            map.clear();
            // The query is centred on the camera target, not on the device's position.
            LatLng center = map.getCameraPosition().target;

            GeoFire geoFire = new GeoFire(eventsGeoRef);


            eventMarkers = new ArrayList<>();
            LatLngBounds mapView = map.getProjection().getVisibleRegion().latLngBounds;
            // Halves the visible diagonal and divides by 1000, giving kilometres for GeoFire when
            // the distance is in metres; a 6000 diagonal gives a radius of 3.
            double radius = DistanceUtils.distanceMeters(mapView.northeast, mapView.southwest) / 2000;

            // Radius is capped at 10, and a negative value is also set to 10; a 30000 diagonal
            // gives 15, which becomes 10.
            if (radius >= 10 || radius < 0) {
                radius = 10;
            }


            // Detaching first keeps the old query from adding keys to the new geoResults, since
            // its listener writes to the field.
            if (geoQuery != null) {
                geoQuery.removeAllListeners();
            }
            // The radius query is opened around the camera target.
            geoQuery = geoFire.queryAtLocation(new GeoLocation(center.latitude, center.longitude), radius);
            geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                @Override
                public void onKeyEntered(String key, GeoLocation location) {
                    // Keys are only collected here; their records are read in onGeoQueryReady.
                    GeoPoint p = new GeoPoint();
                    p.key = key;
                    p.lat = location.latitude;
                    p.lon = location.longitude;

                    geoResults.add(p);

                }

                @Override
                public void onKeyMoved(String key, GeoLocation location) {

                }

                @Override
                public void onKeyExited(String key) {

                }

                @Override
                public void onGeoQueryReady() {


                    // Each ready callback sets a new adapter over the current eventItems, so the
                    // list starts empty and fills as each addEvent read returns.
                    eventAdapter = new PersonCardAdapter(eventItems, getActivity(), new PersonCardAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Log.v("Evento", position + "");

                            try {

                                // The position indexes eventMarkers, eventDetails and eventKeys,
                                // which addEvent appends together, so all three describe the same
                                // event.
                                Marker m = eventMarkers.get(position);
                                map.moveCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
                                m.showInfoWindow();

                                Event nearby = eventDetails.get(position);
                                String key = eventKeys.get(position);
                                Intent i = new Intent(getActivity(), ShowEventActivity.class);
                                // Event fields travel as extras to ShowEventActivity; the
                                // coordinates come from the marker rather than from the record.
                                Bundle bundle = new Bundle();
                                bundle.putLong("dataini", nearby.dataini);
                                bundle.putLong("datafim", nearby.datafim);
                                bundle.putString("key", key);
                                bundle.putString("desc", nearby.desc);
                                bundle.putString("nome", nearby.nome);
                                bundle.putString("endereco", nearby.endereco);
                                bundle.putString("igreja", nearby.place_name);
                                bundle.putString("url_image", nearby.url_image);
                                bundle.putString("uid", nearby.uid);
                                bundle.putString("place_id", nearby.place_id);
                                bundle.putDouble("latitude", m.getPosition().latitude);
                                bundle.putDouble("longitude", m.getPosition().longitude);
                                bundle.putInt("freq",nearby.freq);

                                i.putExtras(bundle);
                                startActivity(i);
                            } catch (Exception e) {
                                // Any failure in the lookup or launch is only logged, and the tap
                                // does nothing else.
                                Log.v("Evento: ", e.getMessage());

                            }
                        }
                    });

                    eventList.setAdapter(eventAdapter);

                    // One asynchronous read per key; answers can arrive in any order, so list
                    // order follows arrival, not j.
                    for (int j = 0; j < geoResults.size(); j++) {

                        addEvent(j, geoResults.get(j).key, geoResults.get(j).lat, geoResults.get(j).lon, eventAdapter);
                    }
                    // Visibility follows the raw key count, set before any record has been read or
                    // filtered.
                    if (geoResults.size() > 0) {
                        noDataView.setVisibility(View.INVISIBLE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }

                }

                // Reads the record under eventos/key once and, if it is weekly or recent, appends
                // it to all four lists and adds a red marker; i only appears in the log.
                void addEvent(int i, final String key, final double lat, final double lon, final PersonCardAdapter personAdapter) {

                    rootRef.child("eventos").child(key)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {

                                    Event event = snapshot.getValue(Event.class);
                                    // Keys with no record are skipped, so the lists can end up
                                    // shorter than geoResults.
                                    if (event == null) {
                                        return;
                                    }
                                    // Cálculo da data ideil para eventos semanais
                                    String strStartTime;
                                    // For weekly events (freq 1) the shown start is the next day
                                    // with the start's weekday, at the start's hour and minute.
                                    if(event.freq==1){
                                        Date dateIni = new Date(event.dataini);
                                        Date dateEnd = new Date(event.datafim);
                                        Calendar c = Calendar.getInstance(); // today
                                        int todayDOW = c.get(Calendar.DAY_OF_WEEK); // day of week
                                        Calendar d = Calendar.getInstance();
                                        d.setTime(dateIni);
                                        int dateIniDOW = d.get(Calendar.DAY_OF_WEEK); // day of week

                                        int delta;

                                        // Days ahead to that weekday, from 0 to 6. For example,
                                        // today Tuesday (3) and event Monday (2) give 7 - 1 = 6;
                                        // today Monday (2) and event Thursday (5) give 3; the same
                                        // weekday gives 0, meaning today.
                                        if ( todayDOW <= dateIniDOW )
                                            delta = dateIniDOW - todayDOW;
                                        else {
                                            delta = todayDOW - dateIniDOW;
                                            delta = 7 - delta;
                                        }
                                        // The calendar moves forward by delta days, and its time
                                        // is then set from the stored start.
                                        c.add(Calendar.DAY_OF_MONTH, delta );
                                        c.set(Calendar.MINUTE, d.get(Calendar.MINUTE));
                                        c.set(Calendar.HOUR_OF_DAY, d.get(Calendar.HOUR_OF_DAY));
                                        c.setTimeZone(d.getTimeZone());
                                        // The month is added to the day when the date is outside
                                        // the current month, for example a weekly date that lands
                                        // next month.
                                        SimpleDateFormat sdfini = new SimpleDateFormat("dd EEE | HH'h'mm", Locale.getDefault());
                                        if (!AppUtils.isSameMonth(new Date(), c.getTime()))
                                            sdfini = new SimpleDateFormat("dd/MMM EEE | HH'h'mm", Locale.getDefault());
                                        // The end shows only its time of day, taken from the
                                        // stored end without shifting it like the start.
                                        SimpleDateFormat sdfend = new SimpleDateFormat(" - HH'h'mm", Locale.getDefault());
                                        strStartTime = sdfini.format(c.getTime()) + sdfend.format(dateEnd);
                                    }else{
                                        Date dateIni = new Date(event.dataini);
                                        Date dateEnd = new Date(event.datafim);
                                        SimpleDateFormat sdfini = new SimpleDateFormat("dd EEE | HH'h'mm", Locale.getDefault());
                                        if (!AppUtils.isSameMonth(new Date(), dateIni))
                                            sdfini = new SimpleDateFormat("dd/MMM EEE | HH'h'mm", Locale.getDefault());
                                        SimpleDateFormat sdfend = new SimpleDateFormat(" - HH'h'mm", Locale.getDefault());
                                        // One-off events that end on another day also show the
                                        // end's day. The month form of the end follows the start's
                                        // month, not the end's.
                                        if (!AppUtils.isSameDay(dateIni, dateEnd)) {
                                            sdfend = new SimpleDateFormat(" - dd EEE | HH'h'mm", Locale.getDefault());
                                            if (!AppUtils.isSameMonth(new Date(), dateIni))
                                                sdfend = new SimpleDateFormat(" - dd/MMM EEE | HH'h'mm", Locale.getDefault());
                                        }
                                        strStartTime = sdfini.format(dateIni) + sdfend.format(dateEnd);
                                    }



                                    // The cut-off is now minus 12 hours, because 12 * 3600000 ms
                                    // is 12 hours.
                                    Long twelvehours = (Calendar.getInstance().getTimeInMillis()) - (12 * 3600000);

                                    // One-off events that started more than 12 hours ago are
                                    // dropped, while weekly ones always pass.
                                    if ((event.dataini >= twelvehours) || (event.freq==1)) {
                                        Log.v("Evento", i + " E");
                                        eventItems.add(new Member(event.nome, strStartTime, R.drawable.ic_event_black_24dp, event.place_name, event.endereco));
                                        // A copy of the record's fields is kept so a card tap can
                                        // hand them to ShowEventActivity.
                                        eventDetails.add(new Event(event.nome, event.desc, event.uid, event.endereco, event.dataini, event.datafim, event.place_name, event.url_image, event.place_id, event.freq));
                                        eventKeys.add(key);

                                        MarkerOptions markerOptions = new MarkerOptions();
                                        LatLng latLng = new LatLng(lat, lon);
                                        markerOptions.position(latLng);
                                        markerOptions.title(event.nome);
                                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                        Marker marker = map.addMarker(markerOptions);
                                        eventMarkers.add(marker);
                                        // Each accepted event refreshes the whole adapter.
                                        personAdapter.notifyDataSetChanged();
                                    }
                                }

                                // A cancelled read adds nothing and reports nothing, so that event
                                // is simply missing.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });

                }

                @Override
                public void onGeoQueryError(DatabaseError error) {
                    // On a query error the no-data view is shown and the message is toasted; the
                    // lists stay empty.
                    noDataView.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });


        } else {
            // Offline, only a snackbar appears, and the map keeps its earlier markers; the catch
            // covers a fragment without a view.
            try {
                Snackbar.make(requireView(), getString(R.string.cannot_buy), Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {
            }

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them param1 and param2 stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public void onCameraMove() {

        Log.d("onLocationChanged", "The camera is moving.");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        backupManager = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The mode defaults to 0, which keeps the activity's current theme.
        mode = prefs.getInt("modo", 0);

        // The theme is applied to the activity before inflation so the layout picks it up.
        if (mode >= 1) {
            getActivity().setTheme(AppUtils.themeForMode(mode, false));
        }
        // A view left from an earlier call is removed from its parent before a new one is
        // inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            // An inflation error is swallowed, leaving rootView as before; if it is null, the
            // lookups below throw into the outer catch.
            rootView = inflater.inflate(R.layout.fragment_eventos_mapa, container, false);
        } catch (InflateException e) {
        }
        Log.v("Mapa", "Eventos");
        try {

            // check if permission is given

            if (Build.VERSION.SDK_INT >= 23) {
                // Permission is requested up front; the answer arrives in
                // onRequestPermissionsResult.
                checkLocationPermission();
            }


            // verifica o play services
            if (!checkPlayServices()) {
                Log.d("onCreate", "Finishing test case since Google Play Services are not available");
            } else {
                Log.d("onCreate", "Google Play Services available.");
            }

            // Inicializa as listas de informações que serão obtidas...
            geoResults = new ArrayList<>();
            // The lists start empty, so a card tap or callback before the first query finds lists
            // and not null.
            eventItems = new ArrayList<>();
            eventDetails = new ArrayList<>();
            eventKeys = new ArrayList<>();

            noDataView = (TextView) rootView.findViewById(R.id.nodata);
            // rootRef is used to read event records, and eventsGeoRef holds the GeoFire index that
            // loadPlaces queries.
            rootRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
            eventsGeoRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("/eventos/geofire");
            churchesGeoRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("/igrejas/geofire");


            // The map is a child fragment inside this layout, so it is found through the child
            // fragment manager.
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            try {
                // The map's lifecycle is driven by hand from here; a failing onCreate only shows a
                // toast.
                mapFragment.onCreate(savedInstanceState);
            }catch (Exception e){
                Toast.makeText(getActivity(), "Google Maps problem", Toast.LENGTH_SHORT).show();

            }
            mapFragment.onResume();

            try {
                // Prepares the Maps classes, such as BitmapDescriptorFactory, before any marker is
                // built.
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The map is delivered later to onMapReady on this fragment.
            mapFragment.getMapAsync(this);


        } catch (Exception e) {
        }
        // rootView is returned even after a swallowed failure, so it can be null after a failed
        // first inflation.
        return rootView;


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops GeoFire callbacks, disconnects the location client and forwards destruction to the
        // map fragment.
        if (geoQuery != null) {
            geoQuery.removeAllListeners();
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
        try {
            if (mapFragment != null) {
                mapFragment.onDestroy();
            }
        } catch (Exception e) {
            // PROBLEMA
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void onConnected(Bundle dataBundle) {

        Log.d("onLocationChanged", "Connectei");

        // Updates are requested every 10 s and at most every 5 s, at balanced power. Any failure
        // is swallowed, leaving the client connected without updates.
        try {
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        /*
        Verify for permission
        Use by requestLocationUpdates() function
         */
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                //location update
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

                Log.d("onLocationChanged", "Connectei 2");
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onConnectionSuspended(int num){}

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes low-memory to the map fragment, which is not managed by the framework here.
        try {
            if (mapFragment != null) {
                mapFragment.onLowMemory();
            }
        } catch (Exception e) {
            // PROBLEMA
        }
    }

    /**
     * Synchronized on this fragment so two threads cannot build clients at once; connect() answers
     * through onConnected or onConnectionFailed.
     */
    protected synchronized void buildApiClient() {
        // cria o api client
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    //Check Location Permission for Marshmallow and Above Devices
    public boolean checkLocationPermission() {
        // Both rationale branches send the same request with code 99. False means a request was
        // sent and its answer comes later in onRequestPermissionsResult.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Request the permission
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            } else {
                // Request the permission
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once the user grants location, the map starts as it does when permission was already
        // given. Before the map is ready, onMapReady starts it itself.
        if (requestCode == 99 && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && map != null) {
            onMapReady(map);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns false on any exception, for example when the fragment has no activity.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as available.
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the map fragment and removes location updates; onResume resumes only the map
        // fragment.
        try {
            if (mapFragment != null) {
                mapFragment.onPause();
            }
        } catch (Exception e) {
            // PROBLEMA
        }

        try {
            // remove location updates
            if (apiClient != null) {

                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
        } catch (Exception e) {
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mapFragment != null) {
                mapFragment.onResume();
            }
        } catch (Exception e) {
            // PROBLEMA
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Logs the reason the camera started moving and does nothing else.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            Log.d("onLocationChanged", "The user gestured on the map.");
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            Log.d("onLocationChanged", "The user tapped something on the map.");
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            Log.d("onLocationChanged", "The app moved the camera.");
        }

    }


    @Override
    public void onCameraIdle() {
        // Any failure here is swallowed and skips the reload.
        try {


            LatLng center = map.getCameraPosition().target;
            LatLngBounds mapp = map.getProjection().getVisibleRegion().latLngBounds;
            double diagonal = DistanceUtils.distanceMeters(mapp.northeast, mapp.southwest);

            // reload only after the center moved a quarter of the visible diagonal
            double distance = DistanceUtils.distanceMeters(center, lastCenter);
            // For example, with an 8000 m diagonal, a move of 2000 m or more reloads.
            if (distance >= diagonal / 4.0) {
                loadPlaces(placeType);
                // lastCenter changes only on a reload, so small moves add up until together they
                // pass the threshold.
                lastCenter = center;
                if (eventAdapter != null) {
                    if (eventAdapter.getItemCount() > 0) {
                        noDataView.setVisibility(View.INVISIBLE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            }
            Log.d("onLocationChanged", "Parei o movimento: " + center.latitude);
        }catch (Exception e){

        }

    }


    @Override
    public void onCameraMoveCanceled() {
        Log.d("onLocationChanged", "Camera movement canceled.");
    }

    /**
     * Empty callback interface; only the listener field refers to it, and onDetach clears that
     * field.
     */
    public interface EventsMapListener {
    }

}
