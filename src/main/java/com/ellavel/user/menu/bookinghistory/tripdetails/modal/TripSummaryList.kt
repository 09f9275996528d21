/*
 * Wraps the trip_summary_list array of Summary pairs and starts empty, so an absent key leaves an
 * empty list.
 */
package com.ellavel.user.menu.bookinghistory.tripdetails.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TripSummaryList {

    @SerializedName("trip_summary_list")
    @Expose
    var tripSummaryList: ArrayList<Summary> = ArrayList()

}
