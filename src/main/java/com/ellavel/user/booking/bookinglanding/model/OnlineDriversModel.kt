/*
 * Serializable, all-nullable group with an id and name holding a mutable list of driver records.
 */
package com.ellavel.user.booking.bookinglanding.model

import java.io.Serializable
import java.util.ArrayList

class OnlineDriversModel(
    val id: String? = null,
    val name: String? = null, var drviers: ArrayList<DriversListModel>? = null
) : Serializable
