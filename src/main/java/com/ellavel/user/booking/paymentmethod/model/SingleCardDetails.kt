/*
 * Mutable holder for one card's number, expiry month and year, and CVC, each starting empty.
 */
package com.ellavel.user.booking.paymentmethod.model

class SingleCardDetails {
    var card_number : String = ""
    var exp_month : String = ""
    var exp_year : String = ""
    var cvc_number : String = ""
}
