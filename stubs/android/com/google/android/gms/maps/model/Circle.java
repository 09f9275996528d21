// Stand-in for Google Play services' Circle (play-services-maps is not on this host): a circle drawn on
// the map, kept as its centre and radius in metres.
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }
}
