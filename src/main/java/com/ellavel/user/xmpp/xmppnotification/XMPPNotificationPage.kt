/*
 * Shows a ride notification described by the launch intent's extras, then closes itself. onCreate
 * picks one of three branches: a top snackbar with the ride status that closes the page after
 * three seconds, a dialog confirming a ride booked for later that can open tracking, or a
 * ride-cancelled dialog that returns to the booking landing screen. The session manager supplies
 * the retry budget, user id and API header for the accept/reject request path. That path checks
 * connectivity, shows a loader, posts the action, and on failure goes back through the
 * connectivity check while mRetryCount stays above zero.
 */
package com.ellavel.user.xmpp.xmppnotification

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.nispok.snackbar.Snackbar
import com.nispok.snackbar.SnackbarManager
import com.nispok.snackbar.enums.SnackbarType
import com.ellavel.user.Chat.ChatDatabase.ChatDatabaseHelper
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.tracking.TrackingPage
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class XMPPNotificationPage : AppCompatActivity() {
    
    /**
     * Set to this activity in onCreate; the helpers below force-unwrap it, so none of them may run
     * before onCreate.
     */
    private var mContext: Activity? = null
    private var mSessionManager: SessionManager? = null
    private var apiCall: Call<ResponseBody>? = null
    /**
     * Retry budget for the accept/reject request: loaded from the session in onCreate, reloaded
     * after every response, and decremented on each failure.
     */
    private var mRetryCount = 0
    /**
     * lateinit, so it must not be read before onCreate assigns it.
     */
    private lateinit var db: ChatDatabaseHelper
    /**
     * Loader dialog shown while the request is in flight and dismissed on a response or when
     * retries run out.
     */
    private var mLoader: Dialog?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_notification_page)
        mContext = this
        db = ChatDatabaseHelper(mContext!!)
        mSessionManager = SessionManager(mContext!!)
        mLoader = Loader(mContext!!).create()
        mRetryCount = mSessionManager!!.getRetryCount()

        // Only the first matching extra is handled, in the order below; an intent with none of the
        // three keys leaves just the bare layout on screen.
        when {
            // ride status update shown as a snackbar //
            intent.hasExtra("snackBar") -> {
                val title = getString(R.string.app_name)
                // message and rideId are force-unwrapped, so a snackBar intent missing either one
                // crashes here.
                val message = intent.extras!!.getString("message")
                val rideId = intent.extras!!.getString("rideId")
                showRideStatusAlert(title, message!!, rideId!!)
                // The page finishes three seconds after the snackbar appears, whether or not the
                // snackbar was tapped.
                Handler().postDelayed({
                    finish()
                }, 3000)
            }

            // confirmation of a ride booked for later //
            intent.hasExtra("rideLaterAlert") -> rideLaterConfirmedAlert()


            intent.hasExtra("rideCancelledAlert") -> {

                // Uses the message extra when present, otherwise the default cancelled text; a
                // message key whose value is null still throws at the !!.
                if (intent.hasExtra("message")) {
                    val message = intent.extras!!.getString("message")
                    showRidecancelledAlert(mContext!!, message!!)
                } else {
                    val message = getString(R.string.booking_request_cancelled)
                    showRidecancelledAlert(mContext!!, message)
                }

            }
        }
    }

    private fun showRidecancelledAlert(context: Activity, message: String) {

        // inTrackingPage decides whether the OK button also starts a booking landing intent before
        // the home redirect.
        if (intent.hasExtra("inTrackingPage")) {
            val rideAgainIntent = Intent(mContext, BookingLandingActivity::class.java)
            val header = getString(R.string.ride_cancelled)
            val button = getString(R.string.ok)
            rideCancelledAlert(R.drawable.ic_exclamatory, header, message, button, rideAgainIntent)
        } else {
            val header = getString(R.string.ride_cancelled)
            val button = context.getString(R.string.ok)
            rideCancelledAlert(R.drawable.ic_exclamatory, header, message, button, null)
        }
    }

    /**
     * The dialog has no title, has a transparent window background, and ignores outside taps and
     * back, so its single button is the only way out.
     */
    private fun rideCancelledAlert(image: Int, header: String, message: String, button: String, intent: Intent?) {

        val alertDialog = Dialog(mContext)
        alertDialog.window
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setContentView(R.layout.alert_common)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.show()
        val iconView = alertDialog.findViewById<ImageView>(R.id.alert_common_image_view_icon)
        val texttitle = alertDialog.findViewById<TextView>(R.id.alert_common_text_view_title)
        val textmessage = alertDialog.findViewById<TextView>(R.id.alert_common_text_view_message)
        val textyes = alertDialog.findViewById<TextView>(R.id.alert_common_text_view_yes)

        iconView.setImageResource(image)
        texttitle.text = header
        textmessage.text = message
        // An empty message hides the message view rather than leaving a blank line.
        if (message.isEmpty()) {
            textmessage.visibility = View.GONE
        }
        textyes.text = button
        textyes.setOnClickListener {

            // on click of button redirecting back to booking page to view page from the start //

            mSessionManager?.setmulitridestatus("0")

            // Any optional intent is started first, but the home intent below clears the task, so
            // in both cases the user ends on a fresh task rooted at the landing screen.
            intent?.let {
                mContext?.startActivity(it)
            }
            alertDialog.dismiss()
            val homeIntent = Intent(mContext, BookingLandingActivity::class.java)
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(homeIntent)
            finish()

        }
    }

    /**
     * Inflates a custom title/message view into a short, multi-line snackbar pinned to the top;
     * tapping it closes this page and opens tracking for rideId.
     */
    private fun showRideStatusAlert(title: String, message: String, rideId: String) {

        val layoutInflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null root because the snackbar supplies the parent when the view is
        // added.
        val snackView = layoutInflater.inflate(R.layout.ride_status_snack_view, null, false)
        val titleTv = snackView.findViewById<TextView>(R.id.snack_view_TV_title)
        val messageTv = snackView.findViewById<TextView>(R.id.snack_view_TV_message)

        titleTv.text = title
        messageTv.text = message
        val snackbar = Snackbar.with(mContext)
        snackbar.addView(snackView) // Add a custom View to SnackBar
        snackbar.position(Snackbar.SnackbarPosition.TOP)
        snackbar.type(SnackbarType.MULTI_LINE)
        snackbar.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
        snackbar.animation(true)
        snackbar.setOnClickListener {
            val trackingPage = Intent(mContext, TrackingPage::class.java)
            trackingPage.putExtra("rideId", rideId)
            // finish() only marks the activity to close, so the startActivity call that follows
            // still runs from this context.
            finish()
            startActivity(trackingPage)
        }
        SnackbarManager.show(snackbar, mContext!!)
    }

    /**
     * Success dialog with two buttons: the positive one opens tracking for the intent's rideId,
     * and the negative one just closes the page. Like the cancelled dialog, it ignores back and
     * outside taps.
     */
    private fun rideLaterConfirmedAlert() {

        val alertDialog = Dialog(mContext)
        alertDialog.window
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.alert_dialog_material_multi_option)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
        val icon = alertDialog.findViewById<ImageView>(R.id.dialog_material_alert_multioption_IMG)
        val title = alertDialog.findViewById<TextView>(R.id.dialog_material_alert_multioption_TV_title)
        val message = alertDialog.findViewById<TextView>(R.id.dialog_material_alert_multioption_TV_message)
        val positiveButton = alertDialog.findViewById<TextView>(R.id.dialog_material_alert_multioption_TV_positive)
        val negativeButton = alertDialog.findViewById<TextView>(R.id.dialog_material_alert_multioption_TV_negative)

        icon.setImageResource(R.drawable.ic_smiley)
        title.text = getString(R.string.success)
        message.text = getString(R.string.your_booking_has_been_confirmed)
        negativeButton.text = getString(R.string.ok)
        positiveButton.text = getString(R.string.track_driver)
        positiveButton.setOnClickListener {
            alertDialog.dismiss()
            val trackingPage = Intent(mContext, TrackingPage::class.java)
            // rideId is read from the launch intent at tap time; a missing extras bundle throws
            // here.
            trackingPage.putExtra("rideId", intent.extras!!.getString("rideId"))
            trackingPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            mContext?.startActivity(trackingPage)
            finish()
        }
        negativeButton.setOnClickListener {
            alertDialog.dismiss()
            finish()
        }
    }

    /**
     * Gate in front of the API call: with no connection it shows the no-internet alert and sends
     * nothing. onFailure comes back through here, so each retry rechecks connectivity.
     */
    private fun acceptRejectAdditionalRequest(action: String, rideId: String?, dialog: Dialog) {

        // Check for internet connection //
        if (FunUtils().isConnectedToInternet(mContext)) {
            acceptRejectAdditionalRequestApi(action, rideId, dialog)
        } else {
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    private fun acceptRejectAdditionalRequestApi(action: String, rideId: String?, dialog: Dialog) {

        mLoader?.show()

        // Form fields for the request; rideId is force-unwrapped, so a null ride id throws before
        // anything is enqueued.
        val params = HashMap<String, String>()
        params["user_id"] = mSessionManager!!.getUserId()
        params["ride_id"] = rideId!!
        params["action"] = action

        Log.e("AdditionalRequestParams", params.toString())

        val retrofitInterface = RetrofitInstance.getInstance()
        apiCall = retrofitInterface.requestAdditionalStatusApi(mSessionManager!!.getApiHeader(), params)
        apiCall?.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                try {

                    mLoader?.dismiss()
                    // Any response, including an error status, restores the full retry budget for
                    // the next request.
                    mRetryCount = mSessionManager!!.getRetryCount()

                    // Unsuccessful or empty responses do nothing beyond the loader dismissal
                    // above.
                    if (response.isSuccessful && response.body() != null) {

                        val resp = response.body()?.string()
                        Log.e("AdditionalRequestRes", resp)
                        val jsonObject = JSONObject(resp)

                        // An is_dead key means the session has ended; only a toast is shown, and
                        // the dialog stays open.
                        if (jsonObject.has("is_dead")) {
                            FunUtils().sessionOutToast(applicationContext)
                        } else { // session in //

                            // On success the dialog and page close and the response field is
                            // toasted. If that field is missing, getString throws and the message
                            // field is toasted instead; the dismiss and finish have already run by
                            // then.
                            try {
                                dialog.dismiss()
                                finish()
                                Toast.makeText(mContext, jsonObject.getString("response"), Toast.LENGTH_SHORT).show()

                            } catch (e: Exception) {
                                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                                e.printStackTrace()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("AdditionalRequestErr", "error")
                // Post-decrement: with a starting count of 2, the first two failures see 2 and 1
                // and retry, the third sees 0 and dismisses the loader, leaving the count at -1.
                if (mRetryCount-- > 0) { // call API again while retries remain //
                    acceptRejectAdditionalRequest(action, rideId, dialog)
                }else{
                    mLoader?.dismiss()
                }
            }
        })
    }

    /**
     * Passing 0 for both animations turns off the transition animation; onPause and onDestroy
     * below do the same.
     */
    override fun onResume() {
        super.onResume()
        overridePendingTransition(0, 0)
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }


}
