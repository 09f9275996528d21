/*
 * Gson model wrapping the my_rides array; the list starts empty, so a reply without that key still
 * leaves it non-null.
 */
package com.ellavel.user.menu.bookinghistory.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class Ride {
    @SerializedName("my_rides")
    @Expose
    var rideHistoryList = ArrayList<RideResponse>()
}
