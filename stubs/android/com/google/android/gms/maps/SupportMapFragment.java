// Stand-in for Google Play services' SupportMapFragment (no map renderer on this host): an androidx
// Fragment with an empty view that hands its one in-memory GoogleMap to each getMapAsync callback on the
// main thread, and draws the map's first frame after the first callback.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean loading = map == null;
            if (loading) map = new GoogleMap();
            callback.onMapReady(map);
            if (loading) map.scheduleFrame();
        });
    }
}
