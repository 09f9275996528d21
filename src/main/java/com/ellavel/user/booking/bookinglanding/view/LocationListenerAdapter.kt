/*
 * Wraps a Location-taking function as an Urban Airship LocationListener, passing each location
 * update to it.
 */
package com.ellavel.user.booking.bookinglanding.view

import android.location.Location
import com.urbanairship.location.LocationListener

private class LocationListenerAdapter(
    private val function: (Location) -> Unit
) : LocationListener {

    override fun onLocationChanged(location: Location) {
        function(location)
    }
}
