/*
 * Gson model of a ride response carrying a type, a ride id, a message, the rider's position, and
 * response and retry times.
 */
package com.ellavel.user.booking.iteminfo.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseModal {

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("ride_id")
    @Expose
    var rideId: String? = null

    /**
     * Defaults to an empty string when the JSON has no message.
     */
    @SerializedName("message")
    @Expose
    var message: String = ""

    @SerializedName("rider_location")
    @Expose
    var riderLocation: RiderLocation? = null

    @SerializedName("response_time")
    @Expose
    var responseTime: String? = null

    @SerializedName("retry_time")
    @Expose
    var retryTime: String? = null
}
