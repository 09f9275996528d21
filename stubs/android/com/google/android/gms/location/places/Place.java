// Stand-in for Google Play services' legacy Places Place (play-services-places is not served): a place
// picked in the autocomplete screen.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    int TYPE_COUNTRY = 1005;

    CharSequence getName();

    LatLng getLatLng();
}
