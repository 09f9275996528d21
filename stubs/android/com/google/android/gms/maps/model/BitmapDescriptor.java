// Stand-in for Google Play services' BitmapDescriptor (play-services-maps is not on this host): the
// image of a marker, kept as given (a bitmap or a drawable resource id); nothing draws it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
