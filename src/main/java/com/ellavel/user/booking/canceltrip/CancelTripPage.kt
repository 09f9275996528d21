/*
 * Loads the cancellation reasons for one ride from the server and lets the user pick a reason, add
 * optional text and confirm a charge before the cancellation is submitted. onCreate reads the ride
 * id and status from the intent, builds the list and its adapter, then starts the reasons request.
 * The adapter's click callback and the submit handler share mCancelArrList and mSelectedPosition,
 * and parseCancelListdata fills mCancellationChargesAlertMessage, which later decides whether the
 * charge sheet appears. Both requests reuse one loader dialog and one apiCall field, which
 * onDestroy cancels. After a successful submit, an "Onride" ride returns RESULT_OK to its caller;
 * any other ride clears its chat table and restarts the landing screen in a fresh task.
 */
package com.ellavel.user.booking.canceltrip

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.ellavel.user.Chat.ChatDatabase.ChatDatabaseHelper
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.canceltrip.Modal.CancelTripResponse
import com.ellavel.user.booking.canceltrip.Modal.Reason
import com.ellavel.user.extras.CurrencyCodeToSymbol
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.interfaces.CustomOnClickListener
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * Acts as its own click listener for the back layout and the submit text. The when block in
 * onClick tells the two apart by view id.
 */
class CancelTripPage : AppCompatActivity(), View.OnClickListener {

    /*
    * Components
    * */
    var mContext: Activity? = null
    /**
     * Used only after a successful submit for a ride that is not "Onride", to clear the chat table
     * stored under the ride id.
     */
    private lateinit var db: ChatDatabaseHelper
    private lateinit var mSessionManager: SessionManager
    private lateinit var mBackLay: RelativeLayout
    private lateinit var mCancelList: RecyclerView
    private lateinit var mSubmitTv: TextView
    private lateinit var mBottomCancel: TextView
    private lateinit var mBottomOk: TextView
    private lateinit var mBottomMessage: TextView
    private lateinit var mBottomTitle: TextView

    /*
    * Variables
    * */
    private var mLoader: Dialog? = null
    /**
     * Remaining retries for the current request. It starts at zero, is reloaded from the session
     * in every onResponse and is post-decremented in onFailure, so a failure before any response
     * does not retry.
     */
    private var mRetryCount: Int = 0
    /**
     * Compared exactly with "Onride" after a successful submit to choose between returning a
     * result and restarting the landing screen.
     */
    private var mRideStatus: String = ""
    private var mRideId: String = ""
    /**
     * Holds only the most recent request, because each API method overwrites it. onDestroy cancels
     * whatever it holds at that moment.
     */
    private var apiCall: Call<ResponseBody>? = null
    /**
     * The adapter holds this same list instance, so items appended by parseCancelListdata show up
     * after a notifyDataSetChanged call.
     */
    private var mCancelArrList = ArrayList<Reason>()
    /**
     * -1 means no reason is chosen, and submit taps are ignored until a row is clicked.
     */
    private var mSelectedPosition: Int = -1
    private var bottomSheetBehaviorAlert: BottomSheetBehavior<ConstraintLayout>? = null
    /**
     * Stays empty unless the reasons response reports a charge. While empty, no charge
     * confirmation sheet is shown.
     */
    private var mCancellationChargesAlertMessage: String = ""
    private var mCancelTripAdapter: CancelTripAdapter? = null
    /**
     * Sent as additional_info. It stays empty unless the text dialog was confirmed, and it keeps
     * the last accepted text if the dialog is opened again and then cancelled.
     */
    private var mOtherResonCancel : String = ""

    /*
    * onCreate method
    * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_trip_page)
        mContext = this
        // Must run before init, because init starts the reasons request, which sends mRideId.
        getIntentValues()
        init()
    }

    /*
    * Initialize all the variables and task
    * */
    private fun init() {
        db = ChatDatabaseHelper(mContext!!)
        mSessionManager = SessionManager(mContext!!)
        // The single loader instance is shown and dismissed by both the reasons request and the
        // submit request.
        mLoader = Loader(mContext!!).create()

        mBackLay = findViewById(R.id.activity_cancel_trip_page_layout_back)
        mSubmitTv = findViewById(R.id.activity_cancel_trip_page_text_view_submit)
        mCancelList = findViewById(R.id.activity_cancel_trip_page_recycler_view_cancel_trip)

        // The adapter must exist before the request starts, so that parseCancelListdata has an
        // adapter to notify when the data arrives.
        initializeList()
        initializeOnClick()
        getCancelTripList()
    }

    /*
    * Initialize recyclerview
    * */
    private fun initializeList() {
        mCancelList.layoutManager = LinearLayoutManager(mContext).apply {
            orientation = RecyclerView.VERTICAL
        }
        mCancelTripAdapter = CancelTripAdapter(
            mContext!!,
            mCancelArrList,
            object : CustomOnClickListener {
                // Keeps a single selection. Example: with row 2 selected, tapping row 0 clears row
                // 2's flag, sets row 0's flag and stores 0.
                override fun onItemClickListener(view: View, position: Int) {
                    if (mSelectedPosition != -1) {
                        mCancelArrList.get(mSelectedPosition).isSelected = false
                    }
                    mSelectedPosition = position
                    mCancelArrList.get(position).isSelected = true
                    // A full refresh redraws both the previously selected row and the newly
                    // selected row.
                    mCancelTripAdapter?.notifyDataSetChanged()
                }
            })
        mCancelList.adapter = mCancelTripAdapter
    }

    /*
    * Initialize onClick listener
    * */
    private fun initializeOnClick() {
        mBackLay.setOnClickListener(this)
        mSubmitTv.setOnClickListener(this)
    }

    /*
    * Get Intent values
    * */
    private fun getIntentValues() {
        if (intent != null) {
            // Both extras are required. If the extras bundle or either string is missing, the !!
            // throws during onCreate.
            mRideId = intent.extras!!.getString("rideId")!!;
            mRideStatus = intent.extras!!.getString("ride_status")!!;
        }
    }

    /*
    * onClick listener
    * */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.activity_cancel_trip_page_layout_back -> {
                finish()
            }
            R.id.activity_cancel_trip_page_text_view_submit -> {
                // A tap with no selected reason does nothing.
                if (mSelectedPosition != -1) {
                    // The "Yes" checks are case-sensitive. A reason that needs extra text always
                    // opens the text dialog first; a charge that applies is confirmed after it.
                    if (mCancelArrList.get(mSelectedPosition).is_cancellation.equals(
                            "Yes",
                            ignoreCase = false
                        )
                    ) {
                        // Example: is_cancellation "Yes", is_additional "No" and an empty message
                        // lead straight to submit. An is_cancellation value of "yes" in lower case
                        // falls to the else branch instead, so no charge sheet is shown.
                        if (mCancelArrList.get(mSelectedPosition).is_additional.equals(
                                "Yes",
                                ignoreCase = false
                            )
                        ) {
                            cancelresoneAlert()
                        } else if (mCancellationChargesAlertMessage.equals(
                                "",
                                ignoreCase = false
                            )
                        ) {
                            submitCancelReason()
                        } else {
                            showCancellationAlert(mCancellationChargesAlertMessage)
                        }
                    } else {
                        if (mCancelArrList.get(mSelectedPosition).is_additional.equals(
                                "Yes",
                                ignoreCase = false
                            )
                        ) {
                            cancelresoneAlert()
                        } else {
                            submitCancelReason()
                        }
                    }
                }
            }
        }
    }

    /*
    * submit cancel reason
    * */
    private fun submitCancelReason() {
        // Every submission path goes through this connectivity check, including the retries from
        // onFailure and the OK button on the charge sheet.
        if (FunUtils().isConnectedToInternet(mContext)) {
            submitCancelReasonApi()
        } else {
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    /*
    * cancel reson alert
    * */
    private fun cancelresoneAlert() {
        // A new dialog is built on each call. Because it is not cancelable, only its two buttons
        // close it.
        val dialog = Dialog(
            this,
            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar
        )
        dialog.getWindow()!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.alertcancelreson)
        dialog.show()


        val trip_cancel_tv = dialog.findViewById<TextView>(R.id.tripcancel_tv)
        val tripdone_tv = dialog.findViewById<TextView>(R.id.tripdone_tv)
        val canceltext = dialog.findViewById<EditText>(R.id.customEdittext)


        // Dismissing here leaves mOtherResonCancel unchanged and does not submit.
        trip_cancel_tv.setOnClickListener {
            dialog.dismiss()
        }

        tripdone_tv.setOnClickListener {
            val desc = canceltext.text.toString()
            // After trimming, the text needs at least two characters: "a" is rejected and " ab "
            // is accepted. The untrimmed text is the one stored.
            if (desc.trim().length > 1) {
                mOtherResonCancel = canceltext.text.toString()
                dialog.dismiss()
                // Repeats the charge check from onClick, so a charge that applies is confirmed
                // after the extra text has been entered.
                if (mCancelArrList.get(mSelectedPosition).is_cancellation.equals("Yes", ignoreCase = false) &&
                    mCancellationChargesAlertMessage != "") showCancellationAlert(mCancellationChargesAlertMessage)
                else submitCancelReason()
            } else {
                Toast.makeText(this, getString(R.string.please_enter_message), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /*
    * Api Call - submit cancel Reason
    * */
    private fun submitCancelReasonApi() {
        //showing loader for the api call
        if (mLoader != null) {
            // Dismissed in onResponse, or in onFailure once no retry is made.
            mLoader!!.show()
        }
        val submitCancelParams = HashMap<String, String>()
        submitCancelParams.put("ride_id", mRideId)
        submitCancelParams.put("id", mSessionManager.getUserId()!!)
        // The id of the selected reason row. The !! throws if the server sent a reason without an
        // id.
        submitCancelParams.put("reason", mCancelArrList.get(mSelectedPosition).id!!)
        submitCancelParams.put("user_type", "user")
        submitCancelParams.put("additional_info", mOtherResonCancel)
        Log.e("submitCancelParams", submitCancelParams.toString())
        apiCall =
            RetrofitInstance.getInstance().submitCancelReasonApi(
                mSessionManager.getApiHeader(),
                submitCancelParams
            )
        apiCall?.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // The retry budget is reloaded on every response, whether it succeeded or not,
                    // so each later failure starts again from the session value.
                    mRetryCount = mSessionManager.getRetryCount()
                    if (mLoader != null) {
                        mLoader!!.dismiss()
                    }
                    // A non-success HTTP response or an empty body only dismisses the loader, with
                    // no message to the user.
                    if (response.isSuccessful && response.body() != null) {
                        val submitCancelResponse = response.body()?.string()
                        Log.e("submitCancelResponse", submitCancelResponse)
                        val topLevelObj = JSONObject(submitCancelResponse)
                        // An is_dead key takes precedence over status and shows the
                        // session-expired toast instead.
                        if (topLevelObj.has("is_dead")) {
                            FunUtils().sessionOutToast(applicationContext)
                        } else {
                            if (topLevelObj.getString("status").equals("1")) {
                                // For "Onride" the page just closes with RESULT_OK, so the chat
                                // table and the multi-ride flag are left untouched.
                                if(mRideStatus.equals("Onride")){
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }else{
                                    db.clearTable(mRideId)
                                    Toast.makeText(
                                        mContext,
                                        topLevelObj.getJSONObject("response").getString("message"),
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                    // Resets the multi-ride status stored in the session to "0"
                                    // before the landing screen starts.
                                    mSessionManager.setmulitridestatus("0")
                                    val intent =
                                        Intent(
                                            mContext,
                                            BookingLandingActivity::class.java
                                        )
                                    // CLEAR_TASK together with NEW_TASK removes the current back
                                    // stack, so the landing activity becomes the only screen.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    startActivity(intent)
                                    finish()
                                }

                            } else {
                                // On a failure status the "response" field is read as a plain
                                // string, while on success it is read as an object holding
                                // "message".
                                Toast.makeText(
                                    mContext,
                                    topLevelObj.getString("response"),
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace();
                }
            }

            override fun onFailure(
                call: Call<ResponseBody>,
                t: Throwable
            ) {
                // Post-decrement: the budget is compared before it shrinks. Each retry shows the
                // loader again, so the loader is dismissed only when the budget runs out or the
                // call was cancelled.
                if (!call.isCanceled && mRetryCount-- > 0) submitCancelReason() else {
                    if (mLoader != null) {
                        mLoader!!.dismiss()
                    }
                }
                Log.e("submitCancelError", "")
            }
        })
    }


    /*
    * Get the list of reasons
    * */
    private fun getCancelTripList() {
        if (FunUtils().isConnectedToInternet(mContext)) {
            getCancelTripListApi()
        } else {
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    /*
    * Api Call - get cancel Trip list
    * */
    private fun getCancelTripListApi() {
        //showing loader for the api call
        if (mLoader != null) {
            mLoader!!.show()
        }
        val getCancelTripParams = HashMap<String, String>()
        getCancelTripParams.put("ride_id", mRideId)
        getCancelTripParams.put("id", mSessionManager.getUserId()!!)
        getCancelTripParams.put("user_type", "user")
        Log.e("getCancelTripParams", getCancelTripParams.toString())
        apiCall =
            RetrofitInstance.getInstance().cancelReasonsListApi(
                mSessionManager.getApiHeader(),
                getCancelTripParams
            )
        apiCall?.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // Reloads the retry budget, the same way the submit callback does.
                    mRetryCount = mSessionManager.getRetryCount()
                    if (mLoader != null) {
                        mLoader!!.dismiss()
                    }
                    if (response.isSuccessful && response.body() != null) {
                        val getCancelTripResponse = response.body()?.string()
                        Log.e("getCancelTripResponse", getCancelTripResponse)
                        val topLevelObj = JSONObject(getCancelTripResponse)
                        if (topLevelObj.has("is_dead")) {
                            FunUtils().sessionOutToast(applicationContext)
                        } else {
                            // An is_dead response never reaches the parser, so the list stays
                            // empty.
                            parseCancelListdata(topLevelObj)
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
                // A retry goes back through getCancelTripList, which checks connectivity again and
                // shows the loader for the new request.
                if (!call.isCanceled && mRetryCount-- > 0) getCancelTripList() else {
                    if (mLoader != null) {
                        mLoader!!.dismiss()
                    }
                }
                Log.e("getCancelTripError", "")
            }
        })
    }

    /*
    * Parse the cancel list data
    * */
    private fun parseCancelListdata(responseObj: JSONObject) {
        try {
            // Any status other than "1" shows the server text and closes the page, because no
            // reasons can be offered.
            if (responseObj.getString("status").equals("1")) {
                try {
                    val data: CancelTripResponse =
                        Gson().fromJson(
                            responseObj.getJSONObject("response").toString()
                            , CancelTripResponse::class.java
                        )
                    // A null reason list throws here. The inner catch then also skips the
                    // charge-message step below.
                    if (data.reason?.size!! > 0) {
                        mCancelArrList.addAll(data.reason!!)
                        mCancelTripAdapter?.notifyDataSetChanged()
                    }
                    // Unlike the reason flags, cancel_charge is matched without regard to case. If
                    // the key is missing, getString throws after the list has already been filled.
                    if (responseObj.getString("cancel_charge")
                            .equals("yes", ignoreCase = true)
                    ) {
                        if (responseObj.has("currency_code")) {
                            // The message is built as the symbol, then the amount with no space
                            // between them, then a space and the localized continue prompt. For
                            // example, symbol S and amount "5" give "S5 " followed by the prompt.
                            mCancellationChargesAlertMessage =
                                CurrencyCodeToSymbol.getCurrencySymbol(responseObj.getString("currency_code")) +
                                        responseObj.getString("cancellation_amount") + " " + getString(
                                    R.string.cancellation_charge_apply_continue_anyway
                                )
                        } else {
                            // Without a currency code, the server's cancel_message is used exactly
                            // as sent.
                            mCancellationChargesAlertMessage =
                                responseObj.getString("cancel_message")
                        }
                    }

                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else {
                Toast.makeText(mContext, responseObj.getString("response"), Toast.LENGTH_SHORT)
                    .show()
                finish()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /*
    * Show Cancellation Alert
    * */
    private fun showCancellationAlert(message: String) {
        // The sheet lives in the activity layout. Its views and listeners are looked up and bound
        // again each time it is shown.
        val llBottomSheetAlert =
            findViewById<ConstraintLayout>(R.id.alert_bottom_sheet_layout)
        llBottomSheetAlert.visibility = View.VISIBLE
        bottomSheetBehaviorAlert = BottomSheetBehavior.from(llBottomSheetAlert)

        val imageIcon = llBottomSheetAlert.findViewById<View>(R.id.iv_alert_icon)
        mBottomCancel = llBottomSheetAlert.findViewById(R.id.tv_alert_cancel)
        mBottomOk = llBottomSheetAlert.findViewById(R.id.tv_alert_okay)
        mBottomMessage = llBottomSheetAlert.findViewById(R.id.tv_alert_message)
        mBottomTitle = llBottomSheetAlert.findViewById(R.id.tv_alert_title)
        imageIcon.setVisibility(View.VISIBLE)
        mBottomMessage.setText(message)
        mBottomTitle.setText(getString(R.string.app_name))
        mBottomCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (bottomSheetBehaviorAlert != null) {
                    // Collapsing only hides the sheet and leaves the selection and any entered
                    // text as they were.
                    bottomSheetBehaviorAlert!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
                }
            }
        })
        mBottomOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // OK submits while the sheet stays expanded. A failed submit can be sent again
                // from here.
                submitCancelReason()
            }
        })

        if (bottomSheetBehaviorAlert != null) {
            bottomSheetBehaviorAlert!!.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (apiCall != null) {
            // Retrofit reports a cancelled call through onFailure with isCanceled set to true, so
            // the retry branch is skipped.
            apiCall!!.cancel()
        }
        // Dismissing the loader here keeps its window from outliving the activity.
        if (mLoader != null) mLoader!!.dismiss()
    }

    override fun onBackPressed() {
        // While the charge sheet is expanded, back collapses it instead of leaving the page.
        if (bottomSheetBehaviorAlert != null &&
            bottomSheetBehaviorAlert!!.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            if (bottomSheetBehaviorAlert != null) {
                bottomSheetBehaviorAlert!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
        } else {
            super.onBackPressed()
        }
    }
}
