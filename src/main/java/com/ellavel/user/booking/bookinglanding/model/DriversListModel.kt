/*
 * Serializable, all-nullable record of one driver: id, latitude and longitude strings, bearing,
 * distance and map image.
 */
package com.ellavel.user.booking.bookinglanding.model

import java.io.Serializable

class DriversListModel(
    val id: String? = null,
    val lat: String? = null,
    val lon: String? = null,
    var bearing: String? = null,
    var distance: String? = null,
    var map_image: String? = null
) : Serializable
