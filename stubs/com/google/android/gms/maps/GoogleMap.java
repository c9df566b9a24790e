// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK). Draws no tiles: it keeps the markers, polylines,
// map type and camera position, and tells the camera listeners about each camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraIdleListener { void onCameraIdle(); }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener { void onCameraMove(); }

    public interface OnCameraMoveCanceledListener { void onCameraMoveCanceled(); }

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final int widthPx;
    private final int heightPx;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveCanceledListener moveCanceledListener;
    private OnMarkerClickListener markerClickListener;

    /** Made by SupportMapFragment for a view of the given size in pixels. */
    GoogleMap(int widthPx, int heightPx) {
        this.widthPx = widthPx > 0 ? widthPx : 256;
        this.heightPx = heightPx > 0 ? heightPx : 256;
    }

    public void setMapType(int type) { mapType = type; }

    /** Location needs the fused provider, which gives no fix here: the flag is kept, no dot is shown. */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) { idleListener = listener; }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { moveStartedListener = listener; }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) { moveListener = listener; }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) { moveCanceledListener = listener; }

    /**
     * Stored only: with no markers drawn, nothing ever calls this listener.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) { move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION); }

    /** Without a renderer the animation ends at once, at its end position. */
    public void animateCamera(CameraUpdate update) { move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION); }

    /**
     * All three listeners run inside moveCamera or animateCamera before the call returns, where
     * the SDK calls them later from the main loop; no gesture exists, so onCameraMoveCanceled and
     * REASON_GESTURE never occur.
     */
    private void move(CameraUpdate update, int reason) {
        if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(reason);
        camera = update.applyTo(camera);
        if (moveListener != null) moveListener.onCameraMove();
        if (idleListener != null) idleListener.onCameraIdle();
    }

    public CameraPosition getCameraPosition() { return camera; }

    /** The region a Web Mercator view of this size shows around the camera target at the camera zoom. */
    public Projection getProjection() {
        // Linear estimate around the target: at zoom 2 on a 256-pixel square at the equator,
        // degreesPerPx is 360/1024, so the view spans 45 degrees each way; the SDK reports the
        // actual Mercator corners instead.
        double degreesPerPx = 360.0 / (256.0 * Math.pow(2, camera.zoom));
        double halfLng = Math.min(180.0, degreesPerPx * widthPx / 2);
        double halfLat = Math.min(90.0, degreesPerPx * heightPx / 2 * Math.cos(Math.toRadians(camera.target.latitude)));
        LatLng southwest = new LatLng(camera.target.latitude - halfLat, camera.target.longitude - halfLng);
        LatLng northeast = new LatLng(camera.target.latitude + halfLat, camera.target.longitude + halfLng);
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }
}
