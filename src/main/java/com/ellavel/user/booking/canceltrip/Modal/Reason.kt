/*
 * A Gson model for one reason entry, whose cancellation and additional flags arrive as strings
 * rather than booleans.
 */
package com.ellavel.user.booking.canceltrip.Modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Reason {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("reason")
    @Expose
    var reason: String? = null

    @SerializedName("is_cancellation")
    @Expose
    var is_cancellation: String? = null

    @SerializedName("is_additional")
    @Expose
    var is_additional: String? = null
    var isSelected = false
}
