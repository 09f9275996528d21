package com.ellavel.user.Utils

import android.text.InputFilter
import android.text.Spanned

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

public class CardExpiryInputFilter : InputFilter {

    /**
     * Holds the full four-digit year from the "yyyy" pattern, so the text is built as MM/YYYY,
     * seven characters long.
     */
    private var currentYear = ""

    init {
        val sdf =
            SimpleDateFormat("yyyy", Locale.US)
        currentYear = sdf.format(Date())
    }

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {


        // Expiry is already complete, accept no more input.

        if ((dest != null) and (dest.toString().length == 7)) {
            return ""
        }
        // Only one typed character is handled; pasted or multi-character input is rejected.
        if (source!!.length > 1) {
            return ""
        }
        if (source.isEmpty()) {
            return source
        }

        val char = source[0]


        // First digit of month can't be greater than 1.
        if (dstart == 0 && char > '1') {
            return ""
        }

        if (dstart == 1) {
            if (dest!![0] == '0' && char == '0') {
                // Month can't be 00
                return ""
            }

            if (dest!![0] == '1' && char > '2') {
                // max month can be 12
                return ""
            }
        }

        // Insert the separator before the year and reject a year starting below the current one.
        if (dstart == 2) {
            // The typed digit lands after the slash, e.g. "12" plus '2' gives "12/2".
            return if (char < currentYear[0]) "" else "/$source"
        }

        // Full year must not be before the current year.
        if (dstart == 6){
            // Both strings have four digits, so string order matches numeric order, e.g. "202"+"4"
            // gives "2024".
            if ((dest.toString().substring(dest!!.length-3,dest.length) + source.toString()).compareTo(currentYear) < 0 ){
                return ""
            }
        }



        return source

    }

}
