/*
 * Follows a ride_cancelled push that arrives while the tracking screen is in front. The push
 * removes that ride's stored chat and starts XMPPNotificationPage, whose alert shows the
 * ride-cancelled title and the push's message. Tapping OK finishes the page, resets the multi-ride
 * status and starts the booking landing screen as a cleared task.
 */
package com.ellavel.user.xmpp

import android.content.Intent
import android.widget.TextView
import com.ellavel.user.AppTest
import com.ellavel.user.Chat.ChatDatabase.ChatDatabaseHelper
import com.ellavel.user.Chat.model.ChatPojo
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.tracking.TrackingPage
import com.ellavel.user.booking.tracking.inFront
import com.ellavel.user.booking.tracking.push
import com.ellavel.user.booking.tracking.stamp
import com.ellavel.user.session.SessionManager
import com.ellavel.user.xmpp.xmppnotification.XMPPNotificationPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class XMPPNotificationPageTest : AppTest() {

    @Test
    fun rideCancelledByTheDriverShowsTheAlertAndOkGoesHome() {
        signIn("5552001")
        SessionManager(app).updateAvailabilityState(true)
        inFront(TrackingPage::class.java)
        // One chat line is stored for ride 2001, the ride the push names in key1, so the check
        // after the push shows that history removed.
        ChatDatabaseHelper(app).addChat(ChatPojo("On my way", "OTHER", "10:00 AM", "0", "2001", "2001"))
        push("action" to "ride_cancelled", "key1" to "2001", "message" to "Your driver cancelled the ride",
            "time_stamp" to stamp())
        assertTrue(ChatDatabaseHelper(app).allChat.none { it.rideid == "2001" })

        // The page is built from the intent that the push started.
        val page = Robolectric.buildActivity(XMPPNotificationPage::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val alert = ShadowDialog.getLatestDialog()
        assertEquals(page.getString(R.string.ride_cancelled), alert.findViewById<TextView>(R.id.alert_common_text_view_title).text)
        assertEquals("Your driver cancelled the ride", alert.findViewById<TextView>(R.id.alert_common_text_view_message).text)

        alert.findViewById<TextView>(R.id.alert_common_text_view_yes).performClick()
        assertTrue(page.isFinishing)
        // OK must set the multi-ride status back to "0".
        assertEquals("0", SessionManager(app).getmulitridestatus())
        val home = shadowOf(page).nextStartedActivity
        assertEquals(BookingLandingActivity::class.java.name, home.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the landing screen starts with no earlier
        // screens beneath it.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
