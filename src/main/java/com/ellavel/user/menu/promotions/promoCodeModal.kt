/*
 * Holds one transaction's fields as nullable strings; being Serializable lets it go into a Bundle
 * or Intent.
 */
package com.ellavel.user.menu.promotions

import java.io.Serializable

data class promoCodeModal(
        var trans_id: String?,
        var type: String?,
        var trans_amount: String?,
        var trans_date: String?,
        var title: String?,
        var balance_amount: String?,
        var ShortCode: String?) : Serializable
