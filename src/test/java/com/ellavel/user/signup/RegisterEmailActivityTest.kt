/*
 * Checks the sign-up details screen as it is reached after the code screen. The details helper
 * stores the phone number with code "+1" and any Facebook details in the session, then starts the
 * activity. The submit helper fills in first name, last name and email and taps next. Success
 * means a user created on the test backend, its id stored in the session and the location
 * permission screen opened; any refusal leaves no session behind.
 */
package com.ellavel.user.signup

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.permissions.LocationPermissionActivity
import com.ellavel.user.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class RegisterEmailActivityTest : AppTest() {

    /** The details screen as the code screen opens it: number and Facebook details kept in the session. */
    private fun details(phone: String, facebookId: String = "", first: String = "", last: String = "", email: String = ""): RegisterEmailActivity {
        SessionManager(app).setMobileNumberAndCode(phone, "+1")
        // With no first or last name, the joined name trims to an empty string instead of a lone
        // space.
        SessionManager(app).setFbLoginInfo(facebookId, "$first $last".trim(), first, last, email)
        return Robolectric.buildActivity(RegisterEmailActivity::class.java).setup().get()
    }

    private fun RegisterEmailActivity.field(id: Int) = findViewById<EditText>(id)

    private fun RegisterEmailActivity.submit(first: String, last: String, email: String) {
        field(R.id.etFirstName).setText(first)
        field(R.id.etLastName).setText(last)
        field(R.id.etEmail).setText(email)
        findViewById<View>(R.id.iv_next).performClick()
    }

    private fun nextScreen(): Intent {
        var next: Intent? = null
        // The intent is captured inside the condition because nextStartedActivity removes it from
        // the queue as it returns it.
        waitUntil("next screen") { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun emptyFirstNameLastNameOrEmailShowsItsMessage() {
        val screen = details("70040030")
        // Each of the three submits blanks one field, so each checks its own message in turn.
        screen.submit("", "Lee", "a@example.com")
        assertEquals(app.getString(R.string.first_name_is_mandatory), ShadowToast.getTextOfLatestToast())
        screen.submit("Ann", "", "a@example.com")
        assertEquals(app.getString(R.string.last_name_is_mandatory), ShadowToast.getTextOfLatestToast())
        screen.submit("Ann", "Lee", "")
        assertEquals(app.getString(R.string.please_enter_valid_email), ShadowToast.getTextOfLatestToast())
        // None of the refused submits created a user for the number.
        assertNull(backend.userByPhone("+1", "70040030"))
    }

    @Test
    fun filledInDetailsCreateAndSignInTheUser() {
        details("70040031").submit("Rita", "Reg", "rita@example.com")
        assertEquals(LocationPermissionActivity::class.java.name, nextScreen().component!!.className)
        val user = backend.userByPhone("+1", "70040031")!!
        assertEquals("Rita Reg", user.get("user_name").asString)
        assertEquals(user.get("user_id").asString, SessionManager(app).getUserId())
    }

    @Test
    fun facebookDetailsArePrefilledAndTheUserIsCreatedWithTheFacebookId() {
        // The Facebook first name, last name and email are expected in the fields as soon as the
        // screen opens, and next is tapped without typing anything.
        val screen = details("70040032", "fb-70040032", "Fred", "Face", "fred@example.com")
        assertEquals(listOf("Fred", "Face", "fred@example.com"),
            listOf(R.id.etFirstName, R.id.etLastName, R.id.etEmail).map { screen.field(it).text.toString() })
        screen.findViewById<View>(R.id.iv_next).performClick()
        assertEquals(LocationPermissionActivity::class.java.name, nextScreen().component!!.className)
        val user = backend.userByPhone("+1", "70040032")!!
        // The new user carries the Facebook id as its media_id.
        assertEquals("fb-70040032", user.get("media_id").asString)
        assertEquals(user.get("user_id").asString, SessionManager(app).getUserId())
    }

    @Test
    fun aRefusedRegistrationShowsTheServersMessage() {
        // A user who already holds this number makes the server refuse the registration, and its
        // message is shown as it is.
        backend.newUser("70040033", "+1", "Had", "It", "had@example.com")
        details("70040033").submit("New", "Comer", "new@example.com")
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "This mobile number is already registered" }
        // No user id is stored, so the failed attempt left no signed-in state.
        assertEquals("", SessionManager(app).getUserId())
    }
}
