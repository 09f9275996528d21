package com.ellavel.user.network.eventbus

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions

/**
 * Route of the route_api call: result is -1 when a route was found and 0 when none was.
 */
class IntentServiceRouteResult(
    val result: Int,
    val resultValue: PolylineOptions,
    val wayPoints: LatLngBounds.Builder,
    val routeLatLngArray: ArrayList<LatLng>
)
