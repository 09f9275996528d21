// Stand-in for the AirLocation library (mumayank, 1.x API; not served): hands on to
// android.location.LocationManager, where the host sets the fix. On creation it calls onSuccess on the
// main thread with the newest last known GPS or network fix, or else with the first new fix. A missing
// location permission is asked for when the caller wants that, and the fix follows once the activity
// hands on the user's answer (onRequestPermissionsResult); otherwise, or when denied, onFailed. It shows
// no location-settings dialog, so switched-off location calls onFailed and onActivityResult has nothing
// to resume.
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
import android.content.Intent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class AirLocation(
    private val activity: Activity,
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

    companion object {
        const val REQUEST_PERMISSIONS = 1236
    }

    private val handler = Handler(Looper.getMainLooper())
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    init {
        if (permissions.none { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            if (shouldWeRequestPermissions) ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS)
            else handler.post { callbacks.onFailed(LocationFailedEnum.LocationPermissionNotGranted) }
        } else {
            locate()
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_PERMISSIONS) return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) locate()
        else callbacks.onFailed(LocationFailedEnum.LocationPermissionNotGranted)
    }

    private fun locate() {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { locationManager.isProviderEnabled(it) }
        if (providers.isEmpty()) {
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
