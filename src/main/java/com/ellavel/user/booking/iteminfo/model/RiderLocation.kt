/*
 * Rider position as Gson reads it, with latitude and longitude kept as strings and null when
 * missing.
 */
package com.ellavel.user.booking.iteminfo.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RiderLocation {

    @SerializedName("lat")
    @Expose
    var lat: String? = null

    @SerializedName("lon")
    @Expose
    var lon: String? = null
}
