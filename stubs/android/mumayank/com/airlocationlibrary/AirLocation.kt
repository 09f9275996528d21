// Stand-in for the AirLocation library (mumayank, 1.x API; not served): hands on to
// android.location.LocationManager, where the host sets the fix. On creation it calls onSuccess on the
// main thread with the newest last known GPS or network fix, or else with the first new fix; it asks the
// user nothing, so a missing location permission or switched-off location calls onFailed.
package mumayank.com.airlocationlibrary

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat

class AirLocation(
    activity: Activity,
    shouldWeRequestPermissions: Boolean,
    shouldWeRequestOptimization: Boolean,
    private val callbacks: Callbacks
) {
    interface Callbacks {
        fun onSuccess(location: Location)
        fun onFailed(locationFailedEnum: LocationFailedEnum)
    }

    enum class LocationFailedEnum {
        LocationPermissionNotGranted,
        LocationOff
    }

    private val handler = Handler(Looper.getMainLooper())

    init {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { locationManager.isProviderEnabled(it) }
        if (listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .none { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            handler.post { callbacks.onFailed(LocationFailedEnum.LocationPermissionNotGranted) }
        } else if (providers.isEmpty()) {
            handler.post { callbacks.onFailed(LocationFailedEnum.LocationOff) }
        } else {
            val last = providers.mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            if (last != null) {
                handler.post { callbacks.onSuccess(last) }
            } else {
                locationManager.requestLocationUpdates(providers[0], 0L, 0f, object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        locationManager.removeUpdates(this)
                        callbacks.onSuccess(location)
                    }
                }, Looper.getMainLooper())
            }
        }
    }
}
