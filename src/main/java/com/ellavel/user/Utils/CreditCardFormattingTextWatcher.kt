/*
 * Runs after every edit, drops each non-digit character and rewrites the whole text, leaving the
 * cursor at the end.
 */
package com.ellavel.user.Utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Groups the card number's digits in fours with a space while typing, e.g. "4111 1111 1111 1111".
 */
class CreditCardFormattingTextWatcher(private val editText: EditText) : TextWatcher {

    /**
     * replace() fires afterTextChanged again; this flag makes that nested call return at once.
     */
    private var isFormatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        if (isFormatting || s == null)
            return
        val digits = s.filter { it.isDigit() }
        // E.g. "41111" becomes "4111 1"; deleting the space is undone because the same digits
        // regroup the same way.
        val formatted = digits.chunked(4).joinToString(" ")
        if (formatted != s.toString()) {
            isFormatting = true
            s.replace(0, s.length, formatted)
            editText.setSelection(s.length)
            isFormatting = false
        }
    }
}
