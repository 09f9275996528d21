/*
 * Gson target for one string under continue_ride, which stays null when that key is absent.
 */
package com.ellavel.user.menu.bookinghistory.tripdetails.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DriverActions {

    @SerializedName("continue_ride")
    @Expose
    var continueRide: String? = null

}
