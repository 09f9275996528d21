/*
 * Exercises the booking history list and the trip details screens against the test backend, with
 * helpers that point the app's backend setting at a dead or silent port. offline and unanswered
 * replace the ellavel.backend.url system property for the length of a block and restore it
 * afterwards. A screen built inside the block makes its first call to the bad address, and calls
 * made after the block go to the saved address again. Rides are created through backend.newRide
 * and edited as JsonObjects, and the assertions read those objects back to see what the screens'
 * calls stored.
 */
package com.ellavel.user.menu

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.canceltrip.CancelTripPage
import com.ellavel.user.booking.tracking.TrackingPage
import com.ellavel.user.extras.Imageviewacti
import com.ellavel.user.menu.bookinghistory.BookingHistoryPage
import com.ellavel.user.menu.bookinghistory.tripdetails.POPanddPODPage
import com.ellavel.user.menu.bookinghistory.tripdetails.TripDetailsPage
import com.ellavel.user.session.SessionManager
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

/** Runs the block with the backend setting pointing at a closed port, so calls made in it fail. */
fun <T> offline(block: () -> T): T = backendAt(ServerSocket(0).use { it.localPort }, block)

/** Runs the block with the backend setting pointing at a port that takes calls and never answers. */
fun <T> unanswered(block: () -> T): T = ServerSocket(0).use { backendAt(it.localPort, block) }

/**
 * offline passes the port of a socket already closed by use, so connections are refused;
 * unanswered keeps its socket open through the block, so connections are accepted by the system
 * but never read. The current value is saved first and restored in finally, so the setting is back
 * in place whether the block returns or throws, and nested calls each restore only what they
 * saved.
 */
private fun <T> backendAt(port: Int, block: () -> T): T {
    val good = System.getProperty("ellavel.backend.url")
    System.setProperty("ellavel.backend.url", "http://127.0.0.1:$port/")
    try {
        return block()
    } finally {
        System.setProperty("ellavel.backend.url", good)
    }
}

/** The row at a position of a list, laid out as on screen. */
fun RecyclerView.row(position: Int): View {
    // Measuring with 0 specs (unspecified) and laying out at 480 by 4000 pixels lets the list bind
    // its leading rows; without a layout pass no holder is found and the !! throws.
    measure(0, 0)
    layout(0, 0, 480, 4000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

class BookingHistoryTest : AppTest() {

    /**
     * Each ride runs from 40.0, -75.0 at 1 Main St to 40.05, -75.05; the status is set on the
     * returned object after it is created.
     */
    private fun ride(user: JsonObject, status: String, drop: String = "9 Elm St") =
        backend.newRide(user, 40.0, -75.0, "1 Main St", 40.05, -75.05, drop).apply { addProperty("status", status) }

    /**
     * Waits for the car category text as the sign that the ride's details have arrived, so callers
     * can read any field straight away.
     */
    private fun details(ride: JsonObject) = Robolectric.buildActivity(TripDetailsPage::class.java,
        Intent().putExtra("rideId", ride.get("ride_id").asString)).setup().get().also { page ->
        waitUntil("the details") { page.findViewById<TextView>(R.id.activity_trip_details_page_text_view_car_category).text.isNotEmpty() }
    }

    @Test
    fun historyListsTheUsersRidesByTabAndOpensTheirDetails() {
        val user = signIn("5559000301")
        val done = ride(user, "completed")
        ride(user, "confirmed")
        val page = Robolectric.buildActivity(BookingHistoryPage::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.activity_booking_history_page_recycler_view_list)
        waitUntil("the rides") { list.adapter!!.itemCount == 2 }

        // The completed tab keeps only the completed ride, whose row reads the vehicle type and
        // then the ride id, as in Van, followed by the id.
        page.findViewById<View>(R.id.activity_booking_history_page_text_view_completed).performClick()
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.row(0)
        assertEquals("Van, " + done.get("ride_id").asString,
            row.findViewById<TextView>(R.id.item_booking_history_adapter_text_view_trip_vehicle).text.toString())
        assertEquals("Completed", row.findViewById<TextView>(R.id.item_booking_history_adapter_text_view_trip_status).text.toString())

        // No ride is cancelled, so this tab shows the empty notice and hides the list.
        page.findViewById<View>(R.id.activity_booking_history_page_text_view_cancel).performClick()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.activity_booking_history_page_text_view_no_booking_history).visibility)
        assertEquals(View.GONE, list.visibility)

        page.findViewById<View>(R.id.activity_booking_history_page_text_view_completed).performClick()
        // Back on the completed tab, tapping the row opens the details with the ride id as a
        // string extra.
        list.row(0).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals(TripDetailsPage::class.java.name, next.component!!.className)
        assertEquals(done.get("ride_id").asString, next.getStringExtra("rideId"))
    }

    @Test
    fun tripDetailsShowTheTripAndItsActions() {
        val user = signIn("5559000302")
        // The first contact field is the address the report-issues mail goes to, as asserted
        // below.
        SessionManager(app).setContactDetails("help@ellavel.example", "", "", "")
        // One special equipment entry gives one row in the equipment list.
        val done = ride(user, "completed").apply { add("special_equipment", JsonArray().apply { add("Trailer") }) }
        val page = details(done)
        assertEquals("1 Main St", page.findViewById<TextView>(R.id.activity_trip_details_page_text_view_pick_up_address).text.toString())
        assertEquals("9 Elm St", page.findViewById<TextView>(R.id.activity_trip_details_page_text_view_drop_address).text.toString())
        assertTrue(page.findViewById<TextView>(R.id.activity_trip_details_page_text_view_trip_total_fare).text.startsWith("$"))
        assertEquals(2, page.findViewById<RecyclerView>(R.id.activity_trip_details_page_recycler_view_fare_breakup_list).adapter!!.itemCount)
        assertEquals(1, page.findViewById<ExpandableHeightListView>(R.id.activity_trip_details_page_recycler_view_equiment_list).adapter.count)

        page.findViewById<View>(R.id.activity_trip_details_page_text_view_report_issues).performClick()
        // The mail intent is wrapped in a chooser, so it is read from the EXTRA_INTENT extra.
        val mail = shadowOf(page).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("help@ellavel.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])

        page.findViewById<View>(R.id.activity_trip_details_page_text_view_mail_invoice).performClick()
        val alert = ShadowDialog.getLatestDialog()
        alert.findViewById<EditText>(R.id.mail_invoice_ET_email).setText("ann@example.com")
        alert.findViewById<View>(R.id.mail_invoice_TV_send).performClick()
        // The send is checked on the backend's ride record, which gains invoice_mails.
        waitUntil("the invoice mail") { done.has("invoice_mails") }

        val tip = page.findViewById<EditText>(R.id.activity_trip_details_page_edit_text_tip)
        assertEquals(View.VISIBLE, tip.visibility)
        // Typed as a user would: the field takes whole numbers only, as the screen reads them.
        for (key in intArrayOf(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5)) {
            tip.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
            tip.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
        }
        page.findViewById<View>(R.id.activity_trip_details_page_text_view_tip).performClick()
        waitUntil("the tip") { tip.visibility == View.GONE }
        assertEquals(55.0, done.get("tips_amount").asDouble, 0.0)
        // Once the tip is stored, the fare breakup grows from two rows to three.
        assertEquals(3, page.findViewById<RecyclerView>(R.id.activity_trip_details_page_recycler_view_fare_breakup_list).adapter!!.itemCount)

        // An ongoing ride can be tracked or cancelled.
        val ongoing = details(ride(user, "confirmed"))
        // A confirmed ride offers tracking and cancelling, each opening its own screen.
        ongoing.findViewById<View>(R.id.activity_trip_details_page_text_view_track).performClick()
        assertEquals(TrackingPage::class.java.name, shadowOf(ongoing).nextStartedActivity.component!!.className)
        ongoing.findViewById<View>(R.id.activity_trip_details_page_text_view_cancel).performClick()
        assertEquals(CancelTripPage::class.java.name, shadowOf(ongoing).nextStartedActivity.component!!.className)
    }

    @Test
    fun proofOfPickupShowsItsImagesAndTheFullSizeView() {
        val user = signIn("5559000303")
        // The signature URL is kept so the test can check that the full-size view is opened with
        // it.
        val sign = backend.url() + "images/driver.png"
        val done = ride(user, "completed").apply {
            add("proof_of_pickup", JsonArray().apply { add(backend.url() + "images/car.png") })
            addProperty("proof_of_pickup_sign", sign)
        }
        val page = details(done)
        page.findViewById<View>(R.id.activity_trip_details_page_text_view_pop).performClick()
        // The proof screen is built from the intent the details screen started, so it gets the
        // same extras.
        val proof = Robolectric.buildActivity(POPanddPODPage::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.proof_pickup), proof.findViewById<TextView>(R.id.pop_header_txt).text.toString())
        // Only the one pickup image is counted in the list; the signature is opened full size by
        // tapping imageView.
        assertEquals(1, proof.findViewById<ExpandableHeightListView>(R.id.listdata).adapter.count)

        proof.findViewById<View>(R.id.imageView).performClick()
        val full = shadowOf(proof).nextStartedActivity
        assertEquals(Imageviewacti::class.java.name, full.component!!.className)
        assertEquals(sign, full.getStringExtra("imagenamee"))
        val viewer = Robolectric.buildActivity(Imageviewacti::class.java, full).setup().get()
        viewer.findViewById<View>(R.id.activity_imageviewacti_image).performClick()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun historyShowsTheRidesWhenARetrySucceeds() {
        val user = signIn("5559000304")
        ride(user, "completed")
        // Built offline, the screen's first call is refused, yet the ride still appears after the
        // setting is restored, so a later call reached the backend.
        val page = offline { Robolectric.buildActivity(BookingHistoryPage::class.java).setup().get() }
        val list = page.findViewById<RecyclerView>(R.id.activity_booking_history_page_recycler_view_list)
        waitUntil("the rides") { list.adapter!!.itemCount == 1 }
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.activity_booking_history_page_text_view_no_booking_history).visibility)
    }

    @Test
    fun tripDetailsStopWaitingWhenLeftOrWhenTheRetryFindsNoNetwork() {
        val user = signIn("5559000306")
        val intent = Intent().putExtra("rideId", ride(user, "completed").get("ride_id").asString)
        unanswered {
            // The screen is torn down while its call is still unanswered; an entry under
            // TripDetailsres marks the call's end, and no loader dialog may be left showing.
            Robolectric.buildActivity(TripDetailsPage::class.java, intent).setup().pause().stop().destroy()
            waitUntil("the cancelled call") { ShadowLog.getLogsForTag("TripDetailsres").isNotEmpty() }
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        assertTheLoaderGoesWhenTheRetryFindsNoNetwork(TripDetailsPage::class.java, intent)
    }

    /** Opens the screen with its first call failing and the phone offline by the retry: the loader goes, the alert shows. */
    private fun assertTheLoaderGoesWhenTheRetryFindsNoNetwork(screen: Class<out Activity>, intent: Intent = Intent()) {
        offline {
            Robolectric.buildActivity(screen, intent).create().also {
                // Dropping the network between create and start means that anything the screen
                // checks from then on sees no connection.
                shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            }.start().resume().visible()
            waitUntil("the offline notice") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.no_internet_connection) }
        }
        // Checked after offline returns, with the backend setting already restored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aDriverNotRatedYetStillShowsTheTrip() {
        val user = signIn("5559000307")
        val page = details(ride(user, "completed").apply {
            // An empty driver_review must not stop the rest of the trip from showing; the rating
            // bar stays at 0.
            add("driver", JsonObject().apply { addProperty("driver_name", "Bo Diaz"); addProperty("driver_review", "") })
        })
        assertEquals("9 Elm St", page.findViewById<TextView>(R.id.activity_trip_details_page_text_view_drop_address).text.toString())
        assertEquals(0f, page.findViewById<RatingBar>(R.id.rating_bar_driver).rating)
    }

    @Test
    fun historyStopsWaitingWhenTheRetryFindsNoNetwork() {
        signIn("5559000308")
        assertTheLoaderGoesWhenTheRetryFindsNoNetwork(BookingHistoryPage::class.java)
    }

    @Test
    fun aCancelledRideWithoutDropShowsItsFeeAndReason() {
        val user = signIn("5559000305")
        val cancelled = ride(user, "cancelled", drop = "").apply {
            // A charge of 5.00 is shown as $5.00, and the empty drop hides the drop address.
            addProperty("cancellation_charge", "5.00")
            addProperty("cancel_reason", "Changed my plans")
        }
        val page = details(cancelled)
        assertEquals("$5.00", page.findViewById<TextView>(R.id.activity_trip_details_page_text_view_cancel_price).text.toString())
        assertEquals(View.GONE, page.findViewById<View>(R.id.activity_trip_details_page_text_view_drop_address).visibility)
        assertEquals(app.getString(R.string.ride_cancelled),
            page.findViewById<TextView>(R.id.activity_trip_details_page_text_view_fare_break_up_hint).text.toString())
        assertEquals(2, page.findViewById<RecyclerView>(R.id.activity_trip_details_page_recycler_view_fare_breakup_list).adapter!!.itemCount)
    }
}
