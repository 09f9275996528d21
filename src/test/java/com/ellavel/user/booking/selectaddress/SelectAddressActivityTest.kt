/*
 * Tests the address picker screen through four flows. Typing lists search hits ahead of two fixed
 * rows. A map pin is reverse geocoded into the focused field, and a saved place comes back from
 * the favourites list. Done hands both addresses and their coordinates to the item info screen.
 * Every test first signs in, sets the geocoder's answer and the device location in phone(), and
 * then opens the screen with open, which fills the extras the home screen sends. Map tests move
 * the camera, then settle the looper, run the services the screen started and settle again before
 * they read a field.
 */
package com.ellavel.user.booking.selectaddress

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.TestGeocoder
import com.ellavel.user.booking.bookinglanding.mapOf
import com.ellavel.user.booking.bookinglanding.setLocation
import com.ellavel.user.booking.favourites.FavouritesListPage
import com.ellavel.user.booking.iteminfo.view.ItemInfoActivity
import com.ellavel.user.booking.selectaddress.view.SelectAddressActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * TestGeocoder answers reverse geocoding with whatever addressLine holds.
 */
@Config(shadows = [TestGeocoder::class])
class SelectAddressActivityTest : AppTest() {

    /**
     * The fields show a short form of this address, while Done passes the full text on as
     * "pickaddress".
     */
    private val pickup = "12 Main St, Springfield, IL 62701, USA"

    @Before
    fun phone() {
        signIn("5550601")
        // Every pin lookup answers with this line until a test sets it to null.
        TestGeocoder.addressLine = "7 Pin St, Springfield, IL, USA"
        // The device location matches the pickup coordinates given in open.
        setLocation(true, 39.80, -89.64)
    }

    /** The intent the home screen sends for the given field, with the pickup it holds. */
    private fun open(edit: String, dropLat: Double? = null, dropLng: Double? = null, drop: String = ""): SelectAddressActivity {
        // edit picks the field that gets focus, "drop" or "pickup"; without a drop, its latitude
        // and longitude extras are put as null.
        val intent = Intent(app, SelectAddressActivity::class.java)
            .putExtra("sourceAddress", pickup).putExtra("sourceShortAddress", "12 Main St,  Springfield")
            .putExtra("sourceLatitude", 39.80).putExtra("sourceLongitude", -89.64)
            .putExtra("destinationAddress", drop).putExtra("destinationShortAddress", drop)
            .putExtra("destinationLatitude", dropLat).putExtra("destinationLongitude", dropLng)
            .putExtra("edit_address", edit).putExtra("intent_from_page", "booking_landing_page")
        return Robolectric.buildActivity(SelectAddressActivity::class.java, intent).setup().get()
    }

    /**
     * Advances the main looper's clock by one second and runs each task posted within that window.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun SelectAddressActivity.rows(): List<String> {
        val list = findViewById<RecyclerView>(R.id.list_address)
        // An unattached RecyclerView binds no rows until it is measured and laid out, and the
        // 2000-pixel height keeps every row bound so that no holder lookup returns null.
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.listrow_address_list_text_view_title).text.toString()
        }
    }

    private fun SelectAddressActivity.tapRow(title: String) {
        val list = findViewById<RecyclerView>(R.id.list_address)
        // rows() runs first, so the index is current and the list is laid out; a missing title
        // gives -1 and a null holder, which fails on !!.
        list.findViewHolderForAdapterPosition(rows().indexOf(title))!!.itemView.performClick()
    }

    private fun SelectAddressActivity.field(id: Int) = findViewById<EditText>(id)

    @Test
    fun searchListsTheStandInsPlacesAndAPickGivesItsCoordinates() {
        val activity = open("drop")
        val drop = activity.field(R.id.edit_text_destination_address)
        assertTrue(drop.hasFocus())
        assertEquals("12 Main St,  Springfield", activity.field(R.id.edit_text_source_address).text.toString())

        drop.setText("Times")
        // Results arrive later, so the test waits for three rows: one hit and the two fixed rows.
        waitUntil("suggestions") { activity.rows().size == 3 }
        assertEquals(listOf("Times Square", "Saved places", "Set location on map"), activity.rows())
        drop.setText("")
        // Clearing the text drops the hits with no wait, which leaves only the fixed rows.
        assertEquals(listOf("Saved places", "Set location on map"), activity.rows())

        // A lowercase partial query brings back the same place.
        drop.setText("times sq")
        waitUntil("suggestions") { activity.rows().size == 3 }
        activity.tapRow("Times Square")
        val next = waitForNext(activity)
        assertEquals(ItemInfoActivity::class.java.name, next.component!!.className)
        assertEquals("Times Square", next.getStringExtra("dropaddress"))
        // Coordinates travel as text, so 39.80 arrives as "39.8".
        assertEquals("40.758", next.getStringExtra("destination_lat"))
        assertEquals("39.8", next.getStringExtra("source_lat"))
    }

    private fun waitForNext(activity: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity takes the intent off the shadow's queue, so it is kept in next once
        // seen.
        waitUntil("next screen") { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun thePinOnTheMapIsReverseGeocodedIntoTheFocusedField() {
        val activity = open("pickup")
        val map = mapOf(activity, R.id.map)
        activity.tapRow("Set location on map")
        settle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_map).visibility)
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(LatLng(39.81, -89.65)).zoom(15f).build()))
        settle()
        runStartedServices()
        settle()
        // The line is shortened as the assertions show: "7 Pin St, Springfield, IL, USA" keeps its
        // first two comma parts, rejoined with ", " so that the second part keeps its own leading
        // space.
        assertEquals("7 Pin St,  Springfield", activity.field(R.id.edit_text_source_address).text.toString())

        // No address for the next spot: the field keeps the one it has.
        TestGeocoder.addressLine = null
        // The next move happens with addressLine null, so no address is found for it.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(LatLng(39.82, -89.66)).zoom(15f).build()))
        settle()
        runStartedServices()
        settle()
        assertEquals("7 Pin St,  Springfield", activity.field(R.id.edit_text_source_address).text.toString())
    }

    @Test
    fun settingTheDropOnTheMapStartsFromTheDropNotThePickup() {
        val activity = open("drop", 39.90, -89.70, "9 Elm St")
        val map = mapOf(activity, R.id.map)
        activity.tapRow("Set location on map")
        settle()
        // The camera opens on the drop that was passed in (39.90), not on the pickup (39.80),
        // because the drop field is the one being edited.
        assertEquals(39.90, map.cameraPosition.target.latitude, 1e-9)
        activity.findViewById<View>(R.id.btn_done).performClick()
        // The short drop text comes from geocoding the pin, and the coordinates come from the
        // camera target, still 39.9, -89.7.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("7 Pin St,  Springfield", next.getStringExtra("dropshortaddress"))
        assertEquals("39.9", next.getStringExtra("destination_lat"))
        assertEquals("-89.7", next.getStringExtra("destination_lng"))
    }

    @Test
    fun aSavedPlaceFillsTheFocusedField() {
        val activity = open("drop")
        activity.tapRow("Saved places")
        // The favourites list is started for a result, with the pickup's short text as "address".
        val favourites = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FavouritesListPage::class.java.name, favourites.intent.component!!.className)
        assertEquals("12 Main St,  Springfield", favourites.intent.getStringExtra("address"))
        // What FavouritesListPage returns for the place the user taps.
        shadowOf(activity).receiveResult(favourites.intent, Activity.RESULT_OK, Intent().putExtra("latitude", 39.78)
            .putExtra("longitude", -89.65).putExtra("address", "9 Elm St, Springfield, IL, USA").putExtra("title", "Home"))
        // The returned address is shortened into the drop field, and the screen goes on at once
        // with the full address and the returned coordinates.
        assertEquals("9 Elm St,  Springfield", activity.field(R.id.edit_text_destination_address).text.toString())
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("9 Elm St, Springfield, IL, USA", next.getStringExtra("dropaddress"))
        assertEquals("39.78", next.getStringExtra("destination_lat"))
    }

    @Test
    fun doneGoesOnOnlyWithBothAddressesAndClearAndBackWork() {
        val cleared = open("pickup", 39.90, -89.70, "9 Elm St")
        // With the pickup cleared only a drop is left, so Done must show a toast and start
        // nothing.
        cleared.findViewById<View>(R.id.iv_source_clear).performClick()
        assertEquals("", cleared.field(R.id.edit_text_source_address).text.toString())
        cleared.findViewById<View>(R.id.btn_done).performClick()
        assertEquals(app.getString(R.string.cannot_find_address), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(cleared).nextStartedActivity)
        cleared.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(cleared.isFinishing)

        val both = open("pickup", 39.90, -89.70, "9 Elm St")
        both.findViewById<View>(R.id.btn_done).performClick()
        val next = shadowOf(both).nextStartedActivity
        assertEquals(ItemInfoActivity::class.java.name, next.component!!.className)
        // The pickup comes through in full, the drop exactly as passed, and every coordinate as
        // text.
        assertEquals(listOf(pickup, "9 Elm St", "39.8", "-89.64", "39.9", "-89.7"),
            listOf("pickaddress", "dropaddress", "source_lat", "source_lng", "destination_lat", "destination_lng").map { next.getStringExtra(it) })
        assertTrue(both.isFinishing)
    }
}
