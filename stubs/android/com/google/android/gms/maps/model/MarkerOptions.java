// Stand-in for Google Play services' MarkerOptions (play-services-maps is not on this host).
package com.google.android.gms.maps.model;

/**
 * The default anchor (0.5, 1) matches the Maps SDK's, but a Marker built from these options keeps
 * only the position and rotation, so the icon and anchor have no effect.
 */
public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float rotation;
    float anchorU = 0.5f;
    float anchorV = 1.0f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
