/*
 * Loads the rating options of one ride from the server into a list shown by a RecyclerView,
 * records each rating-bar change into that list, and posts all ratings back on submit.
 * getIntentValues must run before init, which builds the session, loader and adapter and starts
 * the first request. Both requests share mRetryCount, the loader and the single apiCall field, and
 * each network failure retries through the connectivity check until the count runs out. Submit
 * status "1", or a non-"1" status when loading options, leaves for the landing screen.
 */
package com.ellavel.user.booking.rating

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.rating.Modal.ReviewOption
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.interfaces.CustomOnRatingBarChangeListener
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * Screen where the rider rates the finished ride passed in the intent ("rideId"): one rating bar
 * per review option the server lists for it, then submit, and back to the landing screen.
 */
class RatingPage : AppCompatActivity(), View.OnClickListener, CustomOnRatingBarChangeListener {

    /*
    * Components
    * */
    var mContext: Activity? = null
    /**
     * Set in init; every request and response handler reads it, so no API method may run before
     * init.
     */
    private lateinit var mSessionManager: SessionManager
    private lateinit var mRatingList: RecyclerView
    private lateinit var mSubmitTv: TextView

    /*
    * Variables
    * */
    private var mLoader: Dialog? = null
    /**
     * Shared by both API calls and refilled from the session on every response.
     */
    private var mRetryCount: Int = 0
    private var mRideId: String = ""
    /**
     * Only the most recent request is kept here, so onDestroy can cancel just that one.
     */
    private var apiCall: Call<ResponseBody>? = null
    /**
     * The same list object is given to the adapter, so adding to it and notifying is enough to
     * show new rows.
     */
    private var mReviewOptionsList = ArrayList<ReviewOption>()
    private var mRatingListAdapter: RatingListAdapter? = null

    /*
    * onCreate method
    * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating_page)
        mContext = this
        // Must run before init(), because init() starts the options request, which sends mRideId.
        getIntentValues()
        init()
    }

    /*
    * Initialize all the variables and task
    * */
    private fun init() {
        mSessionManager = SessionManager(mContext!!)
        mLoader = Loader(mContext!!).create()
        // Starting retry budget; each response sets it back to this value and each failure spends
        // one.
        mRetryCount = mSessionManager.getRetryCount()

        mRatingList = findViewById(R.id.activity_rating_page_recycler_view_rating_list)
        mSubmitTv = findViewById(R.id.activity_rating_page_text_view_submit)

        mRatingList.layoutManager = LinearLayoutManager(mContext).apply {
            orientation = RecyclerView.VERTICAL
        }
        mRatingListAdapter = RatingListAdapter(mContext!!, mReviewOptionsList, this)
        mRatingList.adapter = mRatingListAdapter
        mSubmitTv.setOnClickListener(this)

        getReviewOptions()
    }

    /*
    * Get Intent values
    * */
    private fun getIntentValues() {
        // A missing extra becomes "", which is still sent as ride_id; the server's reply decides
        // what happens then.
        mRideId = intent.getStringExtra("rideId") ?: ""
    }

    /*
    * onClick listener
    * */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.activity_rating_page_text_view_submit -> {
                submitRating()
            }
        }
    }

    /*
    * Rating bar change of one option
    * */
    override fun onRatingChanged(position: Int, rating: Float) {
        // position indexes mReviewOptionsList directly, so an index outside it throws; the rating
        // stays in memory until submit sends it.
        mReviewOptionsList.get(position).rating = rating
    }

    /*
    * Get the review options of the ride
    * */
    private fun getReviewOptions() {
        // Offline, no request starts and only the alert appears.
        if (FunUtils().isConnectedToInternet(mContext)) {
            getReviewOptionsApi()
        } else {
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    /*
    * Api Call - get review options
    * */
    private fun getReviewOptionsApi() {
        //showing loader for the api call
        if (mLoader != null) {
            mLoader!!.show()
        }
        // Sent fields: ride_id, the session's user id and a fixed user_type of "user".
        val reviewOptionsParams = HashMap<String, String>()
        reviewOptionsParams.put("ride_id", mRideId)
        reviewOptionsParams.put("id", mSessionManager.getUserId())
        reviewOptionsParams.put("user_type", "user")
        Log.e("reviewOptionsParams", reviewOptionsParams.toString())
        apiCall =
            RetrofitInstance.getInstance().getReviewOptionsApi(
                mSessionManager.getApiHeader(),
                reviewOptionsParams
            )
        apiCall?.enqueue(object : retrofit2.Callback<ResponseBody> {
            // Retrofit delivers these callbacks on the Android main thread, so the list, Toast and
            // navigation can be touched here.
            override fun onResponse(
                call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // Any reply, good or bad, refills the retry budget for the next failure.
                    mRetryCount = mSessionManager.getRetryCount()
                    if (mLoader != null) {
                        mLoader!!.dismiss()
                    }
                    // A non-success HTTP code or an empty body only dismisses the loader; no
                    // message is shown.
                    if (response.isSuccessful && response.body() != null) {
                        val reviewOptionsResponse = response.body()!!.string()
                        Log.e("reviewOptionsResponse", reviewOptionsResponse)
                        val topLevelObj = JSONObject(reviewOptionsResponse)
                        // An is_dead key takes priority over status and only shows the session-out
                        // toast.
                        if (topLevelObj.has("is_dead")) {
                            FunUtils().sessionOutToast(applicationContext)
                        } else if (topLevelObj.getString("status").equals("1")) {
                            val options = Gson().fromJson(
                                topLevelObj.getJSONObject("response").getJSONArray("review_options").toString(),
                                Array<ReviewOption>::class.java
                            )
                            // Options are appended, so each successful load adds its rows after
                            // any already in the list.
                            mReviewOptionsList.addAll(options)
                            mRatingListAdapter?.notifyDataSetChanged()
                        } else {
                            // The ride cannot be rated (for example, it was rated already), so the
                            // message is shown and the rider goes home.
                            Toast.makeText(mContext, topLevelObj.getString("response"), Toast.LENGTH_SHORT)
                                .show()
                            moveToHome()
                        }
                    }
                } catch (e: Exception) {
                    // Parse errors are only printed; the loader was dismissed before parsing, so
                    // the screen stays as it was.
                    e.printStackTrace()
                }
            }

            override fun onFailure(
                call: Call<ResponseBody>,
                t: Throwable
            ) {
                // Postfix decrement: with a budget of 2, failures retry at 2 and 1 and stop at 0,
                // three attempts in all. A cancelled call, as after onDestroy, just dismisses the
                // loader.
                if (!call.isCanceled && mRetryCount-- > 0) getReviewOptions() else {
                    if (mLoader != null) {
                        mLoader!!.dismiss()
                    }
                }
                Log.e("reviewOptionsError", "")
            }
        })
    }

    /*
    * Submit the ratings
    * */
    private fun submitRating() {
        if (FunUtils().isConnectedToInternet(mContext)) {
            submitRatingApi()
        } else {
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    /*
    * Api Call - submit ratings
    * */
    private fun submitRatingApi() {
        //showing loader for the api call
        if (mLoader != null) {
            mLoader!!.show()
        }
        // One entry per option, e.g. [{"option_id":"1","rating":"4.0"}].
        val ratings = JSONArray()
        // One JSON object per listed option, using whatever rating each holds, whether or not its
        // bar was moved.
        for (option in mReviewOptionsList) {
            // Float.toString gives "4.0" for 4, so a whole rating is sent with a decimal part.
            ratings.put(JSONObject().put("option_id", option.optionId).put("rating", option.rating.toString()))
        }
        val submitRatingParams = HashMap<String, String>()
        submitRatingParams.put("ride_id", mRideId)
        submitRatingParams.put("id", mSessionManager.getUserId())
        submitRatingParams.put("user_type", "user")
        // The array travels as one JSON string in a single form field.
        submitRatingParams.put("ratings", ratings.toString())
        Log.e("submitRatingParams", submitRatingParams.toString())
        apiCall =
            RetrofitInstance.getInstance().submitRatingApi(
                mSessionManager.getApiHeader(),
                submitRatingParams
            )
        apiCall?.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    mRetryCount = mSessionManager.getRetryCount()
                    if (mLoader != null) {
                        mLoader!!.dismiss()
                    }
                    if (response.isSuccessful && response.body() != null) {
                        val submitRatingResponse = response.body()!!.string()
                        Log.e("submitRatingResponse", submitRatingResponse)
                        val topLevelObj = JSONObject(submitRatingResponse)
                        if (topLevelObj.has("is_dead")) {
                            FunUtils().sessionOutToast(applicationContext)
                        } else {
                            // The server's response text is shown for every status, success or
                            // not.
                            Toast.makeText(mContext, topLevelObj.getString("response"), Toast.LENGTH_SHORT)
                                .show()
                            // Only status "1" leaves the page; otherwise the rider can change
                            // ratings and submit again.
                            if (topLevelObj.getString("status").equals("1")) {
                                moveToHome()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(
                call: Call<ResponseBody>,
                t: Throwable
            ) {
                // Uses the same budget as the options request; a retry goes back through
                // submitRating and rebuilds the ratings from the current list.
                if (!call.isCanceled && mRetryCount-- > 0) submitRating() else {
                    if (mLoader != null) {
                        mLoader!!.dismiss()
                    }
                }
                Log.e("submitRatingError", "")
            }
        })
    }

    /*
    * Landing screen as the only task entry, so Back cannot return to the finished ride
    * */
    private fun moveToHome() {
        val intent = Intent(mContext, BookingLandingActivity::class.java)
        // CLEAR_TASK takes effect only with NEW_TASK; together they drop every activity of the
        // task before the landing screen starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A cancelled call fails with isCanceled true, so its onFailure skips the retry.
        apiCall?.cancel()
        mLoader?.dismiss()
    }
}
