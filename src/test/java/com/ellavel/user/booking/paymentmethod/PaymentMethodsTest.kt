/*
 * Drives the payment-methods list and the add-card screen under Robolectric against the backend's
 * user record. The tests seed that record with cards, a PayPal account and a default before
 * opening the screen, and read it back after each action. Loading, updating and deleting go
 * through started services, so settle() runs them on every poll until the expected rows, sheet or
 * toast appear. The two flags given to setPaymentMethodsAvail decide what the add label does: "1",
 * "0" opens the card form and "0", "1" the PayPal drop-in. Rows are found by the text they show.
 */
package com.ellavel.user.booking.paymentmethod

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braintreepayments.api.dropin.DropInResult
import com.braintreepayments.api.models.PaymentMethodNonce
import com.ellavel.realmdb.PaymentMethodsRealmController
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.iteminfo.messageAfter
import com.ellavel.user.booking.paymentmethod.view.AddNewCardActivity
import com.ellavel.user.booking.paymentmethod.view.PaymentMethodsActivity
import com.ellavel.user.booking.rating.RatingPage
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.menu.offline
import com.ellavel.user.session.SessionManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

class PaymentMethodsTest : AppTest() {

    private lateinit var user: JsonObject
    /**
     * Read from the user record on each access, so it follows whatever signIn returned.
     */
    private val userId get() = user.get("user_id").asString

    @Before
    fun signedIn() {
        FunUtils().clearAllRealm()
        // The last six digits of nanoTime make the sign-in value differ between tests; both method
        // flags start switched on.
        user = signIn("5557" + System.nanoTime().toString().takeLast(6))
        SessionManager(app).setPaymentMethodsAvail("1", "1")
    }

    /** Saved methods on the stand-in, as earlier visits left them: cards (first one default) and a PayPal account. */
    private fun saved(vararg lastDigits: String, paypal: Boolean = true) {
        val cards = JsonArray()
        // Card ids are "c" plus the last digits, so "1111" gives c1111, shown as **** **** ****
        // 1111.
        lastDigits.forEach { last ->
            cards.add(JsonObject().apply {
                addProperty("card_id", "c$last"); addProperty("card_number", "**** **** **** $last"); addProperty("card_type", "visa")
            })
        }
        user.add("payment_cards", cards)
        // The PayPal id is "pp" plus the user id, which makesAMethodTheAccountDefault expects as
        // the new default.
        if (paypal) user.add("paypal_account", JsonObject().apply { addProperty("card_id", "pp$userId"); addProperty("email", "ann@paypal.example") })
        // The default always names the first card given, so calling with no digits would throw at
        // lastDigits[0].
        user.add("default_payment", JsonObject().apply { addProperty("card_id", "c${lastDigits[0]}"); addProperty("type", "card") })
    }

    /**
     * fromPage "1" and from "menu" are the defaults; the ride test passes "2", a ride id and
     * "others".
     */
    private fun open(fromPage: String = "1", rideId: String = "", from: String = "menu") =
        Robolectric.buildActivity(PaymentMethodsActivity::class.java, Intent(app, PaymentMethodsActivity::class.java)
            .putExtra("intent_from_page", fromPage).putExtra("ride_id", rideId).putExtra("from_page", from)).setup().get()

    /** The rows the list shows, by their text. */
    private fun rows(activity: Activity): Map<String, View> {
        // A short idle lets the adapter lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = activity.findViewById<RecyclerView>(R.id.saved_cards_rv)
        // A hidden list counts as no rows, so the empty-list state gives an empty map.
        if (list.visibility != View.VISIBLE) return emptyMap()
        // Only attached children are read, and rows with the same text would collapse to one key;
        // the labels in these tests all differ.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.saved_card_number_tv).text.toString() }
    }

    /**
     * Each poll first runs any started services, so a request that starts another is carried
     * through too.
     */
    private fun settle(what: String, condition: () -> Boolean) = waitUntil(what) { runStartedServices(); condition() }

    /**
     * Checks only the latest dialog Robolectric recorded, which in these tests is the loader.
     */
    private fun loaderShowing() = ShadowDialog.getLatestDialog()?.isShowing == true

    private fun confirmSheet(activity: Activity) {
        val sheet = activity.findViewById<View>(R.id.alert_single_bottom_sheet_layout)
        // One second of idling lets the sheet finish expanding before its state is asserted and OK
        // is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).state)
        sheet.findViewById<View>(R.id.tv_alert_okay).performClick()
    }

    @Test
    fun listsTheSavedMethodsAndKeepsThemLocally() {
        saved("1111")
        val screen = open()
        // One card plus the PayPal account make two rows.
        settle("the list") { rows(screen).size == 2 }
        assertEquals(setOf("**** **** **** 1111", "ann@paypal.example"), rows(screen).keys)
        // Each row's picture of its type replaces the placeholder.
        waitUntil("the pictures") { rows(screen).values.all { it.findViewById<ImageView>(R.id.saved_card_type_iv).drawable is BitmapDrawable } }
        // The loader is gone once the list and its pictures are in.
        assertFalse(loaderShowing())
        // Both methods are written to the local store, and the default card's id lands in the
        // session.
        assertEquals(2, PaymentMethodsRealmController().getPaymentMethodscount())
        assertEquals("c1111", SessionManager(app).paymentId)
    }

    @Test
    fun makesAMethodTheAccountDefault() {
        saved("1111")
        // From "others", tapping a row asks for confirmation on the sheet and then makes that
        // method the account's default.
        val screen = open(from = "others")
        settle("the list") { rows(screen).size == 2 }
        rows(screen).getValue("ann@paypal.example").performClick()
        confirmSheet(screen)
        settle("the update") { screen.isFinishing }
        // The backend's default and the local store change before the screen finishes; the
        // session's id may follow later, hence the separate settle.
        assertEquals("pp$userId", user.getAsJsonObject("default_payment").get("card_id").asString)
        assertEquals("Default payment method updated", ShadowToast.getTextOfLatestToast())
        assertEquals("pp$userId", PaymentMethodsRealmController().getSelectedPaymentMethods().card_id)
        settle("the session") { SessionManager(app).paymentId == "pp$userId" }
    }

    @Test
    fun choosesTheRidesMethodThenOpensRating() {
        saved("1111")
        val ride = backend.newRide(user, 40.0, -74.0, "Pickup", 40.1, -74.1, "Drop")
        val rideId = ride.get("ride_id").asString
        // fromPage "2" with a ride id sets that ride's payment rather than the account default.
        val screen = open("2", rideId, "others")
        settle("the list") { rows(screen).size == 2 }
        rows(screen).getValue("**** **** **** 1111").performClick()
        confirmSheet(screen)
        settle("the update") { screen.isFinishing }
        assertEquals("card", ride.get("payment_type").asString)
        assertEquals("c1111", ride.get("payment_code").asString)
        // The rating page is started with the same ride id.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(RatingPage::class.java.name, next.component!!.className)
        assertEquals(rideId, next.getStringExtra("rideId"))
    }

    @Test
    fun deletesACardAndThePaypalAccount() {
        // Two cards and PayPal give three rows; the 4444 card is deleted first, then the account.
        saved("1111", "4444")
        val screen = open()
        settle("the list") { rows(screen).size == 3 }
        rows(screen).getValue("**** **** **** 4444").findViewById<View>(R.id.iv_delete_payment_method).performClick()
        settle("the card gone") { rows(screen).size == 2 }
        rows(screen).getValue("ann@paypal.example").findViewById<View>(R.id.iv_delete_payment_method).performClick()
        settle("the account gone") { rows(screen).size == 1 }
        // Only the 1111 card is left on the backend, and the PayPal account is removed.
        assertEquals(1, user.getAsJsonArray("payment_cards").size())
        assertFalse(user.has("paypal_account"))
        // The last method can't be deleted: its delete control is hidden.
        assertEquals(View.GONE, rows(screen).getValue("**** **** **** 1111").findViewById<View>(R.id.iv_delete_payment_method).visibility)
    }

    /**
     * Inserting one character at a time at the end lets the field's formatting react to each key,
     * so "07" followed by the year shows as 07/ and the year.
     */
    private fun typeExpiry(card: Activity, keys: String) =
        card.findViewById<TextView>(R.id.expiry_date_et).editableText.let { e -> keys.forEach { e.insert(e.length, it.toString()) } }

    @Test
    fun addsACardThatThenShowsInTheList() {
        // Cards only and nothing saved: the list is empty and the add label opens the card form.
        SessionManager(app).setPaymentMethodsAvail("1", "0")
        val screen = open()
        settle("the empty list") { screen.findViewById<View>(R.id.tv_no_cards_alert).visibility == View.VISIBLE }
        screen.findViewById<View>(R.id.add_card_label_tv).performClick()
        val request = shadowOf(screen).nextStartedActivity
        val card = Robolectric.buildActivity(AddNewCardActivity::class.java, request).setup().get()
        // A number set in one go still comes out grouped in fours.
        card.findViewById<TextView>(R.id.card_number_et).text = "4111111111111111"
        assertEquals("4111 1111 1111 1111", card.findViewById<TextView>(R.id.card_number_et).text.toString())
        // An expiry two years ahead is in the future whenever the test runs.
        val year = Calendar.getInstance().get(Calendar.YEAR) + 2
        typeExpiry(card, "07$year")
        assertEquals("07/$year", card.findViewById<TextView>(R.id.expiry_date_et).text.toString())
        card.findViewById<TextView>(R.id.cvv_et).text = "123"
        // A request that fails is told, and the loader goes so that the card can be sent again.
        offline { card.findViewById<View>(R.id.add_new_card_submit_tv).performClick(); settle("the failure") { ShadowToast.getTextOfLatestToast() != null } }
        assertEquals(card.getString(R.string.api_failure_toast_label), ShadowToast.getTextOfLatestToast())
        // With the loader gone, the same submit can be sent again.
        assertFalse(loaderShowing())
        card.findViewById<View>(R.id.add_new_card_submit_tv).performClick()
        val sheet = card.findViewById<View>(R.id.alert_single_bottom_sheet_layout)
        settle("the card added") { BottomSheetBehavior.from(sheet).state == BottomSheetBehavior.STATE_EXPANDED }
        // The backend keeps the card masked, with its type and expiry year.
        val stored = user.getAsJsonArray("payment_cards")[0].asJsonObject
        assertEquals("**** **** **** 1111", stored.get("card_number").asString)
        assertEquals("visa", stored.get("card_type").asString)
        assertEquals("$year", stored.get("exp_year").asString)
        sheet.findViewById<View>(R.id.tv_alert_okay).performClick()
        // OK on the success sheet finishes the form; its result code is then handed back to the
        // list by hand.
        assertTrue(card.isFinishing)
        shadowOf(screen).receiveResult(request, shadowOf(card).resultCode, null)
        settle("the new card listed") { rows(screen).keys == setOf("**** **** **** 1111") }
    }

    @Test
    fun aWrongNumberDateOrCvvShowsItsMessageAndSendsNothing() {
        // The form is opened on its own, and each bad field is fixed before the next one is tried.
        val card = Robolectric.buildActivity(AddNewCardActivity::class.java, Intent(app, AddNewCardActivity::class.java)).setup().get()
        // messageAfter idles past any earlier bar, so each check reads only this submit's message.
        fun submitShows(message: Int) =
            assertEquals(card.getString(message), messageAfter(card) { card.findViewById<View>(R.id.add_new_card_submit_tv).performClick() })
        // Differs from the accepted number set next only in its last digit.
        card.findViewById<TextView>(R.id.card_number_et).text = "4111111111111112"
        submitShows(R.string.card_number_validation_label)
        card.findViewById<TextView>(R.id.card_number_et).text = "4111111111111111"
        // take(4) keeps "12" and the first two digits of next year, so the year is only half
        // typed; the next typeExpiry call appends the last two to complete it.
        typeExpiry(card, "12${Calendar.getInstance().get(Calendar.YEAR) + 1}".take(4))
        submitShows(R.string.expiry_date_validation_label)
        typeExpiry(card, "${Calendar.getInstance().get(Calendar.YEAR) + 1}".drop(2))
        // A two-digit CVV is refused.
        card.findViewById<TextView>(R.id.cvv_et).text = "12"
        submitShows(R.string.card_cvv_validation_label)
        // No service was started and no card reached the backend.
        assertNull(shadowOf(app).nextStartedService)
        assertFalse(user.has("payment_cards"))
    }

    @Test
    fun linkingPaypalThroughTheDropInStaysUnpaid() {
        // One card, no PayPal account, and only PayPal can be added.
        saved("1111", paypal = false)
        SessionManager(app).setPaymentMethodsAvail("0", "1")
        val screen = open()
        settle("the list") { rows(screen).size == 1 }
        screen.findViewById<View>(R.id.add_card_label_tv).performClick()
        // The drop-in request is polled for, then taken off the queue.
        waitUntil("the drop-in") { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val dropIn = shadowOf(screen).nextStartedActivity
        // It carries a non-empty client token extra.
        assertTrue(dropIn.getStringExtra("com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN")!!.isNotEmpty())
        // A cancel changes nothing; a RESULT_OK with a nonce is then handed back on the same
        // intent.
        shadowOf(screen).receiveResult(dropIn, Activity.RESULT_CANCELED, null)
        // Even a nonce handed back is one the stand-in never vaulted: the account is not linked.
        shadowOf(screen).receiveResult(dropIn, Activity.RESULT_OK,
            Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, DropInResult(PaymentMethodNonce("nonce-1"))))
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast()?.contains("not linked") == true }
        // The account stays unlinked and the list keeps only the card.
        assertFalse(user.has("paypal_account"))
        assertEquals(setOf("**** **** **** 1111"), rows(screen).keys)
    }

    @Test
    fun theLoaderGoesAwayWhenTheListIsRefusedOrOffline() {
        // Removing the user from the backend makes the list request fail.
        backend.users.remove(userId)
        val refused = open()
        // The app's presence report may sign the unknown user out first; the list's refusal still shows.
        settle("the refusal") { ShadowToast.showedToast("Unknown user") }
        // After the refusal the loader is hidden and the empty-list message shows.
        assertFalse(loaderShowing())
        assertEquals(View.VISIBLE, refused.findViewById<View>(R.id.tv_no_cards_alert).visibility)

        // With no active network the second screen starts no service and shows no loader.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        open()
        assertFalse(loaderShowing())
        assertNull(shadowOf(app).nextStartedService)
    }
}
