/*
 * Carries a user's profile as parsed by Gson, with each field filled from the JSON key named in
 * its @SerializedName.
 */
package com.ellavel.user.menu.profile.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProfileDetailsResponse {
    /**
     * The text fields start empty, so a key missing from the JSON leaves "" rather than null.
     */
    @SerializedName("name")
    @Expose
    var name = ""

    @SerializedName("country_code")
    @Expose
    var countryCode = ""

    @SerializedName("phone_number")
    @Expose
    var phoneNumber = ""

    @SerializedName("email")
    @Expose
    var email = ""

    @SerializedName("image")
    @Expose
    var image: String? = null

    @SerializedName("lang")
    @Expose
    var lang: String? = null

    @SerializedName("ratting")
    @Expose
    var ratting: String? = null


}
