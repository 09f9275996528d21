/*
 * Gson model for the pickup point: a Latlong coordinate pair plus a location string.
 */
package com.ellavel.user.booking.tracking.Modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Pickup {
    @SerializedName("latlong")
    @Expose
    var latlong: Latlong? = null

    @SerializedName("location")
    @Expose
    var location: String? = null

}
