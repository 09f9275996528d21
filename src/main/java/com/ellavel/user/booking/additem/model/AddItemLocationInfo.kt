/*
 * Serializable holder for pickup and drop addresses, their short labels, and coordinates kept as
 * strings.
 */
package com.ellavel.user.booking.additem.model

import java.io.Serializable

class AddItemLocationInfo(var pick_address : String,var drop_address:String,var pick_short_address:String,var drop_short_address:String,
                          var pickup_lat : String, var pickup_lng : String, var drop_lat : String, var drop_lng : String) : Serializable
