// Stand-in for Google Play services' LocationCallback (Play services is not on this host).
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
