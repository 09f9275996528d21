package com.ellavel.user.booking.bookinglanding.view

import android.location.Location
import android.util.Log
import com.urbanairship.UAirship
import com.urbanairship.location.LocationListener

/**
 * Implements both the Urban Airship listener and a plain function type, so either form can be
 * registered.
 */
class UairshipLocationupdateListener : LocationListener, (Location) -> Unit {

    /**
     * Called when the location changes; logs it and records it with Urban Airship analytics.
     */
    override fun onLocationChanged(location: Location) {
        Log.i("Location", "New user location $location")
        UAirship.shared().analytics.recordLocation(location);
    }

    /**
     * Records the location like onLocationChanged but writes no log line.
     */
    override fun invoke(location: Location) {
        UAirship.shared().analytics.recordLocation(location);
    }

}
