/*
 * Types into an EditText that carries CardExpiryInputFilter, one character at a time, and checks
 * what survives. A month and a year are built into MM/YYYY as they are typed. Impossible months,
 * past years, characters beyond the year and pasted text are refused.
 */
package com.ellavel.user.Utils

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CardExpiryInputFilterTest {

    /**
     * The expected strings are built from the current year, so they stay valid whenever the tests
     * run.
     */
    private val year = Calendar.getInstance().get(Calendar.YEAR)

    private fun typed(keys: String): String {
        val field = EditText(RuntimeEnvironment.getApplication())
        field.filters = arrayOf(CardExpiryInputFilter())
        // Each key is inserted at the end on its own, as typing does; rejectsPaste shows a whole
        // string at once is refused.
        keys.forEach { field.text.insert(field.text.length, it.toString()) }
        return field.text.toString()
    }

    @Test
    fun buildsMonthSlashYearAsTyped() {
        assertEquals("12/${year + 1}", typed("12${year + 1}"))
        // Characters after the four-digit year are refused.
        assertEquals("12/${year + 1}", typed("12${year + 1}99"))
    }

    @Test
    fun rejectsImpossibleMonthsAndPastYears() {
        assertEquals("1", typed("31"))
        assertEquals("0", typed("00"))
        assertEquals("1", typed("13"))
        // A year before the current one is stopped at its last digit, leaving its first three.
        assertEquals("05/${year.toString().dropLast(1)}", typed("05${year - 1}"))
        // No future year starts with 1 here, so it is refused and the slash never appears.
        assertEquals("05", typed("051"))
    }

    @Test
    fun rejectsPaste() {
        val field = EditText(RuntimeEnvironment.getApplication())
        field.filters = arrayOf(CardExpiryInputFilter())
        field.setText("1225")
        assertEquals("", field.text.toString())
    }
}
