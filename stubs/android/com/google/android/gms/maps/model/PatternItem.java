// Stand-in for Google Play services' PatternItem (play-services-maps is not on this host): one stroke
// of a polyline's dash pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
    PatternItem() {
    }
}
