/*
 * Gson model holding a lat and lon pair as nullable Doubles from JSON.
 */
package com.ellavel.user.booking.tracking.Modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Latlong {
    @SerializedName("lat")
    @Expose
    var lat: Double? = null

    @SerializedName("lon")
    @Expose
    var lon: Double? = null

}
