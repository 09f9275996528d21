/*
 * Drives the ride chat end to end. A tracking page for a confirmed ride opens ChatActivity, which
 * shows messages already in the chat database. Sent messages reach the backend's ride record.
 * Driver messages arrive as pushes whose work duplicateidservice runs. Each push is delivered
 * inside asApi25Phone, which pins the reported SDK level, drains the started-service queue into
 * one service and then waits for the expected result. The helpers messages and shown let each step
 * compare the stored table with what the list displays, and the second test checks that an exact
 * repeat is not kept.
 */
package com.ellavel.user.Chat

import android.app.Service
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.ellavel.user.AppTest
import com.ellavel.user.Chat.ChatDatabase.ChatDatabaseHelper
import com.ellavel.user.Chat.model.ChatPojo
import com.ellavel.user.R
import com.ellavel.user.booking.tracking.TrackingPage
import com.ellavel.user.booking.tracking.push
import com.ellavel.user.booking.tracking.stamp
import com.ellavel.user.booking.tracking.ride
import com.ellavel.user.booking.tracking.text
import com.ellavel.user.extras.duplicateidservice
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class ChatActivityTest : AppTest() {

    /** A chat message from the ride's driver arrives by push. */
    private fun fromDriver(ride: JsonObject, message: String, timeStamp: String = stamp()) {
        val driver = ride.getAsJsonObject("driver")
        // Ride id, sender and name come from the ride record, so the message belongs to this
        // ride's driver; callers pass the same timeStamp twice to send an exact repeat.
        push("action" to "dectar_chat", "ride_id" to ride.text("ride_id"), "desc" to message, "type" to "0",
            "sender_ID" to driver.text("driver_id"), "username" to driver.text("driver_name"), "userimage" to "",
            "time_stamp" to timeStamp, "voice_timing" to timeStamp)
    }

    /**
     * Runs the chat work the app queued in one duplicateidservice, as a phone does. The job scheduler
     * can't run work here, so the phone is one that queues it by starting the service (API 25).
     */
    private fun asApi25Phone(done: () -> Boolean, work: () -> Unit) {
        // SDK_INT is a static final field, so it is set by reflection; the finally block puts a
        // value back even when the work or the wait fails.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            work()
            var service: Service? = null
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                // Other started services are taken off the queue and not run.
                if (intent.component!!.className != duplicateidservice::class.java.name) continue
                // One instance, created only once a chat intent turns up, handles every queued
                // chat intent in order.
                if (service == null) service = Robolectric.buildService(duplicateidservice::class.java).create().get()
                // The service's work goes on off the main thread, hence the wait that follows the
                // loop.
                service!!.onStartCommand(intent, 0, 1)
            }
            waitUntil("chat handled", condition = done)
        } finally {
            // Later tests must not run as an API 25 phone.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    /**
     * Filters by ride id, so rows of other rides in the shared table are ignored.
     */
    private fun messages(ride: JsonObject) = ChatDatabaseHelper(app).allChat.filter { it.rideid == ride.text("ride_id") }.map { it.message }
    /**
     * Reads the adapter behind the list, which is what the screen shows.
     */
    private fun shown(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as ChatPojo).message }

    @Test
    fun chatShowsEarlierMessagesSendsAndReceives() {
        val ride = ride("confirmed")
        // A message stored before the screens open must be shown from the database alone.
        ChatDatabaseHelper(app).addChat(ChatPojo("Please bring a dolly", "SELF", "10:00 AM", "1", null, ride.text("ride_id")))
        val tracking = Robolectric.buildActivity(TrackingPage::class.java,
            android.content.Intent(app, TrackingPage::class.java).putExtra("rideId", ride.text("ride_id"))).setup()
        // The driver's title fills in only after the ride loads, so the chat button is tapped
        // after that.
        waitUntil("driver") { tracking.get().findViewById<TextView>(R.id.driver_title).text.isNotEmpty() }
        tracking.get().findViewById<View>(R.id.activity_tracking_chat_view).performClick()
        tracking.pause()
        // Built from the intent the tracking page started, so it carries that page's extras.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(tracking.get()).nextStartedActivity).setup()
        val list = chat.get().findViewById<ListView>(R.id.chatPage_listView)
        assertEquals(listOf("Please bring a dolly"), shown(list))

        chat.get().findViewById<EditText>(R.id.chatPage_message_editText).setText("Call me at the gate")
        chat.get().findViewById<View>(R.id.chatPage_send_imageView).performClick()
        // Sending stores the message locally at once, before the backend answers.
        assertEquals(listOf("Please bring a dolly", "Call me at the gate"), messages(ride))
        // The backend keeps sent chat on the ride object; this waits for the upload to arrive
        // there.
        waitUntil("chat log") { ride.has("chat") }
        assertEquals("Call me at the gate", ride.getAsJsonArray("chat")[0].asJsonObject.text("message"))

        // The driver's message must reach the open list as its third entry.
        asApi25Phone({ shown(list).size == 3 }) { fromDriver(ride, "I am outside") }
        assertEquals(listOf("Please bring a dolly", "Call me at the gate", "I am outside"), shown(list))

        // The chat is left for the tracking page: the next message raises its badge and a notification,
        // and the paused chat still shows this ride.
        chat.pause()
        // The wait below needs both the badge on the resumed tracking page and the paused chat's
        // list to update.
        tracking.resume()
        val badge = tracking.get().findViewById<View>(R.id.chat_count_txt)
        asApi25Phone({ badge.visibility == View.VISIBLE && shown(list).size == 4 }) { fromDriver(ride, "Ringing the bell") }
        assertEquals("Ringing the bell", shown(list).last())
    }

    @Test
    fun eachNewMessageIsKeptAndAnExactRepeatDropped() {
        val ride = ride("confirmed")
        Robolectric.buildActivity(TrackingPage::class.java,
            android.content.Intent(app, TrackingPage::class.java).putExtra("rideId", ride.text("ride_id"))).setup()
        // The pushes read the ride's driver block, so the ride must have one first.
        waitUntil("driver") { ride.has("driver") }
        // The chat table is made here, before the service's thread and this test's polling both open it.
        assertEquals(listOf<String>(), messages(ride))
        // The first two pushes share this stamp and text, making the second an exact repeat; the
        // third gets a fresh stamp.
        val first = stamp()
        // The wait ends on the last message sent; the assertion after it then shows the repeat was
        // not stored.
        asApi25Phone({ messages(ride).contains("Almost done") }) {
            fromDriver(ride, "Loading now", first)
            fromDriver(ride, "Loading now", first)
            fromDriver(ride, "Almost done")
        }
        // One Loading now only: the copy with the same text and stamp was dropped.
        assertEquals(listOf("Loading now", "Almost done"), messages(ride))
    }
}
