/*
 * Wraps the fare_summary_list array and starts as an empty list, so an absent key leaves it empty
 * rather than null.
 */
package com.ellavel.user.menu.bookinghistory.tripdetails.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FareSummaryList {

    @SerializedName("fare_summary_list")
    @Expose
    var fareSummaryList: ArrayList<FareSummary> = ArrayList()

}
