/*
 * Shows registered churches near the device on a Google map and in a list below it, with locations
 * read from a Firebase GeoFire index and details read from Firebase. onCreateView inflates the
 * layout, sets up the database references and asks for the map; onMapReady wires the camera
 * listeners and starts a location client, but only once fine location is granted. onConnected asks
 * for location updates, and the first fix in onLocationChanged centers the camera, calls
 * loadPlaces and stops further updates. After that, onCameraIdle calls loadPlaces again whenever
 * the map center has moved far enough. loadPlaces runs a radius query, and each key it finds leads
 * to a details fetch that adds a marker and a list row together.
 */
package app.ui.map;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

import app.cards.PersonCardAdapter;
import app.bible.model.Event;
import app.bible.model.GeoPoint;
import app.bible.model.Member;
import app.bible.model.PlaceDetails;
import app.bible.ui.AppUtils;
import app.nearby.DistanceUtils;

import com.pelnevio.bibleoffline_pt_mulher.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraIdleListener;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveCanceledListener;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveListener;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import com.firebase.geofire.GeoLocation;

import java.util.ArrayList;
import java.util.List;

/**Mapa das igrejas cadastradas e eventos*/
public class ChurchMapFragment extends Fragment 
implements
		OnMapReadyCallback,
		ConnectionCallbacks,
		OnConnectionFailedListener,
		OnCameraIdleListener,
		OnCameraMoveStartedListener,
		OnCameraMoveListener,
		OnCameraMoveCanceledListener,
		LocationListener{
	/** Chaves adequadas no Bundle de argumentos para os construtores de fragmentos. */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Request code passed to requestPermissions and checked again in onRequestPermissionsResult to
	 * tell the location request apart from others.
	 */
	private static final int PERMISSION_REQUEST_LOCATION = 99;
	private SharedPreferences prefs;
	private Editor prefsEditor;
	private BackupManager backupManager;
	/**
	 * Read from the "modo" preference in onCreateView; a value of 1 or more picks a theme through
	 * AppUtils.themeForMode.
	 */
	Integer mode;	
	SupportMapFragment mapFragment;
	private com.google.firebase.database.DatabaseReference databaseRef;
	private com.google.firebase.database.DatabaseReference geoFireRef;
	private com.google.firebase.database.DatabaseReference churchRef;
	com.firebase.geofire.GeoQuery geoQuery;
	/**
	 * Keys and coordinates found by the current GeoFire query, filled by onKeyEntered and read in
	 * onGeoQueryReady; each loadPlaces call replaces it.
	 */
	ArrayList<GeoPoint> geoItems;
	GoogleApiClient apiClient;
	LocationRequest locationRequest;
	/**
	 * Map center at the last load, set first by onLocationChanged and then by onCameraIdle, which
	 * measures the camera's movement from this point.
	 */
	LatLng lastLatLng;
	private String param1;
	private String param2;
	private MapCallback callback;
	View rootView;
	private GoogleMap googleMap;
	double latitude,longitude;
	Marker currentMarker;
	PersonCardAdapter adapter;
	TextView noDataText;
	Location lastLocation;
	private RecyclerView recyclerView;
	/**
	 * Rows shown in the list; filled in the same details callback that adds to markers, so a row's
	 * index normally matches its marker's index.
	 */
	private List<Member> places;
	/**
	 * Markers for the current result set; loadPlaces removes them from the map before replacing
	 * the list.
	 */
	private List<Marker> markers;
	ImageButton restaurantButton;
	private int searchRadius = 1000;
	private String placeType = "church";
	/**
	 * Event records built from each loaded church, kept in arrival order beside places and
	 * placeKeys.
	 */
	private List<Event> placeDetails;
	private List<String> placeKeys;
	public interface MapCallback {
	}
	private static final String TAG = "onLocationChanged";
	/**
	 * Returns true only when Play services report SUCCESS. For an error the user can fix, it also
	 * shows the platform's resolution dialog first; onCreateView only logs the result.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPi = GoogleApiAvailability.getInstance();
		int result = googleAPi.isGooglePlayServicesAvailable(getActivity());
		if(result != ConnectionResult.SUCCESS) {
			if(googleAPi.isUserResolvableError(result)) {
				googleAPi.getErrorDialog(getActivity(),result,0).show();
			}
			return false;
		}
		return true;
	}
	/**
	 * The two strings go into the arguments Bundle rather than fields, so they are restored with
	 * the fragment; onCreate reads them back.
	 */
	public static ChurchMapFragment newInstance(String param1, String param2) {
		ChurchMapFragment fragment = new ChurchMapFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}
	public ChurchMapFragment() {
		/** Não é permitido definir parâmetros aqui. */
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Pedir as permissões se o Android versão 6 ou superior.
		if (Build.VERSION.SDK_INT >= 23) {
			int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
			// Verificar se a permissão já foi dada
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				buildApiClient();
				this.googleMap.setOnCameraIdleListener(this);
				this.googleMap.setOnCameraMoveStartedListener(this);
				this.googleMap.setOnCameraMoveListener(this);
				this.googleMap.setOnCameraMoveCanceledListener(this);
				// agora podemos trabalhar com o mapa.
				this.googleMap.setMyLocationEnabled(true);
			}else{
				//chama o Check Permission que vai mostrar a janela para permissão.
				checkLocationPermission();
			}
		}else{
			buildApiClient();
			this.googleMap.setOnCameraIdleListener(this);
			this.googleMap.setOnCameraMoveStartedListener(this);
			this.googleMap.setOnCameraMoveListener(this);
			this.googleMap.setOnCameraMoveCanceledListener(this);
			this.googleMap.setMyLocationEnabled(true);
		}
		// The list and the search button are set up whatever the permission outcome, so a tap can
		// still search around the current camera target without a location fix.
		recyclerView = (RecyclerView)rootView.findViewById(R.id.rv);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		restaurantButton = (ImageButton)rootView.findViewById(R.id.btnRestaurant);
		restaurantButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				loadPlaces(placeType);
			}
		});
	}
	/**
	 * connect() returns at once; the result arrives later in onConnected or onConnectionFailed,
	 * and onConnected is where location updates are requested.
	 */
	protected synchronized void buildApiClient() {
		apiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		apiClient.connect();
	}

	// Verifica se o aparelho tem acesso a internet
	public boolean isNetworkAvailable() {
		// Any exception, such as getActivity returning null after detach, is swallowed and the
		// method reports no network.
		try {
			ConnectivityManager connMgr = (ConnectivityManager)getActivity().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnectedOrConnecting())
				return true;
		}catch(Exception ignored){}
		return false;
	}
	protected void loadPlaces(String type) {
		Log.d(TAG,"loadPlaces called");
		// All four result lists are reset before the network check, so an offline call also starts
		// from empty lists.
		geoItems =  new ArrayList<>();
		places = new ArrayList<>();
		placeDetails =  new ArrayList<>();
		placeKeys =  new ArrayList<>();
		if (isNetworkAvailable()) {
			if (markers != null)
				for (Marker m : markers)
					m.remove();
			LatLng myLoc = googleMap.getCameraPosition().target;
			com.firebase.geofire.GeoFire geoFire = new com.firebase.geofire.GeoFire(geoFireRef);
			markers = new ArrayList<>();
			LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
			// Half the visible diagonal, turned from meters to kilometers for GeoFire: a diagonal
			// of 8000 m gives 8000 / 2000 = 4 km of radius. The value is capped at 10 km, so a
			// 30000 m diagonal (15 km) becomes 10.
			double distance = DistanceUtils.distanceMeters(bounds.northeast, bounds.southwest) / 2000;
			if (distance > 10 || distance < 0) {
				distance = 10;
			}
			// Detaching the old query stops its late callbacks from adding keys to the fresh
			// geoItems list.
			if (geoQuery != null)
				geoQuery.removeAllListeners();
			geoQuery = geoFire.queryAtLocation(new GeoLocation(myLoc.latitude, myLoc.longitude), distance);
			// GeoFire calls onKeyEntered for each key inside the radius, then onGeoQueryReady once
			// the initial data has been loaded.
			geoQuery.addGeoQueryEventListener(new com.firebase.geofire.GeoQueryEventListener() {

				@Override
				public void onKeyEntered(String key, GeoLocation location) {
					GeoPoint newPoint = new GeoPoint();
					newPoint.key = key;
					newPoint.lat = location.latitude;
					newPoint.lon = location.longitude;
					geoItems.add(newPoint);
				}

				@Override
				public void onGeoQueryReady() {
					// The adapter wraps places while it is still empty; rows appear as each
					// addChurch fetch returns and calls notifyDataSetChanged. The no-data text
					// depends on the number of keys found, not on how many details loaded.
					adapter = new PersonCardAdapter(places, getActivity(), new PersonCardAdapter.ItemClickListener() {
						@Override
						public void onItemClick(View view, int position) {
							Log.v("Evento", position + "");
							try {
								// The tapped row's index is used as a marker index. An index with
								// no marker throws, and the exception is only logged.
								Marker marker = markers.get(position);
								googleMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
								marker.showInfoWindow();
							} catch (Exception e) {
								Log.v("Evento: ", e.getMessage());
							}

						}
					});
					recyclerView.setAdapter(adapter);
					for (int x = 0; x < geoItems.size(); x++) {
						addChurch(x, geoItems.get(x).key, geoItems.get(x).lat, geoItems.get(x).lon, adapter);

					}
					if (geoItems.size() <= 0) {
						noDataText.setVisibility(View.VISIBLE);
					} else {
						noDataText.setVisibility(View.INVISIBLE);
					}
				}

				public void addChurch(final int position, final String key, final double lat, final double lon, final PersonCardAdapter adpter) {
					// Details live under igrejas/<key>, alongside the GeoFire index at
					// igrejas/geofire, and are read once with no live listener.
					databaseRef.child("igrejas").child(key).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
						@Override
						public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
							// If the node has no data, details is null and the next line throws;
							// the catch logs it and nothing is added for that key.
							PlaceDetails details = dataSnapshot.getValue(PlaceDetails.class);
							try {
								Log.v("Evento", details.toString());
								places.add(new Member(details.place_name, "", R.drawable.ic_event_black_24dp, "", details.place_adress));
								// Start and end times are 0 and the name fills two fields, since
								// PlaceDetails carries no date.
								placeDetails.add(new Event(details.place_name, details.place_locale, details.place_id, details.place_adress, 0L, 0L, details.place_name, details.place_web, details.place_id, Integer.valueOf(1)));
								// Adicionando no Mapa
								placeKeys.add(key);
								MarkerOptions mo = new MarkerOptions();
								mo.position(new LatLng(lat, lon));
								mo.title(details.place_name);
								// Hue 0 is red, which sets church markers apart from the magenta
								// current-position marker.
								mo.icon(BitmapDescriptorFactory.defaultMarker(0));
								Marker m = googleMap.addMarker(mo);
								markers.add(m);
								// atualiza a lista
								adpter.notifyDataSetChanged();
							} catch (Exception e) {
								Log.v("Evento", e.getLocalizedMessage());
							}
						}

						@Override
						public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {}
					});
				}

				@Override
				public void onKeyMoved(String key, GeoLocation location) {
					;
				}

				@Override
				public void onGeoQueryError(com.google.firebase.database.DatabaseError error) {
					;
				}

				@Override
				public void onKeyExited(String key) {

				}
			});
		} else {
			try {
				// Shown when loadPlaces finds no network; requireView throws if the fragment has
				// no view, and that is swallowed.
				Snackbar.make(requireView(), getString(R.string.cannot_buy), Snackbar.LENGTH_LONG).show();
			}catch(Exception ignored){}
		}
	}
	// Chamado quando o fragmento é associado ao contexto.
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			param1 = getArguments().getString(ARG_PARAM1);
			param2 = getArguments().getString(ARG_PARAM2);
		}
	}
	
	/** Criar o mapa */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		backupManager = new BackupManager(getActivity());
		//SharedPreferences
		prefs = getActivity().getSharedPreferences("Options", 0);
		prefsEditor = prefs.edit();
		mode = prefs.getInt("modo", 0);
		//Modo escolhido anteriormente
		if (mode>=1) {
			// Always false here, so themeForMode is asked only for the light variant of the mode.
			Boolean isDark=false;
			getActivity().setTheme(AppUtils.themeForMode(mode, isDark));
		}
		// A view kept from an earlier pass is detached from its old parent. If inflation then
		// throws, this detached view is what gets returned.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		
		try {
			// Inflar o layout para este fragmento
			rootView = inflater.inflate(R.layout.fragment_geo_church, container, false);
		} catch (InflateException ignored) {	}
		Log.v("Mapa","Eventos");
		try {
			// Asking this early lets the dialog show while the map loads; onMapReady checks
			// permission again before it uses location.
			if (Build.VERSION.SDK_INT >= 23) {
				checkLocationPermission();
			}
			if(checkPlayServices()){
				Log.d("onCreate","Google Play Services available.");
			}else{
				Log.d("onCreate","Finishing test case since Google Play Services are not available");
			}
			geoItems = new ArrayList<>();
			places = new ArrayList<>();
			placeDetails =  new ArrayList<>();
			placeKeys =  new ArrayList<>();
			// If inflation failed, rootView is null and this throws. The outer catch swallows it,
			// and the method returns null.
			noDataText = (TextView)rootView.findViewById(R.id.nodata);
			databaseRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
			geoFireRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("/igrejas/geofire");
			churchRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("/igrejas/geofire");
			// The map is a child fragment declared in the layout; its lifecycle calls are
			// forwarded by hand here and in onPause, onResume, onLowMemory and onDestroy.
			mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
			try {
				mapFragment.onCreate(savedInstanceState);
			}catch(Exception e){
				Toast.makeText(getActivity(),"Google Maps problem",Toast.LENGTH_SHORT).show();
			}
			mapFragment.onResume();
			try {
				MapsInitializer.initialize(getActivity().getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Leads to onMapReady once the map is ready.
			mapFragment.getMapAsync(this);
		} catch(Exception ignored) { }
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if(mapFragment!=null)
				mapFragment.onDestroy();
		}catch(Exception ignored){}
		// Removing query listeners and disconnecting the client keeps callbacks from reaching the
		// fragment after it is destroyed.
		if (geoQuery != null)
			geoQuery.removeAllListeners();
		if (apiClient != null)
			apiClient.disconnect();
	}
	@Override
	public void onDetach() {
		super.onDetach();
		callback = null;
	}
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "Connectei");
		try {
			// 10 s normal interval, 5 s fastest and balanced power accuracy; in practice only the
			// first fix is used, because onLocationChanged unsubscribes.
			locationRequest = LocationRequest.create();
			locationRequest.setInterval(10000);
			locationRequest.setFastestInterval(5000);
			locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			// Checked again because requestLocationUpdates needs the permission at call time;
			// without it no updates start and no map centering or search runs.
			int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
				Log.d(TAG, "Connectei 2");
			}
		}catch(Exception ignored){}
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			if (mapFragment != null)
				mapFragment.onLowMemory();
		}catch(Exception ignored){}
	}
	@Override
	public void onLocationChanged(Location location) {
		Log.d(TAG,"entered");
		// Replaces the previous current-position marker, so only one magenta marker is ever on the
		// map.
		lastLocation = location;
		if (currentMarker != null) {
			currentMarker.remove();
		}
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		lastLatLng = latLng;
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		markerOptions.title("Current Position");
		markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
		currentMarker = googleMap.addMarker(markerOptions);
		// moveCamera takes effect at once, so loadPlaces sees the new center. The zoom to 12 is
		// animated, so the visible bounds used for the radius may still be the ones from before
		// the zoom.
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(12));
		loadPlaces(placeType);
		Log.d(TAG, String.format("latitude:%.3f longitude:%.3f",latitude,longitude));
		// Unsubscribing after the first fix makes this a one-shot handler; later searches come
		// from camera movement or the button.
		if(apiClient!=null){
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			Log.d(TAG, "Removing Location Updates");
		}
		Log.d(TAG, "Exit");
	}
	@Override
	public void onConnectionSuspended(int i) {
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}
	@Override
	public void onCameraIdle() {
		try {
			LatLng myLoc = googleMap.getCameraPosition().target;
			LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
			// Reload threshold is a quarter of the visible diagonal: with an 8000 m diagonal, the
			// center must move at least 2000 m from lastLatLng.
			double distance = DistanceUtils.distanceMeters(bounds.northeast, bounds.southwest) / 4;
			//Para não ficar a carregar ao mudar pequenas coisas
			if (DistanceUtils.distanceMeters(myLoc, lastLatLng) >= distance) {
				loadPlaces(placeType);
				lastLatLng = myLoc;
				// loadPlaces completes asynchronously, so this adapter is still the one from the
				// previous query and the text reflects the earlier results.
				if (adapter != null) {
					if (adapter.getItemCount() <= 0) {
						noDataText.setVisibility(View.VISIBLE);
					} else {
						noDataText.setVisibility(View.INVISIBLE);
					}
				}
			}
			Log.d(TAG, "Parei o movimento: " + myLoc.latitude);
		}catch (Exception e) {
		}
	}
	@Override
	public void onCameraMoveStarted(int reason) {
		if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
			Log.d(TAG,"The user gestured on the map.");
		} else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
			Log.d(TAG,"The user tapped something on the map.");
		} else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
			Log.d(TAG,"The app moved the camera.");
		}
	}
	@Override
	public void onCameraMove() {
		Log.d(TAG,"The camera is moving.");
	}
	@Override
	public void onCameraMoveCanceled() {
		Log.d(TAG,"Camera movement canceled.");
	}
	@Override
	public void onPause() {
		super.onPause();
		try {
			if(mapFragment!=null)
				mapFragment.onPause();
		}catch(Exception ignored){}
		// Stops location updates while paused; nothing in onResume requests them again.
		try {
			if(apiClient!=null)
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		}catch(Exception ignored){}
	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			if(mapFragment!=null)
				mapFragment.onResume();
		}catch(Exception ignored){}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Once the user grants location, the map starts as it does when permission was already
		// given. Before the map is ready, onMapReady starts it itself.
		if (requestCode == PERMISSION_REQUEST_LOCATION && grantResults.length == 1
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED && googleMap != null) {
			onMapReady(googleMap);
		} else {
			// Other request codes, denials, and results that arrive before the map exists go to
			// the default handling.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Returns true only when fine location is already granted. Otherwise it starts a request whose
	 * answer comes to onRequestPermissionsResult and returns false. Both branches send the same
	 * request, so no separate rationale is shown.
	 */
	public boolean checkLocationPermission() {
		if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(),
				android.Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED)
		{
			if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
					android.Manifest.permission.ACCESS_FINE_LOCATION)) {
				requestPermissions(
						new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
						PERMISSION_REQUEST_LOCATION);
			}else{
				requestPermissions(
						new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
						PERMISSION_REQUEST_LOCATION);
			}
			return false;
		}else{
			return true;
		}
	}

}
