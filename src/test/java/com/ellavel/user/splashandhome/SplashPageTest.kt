/*
 * Covers the splash screen, which loads the server's app info and stores its settings in the
 * session. It then routes the user by session state, app version and any notification that opened
 * it. info is the live config object the test backend serves, and withInfo changes one key for a
 * block and restores it even if the block fails. Several tests point the app at a local socket
 * server through the ellavel.backend.url system property. They set it back to backend.url() in
 * finally, so later tests don't talk to a closed port.
 */
package com.ellavel.user.splashandhome

import android.Manifest
import android.app.ActivityManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.TextView
import com.ellavel.backend.SignIn
import com.ellavel.realmdb.DoubleEmitRealmController
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.rating.RatingPage
import com.ellavel.user.booking.tracking.TrackingPage
import com.ellavel.user.permissions.LocationPermissionActivity
import com.ellavel.user.session.LanguageSessionManager
import com.ellavel.user.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class SplashPageTest : AppTest() {

    /**
     * Read afresh on each use, so it always gives the current config of the current backend.
     */
    private val info get() = SignIn.of(backend).info

    private fun start(intent: Intent = Intent(app, SplashPage::class.java)) =
        Robolectric.buildActivity(SplashPage::class.java, intent).setup().get()

    private fun nextScreen(): Intent {
        var next: Intent? = null
        waitUntil("next screen") { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /** Runs the block while the server's config holds another value. */
    private fun withInfo(key: String, value: String, block: () -> Unit) {
        val old = info.get(key)
        info.addProperty(key, value)
        // The old value goes back after the block even when an assertion inside it fails.
        try { block() } finally { info.add(key, old) }
    }

    @Test
    fun newUserStartSavesTheConfigAndOpensTheWelcomeScreen() {
        // The language picked on the welcome screen, which the request asks in.
        LanguageSessionManager(app).setAppLanguage("es")
        // A recognisable secret value, so the log check below can search for it.
        withInfo("s3_secret_key", "s3-secret-70040") {
            start()
            assertEquals(AppHomePage::class.java.name, nextScreen().component!!.className)
            assertEquals("s3-secret-70040", SessionManager(app).getKeyS3SecretKey())
        }
        // The S3 keys are kept, not written to the device log.
        assertTrue(ShadowLog.getLogs().none { it.msg.orEmpty().contains("s3-secret-70040") })
        val s = SessionManager(app)
        // Reads a config value as a string, to compare with what the session stored.
        fun saved(key: String) = info.get(key).asString
        assertEquals(saved("site_contact_mail"), s.getContactDetails()[s.contactEmail])
        assertEquals(saved("customer_service_number"), s.getContactDetails()[s.contactMobileNumber])
        assertEquals(saved("site_url"), s.getContactDetails()[s.siteUrl])
        assertEquals(saved("xmpp_host_name"), s.getXmppDetails()[s.xmppHostName])
        assertEquals(saved("xmpp_host_url"), s.getXmppDetails()[s.xmppHostAddress])
        assertEquals(saved("app_identity_name"), s.getApiHeader()["Authkey"])
        assertEquals(saved("selected_Category"), s.getDefaultCarCategory())
        assertEquals(saved("s3_bucket_name"), s.getKeyS3BucketName())
        assertEquals(saved("user_term_condition"), s.termsCondition)
        assertEquals(saved("android_google_map_key"), s.getPlaceSearchKey())
        // Payment availability, the helper limit and the balloon flag are copied from the config
        // just like the contact and XMPP details.
        assertEquals(saved("paypal"), s.paymentMethodsAvail[s.KEY_PAYPAL])
        assertEquals(saved("maximum_item"), s.getHelperSuggestionInfo()[s.KEY_HELPER_MAXITEM])
        assertEquals(saved("balloon_enable"), s.geBallonSuggestion())
        // The language chosen before the start is still set after the config has loaded.
        assertEquals("es", LanguageSessionManager(app).getAppLanguage())
    }

    @Test
    fun signedInStartReportsTheLocationAndOpensTheHomeMapInTheUsersLanguage() {
        val user = signIn("70040001")
        user.addProperty("lang_code", "es")
        // An image URL on the backend for this user; the session must hold the same string after
        // the start.
        user.addProperty("user_image", backend.url() + "images/user.jpg?user_id=" + user.get("user_id").asString)
        // With location permission granted and a simulated fix, the splash can report a position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.75; longitude = -73.99; time = System.currentTimeMillis() })
        val splash = start()
        val next = nextScreen()
        assertEquals(BookingLandingActivity::class.java.name, next.component!!.className)
        assertEquals("es", LanguageSessionManager(app).getAppLanguage())
        assertEquals("es", splash.resources.configuration.locale.language)
        assertEquals(user.get("user_image").asString, SessionManager(app).getUserProfileImage())
        // Waits for longitude because the report may arrive after the home map has opened;
        // latitude is checked as well.
        waitUntil("location report") { user.has("longitude") }
        assertEquals(40.75, user.get("latitude").asDouble, 1e-9)
        assertEquals(-73.99, user.get("longitude").asDouble, 1e-9)
    }

    @Test
    fun offlineAndDevelopmentModeStayOnTheSplash() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Keeps the current network so it can be put back once the offline case has been checked.
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        start()
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())
        connectivity.setActiveNetworkInfo(network)

        // In development mode the splash shows the server's site_mode_string text and stays open.
        withInfo("site_mode", "development") {
            val splash = start()
            waitUntil("development notice") { ShadowToast.getTextOfLatestToast() == info.get("site_mode_string").asString }
            assertFalse(splash.isFinishing)
        }
        // A config the app can't read says so.
        withInfo("user_version_code", "beta") {
            val splash = start()
            waitUntil("failure notice") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.api_failure_toast_label) }
            assertFalse(splash.isFinishing)
        }
        // None of the three starts opened another screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun closingTheSplashWhileTheConfigLoadsAsksNoMore() {
        // A server that holds every request without answering.
        val slow = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // Keeps every accepted socket open, so each request waits with no reply.
        val held = CopyOnWriteArrayList<Socket>()
        // The accept loop ends once the server socket is closed in finally; runCatching swallows
        // the error that close raises in accept.
        thread(isDaemon = true) { while (!slow.isClosed) runCatching { held.add(slow.accept()) } }
        System.setProperty("ellavel.backend.url", "http://127.0.0.1:${slow.localPort}/")
        try {
            val splash = Robolectric.buildActivity(SplashPage::class.java).setup()
            waitUntil("a request") { held.isNotEmpty() }
            // The splash is torn down while its app info request is still waiting.
            splash.pause().stop().destroy()
            // The cancelled request counts as handled once a log entry appears under this tag.
            waitUntil("the cancel handled") { ShadowLog.getLogsForTag("appInfoErr\"\"+or").isNotEmpty() }
            // Exactly one app info request was logged, so the teardown did not lead to a second
            // request.
            assertEquals(1, ShadowLog.getLogsForTag("appInfoParams").size)
        } finally {
            System.setProperty("ellavel.backend.url", backend.url())
            slow.close()
            held.forEach { it.close() }
        }
    }

    @Test
    fun aFailedAppInfoRequestIsRetried() {
        // A server that drops every connection stands for the network failing.
        val down = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // Counts connections that were accepted and dropped at once; each one is a failed request.
        val attempts = AtomicInteger()
        thread(isDaemon = true) { while (!down.isClosed) runCatching { down.accept().close(); attempts.incrementAndGet() } }
        System.setProperty("ellavel.backend.url", "http://127.0.0.1:${down.localPort}/")
        try {
            start()
            // After at least one failed attempt the real backend is put back, so the next retry
            // can succeed.
            waitUntil("a failed attempt") { attempts.get() > 0 }
        } finally {
            System.setProperty("ellavel.backend.url", backend.url())
            down.close()
        }
        // Reaching the welcome screen shows that the failed request was retried against the real
        // backend.
        assertEquals(AppHomePage::class.java.name, nextScreen().component!!.className)
    }

    @Test
    fun aNewerVersionShowsTheUpdateDialogInsteadOfGoingOn() {
        // A server version of 2.0 is newer than the installed one, so the update dialog is
        // expected.
        withInfo("user_version_code", "2.0") {
            start()
            waitUntil("update dialog") { ShadowDialog.getLatestDialog() != null }
        }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.app_update_title), dialog.findViewById<TextView>(R.id.dialog_title_txt).text.toString())
        assertNull(shadowOf(app).nextStartedActivity)
        dialog.findViewById<TextView>(R.id.dialog_ok_txt).performClick()
        // OK opens the store page for this package.
        assertEquals(Uri.parse("market://details?id=" + app.packageName), nextScreen().data)
        // The dialog is still showing after OK.
        assertTrue(dialog.isShowing)
    }

    @Test
    fun anInstalledVersionAheadOfTheServersGoesOn() {
        // Installed 2.10 against the server's 2.9. Read as decimals, 2.9 would be newer, but the
        // splash must compare part by part (10 above 9) and go on without a dialog.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "2.10"
        withInfo("user_version_code", "2.9") {
            start()
            assertEquals(AppHomePage::class.java.name, nextScreen().component!!.className)
        }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun openingFromANotificationOpensItsScreen() {
        signIn("70040002")
        // The unknown page is paired with null: the splash must finish without starting anything.
        for ((to, screen) in listOf("trackPage" to TrackingPage::class.java, "ratingPage" to RatingPage::class.java,
                "bookNowPage" to BookingLandingActivity::class.java, "unknownPage" to null)) {
            val splash = start(Intent(app, SplashPage::class.java)
                .putExtra("type", "fromPushNotification").putExtra("to", to).putExtra("rideId", "4242"))
            waitUntil("routing of $to") { splash.isFinishing }
            val next = shadowOf(app).nextStartedActivity
            assertEquals(screen?.name, next?.component?.className)
            // The ride id from the notification is passed on to the screen that opens.
            if (next != null) assertEquals("4242", next.getStringExtra("rideId"))
        }
    }

    @Test
    fun aDeadSessionSignsOutClearsTheStoresAndReturnsToTheSplash() {
        val user = signIn("70040003")
        // Removing the user from the backend makes the stored session invalid on the server.
        backend.users.remove(user.get("user_id").asString)
        // A stored record that signing out must clear.
        DoubleEmitRealmController().addDoubleEmit(7, "ride_confirmed")
        start()
        waitUntil("sign-out") { !SessionManager(app).hasSession() }
        assertEquals(SplashPage::class.java.name, nextScreen().component!!.className)
        assertEquals(app.getString(R.string.your_session_has_been_logged_out), ShadowToast.getTextOfLatestToast())
        // A count of 0 shows the local store was cleared together with the session.
        assertEquals(0, DoubleEmitRealmController().getDoubleEmitCount(7, "ride_confirmed"))
    }

    @Test
    fun presenceIsReportedWhenTheAppComesToTheForegroundAndGoesToTheBackground() {
        val user = signIn("70040004")
        val screen = Robolectric.buildActivity(LocationPermissionActivity::class.java).setup()
        // Starting a screen while signed in reports the user as available.
        waitUntil("available") { user.get("availability")?.asString == "available" }
        assertTrue(SessionManager(app).getAvailabilityState()!!)
        // The phone moves the app's process to the background.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = app.packageName; pkgList = arrayOf(app.packageName)
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        // Pausing and stopping the last visible screen while backgrounded must report the user as
        // unavailable.
        screen.pause().stop()
        waitUntil("unavailable") { user.get("availability")?.asString == "unavailable" }
        assertFalse(SessionManager(app).getAvailabilityState()!!)
    }
}
