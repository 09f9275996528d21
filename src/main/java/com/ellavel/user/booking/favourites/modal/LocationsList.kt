/*
 * Gson shape of a location list response: the total count and the locations, both null when absent
 * from the JSON.
 */
package com.ellavel.user.booking.favourites.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class LocationsList {

    @SerializedName("total_count")
    @Expose
    var totalCount: Int? = null

    @SerializedName("locations")
    @Expose
    var locations: ArrayList<Location>? = null

}
