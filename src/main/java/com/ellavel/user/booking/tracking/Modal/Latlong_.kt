/*
 * Same shape as Latlong; a separate type used only for Drop's coordinates.
 */
package com.ellavel.user.booking.tracking.Modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Latlong_ {
    @SerializedName("lat")
    @Expose
    var lat: Double? = null

    @SerializedName("lon")
    @Expose
    var lon: Double? = null

}
