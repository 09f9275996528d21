/*
 * Card-number and expiry checks, plus numeric and string codes for four card brands and for none.
 */
package com.ellavel.user.Utils

import java.util.Calendar

object CreditCardUtils {

    const val NONE = 0
    const val VISA = 1
    const val MASTERCARD = 2
    const val AMEX = 3
    const val DISCOVER = 4

    const val NONE_TYPE = ""
    const val VISA_TYPE = "visa"
    const val MASTERCARD_TYPE = "mastercard"
    const val AMEX_TYPE = "amex"
    const val DISCOVER_TYPE = "discover"

    /**
     * A card number of 12 to 19 digits that passes the Luhn check.
     */
    fun isValid(number: String): Boolean {
        if (number.length !in 12..19 || !number.all { it.isDigit() })
            return false
        var sum = 0
        for (i in number.indices) {
            // i counts from the rightmost digit, so every second digit from the right is doubled.
            var digit = number[number.length - 1 - i] - '0'
            if (i % 2 == 1) {
                digit *= 2
                if (digit > 9)
                    // E.g. 4111111111111111: seven doubled 1s give 14, the doubled leading 4 gives
                    // 8, the other eight 1s give 8, total 30, so it is valid.
                    digit -= 9
            }
            sum += digit
        }
        return sum % 10 == 0
    }

    /**
     * The "MM/YYYY" text of CardExpiryInputFilter: a month from 1 to 12, not before this month.
     */
    fun isValidDate(date: String): Boolean {
        val parts = date.split("/")
        // Only the year's length is checked, so "1/2030" passes and "01/30" fails.
        if (parts.size != 2 || parts[1].length != 4)
            return false
        val month = parts[0].toIntOrNull() ?: return false
        val year = parts[1].toIntOrNull() ?: return false
        if (month !in 1..12)
            return false
        val now = Calendar.getInstance()
        val thisYear = now.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, hence the +1; the current month itself still counts as
        // valid.
        return year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1)
    }
}
