/*
 * One title and value string pair in a fare breakdown, each null if its key is missing.
 */
package com.ellavel.user.menu.bookinghistory.tripdetails.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FareSummary {

    @SerializedName("title")
    @Expose
    var title: String? = null
    @SerializedName("value")
    @Expose
    var value: String? = null

}
