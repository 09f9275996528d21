/*
 * Gson target for one string under value, which stays null when that key is absent.
 */
package com.ellavel.user.menu.bookinghistory.tripdetails.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProofOfDelivery {


    @SerializedName("value")
    @Expose
    var value: String? = null

}
