/*
 * Drives the profile screen for a user signed in on the test backend, and checks what the screen
 * writes to both the session and that backend's user record. The profile helper signs in, starts
 * the activity and waits until the name field is filled, so every test starts on a loaded profile.
 * The edit helper then types into a field and taps the matching save button. The main test runs
 * the name, number and picture changes in that order on one page, so each step sees the state the
 * one before it left.
 */
package com.ellavel.user.menu

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.menu.profile.ProfilePage
import com.ellavel.user.session.SessionManager
import com.ellavel.user.signup.OTPPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ProfilePageTest : AppTest() {

    private fun profile(phone: String): ProfilePage {
        signIn(phone)
        val page = Robolectric.buildActivity(ProfilePage::class.java).setup().get()
        // The name field becoming non-empty is the sign that the profile has loaded; reading or
        // editing fields before that would race the load.
        waitUntil("the profile") { page.findViewById<EditText>(R.id.activity_profile_page_edit_text_name).text.isNotEmpty() }
        return page
    }

    /** Types into a field and taps its save button, which ends the edit. */
    private fun edit(page: ProfilePage, field: Int, save: Int, text: String) {
        // Focus is taken before the text is set, so the edit acts like the user typing into that
        // field.
        page.findViewById<EditText>(field).apply { requestFocus(); setText(text) }
        page.findViewById<View>(save).performClick()
    }

    @Test
    fun profileShowsDetailsAndChangesNameNumberAndPicture() {
        val page = profile("5559000201")
        // user is the backend's live record, so later reads of it see whatever the screen saved.
        val user = backend.userByPhone("+1", "5559000201")
        assertEquals("ann@example.com", page.findViewById<TextView>(R.id.activity_profile_page_edit_text_email).text.toString())
        assertEquals("+1", page.findViewById<TextView>(R.id.activity_profile_page_text_view_phone_code).text.toString())

        // An empty name is refused with a toast and is not saved.
        edit(page, R.id.activity_profile_page_edit_text_name, R.id.activity_profile_page_layout_name_save, "")
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Please enter your name" }
        edit(page, R.id.activity_profile_page_edit_text_name, R.id.activity_profile_page_layout_name_save, "Ann Smith")
        waitUntil("the new name") { SessionManager(app).getUserNameVal() == "Ann Smith" }
        assertEquals("Ann Smith", user.get("user_name").asString)

        // A new number: a code is sent, and the code screen confirms it.
        edit(page, R.id.activity_profile_page_edit_text_phone, R.id.activity_profile_page_layout_phone_save, "5559000299")
        // peek leaves the intent in the queue, so the next line can still take it.
        waitUntil("the code screen") { shadowOf(page).peekNextStartedActivity() != null }
        val codeScreen = shadowOf(page).nextStartedActivity
        assertEquals(OTPPage::class.java.name, codeScreen.component!!.className)
        assertTrue(codeScreen.hasExtra("fromProfilePage"))
        // The code screen is started from the very intent the profile sent, which carries the
        // fromProfilePage extra; its next button is tapped without typing a code.
        val otp = Robolectric.buildActivity(OTPPage::class.java, codeScreen).setup().get()
        otp.findViewById<View>(R.id.iv_next).performClick()
        waitUntil("the number change") { user.get("phone_number").asString == "5559000299" }

        // With both storage permissions already granted, tapping the picture goes straight to the
        // upload options dialog instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        page.findViewById<View>(R.id.activity_profile_page_layout_profile_picture).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alert_image_upload_option_text_view_message).performClick()
        // The gallery pick is answered by returning a photo Uri to the intent the page started for
        // a result.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(galleryPhoto()))
        waitUntil("the upload") { SessionManager(app).getUserProfileImage().isNotEmpty() }
        // The session keeps the same image value the backend stored for the user.
        assertEquals(user.get("user_image").asString, SessionManager(app).getUserProfileImage())
        // Leaving the page reports RESULT_OK to the screen that opened it.
        page.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun anInterruptedPermissionRequestOpensNothing() {
        val page = profile("5559000203")
        page.findViewById<View>(R.id.activity_profile_page_layout_profile_picture).performClick()
        // Tapping the picture without the storage permissions leaves a pending permission request,
        // whose request code is answered below.
        val request = shadowOf(page).lastRequestedPermission
        // The system delivers no entries when the request is interrupted.
        page.onRequestPermissionsResult(request.requestCode, arrayOf(), IntArray(0))
        // The newest dialog has no upload option view, so the options dialog was never shown.
        assertNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_image_upload_option_text_view_message))
    }

    @Test
    fun tappingOutsideTheFieldsHidesTheKeyboard() {
        val page = profile("5559000202")
        val keyboard = shadowOf(app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        // Tapping the name's edit layout brings up the soft keyboard; tapping the main frame
        // afterwards must hide it.
        page.findViewById<View>(R.id.activity_profile_page_layout_name_edit).performClick()
        assertTrue(keyboard.isSoftInputVisible)
        page.findViewById<View>(R.id.activity_profile_page_frame_layout_main).performClick()
        assertFalse(keyboard.isSoftInputVisible)
    }
}
