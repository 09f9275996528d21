/*
 * Serializable holder for one saved card's fields, all nullable strings that default to null, so
 * any subset can be set.
 */
package com.ellavel.user.booking.paymentmethod.model

import java.io.Serializable

class SavedCardsModel(
    var card_id: String? = null,
    var card_number: String? = null,
    var card_type: String? = null,
    var image: String?  = null,
    var is_default:String? = null,
    var type:String? = null
) : Serializable {

}
