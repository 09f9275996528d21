/*
 * Gson maps option_id and option_title onto one rating option; rating carries no annotations and
 * starts at 5.
 */
package com.ellavel.user.booking.rating.Modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReviewOption {

    @SerializedName("option_id")
    @Expose
    var optionId: String? = null

    @SerializedName("option_title")
    @Expose
    var optionTitle: String? = null

    var rating : Float = 5f
}
