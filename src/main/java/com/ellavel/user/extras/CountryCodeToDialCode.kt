package com.ellavel.user.extras

import com.google.i18n.phonenumbers.PhoneNumberUtil

object CountryCodeToDialCode {

    // ISO country code ("IN") to its dialing code ("+91"), from libphonenumber's table.
    fun getCountryCode(countryCode: String): String {
        return "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode)
    }
}
