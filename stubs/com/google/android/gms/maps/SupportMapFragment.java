// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK): a fragment with an empty view in place of the
// map tiles; getMapAsync hands the callback this fragment's GoogleMap on the main thread.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public SupportMapFragment() { }

    public static SupportMapFragment newInstance() { return new SupportMapFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) {
                View view = getView();
                map = new GoogleMap(view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0);
            }
            callback.onMapReady(map);
        });
    }
}
