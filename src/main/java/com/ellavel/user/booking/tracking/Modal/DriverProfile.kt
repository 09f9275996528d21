/*
 * Gson model for the driver block of a tracking response. Each property maps one snake_case JSON
 * key to a nullable String, so a missing key leaves null instead of failing. @Expose on every
 * field only matters when the Gson instance excludes unannotated fields.
 */
package com.ellavel.user.booking.tracking.Modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DriverProfile {
    @SerializedName("driver_id")
    @Expose
    var driverId: String? = null

    @SerializedName("driver_name")
    @Expose
    var driverName: String? = null

    @SerializedName("driver_email")
    @Expose
    var driverEmail: String? = null

    @SerializedName("phone_number")
    @Expose
    var phoneNumber: String? = null

    @SerializedName("driver_image")
    @Expose
    var driverImage: String? = null

    /**
     * Driver coordinates arrive as strings, unlike the Double lat/lon in Latlong, so callers must
     * parse them and handle null or non-numeric text.
     */
    @SerializedName("driver_lat")
    @Expose
    var driverLat: String? = null

    @SerializedName("driver_lon")
    @Expose
    var driverLon: String? = null

    /**
     * Rider coordinates also travel in this driver block as strings.
     */
    @SerializedName("rider_lat")
    @Expose
    var riderLat: String? = null

    @SerializedName("rider_lon")
    @Expose
    var riderLon: String? = null

    @SerializedName("map_car")
    @Expose
    var mapCar: String? = null

    @SerializedName("vehicle_number")
    @Expose
    var vehicleNumber: String? = null

    @SerializedName("cab_image")
    @Expose
    var cabImage: String? = null

    @SerializedName("cab_type")
    @Expose
    var cabType: String? = null

    @SerializedName("vehicle_model")
    @Expose
    var vehicleModel: String? = null

    @SerializedName("driver_review")
    @Expose
    var driverReview: String? = null

    @SerializedName("min_pickup_duration")
    @Expose
    var minPickupDuration: String? = null

    @SerializedName("ride_id")
    @Expose
    var rideId: String? = null

}
