/*
 * Holds one promo code's details, all as nullable strings; the adapter treats a type of "yes" as
 * selected.
 */
package com.ellavel.user.menu.promotions

import java.io.Serializable

data class promoCodeDetailsModel(
        var promo_id: String?, var promo_code: String?, var expiry_date: String?, var promo_title: String?,
        var promo_type: String?, var promo_value: String?, var type:String?): Serializable {

}
