/*
 * Lists the user's saved payment methods and lets them add a card or a Braintree drop-in method,
 * delete one, or pick one as their default or for a ride. The list is read from Realm through
 * PaymentMethodsRealmController. When Realm is empty, the activity starts ApiHitIntentService with
 * "payment_list_api" and reloads from Realm once an IntentServiceResult arrives on EventBus.
 * Delete and update requests take the same service-and-EventBus path, routed by apiName in
 * paymentTypeApiResult, while the Braintree account check and nonce upload use Retrofit callbacks
 * directly. Two bottom sheets carry the choices: one offers card versus the drop-in flow, the
 * other confirms a tapped method.
 */
package com.ellavel.user.booking.paymentmethod.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.braintreepayments.api.dropin.DropInRequest
import com.braintreepayments.api.dropin.DropInResult
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ellavel.realmdb.PaymentMethodsRealmController
import com.ellavel.realmdb.realmodel.PaymentMethodsRealmModel
import com.ellavel.user.R
import com.ellavel.user.Utils.AppUtils
import com.ellavel.user.Utils.showToast
import com.ellavel.user.booking.paymentmethod.adapter.SavedCardsRecyclerAdapter
import com.ellavel.user.booking.paymentmethod.interfaces.SavedCardSelectOnClickListener
import com.ellavel.user.booking.paymentmethod.model.SavedCardsModel
import com.ellavel.user.booking.rating.RatingPage
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.network.ApiHitIntentService
import com.ellavel.user.network.eventbus.IntentServiceResult
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager

import io.realm.Realm
import io.realm.RealmResults

import kotlinx.android.synthetic.main.activity_payment_methods.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentMethodsActivity : AppCompatActivity(), SavedCardSelectOnClickListener {

    /**
     * Request code for AddNewCardActivity; onActivityResult matches it to refresh the list after a
     * card is added.
     */
    private val RESULT_ADD_CARDS = 1000
    /**
     * Request code for the drop-in activity; onActivityResult matches it to read the DropInResult
     * nonce.
     */
    private val mBrainTreePaymentActivityResultCode = 100

    private lateinit var mContext: Activity
    private var mSessionManager: SessionManager? = null
    private var mHandler: Handler? = null
    private var mRunnable: Runnable? = null
    /**
     * Progress dialog built in initialize; onKeyDown dereferences it with !!, so initialize must
     * have run before any key event is handled.
     */
    private var mLoader: Dialog? = null

    private var avdProgress: AnimatedVectorDrawableCompat? = null
    /**
     * Sheet that offers the card versus drop-in choice; it is opened and closed only by toggling
     * its state in bottomSheetBehaviorAlert().
     */
    private var bottomSheetBehaviorAlert: BottomSheetBehavior<ConstraintLayout>? = null

    private var mCloseBgViewAlert: View? = null

    private var mTvAlertTitle: TextView? = null
    private var mTvAlertMessage: TextView? = null
    private var mTvAlertPaypal: TextView? = null
    private var mTvAlertCard: TextView? = null

    /**
     * Sheet that asks the user to confirm the tapped method; its OK button sends the update
     * request.
     */
    private var bottomSheetBehaviorAlertSingle: BottomSheetBehavior<ConstraintLayout>? = null

    private var mCloseBgViewAlertSingle: View? = null

    private var mTvAlertSingleTitle: TextView? = null
    private var mTvAlertSingleMessage: TextView? = null
    private var mTvAlertSingleOkay: TextView? = null

    private var paymentMethodName = ""
    private var paymentMethodCode = ""
    private var paymentType = ""

    /**
     * Hold the card_id and type of the last tapped row; the confirm sheet's OK button sends them,
     * and both update parsers write selectedPaymentMethodCode back to Realm.
     */
    private var selectedPaymentMethodType = ""
    private var selectedPaymentMethodCode = ""

    private var paymentMethodImage = ""

    private var selectedCardId = ""
    private var selectedCardType = ""
    private var selectedCardNumber = ""

    private var card_payment_method_type = ""
    private var card_payment_method_code = ""
    private var card_payment_method_is_default = ""
    private var selected_category_id = ""

    /**
     * The adapter receives this same list instance, so loadSavedCardsFromDB clears and refills it
     * in place; assigning a new list would leave the adapter showing the old one.
     */
    private var saved_cards_array: ArrayList<SavedCardsModel>? = null
    lateinit var savedCardsModel: SavedCardsModel
    private var savedCardsRecyclerAdapter: SavedCardsRecyclerAdapter? = null

    private var isCardAvail = false

    /**
     * From the "intent_from_page" extra. "1" makes the confirm button update the default method
     * and "2" makes it update the ride's method; any other value only closes the sheet.
     */
    private var mIntenFromPage = ""

    private var isAddCard = false

    private var mRideId = ""

    private var mBrainTreeNonce = ""

    /**
     * True only when the "from_page" extra equals "menu"; it is passed to the adapter when the
     * list is built.
     */
    private var isDeletPaymentMethodToShow = true

    /**
     * Retry budget for connectBrainTreeApi, copied from the session on each response and
     * decremented on each failure. It starts at 0, so a failure before any response has arrived
     * just stops the loader.
     */
    private var mRetryCount = 0

    var realmController: PaymentMethodsRealmController? = null

    var realm: Realm? = null

    override fun onRestart() {
        super.onRestart()
    }

    override fun onPause() {
        super.onPause()
        // The EventBus subscriber is registered only between onResume and onPause, so service
        // results are handled only while the screen is resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Closes the Realm held through the controller when the activity is destroyed.
        if (realm != null) {
            realmController?.close()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_methods)
        mContext = this
        // Intent extras are read before initialize because the adapter built there needs
        // isDeletPaymentMethodToShow.
        getIntentValues()
        initialize()
        initBottomSheetAlert()
        initBottomSheetAlertSingle()
    }

    private fun getIntentValues() {
        mIntenFromPage = intent.getStringExtra("intent_from_page")
        mRideId = intent.getStringExtra("ride_id")
        // Kotlin's nullable equals returns false for a missing extra, so delete buttons are hidden
        // unless "from_page" is exactly "menu".
        if (intent.getStringExtra("from_page").equals("menu")) {
            isDeletPaymentMethodToShow = true
        } else {
            isDeletPaymentMethodToShow = false
        }
    }

    /**
     * Back only dismisses the loader while it is showing, and finishes the screen otherwise; both
     * cases consume the key by returning true.
     */
    public override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> if (!mLoader!!.isShowing) {
                finish()
            } else {
                stopLoader()
            }
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    /**
     * The order matters. The loader and session come first because later steps use them, and
     * saved_cards_array must exist before setSavedCardsRecyclerAdapter passes it with !!. Cached
     * Realm rows are then shown without a network call; only an empty store triggers the list
     * request with the loader up.
     */
    fun initialize() {

        mLoader = Loader(mContext).create()

        mSessionManager = SessionManager(mContext)

        if (mHandler == null)
            mHandler = Handler()

        saved_cards_array = ArrayList<SavedCardsModel>()
        savedCardsModel = SavedCardsModel()
        realmController = PaymentMethodsRealmController()
        realm = realmController?.realm

        addCardGroupOnClick()
        setSavedCardsRecyclerAdapter()

        // Both checks must pass: the store reports payment methods and the count is above 0.
        // Otherwise the list comes from the server.
        if (realmController?.hasPaymentMethods()!! && realmController!!.getPaymentMethodscount() > 0) {

            loadSavedCardsFromDB(realmController?.paymentMethods)
        } else {
            startLoader()
            startServicePaymentType()
        }
    }

    /**
     * Deletes only while more than one method is listed, so a single remaining method can't be
     * removed and the tap does nothing. For example, with two rows where row 1 has type "card",
     * the call becomes payment_delete_api with deleted_id set to that row's card_id; type "paypal"
     * uses the separate API name.
     */
    override fun onCardDelteItemClickListener(position: Int) {

        val payment_type = saved_cards_array!![position].type!!
        val payment_code = saved_cards_array!![position].card_id!!

        if (saved_cards_array!!.size > 1) {
            if (payment_type.equals("paypal")) {
                startServicePaymentTypePaypalDelete(payment_code)
            } else {
                startServicePaymentTypeDelete(payment_code)
            }
        }
    }

    /**
     * Tapping a row only records its code and type and toggles the confirm sheet; no request is
     * sent until OK is pressed.
     */
    override fun onSavedCardsItemClickListener(position: Int) {


        selectedPaymentMethodCode = saved_cards_array!![position].card_id!!
        selectedPaymentMethodType = saved_cards_array!![position].type!!
        bottomSheetBehaviorAlertSingle()
    }

    /**
     * Runs on the main thread and dispatches on apiName. A resultValue of "failed" means the call
     * failed; any other value is the raw JSON body, except for the list API, whose data is read
     * back from Realm.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paymentTypeApiResult(intentServiceResult: IntentServiceResult) {

        val resultValue = intentServiceResult.resultValue


        val apiName = intentServiceResult.apiName


        if (apiName.equals("payment_list_api")) {

            // The list request's loader is stopped here. The update and delete calls stop theirs
            // in their parsers.
            stopLoader()
            if (resultValue == "failed") {
                val mApiFailedLabel = getString(R.string.api_failure_toast_label)
                showToast(mApiFailedLabel)
            } else {
                // The list is reread from Realm rather than parsed from resultValue, so it shows
                // whatever the store holds after the call. An empty store switches to the no-cards
                // view (mode 2).
                if (realmController?.hasPaymentMethods()!! && realmController!!.getPaymentMethodscount() > 0) {
                    loadSavedCardsFromDB(realmController?.paymentMethods)
                } else {
                    savedCardsInfoHide(2)
                }
            }
        } else if (apiName.equals("update_payment_type_api")) {

            if (resultValue == "failed") {
                val mApiFailedLabel = getString(R.string.api_failure_toast_label)
                showToast(mApiFailedLabel)
            } else {
                updatePaymentApiParser(resultValue)
            }
        } else if (apiName.equals("payment_delete_api")) {

            if (resultValue == "failed") {
                val mApiFailedLabel = getString(R.string.api_failure_toast_label)
                showToast(mApiFailedLabel)
            } else {
                deletePaymentMethodApiParser(resultValue)
            }
        } else if (apiName.equals("payment_Paypal_delete_api")) {

            if (resultValue == "failed") {
                val mApiFailedLabel = getString(R.string.api_failure_toast_label)
                showToast(mApiFailedLabel)
            } else {
                deletePaymentMethodApiParser(resultValue)
            }
        } else if (apiName.equals("update_payment_trip_api")) {

            if (resultValue == "failed") {
                val mApiFailedLabel = getString(R.string.api_failure_toast_label)
                showToast(mApiFailedLabel)
            } else {
                updatePaymentTripApiParser(resultValue)
            }
        }
    }

    /**
     * Status "1" shows the server text and requests the list again, which reloads the rows from
     * Realm through paymentTypeApiResult. Status "0" only shows the text, and any other status
     * does nothing.
     */
    private fun deletePaymentMethodApiParser(response: String) {

        val mainObj = JSONObject(response)

        stopLoader()

        try {
            val status = mainObj.getString("status")
            if (status.equals("1")) {

                val message = mainObj.getString("response")
                showToast(message)
                startServicePaymentType()
            } else if (status.equals("0")) {
                val message = mainObj.getString("response")
                showToast(message)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * On status "1", the selected flag is cleared in Realm before selectedPaymentMethodCode is
     * marked; the screen then finishes right after the list request starts. Success reads the
     * "message" key while failure reads "response".
     */
    private fun updatePaymentApiParser(response: String) {
        val mainObj = JSONObject(response)

        stopLoader()

        try {
            val status = mainObj.getString("status")
            if (status.equals("1")) {
                realmController?.clearPaymentIsSelected()
                realmController?.updatePaymentMethods(selectedPaymentMethodCode)
                val message = mainObj.getString("message")
                showToast(message)
                startServicePaymentType()
                finish()
            } else if (status.equals("0")) {
                val message = mainObj.getString("response")
                showToast(message)
            }

        } catch (e: Exception) {
            isAddCard = false
        }

    }

    /**
     * Closes the screen on both statuses. Status "1" marks the method in Realm and opens
     * RatingPage with the stored ride id under "rideId"; status "0" shows the server text first.
     */
    private fun updatePaymentTripApiParser(response: String) {
        val mainObj = JSONObject(response)

        stopLoader()

        try {
            val status = mainObj.getString("status")
            if (status.equals("1")) {
                realmController?.clearPaymentIsSelected()
                realmController?.updatePaymentMethods(selectedPaymentMethodCode)

                val intent = Intent(mContext, RatingPage::class.java)
                intent.putExtra("rideId", mRideId)
                startActivity(intent)
                finish()
            } else if (status.equals("0")) {
                val message = mainObj.getString("response")
                showToast(message)
                finish()
            }

        } catch (e: Exception) {
            isAddCard = false
        }

    }

    /**
     * Copies each Realm row field by field into a SavedCardsModel, keeping the result order. Every
     * caller checks hasPaymentMethods and a count above 0 first, so the !! on the results holds.
     */
    private fun loadSavedCardsFromDB(payment_realm_result: RealmResults<PaymentMethodsRealmModel>?) {

        saved_cards_array?.clear()

        for (i in payment_realm_result!!.indices) {

            if (saved_cards_array != null) {

                saved_cards_array?.add(SavedCardsModel(
                        payment_realm_result[i]?.card_id,
                        payment_realm_result[i]?.card_number,
                        payment_realm_result[i]?.card_type,
                        payment_realm_result[i]?.image,
                        payment_realm_result[i]?.is_default,
                        payment_realm_result[i]?.type))
            }
        }

        savedCardsInfoHide(1)                                      //show saved cards

        /*----------------Notify Payment Methods data----------------*/
        savedCardsRecyclerAdapter?.notifyDataSetChanged()
    }

    /**
     * The annotation silences lint about the orientation constant, which is taken from
     * OrientationHelper rather than LinearLayoutManager.
     */
    @SuppressLint("WrongConstant")
    private fun setSavedCardsRecyclerAdapter() {
        val mLayoutManager = LinearLayoutManager(applicationContext)
        mLayoutManager.orientation = OrientationHelper.VERTICAL
        saved_cards_rv.layoutManager = mLayoutManager

        // The activity is passed both as context and as the SavedCardSelectOnClickListener that
        // receives row and delete taps.
        savedCardsRecyclerAdapter = SavedCardsRecyclerAdapter(this, saved_cards_array!!, isDeletPaymentMethodToShow, this)
        saved_cards_rv.adapter = savedCardsRecyclerAdapter
    }

    /**
     * Mode 1 shows the list, mode 2 shows the no-cards message, and mode 3 hides the list, the add
     * group and the message. Both keep the add group visible in modes 1 and 2, and any other value
     * changes nothing. This class calls it only with 1 and 2.
     */
    private fun savedCardsInfoHide(from: Int) {
        if (from == 1) {
            saved_cards_label.visibility = View.VISIBLE
            saved_cards_rv.visibility = View.VISIBLE
            add_card_group.visibility = View.VISIBLE
            tv_no_cards_alert.visibility = View.GONE
            add_card_label_tv.text = getString(R.string.add_payment)
        } else if (from == 2) {
            saved_cards_label.visibility = View.GONE
            saved_cards_rv.visibility = View.GONE
            add_card_group.visibility = View.VISIBLE
            tv_no_cards_alert.visibility = View.VISIBLE
            add_card_label_tv.text = getString(R.string.add_payment)
        } else if (from == 3) {
            saved_cards_label.visibility = View.GONE
            saved_cards_rv.visibility = View.GONE
            add_card_group.visibility = View.GONE
            tv_no_cards_alert.visibility = View.GONE
        }
    }

    fun closeOnClick(view: View) {
        this.finish()
    }

    /**
     * A ConstraintLayout Group does not receive clicks itself, so the same listener is set on each
     * view it references.
     */
    fun addCardGroupOnClick() {

        val group_ids = add_card_group.referencedIds

        for (id in group_ids) {

            findViewById<View>(id).setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {

                    // Both availability flags must exist in the session map, because of the !!.
                    // Both "1" opens the chooser sheet, card only opens AddNewCardActivity, and
                    // PayPal only goes straight to the Braintree check. Any other combination,
                    // such as both "0", does nothing.
                    val mIsCard = mSessionManager!!.paymentMethodsAvail[mSessionManager!!.KEY_CARD]!!
                    val mIsPaypal = mSessionManager!!.paymentMethodsAvail[mSessionManager!!.KEY_PAYPAL]!!

                    if (mIsCard.equals("1") && mIsPaypal.equals("1")) {
                        bottomSheetBehaviorAlert()
                    } else if (mIsCard.equals("1") && mIsPaypal.equals("0")) {
                        val i = Intent(this@PaymentMethodsActivity, AddNewCardActivity::class.java)
                        startActivityForResult(i, RESULT_ADD_CARDS)
                    } else if (mIsCard.equals("0") && mIsPaypal.equals("1")) {
                        checkBrainTreeAccount()
                    }
                }
            })
        }
    }

    /*----------------API call for getting Payment Type----------------*/
    fun startServicePaymentType() {

        // When offline, this only stops the loader and shows no message. The delete and update
        // starters below instead skip both the loader and the request.
        if (AppUtils.isConnectedToInternet(mContext)) {
            val paymentTypeIntent = Intent(applicationContext, ApiHitIntentService::class.java)
            paymentTypeIntent.putExtra("api_name", "payment_list_api")
            startService(paymentTypeIntent)
        } else stopLoader()
    }

    /*----------------API for deleting Payment Method----------------*/
    fun startServicePaymentTypeDelete(deleted_payment_method_code: String) {

        if (AppUtils.isConnectedToInternet(mContext)) {
            startLoader()
            val paymentTypeIntent = Intent(applicationContext, ApiHitIntentService::class.java)
            paymentTypeIntent.putExtra("api_name", "payment_delete_api")
            paymentTypeIntent.putExtra("deleted_id", deleted_payment_method_code)
            startService(paymentTypeIntent)
        }
    }

    /*----------------API for deleting PayPal Payment Method----------------*/
    fun startServicePaymentTypePaypalDelete(deleted_payment_method_code: String) {

        if (AppUtils.isConnectedToInternet(mContext)) {
            startLoader()
            val paymentTypeIntent = Intent(applicationContext, ApiHitIntentService::class.java)
            paymentTypeIntent.putExtra("api_name", "payment_Paypal_delete_api")
            paymentTypeIntent.putExtra("deleted_id", deleted_payment_method_code)
            startService(paymentTypeIntent)
        }
    }

    /*----------------API call for updating default Payment Type----------------*/
    fun startServiceUpdatePaymentType(type: String, payment_code: String) {

        if (AppUtils.isConnectedToInternet(mContext)) {
            startLoader()
            val paymentTypeIntent = Intent(applicationContext, ApiHitIntentService::class.java)
            paymentTypeIntent.putExtra("api_name", "update_payment_type_api")
            paymentTypeIntent.putExtra("type", type)
            paymentTypeIntent.putExtra("payment_code", payment_code)
            startService(paymentTypeIntent)
        }
    }

    /*----------------API call for updating the trip's Payment Type----------------*/
    fun startServiceUpdatePaymentTrip(type: String, payment_code: String) {

        if (AppUtils.isConnectedToInternet(mContext)) {
            startLoader()
            val paymentTypeIntent = Intent(applicationContext, ApiHitIntentService::class.java)
            paymentTypeIntent.putExtra("api_name", "update_payment_trip_api")
            paymentTypeIntent.putExtra("type", type)
            // Unlike the default update, the trip update also sends mRideId so the server knows
            // which ride to change.
            paymentTypeIntent.putExtra("ride_id", mRideId)
            paymentTypeIntent.putExtra("payment_code", payment_code)
            startService(paymentTypeIntent)
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled card screen or drop-in leaves the list unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == RESULT_ADD_CARDS) {


                // Either branch requests the list again; when Realm already has rows they are
                // shown at once while the request runs.
                if (realmController?.hasPaymentMethods()!! && realmController!!.getPaymentMethodscount() > 0) {
                    loadSavedCardsFromDB(realmController?.paymentMethods)
                    startServicePaymentType()
                } else {
                    startServicePaymentType()
                }
            } else if (requestCode == mBrainTreePaymentActivityResultCode) {
                // A successful drop-in must carry a DropInResult with a nonce, because of the !!;
                // the nonce is then sent to the server through connectBrainTree.
                val result = data!!.getParcelableExtra<DropInResult>(DropInResult.EXTRA_DROP_IN_RESULT)
                val nonce = result.paymentMethodNonce!!.nonce
                print("nonce value")
                connectBrainTree(nonce)
            } else {
                val error = data!!.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR") as Exception
            }
        }
    }

    /**
     * When offline this shows the no-internet alert and does not start the loader.
     */
    private fun connectBrainTree(nonce: String) {
        if (FunUtils().isConnectedToInternet(mContext)) {
            connectBrainTreeApi(nonce)
        } else {
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    /**
     * Posts user_id and the nonce with the session's API header through Retrofit. The loader
     * started here is stopped at the top of onResponse, or in onFailure once retries run out.
     */
    private fun connectBrainTreeApi(nonce: String) {

        startLoader()

        val mParams = HashMap<String, String>()
        mParams.put("user_id", mSessionManager!!.getUserId())
        mParams.put("payment_method_nonce", nonce)

        Log.e("connectBrainTreeParams", mParams.keys.toString())

        val mRetroInterface = RetrofitInstance.getInstance()
        val connectBrainTreeApi = mRetroInterface.connectBrainTreeApi(mSessionManager!!.getApiHeader(), mParams)

        if (connectBrainTreeApi != null) {
            connectBrainTreeApi.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        stopLoader()
                        mRetryCount = mSessionManager!!.getRetryCount()

                        if (response.isSuccessful && response.body() != null) {

                            // An OkHttp body can be read only once, so it is read into mResponse
                            // and all later parsing uses that string.
                            val mResponse = if (response.body() != null) response.body()!!.string() else null
                            Log.e("connectBrainTreeRes", mResponse)
                            val mainObj = JSONObject(mResponse)

                            // A response that contains "is_dead" is checked before status and
                            // shows the session-out toast. Status "1" refreshes the list through
                            // the service, and any other status shows the server's "response"
                            // text.
                            if (JSONObject(mResponse!!).has("is_dead")) {
                                FunUtils().sessionOutToast(applicationContext)
                            } else if (mainObj.getString("status").equals("1")) {
                                startServicePaymentType()
                            } else {
                                Toast.makeText(mContext, mainObj.getString("response"), Toast.LENGTH_SHORT).show()
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e("connectBrainTreeRes", "" + t.localizedMessage)

                    // Post-decrement means a budget of 2 gives two retries: 2>0 retries with 1
                    // left, 1>0 retries with 0 left, and then 0>0 stops the loader. Each retry
                    // starts the loader again, which is harmless because it is already showing.
                    if (mRetryCount-- > 0) {
                        connectBrainTree(nonce)
                    } else {
                        stopLoader()
                    }
                }
            })
        }
    }

    /**
     * Null-safe, so calls before initialize builds the dialog do nothing.
     */
    fun stopLoader() {
        mLoader?.dismiss()
    }

    fun startLoader() {
        mLoader?.show()
    }

    /**
     * Both sheets reuse the ids close_bg_view, tv_alert_okay and tv_alert_title, so views are
     * found inside this sheet's root rather than the activity. The okay button serves as "card"
     * and the cancel button as PayPal.
     */
    private fun initBottomSheetAlert() {
        val alert_bottom_sheet = findViewById<ConstraintLayout>(R.id.alert_bottom_sheet_layout)
        bottomSheetBehaviorAlert = BottomSheetBehavior.from(alert_bottom_sheet)

        mCloseBgViewAlert = alert_bottom_sheet.findViewById(R.id.close_bg_view)

        mTvAlertCard = alert_bottom_sheet.findViewById(R.id.tv_alert_okay)
        mTvAlertPaypal = alert_bottom_sheet.findViewById(R.id.tv_alert_cancel)
        mTvAlertTitle = alert_bottom_sheet.findViewById(R.id.tv_alert_title)
        mTvAlertMessage = alert_bottom_sheet.findViewById(R.id.tv_alert_message)

        mTvAlertTitle?.setText(getString(R.string.pay_ment))
        mTvAlertMessage?.setText(getString(R.string.alert_notes_payment))
        mTvAlertPaypal?.setText(getString(R.string.pay_pal))
        mTvAlertCard?.setText(getString(R.string.card))

        mCloseBgViewAlert?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeBottomSheetAlert()
            }
        })


        mTvAlertPaypal?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeBottomSheetAlert()
                checkBrainTreeAccount()
            }
        })

        mTvAlertCard?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeBottomSheetAlert()
                val i = Intent(this@PaymentMethodsActivity, AddNewCardActivity::class.java)
                startActivityForResult(i, RESULT_ADD_CARDS)
            }
        })

        // A drag is forced back to expanded, so the sheet can't be swiped away and closes only
        // through the buttons or the background view. The background view is visible only while
        // the sheet is expanded.
        bottomSheetBehaviorAlert?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> bottomSheetBehaviorAlert?.state = BottomSheetBehavior.STATE_EXPANDED
                    BottomSheetBehavior.STATE_EXPANDED -> mCloseBgViewAlert?.visibility = View.VISIBLE
                    BottomSheetBehavior.STATE_COLLAPSED -> mCloseBgViewAlert?.visibility = View.GONE
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
    }

    /**
     * A toggle: it collapses the sheet when expanded and expands it in any other state.
     */
    private fun bottomSheetBehaviorAlert() {
        if (bottomSheetBehaviorAlert != null && bottomSheetBehaviorAlert!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehaviorAlert?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            bottomSheetBehaviorAlert?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Relies on the toggle, so it closes the sheet only when the sheet is expanded; calling it
     * while collapsed would open the sheet.
     */
    fun closeBottomSheetAlert() {
        mCloseBgViewAlert?.visibility = View.GONE
        bottomSheetBehaviorAlert()
    }

    /**
     * This sheet uses the same child ids as the chooser sheet, so lookups stay scoped to its own
     * root.
     */
    private fun initBottomSheetAlertSingle() {
        val alert_bottom_sheet = findViewById<ConstraintLayout>(R.id.alert_single_bottom_sheet_layout)
        bottomSheetBehaviorAlertSingle = BottomSheetBehavior.from(alert_bottom_sheet)

        mCloseBgViewAlertSingle = alert_bottom_sheet.findViewById(R.id.close_bg_view)

        mTvAlertSingleOkay = alert_bottom_sheet.findViewById(R.id.tv_alert_okay)

        mTvAlertSingleTitle = alert_bottom_sheet.findViewById(R.id.tv_alert_title)
        mTvAlertSingleMessage = alert_bottom_sheet.findViewById(R.id.tv_alert_message)

        mTvAlertSingleTitle?.setText(getString(R.string.app_name))
        mTvAlertSingleMessage?.setText(getString(R.string.make_default_payment))
        mTvAlertSingleOkay?.setText(getString(R.string.ok))

        mCloseBgViewAlertSingle?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeBottomSheetAlertSingle()
            }
        })

        mTvAlertSingleOkay?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeBottomSheetAlertSingle()
                // Uses the code and type stored by the last row tap. For "2", the request also
                // carries mRideId.
                if (mIntenFromPage.equals("1")) {
                    startServiceUpdatePaymentType(selectedPaymentMethodType, selectedPaymentMethodCode)
                } else if (mIntenFromPage.equals("2")) {
                    startServiceUpdatePaymentTrip(selectedPaymentMethodType, selectedPaymentMethodCode)
                }
            }
        })

        // Same locking as the chooser sheet: a drag snaps back to expanded, and the background
        // view tracks the expanded state.
        bottomSheetBehaviorAlertSingle?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> bottomSheetBehaviorAlertSingle?.state = BottomSheetBehavior.STATE_EXPANDED
                    BottomSheetBehavior.STATE_EXPANDED -> mCloseBgViewAlertSingle?.visibility = View.VISIBLE
                    BottomSheetBehavior.STATE_COLLAPSED -> mCloseBgViewAlertSingle?.visibility = View.GONE
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
    }

    private fun bottomSheetBehaviorAlertSingle() {
        if (bottomSheetBehaviorAlertSingle != null && bottomSheetBehaviorAlertSingle!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehaviorAlertSingle?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            bottomSheetBehaviorAlertSingle?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    fun closeBottomSheetAlertSingle() {
        mCloseBgViewAlertSingle?.visibility = View.GONE
        bottomSheetBehaviorAlertSingle()
    }

    /**
     * When offline this shows the no-internet alert; otherwise the account check fetches a client
     * token for the drop-in.
     */
    private fun checkBrainTreeAccount() {
        if (FunUtils().isConnectedToInternet(mContext)) {
            checkBrainTreeAccountApi()
        } else {
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    /**
     * The counter is a local captured by this request's callbacks, separate from the field used by
     * connectBrainTreeApi. Each retry through checkBrainTreeAccount starts a new request whose
     * counter begins at 0.
     */
    private fun checkBrainTreeAccountApi() {
        // Retry counter local to this request
        var mRetryCount = 0

        startLoader()

        val mParams = HashMap<String, String>()
        mParams.put("user_id", mSessionManager!!.getUserId())

        Log.e("checkBrainTreeAccParams", mParams.toString())

        val mRetroInterface = RetrofitInstance.getInstance()
        val checkBrainTreeAccountApi = mRetroInterface.checkBrainTreeAccountApi(mSessionManager!!.getApiHeader(), mParams)

        if (checkBrainTreeAccountApi != null) {
            checkBrainTreeAccountApi.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        stopLoader()
                        mRetryCount = mSessionManager!!.getRetryCount()

                        if (response.isSuccessful && response.body() != null) {
                            val mResponse = if (response.body() != null) response.body()!!.string() else null
                            Log.e("checkBrainTreeAccRes", mResponse)

                            // A session marked "is_dead" shows the session-out toast; otherwise
                            // the body is parsed for the client token.
                            if (JSONObject(mResponse!!).has("is_dead")) {
                                FunUtils().sessionOutToast(applicationContext)
                            } else {
                                parseCheckBrainTreeAccount(mResponse)
                            }


                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e("checkBrainTreeAccRes", "" + t.localizedMessage)

                    if (mRetryCount-- > 0) {
                        checkBrainTreeAccount()
                    } else {
                        stopLoader()
                    }
                }
            })
        }

    }

    /**
     * A missing "client_token" key throws inside the try and is only logged. The loader is already
     * stopped, so the screen simply stays as it was.
     */
    private fun parseCheckBrainTreeAccount(responseStr: String?) {
        try {
            val mainObj = JSONObject(responseStr)
            val clientToken = mainObj.getString("client_token")
            setUpBrainTree(clientToken)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A modal confirmation that can't be cancelled by touch or back. Yes launches the drop-in with
     * the given token, and No only dismisses the dialog.
     */
    private fun showAddBrainTreePaymentAlert(clientToken: String) {
        val dialog = Dialog(mContext)
        dialog.window
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.alert_common)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val mIvAlertIcon = dialog.findViewById<ImageView>(R.id.alert_common_image_view_icon)
        val mTvAlertTitle = dialog.findViewById<TextView>(R.id.alert_common_text_view_title)
        val mTvAlertMessage = dialog.findViewById<TextView>(R.id.alert_common_text_view_message)

        val mTvAlertYesBtn = dialog.findViewById<TextView>(R.id.alert_common_text_view_yes)
        val mTvAlertNoBtn = dialog.findViewById<TextView>(R.id.alert_common_text_view_no)

        mTvAlertNoBtn.visibility = View.VISIBLE

        mIvAlertIcon.setImageResource(R.drawable.ic_exclamatory)
        mTvAlertTitle.text = getString(R.string.app_name)
        mTvAlertMessage.text = getString(R.string.payment_notes)
        mTvAlertYesBtn.text = getString(R.string.yes)
        mTvAlertNoBtn.text = getString(R.string.no)

        mTvAlertYesBtn.setOnClickListener {
            setUpBrainTree(clientToken)
            dialog.dismiss()
        }

        mTvAlertNoBtn.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * A null or empty token does nothing. Otherwise the drop-in starts under
     * mBrainTreePaymentActivityResultCode, and its nonce comes back through onActivityResult into
     * connectBrainTree; exceptions while building the intent are caught and logged.
     */
    private fun setUpBrainTree(clientToken: String?) {
        if (clientToken!=null && clientToken.length!=0){
            try {
                val dropInRequest = DropInRequest()
                        .clientToken(clientToken)
                startActivityForResult(dropInRequest.getIntent(mContext), mBrainTreePaymentActivityResultCode)
            }catch (e:Exception){
                e.printStackTrace()
            }

        }
    }
}
