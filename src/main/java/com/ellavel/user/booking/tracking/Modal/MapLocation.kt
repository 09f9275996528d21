/*
 * Gson model for one point in the response's map_locations list, with nullable Double coordinates.
 */
package com.ellavel.user.booking.tracking.Modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MapLocation {
    @SerializedName("lat")
    @Expose
    var lat: Double? = null

    @SerializedName("lon")
    @Expose
    var lon: Double? = null

}
