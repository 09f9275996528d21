/*
 * Shows a waiting screen while a booked ride is offered to drivers again, and cancels the ride if
 * no one accepts in time. onCreate marks the page as running in the session, registers a receiver
 * that closes the page on an endTimerPageEvent broadcast, reads the ride id, timings and message
 * from the intent, then starts a one-second Handler timer. The timer sends a retry request every
 * mRetryTime ticks and an automatic cancel once mResponseTime ticks have passed, and the cancel
 * icon sends a manual cancel. Both requests share apiCall and mRetryCount, and an accepted ride in
 * either answer opens TrackingPage in a fresh task.
 */
package com.ellavel.user.xmpp

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.ellavel.user.Chat.ChatDatabase.ChatDatabaseHelper
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.tracking.TrackingPage
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.network.retrofit.RetrofitInterface
import com.ellavel.user.session.SessionManager
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RideReassignPage : Activity(), View.OnClickListener {

    /**
     * Number of one-second ticks the page waits before it cancels the ride automatically.
     */
    private var mResponseTime: Int = 0
    /**
     * Retry period in ticks. Each tick whose count is a multiple of it sends a retry, so it must
     * be above zero because it is the divisor.
     */
    private var mRetryTime: Int = 0
    private var mRideId = ""
    private var ridetxt: String = ""

    private var mSessionManager: SessionManager? = null
    private lateinit var mCancelIv: ImageView
    private lateinit var mHeaderTxt: TextView
    /**
     * Set once a cancel answer has status 1. From then on the timer sends no more retries.
     */
    private var mHasRideDeleted = false

    /**
     * Resend budget for failed retry and cancel calls. Both kinds share it, and it is first loaded
     * from the session in init.
     */
    private var mRetryCount = 0

    private var db: ChatDatabaseHelper? = null
    private lateinit var mEndTimerPageBroadcastreceiver: EndTimerPage
    /**
     * Holds whichever request was enqueued last, retry or cancel. The receiver, timer expiry and
     * onDestroy cancel this call.
     */
    private var apiCall: Call<ResponseBody>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_reassign)
        // The running flag is set first and cleared in onDestroy through
        // removeTheInstanceOfTheTimerPage.
        saveTheInstanceOfTheTimerPage(true)
        endTimerPageBroadcastEvent()
        // Must run before init, because init shows ridetxt and starts the timer that reads
        // mResponseTime and mRetryTime.
        getIntentValues()
        init()
    }

    private fun endTimerPageBroadcastEvent() {
        mEndTimerPageBroadcastreceiver = EndTimerPage()
        val intentFilter = IntentFilter()
        intentFilter.addAction("endTimerPageEvent")
        registerReceiver(mEndTimerPageBroadcastreceiver, intentFilter)
    }


    private inner class EndTimerPage : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or action compares unequal, so only this action closes the page. The
            // pending call and the timer are stopped before finish, so no callback or tick runs
            // afterwards.
            if (intent?.action.equals("endTimerPageEvent")) {
                apiCall?.cancel()
                mHandler?.removeCallbacks(mRunnable)
                finish()
            }
        }
    }

    private fun saveTheInstanceOfTheTimerPage(isRunning: Boolean) {
        SessionManager(applicationContext).setTimerPageRunning(isRunning)

    }

    private fun getIntentValues() {
        // Every extra is read as a String. responseTime and retryTime must hold whole numbers
        // because they are parsed with toInt.
        mRideId = intent.extras?.getString("rideId").toString()
        val responseTime = intent.extras?.getString("responseTime").toString()
        val retryTime = intent.extras?.getString("retryTime").toString()
        mResponseTime = responseTime.toInt()
        mRetryTime = retryTime.toInt()
        ridetxt = intent.extras?.getString("message").toString()
    }

    private fun init() {
        mSessionManager = SessionManager(applicationContext)
        mRetryCount = mSessionManager!!.getRetryCount()
        mCancelIv = findViewById(R.id.track_cancel_ride_image)
        mHeaderTxt = findViewById(R.id.track_ride_message)
        db = ChatDatabaseHelper(applicationContext)
        mHeaderTxt.text = ridetxt

        // Handler() binds to the current thread's Looper, the main one here, so every tick runs on
        // the UI thread.
        mHandler = Handler()
        // post runs the first tick without delay, so the count reaches 1 at once.
        mHandler!!.post(mRunnable)
        initializeOnClick()
    }

    private var mHandler: Handler? = null
    private var mCounter: Int = 0

    // Ticks once per second; retries the request every mRetryTime seconds and
    // cancels the trip automatically once mResponseTime has elapsed.
    var mRunnable: Runnable = object : Runnable {
        override fun run() {
            // With mResponseTime 60 and mRetryTime 15, the ticks at about 0 to 59 seconds raise
            // the count from 1 to 60. Retries go out at counts 15, 30, 45 and 60, and the run at
            // about 60 seconds takes the else branch.
            if (mCounter < mResponseTime) {
                mCounter++
                println("timer:$mCounter")
                // After a successful cancel no more retries are sent, but ticks continue until the
                // page closes.
                if (mCounter % mRetryTime == 0 && !mHasRideDeleted)
                    retryRequest()

                mHandler?.postDelayed(this, 1000)
            } else {
                mHandler?.removeCallbacks(this)
                println(" timer--finised" + mCounter)
                // Any retry still in flight is cancelled before the automatic cancel, so its
                // onFailure sends nothing.
                apiCall?.cancel()
                // Status "1" makes cancelTripApi send mode auto.
                cancelTrip("1")
            }
        }
    }

    private fun initializeOnClick() {
        mCancelIv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.track_cancel_ride_image -> {

                // Hiding the icon stops a second tap from sending another cancel while this one is
                // pending. The icon comes back on a response, when resends run out, or when there
                // is no connection.
                mCancelIv.setVisibility(View.INVISIBLE)
                val pb_spin = findViewById<ProgressBar>(R.id.progressBar)
                pb_spin.setVisibility(View.VISIBLE)

                cancelTrip("0")
            }
        }
    }

    //-----------------------------------RetryRequest-------------------------------
    private fun retryRequest() {

        // With no connection this tick only shows the alert. The next retry waits for the next
        // multiple of mRetryTime.
        if (FunUtils().isConnectedToInternet(this))
            retryRequestApi()
        else
            FunUtils().showNoInternetAlert(this)
    }


    private fun retryRequestApi() {
        val params = HashMap<String, String>()
        params["user_id"] = mSessionManager!!.getUserId()
        params["ride_id"] = mRideId
        Log.e("retryRequestParams",params.toString())

        val apiInterface: RetrofitInterface = RetrofitInstance.getInstance()
        // This assignment replaces any earlier call held in apiCall.
        apiCall = apiInterface.retryTripApi(mSessionManager!!.getApiHeader(), params)
        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {

                        val resp = response.body()!!.string()
                        Log.e("retryRequestRes", resp)
                        val jsonResObj = JSONObject(resp)
                        // The presence of is_dead alone, whatever its value, means the session has
                        // ended, and only a toast follows.
                        if(jsonResObj.has("is_dead"))
                            FunUtils().sessionOutToast(applicationContext)
                        else {
                            // Status "1" without acceptance yes changes nothing, and the timer
                            // keeps waiting.
                            if (jsonResObj.getString("status") == "1") {

                                if (jsonResObj.has("acceptance")) {
                                    if (jsonResObj.getString("acceptance").equals("yes", ignoreCase = true)) {
                                        val intent = Intent(applicationContext, TrackingPage::class.java)
                                        intent.putExtra("fromTimerPage", "true")
                                        intent.putExtra("rideId", jsonResObj.getJSONObject("response").getString("ride_id"))
                                        // Clearing the task drops this page, and its onDestroy
                                        // then stops the timer.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        startActivity(intent)
                                    }
                                }
                            } else {
                                // Any other status only shows the server's response text.
                                Toast.makeText(applicationContext, jsonResObj.getString("response"), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // This is a post-decrement, so a budget of 3 allows three re-sends before it
                // stops. Any response restores the budget from the session. A call cancelled by
                // this page is not sent again.
                if(!call.isCanceled && mRetryCount-- > 0) retryRequest()
                Log.e("retryRequestError", "error")
            }
        })
    }

    //-----------------------------------cancelTrip-------------------------------
    private fun cancelTrip(status: String) {

        if (FunUtils().isConnectedToInternet(this))
            cancelTripApi(status)
        else {
            // Restoring the icon and hiding the spinner undoes what onClick set, so the user can
            // tap again.
            FunUtils().showNoInternetAlert(this)
            mCancelIv.setVisibility(View.VISIBLE)
            findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.GONE)
        }
    }


    private fun cancelTripApi(status: String) {
        val params = HashMap<String, String>()
        params["user_id"] = mSessionManager!!.getUserId()
        params["ride_id"] = mRideId
        // Status "1" comes only from timer expiry. A tap sends an empty mode.
        if(status == "1") params["mode"] = "auto" else params["mode"] = ""
        Log.e("cancelTripParams",params.toString())

        val apiInterface: RetrofitInterface = RetrofitInstance.getInstance()
        apiCall = apiInterface.cancelTripApi(mSessionManager!!.getApiHeader(), params)
        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Any answer ends the pending cancel; one that cancels the ride leaves the page.
                mCancelIv.setVisibility(View.VISIBLE)
                findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.GONE)
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {

                        val resp = response.body()!!.string()
                        Log.e("cancelTripRes", resp)
                        val jsonResObj = JSONObject(resp)
                        if(jsonResObj.has("is_dead"))
                            FunUtils().sessionOutToast(applicationContext)
                        else {
                            if (jsonResObj.getString("status") == "1") {
                                // Set before branching, so retries stop even when tracking opens
                                // instead of the landing page.
                                mHasRideDeleted = true
                                // A cancel answer may still report that a driver accepted. In that
                                // case tracking opens instead of the landing page.
                                if (jsonResObj.has("acceptance") && jsonResObj.getString("acceptance").equals("yes", ignoreCase = true)) {
                                    val intent = Intent(applicationContext, TrackingPage::class.java)
                                    intent.putExtra("fromTimerPage", "true")
                                    intent.putExtra("rideId", jsonResObj.getJSONObject("response").getString("ride_id"))
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    startActivity(intent)
                                } else {
                                    Toast.makeText(applicationContext, jsonResObj.getString("response"), Toast.LENGTH_SHORT).show()
                                    // This intent clears no task, so finish removes this page
                                    // itself.
                                    val intent = Intent(applicationContext, BookingLandingActivity::class.java)
                                    intent.putExtra("rideCancelled", "true")
                                    intent.putExtra("response", jsonResObj.getString("response"))
                                    startActivity(intent)
                                    finish()
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                                }
                            } else {
                                // The page stays open. The icon was already restored above, so the
                                // user can tap cancel again.
                                Toast.makeText(applicationContext, jsonResObj.getString("response"), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A call cancelled by this page is not sent again.
                if (call.isCanceled) return
                // Resends of either kind draw from the same budget, and cancelTrip checks the
                // connection again before resending. When the budget is spent, the icon and
                // spinner are restored instead.
                if(mRetryCount-- > 0) cancelTrip(status)
                else {
                    mCancelIv.setVisibility(View.VISIBLE)
                    findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.GONE)
                }
                Log.e("cancelTripError", "error")
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Each time the page returns to the foreground, XmppService is started again if it has
        // stopped.
        if (!FunUtils().isMyServiceRunning(this, XmppService::class.java))
            this.startService(Intent(this, XmppService::class.java))
    }


    override fun onDestroy() {
        super.onDestroy()

        // Cleanup mirrors onCreate. The pending call and the timer stop before the receiver is
        // unregistered and the running flag is cleared.
        apiCall?.cancel()
        mHandler?.removeCallbacks(mRunnable)
        unregisterReceiver(mEndTimerPageBroadcastreceiver)
        removeTheInstanceOfTheTimerPage(false)
        Log.e("timerpage", "onDestroy")
    }

    private fun removeTheInstanceOfTheTimerPage(isRunning: Boolean) {
        if (mSessionManager != null)
            mSessionManager!!.setTimerPageRunning(isRunning)
    }

    // Back navigation is disabled while waiting for the ride to be reassigned.
    override fun onBackPressed() {
    }

}
