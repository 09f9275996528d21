// Stand-in for Google Play services' PolylineOptions (play-services-maps is not on this host).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The defaults match the Maps SDK's, but a Polyline built from these options copies only the
 * points, so the width, colour and pattern have no effect.
 */
public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width = 10f;
    int color = 0xff000000;
    List<PatternItem> pattern;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) this.points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions pattern(List<PatternItem> pattern) {
        this.pattern = pattern;
        return this;
    }
}
