/*
 * Tests the ride tracking page and holds helpers that other booking tests import. ride builds a
 * ride on the test backend, track opens the page once details load, push delivers a message as the
 * messaging service does, inFront sets the visible task, and shownTexts collects the visible
 * texts. Tests change a ride's JsonObject and then reopen the page or send a push, so that the
 * page's next load sees the change. The map is read through the page's mGoogleMap, and the last
 * marker added is taken as the car.
 */
package com.ellavel.user.booking.tracking

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import com.ellavel.user.AppTest
import com.ellavel.user.Chat.ChatActivity
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.canceltrip.CancelTripPage
import com.ellavel.user.booking.rating.RatingPage
import com.ellavel.user.fcm.MyFirebaseMessagingService
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * Kept at file level, so each ride in the run has a new phone and user; the first ride uses
 * 5551801.
 */
private var lastPhone = 5551800

/** A ride of a newly signed-in user, from MG Road to Koramangala, with two items, a helper and a dolly, at a status. */
fun AppTest.ride(status: String): JsonObject {
    // Pickup coordinates and name come first, then the drop's.
    val ride = AppTest.backend.newRide(signIn((++lastPhone).toString()), 12.9716, 77.5946, "MG Road", 12.9352, 77.6245, "Koramangala")
    ride.addProperty("item_type", "normal")
    // These two entries are what the trip info list counts.
    ride.add("items", JsonParser.parseString("""[{"item_name":"Sofa","image":"","quantity":"1","weight":"40","length":"2","width":"1","height":"1"},
        {"item_name":"Lamp","image":"","quantity":"2","weight":"3","length":"1","width":"1","height":"1"}]"""))
    ride.add("special_equipment", JsonArray().apply { add("Dolly") })
    ride.addProperty("no_of_helper", "1")
    ride.addProperty("status", status)
    return ride
}

/**
 * Gson's get returns null for a missing name, so asString then throws instead of returning null.
 */
fun JsonObject.text(name: String): String = get(name).asString

/** The tracking page of a ride, as the booking and push screens open it, once its details are shown. */
fun AppTest.track(ride: JsonObject): TrackingPage {
    // The user allowed location on the home map before booking.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val page = Robolectric.buildActivity(TrackingPage::class.java,
        Intent(app, TrackingPage::class.java).putExtra("rideId", ride.text("ride_id"))).setup().get()
    // The status text stays empty until the first load has filled the page.
    waitUntil("tracking details") { page.findViewById<TextView>(R.id.tv_track_page_ride_status).text.isNotEmpty() }
    return page
}

/**
 * Seconds since the epoch plus 1,000,000; pre-increment makes the first stamp one above this.
 */
private var lastStamp = (System.currentTimeMillis() / 1000).toInt() + 1000000

/** A push's time_stamp no other push in the run has (the app handles each (time_stamp, action) once). */
fun stamp() = (++lastStamp).toString()

/** Delivers a push as the phone does. */
fun push(vararg data: Pair<String, String>) =
    Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(*data)))

/** Tells the app which activity the phone shows in front. */
fun AppTest.inFront(activity: Class<out Activity>) = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
    .setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, activity) }))

/** Every text shown in the activity's window. */
fun shownTexts(activity: Activity): List<String> {
    val texts = ArrayList<String>()
    // isShown is false when the view or any ancestor is not visible, so hidden texts are left out;
    // the walk is depth-first in child order.
    fun walk(v: View) {
        if (v is TextView && v.isShown) texts.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(activity.window.decorView)
    return texts
}

class TrackingPageTest : AppTest() {

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * 1e-4 degrees is about 11 m of latitude.
     */
    private fun near(a: LatLng, lat: Double, lng: Double) = Math.abs(a.latitude - lat) < 1e-4 && Math.abs(a.longitude - lng) < 1e-4
    private fun carOf(page: TrackingPage) = page.mGoogleMap!!.markers.last()

    @Test
    fun confirmedRideShowsDriverCarRouteAndEta() {
        val ride = ride("confirmed")
        val page = track(ride)
        val map = page.mGoogleMap!!
        // Two markers are expected, the stop and the car.
        waitUntil("route and car") { map.polylines.isNotEmpty() && map.markers.size == 2 }
        val driver = ride.getAsJsonObject("driver")
        assertEquals(driver.text("driver_name"), page.text(R.id.driver_title))
        assertEquals(driver.text("vehicle_number"), page.text(R.id.tv_track_page_vehicle_number))
        assertTrue(page.text(R.id.tv_track_page_ride_status).startsWith("Driver on the way to pickup |  ETA: "))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.activity_tracking_cancel_view).visibility)
        // the pickup's marker, the car about 1 km north of it, and the route between them
        assertTrue(near(map.markers[0].position, 12.9716, 77.5946))
        assertTrue(near(carOf(page).position, 12.9806, 77.5946))
        // The route ends at the car, not at the pickup.
        assertTrue(near(map.polylines[0].points.last(), 12.9806, 77.5946))
    }

    @Test
    fun eachOtherStatusShowsItsOwnPage() {
        val booked = track(ride("booked"))
        assertEquals("Delivery scheduled", booked.text(R.id.tv_track_page_ride_status))
        assertEquals("Finding a driver for your delivery", booked.text(R.id.tv_schedule_later))
        // A booked ride has no driver yet, so chat is hidden.
        assertEquals(View.GONE, booked.findViewById<View>(R.id.activity_tracking_chat_view).visibility)

        val begun = track(ride("begun"))
        waitUntil("route") { begun.mGoogleMap!!.polylines.isNotEmpty() }
        assertTrue(begun.text(R.id.tv_track_page_ride_status).startsWith("On the way to drop |  ETA: "))
        // Once the ride has begun, the first marker is the drop.
        assertTrue(near(begun.mGoogleMap!!.markers[0].position, 12.9352, 77.6245))
        assertEquals(View.GONE, begun.findViewById<View>(R.id.activity_tracking_cancel_view).visibility)

        val completed = ride("completed")
        // A completed ride goes straight to rating, with the ride id passed on.
        val rating = shadowOf(track(completed)).nextStartedActivity
        assertEquals(RatingPage::class.java.name, rating.component!!.className)
        assertEquals(completed.text("ride_id"), rating.getStringExtra("rideId"))

        // cancelled once a driver had it, and cancelled before any driver: both go home
        val cancelled = ride("confirmed")
        // The ride is tracked once while confirmed, then marked cancelled in place.
        track(cancelled)
        cancelled.addProperty("status", "cancelled")
        for (r in listOf(cancelled, ride("cancelled"))) {
            val page = Robolectric.buildActivity(TrackingPage::class.java,
                Intent(app, TrackingPage::class.java).putExtra("rideId", r.text("ride_id"))).setup().get()
            waitUntil("home") { page.isFinishing }
            val home = shadowOf(page).nextStartedActivity
            assertEquals(BookingLandingActivity::class.java.name, home.component!!.className)
            // Home is started with FLAG_ACTIVITY_CLEAR_TASK, so the back stack is cleared.
            assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        }
    }

    @Test
    fun actionsOpenTheirScreens() {
        val ride = ride("arrived")
        val page = track(ride)
        val driver = ride.getAsJsonObject("driver")
        waitUntil("route") { page.mGoogleMap!!.polylines.isNotEmpty() }
        fun tap(id: Int): Intent {
            page.findViewById<View>(id).performClick()
            return shadowOf(page).nextStartedActivity
        }
        // Calling opens a tel: URI holding the driver's phone.
        assertEquals("tel:" + driver.text("phone_number"), tap(R.id.activity_tracking_call_view).dataString)
        val chat = tap(R.id.activity_tracking_chat_view)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(driver.text("driver_id"), chat.getStringExtra("driverid"))
        assertEquals(ride.text("ride_id"), chat.getStringExtra("Ride_id"))
        assertEquals(BookingLandingActivity::class.java.name, tap(R.id.imgMenuDots).component!!.className)
        val cancel = tap(R.id.activity_tracking_cancel_view)
        assertEquals(CancelTripPage::class.java.name, cancel.component!!.className)
        assertEquals("Arrived", cancel.getStringExtra("ride_status"))

        // The camera is moved to 0,0 so the current-location button must bring it back north of
        // 12.9.
        page.mGoogleMap!!.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(LatLng(0.0, 0.0)))
        page.findViewById<View>(R.id.iv_track_page_current_loc).performClick()
        assertTrue(page.mGoogleMap!!.cameraPosition.target.latitude > 12.9)

        // the ride's items, equipment and helpers
        val info = Robolectric.buildActivity(TripItemInfoActivity::class.java, tap(R.id.view_track_page_item_info)).setup().get()
        val items = info.findViewById<ListView>(R.id.documentlisdsst)
        assertEquals(2, items.adapter.count)
        val texts = shownTexts(info)
        assertTrue(texts.toString(), texts.contains("Dolly") && texts.any { it.contains("Sofa") })
        // The header ends with the ride id.
        assertTrue(info.text(R.id.tripitem_id_header).endsWith(ride.text("ride_id")))
    }

    @Test
    fun aDriverWithoutRatingsShowsNoStarsInTheTripInfo() {
        val ride = ride("arrived")
        track(ride)
        // The second track reloads the driver, now with an empty review.
        ride.getAsJsonObject("driver").addProperty("driver_review", "")
        val page = track(ride)
        page.findViewById<View>(R.id.view_track_page_item_info).performClick()
        val info = Robolectric.buildActivity(TripItemInfoActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertEquals(ride.getAsJsonObject("driver").text("driver_name"), info.text(R.id.usernamet))
        // An empty review leaves the rating bar at 0.
        assertEquals(0f, info.findViewById<RatingBar>(R.id.ratingBar).rating, 0f)
    }

    @Test
    fun leavingThePageEndsItsReloadAndChecks() {
        val ride = ride("confirmed")
        val controller = Robolectric.buildActivity(TrackingPage::class.java,
            Intent(app, TrackingPage::class.java).putExtra("rideId", ride.text("ride_id"))).setup()
        val page = controller.get()
        waitUntil("tracking details") { page.text(R.id.tv_track_page_ride_status).isNotEmpty() }
        // the chat connection is checked every five seconds while the page is open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The checks logged so far; the last assertion compares against this count.
        val checks = ShadowLog.getLogsForTag("xmpp details lifecycler").size
        assertTrue(checks > 0)

        // the cancel page hands back, the page reloads, and the user leaves it before the answer
        page.findViewById<View>(R.id.activity_tracking_cancel_view).performClick()
        // A RESULT_OK from the cancel page starts a reload, and the page is destroyed before its
        // answer arrives.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        controller.pause().stop().destroy()
        fun requests() = ShadowLog.getLogsForTag("getTrackingDetailParams").size
        waitUntil("the reload's end") { requests() > 2 || ShadowLog.getLogsForTag("getTrackingDetailError").isNotEmpty() }
        // Two requests are expected, the first load and the reload; the wait ends early on a third
        // request or on an error log.
        assertEquals(2, requests())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Ten more seconds span two check periods, so an unchanged count shows the checks stopped
        // after destroy.
        assertEquals(checks, ShadowLog.getLogsForTag("xmpp details lifecycler").size)
    }

    @Test
    fun driverLocationMovesOnlyThisRidesCar() {
        val ride = ride("confirmed")
        val page = track(ride)
        waitUntil("car") { page.mGoogleMap!!.markers.size == 2 }
        push("action" to "driver_loc", "ride_id" to ride.text("ride_id"), "latitude" to "12.9760", "longitude" to "77.5946",
            "bearing" to "180", "time" to "3 Mins")
        // The car moves to the pushed position, and the pushed time becomes the status ETA.
        waitUntil("car moved") { near(carOf(page).position, 12.9760, 77.5946) }
        assertEquals("Driver on the way to pickup |  ETA: 3 Mins", page.text(R.id.tv_track_page_ride_status))

        // another ride's driver, and a location without its optional time
        push("action" to "driver_loc", "ride_id" to "999999", "latitude" to "13.5", "longitude" to "78.0", "bearing" to "0",
            "time" to "45 Mins")
        // After idling, the car must still be where this ride's driver put it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(near(carOf(page).position, 12.9760, 77.5946))
        // This push has no "time" key, so the status keeps the last ETA, "3 Mins".
        push("action" to "driver_loc", "ride_id" to ride.text("ride_id"), "latitude" to "12.9750", "longitude" to "77.5946", "bearing" to "0")
        waitUntil("car moved again") { near(carOf(page).position, 12.9750, 77.5946) }
        assertEquals("Driver on the way to pickup |  ETA: 3 Mins", page.text(R.id.tv_track_page_ride_status))
    }

    @Test
    fun rideStatusPushReloadsThePageWithItsMessage() {
        val ride = ride("confirmed")
        val page = track(ride)
        inFront(TrackingPage::class.java)
        ride.addProperty("status", "arrived")
        // Status pushes carry the ride id as key1, while driver_loc pushes use ride_id.
        push("action" to "cab_arrived", "key1" to ride.text("ride_id"), "message" to "Your driver has arrived",
            "time_stamp" to stamp())
        // the message bar shows for a while, from the push alone; the reload waits for its answer
        waitUntil("its message") { shownTexts(page).any { it.contains("Your driver has arrived") } }
        waitUntil("reloaded") { page.text(R.id.tv_track_page_ride_status) == "Driver arrived at pickup" }

        ride.addProperty("status", "completed")
        // A fresh stamp is needed, because an already seen (time_stamp, action) pair would be
        // skipped.
        push("action" to "ride_completed", "key1" to ride.text("ride_id"), "message" to "Ride completed", "time_stamp" to stamp())
        var rating: Intent? = null
        waitUntil("rating") { rating = shadowOf(page).nextStartedActivity; rating != null }
        assertEquals(RatingPage::class.java.name, rating!!.component!!.className)
    }

    @Test
    fun failedRerouteLetsTheNextOneRun() {
        val ride = ride("confirmed")
        val page = track(ride)
        waitUntil("route and car") { page.mGoogleMap!!.polylines.isNotEmpty() && page.mGoogleMap!!.markers.size == 2 }
        fun offRoute(lng: String) = push("action" to "driver_loc", "ride_id" to ride.text("ride_id"),
            "latitude" to "12.9806", "longitude" to lng, "bearing" to "0", "time" to "2 Mins")
        // The backend URL is saved here and restored in finally, so later steps reach the backend.
        val url = System.getProperty("ellavel.backend.url")
        // Nothing listens on port 1 of the loopback address, so the reroute request fails.
        System.setProperty("ellavel.backend.url", "http://127.0.0.1:1/")
        try {
            // 77.6046 is 0.01 degrees east of the car's 77.5946, off the route, which starts a
            // reroute.
            offRoute("77.6046")
            waitUntil("the failed reroute") {
                // The reroute task is read by reflection; the wait ends once it has finished and
                // isRouteBuildSuccess is true again.
                ReflectionHelpers.getField<AsyncTask<*, *, *>?>(page, "mReRouteAsyntask")?.status == AsyncTask.Status.FINISHED &&
                    page.isRouteBuildSuccess
            }
        } finally {
            System.setProperty("ellavel.backend.url", url)
        }
        // A second move off the route must start a new reroute, which now reaches the backend and
        // ends at the new car position.
        offRoute("77.6146")
        waitUntil("new route to the driver") { near(page.mGoogleMap!!.polylines.last().points.last(), 12.9806, 77.6146) }
    }
}
