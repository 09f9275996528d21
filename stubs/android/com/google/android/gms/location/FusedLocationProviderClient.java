// Stand-in for Google Play services' FusedLocationProviderClient (Play services is not on this host):
// hands on to android.location.LocationManager, where the host sets the fix. The last location is the
// newest of the GPS and network providers' last known ones; updates come from the GPS provider for
// high accuracy, else from the network provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderClient {
    private static final Map<LocationCallback, android.location.LocationListener> listeners = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Fails, calling no success listener, without location permission. */
    public Task<Location> getLastLocation() {
        try {
            return new Task<>(lastLocation(locationManager), null);
        } catch (SecurityException e) {
            return new Task<>(null, e);
        }
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        android.location.LocationListener listener =
                location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        removeLocationUpdates(callback);
        listeners.put(callback, listener);
        requestUpdates(locationManager, request, listener, looper);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = listeners.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
    }

    static Location lastLocation(LocationManager locationManager) {
        Location newest = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest;
    }

    static void requestUpdates(LocationManager locationManager, LocationRequest request,
                               android.location.LocationListener listener, Looper looper) {
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (looper == null) looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener, looper);
    }
}
