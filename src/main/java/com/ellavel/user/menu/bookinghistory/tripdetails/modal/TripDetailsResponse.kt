/*
 * Top-level Gson target: the trip payload sits under details and is null if that key is missing.
 */
package com.ellavel.user.menu.bookinghistory.tripdetails.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TripDetailsResponse {

    @SerializedName("details")
    @Expose
    var details: Details? = null

}
