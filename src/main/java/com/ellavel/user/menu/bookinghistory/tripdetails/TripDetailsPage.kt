/*
 * Shows the details of one booking, identified by the "rideId" intent extra. onCreate reads the
 * id, then init binds the views, hides the action and price views, and starts a trip details
 * request. parseMyTripDetailsResponse turns the JSON reply into text, images, lists and
 * visibility, choosing what to show by ride status. One onClick dispatches every button to the
 * tip, invoice-mail, report, track, cancel and proof handlers. The details, tip and invoice
 * requests share apiCall, the mLoader dialog and the mRetryCount budget, and the proof lists and
 * signatures filled while parsing are later passed on by openProofPage.
 */
package com.ellavel.user.menu.bookinghistory.tripdetails

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView
import com.ellavel.user.Chat.CustomImageview.RoundedImageView
import com.ellavel.user.R
import com.ellavel.user.booking.canceltrip.CancelTripPage
import com.ellavel.user.booking.tracking.TrackingPage
import com.ellavel.user.booking.tracking.adapter.EquipmentAdapter
import com.ellavel.user.customwidgets.CustomTextViewBold
import com.ellavel.user.customwidgets.CustomTextViewRegular
import com.ellavel.user.extras.CurrencyCodeToSymbol
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.menu.bookinghistory.tripdetails.modal.FareSummary
import com.ellavel.user.menu.bookinghistory.tripdetails.modal.Summary
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager
import com.squareup.picasso.Picasso

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements View.OnClickListener so that the single onClick below can serve every view registered
 * in initializeOnClick, telling them apart by view id.
 */
class TripDetailsPage : AppCompatActivity(), View.OnClickListener {

    /**
     * Holds this activity, set in onCreate before init runs; the many mContext!! uses below depend
     * on that order.
     */
    private var mContext: Activity? = null
    private var mSessionManager: SessionManager? = null
    /**
     * Progress dialog built in init. Each request shows it, and it is dismissed on a response, on
     * the final failure, in the offline branches and in onDestroy.
     */
    private var mLoader: Dialog? = null

    /**
     * Retries left for the current request. It is loaded from the session in init and reloaded
     * after every response, whatever its outcome.
     */
    private var mRetryCount: Int = 0

    /**
     * Read from the "rideId" extra. It is sent as ride_id with every request and passed on to the
     * tracking, cancel and proof pages.
     */
    private var mRideId: String = ""

    private lateinit var mBackLay: RelativeLayout
    private lateinit var mPageTitleTv: TextView
    private lateinit var mCarIconIv: ImageView
    private lateinit var mCarCategoryTv: TextView
    private lateinit var mTripTimeTv: TextView
    private lateinit var mTripTotalFareTv: TextView
    private lateinit var mPickUpTimeTv: TextView
    private lateinit var mPickUpCv: CardView
    private lateinit var mPickUpAddressTv: TextView
    private lateinit var mDropTimeTv: TextView
    private lateinit var mDropCv: CardView
    private lateinit var mDropAddressTv: TextView
    private lateinit var mFareBreakUpHintTv: TextView
    private lateinit var mFareSummaryList: RecyclerView
    private lateinit var mEquimentList: ExpandableHeightListView
    private lateinit var mTripSummaryList: RecyclerView
    private lateinit var mTotalPriceHintTv: TextView
    private lateinit var mTotalPriceTv : TextView

    private lateinit var mReportIssuesTv: TextView
    private lateinit var mMailInvoiceTv: TextView
    private lateinit var mTrackTv: TextView
    private lateinit var mCancelTv: TextView
    private lateinit var mTipEt: EditText
    private lateinit var mApplyTipTv: TextView
    private lateinit var mCancellationFeeHintTv: TextView
    private lateinit var mCancellationFeeTv: TextView

    // Proof of pickup and proof of delivery
    private lateinit var mPopTv: TextView
    private lateinit var mPodTv: TextView
    /**
     * Both stay null until a status "1" details response has been parsed; openProofPage passes
     * whatever they hold at click time.
     */
    private var tripproofofpickupArr:ArrayList<String>? = null
    private var tripproofofdeliveryArr:ArrayList<String>? = null

    private lateinit var mAddressLineView: View
    private lateinit var mRideSummaryLineView: View
    private lateinit var mFareSummaryLineView: View

    /**
     * Only the most recently enqueued request is kept here, because each API method overwrites it;
     * onDestroy can cancel only that one.
     */
    private var apiCall: Call<ResponseBody>? = null

    /**
     * Compared without regard to case against completed, finished, Booked, Confirmed, Loaded,
     * Onride and Reached to pick which views the parser shows.
     */
    private var mRideStatus: String = ""
    private var driver_rating: Float = 0.0f
    /**
     * Filled from proof_of_pickup_sign and proof_of_delivery_sign, and forwarded unchanged as the
     * pickup_sign and drop_sign extras.
     */
    private var proofofpickupsign: String = ""
    private var proofofdropsign: String = ""
    /**
     * mContext must be assigned before init, which dereferences it, and getIntentValues must run
     * before init because init ends by sending mRideId in the details request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_details_page)
        mContext = this@TripDetailsPage

        getIntentValues()
        init()
    }


    private fun getIntentValues() {
        // Throws if the intent carries no extras or no "rideId" string, so the activity can't open
        // without a ride id.
        mRideId = intent.extras!!.getString("rideId")!!
    }

    private fun init() {
        // The session, loader and retry count must all exist before getTripDetails runs at the end
        // of this method.
        mSessionManager = SessionManager(mContext!!)
        mLoader = Loader(mContext!!).create()
        mRetryCount = mSessionManager!!.getRetryCount()

        mBackLay = findViewById(R.id.activity_trip_details_book_now_page_layout_back)
        // Moves the back layout to the top of its parent's drawing order, so overlapping siblings
        // can't cover it or take its taps.
        mBackLay.bringToFront()
        mPageTitleTv = findViewById(R.id.activity_trip_details_book_now_page_text_view_title)
        mCarIconIv = findViewById(R.id.activity_trip_details_page_image_view_car_icon)
        mCarCategoryTv = findViewById(R.id.activity_trip_details_page_text_view_car_category)
        mTripTimeTv = findViewById(R.id.activity_trip_details_page_text_view_time)
        mTripTotalFareTv = findViewById(R.id.activity_trip_details_page_text_view_trip_total_fare)
        mPickUpTimeTv = findViewById(R.id.activity_trip_details_page_text_view_pick_up_time)
        mPickUpCv = findViewById(R.id.item_booking_history_adapter_card_view_source)
        mPickUpAddressTv = findViewById(R.id.activity_trip_details_page_text_view_pick_up_address)
        mDropTimeTv = findViewById(R.id.activity_trip_details_page_text_view_drop_time)
        mDropCv = findViewById(R.id.item_booking_history_adapter_card_view_destination)
        mDropAddressTv = findViewById(R.id.activity_trip_details_page_text_view_drop_address)
        mFareBreakUpHintTv = findViewById(R.id.activity_trip_details_page_text_view_fare_break_up_hint)
        mTotalPriceHintTv = findViewById(R.id.activity_trip_details_page_text_view_total_price_hint)
        mTotalPriceTv = findViewById(R.id.activity_trip_details_page_text_view_total_price)
        mFareSummaryList = findViewById(R.id.activity_trip_details_page_recycler_view_fare_breakup_list)
        mEquimentList = findViewById(R.id.activity_trip_details_page_recycler_view_equiment_list)
        mTripSummaryList = findViewById(R.id.activity_trip_details_page_recycler_view_ride_summary)
        mReportIssuesTv = findViewById(R.id.activity_trip_details_page_text_view_report_issues)
        mMailInvoiceTv = findViewById(R.id.activity_trip_details_page_text_view_mail_invoice)
        mTrackTv = findViewById(R.id.activity_trip_details_page_text_view_track)
        mCancelTv = findViewById(R.id.activity_trip_details_page_text_view_cancel)
        mTipEt = findViewById(R.id.activity_trip_details_page_edit_text_tip)
        mApplyTipTv = findViewById(R.id.activity_trip_details_page_text_view_tip)
        mCancellationFeeHintTv = findViewById(R.id.activity_trip_details_page_text_view_cancel_price_hint)
        mCancellationFeeTv = findViewById(R.id.activity_trip_details_page_text_view_cancel_price)

        // Proof of pickup and proof of delivery
        mPopTv = findViewById(R.id.activity_trip_details_page_text_view_pop)
        mPodTv = findViewById(R.id.activity_trip_details_page_text_view_pod)

        // Every action and price view starts hidden. The parser reveals only those the response
        // allows, so an error or a non-"1" status leaves them all hidden.
        mCancellationFeeHintTv.visibility = GONE
        mCancellationFeeTv.visibility = GONE
        mTipEt.visibility = GONE
        mApplyTipTv.visibility = GONE
        mReportIssuesTv.visibility = GONE
        mMailInvoiceTv.visibility = GONE
        mTrackTv.visibility = GONE
        mCancelTv.visibility = GONE
        mTotalPriceHintTv.visibility = GONE
        mTotalPriceTv.visibility = GONE

        // The fare breakup list scrolls vertically; the ride summary list below scrolls
        // horizontally.
        val fareSummaryListManager : LinearLayoutManager = LinearLayoutManager(mContext)
        fareSummaryListManager.orientation = RecyclerView.VERTICAL
        mFareSummaryList.layoutManager = fareSummaryListManager

        val tripSummaryListManager : LinearLayoutManager = LinearLayoutManager(mContext)
        tripSummaryListManager.orientation = RecyclerView.HORIZONTAL
        mTripSummaryList.layoutManager = tripSummaryListManager

        mAddressLineView = findViewById(R.id.activity_trip_details_page_view_address)
        mRideSummaryLineView = findViewById(R.id.activity_trip_details_page_view_ride_summary)
        mFareSummaryLineView = findViewById(R.id.activity_trip_details_page_view_fare_summary)

        // The fare heading and divider lines also start hidden; only the completed/finished branch
        // and the cancellation branch of the parser show them again.
        mFareBreakUpHintTv.visibility = GONE
        mRideSummaryLineView.visibility = GONE
        mFareSummaryLineView.visibility = GONE
        mTotalPriceTv.visibility = GONE
        mTotalPriceHintTv.visibility = GONE

        // Listeners are attached before the request is sent, so the back button works while the
        // loader is showing.
        initializeOnClick()
        getTripDetails()
    }

    private fun getTripDetails() {
        // Offline shows an alert and dismisses the loader a failed earlier attempt left showing.
        if (FunUtils().isConnectedToInternet(mContext)) {
            getTripDetailsApi()
        } else {
            mLoader?.dismiss()
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    /**
     * Nothing is reloaded here. Details load once from init and again only after a successful tip,
     * so returning from the tracking or cancel pages shows the earlier data.
     */
    override fun onResume() {
        super.onResume()

    }

    /**
     * Posts user_id and ride_id. The reply body is read as a string and parsed as JSON. An
     * "is_dead" key means the session has ended and only shows the session-out toast; anything
     * else goes to parseMyTripDetailsResponse.
     */
    private fun getTripDetailsApi() {
        mLoader?.show()
        val params = java.util.HashMap<String, String>()
        params["user_id"] = mSessionManager!!.getUserId()
        params["ride_id"] = mRideId

        Log.e("TripDetailsparams", params.toString())
        val retrofitInterface = RetrofitInstance.getInstance()
        apiCall = retrofitInterface.tripDetailsApi(mSessionManager!!.getApiHeader(), params)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mLoader?.dismiss()
                    mRetryCount = mSessionManager!!.getRetryCount()
                    // A non-2xx reply or an empty body only closes the loader and shows nothing;
                    // malformed JSON is caught below and just printed.
                    if (response.isSuccessful && response.body() != null) {
                        val data = response.body()?.string()
                        Log.e("TripDetailsres", data)
                        val jsonResponse = JSONObject(data)
                        // Only the presence of the key is checked, not its value.
                        if (jsonResponse.has("is_dead"))
                            FunUtils().sessionOutToast(applicationContext)
                        else {
                            parseMyTripDetailsResponse(jsonResponse)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Log.e("TripDetailsres", "" + t.localizedMessage)
                // Post-decrement compares before subtracting, so a stored retry count of 3 allows
                // three retries, four attempts in all. The counter is shared with the tip and
                // invoice calls, and any response resets it from the session. A call cancelled by
                // onDestroy is not retried.
                if (!call.isCanceled && mRetryCount-- > 0) {
                    getTripDetails()
                } else {
                    mLoader?.dismiss()
                }
            }
        })
    }


    /**
     * Fills the page from a details reply. Any status other than "1" just toasts the "response"
     * string. Each getString or getJSONObject throws on a missing key, and the outer catch then
     * stops the remaining updates, leaving the views set before that key as they are.
     */
    private fun parseMyTripDetailsResponse(jsonResponse: JSONObject) {
        try {
            val status = jsonResponse.getString("status")
            if (status == "1") {
                val responseObj = jsonResponse.getJSONObject("response")
                val details = responseObj.getJSONObject("details")
                // invoice_src is read before any status check, so a reply without it stops the
                // parse even for statuses that never show the invoice image.
                val invoice_src = details.getString("invoice_src")

                mRideStatus = details.getString("ride_status")
                // Only completed or finished rides offer mailing the invoice and reporting an
                // issue, and they show the route image loaded from invoice_src, with a placeholder
                // until it arrives.
                if (mRideStatus.equals("completed", true) || mRideStatus.equals("finished", true)) {
                    mMailInvoiceTv.visibility = VISIBLE
                    mReportIssuesTv.visibility = VISIBLE
                    Picasso.with(this)
                            .load(invoice_src)
                            .placeholder(R.drawable.bg_booking_landing_no_map)
                            .into(findViewById<ImageView>(R.id.my_rides_detail_route_map_imageview))
                    findViewById<ImageView>(R.id.my_rides_detail_route_map_imageview).visibility = VISIBLE
                }

                // Each flag must be exactly the string "1". These lines only ever show a button,
                // so a button shown by an earlier parse stays shown after a reload.
                if (details.getString("do_cancel_action") == "1") mCancelTv.visibility = VISIBLE
                if (details.getString("do_track_action") == "1") mTrackTv.visibility = VISIBLE

                val currencyCode = details.getString("currency")
                // This symbol is prefixed to the trip cost and the total, and is passed to
                // FareSummaryAdapter for the fare rows.
                val currencySymbol = CurrencyCodeToSymbol.getCurrencySymbol(currencyCode)

                val tvDeliveryID = findViewById<CustomTextViewRegular>(R.id.tv_trip_details_delivery_id)
                // Reads the same extra as mRideId. If the delivery_id string were "Delivery ID"
                // and the id "R42", the label would read "(Delivery ID: R42)".
                val rideId = intent.extras!!.getString("rideId")
                val deliveryId = getString(R.string.delivery_id)
                val deliveryIdrideId = "($deliveryId: $rideId)"
                tvDeliveryID.text = deliveryIdrideId


                val cabImage = details.getString("cab_image")
                // optString with a "" default means a missing order_po key and an empty value both
                // take the hidden branch below.
                val orderPo = details.optString("order_po", "")
                val driverName = details.getString("driver_name")
                val driverImage = details.getString("driver_image")
                val driverReview = details.getString("driver_review")

                // A driver not rated yet may come with "" or another non-numeric review, shown as 0.
                driver_rating = driverReview.toFloatOrNull() ?: 0f

               // Setting the Group's visibility hides or shows all the views it references at
               // once; the text is cleared as well so an old number can't linger.
               if (orderPo == ""){
                   val purchaseOrderGroup = findViewById<Group>(R.id.group_purchase_order)
                   purchaseOrderGroup.visibility = GONE

                   val purchaseOrderTv = findViewById<CustomTextViewRegular>(R.id.tv_purchase_order)
                   purchaseOrderTv.text = ""

               }else{
                   val purchaseOrderGroup = findViewById<Group>(R.id.group_purchase_order)
                   purchaseOrderGroup.visibility = VISIBLE

                   val purchaseOrderTv = findViewById<CustomTextViewRegular>(R.id.tv_purchase_order)
                   purchaseOrderTv.text = orderPo

               }
                // Picasso loads both images asynchronously, so the views can fill after the rest
                // of the page.
                Picasso.with(mContext)
                        .load(cabImage)
                        .into(mCarIconIv)
                Picasso.with(mContext)
                        .load(driverImage)
                        .into(findViewById<RoundedImageView>(R.id.driverimage))

                val drivername = findViewById<CustomTextViewRegular>(R.id.drivername)
                drivername.text = driverName

                val ratingbar = findViewById<RatingBar>(R.id.rating_bar_driver)
                ratingbar.rating = driver_rating

                mCarCategoryTv.text = details.getString("cab_type")
                mTripTimeTv.text = details.getString("ride_date")

                val pickupDate = details.getString("pickup_date")
                // An empty pickup_date removes the pickup time view from the layout (GONE) instead
                // of showing a blank.
                if (pickupDate == "") {
                    mPickUpTimeTv.visibility = GONE
                } else {
                    mPickUpTimeTv.text =pickupDate
                }

                mPickUpAddressTv.text = details.getJSONObject("pickup").getString("location")

                // A fresh list is created on every parse, so a reload after tipping replaces the
                // entries instead of appending to them. Each element is stored through toString,
                // so a non-string entry is kept as its JSON text.
                tripproofofpickupArr = ArrayList<String>()
                val proofofPickup = details.getJSONArray("proof_of_pickup")
                tripproofofpickupArr!!.clear()

                for (i in 0 until proofofPickup.length()) {
                    val proofofPickupobj = proofofPickup.get(i).toString()
                    tripproofofpickupArr!!.add(proofofPickupobj)
                }

                // The shared proof container opens when either list has entries, and each proof
                // link is shown only for its own non-empty list.
                if (proofofPickup.length() >0){
                    findViewById<ConstraintLayout>(R.id.constraintLayout).visibility = VISIBLE
                    mPopTv.visibility = VISIBLE
                }

                proofofpickupsign = details.getString("proof_of_pickup_sign")
                tripproofofdeliveryArr = java.util.ArrayList<String>()
                val proofofDelivery = details.getJSONArray("proof_of_delivery")

                tripproofofdeliveryArr!!.clear()
                for (i in 0 until proofofDelivery.length()) {
                    val proofofDeliveryobj = proofofDelivery.get(i).toString()
                    tripproofofdeliveryArr!!.add(proofofDeliveryobj)

                }

                if (proofofDelivery.length() > 0) {
                    findViewById<ConstraintLayout>(R.id.constraintLayout).visibility = VISIBLE
                    mPodTv.visibility = VISIBLE
                }

                proofofdropsign = details.getString("proof_of_delivery_sign")
                val dropdate = details.getString("drop_date")

                // Completed or finished rides show the fare, drop details, summaries, tipping and
                // equipment. Any other status takes the else branch, which hides the fare and drop
                // views.
                if((mRideStatus.equals("completed", true) || mRideStatus.equals("finished", true))){
                    mTripTotalFareTv.text = currencySymbol + details.getString("trip_cost")
                    mFareBreakUpHintTv.visibility = VISIBLE
                    mRideSummaryLineView.visibility = VISIBLE
                    mFareSummaryLineView.visibility = VISIBLE
                    mTotalPriceTv.text = currencySymbol + details.getString("trip_cost")


                    // An empty drop date makes the time INVISIBLE, keeping its space in the
                    // layout. Otherwise the drop card and the address from drop.location are
                    // shown; getJSONObject throws if drop is not an object.
                    if (dropdate == "") {
                        mDropTimeTv.visibility = INVISIBLE
                    } else {
                        mDropTimeTv.text = dropdate
                        mDropCv.visibility = VISIBLE
                        mDropAddressTv.text = details.getJSONObject("drop").getString("location")
                    }

                    // Every summarylist entry needs both title and value, or the parse stops here.
                    val summaryList = ArrayList<Summary>()
                    val summaryArray = details.getJSONArray("summarylist")
                    for (i in 0 until summaryArray.length()) {
                        val model = Summary()
                        model.title = summaryArray.getJSONObject(i).getString("title")
                        model.value = summaryArray.getJSONObject(i).getString("value")
                        summaryList.add(model)
                    }
                    val tripSummaryAdapter = TripSummaryAdapter(mContext!!, summaryList)
                    mTripSummaryList.adapter = tripSummaryAdapter

                    val fareSummaryList = ArrayList<FareSummary>()
                    val fareSummaryArray = details.getJSONArray("fare_summary")
                    for (i in 0 until fareSummaryArray.length()) {
                        val model = FareSummary()
                        model.title = fareSummaryArray.getJSONObject(i).getString("title")
                        model.value = fareSummaryArray.getJSONObject(i).getString("value")
                        fareSummaryList.add(model)
                    }
                    val fareSummaryAdapter = FareSummaryAdapter(mContext!!, fareSummaryList, currencySymbol)
                    mFareSummaryList.adapter = fareSummaryAdapter

                    // The tip box and its apply button always share visibility, shown only when
                    // do_tipping is "1".
                    mTipEt.visibility = if (details.getString("do_tipping") == "1") VISIBLE else GONE
                    mApplyTipTv.visibility = mTipEt.visibility


                    // Equipment rows carry only a title, with value set to "". isExpanded makes
                    // the list measure all its rows at full height instead of scrolling inside the
                    // page. The equipment views are shown only for a non-empty array, and nothing
                    // hides them again.
                    val equimentList = ArrayList<Summary>()
                    val equimentArray = details.getJSONArray("special_equipment")
                    if (equimentArray.length() > 0) {
                        for (i in 0 until equimentArray.length()) {
                            val model = Summary()
                            model.title = equimentArray.getJSONObject(i).getString("title")
                            model.value = ""
                            equimentList.add(model)
                        }
                        val equimentAdapter = EquipmentAdapter(mContext!!, equimentList)
                        mEquimentList.adapter = equimentAdapter
                        mEquimentList.isExpanded = true
                        mEquimentList.visibility = VISIBLE
                        findViewById<CustomTextViewBold>(R.id.activity_trip_details_page_text_view_equiment_txt).visibility = VISIBLE

                        findViewById<View>(R.id.activity_trip_details_page_view_equiment).visibility = VISIBLE
                    }

                } else {
                    mTripTotalFareTv.visibility = GONE
                    mDropTimeTv.visibility = INVISIBLE
                    mDropAddressTv.visibility = GONE
                    mDropCv.visibility = GONE
                    mFareBreakUpHintTv.visibility = GONE
                    mTotalPriceHintTv.visibility = GONE
                    mTotalPriceTv.visibility = GONE
                    mFareSummaryList.visibility = GONE
                    mAddressLineView.visibility = GONE
                    mRideSummaryLineView.visibility = GONE
                    mFareSummaryLineView.visibility = GONE
                }


                // drop can arrive as an empty JSON array instead of an object, and the toString
                // comparison catches that. Because this runs after the status branch, a ride that
                // is not completed but has a drop object gets its drop card and address shown
                // again here.
                if (details.get("drop").toString() == "[]") {
                    mDropAddressTv.visibility = GONE
                } else {
                    mDropCv.visibility = VISIBLE
                    mDropAddressTv.visibility = VISIBLE
                    mDropAddressTv.text = details.getJSONObject("drop").getString("location")
                }

                // For the pre-delivery statuses the drop time holds the pickup date but stays
                // INVISIBLE, keeping its space; Reached shows the real drop date. Other statuses
                // keep whatever the branch above set.
                if (mRideStatus.equals("Booked", true) || mRideStatus.equals("Confirmed", true)|| mRideStatus.equals("Loaded", true)|| mRideStatus.equals("Onride", true)) {
                    mDropTimeTv.text = pickupDate
                    mDropTimeTv.visibility = INVISIBLE
                } else if (mRideStatus.equals("Reached", true)) {
                    mDropTimeTv.text = dropdate
                    mDropTimeTv.visibility = VISIBLE
                }

                // The fee shows whenever the string is non-empty and not exactly "0". For example
                // "0.00" with currency symbol "$" is shown as "$0.00", while "0" stays hidden.
                val cancelFee = details.getString("cancellation_fee")
                if (cancelFee.isNotEmpty() && details.getString("cancellation_fee") != "0") {
                    mCancellationFeeHintTv.visibility = VISIBLE
                    mCancellationFeeTv.visibility = VISIBLE
                    val currencyCode = details.getString("currency")
                    mCancellationFeeTv.text =
                            CurrencyCodeToSymbol.getCurrencySymbol(currencyCode) + details.getString("cancellation_fee")
                    mAddressLineView.visibility = VISIBLE
                    mDropTimeTv.text = pickupDate
                    mDropTimeTv.visibility = INVISIBLE
                }

                // This block has its own catch, so a missing cancellation_info array doesn't reach
                // the outer handler. A non-empty array replaces the fare breakup adapter with
                // cancellation rows, passes an empty currency symbol, and relabels the heading
                // with the ride_cancelled text.
                try {
                    val cancellation_info_List = ArrayList<FareSummary>()
                    val cancellation_info_Array = details.getJSONArray("cancellation_info")
                    if (cancellation_info_Array.length() > 0) {
                        for (i in 0 until cancellation_info_Array.length()) {
                            val model = FareSummary()
                            model.title = cancellation_info_Array.getJSONObject(i).getString("title")
                            model.value = cancellation_info_Array.getJSONObject(i).getString("value")
                            cancellation_info_List.add(model)
                        }
                        val cancelInfo_Adapter = FareSummaryAdapter(mContext!!, cancellation_info_List, "")
                        mFareSummaryList.adapter = cancelInfo_Adapter

                        mFareSummaryList.visibility = VISIBLE
                        mFareBreakUpHintTv.visibility = VISIBLE
                        mFareBreakUpHintTv.text = getString(R.string.ride_cancelled)
                        mFareSummaryLineView.visibility = VISIBLE
                    }
                } catch (e: java.lang.Exception) { e.printStackTrace()
                }
            } else Toast.makeText(mContext, jsonResponse.getString("response"), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // Catches JSON errors from any step above; the views updated before the failure keep
            // their new state.
            e.printStackTrace()
            Log.e("trackpage error","2")

        }
    }

    /**
     * Hidden views get listeners too; they can only be tapped once the parser makes them visible.
     */
    private fun initializeOnClick() {
        mBackLay.setOnClickListener(this@TripDetailsPage)
        mMailInvoiceTv.setOnClickListener(this@TripDetailsPage)
        mReportIssuesTv.setOnClickListener(this@TripDetailsPage)
        mTrackTv.setOnClickListener(this@TripDetailsPage)
        mCancelTv.setOnClickListener(this@TripDetailsPage)
        mApplyTipTv.setOnClickListener(this@TripDetailsPage)
        mPopTv.setOnClickListener(this@TripDetailsPage)
        mPodTv.setOnClickListener(this@TripDetailsPage)
    }

    /**
     * Dispatches by view id; a null view or an id not listed here does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.activity_trip_details_book_now_page_layout_back -> {
                finish()
            }
            R.id.activity_trip_details_page_text_view_report_issues -> {
                reportIssue()
            }
            R.id.activity_trip_details_page_text_view_mail_invoice -> {
                showMailInvoiceAlert()
            }
            R.id.activity_trip_details_page_text_view_track -> {
                trackRide()
            }
            R.id.activity_trip_details_page_text_view_cancel -> {
                cancelTrip()
            }
            R.id.activity_trip_details_page_text_view_tip -> {
                // An empty field shows a prompt. Otherwise the text is parsed as an Int: "0" shows
                // the greater-than-zero toast, while "25" passes and addTipApi sends it as
                // tips_amount.
                if (mTipEt.text.isEmpty()) {
                    Toast.makeText(mContext, getString(R.string.kindly_enter_your_tips), Toast.LENGTH_SHORT).show()
                } else {
                    if (mTipEt.text.toString().toInt() < 1) {
                        Toast.makeText(mContext, getString(R.string.please_enter_a_amount_greater_than_0), Toast.LENGTH_SHORT).show()
                    } else {
                        addTip()
                    }
                }
            }
            R.id.activity_trip_details_page_text_view_pop ->{
                openProofPage(0)
            }
            R.id.activity_trip_details_page_text_view_pod ->{
                openProofPage(1)
            }

        }
    }

    /**
     * Mirrors getTripDetails: offline shows the alert and closes any loader left from an earlier
     * attempt.
     */
    private fun addTip() {
        if (FunUtils().isConnectedToInternet(mContext)) {
            addTipApi()
        } else {
            mLoader?.dismiss()
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    /**
     * Posts user_id, ride_id and the raw tip text. On status "1" it reloads the details, which
     * re-applies do_tipping and the fare views, and the server's "response" message is toasted
     * whatever the status.
     */
    private fun addTipApi() {
        mLoader?.show()
        val params = java.util.HashMap<String, String>()
        params["user_id"] = mSessionManager!!.getUserId()
        params["ride_id"] = mRideId
        params["tips_amount"] = mTipEt.text.toString()

        Log.e("addTipParams", params.toString())
        val retrofitInterface = RetrofitInstance.getInstance()
        apiCall = retrofitInterface.addTipApi(mSessionManager!!.getApiHeader(), params)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mLoader?.dismiss()
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val data = response.body()?.string()
                        Log.e("addTipResponse", data)
                        val jsonResponse = JSONObject(data)
                        if (jsonResponse.has("is_dead"))
                            FunUtils().sessionOutToast(mContext)
                        else {
                            if (jsonResponse.getString("status") == "1") {
                                getTripDetails()
                            }
                            Toast.makeText(mContext, jsonResponse.getString("response"), Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Log.e("addTipError", "" + t.localizedMessage.toString())
                // A retry goes back through addTip, which reads the tip field again, so the
                // field's current text is what gets sent.
                if (!call.isCanceled && mRetryCount-- > 0) {
                    addTip()
                } else {
                    mLoader?.dismiss()
                }
            }
        })
    }

    /**
     * Opens the cancel page for this ride with an empty ride_status extra.
     */
    private fun cancelTrip() {
        val intent = Intent(mContext, CancelTripPage::class.java)
        intent.putExtra("rideId", mRideId)
        intent.putExtra("ride_status", "")
        startActivity(intent)
    }

    /**
     * Builds a mail intent addressed to the session's "contactEmail". The rfc822 type together
     * with the chooser limits the offered apps to those that handle mail. An
     * ActivityNotFoundException shows the no-email-client toast; any other exception, such as a
     * null contact map, is caught by the outer handler and printed.
     */
    private fun reportIssue() {
        try {
            val user = mSessionManager?.getContactDetails()
            val email = user!!["contactEmail"]
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            intent.putExtra(Intent.EXTRA_SUBJECT, "")
            intent.putExtra(Intent.EXTRA_TEXT, "")
            intent.type = "message/rfc822"
            try {
                startActivity(Intent.createChooser(intent, "Send mail..."))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(
                        mContext,
                        getString(R.string.there_is_no_email_client_installed),
                        Toast.LENGTH_SHORT
                ).show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The dialog can't be dismissed by back or by touching outside, so only Cancel or a valid Send
     * closes it. The transparent window background lets the layout's own background shape show
     * through.
     */
    private fun showMailInvoiceAlert() {
        val mailInvoiceAlert = Dialog(mContext)
        mailInvoiceAlert.getWindow()
        mailInvoiceAlert.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mailInvoiceAlert.setContentView(R.layout.alert_mail_invoice)
        mailInvoiceAlert.setCanceledOnTouchOutside(false)
        mailInvoiceAlert.setCancelable(false)
        mailInvoiceAlert.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mailInvoiceAlert.show()

        val mailInvoiceEt = mailInvoiceAlert.findViewById<EditText>(R.id.mail_invoice_ET_email)
        val mailInvoiceSendTv = mailInvoiceAlert.findViewById<TextView>(R.id.mail_invoice_TV_send)
        val mailInvoiceCancelTv = mailInvoiceAlert.findViewById<TextView>(R.id.mail_invoice_TV_cancel)

        mailInvoiceCancelTv.text = getString(R.string.cancel)
        mailInvoiceSendTv.text = getString(R.string.send)

        // All three watcher callbacks are empty, so typing has no effect until Send is tapped.
        mailInvoiceEt.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })

        mailInvoiceCancelTv.setOnClickListener { mailInvoiceAlert.dismiss() }

        // An invalid address keeps the dialog open with a toast. When offline, the dialog also
        // stays open behind the no-internet alert. Only a valid address while online closes it and
        // sends the mail request.
        mailInvoiceSendTv.setOnClickListener {
            if (validateEmailId(mailInvoiceEt.text.toString())) {
                if (FunUtils().isConnectedToInternet(mContext)) {
                    mailInvoiceAlert.dismiss()
                    sendMailInvoice(mailInvoiceEt.text.toString())
                } else {
                    FunUtils().showNoInternetAlert(mContext)
                }
            } else {
                FunUtils().showToast(mContext, getString(R.string.please_enter_valid_email))
            }
        }
    }

    /**
     * Uses the platform's EMAIL_ADDRESS pattern and requires the whole string to match; an empty
     * string fails.
     */
    private fun validateEmailId(emailId: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(emailId).matches()
    }

    /**
     * Posts only email and ride_id, without user_id. Retries resend the same address, and the
     * server's "response" text is toasted on any status.
     */
    private fun sendMailInvoice(email: String) {
        mLoader?.show()
        val params = java.util.HashMap<String, String>()
        params["email"] = email
        params["ride_id"] = mRideId

        Log.e("sendMailInvoiceparams", params.toString())
        val retrofitInterface = RetrofitInstance.getInstance()
        apiCall = retrofitInterface.sendMailInvoiceApi(mSessionManager!!.getApiHeader(), params)
        apiCall?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    mLoader?.dismiss()
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val data = response.body()?.string()
                        Log.e("sendMailInvoiceres", data)
                        val jsonResponse = JSONObject(data)
                        if (jsonResponse.has("is_dead"))
                            FunUtils().sessionOutToast(applicationContext)
                        else {
                            Toast.makeText(mContext, jsonResponse.getString("response"), Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Log.e("sendMailInvoiceres", "" + t.localizedMessage)
                if (!call.isCanceled && mRetryCount-- > 0) {
                    sendMailInvoice(email)
                } else {
                    mLoader?.dismiss()
                }
            }
        })
    }


    /**
     * Opens live tracking for this ride, passing only the ride id.
     */
    private fun trackRide() {
        val intent = Intent(mContext, TrackingPage::class.java)
        intent.putExtra("rideId", mRideId)
        startActivity(intent)
    }

    // Opens the proof of pickup (0) or proof of delivery (1) page
    private fun openProofPage(status: Int) {
        // The status goes out as the string "0" or "1". Both proof lists and both signatures are
        // always sent, whichever proof was tapped.
        val intent = Intent(mContext, POPanddPODPage::class.java)
        intent.putExtra("rideId", mRideId)
        intent.putExtra("status", "" + status)
        intent.putStringArrayListExtra("pickup_arrayvalue", tripproofofpickupArr)
        intent.putStringArrayListExtra("drop_arrayvalue", tripproofofdeliveryArr)
        intent.putExtra("pickup_sign",proofofpickupsign)
        intent.putExtra("drop_sign",proofofdropsign)
        startActivity(intent)
    }

    /**
     * Cancelling marks the call as canceled, so its onFailure skips the retry; the loader is
     * dismissed so the dialog doesn't outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(apiCall!=null){
            apiCall!!.cancel()
        }
        mLoader?.dismiss()
    }
}
