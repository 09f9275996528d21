/*
 * Handles the route result for the tracking page's reroute task. On success it draws the route as
 * a black, 4-pixel dashed polyline on that page's map, replacing any earlier polyline. On failure
 * it logs the message and dismisses the page's loader.
 */
package com.ellavel.user.booking.tracking

import android.graphics.Color
import android.util.Log

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.ellavel.user.extras.DashedPolyLine
import com.ellavel.user.extras.MapRouteCallBack

// Route callback
class TrackingPageRerouteMapRouteCallback(private val asyntask: TrackingPage.RerouteAsyntask) : MapRouteCallBack {
    override fun onRouteSuccess(polyLineCoordinates: java.util.ArrayList<LatLng>) {
        asyntask.trackingPage.isRouteBuildSuccess = true
        // The old polyline is removed first, so only one route shows on the map.
        if (asyntask.trackingPage.polyLine != null) asyntask.trackingPage.polyLine!!.remove()
        val polyLineOption = PolylineOptions()
        polyLineOption.addAll(polyLineCoordinates)
        polyLineOption.width(4f)
        polyLineOption.color(Color.BLACK)
        polyLineOption.pattern(DashedPolyLine.PATTERN_POLYGON_ALPHA)
        // polyLine is set to null when there is no map, so the next success has no stale line to
        // remove.
        asyntask.trackingPage.polyLine = if (asyntask.trackingPage.mGoogleMap != null) asyntask.trackingPage.mGoogleMap!!.addPolyline(polyLineOption) else null
    }

    override fun onRouteFailure(errorMessage: String) {
        Log.e("mapRouteError", errorMessage)
        asyntask.trackingPage.isRouteBuildSuccess = true
        // The loader is dismissed only in the failure path of this callback.
        if (asyntask.trackingPage.mLoader != null) asyntask.trackingPage.mLoader!!.dismiss()
    }
}
