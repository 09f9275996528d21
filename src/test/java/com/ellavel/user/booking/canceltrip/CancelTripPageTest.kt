/*
 * Drives the cancel-trip page under Robolectric against a ride booked on AppTest's backend before
 * each test. booked() signs in a fresh user and creates the ride, opened() starts the page with
 * that ride's id and a Booked status, and cancelling() waits until the page lists its four reasons
 * or has closed. Tests pick a reason row by its title through reasons(), press submit(), and then
 * read the ride object back to see what the page sent. acceptTheFee checks the fee sheet that the
 * page shows for rides a driver has confirmed.
 */
package com.ellavel.user.booking.canceltrip

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class CancelTripPageTest : AppTest() {

    /**
     * Set anew by booked() before each test; tests change its status to stage the ride and read
     * its fields back after the page acts.
     */
    private lateinit var ride: JsonObject

    @Before
    fun booked() {
        // Each test gets a different phone number, "5556" plus the last six digits of nanoTime:
        // for example, 123456 gives 5556123456.
        val user = signIn("5556" + System.nanoTime().toString().takeLast(6))
        ride = backend.newRide(user, 40.0, -74.0, "Pickup", 40.1, -74.1, "Drop")
    }

    /** The page as the tracking screen opens it, once the reasons have arrived. */
    private fun cancelling(): Activity {
        val page = opened().get()
        // Also stops waiting when the page finishes, as it does for a ride that can no longer be
        // cancelled, so that test does not wait for reasons that never appear.
        waitUntil("the reasons") { reasons(page).size == 4 || page.isFinishing }
        return page
    }

    private fun opened() = Robolectric.buildActivity(CancelTripPage::class.java, Intent(app, CancelTripPage::class.java)
        .putExtra("rideId", ride.get("ride_id").asString).putExtra("ride_status", "Booked")).setup()

    private fun reasons(page: Activity): Map<String, View> {
        // Idles the main looper for 100 ms of clock, so pending list updates are laid out before
        // the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = page.findViewById<RecyclerView>(R.id.activity_cancel_trip_page_recycler_view_cancel_trip)
        // Only rows currently attached to the RecyclerView are read, keyed by their title text;
        // when two titles are the same, the last row wins.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.item_cancel_trip_list_text_view_title).text.toString() }
    }

    private fun submit(page: Activity) = page.findViewById<View>(R.id.activity_cancel_trip_page_text_view_submit).performClick()

    @Test
    fun aChosenReasonCancelsTheRideAndGoesHome() {
        val page = cancelling()
        reasons(page).getValue("I booked by mistake").performClick()
        submit(page)
        waitUntil("the cancel") { page.isFinishing }
        // The ride object shows what the cancel sent: the cancelled status and the chosen reason's
        // title.
        assertEquals("cancelled", ride.get("status").asString)
        assertEquals("I booked by mistake", ride.get("cancel_reason").asString)
        assertEquals("Your ride has been cancelled", ShadowToast.getTextOfLatestToast())
        val home = shadowOf(page).nextStartedActivity
        assertEquals(BookingLandingActivity::class.java.name, home.component!!.className)
        // The landing screen is started with FLAG_ACTIVITY_CLEAR_TASK among its flags.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun noReasonSendsNothingAndANoteIsAskedFor() {
        val page = cancelling()
        // Submitting with no reason chosen must leave the ride booked.
        submit(page)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("booked", ride.get("status").asString)
        // Other asks for a note in a dialog; an empty note is refused with a toast, and the dialog
        // stays open for the second try.
        reasons(page).getValue("Other").performClick()
        submit(page)
        val note = ShadowDialog.getLatestDialog()
        note.findViewById<View>(R.id.tripdone_tv).performClick()
        assertEquals(page.getString(R.string.please_enter_message), ShadowToast.getTextOfLatestToast())
        note.findViewById<EditText>(R.id.customEdittext).setText("Moving day changed")
        note.findViewById<View>(R.id.tripdone_tv).performClick()
        waitUntil("the cancel") { page.isFinishing }
        assertEquals("Moving day changed", ride.get("cancel_info").asString)
    }

    /** The fee is shown before anything is sent; going on cancels the ride with it. */
    private fun acceptTheFee(page: Activity) {
        val sheet = page.findViewById<View>(R.id.alert_bottom_sheet_layout)
        // The message is the fee formatted as "$5.00 ", followed by the continue-anyway text. The
        // ride is still confirmed at this point, which proves nothing has been sent yet.
        assertEquals("$5.00 " + page.getString(R.string.cancellation_charge_apply_continue_anyway),
            sheet.findViewById<TextView>(R.id.tv_alert_message).text.toString())
        assertEquals("confirmed", ride.get("status").asString)
        sheet.findViewById<View>(R.id.tv_alert_okay).performClick()
        waitUntil("the cancel") { page.isFinishing }
        // After okay, the ride carries the fee as "5.00".
        assertEquals("5.00", ride.get("cancellation_charge").asString)
    }

    @Test
    fun onceADriverIsComingTheFeeIsShownFirst() {
        // A confirmed status is what makes the fee sheet appear before the cancel is sent.
        ride.addProperty("status", "confirmed")
        val page = cancelling()
        reasons(page).getValue("I changed my plans").performClick()
        submit(page)
        acceptTheFee(page)
    }

    @Test
    fun aReasonWithANoteStillShowsTheFeeFirst() {
        ride.addProperty("status", "confirmed")
        val page = cancelling()
        reasons(page).getValue("Other").performClick()
        submit(page)
        val note = ShadowDialog.getLatestDialog()
        note.findViewById<EditText>(R.id.customEdittext).setText("Moving day changed")
        note.findViewById<View>(R.id.tripdone_tv).performClick()
        acceptTheFee(page)
        assertEquals("Moving day changed", ride.get("cancel_info").asString)
    }

    @Test
    fun aCancelOnItsWayWhenThePageIsClosedIsNotSentAgain() {
        val controller = opened()
        val page = controller.get()
        waitUntil("the reasons") { reasons(page).size == 4 }
        reasons(page).getValue("I booked by mistake").performClick()
        submit(page)
        // The page is destroyed right after submit, while the cancel is still on its way. The
        // error log shows the call was dropped, and the single params log shows it was not sent
        // twice.
        controller.pause().stop().destroy()
        waitUntil("the dropped cancel") { ShadowLog.getLogsForTag("submitCancelError").isNotEmpty() }
        assertEquals(1, ShadowLog.getLogsForTag("submitCancelParams").size)
    }

    @Test
    fun aRideUnderWayCanNoLongerBeCancelled() {
        // A begun ride makes the page close itself with a toast instead of listing reasons.
        ride.addProperty("status", "begun")
        val page = cancelling()
        assertTrue(page.isFinishing)
        assertEquals("This ride can no longer be cancelled", ShadowToast.getTextOfLatestToast())
    }
}
