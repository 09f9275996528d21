/*
 * Gson model for a ride-tracking response that nests Pickup, Drop, DriverProfile and a MapLocation
 * list under their JSON keys. Any missing key leaves its property null.
 */
package com.ellavel.user.booking.tracking.Modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TrackingDetailsResponse {
    @SerializedName("ride_id")
    @Expose
    var rideId: String? = null

    @SerializedName("ride_status")
    @Expose
    var rideStatus: String? = null

    @SerializedName("ride_type")
    @Expose
    var rideType: String? = null

    @SerializedName("pickup")
    @Expose
    var pickup: Pickup? = null

    @SerializedName("drop")
    @Expose
    var drop: Drop? = null

    @SerializedName("driver_profile")
    @Expose
    var driverProfile: DriverProfile? = null

    /**
     * Typed as Any, so Gson fills it with a generic structure of maps, lists, strings, numbers or
     * booleans, whatever the JSON holds.
     */
    @SerializedName("tracking_details")
    @Expose
    var trackingDetails: Any? = null

    @SerializedName("map_locations")
    @Expose
    var mapLocations: List<MapLocation?>? = null

    @SerializedName("item")
    @Expose
    var item: List<Any?>? = null

    @SerializedName("equipment")
    @Expose
    var equipment: List<Any?>? = null

    @SerializedName("no_of_helper")
    @Expose
    var noOfHelper: Int? = null

    /**
     * Key do_cancel_action is read into cancel_option, so renaming the property is harmless but
     * changing the annotation breaks the mapping.
     */
    @SerializedName("do_cancel_action")
    @Expose
    var cancel_option: String? = null


    @SerializedName("disp_status")
    @Expose
    var disp_status: String? = null

}
