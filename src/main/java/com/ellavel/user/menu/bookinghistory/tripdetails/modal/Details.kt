/*
 * Holds one trip's details as Gson reads them from JSON, each property bound to a snake_case key
 * by @SerializedName and reached through TripDetailsResponse.details. It nests Pickup and Drop
 * from the tracking package plus Summary and FareSummary from this package. Every property is
 * nullable and starts null, so a key missing from the JSON leaves null and every reader must check
 * for it. Flags, ids, dates and amounts such as trip_cost arrive as strings and are kept unparsed,
 * so any arithmetic or comparison needs a conversion first.
 */
package com.ellavel.user.menu.bookinghistory.tripdetails.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ellavel.user.booking.tracking.Modal.Drop
import com.ellavel.user.booking.tracking.Modal.Pickup

class Details {

    @SerializedName("do_cancel_action")
    @Expose
    var doCancelAction: String? = null

    @SerializedName("do_tipping")
    @Expose
    var doTipping: String? = null

    @SerializedName("do_track_action")
    @Expose
    var doTrackAction: String? = null

    @SerializedName("ride_id")
    @Expose
    var rideId: String? = null

    @SerializedName("ride_status")
    @Expose
    var rideStatus: String? = null

    @SerializedName("disp_status")
    @Expose
    var dispStatus: String? = null

    @SerializedName("driver_image")
    @Expose
    var driverImage: String? = null

    @SerializedName("driver_name")
    @Expose
    var driverName: String? = null

    /**
     * The only numeric scalar here; Gson reads it as an integer, so a fractional value under
     * driver_review makes the whole parse fail.
     */
    @SerializedName("driver_review")
    @Expose
    var driverReview: Int? = null

    @SerializedName("cab_image")
    @Expose
    var cabImage: String? = null

    @SerializedName("cab_type")
    @Expose
    var cabType: String? = null

    @SerializedName("pickup_date")
    @Expose
    var pickupDate: String? = null

    /**
     * Pickup and Drop are typed from the tracking package rather than this package's Location, so
     * their shape follows those classes.
     */
    @SerializedName("pickup")
    @Expose
    var pickup: Pickup? = null

    @SerializedName("drop_date")
    @Expose
    var dropDate: String? = null

    @SerializedName("drop")
    @Expose
    var drop: Drop? = null

    @SerializedName("trip_type")
    @Expose
    var tripType: String? = null

    @SerializedName("trip_cost")
    @Expose
    var tripCost: String? = null

    @SerializedName("summary")
    @Expose
    var summary: Summary? = null

    /**
     * Declared as a read-only List, unlike FareSummaryList's mutable ArrayList, so it cannot be
     * appended to in place.
     */
    @SerializedName("fare_summary")
    @Expose
    var fareSummary: List<FareSummary>? = null

    @SerializedName("fav_location_id")
    @Expose
    var favLocationId: String? = null

    @SerializedName("do_fav")
    @Expose
    var doFav: String? = null

    @SerializedName("is_fav_location")
    @Expose
    var isFavLocation: String? = null

    @SerializedName("pay_status")
    @Expose
    var payStatus: String? = null

    @SerializedName("disp_pay_status")
    @Expose
    var dispPayStatus: String? = null

    @SerializedName("invoice_src")
    @Expose
    var invoiceSrc: String? = null

    @SerializedName("ride_date")
    @Expose
    var rideDate: String? = null

    /**
     * Elements have no declared type, so Gson fills them with generic values such as maps, strings
     * or doubles, and callers must cast each one.
     */
    @SerializedName("cancellation_info")
    @Expose
    var cancellationInfo: List<Any>? = null

    @SerializedName("currency")
    @Expose
    var currency: String? = null

    @SerializedName("distance_unit")
    @Expose
    var distanceUnit: String? = null
}
