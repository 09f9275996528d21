/*
 * Drives RideReassignPage, opened as a search_retry push would open it, against the test backend's
 * ride record. Each test books a fresh ride in booked(), then builds the page with a response time
 * and a retry time in seconds. It advances the main looper with seconds() and polls the ride JSON
 * for the fields the server writes: retry_count, status and cancelled_by. The cases cover a retry
 * followed by a user cancel, a countdown timeout, a failed cancel that can be tapped again, and a
 * retry whose answer arrives after the page is destroyed.
 */
package com.ellavel.user.xmpp

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

class RideReassignPageTest : AppTest() {

    private lateinit var ride: JsonObject

    @Before
    fun booked() {
        // The phone number ends in the last six digits of nanoTime, for example 5559 followed by
        // 123456, so each test signs in as a new user.
        val user = signIn("5559" + System.nanoTime().toString().takeLast(6))
        // The returned object is later read for fields the backend adds to it. One test also
        // writes status into it directly to change what the server sees.
        ride = backend.newRide(user, 40.0, -74.0, "Pickup", 40.1, -74.1, "Drop")
    }

    /** The page as a search_retry push opens it: ride id, response and retry times, the push's message. */
    private fun reassigning(responseTime: String, retryTime: String) = opened(responseTime, retryTime).get()

    private fun opened(responseTime: String, retryTime: String) =
        Robolectric.buildActivity(RideReassignPage::class.java, Intent(app, RideReassignPage::class.java)
            .putExtra("rideId", ride.get("ride_id").asString).putExtra("responseTime", responseTime)
            .putExtra("retryTime", retryTime).putExtra("message", "Your driver cancelled, finding another")).setup()

    /**
     * Advances the main looper's clock by n seconds, running any timers that fall due, without
     * waiting in real time.
     */
    private fun seconds(n: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n))

    @Test
    fun retriesThenCancelsOnTap() {
        // A 30-second response time keeps the countdown from ending while the retry and the cancel
        // are checked.
        val page = reassigning("30", "2")
        assertEquals("Your driver cancelled, finding another", page.findViewById<TextView>(R.id.track_ride_message).text.toString())
        seconds(1)
        waitUntil("the retry") { ride.has("retry_count") }
        page.findViewById<View>(R.id.track_cancel_ride_image).performClick()
        // While the cancel is in flight, the button is hidden and the spinner shown.
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.track_cancel_ride_image).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.progressBar).visibility)
        waitUntil("the cancel") { page.isFinishing }
        assertEquals("user", ride.get("cancelled_by").asString)
        assertEquals(BookingLandingActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun theEndOfTheCountdownCancelsTheRide() {
        // A 2-second response time ends the countdown before the 5-second retry time comes around.
        val page = reassigning("2", "5")
        seconds(2)
        waitUntil("the cancel") { page.isFinishing }
        assertEquals("cancelled", ride.get("status").asString)
        // cancelled_by "timeout" tells this cancel apart from the user's tap, which records
        // "user".
        assertEquals("timeout", ride.get("cancelled_by").asString)
    }

    @Test
    fun aCancelThatDoesNotGoThroughCanBeTappedAgain() {
        val page = reassigning("30", "20")
        val cancel = page.findViewById<View>(R.id.track_cancel_ride_image)
        val spinner = page.findViewById<View>(R.id.progressBar)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network, the tap ends in a no-connection toast and leaves the button
        // usable. The saved network info is restored before the second tap.
        connectivity.setActiveNetworkInfo(null)
        cancel.performClick()
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, cancel.visibility)
        assertEquals(View.GONE, spinner.visibility)
        connectivity.setActiveNetworkInfo(network)

        // Cancelled meanwhile from elsewhere: the server refuses, and says why.
        ride.addProperty("status", "cancelled")
        cancel.performClick()
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "This ride has been cancelled" }
        assertEquals(View.VISIBLE, cancel.visibility)
        assertEquals(View.GONE, spinner.visibility)
        // A refused cancel leaves the page open, whereas a successful one finishes it.
        assertFalse(page.isFinishing)
    }

    @Test
    fun aRetryCutShortByLeavingIsNotSentAgain() {
        val page = opened("30", "2")
        seconds(1)
        // The main looper is not run, so the retry's answer is still undelivered when the page goes.
        val end = System.currentTimeMillis() + 60000
        // Sleeps in real time instead of idling the looper, so the retry reaches the backend while
        // its callback stays queued on the main thread. The wait gives up after 60 seconds.
        while (!ride.has("retry_count") && System.currentTimeMillis() < end) Thread.sleep(10)
        page.pause().stop().destroy()
        // The app's OkHttp client is read through reflection so the test can wait until no call is
        // running or queued.
        val client = ReflectionHelpers.getStaticField<OkHttpClient>(RetrofitInstance::class.java, "okHttpClient")
        waitUntil("the requests' ends") {
            // Both the network dispatcher and the main looper must be drained before the count is
            // read, so any request sent from a late callback would already have reached the
            // backend.
            client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle
        }
        // Exactly one retry reached the backend, so the answer delivered after destroy started no
        // second one.
        assertEquals(1, ride.get("retry_count").asInt)
    }
}
