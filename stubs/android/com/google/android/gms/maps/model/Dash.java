// Stand-in for Google Play services' Dash (play-services-maps is not on this host): a drawn stretch of a
// polyline pattern, its length in pixels.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public final float length;

    public Dash(float length) {
        this.length = length;
    }
}
