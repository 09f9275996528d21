/*
 * Drives the app's push handling with data payloads and checks where each action leads: a screen
 * started at once, a posted notification whose tap opens a screen, or a broadcast. The helpers
 * read each outcome from Robolectric shadows. started() takes the next started activity off the
 * app's queue, so each call uses one up. tapOfLastNotification reads the intent saved in the
 * newest notification's content PendingIntent. One test covers a signed-in user with a screen in
 * front, one covers a user with no screen in front, and one covers a repeated payload and a
 * signed-out user.
 */
package com.ellavel.user.fcm

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.ellavel.user.AppTest
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.rating.RatingPage
import com.ellavel.user.booking.tracking.TrackingPage
import com.ellavel.user.booking.tracking.inFront
import com.ellavel.user.booking.tracking.push
import com.ellavel.user.booking.tracking.stamp
import com.ellavel.user.session.SessionManager
import com.ellavel.user.splashandhome.SplashPage
import com.ellavel.user.xmpp.AdsPage
import com.ellavel.user.xmpp.RideReassignPage
import com.ellavel.user.xmpp.xmppnotification.XMPPNotificationPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PushNotificationDataHandlerTest : AppTest() {

    /**
     * Adds a fresh time_stamp to the given pairs; pushes sent through push directly carry only
     * what the caller passes.
     */
    private fun stamped(vararg data: Pair<String, String>) = push(*data, "time_stamp" to stamp())
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications get() = shadowOf(manager)
    private fun started(): Intent? = shadowOf(app).nextStartedActivity
    /**
     * The intent a tap on the newest notification would send; last() throws NoSuchElementException
     * when nothing has been posted.
     */
    private fun tapOfLastNotification(): Intent = shadowOf(notifications.allNotifications.last().contentIntent).savedIntent

    /**
     * Compares the started component by class name, then each expected pair as a string extra,
     * using the key as the assertion message so a mismatch names the field.
     */
    private fun assertOpens(screen: Class<*>, intent: Intent?, vararg extras: Pair<String, String>) {
        assertEquals(screen.name, intent!!.component!!.className)
        for ((key, value) in extras) assertEquals(key, value, intent.getStringExtra(key))
    }

    @Test
    fun inTheForegroundEachActionReachesItsScreen() {
        signIn("5551901")
        SessionManager(app).updateAvailabilityState(true)
        inFront(BookingLandingActivity::class.java)

        // ride_confirmed takes its ride id from key9, while most other actions here take it from
        // key1.
        stamped("action" to "ride_confirmed", "key9" to "71", "message" to "Driver found")
        val tracking = started()
        assertOpens(TrackingPage::class.java, tracking, "rideId" to "71", "message" to "Driver found")
        assertTrue(tracking!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "endTimerPageEvent" })

        // search_retry maps key1, key2 and key3 to rideId, responseTime and retryTime, starts the
        // reassign screen, and also posts a notification that leads to tracking.
        stamped("action" to "search_retry", "key1" to "72", "key2" to "60", "key3" to "10", "message" to "Finding another driver")
        assertOpens(RideReassignPage::class.java, started(), "rideId" to "72", "responseTime" to "60", "retryTime" to "10")
        // Only one screen was started for this push, so the queue is now empty.
        assertNull(started())
        assertOpens(TrackingPage::class.java, tapOfLastNotification(), "rideId" to "72")

        stamped("action" to "trip_begin", "key1" to "73", "message" to "On the way")
        assertOpens(TrackingPage::class.java, tapOfLastNotification(), "rideId" to "73", "message" to "On the way")

        stamped("action" to "requesting_payment", "key1" to "77", "message" to "Please pay for the ride")
        assertOpens(TrackingPage::class.java, tapOfLastNotification(), "rideId" to "77", "message" to "Please pay for the ride")
        stamped("action" to "make_payment", "key1" to "78", "message" to "Ride completed")
        assertOpens(TrackingPage::class.java, tapOfLastNotification(), "rideId" to "78", "message" to "Ride completed")

        stamped("action" to "ride_cancelled", "key1" to "74", "message" to "Driver cancelled")
        assertOpens(XMPPNotificationPage::class.java, started(), "rideCancelledAlert" to "true", "message" to "Driver cancelled")

        stamped("action" to "payment_paid", "key1" to "75", "message" to "Paid")
        assertOpens(RatingPage::class.java, started(), "rideId" to "75")

        push("action" to "airship", "AdsTitle" to "Spring sale", "message" to "20% off moves")
        assertOpens(AdsPage::class.java, started(), "AdsTitle" to "Spring sale", "AdsMessage" to "20% off moves")

        // No screen start is checked for this action; instead the newest broadcast carries the
        // key9 ride id to the tracking page.
        stamped("action" to "ride_later_confirmed", "key9" to "76", "message" to "Booked for tomorrow")
        val reload = shadowOf(app).broadcastIntents.last()
        assertEquals("TrackingPageReloadEvent", reload.action)
        assertEquals("76", reload.getStringExtra("rideId"))
    }

    @Test
    fun inTheBackgroundTheNotificationOpensSplashWithTheRoute() {
        signIn("5551902")
        stamped("action" to "cab_arrived", "key1" to "81", "message" to "Driver arrived")
        assertEquals("Driver arrived", shadowOf(notifications.allNotifications.last()).contentText)
        assertOpens(SplashPage::class.java, tapOfLastNotification(), "type" to "fromPushNotification", "to" to "trackPage", "rideId" to "81")

        stamped("action" to "ride_confirmed", "key9" to "82", "message" to "Driver found")
        assertOpens(SplashPage::class.java, tapOfLastNotification(), "to" to "trackPage", "rideId" to "82")

        stamped("action" to "payment_paid", "key1" to "83", "message" to "Paid")
        assertOpens(SplashPage::class.java, tapOfLastNotification(), "to" to "ratingPage", "rideId" to "83")
        stamped("action" to "ride_cancelled", "key1" to "84", "message" to "Driver cancelled")
        assertNull(tapOfLastNotification().getStringExtra("to"))

        stamped("action" to "ads", "key1" to "Offer", "key2" to "Free helper", "message" to "Free helper")
        assertOpens(AdsPage::class.java, tapOfLastNotification(), "AdsTitle" to "Offer", "AdsMessage" to "Free helper")
        assertNull(started())
    }

    @Test
    fun aRepeatedPushIsHandledOnceAndNoSessionNone() {
        signIn("5551903")
        // Both pushes share one array and so one time_stamp; the second must post nothing even
        // after the first notification has been cleared.
        val again = arrayOf("action" to "item_loaded", "key1" to "91", "message" to "Loaded", "time_stamp" to stamp())
        push(*again)
        manager.cancelAll()
        push(*again)
        assertEquals(0, notifications.size())

        SessionManager(app).signOut()
        stamped("action" to "item_loaded", "key1" to "92", "message" to "Loaded")
        assertEquals(0, notifications.size())
    }
}
