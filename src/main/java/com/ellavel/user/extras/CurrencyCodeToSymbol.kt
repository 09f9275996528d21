package com.ellavel.user.extras

import java.util.Currency
import java.util.Locale

object CurrencyCodeToSymbol {

    /**
     * The symbol of an ISO 4217 code, e.g. "USD" gives "$"; an unknown code is returned as it is.
     */
    fun getCurrencySymbol(code: String): String {
        return try {
            Currency.getInstance(code.trim().uppercase(Locale.ROOT)).getSymbol(Locale.getDefault())
        } catch (e: IllegalArgumentException) {
            code
        }
    }
}
