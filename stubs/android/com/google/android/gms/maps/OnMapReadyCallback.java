// Stand-in for Google Play services' OnMapReadyCallback (play-services-maps is not on this host).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
