/*
 * Covers TimerPage, the countdown shown while a booked ride waits for a driver. It counts down
 * from responseTime, retries every retryTime seconds, cancels on the rider's tap or when the time
 * runs out, and opens tracking when a push or a retry finds the ride confirmed. Before each test a
 * fresh user signs in and books a new ride on the backend, whose ride object the tests read and
 * change directly. Countdown time advances by idling the main looper for set durations, while
 * network answers are awaited with waitUntil.
 */
package com.ellavel.user.booking

import android.content.Intent
import android.os.Looper
import android.view.View
import at.grabner.circleprogress.CircleProgressView
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.tracking.TrackingPage
import com.ellavel.user.fcm.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class TimerPageTest : AppTest() {

    private lateinit var user: JsonObject
    private lateinit var ride: JsonObject
    private val rideId get() = ride.get("ride_id").asString

    @Before
    fun booked() {
        // Six digits of nanoTime make each test's phone number, and so its user, differ from
        // earlier ones on the same backend.
        user = signIn("5558" + System.nanoTime().toString().takeLast(6))
        ride = backend.newRide(user, 40.0, -74.0, "Pickup", 40.1, -74.1, "Drop")
    }

    /** TimerPage as the item-info screen opens it after a booking. */
    private fun waiting(responseTime: String, retryTime: String) = opened(responseTime, retryTime).get()

    private fun opened(responseTime: String, retryTime: String) =
        Robolectric.buildActivity(TimerPage::class.java, Intent(app, TimerPage::class.java)
            .putExtra("rideId", rideId).putExtra("responseTime", responseTime).putExtra("retryTime", retryTime)).setup()

    /**
     * Runs main-looper work posted up to n seconds ahead, which is how the countdown moves.
     */
    private fun seconds(n: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n))

    @Test
    fun countsDownRetriesAndCancelsBackToHome() {
        val timer = waiting("30", "2")
        val circle = timer.findViewById<CircleProgressView>(R.id.timer_circleView)
        shadowOf(Looper.getMainLooper()).idle()
        // The first tick after setup shows 29 of 30; one more second gives 28.
        assertEquals("29", circle.text)
        seconds(1)
        assertEquals("28", circle.text)
        // With retryTime 2 a retry is due, and the backend marks the ride with retry_count when it
        // arrives.
        waitUntil("the retry") { ride.has("retry_count") }
        timer.findViewById<View>(R.id.timer_cancel_ride_image).performClick()
        waitUntil("the cancel") { timer.isFinishing }
        assertEquals("cancelled", ride.get("status").asString)
        assertEquals("Your booking request has been cancelled", ShadowToast.getTextOfLatestToast())
        assertEquals(BookingLandingActivity::class.java.name, shadowOf(timer).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRideConfirmedPushEndsTheWaitAndOpensTracking() {
        val timer = waiting("30", "10")
        ride.addProperty("status", "confirmed")
        val push = mapOf("action" to "ride_confirmed", "key9" to rideId, "message" to "Your driver is on the way",
            "time_stamp" to (1_000_000_000 + System.nanoTime() % 1_000_000_000).toString())
        // The push is handed to the app's messaging service as a RemoteMessage, the same entry
        // point the platform uses.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(push))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(timer.isFinishing)
        val tracking = shadowOf(app).nextStartedActivity
        assertEquals(TrackingPage::class.java.name, tracking.component!!.className)
        assertEquals(rideId, tracking.getStringExtra("rideId"))
    }

    @Test
    fun aRetryThatFindsTheRideTakenOpensTracking() {
        val timer = waiting("30", "2")
        // Confirmed on the backend only, so the page learns of it from the retry's answer, not
        // from a push.
        ride.addProperty("status", "confirmed")
        seconds(1)
        waitUntil("tracking") { shadowOf(timer).peekNextStartedActivity() != null }
        val tracking = shadowOf(timer).nextStartedActivity
        assertEquals(TrackingPage::class.java.name, tracking.component!!.className)
        assertEquals(rideId, tracking.getStringExtra("rideId"))
    }

    @Test
    fun theLoaderGoesAwayAfterTheLastFailedCancel() {
        val timer = waiting("300", "300")
        // The backend setting now points where nothing answers, so every cancel attempt fails; the
        // finally block points it back for later tests.
        System.setProperty("ellavel.backend.url", "http://127.0.0.1:9/")
        try {
            timer.findViewById<View>(R.id.timer_cancel_ride_image).performClick()
            // The loader shows at the tap and must close once the retries are spent.
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            waitUntil("the retries to run out") { !ShadowDialog.getLatestDialog().isShowing }
        } finally {
            System.setProperty("ellavel.backend.url", backend.url())
        }
        // After the failed cancels the page stays open and the ride stays booked.
        assertFalse(timer.isFinishing)
        assertEquals("booked", ride.get("status").asString)
    }

    @Test
    fun callsThePageCancelsAreNotSentAgain() {
        // the time runs out while a retry is on its way: the retry is dropped and the cancel is the last call
        val timer = waiting("2", "2")
        // Two seconds reach both the end of the time and the retry due at 2.
        seconds(2)
        waitUntil("the cancel and the retry's end") {
            // The retry's call either fails or lands; its end is awaited so the count below is
            // final.
            timer.isFinishing && (ShadowLog.getLogsForTag("retryRequestError").isNotEmpty() || ride.has("retry_count"))
        }
        assertEquals("timeout", ride.get("cancelled_by").asString)
        // One retry request only: none went out after the timeout cancel.
        assertEquals(1, ShadowLog.getLogsForTag("retryRequestParams").size)

        // the rider's cancel is on its way when the page is closed: it is not sent again
        ride = backend.newRide(user, 40.0, -74.0, "Pickup", 40.1, -74.1, "Drop")
        val page = opened("300", "300")
        page.get().findViewById<View>(R.id.timer_cancel_ride_image).performClick()
        // Destroying the page while the cancel is in flight; the call may fail, but it must not be
        // sent again.
        page.pause().stop().destroy()
        waitUntil("the dropped cancel") { ShadowLog.getLogsForTag("cancelTripError").isNotEmpty() }
        // Two cancel requests in all: the timeout's and the rider's, with no resend.
        assertEquals(2, ShadowLog.getLogsForTag("cancelTripParams").size)
    }
}
