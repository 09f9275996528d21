/*
 * Tests the welcome screen and the language picker that leads to it. Facebook sign-in is simulated
 * in two halves: the test backend's SignIn answers Graph for a token, and
 * LoginManager.deviceAccount stands for the account signed in on the phone. The facebookAccount
 * helper sets both, and the @After method clears the device account. A known media id signs the
 * user in and opens the location permission screen. An unknown one keeps the Facebook details and
 * sends the user on to phone registration.
 */
package com.ellavel.user.splashandhome

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ListView
import com.ellavel.backend.SignIn
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.menu.languagesetting.view.LanguageSettingActivity
import com.ellavel.user.permissions.LocationPermissionActivity
import com.ellavel.user.session.LanguageSessionManager
import com.ellavel.user.session.SessionManager
import com.ellavel.user.signup.MobileNumberActivity
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AppHomePageTest : AppTest() {

    private fun home() = Robolectric.buildActivity(AppHomePage::class.java).setup().get()

    private fun nextScreen(): Intent {
        var next: Intent? = null
        waitUntil("next screen") { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /** The Facebook account signed in on this phone, as Graph knows it. */
    private fun facebookAccount(token: String, id: String, name: String, email: String) {
        // This is Graph's reply for the token, with the id, name and email the app reads.
        SignIn.of(backend).facebookAccounts[token] = JsonObject().apply {
            addProperty("id", id); addProperty("name", name); addProperty("email", email)
        }
        LoginManager.deviceAccount = AccessToken(token)
    }

    @After
    fun signOutOfFacebook() {
        // Runs after every test, so a device account set by one test can't sign in another.
        LoginManager.deviceAccount = null
    }

    @Test
    fun phoneFieldAndLanguageIconOpenTheirScreens() {
        // Leftover Facebook details from an earlier attempt, which choosing the phone path must
        // clear.
        SessionManager(app).setFbLoginInfo("fb-old", "Old Name", "Old", "Name", "old@example.com")
        val home = home()
        home.findViewById<View>(R.id.registration_phone_editText).performClick()
        assertEquals(MobileNumberActivity::class.java.name, nextScreen().component!!.className)
        // Taking the phone path empties the stored Facebook token.
        assertEquals("", SessionManager(app).fbLoginInfo[SessionManager(app).KEY_FB_TOKEN])
        home.findViewById<View>(R.id.iv_change_language).performClick()
        val language = nextScreen()
        assertEquals(LanguageSettingActivity::class.java.name, language.component!!.className)
        // from_page tells the language settings screen that it was opened from the welcome screen.
        assertEquals("app_home", language.getStringExtra("from_page"))
    }

    @Test
    fun facebookSignsInAKnownUser() {
        val user = backend.newUser("70040010", "+1", "Fay", "Book", "fay@example.com")
        // A media_id holding the Facebook id is what links this backend user to the Facebook
        // account.
        user.addProperty("media_id", "fb-70040010")
        facebookAccount("token-70040010", "fb-70040010", "Fay Book", "fay@example.com")
        home().findViewById<View>(R.id.tv_app_home_page_connect_with_fb).performClick()
        assertEquals(LocationPermissionActivity::class.java.name, nextScreen().component!!.className)
        assertEquals(user.get("user_id").asString, SessionManager(app).getUserId())
        assertTrue(SessionManager(app).hasSession())
    }

    @Test
    fun facebookSendsANewUserToPhoneRegistrationWithTheDetailsKept() {
        facebookAccount("token-70040011", "fb-70040011", "Gus Newman", "gus@example.com")
        home().findViewById<View>(R.id.tv_app_home_page_connect_with_fb).performClick()
        assertEquals(MobileNumberActivity::class.java.name, nextScreen().component!!.className)
        val s = SessionManager(app)
        // The full name "Gus Newman" is split into a first and a last name and kept for
        // registration.
        assertEquals(listOf("fb-70040011", "Gus", "Newman", "gus@example.com"),
            listOf(s.KEY_FB_TOKEN, s.KEY_FB_FIRST_NAME, s.KEY_FB_LAST_NAME, s.KEY_FB_EMAIL).map { s.fbLoginInfo[it] })
        // There is no session yet, because the user still has to register a phone number.
        assertFalse(s.hasSession())
    }

    @Test
    fun facebookWithAnUnknownTokenOrOfflineStaysOnTheWelcomeScreen() {
        // The backend has no Graph reply for this token, so the lookup fails.
        LoginManager.deviceAccount = AccessToken("token-nobody-knows")
        val home = home()
        home.findViewById<View>(R.id.tv_app_home_page_connect_with_fb).performClick()
        // The loader closing marks that Graph's answer was handled; nothing may start after it.
        waitUntil("Graph's answer") { !ShadowDialog.getLatestDialog().isShowing }
        assertNull(shadowOf(app).nextStartedActivity)

        // With no active network, the second tap stops at the offline toast.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        home.findViewById<View>(R.id.tv_app_home_page_connect_with_fb).performClick()
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun languagePickerStoresAndAppliesTheChoiceThenOpensTheWelcomeScreen() {
        val picker = Robolectric.buildActivity(ActivityLanguage::class.java).setup().get()
        // Picks the second row (position 1), which is expected to store "es".
        picker.findViewById<ListView>(R.id.language_list).performItemClick(null, 1, 1)
        picker.findViewById<View>(R.id.submit_button).performClick()
        assertEquals("es", LanguageSessionManager(app).getAppLanguage())
        // The choice is applied to the picker's own resources as well as stored.
        assertEquals("es", picker.resources.configuration.locale.language)
        assertEquals(AppHomePage::class.java.name, nextScreen().component!!.className)
        assertTrue(picker.isFinishing)
    }

    @Test
    fun languagePickerSubmittedWithoutATapKeepsTheCheckedEnglish() {
        val picker = Robolectric.buildActivity(ActivityLanguage::class.java).setup().get()
        // English is already checked when the picker opens, so submitting without a tap stores
        // "en".
        picker.findViewById<View>(R.id.submit_button).performClick()
        assertEquals("en", LanguageSessionManager(app).getAppLanguage())
        assertEquals("en", picker.resources.configuration.locale.language)
    }
}
