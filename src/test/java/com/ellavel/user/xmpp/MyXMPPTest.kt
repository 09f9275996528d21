/*
 * Checks that the rider app logs in to the local XMPP server and handles ride events sent over it.
 * onProsody registers the accounts there and stores the server's domain and address in the session
 * before any screen starts. Each test then brings a screen up and polls until MyXMPP.instance
 * reports a connection. The first test also logs a second account in directly with Smack and
 * messages the rider a ride_cancelled event.
 */
package com.ellavel.user.xmpp

import android.content.Intent
import com.ellavel.backend.Rides
import com.ellavel.user.Chat.ChatActivity
import com.ellavel.user.AppTest
import com.ellavel.user.booking.tracking.inFront
import com.ellavel.user.booking.tracking.stamp
import com.ellavel.user.session.SessionManager
import com.ellavel.user.xmpp.xmppnotification.XMPPNotificationPage
import com.google.gson.JsonObject
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Needs the prosody stand-in running (stubs/xmpp/prosody.sh start, as .ci/run does). */
class MyXMPPTest : AppTest() {

    /** Makes the accounts on prosody, and points the app's session at it. */
    private fun onProsody(vararg accounts: JsonObject) {
        // The config property is set only around the registrations and cleared in finally, so it
        // is gone afterwards even if a registration throws.
        System.setProperty("ellavel.prosody.config", "stubs/xmpp/prosody.cfg.lua")
        try {
            accounts.forEach { Rides.registerXmpp(it) }
        } finally {
            System.clearProperty("ellavel.prosody.config")
        }
        // Stored after registering, so the app connects to the same server the accounts were made
        // on.
        SessionManager(app).setXmppDetails(Rides.XMPP_DOMAIN, Rides.XMPP_ADDRESS)
    }

    @Test
    fun signedInSessionConnectsToProsodyAndRideEventsArriveOnIt() {
        val user = signIn("5552201")
        // The driver's user name is "driver" plus the rider's user_id, for example "driver42" for
        // user 42, with the password "pw" that the Smack login below uses.
        val driver = JsonObject().apply { addProperty("user_id", "driver" + user.get("user_id").asString); addProperty("sec_key", "pw") }
        onProsody(user, driver)
        SessionManager(app).updateAvailabilityState(true)

        // Any screen coming to the front checks the connection and starts the XMPP service.
        Robolectric.buildActivity(AdsPage::class.java, Intent(app, AdsPage::class.java)).setup()
        inFront(AdsPage::class.java)
        runStartedServices()
        // A false connectioncheck() is taken as logged in. The null-safe call keeps polling while
        // no instance has been created yet.
        waitUntil("logged in") { MyXMPP.instance?.connectioncheck() == false }

        // The driver tells the rider over XMPP that the ride is cancelled.
        val connection = XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(Rides.XMPP_DOMAIN)
            .setHost(Rides.XMPP_ADDRESS).setPort(5222).setUsernameAndPassword(driver.get("user_id").asString, "pw")
            .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build())
        // Logs in with security disabled on port 5222, then sends a chat message to the rider's
        // JID, user_id@domain.
        connection.connect().login()
        try {
            val event = """{"action":"ride_cancelled","key1":"2201","message":"Driver cancelled","time_stamp":"${stamp()}"}"""
            connection.sendStanza(connection.stanzaFactory.buildMessageStanza().to(user.get("user_id").asString + "@" + Rides.XMPP_DOMAIN)
                .ofType(Message.Type.chat).setBody(event).build())
            var alert: Intent? = null
            // The event's arrival is visible only as a started activity, so the test polls the
            // started-activity queue until an intent shows up.
            waitUntil("ride event") { alert = shadowOf(app).nextStartedActivity; alert != null }
            assertEquals(XMPPNotificationPage::class.java.name, alert!!.component!!.className)
            assertEquals("Driver cancelled", alert!!.getStringExtra("message"))
        } finally {
            // Disconnecting in finally ends the driver's session even when an assertion fails.
            connection.disconnect()
        }
    }

    @Test
    fun chatScreenOpenedFirstFromItsNotificationLogsIn() {
        // Availability is not set and no other screen comes first here, so opening ChatActivity on
        // its own must bring the connection up.
        onProsody(signIn("5552202"))
        Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("Ride_id", "2202")
            .putExtra("driverid", "driver2202").putExtra("drivername", "Dan").putExtra("driverimage", "")).setup()
        waitUntil("logged in") { MyXMPP.instance?.connectioncheck() == false }
    }
}
