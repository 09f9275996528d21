package com.ellavel.user.xmpp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class RideReassignPageTest : AppTest() {

    private lateinit var ride: JsonObject

    @Before
    fun booked() {
        val user = signIn("5559" + System.nanoTime().toString().takeLast(6))
        ride = backend.newRide(user, 40.0, -74.0, "Pickup", 40.1, -74.1, "Drop")
    }

    /** The page as a search_retry push opens it: ride id, response and retry times, the push's message. */
    private fun reassigning(responseTime: String, retryTime: String) =
        Robolectric.buildActivity(RideReassignPage::class.java, Intent(app, RideReassignPage::class.java)
            .putExtra("rideId", ride.get("ride_id").asString).putExtra("responseTime", responseTime)
            .putExtra("retryTime", retryTime).putExtra("message", "Your driver cancelled, finding another")).setup().get()

    private fun seconds(n: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n))

    @Test
    fun retriesThenCancelsOnTap() {
        val page = reassigning("30", "2")
        assertEquals("Your driver cancelled, finding another", page.findViewById<TextView>(R.id.track_ride_message).text.toString())
        seconds(1)
        waitUntil("the retry") { ride.has("retry_count") }
        page.findViewById<View>(R.id.track_cancel_ride_image).performClick()
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.track_cancel_ride_image).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.progressBar).visibility)
        waitUntil("the cancel") { page.isFinishing }
        assertEquals("user", ride.get("cancelled_by").asString)
        assertEquals(BookingLandingActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun theEndOfTheCountdownCancelsTheRide() {
        val page = reassigning("2", "5")
        seconds(2)
        waitUntil("the cancel") { page.isFinishing }
        assertEquals("cancelled", ride.get("status").asString)
        assertEquals("timeout", ride.get("cancelled_by").asString)
    }
}
