/*
 * A Gson model that holds the JSON "reason" array as Reason objects, or null if it is absent.
 */
package com.ellavel.user.booking.canceltrip.Modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CancelTripResponse {
    @SerializedName("reason")
    @Expose
    var reason: List<Reason>? = null
}
