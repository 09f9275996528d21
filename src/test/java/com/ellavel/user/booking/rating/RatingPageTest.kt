/*
 * Checks RatingPage against rides built by the tracking tests' ride helper, both on screen and in
 * what is stored on the ride. Each test opens the page with a ride id through rate, waits with
 * waitUntil, and then reads the latest toast and the next started activity from the shadow. The
 * first test reads the ride's "ratings" array after submit, so submitting must write to the same
 * JsonObject that the helper returned.
 */
package com.ellavel.user.booking.rating

import android.content.Intent
import android.view.View
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.tracking.ride
import com.ellavel.user.booking.tracking.shownTexts
import com.ellavel.user.booking.tracking.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class RatingPageTest : AppTest() {

    /**
     * setup runs create, start and resume, with the ride id under the key the tracking page also
     * uses.
     */
    private fun rate(rideId: String) =
        Robolectric.buildActivity(RatingPage::class.java, Intent(app, RatingPage::class.java).putExtra("rideId", rideId)).setup().get()

    @Test
    fun completedRideIsRatedPerOptionThenHome() {
        val ride = ride("completed")
        val page = rate(ride.text("ride_id"))
        val list = page.findViewById<RecyclerView>(R.id.activity_rating_page_recycler_view_rating_list)
        // Rows exist as children only once laid out, and bar() reaches them with getChildAt, so
        // all three must be there first.
        waitUntil("review options") { list.childCount == 3 }
        assertEquals(listOf("Driver's behaviour", "Care of the items", "On time"), shownTexts(page).take(3))
        fun bar(row: Int) = list.getChildAt(row).findViewById<RatingBar>(R.id.item_rating_bar_rating_bar)
        // What the bars show is what is sent for the options left untouched.
        assertEquals(listOf(5f, 5f, 5f), (0..2).map { bar(it).rating })
        // Only the middle option changes, so the stored list should read 5, 3, 5 in row order.
        bar(1).rating = 3f

        page.findViewById<View>(R.id.activity_rating_page_text_view_submit).performClick()
        waitUntil("home") { page.isFinishing }
        assertEquals("Thank you for rating your delivery", ShadowToast.getTextOfLatestToast())
        assertEquals(BookingLandingActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        // Each stored entry becomes "option_id=rating", and a float rating reads "5.0" rather than
        // "5".
        val ratings = ride.getAsJsonArray("ratings").map { it.asJsonObject.text("option_id") + "=" + it.asJsonObject.text("rating") }
        assertEquals(listOf("1=5.0", "2=3.0", "3=5.0"), ratings)
    }

    @Test
    fun aRideThatCannotBeRatedSaysWhyAndGoesHome() {
        for ((status, why) in listOf("begun" to "The delivery is not completed yet", "rated" to "You have already rated this delivery")) {
            // "rated" is a completed ride that already carries a ratings array.
            val ride = ride(if (status == "rated") "completed" else status)
            // An empty array is enough here, so the refusal depends on the array being present,
            // not on its length.
            if (status == "rated") ride.add("ratings", com.google.gson.JsonArray())
            val page = rate(ride.text("ride_id"))
            waitUntil("refusal") { page.isFinishing }
            assertEquals(why, ShadowToast.getTextOfLatestToast())
            assertEquals(BookingLandingActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        }
    }
}
