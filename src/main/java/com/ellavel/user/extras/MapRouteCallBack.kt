package com.ellavel.user.extras

import com.google.android.gms.maps.model.LatLng

/**
 * Interface to get Success/Failure Response.
 */
interface MapRouteCallBack{
    /**
     * onRouteSuccess receives the decoded points of every step in travel order, and onRouteFailure
     * receives a short reason text.
     */
    fun onRouteSuccess(polyLineCoordinates: ArrayList<LatLng>)
    fun onRouteFailure(errorMessage: String)
}
