/*
 * Tests the feedback, invite, language and promotions screens reached from the menu, each against
 * the test backend. Several checks take a screen through its lifecycle: stopping it while a call
 * is pending, destroying it before the call answers, or recreating it offline, and then assert
 * what is shown afterwards. Backend effects are read from the user JsonObject returned by signIn,
 * such as its feedback array, lang_code and applied_promo. offline, unanswered and
 * RecyclerView.row come from BookingHistoryTest's file in the same package.
 */
package com.ellavel.user.menu

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellavel.user.AppTest
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.menu.feedback.FeedbackPage
import com.ellavel.user.menu.inviteandearn.view.InviteAndEarnActivity
import com.ellavel.user.menu.languagesetting.view.LanguageSettingActivity
import com.ellavel.user.menu.promotions.PromotionsActivity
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
import java.util.Locale

class MenuScreensTest : AppTest() {

    @Test
    fun feedbackAsksForBothFieldsThenReachesTheBackend() {
        val user = signIn("5559000401")
        val page = Robolectric.buildActivity(FeedbackPage::class.java).setup().get()
        val subject = page.findViewById<EditText>(R.id.activity_feedback_page_edit_text_subject)
        val message = page.findViewById<EditText>(R.id.activity_feedback_page_edit_text_message)
        val submit = page.findViewById<View>(R.id.activity_feedback_page_text_view_submit)
        // An empty form is refused for the subject first; once a subject is set, the message is
        // refused next, so the two toasts come in a fixed order.
        submit.performClick()
        assertEquals(app.getString(R.string.please_enter_subject), ShadowToast.getTextOfLatestToast())
        subject.setText("Late driver")
        submit.performClick()
        assertEquals(app.getString(R.string.please_enter_message), ShadowToast.getTextOfLatestToast())
        message.setText("He came an hour late")
        submit.performClick()
        // After success the form is cleared and the backend holds the subject as the first
        // feedback entry.
        waitUntil("the thanks") { ShadowToast.getTextOfLatestToast() == "Thank you for your feedback" }
        assertEquals("", subject.text.toString())
        assertEquals("Late driver", user.getAsJsonArray("feedback")[0].asJsonObject.get("subject").asString)
    }

    @Test
    fun feedbackStopsWaitingWhenLeftOrWhenTheRetryFindsNoNetwork() {
        signIn("5559000405")
        fun send(page: FeedbackPage) {
            page.findViewById<EditText>(R.id.activity_feedback_page_edit_text_subject).setText("Late driver")
            page.findViewById<EditText>(R.id.activity_feedback_page_edit_text_message).setText("He came an hour late")
            page.findViewById<View>(R.id.activity_feedback_page_text_view_submit).performClick()
        }
        // The screen is destroyed while the feedback call waits on a silent port; an entry under
        // sendFeedbackError marks the call's end, and no loader dialog may be left up.
        unanswered {
            val page = Robolectric.buildActivity(FeedbackPage::class.java).setup()
            send(page.get())
            page.pause().stop().destroy()
            waitUntil("the cancelled call") { ShadowLog.getLogsForTag("sendFeedbackError").isNotEmpty() }
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        offline {
            send(Robolectric.buildActivity(FeedbackPage::class.java).setup().get())
            // The network is removed after submitting, and the screen must then end with the
            // no-connection toast and no loader showing.
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            waitUntil("the offline notice") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.no_internet_connection) }
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun answersThatArriveWhileTheScreenIsAwayAreShown() {
        val user = signIn("5559000407")
        // The invite screen is stopped before its answer is processed, so the code arrives while
        // it is away and must still show after start and resume.
        val invite = Robolectric.buildActivity(InviteAndEarnActivity::class.java).setup().pause().stop()
        runStartedServices()
        val code = invite.get().findViewById<TextView>(R.id.invite_earn_share_code_tv)
        waitUntil("the code") { code.text.isNotEmpty() }
        invite.start().resume()
        assertEquals(user.get("referal_code").asString, code.text.toString())

        // The same check for the language change: its answer dialog appears while the screen is
        // stopped and reads as expected once it is resumed.
        val language = Robolectric.buildActivity(LanguageSettingActivity::class.java, Intent().putExtra("from_page", "menu")).setup()
        language.get().findViewById<View>(R.id.tv_change_language).performClick()
        language.pause().stop()
        runStartedServices()
        val answer = { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.custom_dialog_library_message_textview) }
        waitUntil("the answer") { answer() != null }
        language.start().resume()
        assertEquals("Language updated", answer().text.toString())
    }

    @Test
    fun inviteShowsTheReferralCodeAndSharesIt() {
        val user = signIn("5559000402")
        val page = Robolectric.buildActivity(InviteAndEarnActivity::class.java).setup().get()
        runStartedServices()
        val code = page.findViewById<TextView>(R.id.invite_earn_share_code_tv)
        waitUntil("the code") { code.text.isNotEmpty() }
        assertEquals(user.get("referal_code").asString, code.text.toString())
        page.findViewById<View>(R.id.invite_earn_share_tv).performClick()
        val share = shadowOf(page).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(code.text))
    }

    @Test
    fun languageIsStoredAppliedAndSentFromTheMenuAndOnlyStoredFromWelcome() {
        val user = signIn("5559000403")
        val page = Robolectric.buildActivity(LanguageSettingActivity::class.java, Intent().putExtra("from_page", "menu")).setup().get()
        // Item 1 is Spanish: the choice is stored, set as the default locale and sent, and the
        // answer dialog comes back in Spanish.
        page.findViewById<ListView>(R.id.language_list).performItemClick(null, 1, 1)
        page.findViewById<View>(R.id.tv_change_language).performClick()
        assertEquals("es", LanguageSessionManager(app).getAppLanguage())
        assertEquals("es", Locale.getDefault().language)
        runStartedServices()
        val answer = { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.custom_dialog_library_message_textview) }
        waitUntil("the answer") { answer() != null }
        assertEquals("Idioma actualizado", answer().text.toString())
        assertEquals("es", user.get("lang_code").asString)
        // Closing the answer dialog in the menu flow opens the booking landing screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.custom_dialog_library_cancel_button).performClick()
        val landing = shadowOf(page).nextStartedActivity
        assertEquals(BookingLandingActivity::class.java.name, landing.component!!.className)

        // From the welcome path, item 0 stores English and closes the screen without starting a
        // service, so the backend's lang_code stays es.
        val welcome = Robolectric.buildActivity(LanguageSettingActivity::class.java, Intent().putExtra("from_page", "app_home")).setup().get()
        welcome.findViewById<ListView>(R.id.language_list).performItemClick(null, 0, 0)
        welcome.findViewById<View>(R.id.tv_change_language).performClick()
        assertEquals("en", LanguageSessionManager(app).getAppLanguage())
        assertTrue(welcome.isFinishing)
        assertNull(shadowOf(app).peekNextStartedService())
        assertEquals("es", user.get("lang_code").asString)
    }

    @Test
    fun promotionsListPicksAndAppliesCodes() {
        val user = signIn("5559000404")
        val page = Robolectric.buildActivity(PromotionsActivity::class.java).setup().get()
        runStartedServices()
        val list = page.findViewById<RecyclerView>(R.id.activity_promotions_recycler_view_list)
        waitUntil("the promotions") { list.adapter?.itemCount == 2 }
        // Selecting the first promotion stores its code as the coupon at once.
        list.row(0).findViewById<View>(R.id.promotions_select).performClick()
        assertEquals("WELCOME10", SessionManager(app).getCouponCode())

        page.findViewById<View>(R.id.activity_promotions_add_text).performClick()
        val code = page.findViewById<EditText>(R.id.editText)
        // An unknown code shows the backend's refusal text and the invalid-coupon block.
        code.setText("BOGUS")
        page.findViewById<View>(R.id.bottom_sheet_submit).performClick()
        runStartedServices()
        val error = page.findViewById<TextView>(R.id.tv_error_message)
        waitUntil("the refusal") { error.text.isNotEmpty() }
        assertEquals("This promo code is not valid", error.text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.invalid_coupon_ll).visibility)

        // A lowercase code is accepted, then stored, shown and recorded on the backend in upper
        // case.
        code.setText("flat5")
        page.findViewById<View>(R.id.bottom_sheet_submit).performClick()
        runStartedServices()
        waitUntil("the applied code") { SessionManager(app).getCouponCode() == "FLAT5" }
        assertEquals("FLAT5", page.findViewById<TextView>(R.id.response_offer_txt).text.toString())
        assertEquals("Promo code applied", page.findViewById<TextView>(R.id.promo_code_added_message).text.toString())
        assertEquals("FLAT5", user.getAsJsonObject("applied_promo").get("promo_code").asString)
    }

    @Test
    fun promotionsShowOnlyTheStoredCouponSelected() {
        signIn("5559000406")
        val page = Robolectric.buildActivity(PromotionsActivity::class.java).setup()
        runStartedServices()
        // These are lambdas rather than values, so after recreate they find the list in the new
        // activity and not in the destroyed one.
        val list = { page.get().findViewById<RecyclerView>(R.id.activity_promotions_recycler_view_list) }
        val labels = { (0..1).map { list().row(it).findViewById<TextView>(R.id.promotions_select).text.toString() } }
        waitUntil("the promotions") { list().adapter?.itemCount == 2 }
        // Selecting row 1 after row 0 leaves only row 1 marked as selected, and its code FLAT5 is
        // the stored coupon.
        list().row(0).findViewById<View>(R.id.promotions_select).performClick()
        list().row(1).findViewById<View>(R.id.promotions_select).performClick()
        val shown = listOf(app.getString(R.string.select), app.getString(R.string.selected))
        assertEquals(shown, labels())

        // Turned while offline: the screen draws the list it holds again.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        page.recreate()
        assertEquals(shown, labels())
        assertEquals("FLAT5", SessionManager(app).getCouponCode())
    }
}
