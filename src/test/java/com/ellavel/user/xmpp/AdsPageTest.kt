/*
 * Checks that an "ads" push opens AdsPage with key1 as the title and key2 as the message, and that
 * the banner view is visible only when the push carries key3. The loop sends the same push twice,
 * once with a banner and once without, so both outcomes are checked on one signed-in, available
 * session.
 */
package com.ellavel.user.xmpp

import android.view.View
import android.widget.TextView
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.tracking.push
import com.ellavel.user.booking.tracking.stamp
import com.ellavel.user.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AdsPageTest : AppTest() {

    @Test
    fun showsTheAdvertItIsSentWithItsBannerIfAny() {
        signIn("5552101")
        SessionManager(app).updateAvailabilityState(true)
        // The first pass points key3 at an image on the test backend. The null pass leaves key3
        // out entirely, so GONE is expected.
        for (banner in listOf(AppTest.backend.url() + "images/car.png", null)) {
            val ad = arrayListOf("action" to "ads", "key1" to "Weekend offer", "key2" to "A free helper on every move",
                "message" to "Weekend offer", "time_stamp" to stamp())
            if (banner != null) ad.add("key3" to banner)
            push(*ad.toTypedArray())
            // The push is expected to have started AdsPage, so the page is built from the next
            // intent in the app's started-activity queue.
            val page = Robolectric.buildActivity(AdsPage::class.java, shadowOf(app).nextStartedActivity).setup().get()
            assertEquals("Weekend offer", page.findViewById<TextView>(R.id.activity_ads_page_text_view_title).text)
            assertEquals("A free helper on every move", page.findViewById<TextView>(R.id.activity_ads_page_text_view_message).text)
            assertEquals(if (banner != null) View.VISIBLE else View.GONE,
                page.findViewById<View>(R.id.activity_ads_page_image_view_banner).visibility)
        }
    }
}
