// Stand-in for Google Play services' Gap (play-services-maps is not on this host): an empty stretch of a
// polyline pattern, its length in pixels.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public final float length;

    public Gap(float length) {
        this.length = length;
    }
}
