/*
 * Drives the booking landing screen under Robolectric against AppTest's backend. It checks the
 * map, the pickup label, driver markers, ride alerts, the draft prompt, navigation, and the
 * payment and drivers requests the screen starts. Top-level helpers prepare the phone:
 * TestGeocoder answers every address lookup with one shared line, setLocation grants location and
 * plants a last known fix, addDriver posts a driver document to the backend, and mapOf waits for a
 * map fragment's GoogleMap. Each test signs in, arranges the backend and phone, and opens the
 * screen through open(), which records the controller so close() can pause it afterwards. The test
 * then runs the services the screen started, with answerDriversRequest or runStartedServices, and
 * waits on the result.
 */
package com.ellavel.user.booking.bookinglanding

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.KeyEvent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.ellavel.realmdb.FewItemsRealmController
import com.ellavel.realmdb.PaymentMethodsRealmController
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.iteminfo.view.ItemInfoActivity
import com.ellavel.user.booking.paymentmethod.view.PaymentMethodsActivity
import com.ellavel.user.booking.tracking.TrackingPage
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.menu.MenuPage
import com.ellavel.user.network.ApiHitIntentService
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.network.eventbus.IntentServiceResult
import com.ellavel.user.session.LanguageSessionManager
import com.ellavel.user.session.SessionManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonParser
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import mumayank.com.airlocationlibrary.AirLocation
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.Locale

/** The phone's geocoder: the address a test gives for every point, or none. */
@Implements(Geocoder::class)
class TestGeocoder {
    companion object {
        /**
         * Shared by every shadow instance and by every test in the process, so geocoder() resets
         * it before each test because recentreSideMenuAndDoubleBackToExit changes it; null makes
         * every lookup return no address.
         */
        var addressLine: String? = null
    }

    /**
     * Ignores maxResults: with a line set it returns exactly one US-locale Address at the queried
     * point, otherwise an empty list.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        addressLine?.let { line -> listOf(Address(Locale.US).apply { setAddressLine(0, line); setLatitude(latitude); setLongitude(longitude) }) }
            ?: emptyList()
}

/** The phone's location: permission granted, providers on or off, and a fix at the given point. */
fun AppTest.setLocation(on: Boolean, lat: Double = 0.0, lng: Double = 0.0) {
    // Permissions are granted on every call, so a test that wants them refused, as
    // allowingLocationOnTheHomeMapBringsTheFixAndItsDrivers does, must deny them after calling
    // this.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val manager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    // One flag switches location as a whole and both the GPS and network providers, so on = false
    // leaves no provider enabled.
    manager.setLocationEnabled(on)
    manager.setProviderEnabled(LocationManager.GPS_PROVIDER, on)
    manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on)
    // The fix is stored only for the GPS provider and stamped with the current time; with on =
    // false it is still stored, at 0.0, 0.0 by default.
    manager.setLastKnownLocation(LocationManager.GPS_PROVIDER,
        Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
}

/** A driver in the stand-in's Elastic driver store; its id. */
fun AppTest.addDriver(name: String, lat: Double, lon: Double, image: String? = null): String {
    // Builds the driver document by string templating: map_image is added only when image is
    // non-null, and bearing is always the string "90". Names and URLs go in unescaped, so they
    // must not contain quotes.
    val doc = """{"name":"$name","geo_loc":{"lat":$lat,"lon":$lon},"bearing":"90"${image?.let { ""","map_image":"$it"""" } ?: ""}}"""
    // Posts synchronously to the backend's miwhipdemo/drivers_demo path and returns the _id field
    // of the JSON reply; a reply with no body fails on the !! assertion.
    OkHttpClient().newCall(Request.Builder().url(AppTest.backend.url() + "miwhipdemo/drivers_demo")
        .post(RequestBody.create(MediaType.parse("application/json"), doc)).build()).execute()
        .use { return org.json.JSONObject(it.body()!!.string()).getString("_id") }
}

/** The map a screen's map fragment shows. */
fun mapOf(activity: androidx.fragment.app.FragmentActivity, id: Int): GoogleMap {
    // getMapAsync delivers the map through a callback, so the result is captured in this local.
    var map: GoogleMap? = null
    (activity.supportFragmentManager.findFragmentById(id) as SupportMapFragment).getMapAsync { map = it }
    // Draining the main looper lets the callback run; if it still has not run, the !! below throws
    // instead of returning a null map.
    shadowOf(android.os.Looper.getMainLooper()).idle()
    return map!!
}

/**
 * Every test in this class gets TestGeocoder in place of the platform Geocoder.
 */
@Config(shadows = [TestGeocoder::class])
class BookingLandingActivityTest : AppTest() {

    /**
     * Holds the controller of every screen opened in a test, so close() can pause each one
     * afterwards; tests that build a controller themselves add it here too.
     */
    private val opened = ArrayList<ActivityController<BookingLandingActivity>>()

    @Before
    fun geocoder() {
        TestGeocoder.addressLine = "12 Main St, Springfield, IL 62701, USA"
        // Also calls FunUtils().clearAllRealm() before every test, so a draft or payment method
        // that one test stores through the realm controllers does not carry into the next.
        FunUtils().clearAllRealm()
    }

    @After
    fun close() = opened.forEach { it.pause() }

    /**
     * The controller is recorded before setup() takes the activity through create, start and
     * resume, so close() still pauses it.
     */
    private fun open(): BookingLandingActivity =
        Robolectric.buildActivity(BookingLandingActivity::class.java).also { opened.add(it) }.setup().get()

    /**
     * Advances the main looper's clock by three seconds, running every delayed post that falls due
     * in that span.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    /**
     * True only for the fully expanded state; a collapsed, hidden, dragging or settling sheet all
     * count as not expanded.
     */
    private fun expanded(sheet: View) = BottomSheetBehavior.from(sheet).state == BottomSheetBehavior.STATE_EXPANDED

    /** Runs the one drivers request the screen sent for the location fix. */
    private fun answerDriversRequest() {
        // Drains every service intent started so far; the queue is consumed, so a later call sees
        // only intents started after this one.
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        // single throws unless exactly one drained intent has api_name online_drivers_api;
        // handleIntent then runs that service's work on the test thread.
        Robolectric.buildIntentService(ApiHitIntentService::class.java,
            started.single { it.getStringExtra("api_name") == "online_drivers_api" }).create().handleIntent()
    }

    /** Runs the block with the backend setting pointing at a port where nothing answers. */
    private fun offline(block: () -> Unit) {
        // The old value of the property is saved, so the finally block can put it back even when
        // the block throws.
        val url = System.getProperty("ellavel.backend.url")
        System.setProperty("ellavel.backend.url", "http://127.0.0.1:9/")
        try { block() } finally { System.setProperty("ellavel.backend.url", url) }
    }

    @Test
    fun homeMapCentresOnTheFixWithItsAddressOrAsksForLocation() {
        signIn("5550501")
        // Spanish is set before opening; the assertion after open shows that the screen applied it
        // to the default Locale.
        LanguageSessionManager(app).setAppLanguage("es")
        setLocation(true, 39.80, -89.64)
        val activity = open()
        assertEquals("es", Locale.getDefault().language)
        val map = mapOf(activity, R.id.activity_booking_landing_map_fragment)
        waitUntil("pickup label") { activity.findViewById<TextView>(R.id.tv_landing_page_pickup).text.isNotEmpty() }
        // The expected label is the first two comma-separated parts of the geocoder line joined by
        // ", ". "12 Main St" and " Springfield" keep the second part's own leading space, hence
        // the double space.
        assertEquals("12 Main St,  Springfield", activity.findViewById<TextView>(R.id.tv_landing_page_pickup).text.toString())
        // The camera centres on the planted fix at 39.80, not on the geocoded address.
        assertEquals(39.80, map.cameraPosition.target.latitude, 1e-9)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_booking_landing_location_on_bg).visibility)

        // A second screen, opened with location switched off, shows the overlay, and tapping the
        // overlay opens the system location-source settings.
        setLocation(false)
        val off = open()
        val overlay = off.findViewById<View>(R.id.view_booking_landing_location_on_bg)
        assertEquals(View.VISIBLE, overlay.visibility)
        overlay.performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(off).nextStartedActivity.action)
    }

    @Test
    fun nearbyDriversAreMarkedAndAPromoIsKeptAsTheCoupon() {
        val user = signIn("5550502")
        // The promo is stored on the backend user record; after opening, its promo_code and
        // promo_id are expected as the session's coupon code and coupon id.
        user.add("applied_promo", JsonParser.parseString("""{"promo_id":"7","promo_code":"SAVE7","promo_type":"percent","promo_value":"7"}"""))
        // Near and Close lie 0.001 degrees on either side of the fix at 45.0, 10.0, and Far lies
        // 0.2 degrees away; only the first two are expected as markers.
        addDriver("Near", 45.0010, 10.0010)
        addDriver("Close", 44.9990, 9.9990)
        addDriver("Far", 45.2, 10.2)
        setLocation(true, 45.0, 10.0)
        val activity = open()
        val map = mapOf(activity, R.id.activity_booking_landing_map_fragment)
        answerDriversRequest()
        // Waits for at least two markers, then settle() lets any late marker arrive, so the exact
        // list below would catch an extra one for Far.
        waitUntil("driver markers") { map.markers.size >= 2 }
        settle()
        // Sorting by latitude makes the check independent of the order the markers were created
        // in: 44.9990 comes before 45.0010.
        assertEquals(listOf(44.9990 to 9.9990, 45.0010 to 10.0010), map.markers.map { it.position.latitude to it.position.longitude }.sortedBy { it.first })
        assertEquals("SAVE7", SessionManager(app).getCouponCode())
        assertEquals("7", SessionManager(app).getCouponCodeId())
    }

    @Test
    fun anOngoingRideOpensTrackingOrAsksForItsPaymentMethod() {
        val user = signIn("5550503")
        SessionManager(app).setmulitridestatus("0")
        setLocation(true, 46.0, 11.0)
        // The returned ride object is edited in place to stage each phase; a begun status sends
        // the screen to tracking.
        val ride = backend.newRide(user, 46.0, 11.0, "A", 46.01, 11.01, "B")
        val rideId = ride.get("ride_id").asString
        ride.addProperty("status", "begun")
        val tracked = open()
        answerDriversRequest()
        // The screen finishes once it has started TrackingPage, passing the ride's id as rideId.
        waitUntil("tracking") { tracked.isFinishing }
        val tracking = shadowOf(tracked).nextStartedActivity
        assertEquals(TrackingPage::class.java.name, tracking.component!!.className)
        assertEquals(rideId, tracking.getStringExtra("rideId"))

        // Finished, but still set to pay with the card whose charge failed.
        ride.addProperty("status", "completed")
        // A payment_code equal to failed_payment_code is the case staged here, and the screen
        // answers with the single-button alert whose message mentions the payment method.
        ride.addProperty("payment_code", "card-1")
        ride.addProperty("failed_payment_code", "card-1")
        val home = open()
        answerDriversRequest()
        val sheet = home.findViewById<View>(R.id.alert_single_bottom_sheet_layout)
        waitUntil("payment alert") { expanded(sheet) }
        assertTrue(sheet.findViewById<TextView>(R.id.tv_alert_message).text.contains("payment method"))
        // Away and back while the ride still waits for a method: the next answer leaves the alert open.
        val map = mapOf(home, R.id.activity_booking_landing_map_fragment)
        // A new driver beside the fix lets the test tell when the answer to the request sent on
        // resume has been applied.
        addDriver("Back", 46.001, 11.001)
        // opened.last() is home's controller, because home was the last screen opened; the full
        // pause, stop, restart and resume cycle makes the screen send a fresh drivers request.
        opened.last().pause().stop().restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        answerDriversRequest()
        waitUntil("the next answer's driver") { map.markers.any { it.position.latitude == 46.001 } }
        // The alert must still be expanded after that answer; tapping its button opens
        // PaymentMethodsActivity with intent_from_page "2" and the ride id.
        assertTrue(expanded(sheet))
        sheet.findViewById<View>(R.id.tv_alert_okay).performClick()
        val pay = shadowOf(home).nextStartedActivity
        assertEquals(PaymentMethodsActivity::class.java.name, pay.component!!.className)
        assertEquals("2", pay.getStringExtra("intent_from_page"))
        assertEquals(rideId, pay.getStringExtra("ride_id"))
    }

    @Test
    fun aLaterDriversAnswerLeavesOnlyItsOwnMarkers() {
        signIn("5550509")
        // A picture no other test loads, so it arrives after both answers are read.
        val image = backend.url() + "images/car.png?n=" + System.nanoTime()
        addDriver("One", 50.001, 15.001, image)
        addDriver("Two", 50.002, 15.002, image)
        addDriver("Three", 49.999, 14.999, image)
        addDriver("Elsewhere", 50.501, 15.501, image)
        setLocation(true, 50.0, 15.0)
        // Built here rather than through open(), because the test needs the controller itself to
        // take the screen through stop and restart.
        val home = Robolectric.buildActivity(BookingLandingActivity::class.java).also { opened.add(it) }.setup()
        val map = mapOf(home.get(), R.id.activity_booking_landing_map_fragment)
        // The user leaves and comes back somewhere else: a second fix, a second request.
        home.pause().stop()
        // The second fix, 50.5, 15.5, is set while the screen is stopped, so the restart picks it
        // up and sends a second drivers request.
        setLocation(true, 50.5, 15.5)
        home.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly two drivers requests must have started, one for each fix; other started services
        // are drained and dropped.
        val requests = generateSequence { shadowOf(app).nextStartedService }.filter { it.getStringExtra("api_name") == "online_drivers_api" }.toList()
        assertEquals(2, requests.size)
        // Each answer is queued on the main thread, in order, before either is read, so the first
        // answer's pictures arrive after both.
        val http = ReflectionHelpers.getStaticField<OkHttpClient>(RetrofitInstance::class.java, "okHttpClient").dispatcher()
        requests.forEach { request ->
            Robolectric.buildIntentService(ApiHitIntentService::class.java, request).create().handleIntent()
            // After each answer, waits up to 60 seconds for the dispatcher to have no running
            // calls, so the next request is handled only once this one's calls have settled; on
            // timeout the loop moves on.
            val end = System.currentTimeMillis() + 60000
            while (http.runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(20)
        }
        waitUntil("driver marker") { map.markers.isNotEmpty() }
        settle()
        // Only Elsewhere, 0.001 degrees from the second fix, may remain. One, Two and Three from
        // the first answer must be gone, even though their pictures arrive late.
        assertEquals(listOf(50.501 to 15.501), map.markers.map { it.position.latitude to it.position.longitude })
    }

    @Test
    fun allowingLocationOnTheHomeMapBringsTheFixAndItsDrivers() {
        signIn("5550510")
        addDriver("Near", 51.001, 16.001)
        setLocation(true, 51.0, 16.0)
        // Denied after setLocation, which grants them, so the screen opens without location
        // permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val home = open()
        val map = mapOf(home, R.id.activity_booking_landing_map_fragment)
        // The user allows location in the dialog the location helper shows first.
        val asked = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app).grantPermissions(*asked)
        // Calls the screen's permission callback directly, with the location helper's request code
        // and both results granted, as the system would after the dialog.
        home.onRequestPermissionsResult(AirLocation.REQUEST_PERMISSIONS, asked,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // Waits for the full label rather than any text, so the fix obtained after the grant is
        // what filled it.
        waitUntil("pickup label") { home.findViewById<TextView>(R.id.tv_landing_page_pickup).text.toString() == "12 Main St,  Springfield" }
        answerDriversRequest()
        waitUntil("driver marker") { map.markers.any { it.position.latitude == 51.001 } }
    }

    @Test
    fun aFailedDriversCallShowsTheFailureToast() {
        signIn("5550504")
        setLocation(true, 47.0, 12.0)
        open()
        // Only the service runs happen inside offline, after the screen has opened normally, so
        // the drivers call is the one that fails.
        offline {
            runStartedServices()
            waitUntil("failure toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.api_failure_toast_label) }
        }
    }

    @Test
    fun eachAnswerIsPostedUnderTheNameOfItsOwnRequest() {
        signIn("5550505")
        val names = Names()
        EventBus.getDefault().register(names)
        try {
            offline {
                // The landing screen's two requests, handled one after the other by one service.
                val service = Robolectric.buildIntentService(ApiHitIntentService::class.java).create().get()
                // onHandleIntent is protected, so it is reached by reflection and made accessible;
                // both calls run on the test thread against the same service instance.
                val handle = ApiHitIntentService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
                handle.isAccessible = true
                // payment_list_api is sent with no extras, while online_drivers_api is given its
                // pickup coordinates as strings.
                handle.invoke(service, Intent(app, ApiHitIntentService::class.java).putExtra("api_name", "payment_list_api"))
                handle.invoke(service, Intent(app, ApiHitIntentService::class.java).putExtra("api_name", "online_drivers_api")
                    .putExtra("pickup_lat", "1.0").putExtra("pickup_lon", "1.0"))
                // Both calls fail inside offline, and the test still expects one posted result for
                // each request.
                waitUntil("both answers") { names.seen.size == 2 }
            }
        } finally {
            // Unregistered in the finally block, so the subscriber never receives results posted
            // by later tests.
            EventBus.getDefault().unregister(names)
        }
        // The names are compared as sets, so the order in which the two answers arrive is not
        // checked, only that each name appears.
        assertEquals(setOf("payment_list_api", "online_drivers_api"), names.seen.toSet())
    }

    /**
     * EventBus subscriber that records the apiName of every IntentServiceResult; ThreadMode.MAIN
     * delivers each result on the main looper.
     */
    class Names {
        val seen = ArrayList<String?>()

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun on(result: IntentServiceResult) {
            seen.add(result.apiName)
        }
    }

    @Test
    fun anUnfinishedDraftAsksToResumeItAndNoDiscardsIt() {
        signIn("5550506")
        // Stores one unfinished draft item, "Sofa", with its remaining string fields empty.
        FewItemsRealmController().addFewItems(1, "Sofa", "1", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setLocation(true, 48.0, 13.0)
        val home = open()
        runStartedServices()
        val sheet = home.findViewById<View>(R.id.alert_bottom_sheet_layout)
        // The draft prompt uses the two-button sheet alert_bottom_sheet_layout, unlike the
        // single-button payment alert.
        waitUntil("draft prompt") { expanded(sheet) }
        assertEquals(app.getString(R.string.book_Item_notes), sheet.findViewById<TextView>(R.id.tv_alert_message).text.toString())
        // Okay resumes the draft by starting ItemInfoActivity, marked as coming from
        // booking_landing_page.
        sheet.findViewById<View>(R.id.tv_alert_okay).performClick()
        val resumed = shadowOf(home).nextStartedActivity
        assertEquals(ItemInfoActivity::class.java.name, resumed.component!!.className)
        assertEquals("booking_landing_page", resumed.getStringExtra("intent_from_page"))

        // The draft is still stored after resuming, so a second screen prompts again; there,
        // cancel collapses the sheet and deletes the draft.
        val again = open()
        runStartedServices()
        val prompt = again.findViewById<View>(R.id.alert_bottom_sheet_layout)
        waitUntil("draft prompt") { expanded(prompt) }
        prompt.findViewById<View>(R.id.tv_alert_cancel).performClick()
        settle()
        assertFalse(expanded(prompt))
        assertFalse(FewItemsRealmController().hasFewItems())
    }

    @Test
    fun recentreSideMenuAndDoubleBackToExit() {
        signIn("5550507")
        setLocation(true, 39.80, -89.64)
        val home = open()
        val map = mapOf(home, R.id.activity_booking_landing_map_fragment)
        // The geocoder line and the fix change after the screen has opened, so only the recentre
        // button can bring in 39.70 and the new label.
        TestGeocoder.addressLine = "5 Oak Ave, Chatham, IL, USA"
        setLocation(true, 39.70, -89.70)
        home.findViewById<View>(R.id.iv_booking_landing_current_loc).performClick()
        waitUntil("recentred") { map.cameraPosition.target.latitude == 39.70 }
        assertEquals("5 Oak Ave,  Chatham", home.findViewById<TextView>(R.id.tv_landing_page_pickup).text.toString())

        home.findViewById<View>(R.id.iv_booking_landing_menu).performClick()
        assertEquals(MenuPage::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // Two back presses are made with no time advanced between them: the first only shows the
        // double-press toast, and the second finishes the screen.
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(app.getString(R.string.booking_landing_double_press_to_exit_label), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(home.isFinishing)
    }

    @Test
    fun openingKeepsTheAccountsPaymentMethodsOnThePhone() {
        val user = signIn("5550508")
        // The account has one card, which is also its default; location is off, so the result
        // comes only from the payment list request.
        user.add("payment_cards", JsonParser.parseString("""[{"card_id":"card-9","card_number":"XXXX XXXX XXXX 4242","card_type":"visa"}]"""))
        user.add("default_payment", JsonParser.parseString("""{"card_id":"card-9"}"""))
        setLocation(false)
        open()
        runStartedServices()
        // The default card's id becomes the session's paymentId, and the card's number is kept in
        // the phone's payment-methods store.
        waitUntil("default method") { SessionManager(app).paymentId == "card-9" }
        assertEquals(listOf("XXXX XXXX XXXX 4242"), PaymentMethodsRealmController().paymentMethods.map { it.card_number })
    }
}
