/*
 * Gson model for one ride in the booking history, mapping snake_case JSON keys onto the fields
 * that the adapter binds to row views. Every field is nullable text except cabImage, which starts
 * as an empty string.
 */
package com.ellavel.user.menu.bookinghistory.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RideResponse {
    @SerializedName("ride_id")
    @Expose
    var rideId: String? = null

    @SerializedName("category_name")
    @Expose
    var categoryName: String? = null

    @SerializedName("pickup")
    @Expose
    var pickup: String? = null

    @SerializedName("drop")
    @Expose
    var drop: String? = null

    @SerializedName("invoice_src")
    @Expose
    var invoiceSrc: String? = null

    /**
     * Defaults to empty so that a ride without a cab_image key still has a string to pass to
     * Picasso's load.
     */
    @SerializedName("cab_image")
    @Expose
    var cabImage: String = ""

    @SerializedName("group")
    @Expose
    var group: String? = null

    @SerializedName("datetime")
    @Expose
    var datetime: String? = null

    @SerializedName("ride_date")
    @Expose
    var rideDate: String? = null

    @SerializedName("ride_time")
    @Expose
    var rideTime: String? = null

    @SerializedName("display_status")
    @Expose
    var displayStatus: String? = null

    @SerializedName("ride_status")
    @Expose
    var rideStatus: String? = null
}
