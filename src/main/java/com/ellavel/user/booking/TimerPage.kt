/*
 * Runs a countdown while a ride request waits for a response, showing the seconds left on a
 * circular progress view. onCreate sets a session flag, registers a receiver that can close the
 * page, reads the intent extras, and then starts mRunnable, which ticks once per second on
 * mHandler. Every mRetryTime ticks it re-sends the request through retryRequestApi. When mCounter
 * reaches mResponseTime, it cancels the trip in automatic mode. Both API paths store their call in
 * the shared apiCall field and draw on the shared mRetryCount budget. On acceptance, both paths
 * open TrackingPage.
 */
package com.ellavel.user.booking

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import at.grabner.circleprogress.CircleProgressView
import at.grabner.circleprogress.TextMode
import com.ellavel.user.Chat.ChatDatabase.ChatDatabaseHelper
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.tracking.TrackingPage
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager
import com.ellavel.user.xmpp.XmppService
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.math.abs

class TimerPage : AppCompatActivity(), View.OnClickListener {

    private var mLoader: Dialog? = null
    private var mContext: Activity? = null
    private lateinit var mCancelIv: ImageView
    private lateinit var mCircleView: CircleProgressView
    /**
     * Number of ticks elapsed so far. It grows by one per run of mRunnable and stays within
     * 0..mResponseTime.
     */
    private var mCounter: Int = 0
    /**
     * Length of the response window in ticks. It is also used as the circle's maxValue.
     */
    private var mResponseTime: Int = 0
    /**
     * Number of ticks between retries. It must be non-zero because mRunnable uses it as a modulus
     * on every tick.
     */
    private var mRetryTime: Int = 0
    /**
     * Set once a cancel succeeds, so that later ticks stop sending retries.
     */
    private var mHasRideDeleted: Boolean = false
    private var mHandler: Handler? = null
    private var mSessionManager: SessionManager? = null
    /**
     * Holds only the latest request. Each new retry or cancel call overwrites it, so cancelling it
     * reaches only the most recent call.
     */
    private var apiCall: Call<ResponseBody>? = null
    private var db: ChatDatabaseHelper? = null
    /**
     * Remaining extra attempts after network failures. Both callbacks reload it from the session
     * on any response, so the budget applies to a run of consecutive failures.
     */
    private var mRetryCount: Int = 0
    private var mRideId = ""
    private lateinit var mEndTimerPageBroadcastreceiver: EndTimerPage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timer_page)
        mContext = this
        // Marks the page as running before anything else happens. onDestroy clears the flag
        // through removeTheInstanceOfTheTimerPage.
        saveTheInstanceOfTheTimerPage(true)
        // Registered before the timer starts, so a broadcast can close the page at any point.
        // onDestroy unregisters the receiver.
        endTimerPageBroadcastEvent()
        getIntentValues()
        init()
    }

    /**@method to receive the broadcast event that ends this activity. **/
    private fun endTimerPageBroadcastEvent() {
        mEndTimerPageBroadcastreceiver = EndTimerPage()
        val intentFilter = IntentFilter()
        intentFilter.addAction("endTimerPageEvent")
        registerReceiver(mEndTimerPageBroadcastreceiver, intentFilter)
    }

    /**@method to store in the session whether the timer page is running. **/
    private fun saveTheInstanceOfTheTimerPage(isRunning: Boolean){
        val session = SessionManager(mContext!!)
        session.setTimerPageRunning(isRunning)
    }

    private fun getIntentValues() {
        // All three extras arrive as strings. A missing key fails on the non-null assertion, and a
        // non-numeric time fails in toInt.
        mRideId = intent.extras!!.getString("rideId")!!
        mResponseTime = intent.extras!!.getString("responseTime")!!.toInt()
        mRetryTime = intent.extras!!.getString("retryTime")!!.toInt()
    }

    /** initialization **/
    private fun init() {
        mLoader = Loader(mContext!!).create()
        mSessionManager = SessionManager(mContext!!)
        // Loads the retry budget once here. Each API response loads it again.
        mRetryCount = mSessionManager!!.getRetryCount()!!
        mCancelIv = findViewById(R.id.timer_cancel_ride_image)
        mCircleView = findViewById(R.id.timer_circleView)
        db = ChatDatabaseHelper(mContext!!)
        // With a maximum equal to the window, the circle fills completely when the timer ends. For
        // example, with 60 each tick fills one sixtieth.
        mCircleView.maxValue = mResponseTime.toFloat()
        mCircleView.setValueAnimated(0f)
        mCircleView.setTextSize(50)
        mCircleView.setAutoTextSize(true)
        mCircleView.textScale = 0.6f
        mHandler = Handler()
        // post runs the first tick at once, so the display shows one elapsed second immediately
        // instead of after a delay.
        mHandler?.post(mRunnable)
        initializeOnClick()
    }

    private fun initializeOnClick() {
        mCancelIv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.timer_cancel_ride_image -> {
                // Mode "0" is a manual cancel, which cancelTripApi sends as an empty mode.
                cancelTrip("0")
            }
        }
    }

    /** handler to execute repetitive task **/
    var mRunnable: Runnable = object : Runnable {
        override fun run() {
            // Example: with a response time of 60 and a retry time of 15, retries go out at ticks
            // 15, 30, 45 and 60. The next run finds mCounter equal to 60 and takes the else
            // branch.
            if (mCounter < mResponseTime) {
                ++mCounter
                println("timer:$mCounter")
                // Shows the seconds remaining, for example 59 after the first tick. Because
                // mCounter never passes mResponseTime, the value is never negative.
                mCircleView.text = abs((mResponseTime - mCounter)).toString()
                mCircleView.textMode= TextMode.TEXT
                mCircleView.setValueAnimated(mCounter.toFloat(), 500)
                if (mCounter % mRetryTime == 0 && !mHasRideDeleted) {
                    retryRequest()
                }
                // Reschedules itself, so the count is in handler ticks rather than measured
                // wall-clock time.
                mHandler?.postDelayed(this, 1000)
            } else {
                mHandler?.removeCallbacks(this)
                println(" timer--finised$mCounter")
                // Cancels any pending retry before the automatic cancel. A cancelled call reaches
                // onFailure with isCanceled set, so it does not retry.
                if (apiCall != null) {
                    apiCall?.cancel()
                }
                // Mode "1" becomes "auto" in the request parameters.
                cancelTrip("1")
            }
        }
    }

    /** retry the ride request **/
    private fun retryRequest() {
        // When offline, this tick's retry is skipped and an alert is shown. The next retry waits
        // for the next multiple of mRetryTime.
        if (FunUtils().isConnectedToInternet(mContext)) retryRequestApi()
        else FunUtils().showNoInternetAlert(mContext)
    }

    private fun retryRequestApi() {
        val retryRequestParams = HashMap<String, String>()
        retryRequestParams["user_id"] = mSessionManager!!.getUserId()!!
        retryRequestParams["ride_id"] = mRideId
        Log.e("retryRequestParams", retryRequestParams.toString())
        apiCall = RetrofitInstance.getInstance().retryTripApi(mSessionManager!!.getApiHeader()!!, retryRequestParams)
        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()!!
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        Log.e("retryRequestRes", result)
                        val jsonObject = JSONObject(result)

                        when {
                            // is_dead is checked before status, so an expired session only shows
                            // the session toast.
                            jsonObject.has("is_dead") -> {
                                FunUtils().sessionOutToast(applicationContext)
                            }
                            // A status of 1 without "acceptance" equal to yes does nothing, and
                            // the timer keeps running.
                            jsonObject.getString("status").equals("1") -> {
                                if (jsonObject.has("acceptance") && jsonObject.getString("acceptance").equals("yes", true)) {
                                    val intent = Intent(mContext, TrackingPage::class.java)
                                    intent.putExtra("fromTimerPage", "true")
                                    intent.putExtra("rideId", jsonObject.getJSONObject("response").getString("ride_id"))
                                    // Clearing the task destroys this page, so onDestroy stops the
                                    // handler and cancels apiCall.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    startActivity(intent)
                                }
                            }
                            else -> {
                                Toast.makeText(mContext, jsonObject.getString("response"), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                } catch (e: Exception) {
                    // Parse errors, such as a missing "status" key, are only printed, and the
                    // timer continues.
                    e.printStackTrace()
                }

            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Post-decrement means a session retry count of N allows N extra attempts. The
                // counter is shared with cancelTripApi. A call this page cancelled is not retried.
                if (!call.isCanceled && mRetryCount-- > 0) retryRequest()
                Log.e("retryRequestError", "error")
            }
        })
    }

    /** cancel the current trip. **/
    private fun cancelTrip(mode: String){
        if(FunUtils().isConnectedToInternet(mContext)) cancelTripApi(mode)
        else  FunUtils().showNoInternetAlert(mContext)
    }

    private fun cancelTripApi(mode: String) {
        // The loader stays up until a response arrives or the failure retries run out.
        mLoader?.show()
        val cancelTripParams = HashMap<String, String>()
        cancelTripParams["user_id"] = mSessionManager!!.getUserId()!!
        cancelTripParams["ride_id"] = mRideId

        when(mode){
            "1" -> cancelTripParams["mode"] = "auto"
            else -> cancelTripParams["mode"] = ""
        }


        Log.e("cancelTripParams", cancelTripParams.toString())
        // Replaces apiCall, so a retry still in flight can no longer be cancelled through this
        // field.
        apiCall = RetrofitInstance.getInstance().cancelTripApi(mSessionManager!!.getApiHeader()!!, cancelTripParams)
        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()!!
                    mLoader?.dismiss()
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()?.string()
                        Log.e("cancelTripRes", result)
                        val jsonObject = JSONObject(result)
                        when {
                            jsonObject.has("is_dead") -> {
                                FunUtils().sessionOutToast(applicationContext)
                            }
                            jsonObject.getString("status").equals("1") -> {
                                // Stops further retries from mRunnable while navigation away from
                                // the page is under way.
                                mHasRideDeleted = true
                                if (jsonObject.has("acceptance") && jsonObject.getString("acceptance").equals("yes", true)) {
                                    val intent = Intent(mContext, TrackingPage::class.java)
                                    intent.putExtra("fromTimerPage", "true")
                                    intent.putExtra("rideId", jsonObject.getJSONObject("response").getString("ride_id"))
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    startActivity(intent)
                                } else {
                                    // A status of 1 without acceptance means the ride was
                                    // cancelled. The server message is passed to
                                    // BookingLandingActivity, and this page finishes.
                                    Toast.makeText(mContext, jsonObject.getString("response"), Toast.LENGTH_SHORT).show()
                                    val intent = Intent(mContext, BookingLandingActivity::class.java)
                                    intent.putExtra("rideCancelled", "true")
                                    intent.putExtra("response", jsonObject.getString("response"))
                                    startActivity(intent)
                                    finish()
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                                }
                            }
                            else -> {
                                // Any other status leaves the user on the page with the server
                                // message. The timer keeps running.
                                Toast.makeText(mContext, jsonObject.getString("response"), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A retry goes back through cancelTrip, which checks connectivity again and shows
                // the loader again. A cancelled call or an exhausted budget only dismisses the
                // loader.
                if (!call.isCanceled && mRetryCount-- > 0) cancelTrip(mode)
                else mLoader?.dismiss()
                Log.e("cancelTripError", "error")
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Starts XmppService on every resume if it is not already running.
        if(!FunUtils().isMyServiceRunning(mContext, XmppService::class.java))
            startService(Intent(mContext, XmppService::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here makes the pending callback see isCanceled, so no new retry or cancel
        // request is started after the page is gone.
        if (apiCall != null) {
            apiCall?.cancel()
        }
        mLoader?.dismiss()
        mHandler?.removeCallbacks(mRunnable)
        mLoader?.dismiss()
        // Pairs with the registration done in onCreate.
        unregisterReceiver(mEndTimerPageBroadcastreceiver)
        removeTheInstanceOfTheTimerPage(false)
        Log.e("timerpage", "onDestroy")
    }

    /**@method to update in the session whether the timer page is running. **/
    private fun removeTheInstanceOfTheTimerPage(updateVal: Boolean) {
        // Uses the SessionManager created in init. Passing false clears the running flag set in
        // onCreate.
        mSessionManager?.setTimerPageRunning(updateVal)
    }

    /**
     * With back disabled, the page is left only through the cancel button, timer expiry, the end
     * broadcast or navigation from an API response.
     */
    override fun onBackPressed() {
        // back navigation is disabled on this page
    }

    /**
     * Handles "endTimerPageEvent" by stopping the pending call, the loader and the ticking before
     * it finishes. onDestroy then runs the same cleanup again and unregisters this receiver.
     */
    private inner class EndTimerPage : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when {
                intent?.action.equals("endTimerPageEvent") -> {
                    if (apiCall != null) {
                        apiCall?.cancel()
                    }
                    mLoader?.dismiss()
                    mHandler?.removeCallbacks(mRunnable)
                    finish()
                }
            }
        }
    }
}
