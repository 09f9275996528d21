/*
 * Shows the signed-in user's ride history as a list with four tabs: all, upcoming, completed and
 * cancelled. onCreate calls init, which binds views, attaches an adapter to the filtered list,
 * wires click handling and then starts the fetch. The fetch checks connectivity and sends the user
 * id with type "all". A successful reply is parsed into the full list and copied into the filtered
 * list. Tab clicks rebuild the filtered list from the full list by ride status and highlight the
 * chosen tab. Failed calls retry while a session-supplied budget lasts, and onDestroy cancels any
 * call still pending.
 */
package com.ellavel.user.menu.bookinghistory

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ellavel.user.R
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.interfaces.CustomOnClickListener
import com.ellavel.user.menu.bookinghistory.modal.BookingHistoryResponse
import com.ellavel.user.menu.bookinghistory.modal.Ride
import com.ellavel.user.menu.bookinghistory.modal.RideResponse
import com.ellavel.user.menu.bookinghistory.tripdetails.TripDetailsPage
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookingHistoryPage : AppCompatActivity(), View.OnClickListener {

    //Global Variable For Context
    var mContext: Activity? = null

    //Global variables session manager, loader dialog and  retry count
    private var mSessionManager: SessionManager? = null
    private var mLoader: Dialog? = null
    /**
     * Retry budget, decremented on each failed call and restored from the session on any server
     * response, so every later failure gets the full budget again.
     */
    private var mRetryCount = 0

    //Global ArrayLists for the full and the filtered booking history
    private var mBookingHistoryTempArr: ArrayList<RideResponse> = arrayListOf()
    /**
     * The complete history as parsed from the server; the list beside it is the adapter's backing
     * list and holds the current tab's subset.
     */
    private var mBookingHistoryArr: ArrayList<RideResponse> = arrayListOf()

    private lateinit var mNoBookingHistoryTv: TextView
    lateinit var mBookingsHistoryList: RecyclerView
    lateinit var mBookingHistoryAdapter: BookingHistoryAdapter

    private lateinit var mAllRidesTv: TextView
    private lateinit var mUpcomingRidesTv: TextView
    private lateinit var mCompletedRidesTv: TextView
    private lateinit var mCancelRidesTv: TextView

    //Declaring retrofit api call
    private var apiCall: Call<ResponseBody>? = null

    //Declaring all view's
    lateinit var mBackLay: RelativeLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_history_page)
        // Must be set before init, since init and everything it calls dereference mContext with
        // !!.
        mContext = this

        init()
    }

    private fun init() {

        //Initialising session manager.
        mSessionManager = SessionManager(mContext!!)

        //Initialising retry count from session manager
        mRetryCount = mSessionManager!!.getRetryCount()

        //Initialising loader dialog
        mLoader = Loader(mContext!!).create()

        mBackLay = findViewById(R.id.activity_booking_history_page_layout_back)
        // Draws the back layout above its siblings so overlapping views do not cover it or take
        // its touches.
        mBackLay.bringToFront()

        mNoBookingHistoryTv = findViewById(R.id.activity_booking_history_page_text_view_no_booking_history)
        mBookingsHistoryList = findViewById(R.id.activity_booking_history_page_recycler_view_list)
        mAllRidesTv = findViewById(R.id.activity_booking_history_page_text_view_all)
        mUpcomingRidesTv = findViewById(R.id.activity_booking_history_page_text_view_upcoming)
        mCompletedRidesTv = findViewById(R.id.activity_booking_history_page_text_view_completed)
        // setUpList needs these views bound, and it runs before the fetch so that
        // mBookingHistoryAdapter, a lateinit, is set by the time parsing notifies it.
        mCancelRidesTv = findViewById(R.id.activity_booking_history_page_text_view_cancel)

        //calling function to setup the list view
        setUpList()

        //calling function to initialize on Click Listener
        initializeOnClick()

        //calling get booking list function to get the bookings history
        getBookingHistoryList()
    }

    //Function used to call booking history if network is connected else will show no internet dialog
    private fun getBookingHistoryList() {
        // Offline: no request is made, the loader is dismissed and the no-internet alert is shown;
        // this also applies when a retry finds the device offline.
        if (FunUtils().isConnectedToInternet(mContext)) {
            getBookingHistoryListApi()
        } else {
            mLoader?.dismiss()
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    //Function used to call booking history api
    private fun getBookingHistoryListApi() {
        //checking if activity is running or not to show the loader dialog
        if (!mContext!!.isFinishing) {
            // Showing a dialog for an activity that is finishing can fail, so the loader is only
            // shown while it is still running.
            mLoader?.show()
        }

        //api call started for the booking history list
        val bookingHistoryParams: HashMap<String, String> = HashMap()
        bookingHistoryParams["user_id"] = mSessionManager!!.getUserId()
        // The server is always asked for every ride; the tabs filter locally in updateList, so
        // switching tabs needs no new request.
        bookingHistoryParams["type"] = "all"

        Log.e("bookingHistoryParams", bookingHistoryParams.toString())

        // Kept in a field so onDestroy can cancel the request if the activity goes away first.
        apiCall = RetrofitInstance.getInstance().bookingHistoryListApi(mSessionManager!!.getApiHeader(), bookingHistoryParams)
        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    //resetting retry count from session manager
                    mRetryCount = mSessionManager!!.getRetryCount()

                    //dismissing loader dialog
                    mLoader?.dismiss()

                    // A reply that is not successful, or has no body, is ignored once the loader
                    // is gone, so the list stays as it was. The body can be read only once, so its
                    // string is kept and handed to the parser.
                    if (response.isSuccessful && response.body() != null) {
                        val responseStr = response.body()?.string()
                        Log.e("bookingHistoryRes", responseStr)

                        parseBookingHistoryListResponse(responseStr)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Post-decrement means a budget of 2 allows two retries: 2>0 leaves 1, 1>0 leaves 0,
            // and 0>0 fails, which shows the empty state after three attempts in all. Each retry
            // goes back through the connectivity check.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("bookingHistoryError", "error")
                //checking if retry count is more than 0 or not
                //if count is more than zero then retry, unless onDestroy cancelled the call
                if (!call.isCanceled && mRetryCount-- > 0) {
                    //retrying booking history api
                    getBookingHistoryList()
                } else {
                    //checking if activity is running or not
                    if (!mContext!!.isFinishing) {
                        mLoader?.dismiss()
                    }
                    // With retries used up or the call cancelled, the empty-history message
                    // replaces the list.
                    mBookingsHistoryList.visibility = View.GONE
                    mNoBookingHistoryTv.visibility = View.VISIBLE
                }
            }
        })

    }

    //Function used to parse booking history api
    private fun parseBookingHistoryListResponse(responseStr: String?) {
        try {
            //converting string response to json object
            val response = JSONObject(responseStr)

            // Only the presence of the is_dead key counts here, whatever its value; the response
            // is then not parsed further.
            if (response.has("is_dead")) {
                //toast that session is out
                FunUtils().sessionOutToast(applicationContext)
            } else {
                // Status "1" marks success. Otherwise the server's "response" field is shown as
                // the toast text.
                if (response.getString("status") == "1") {
                    val responseObj = response.getJSONObject("response")
                    val responseStr = responseObj.toString()
                    // Only the nested "response" object is mapped onto BookingHistoryResponse.
                    val model = Gson().fromJson(responseStr, BookingHistoryResponse::class.java)

                    try {
                        // totalRides is compared as a string, so only the exact text "0" selects
                        // the empty state.
                        if (model.totalRides != "0") {
                            val ridesStr = Gson().toJson(model.rides)

                            val bookingValueMap = HashMap<String, String>()
                            bookingValueMap["my_rides"] = ridesStr

                            // Re-serializes the rides and wraps them under the key my_rides so
                            // Gson can decode them into Ride, whose rideHistoryList supplies the
                            // RideResponse items.
                            val myRides = Gson().fromJson(bookingValueMap.toString(), Ride::class.java)

                            mBookingHistoryArr.clear()
                            mBookingHistoryArr.addAll(myRides.rideHistoryList)
                            // The filtered list starts as the full list, matching the "all" view,
                            // because the adapter reads this same list instance.
                            mBookingHistoryTempArr.addAll(mBookingHistoryArr)

                            mBookingHistoryAdapter.notifyDataSetChanged()
                        } else {
                            mBookingsHistoryList.visibility = View.GONE
                            mNoBookingHistoryTv.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failure while decoding the rides shows the empty state instead of a
                        // partial list.
                        mBookingsHistoryList.visibility = View.GONE
                        mNoBookingHistoryTv.visibility = View.VISIBLE
                    }
                } else
                    Toast.makeText(mContext, response.getString("response"), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Errors outside the rides block, such as an unparseable body or a missing status key,
            // are only logged, and the screen is left unchanged.
            e.printStackTrace()
        }
    }


    //function to Implement On Click Listener to views and menus
    private fun initializeOnClick() {
        mAllRidesTv.setOnClickListener(this)
        mUpcomingRidesTv.setOnClickListener(this)
        mCompletedRidesTv.setOnClickListener(this)
        mCancelRidesTv.setOnClickListener(this)
        mBackLay.setOnClickListener(this)
    }

    //Function used to setup the recycler list view
    private fun setUpList() {

        //setting up recycler view
        val bookingHistoryLayoutManager = LinearLayoutManager(mContext)
        bookingHistoryLayoutManager.orientation = RecyclerView.VERTICAL
        mBookingsHistoryList.layoutManager = bookingHistoryLayoutManager
        // The adapter gets the filtered list itself, so updateList can change it in place and just
        // notify.
        mBookingHistoryAdapter = BookingHistoryAdapter(mContext, mBookingHistoryTempArr, object : CustomOnClickListener {
            override fun onItemClickListener(view: View, position: Int) {
                val intent = Intent(mContext, TripDetailsPage::class.java)
                // Position indexes the filtered list, so the tapped row maps to the ride shown
                // under the current tab. The ride id and cab image are passed to the trip details
                // screen.
                intent.putExtra("rideId", mBookingHistoryTempArr[position].rideId)
                intent.putExtra("cabImage", mBookingHistoryTempArr[position].cabImage)
                startActivity(intent)
            }
        })
        mBookingsHistoryList.adapter = mBookingHistoryAdapter

    }

    //function implemented to different view's
    override fun onClick(v: View?) {
        // A null view or an id not listed here matches no branch and does nothing.
        when (v?.id) {

            R.id.activity_booking_history_page_layout_back -> {
                finish()
            }

            R.id.activity_booking_history_page_text_view_all -> {
                updateList("all")
            }

            R.id.activity_booking_history_page_text_view_upcoming -> {
                updateList("upcoming")
            }

            R.id.activity_booking_history_page_text_view_completed -> {
                updateList("completed")
            }

            R.id.activity_booking_history_page_text_view_cancel -> {
                updateList("cancelled")
            }
        }
    }

    //function implemented to update the list
    private fun updateList(type: String) {
        // The filtered list is cleared and refilled in place rather than replaced, since the
        // adapter holds a reference to this exact list.
        mBookingHistoryTempArr.clear()
        if (type == "all") {
            mBookingHistoryTempArr.addAll(mBookingHistoryArr)
            mBookingHistoryAdapter.notifyDataSetChanged()
        } else {
            for (i in 0 until mBookingHistoryArr.size) {
                // Matching ignores case. Example: statuses Completed, upcoming and Cancelled with
                // type "completed" leave only the first ride.
                if (mBookingHistoryArr[i].rideStatus.equals(type, true)) {
                    mBookingHistoryTempArr.add(mBookingHistoryArr[i])
                }
            }
            mBookingHistoryAdapter.notifyDataSetChanged()
        }

        // The list and the empty-history message are toggled so exactly one of them is visible.
        if (mBookingHistoryTempArr.isEmpty()) {
            mBookingsHistoryList.visibility = View.GONE
            mNoBookingHistoryTv.visibility = View.VISIBLE
        } else {
            mBookingsHistoryList.visibility = View.VISIBLE
            mNoBookingHistoryTv.visibility = View.GONE
        }

        // Highlights the tapped tab in green8 and resets the other three to grey4; each type
        // passed by onClick has its own branch here.
        when (type) {
            "all" -> {
                mAllRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.green8))
                mUpcomingRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.grey4))
                mCompletedRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.grey4))
                mCancelRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.grey4))
            }

            "upcoming" -> {
                mAllRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.grey4))
                mUpcomingRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.green8))
                mCompletedRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.grey4))
                mCancelRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.grey4))
            }

            "completed" -> {
                mAllRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.grey4))
                mUpcomingRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.grey4))
                mCompletedRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.green8))
                mCancelRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.grey4))
            }

            "cancelled" -> {
                mAllRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.grey4))
                mUpcomingRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.grey4))
                mCompletedRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.grey4))
                mCancelRidesTv.setBackgroundColor(mContext!!.resources.getColor(R.color.green8))
            }
        }
    }

    //to handle destroy event for activity
    override fun onDestroy() {
        // Cancelling makes Retrofit deliver onFailure with the call marked cancelled, which the
        // isCanceled check uses to skip retrying.
        super.onDestroy()
        //checking if retrofit api is initialize then canceled the call
        apiCall?.cancel()

        //checking if loader is initialize then dismiss the loader
        mLoader?.dismiss()
    }
}
