/*
 * Gson-bound point whose coordinates, address, type and time are all kept as strings.
 */
package com.ellavel.user.menu.bookinghistory.tripdetails.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Location {

    /**
     * Coordinates stay as text defaulting to "0.00" when a key is absent; an explicit JSON null
     * still lands as null through reflection.
     */
    @SerializedName("lat")
    @Expose
    var lat: String = "0.00"
    @SerializedName("lon")
    @Expose
    var lon: String = "0.00"

    @SerializedName("address")
    @Expose
    var address: String = ""

    @SerializedName("type")
    @Expose
    var type: String = ""

    @SerializedName("time")
    @Expose
    var time: String = ""

}
