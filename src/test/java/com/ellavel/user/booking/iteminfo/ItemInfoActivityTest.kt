/*
 * Drives the order screen, ItemInfoActivity, under Robolectric against the backend. Each test
 * signs in a new user with a card on file and opens the screen with the extras the address screen
 * sends. It then steps through items, the estimate, helpers, equipment, payment, promo and a later
 * pickup. Items reach the screen through the local item store plus a faked add-item result.
 * Routes, estimates and bookings only arrive after runStartedServices lets queued service calls
 * run, so most checks poll with waitUntil. Every screen built goes into opened so the @After step
 * can unregister it from the EventBus, and messageAfter is also used by the payment tests.
 */
package com.ellavel.user.booking.iteminfo

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ellavel.realmdb.FewItemsRealmController
import com.ellavel.realmdb.ItemInfoRealmController
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.TimerPage
import com.ellavel.user.booking.additem.model.AddItemLocationInfo
import com.ellavel.user.booking.additem.view.AddItemActivity
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.iteminfo.view.ItemInfoActivity
import com.ellavel.user.booking.paymentmethod.view.PaymentMethodsActivity
import com.ellavel.user.booking.selectaddress.view.SelectAddressActivity
import com.ellavel.user.booking.specialequipment.model.EquipmentDataModel
import com.ellavel.user.booking.specialequipment.model.EquipmentModel
import com.ellavel.user.booking.specialequipment.view.EquipmentActivity
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.menu.promotions.PromotionsActivity
import com.ellavel.user.network.ApiHitIntentService
import com.ellavel.user.session.SessionManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** The message of the bar an action shows (a bar shown earlier has gone first, as it does after a few seconds). */
internal fun messageAfter(activity: Activity, action: () -> Unit): String? {
    // Searches the view tree depth first and returns the first TextView carrying the Material
    // snackbar's text id; a view that is neither that TextView nor a ViewGroup ends its branch
    // with null.
    fun find(v: View): TextView? = if (v.id == com.google.android.material.R.id.snackbar_text) v as TextView
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    // Four seconds of main-looper time let a bar shown earlier time out before the action, so the
    // bar found afterwards is the action's own.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
    action()
    // A short idle after the action lets the new bar be posted and laid out before the tree is
    // searched.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    // Only the text after the first line break is kept, so a two-line message yields its second
    // line; with no break substringAfter returns the whole text, and null comes back when no bar
    // is on screen.
    return find(activity.window.decorView)?.text?.toString()?.substringAfter("\n")
}

/** What SplashPage keeps from the start-up config: helper limits (lbs, inches), item and room limits, S3. */
internal fun startUpConfig(session: SessionManager, maxItems: String = "3", balloons: String = "0") {
    // Every value is passed as a string; maxItems and balloons are the only ones a caller can
    // change, defaulting to "3" and "0".
    session.setHelperSuggestionInfo("130", "70", "inches", "lbs", maxItems, "4", "48", "5")
    session.setBallonSuggestion(balloons)
    session.setS3Info("ellavel-items", "access", "secret")
}

class ItemInfoActivityTest : AppTest() {

    /**
     * Pickup and drop coordinates sent with the addresses in open(); addItems stores them with
     * each item too, and the route checks compare against them within 1e-4.
     */
    private val pickup = doubleArrayOf(37.7955, -122.3937)
    private val drop = doubleArrayOf(37.7694, -122.4862)
    private lateinit var user: JsonObject
    private lateinit var session: SessionManager

    @Before
    fun signedInWithACard() {
        // The local store is emptied first, since the screen can restore a draft from it, as
        // aDraftIsRestoredFromTheLocalStore shows.
        FunUtils().clearAllRealm()
        // The value given to signIn ends in the last five digits of nanoTime, so each test tends
        // to get a user the backend has not seen before.
        user = signIn("55562" + (System.nanoTime() % 100000))
        session = SessionManager(app)
        // Default limits go into the session before any screen opens.
        startUpConfig(session)
        // A card on file, the default as the payment list leaves it.
        user.add("payment_cards", JsonArray().apply { add(JsonObject().apply { addProperty("card_id", "card_9"); addProperty("card_number", "**** 4242"); addProperty("card_type", "visa") }) })
        // The session's default payment and the card row on the user must name the same card_9 id;
        // orderingChecksItemsAndPaymentFirst removes the row to make them disagree.
        session.setDefaultPayment("card_9", "card")
        session.setDefaultCardDetails("**** 4242", "visa", "", "card_9", "1", "card")
    }

    /** The order screen as the address screen opens it. */
    private fun open(dropAt: DoubleArray = drop): ActivityController<ItemInfoActivity> =
        Robolectric.buildActivity(ItemInfoActivity::class.java, Intent(app, ItemInfoActivity::class.java)
            .putExtra("intent_from_page", "select_address")
            .putExtra("pickaddress", "Ferry Building, San Francisco").putExtra("pickshortaddress", "Ferry Building")
            .putExtra("dropaddress", "Golden Gate Park, San Francisco").putExtra("dropshortaddress", "Golden Gate Park")
            .putExtra("source_lat", pickup[0].toString()).putExtra("source_lng", pickup[1].toString())
            .putExtra("destination_lat", dropAt[0].toString()).putExtra("destination_lng", dropAt[1].toString())).setup().also { opened += it.get() }

    /**
     * Every activity built by open() or restore() is added here; JUnit makes a new test instance
     * per test, so the list starts empty each time.
     */
    private val opened = ArrayList<Activity>()

    /** Screens left open don't hear the next test's answers. */
    @After
    fun unsubscribe() = opened.forEach { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }

    /**
     * Typed findViewById shortcut; the caller picks the view type, and a wrong pick fails with a
     * cast error where the result is used.
     */
    private fun <T : View> ItemInfoActivity.view(id: Int): T = findViewById(id)
    private fun ItemInfoActivity.text(id: Int) = view<TextView>(id).text.toString()

    /** Items as the add-item screen stores them, handed back to the order screen. */
    private fun addItems(activity: ItemInfoActivity, helpers: String = "0") {
        // Writes one item row to the local store with the same addresses and coordinates the
        // screen was opened with; after the add-item result the button reads "2 Chair", as the
        // tests check.
        FewItemsRealmController().addFewItems(1, "Chair", "2", "10", "20", "20", "30", "file:///chair.jpg", "chair.jpg", "Ring twice", "",
            "No", "PO-7", "Ferry Building, San Francisco", "Golden Gate Park, San Francisco", "Ferry Building", "Golden Gate Park",
            pickup[0].toString(), pickup[1].toString(), drop[0].toString(), drop[1].toString())
        // Tapping the add-items button must start AddItemActivity for a result; the request is
        // taken off the queue so it can be answered.
        activity.view<View>(R.id.tv_item_info_add_items).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AddItemActivity::class.java.name, request.intent.component!!.className)
        // Answering with RESULT_OK, item_type few_items and a helper count makes the screen take
        // up the stored items, after which estimate() can wait for a price.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("item_type", "few_items").putExtra("helper_count", helpers))
    }

    /** The next screen started of this kind, passing over the others started before it. */
    private fun started(cls: Class<*>): Intent? = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }

    /**
     * Lets queued service calls run, waits for the estimate line to become visible, then reads its
     * two dollar figures: "$40.00 - $50.00" gives 40.0 to 50.0, and any other shape fails the test
     * at the !!.
     */
    private fun estimate(activity: ItemInfoActivity): Pair<Double, Double> {
        runStartedServices()
        waitUntil("the estimate") { activity.view<View>(R.id.tv_item_info_order_est).visibility == View.VISIBLE }
        val (min, max) = Regex("\\$([0-9.]+) - \\$([0-9.]+)").find(activity.text(R.id.tv_item_info_order_est))!!.destructured
        return min.toDouble() to max.toDouble()
    }

    /**
     * The route comes from a service call, so runStartedServices runs before the wait; the line
     * must start at the pickup latitude and end at the drop longitude, with one marker at each
     * end.
     */
    @Test
    fun showsBothAddressesDrawsTheRouteAndEditsAnAddress() {
        val activity = open().get()
        assertEquals("Ferry Building", activity.text(R.id.tv_item_info_source_address))
        assertEquals("Golden Gate Park", activity.text(R.id.tv_item_info_destination_address))
        runStartedServices()
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.activity_item_info_map_fragment) as SupportMapFragment).getMapAsync { map = it }
        waitUntil("the route") { map?.polylines?.isNotEmpty() == true }
        val route = map!!.polylines[0].points
        assertEquals(pickup[0], route.first().latitude, 1e-4)
        assertEquals(drop[1], route.last().longitude, 1e-4)
        assertEquals(2, map!!.markers.size)
        // The map's progress bar is hidden once the route is drawn.
        assertEquals(View.GONE, activity.view<View>(R.id.map_progress_bar).visibility)

        // Tapping the drop address opens the address screen in drop-edit mode, tagged as coming
        // from this page, with the current drop latitude passed as a Double.
        activity.view<View>(R.id.tv_item_info_destination_address).performClick()
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(SelectAddressActivity::class.java.name, edit.component!!.className)
        assertEquals("drop", edit.getStringExtra("edit_address"))
        assertEquals("item_info_page", edit.getStringExtra("intent_from_page"))
        assertEquals(drop[0], edit.getSerializableExtra("destinationLatitude") as Double, 1e-9)
    }

    /**
     * Place order stays disabled until items are added and an estimate arrives.
     */
    @Test
    fun itemsGetAnEstimateThatHelpersRaiseAndOrderingOpens() {
        val activity = open().get()
        assertFalse(activity.view<View>(R.id.tv_item_info_place_order).isEnabled)
        addItems(activity)
        assertEquals("2 Chair", activity.text(R.id.tv_item_info_add_items))
        val (min, max) = estimate(activity)
        // The range's top is 1.25 times its bottom, within a cent: a $40.00 low end needs a $50.00
        // high end.
        assertEquals(min * 1.25, max, 0.01)
        assertTrue(activity.view<View>(R.id.tv_item_info_place_order).isEnabled)

        // One tap on the plus control makes the count 1, and the low end re-read straight after
        // the tap must be above the helperless one; no service run is awaited here.
        activity.view<View>(R.id.tv_item_info_increase_helper).performClick()
        assertEquals("1", activity.text(R.id.tv_item_info_helpers_count))
        val withHelper = Regex("\\$([0-9.]+) -").find(activity.text(R.id.tv_item_info_order_est))!!.groupValues[1].toDouble()
        assertTrue("$withHelper > $min", withHelper > min)
    }

    @Test
    fun anEstimateTheBackendRefusesShowsItsReason() {
        // Opening with the drop at the pickup point makes the backend refuse the estimate; its
        // reason comes up as a toast and ordering stays disabled.
        val activity = open(dropAt = pickup).get()
        addItems(activity)
        runStartedServices()
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Pickup and drop are the same place" }
        assertFalse(activity.view<View>(R.id.tv_item_info_place_order).isEnabled)
        // The drop edited: the address screen opens the order screen again, the items kept and no estimate yet.
        assertEquals("Golden Gate Park", open().get().text(R.id.tv_item_info_destination_address))
    }

    @Test
    fun defaultPaymentAndPromoShowAndAnAppliedCodeShowsOnReturn() {
        // The coupon is in the session before the screen opens, so it shows on first draw.
        session.setSelectedCouponCode("7", "WELCOME10", "percent", "10")
        val controller = open()
        val activity = controller.get()
        assertEquals("**** 4242", activity.text(R.id.tv_item_info_payment_method))
        assertEquals("WELCOME10", activity.text(R.id.tv_item_info_promo_code))

        activity.view<View>(R.id.view_promotion_click).performClick()
        assertEquals(PromotionsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The promotions screen applies another code, then the user comes back.
        controller.pause().stop()
        session.setSelectedCouponCode("8", "MOVE5", "flat", "5")
        controller.restart().start().resume()
        assertEquals("MOVE5", activity.text(R.id.tv_item_info_promo_code))
    }

    @Test
    fun bookingNowStoresTheRideWithItsEquipmentAndOpensTheTimer() {
        // Books for now with one helper and one equipment item, then checks the ride the backend
        // stored under the id the timer page receives.
        val activity = open().get()
        // A schedule-later Confirm before any items is refused: Place order still books for now.
        activity.view<View>(R.id.iv_item_info_schedule_later).performClick()
        activity.view<View>(R.id.tv_schedule_later_confirm).performClick()
        assertEquals("Add Your Items", ShadowToast.getTextOfLatestToast())
        addItems(activity, helpers = "1")
        estimate(activity)
        activity.view<View>(R.id.view_equipment_click).performClick()
        val equipment = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EquipmentActivity::class.java.name, equipment.intent.component!!.className)
        // The equipment result is a list of EquipmentModel, each with its own EquipmentDataModel
        // list; one model makes the label read "1" plus the equipment_added string.
        shadowOf(activity).receiveResult(equipment.intent, Activity.RESULT_OK, Intent().putExtra("equipment_data",
            arrayListOf(EquipmentModel("Trailer", "1", "3", "1", arrayListOf(EquipmentDataModel("12", "no", "3500"))))))
        assertEquals("1 " + activity.getString(R.string.equipment_added), activity.text(R.id.tv_item_info_equipment))

        // Place order sends the booking through a service, so services are run before polling for
        // the timer page.
        activity.view<View>(R.id.tv_item_info_place_order).performClick()
        runStartedServices()
        var timer: Intent? = null
        // started() drains the started-activity queue up to the first TimerPage intent, which is
        // kept for its extras.
        waitUntil("the timer page") { started(TimerPage::class.java)?.also { timer = it } != null }
        // The rideId extra must match a ride the backend holds, or the !! fails the test.
        val ride = backend.rides[timer!!.getStringExtra("rideId")]!!
        assertEquals(user.get("user_id").asString, ride.get("user_id").asString)
        assertEquals("now", ride.get("schedule").asString)
        assertEquals("Chair", ride.getAsJsonArray("items")[0].asJsonObject.get("item_name").asString)
        assertEquals("Trailer", ride.getAsJsonArray("special_equipment")[0].asString)
        assertEquals("1", ride.get("no_of_helper").asString)
        assertEquals("card_9", ride.get("payment_code").asString)
        // The estimate's figures go with the booking: two chairs fit a van, about 13 minutes apart.
        assertEquals("van" to "13", ride.get("category").asString to ride.get("travel_time").asString)
        // The timer page is also handed a response time of 60.
        assertEquals("60", timer!!.getStringExtra("responseTime"))
    }

    @Test
    fun aLaterPickupSetWithThePickersIsConfirmedAndLeadsHome() {
        val activity = open().get()
        addItems(activity)
        estimate(activity)
        // In a zone where the default time (in 75 minutes) falls in the afternoon, the time picker opens on it.
        val zone = TimeZone.getDefault()
        // The UTC hour 75 minutes from now, used to pick a zone where that moment falls in the
        // local afternoon.
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { add(Calendar.MINUTE, 75) }.get(Calendar.HOUR_OF_DAY)
        // The offset ((51 - utcHour) % 24) - 12 always lands that moment at local hour 15: utcHour
        // 10 gives GMT+05, 20 gives GMT-05 and 0 gives GMT-09; offsets stay within -12 to +11, and
        // %+03d writes the sign and two digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (51 - utcHour) % 24 - 12)))
        // The zone is in force only while the panel opens and sets its default time; it is
        // restored right after, so later dates use the machine's zone.
        activity.view<View>(R.id.iv_item_info_schedule_later).performClick()
        TimeZone.setDefault(zone)
        val shown = activity.text(R.id.tv_schedule_later_time)
        assertTrue(shown.matches(Regex("\\d\\d:\\d\\d PM")))
        activity.view<View>(R.id.tv_schedule_later_time).performClick()
        // The shown hour is turned into the picker's 24-hour value: "03" gives 3 % 12 + 12 = 15,
        // and "12" gives 12.
        assertEquals(shown.take(2).toInt() % 12 + 12, shadowOf(ShadowDialog.getLatestDialog() as TimePickerDialog).hourOfDay)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(18, 5); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // Setting 18:05 on the picker and pressing OK shows as 06:05 PM.
        assertEquals("06:05 PM", activity.text(R.id.tv_schedule_later_time))
        // Tomorrow in the restored zone; the date picker's listener is called directly with its
        // fields, months counted from 0 as Calendar keeps them.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        activity.view<View>(R.id.tv_schedule_later_date).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).let { shadowOf(it).onDateSetListenerCallback
            .onDateSet(it.datePicker, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH)) }
        assertEquals(SimpleDateFormat("EEE, MMM d").format(tomorrow.time), activity.text(R.id.tv_schedule_later_date))

        activity.view<View>(R.id.tv_schedule_later_confirm).performClick()
        runStartedServices()
        // The backend's pickup date is matched as yyyy-MM-dd in US locale, and the confirmation
        // dialog's message must contain that string.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.time)
        waitUntil("the confirmation") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.alert_common_text_view_message)?.text?.contains(day) == true }
        // The ride is found by its user, since no screen here is given a ride id.
        val ride = backend.rides.values.first { it.get("user_id").asString == user.get("user_id").asString }
        assertEquals("later" to "$day 06:05 PM", ride.get("schedule").asString to ride.get("pickup_date").asString + " " + ride.get("pickup_time").asString)
        // Once the booking is confirmed, the order draft is gone from the local store.
        assertFalse(ItemInfoRealmController().hasItemInfo())
        // Yes on the confirmation dialog leads to the booking landing screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_common_text_view_yes).performClick()
        assertTrue(started(BookingLandingActivity::class.java) != null)
    }

    @Test
    fun orderingChecksItemsAndPaymentFirst() {
        // With the default payment cleared, ordering stops at the payment check once items and an
        // estimate exist.
        session.setDefaultPayment("", "")
        val controller = open()
        val activity = controller.get()
        val order = activity.view<View>(R.id.tv_item_info_place_order)
        order.performClick()
        // Items are checked before payment: with neither present, the items toast shows.
        assertEquals("Add Your Items", ShadowToast.getTextOfLatestToast())
        addItems(activity)
        estimate(activity)
        order.performClick()
        assertEquals("Select Payment Method", ShadowToast.getTextOfLatestToast())
        // Besides its toast, the payment check starts the payment screen.
        assertTrue(started(PaymentMethodsActivity::class.java) != null)
        // Back with the card chosen, which the backend no longer holds: it sends the user to the payment screen.
        controller.pause().stop()
        session.setDefaultPayment("card_9", "card")
        // The card is chosen again in the session but dropped from the user, so only the backend's
        // answer to the order can send the user to payment; that answer comes from a service,
        // hence runStartedServices before polling.
        user.remove("payment_cards")
        controller.restart().start().resume()
        order.performClick()
        runStartedServices()
        waitUntil("the payment screen") { started(PaymentMethodsActivity::class.java) != null }
    }

    @Test
    fun aDraftIsRestoredFromTheLocalStore() {
        // One desk row is stored before any screen opens; opening from the booking landing page
        // with no address extras must rebuild both addresses from it.
        FewItemsRealmController().addFewItems(1, "Desk", "1", "30", "40", "20", "30", "", "desk.jpg", "", "", "No", "",
            "Ferry Building, San Francisco", "Golden Gate Park, San Francisco", "Ferry Building", "Golden Gate Park",
            pickup[0].toString(), pickup[1].toString(), drop[0].toString(), drop[1].toString())
        // Each call builds a new screen, which must start AddItemActivity at once with the drop
        // address and latitude in its location info; the intent is returned so the caller can
        // answer it.
        fun restore(): Pair<ItemInfoActivity, Intent> {
            val activity = Robolectric.buildActivity(ItemInfoActivity::class.java,
                Intent(app, ItemInfoActivity::class.java).putExtra("intent_from_page", "booking_landing_page")).setup().get().also { opened += it }
            assertEquals("Ferry Building", activity.text(R.id.tv_item_info_source_address))
            assertEquals("Golden Gate Park", activity.text(R.id.tv_item_info_destination_address))
            val edit = shadowOf(activity).nextStartedActivityForResult
            assertEquals(AddItemActivity::class.java.name, edit.intent.component!!.className)
            val info = edit.intent.getSerializableExtra("location_info_pojo") as AddItemLocationInfo
            assertEquals("Golden Gate Park, San Francisco" to drop[0].toString(), info.drop_address to info.drop_lat)
            return activity to edit.intent
        }
        // Typed but never estimated, then estimated with no equipment: the helpers still re-price it.
        restore()
        // The second restore finds an item-info row stored alongside the item row.
        ItemInfoRealmController().addItemInfo("1 Desk", "0", "", "normal", "0", "", "", "Ferry Building, San Francisco",
            "Golden Gate Park, San Francisco", "Ferry Building", "Golden Gate Park", pickup[0].toString(), pickup[1].toString(),
            drop[0].toString(), drop[1].toString(), "100", "125", "8.3 km", "24000")
        val (activity, edit) = restore()
        // Answering the add-item request lets the screen price the restored items.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, Intent().putExtra("item_type", "few_items").putExtra("helper_count", "0"))
        val (min, _) = estimate(activity)
        activity.view<View>(R.id.tv_item_info_increase_helper).performClick()
        // estimate() runs services again, so the range read here is the one priced after the
        // helper tap.
        assertTrue(estimate(activity).first > min)
    }

    @Test
    fun theHelperSuggestionIsKeptInTheSession() {
        // The helper-suggestion call is started on the service directly, with no screen, and its
        // JSON response is kept whole in the session.
        app.startService(Intent(app, ApiHitIntentService::class.java).putExtra("api_name", "helper_suggestion_api"))
        runStartedServices()
        // Polls until the session holds a non-empty suggestion.
        waitUntil("the suggestion") { session.getHelpersSuggestion() != "" }
        val rules = JSONObject(session.getHelpersSuggestion()).getJSONObject("response")
        // Girth and longest side come back with two decimals.
        assertEquals("130.00" to "48.00", rules.getString("girth") to rules.getString("longest_side"))
    }
}
