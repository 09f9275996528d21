package com.ellavel.user

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.ellavel.user.booking.TimerPage
import com.ellavel.user.booking.additem.model.AddItemLocationInfo
import com.ellavel.user.booking.additem.view.AddItemActivity
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.canceltrip.CancelTripPage
import com.ellavel.user.booking.favourites.AddFavouritesPage
import com.ellavel.user.booking.favourites.FavouritesListPage
import com.ellavel.user.booking.favourites.modal.Location
import com.ellavel.user.booking.iteminfo.view.ItemInfoActivity
import com.ellavel.user.booking.paymentmethod.view.AddNewCardActivity
import com.ellavel.user.booking.paymentmethod.view.PaymentMethodsActivity
import com.ellavel.user.booking.rating.RatingPage
import com.ellavel.user.booking.selectaddress.view.SelectAddressActivity
import com.ellavel.user.booking.specialequipment.view.EquipmentActivity
import com.ellavel.user.booking.tracking.TrackingPage
import com.ellavel.user.booking.tracking.TripItemInfoActivity
import com.ellavel.user.Chat.ChatActivity
import com.ellavel.user.extras.Imageviewacti
import com.ellavel.user.menu.MenuPage
import com.ellavel.user.menu.aboutus.AboutUsPage
import com.ellavel.user.menu.bookinghistory.BookingHistoryPage
import com.ellavel.user.menu.bookinghistory.tripdetails.POPanddPODPage
import com.ellavel.user.menu.bookinghistory.tripdetails.TripDetailsPage
import com.ellavel.user.menu.feedback.FeedbackPage
import com.ellavel.user.menu.inviteandearn.view.InviteAndEarnActivity
import com.ellavel.user.menu.languagesetting.view.LanguageSettingActivity
import com.ellavel.user.menu.profile.ProfilePage
import com.ellavel.user.menu.promotions.PromotionsActivity
import com.ellavel.user.permissions.LocationPermissionActivity
import com.ellavel.user.signup.MobileNumberActivity
import com.ellavel.user.signup.OTPPage
import com.ellavel.user.signup.RegisterEmailActivity
import com.ellavel.user.splashandhome.ActivityLanguage
import com.ellavel.user.splashandhome.AppHomePage
import com.ellavel.user.splashandhome.SplashPage
import com.ellavel.user.xmpp.AdsPage
import com.ellavel.user.xmpp.RideReassignPage
import com.ellavel.user.xmpp.xmppnotification.XMPPNotificationPage
import com.urbanairship.UAirship
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class OpenAllScreensScratch {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun takeOff() {
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> {
                File("/tmp/opencheck-hosts.txt").appendText("${uri.host}:${uri.port} ${uri}\n")
                return listOf(Proxy.NO_PROXY)
            }
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
        UAirship.takeOff(app)
        // A phone's installer signs the package; Robolectric leaves signatures null.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(android.content.pm.Signature("00"))
        val session = com.ellavel.user.session.SessionManager(app)
        // What SplashPage's app-info call stores (its optString defaults).
        session.setHelperSuggestionInfo("0", "0", "inches", "lbs", "10", "10", "0", "10")
        if (System.getenv("OPENCHECK_SIGNED_IN") != null) {
            session.setContactDetails("help@example.com", "1 Main St", "5550000", "http://127.0.0.1:9/")
            session.setXmppDetails("localhost", "127.0.0.1")
            session.setAuthKey("ellavel")
            session.setS3Info("bucket", "ak", "sk")
            session.setPaymentMethodsAvail("1", "1")
            session.setWalletDetails("USD", "0")
            session.createLoginSession("ann@example.com", "u1", "Ann", "", "+1", "5551234567", "REF1", "c1", "gcm")
            session.setXmppCredentials("u1", "pw")
        }
    }

    private fun open(cls: Class<out Activity>, label: String = cls.simpleName, fill: Intent.() -> Unit = {}) {
        val intent = Intent(app, cls).apply(fill)
        val out = File(System.getenv("OPENCHECK_OUT") ?: "/tmp/opencheck-results.txt")
        try {
            val controller = Robolectric.buildActivity(cls, intent)
            controller.create().start().resume().visible()
            shadowOf(Looper.getMainLooper()).idle()
            val activity = controller.get()
            val next = shadowOf(app).nextStartedActivity
            out.appendText("OK   $label finishing=${activity.isFinishing} next=${next?.component?.shortClassName}\n")
        } catch (t: Throwable) {
            val lines = generateSequence(t) { it.cause }.joinToString(" | caused by ") { "${it.javaClass.name}: ${it.message}" }
            val frames = t.stackTrace.take(6).joinToString("\n      ") { it.toString() }
            val root = generateSequence(t) { it.cause }.last()
            val rootFrames = root.stackTrace.take(8).joinToString("\n      ") { it.toString() }
            out.appendText("FAIL $label: $lines\n      $frames\n   root:\n      $rootFrames\n")
            throw t
        }
    }

    @Test fun splash() = open(SplashPage::class.java)
    @Test fun appHome() = open(AppHomePage::class.java)
    @Test fun activityLanguage() = open(ActivityLanguage::class.java)
    @Test fun mobileNumber() = open(MobileNumberActivity::class.java)
    @Test fun otp() = open(OTPPage::class.java) {
        putExtra("countryCode", "+1"); putExtra("otpStatus", "development"); putExtra("otp", "123456")
        putExtra("action", "register"); putExtra("phoneNumber", "5551234567")
    }
    @Test fun registerEmail() = open(RegisterEmailActivity::class.java)
    @Test fun locationPermission() = open(LocationPermissionActivity::class.java)
    @Test fun bookingLanding() = open(BookingLandingActivity::class.java) { putExtra("fromHomePage", "true") }
    @Test fun selectAddress() = open(SelectAddressActivity::class.java) {
        putExtra("sourceAddress", "1 Main St, Springfield"); putExtra("sourceShortAddress", "1 Main St")
        putExtra("sourceLatitude", 40.0 as Double?); putExtra("sourceLongitude", -75.0 as Double?)
        putExtra("destinationAddress", ""); putExtra("destinationShortAddress", "")
        putExtra("destinationLatitude", null as Double?); putExtra("destinationLongitude", null as Double?)
        putExtra("edit_address", "drop"); putExtra("intent_from_page", "booking_landing_page")
    }
    @Test fun itemInfoFromLanding() = open(ItemInfoActivity::class.java, "ItemInfoActivity(landing)") {
        putExtra("intent_from_page", "booking_landing_page")
    }
    @Test fun itemInfoFromAddress() = open(ItemInfoActivity::class.java, "ItemInfoActivity(select_address)") {
        putExtra("intent_from_page", "select_address")
        putExtra("pickaddress", "1 Main St, Springfield"); putExtra("dropaddress", "9 Elm St, Springfield")
        putExtra("pickshortaddress", "1 Main St"); putExtra("dropshortaddress", "9 Elm St")
        putExtra("source_lat", "40.0"); putExtra("source_lng", "-75.0")
        putExtra("destination_lat", "40.1"); putExtra("destination_lng", "-75.1")
    }
    @Test fun addItem() = open(AddItemActivity::class.java) {
        putExtra("location_info_pojo", AddItemLocationInfo("1 Main St, Springfield", "9 Elm St, Springfield",
            "1 Main St", "9 Elm St", "40.0", "-75.0", "40.1", "-75.1"))
    }
    @Test fun equipment() = open(EquipmentActivity::class.java)
    @Test fun paymentMethods() = open(PaymentMethodsActivity::class.java) {
        putExtra("intent_from_page", "1"); putExtra("ride_id", ""); putExtra("from_page", "others")
    }
    @Test fun paymentMethodsMenu() = open(PaymentMethodsActivity::class.java, "PaymentMethodsActivity(menu)") {
        putExtra("intent_from_page", "1"); putExtra("ride_id", ""); putExtra("from_page", "menu")
    }
    @Test fun addNewCard() = open(AddNewCardActivity::class.java)
    @Test fun favouritesList() = open(FavouritesListPage::class.java) {
        putExtra("address", "1 Main St, Springfield"); putExtra("latitude", 40.0 as Double?); putExtra("longitude", -75.0 as Double?)
    }
    @Test fun addFavourites() = open(AddFavouritesPage::class.java) {
        putExtra("address", "1 Main St, Springfield"); putExtra("latitude", 40.0); putExtra("longitude", -75.0)
        putExtra("key", "new"); putParcelableArrayListExtra("locationsList", null as ArrayList<Location>?)
    }
    @Test fun timer() = open(TimerPage::class.java) {
        putExtra("rideId", "r1"); putExtra("responseTime", "60"); putExtra("retryTime", "15")
    }
    @Test fun tracking() = open(TrackingPage::class.java) { putExtra("rideId", "r1") }
    @Test fun tripItemInfo() = open(TripItemInfoActivity::class.java) {
        putExtra("response", """{"status":"1","response":{"ride_id":"r1",
            "driver_profile":{"driver_name":"Dan","driver_review":"4.5","driver_image":"","phone_number":"5550001"},
            "pickup":{"location":"1 Main St"},"drop":{"location":"9 Elm St"},
            "pickup_description":"ring","drop_description":"","ride_carry_to_flight":"2","no_of_helper":"1",
            "item":[{"item_name":"Sofa","quantity":"1","weight":"40","image":"","length":"2","width":"1","height":"1"}],
            "room":[{"image":""}],"special_equipment":[{"title":"Dolly"}]}}""")
    }
    @Test fun cancelTrip() = open(CancelTripPage::class.java) { putExtra("rideId", "r1"); putExtra("ride_status", "Confirmed") }
    @Test fun rating() = open(RatingPage::class.java) { putExtra("rideId", "r1") }
    @Test fun rideReassign() = open(RideReassignPage::class.java) {
        putExtra("rideId", "r1"); putExtra("responseTime", "60"); putExtra("retryTime", "15"); putExtra("message", "Driver cancelled")
    }
    @Test fun ads() = open(AdsPage::class.java) {
        putExtra("AdsTitle", "Sale"); putExtra("AdsMessage", "Half price"); putExtra("AdsBanner", "http://127.0.0.1:9/b.png")
    }
    @Test fun xmppNotificationSnack() = open(XMPPNotificationPage::class.java, "XMPPNotificationPage(snackBar)") {
        putExtra("rideId", "r1"); putExtra("message", "Driver arrived"); putExtra("snackBar", "true")
    }
    @Test fun xmppNotificationCancelled() = open(XMPPNotificationPage::class.java, "XMPPNotificationPage(rideCancelled)") {
        putExtra("rideCancelledAlert", "true"); putExtra("message", "Ride cancelled")
    }
    @Test fun chat() = open(ChatActivity::class.java) {
        putExtra("Ride_id", "r1"); putExtra("drivername", "Dan"); putExtra("driverid", "d1"); putExtra("driverimage", "")
    }
    @Test fun menu() = open(MenuPage::class.java)
    @Test fun profile() = open(ProfilePage::class.java)
    @Test fun bookingHistory() = open(BookingHistoryPage::class.java)
    @Test fun tripDetails() = open(TripDetailsPage::class.java) { putExtra("rideId", "r1"); putExtra("cabImage", "") }
    @Test fun popAndPod() = open(POPanddPODPage::class.java) {
        putExtra("rideId", "r1"); putExtra("status", "0")
        putStringArrayListExtra("pickup_arrayvalue", arrayListOf<String>()); putStringArrayListExtra("drop_arrayvalue", arrayListOf<String>())
        putExtra("pickup_sign", ""); putExtra("drop_sign", "")
    }
    @Test fun imageView() = open(Imageviewacti::class.java) { putExtra("imagenamee", "") }
    @Test fun feedback() = open(FeedbackPage::class.java)
    @Test fun aboutUs() = open(AboutUsPage::class.java)
    @Test fun promotions() = open(PromotionsActivity::class.java)
    @Test fun inviteAndEarn() = open(InviteAndEarnActivity::class.java)
    @Test fun languageSetting() = open(LanguageSettingActivity::class.java) { putExtra("from_page", "menu") }
}
