/*
 * Tests the menu header, its rows and the profile picture change, signing out from the menu, and
 * the about screen's terms link. galleryPhoto writes a real 8 by 8 JPEG into the app's cache, so
 * the picture flow has a readable file to upload. Each row click is checked through the next
 * started activity, which the shadow removes from its queue, so rows are clicked and read in turn.
 */
package com.ellavel.user.menu

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellavel.realmdb.PaymentMethodsRealmController
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.paymentmethod.view.PaymentMethodsActivity
import com.ellavel.user.menu.aboutus.AboutUsPage
import com.ellavel.user.menu.bookinghistory.BookingHistoryPage
import com.ellavel.user.menu.feedback.FeedbackPage
import com.ellavel.user.menu.inviteandearn.view.InviteAndEarnActivity
import com.ellavel.user.menu.languagesetting.view.LanguageSettingActivity
import com.ellavel.user.menu.profile.ProfilePage
import com.ellavel.user.session.SessionManager
import com.ellavel.user.splashandhome.SplashPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A picture file as the gallery hands it back. */
fun galleryPhoto(): Uri = Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg").apply {
    // A small ARGB bitmap compressed at quality 90; the file is overwritten on each call and
    // closed by use before its Uri is returned.
    val bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
    outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
})

class MenuPageTest : AppTest() {

    @Test
    fun menuShowsTheUserOpensEachRowAndChangesThePicture() {
        val user = signIn("5559000101")
        val menu = Robolectric.buildActivity(MenuPage::class.java).setup().get()
        assertEquals("Ann Lee", menu.findViewById<TextView>(R.id.activity_menu_page_text_view_user_name).text.toString())

        val rows = menu.findViewById<RecyclerView>(R.id.activity_menu_page_recycler_view_menu_list)
        // Rows 0 to 7 in this order; row 8 is sign out, used in the next test.
        val screens = listOf(ProfilePage::class, BookingLandingActivity::class, BookingHistoryPage::class,
            PaymentMethodsActivity::class, InviteAndEarnActivity::class, LanguageSettingActivity::class,
            FeedbackPage::class, AboutUsPage::class)
        screens.forEachIndexed { row, screen ->
            rows.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            assertEquals(screen.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
        }

        // The picture, from the gallery, is uploaded and shown from then on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        menu.findViewById<android.view.View>(R.id.activity_menu_page_layout_profile_picture).performClick()
        // Here the message view of the upload choice dialog leads to the picker, and the picked
        // Uri is handed back as a RESULT_OK result.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alert_image_upload_option_text_view_message).performClick()
        val pick = shadowOf(menu).nextStartedActivityForResult
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(galleryPhoto()))
        // The stored image stays empty until the upload answers, then holds the user's user_image
        // value.
        waitUntil("the upload") { SessionManager(app).getUserProfileImage().isNotEmpty() }
        assertEquals(user.get("user_image").asString, SessionManager(app).getUserProfileImage())
    }

    @Test
    fun signOutEndsTheSessionClearsTheStoresAndOpensTheSplash() {
        signIn("5559000102")
        // A stored card gives the sign out something to clear, which is checked at the end.
        PaymentMethodsRealmController().addPaymentMethods("card1", "**** 4242", "visa", "", "1", "card")
        val menu = Robolectric.buildActivity(MenuPage::class.java).setup().get()
        menu.findViewById<RecyclerView>(R.id.activity_menu_page_recycler_view_menu_list)
            .findViewHolderForAdapterPosition(8)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alert_common_text_view_yes).performClick()

        // The splash may be started after the click returns, so the test peeks until a start is
        // queued before taking it.
        waitUntil("the splash") { shadowOf(menu).peekNextStartedActivity() != null }
        val splash = shadowOf(menu).nextStartedActivity
        assertEquals(SplashPage::class.java.name, splash.component!!.className)
        assertTrue(splash.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("", SessionManager(app).getUserId())
        assertFalse(PaymentMethodsRealmController().hasPaymentMethods())
    }

    @Test
    fun aboutOpensTheTermsFromTheStartUpConfig() {
        // Both URLs point at the test backend; the terms URL must come back unchanged as the
        // browser intent's data.
        SessionManager(app).setTermsConditionInfo(backend.url() + "terms", backend.url() + "privacy")
        val about = Robolectric.buildActivity(AboutUsPage::class.java).setup().get()
        about.findViewById<TextView>(R.id.activity_about_us_page_text_view_terms_of_service).performClick()
        val browser = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(backend.url() + "terms", browser.dataString)
    }
}
