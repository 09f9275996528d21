/*
 * Gson-bound group of four nullable strings whose keys match the tracking, favourite-flag,
 * favourite-location-id and favourite-status properties of Details. Each starts null and stays
 * null when its key is absent.
 */
package com.ellavel.user.menu.bookinghistory.tripdetails.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserActions {

    @SerializedName("do_track_action")
    @Expose
    var doTrackAction: String? = null

    @SerializedName("do_fav")
    @Expose
    var doFav: String? = null

    @SerializedName("fav_location_id")
    @Expose
    var favLocationId: String? = null

    @SerializedName("is_fav_location")
    @Expose
    var isFavLocation: String? = null

}
