/*
 * Gson model for the drop point: a Latlong_ coordinate pair plus a location string.
 */
package com.ellavel.user.booking.tracking.Modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Drop {
    @SerializedName("latlong")
    @Expose
    var latlong: Latlong_? = null

    @SerializedName("location")
    @Expose
    var location: String? = null

}
