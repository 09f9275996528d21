/*
 * Covers the number screen and the code screen of sign-up against the test backend's SignIn. Its
 * codes map holds the code sent to each number, keyed by dialling code plus number, e.g.
 * "+170040020". The codeScreen helper submits a number and builds the code screen from the exact
 * intent the number screen started. The enter helper spreads a code over the six digit fields and
 * taps next. Wrong codes are counted in the session and lead first to timed blocks and finally to
 * a server-side block of the number.
 */
package com.ellavel.user.signup

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.ellavel.backend.SignIn
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.menu.offline
import com.ellavel.user.permissions.LocationPermissionActivity
import com.ellavel.user.session.LanguageSessionManager
import com.ellavel.user.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The phone-number and code screens. */
class SignUpTest : AppTest() {

    /**
     * The order matters: enter and entered map digit i of the code to field i.
     */
    private val codeFields = listOf(R.id.et_otp_page_otp_one, R.id.et_otp_page_otp_two, R.id.et_otp_page_otp_three,
        R.id.et_otp_page_otp_four, R.id.et_otp_page_otp_five, R.id.et_otp_page_otp_six)

    private fun nextScreen(): Intent {
        var next: Intent? = null
        waitUntil("next screen") { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    private fun numberScreen() = Robolectric.buildActivity(MobileNumberActivity::class.java).setup().get()

    private fun MobileNumberActivity.submit(number: String) {
        findViewById<EditText>(R.id.activity_sign_up_page_edit_text_phone_number).setText(number)
        findViewById<View>(R.id.iv_next).performClick()
    }

    /** The code screen as the number screen opens it for this number. */
    private fun codeScreen(phone: String): OTPPage {
        numberScreen().submit(phone)
        return Robolectric.buildActivity(OTPPage::class.java, nextScreen()).setup().get()
    }

    /**
     * Reads the six fields back as one string, which is how the tests see the code the screen
     * filled in.
     */
    private val OTPPage.entered get() = codeFields.joinToString("") { findViewById<EditText>(it).text.toString() }

    private fun OTPPage.enter(code: String) {
        // The code must have at least six characters; each field gets one.
        codeFields.forEachIndexed { i, id -> findViewById<EditText>(id).setText(code[i].toString()) }
        findViewById<View>(R.id.iv_next).performClick()
    }

    /**
     * Always differs from the given code yet keeps six digits: "123456" gives "123457", and
     * "999999" wraps to "000000".
     */
    private fun wrong(code: String) = "%06d".format((code.toInt() + 1) % 1000000)

    @Test
    fun aValidNumberGetsACodeFromTheServerAndOpensTheCodeScreen() {
        numberScreen().submit("70040020")
        val next = nextScreen()
        assertEquals(OTPPage::class.java.name, next.component!!.className)
        assertEquals(SignIn.of(backend).codes["+170040020"], next.getStringExtra("otp"))
        // The development status goes with the code screen arriving already filled in with the
        // sent code.
        assertEquals("development", next.getStringExtra("otpStatus"))
        assertEquals("register", next.getStringExtra("action"))
        assertEquals("70040020", next.getStringExtra("phoneNumber"))
        // The number is kept in the session even before the code is confirmed.
        assertEquals("70040020", SessionManager(app).mobileNumber)
    }

    @Test
    fun emptyShortAndBlockedNumbersShowTheirMessage() {
        val screen = numberScreen()
        screen.submit("")
        assertEquals(app.getString(R.string.mobile_number_is_mandatory), ShadowToast.getTextOfLatestToast())
        // Seven digits are too short; the eight-digit numbers used elsewhere in these tests are
        // accepted.
        screen.submit("7004002")
        assertEquals(app.getString(R.string.enter_valid_mobile), ShadowToast.getTextOfLatestToast())
        // Blocked on this phone for wrong codes a moment ago.
        SessionManager(app).setIncorrectOtpTime(System.currentTimeMillis().toString(), 1, "70040021")
        SessionManager(app).setIncorrectOtpStatus(1)
        screen.submit("70040021")
        // Either 59 or 60 is accepted, because a second boundary may pass between setting the
        // block time and the submit.
        assertTrue(ShadowToast.getTextOfLatestToast().matches(Regex("Wait for (59|60) seconds and try again")))
        // No code was requested from the server for the blocked number.
        assertNull(SignIn.of(backend).codes["+170040021"])
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aFailedRequestRetriedWhileOfflineLeavesTheScreenFree() {
        offline {
            numberScreen().submit("70040025")
            val loader = ShadowDialog.getLatestDialog()
            // The loading dialog is showing while the first request fails.
            assertTrue(loader.isShowing)
            // The phone goes offline before the retry.
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            // The retry finds no network, shows the offline toast and must also close the loader.
            waitUntil("retry offline") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.no_internet_connection) }
            assertFalse(loader.isShowing)
        }
    }

    @Test
    fun theRightCodeSignsInAnExistingUser() {
        val user = backend.newUser("70040022", "+1", "Eve", "Old", "eve@example.com")
        // The stored language of an existing user is applied at sign-in, and is checked below as
        // "es".
        user.addProperty("lang_code", "es")
        val page = codeScreen("70040022")
        assertEquals(SignIn.of(backend).codes["+170040022"], page.entered)
        page.findViewById<View>(R.id.iv_next).performClick()
        assertEquals(LocationPermissionActivity::class.java.name, nextScreen().component!!.className)
        assertEquals(user.get("user_id").asString, SessionManager(app).getUserId())
        assertEquals("es", LanguageSessionManager(app).getAppLanguage())
        // The server checked the code, which the sign-in used up.
        assertNull(SignIn.of(backend).codes["+170040022"])
    }

    @Test
    fun aNewUserGoesToRegistrationAndResendGetsANewCode() {
        val page = codeScreen("70040023")
        val first = page.entered
        // A single wrong code gives only the invalid code toast.
        page.enter(wrong(first))
        assertEquals(app.getString(R.string.please_enter_valid_otp), ShadowToast.getTextOfLatestToast())
        page.findViewById<View>(R.id.tvResendCode).performClick()
        // Waits until the fields hold something other than the wrong code typed earlier, which is
        // the resent code.
        waitUntil("a new code") { page.entered != wrong(first) }
        assertEquals(SignIn.of(backend).codes["+170040023"], page.entered)
        page.findViewById<View>(R.id.iv_next).performClick()
        assertEquals(RegisterEmailActivity::class.java.name, nextScreen().component!!.className)
    }

    @Test
    fun wrongCodesCountUpToTimedBlocksThenTheServerBlocksTheNumber() {
        backend.newUser("70040024", "+1", "Bo", "Lock", "bo@example.com")
        val page = codeScreen("70040024")
        val code = page.entered
        val session = SessionManager(app)
        val next = page.findViewById<View>(R.id.iv_next)
        // Two wrong codes give only the plain message; the third, fourth and fifth each start a
        // longer block of 60 seconds, 5 mins and 10 mins.
        repeat(2) { page.enter(wrong(code)) }
        assertEquals(app.getString(R.string.please_enter_valid_otp), ShadowToast.getTextOfLatestToast())
        for (block in listOf("60 seconds", "5 mins", "10 mins")) {
            page.enter(wrong(code))
            assertEquals("Wait for $block and try again", ShadowToast.getTextOfLatestToast())
            // The next button is hidden while a block lasts.
            assertEquals(View.GONE, next.visibility)
            // The block's time passes.
            session.setIncorrectOtpTime((System.currentTimeMillis() - 11 * 60000).toString(), session.getIncorrectOtpBlockInterval()!!, "70040024")
            // Runs a simulated second of main-thread work so the screen can notice that the block
            // has ended and show next again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(View.VISIBLE, next.visibility)
        }
        // The sixth wrong code in all makes the server block the number and close the screen.
        page.enter(wrong(code))
        waitUntil("server block") { page.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Too many wrong codes"))
        // The local counter is reset to 0 once the server has blocked the number.
        assertEquals(0, session.getIncorrectOtpCount())

        numberScreen().submit("70040024")
        // Asking for a code again for that number is refused by the server and opens nothing.
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast().startsWith("This number is blocked") }
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
