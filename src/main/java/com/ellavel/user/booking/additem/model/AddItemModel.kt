/*
 * Serializable record of one added item: a nullable count, plus a name, quantity, weight and
 * dimensions held as nullable strings.
 */
package com.ellavel.user.booking.additem.model

import java.io.Serializable

data class AddItemModel(var item_count : Int?,
                        var item_name : String?,
                        var item_quantity : String?,
                        var item_weight : String?,
                        var item_length : String?,
                        var item_width : String?,
                        var item_height : String?) : Serializable
