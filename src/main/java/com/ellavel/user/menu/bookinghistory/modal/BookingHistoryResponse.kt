/*
 * Gson model for a booking history reply, holding an untyped rides value and the ride total as
 * text.
 */
package com.ellavel.user.menu.bookinghistory.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BookingHistoryResponse {
    @SerializedName("rides")
    @Expose
    var rides: Any? = null

    @SerializedName("total_rides")
    @Expose
    var totalRides: String? = null
}
