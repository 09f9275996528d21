/*
 * Collects a card number, expiry date and CVV, checks them in order, serialises them with Gson
 * into a JSON string and passes it to ApiHitIntentService as the "payment_card_add_api" request.
 * The reply comes back over EventBus to ApiResult on the main thread, which shows a toast on
 * "failed" or hands the body to paymentAddCardApiParser. On status "1" the parser replaces every
 * stored payment method in Realm with the returned list, saves the default method in
 * SessionManager and expands a bottom-sheet alert. The alert's OK button returns RESULT_OK and
 * finishes. EventBus registration runs from onResume to onPause, so replies are only received here
 * while the screen is in the foreground.
 */
package com.ellavel.user.booking.paymentmethod.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.ellavel.realmdb.PaymentMethodsRealmController
import com.ellavel.user.R
import com.ellavel.user.Utils.AppUtils
import com.ellavel.user.Utils.BottomSheetAlertTest
import com.ellavel.user.Utils.CardExpiryInputFilter
import com.ellavel.user.Utils.ConvertToBase64String
import com.ellavel.user.Utils.CreditCardFormattingTextWatcher
import com.ellavel.user.Utils.CreditCardUtils
import com.ellavel.user.Utils.SnackFlashBar
import com.ellavel.user.Utils.showToast
import com.ellavel.user.booking.paymentmethod.model.SingleCardDetails
import com.ellavel.user.customwidgets.CustomEditTextMedium
import com.ellavel.user.extras.Loader
import com.ellavel.user.network.ApiHitIntentService
import com.ellavel.user.network.eventbus.IntentServiceResult
import com.ellavel.user.session.SessionManager

import io.realm.Realm

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class AddNewCardActivity : AppCompatActivity() {

    private var mCloseBgViewAlert : View? = null
    private var mTvAlertOkay : TextView? = null
    private var mTvAlertCancel : TextView? = null
    private var mTvAlertTitle : TextView? = null
    private var mTvAlertMessage : TextView? = null
    /**
     * Assigned to this in onCreate before initialization() runs; initialization dereferences it
     * with !!, so that order must be kept.
     */
    private var mContext: Activity? = null
    private var snackFlashBar: SnackFlashBar? = null
    private var mSessionManager: SessionManager?= null
    private var mLoader: Dialog? = null
    var realm: Realm?= null
    /**
     * Its realm instance is copied into the realm field during initialization().
     */
    var realmController: PaymentMethodsRealmController?= null
    private var mBottomSheetAlert: BottomSheetAlertTest? = null

    private var avdProgress: AnimatedVectorDrawableCompat? = null
    private var mRunnable: Runnable? = null
    private var mHandler: Handler? = null
    private var card_type_int: Int = 0
    private var card_image: Int? = null

    private var cardId: String = ""
    private var name: String = ""
    private var number: String = ""
    private var exp_month: String = ""
    private var exp_year: String = ""
    private var cvc: String = ""
    private var is_default: String = ""
    private var bottomSheetBehaviorAlert: BottomSheetBehavior<ConstraintLayout>? = null

    /**
     * Filled only by getIntentValues, and only when the launching intent carries
     * "payment_method_name".
     */
    private var payment_method_name: String = ""
    private var payment_method_code: String = ""
    private var payment_method_is_default: String = ""

    /**
     * setContentView must come first, because initBottomSheetAlertSingle and the listeners below
     * look views up by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_card)
        mContext = this
        initialization()
        initBottomSheetAlertSingle()
        // Every read of the number, in isValidate and addCardSumbit, strips spaces, so spacing
        // added for display does not reach validation or the request.
        findViewById<CustomEditTextMedium>(R.id.card_number_et).addTextChangedListener(CreditCardFormattingTextWatcher(findViewById<CustomEditTextMedium>(R.id.card_number_et)))

        // Assigning filters replaces any filters set in the layout, such as a maxLength, with
        // CardExpiryInputFilter alone.
        findViewById<CustomEditTextMedium>(R.id.expiry_date_et).filters = arrayOf<InputFilter>(CardExpiryInputFilter())
    }


    private fun getIntentValues() {
        if (intent.hasExtra("payment_method_name")) {
            // Once "payment_method_name" is present, the other two extras are required; a missing
            // one makes !! throw.
            payment_method_name = intent.getStringExtra("payment_method_name")!!
            payment_method_code = intent.getStringExtra("payment_method_code")!!
            payment_method_is_default = intent.getStringExtra("payment_method_is_default")!!
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the register call in onResume, so there is one registration per resume.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    private fun initialization() {
        // Every helper built here takes mContext, so this method must run only after mContext is
        // set.
        mSessionManager = SessionManager(mContext!!)
        realmController = PaymentMethodsRealmController()
        realm = realmController?.realm
        snackFlashBar = SnackFlashBar(mContext!!)
        mBottomSheetAlert = BottomSheetAlertTest(mContext!!)
        // Loader(...).create() yields the Dialog that startLoader and stopLoader show and dismiss.
        mLoader = Loader(mContext!!).create()
        if (mHandler == null)
            // Created on the main thread during onCreate, so the Handler is bound to the main
            // looper.
            mHandler = Handler()
    }



    /**
     * The signature takes a View so that a layout click attribute can call this method; nothing is
     * sent unless isValidate passes.
     */
    fun addCardSumbit(view: View) {
        AppUtils.hideKeyboard(mContext!!, view)
        if (isValidate()) {
            // Index 1 is read below, so this relies on the validated expiry text containing "/";
            // for example "07/27" splits into ["07", "27"].
            var date_array = findViewById<CustomEditTextMedium>(R.id.expiry_date_et).text!!.split("/")
            number = findViewById<CustomEditTextMedium>(R.id.card_number_et).text.toString().replace(" ", "")
            exp_month = date_array[0]
            // Prefixes the century, so "27" becomes "2027" in this field, while card_info.exp_year
            // keeps the two-digit "27".
            exp_year = "20" + date_array[1]
            cvc = findViewById<CustomEditTextMedium>(R.id.cvv_et).text.toString()
            val card_info = SingleCardDetails()
            card_info.card_number = findViewById<CustomEditTextMedium>(R.id.card_number_et).text.toString().replace(" ", "")
            card_info.exp_month = date_array[0]
            card_info.exp_year = date_array[1]
            card_info.cvc_number = findViewById<CustomEditTextMedium>(R.id.cvv_et).text.toString()
            val gson = Gson()
            // This JSON string is what travels to the service as the "card_info" extra.
            var card_json_str = gson.toJson(card_info)

            startServicePaymentAddCard(card_json_str)
        }
    }

    /**
     * With no connection nothing happens: no loader and no message.
     */
    fun startServicePaymentAddCard(card_info: String) {
        if (AppUtils.isConnectedToInternet(this)) {
            startLoader()
            val intent = Intent(applicationContext, ApiHitIntentService::class.java)
            // The same "payment_card_add_api" name is matched in ApiResult to route the reply back
            // here.
            intent.putExtra("api_name", "payment_card_add_api")
            intent.putExtra("card_info", card_info)
            startService(intent)
        }
    }

    /**
     * Checks the number, then the expiry, then the CVV, and stops at the first failure, showing
     * its error snackbar and shaking that field.
     */
    fun isValidate(): Boolean {
        TextUtils.isEmpty(findViewById<CustomEditTextMedium>(R.id.cvv_et).text)
        if (TextUtils.isEmpty(findViewById<CustomEditTextMedium>(R.id.card_number_et).text) || !CreditCardUtils.isValid(findViewById<CustomEditTextMedium>(R.id.card_number_et).text.toString().replace(" ", ""))) {
            snackFlashBar?.snackBar(getString(R.string.app_name), getString(R.string.card_number_validation_label), findViewById<ConstraintLayout>(R.id.add_new_card_constraint_layout), "error")
            findViewById<CustomEditTextMedium>(R.id.card_number_et).startAnimation(shakeError())
            return false
        } else if (TextUtils.isEmpty(findViewById<CustomEditTextMedium>(R.id.expiry_date_et).text)
                || !CreditCardUtils.isValidDate(findViewById<CustomEditTextMedium>(R.id.expiry_date_et).text.toString())) {
            snackFlashBar?.snackBar(getString(R.string.app_name), getString(R.string.expiry_date_validation_label), findViewById<ConstraintLayout>(R.id.add_new_card_constraint_layout), "error")

            findViewById<CustomEditTextMedium>(R.id.expiry_date_et).startAnimation(shakeError())
            return false
        } else if (TextUtils.isEmpty(findViewById<CustomEditTextMedium>(R.id.cvv_et).text) || findViewById<CustomEditTextMedium>(R.id.cvv_et).text!!.length < 3) {
            snackFlashBar?.snackBar(getString(R.string.app_name), getString(R.string.card_cvv_validation_label), findViewById<ConstraintLayout>(R.id.add_new_card_constraint_layout), "error")
            findViewById<CustomEditTextMedium>(R.id.cvv_et).startAnimation(shakeError())
            return false
        } else {
            return true
        }
    }

    /**
     * Moves the view between 0 and 10 px on the x axis; CycleInterpolator(7f) makes 7 sine cycles
     * in 500 ms, about 71 ms each, so the offset swings both ways.
     */
    fun shakeError(): TranslateAnimation {
        val shake = TranslateAnimation(0f, 10f, 0f, 0f)
        shake.duration = 500
        shake.interpolator = CycleInterpolator(7f)
        return shake
    }

    /**
     * Runs on the main thread whatever thread posted the event, so it can touch views and the
     * loader directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ApiResult(intentServiceResult: IntentServiceResult) {
        var resultvalue = intentServiceResult.resultValue
        when (intentServiceResult.apiName) {
            "payment_card_add_api" -> {
                // "failed" is the service's failure marker; any other value is treated as a JSON
                // body.
                if (resultvalue.equals("failed")) {
                    stopLoader()
                    showToast(getString(R.string.api_failure_toast_label))
                } else {
                    paymentAddCardApiParser(resultvalue)
                }
            }
        }
    }

    /**
     * Parses the service reply and updates the Realm copy of the payment methods and the session
     * default.
     */
    private fun paymentAddCardApiParser(response_string: String) {
        try {
            val responseObject = JSONObject(response_string)
            // The loader is dismissed as soon as the body parses as JSON, before the status is
            // checked.
            stopLoader()
            // Status is compared as the string "1"; on any other value, "response" is read as a
            // message string for the toast.
            if (responseObject.getString("status") == "1") {
                val responseData = responseObject.getJSONObject("response")
                val payment_Array = responseData.getJSONArray("payment")

                // Clearing before the loop makes the local store mirror the server list; if a
                // later read throws, the store stays partly filled.
                realmController?.clearAll()
                if (payment_Array is JSONArray) {
                    for (i in 0 until payment_Array.length()) {
                        val card_number = payment_Array.getJSONObject(i).getString("card_number")
                        val card_type = payment_Array.getJSONObject(i).getString("card_type")
                        val image = payment_Array.getJSONObject(i).getString("image")
                        val cardId = payment_Array.getJSONObject(i).getString("card_id")
                        val is_default = payment_Array.getJSONObject(i).getString("is_default")
                        val payment_method_type = payment_Array.getJSONObject(i).getString("type")

                        // Each array element is stored as one payment method with all six string
                        // fields from that element.
                        realmController?.addPaymentMethods(cardId, card_number, card_type, image, is_default, payment_method_type)

                    }
                }

                val default_method = responseData.getJSONObject("default_method")
                if (default_method is JSONObject) {
                    val default_card_number = default_method.getString("card_number")
                    val default_card_type = default_method.getString("card_type")
                    val default_image = default_method.getString("image")
                    val default_cardId = default_method.getString("card_id")
                    val default_is_default = default_method.getString("is_default")
                    val default_payment_method_type = default_method.getString("type")

                    // The default is saved twice: once with full card details, and once as an id
                    // and type pair.
                    mSessionManager?.setDefaultCardDetails(default_card_number, default_card_type, default_image, default_cardId, default_is_default, default_payment_method_type)
                    mSessionManager?.setDefaultPayment(default_cardId, default_payment_method_type)
                } else {
                    mSessionManager?.setDefaultCardDetails("","","", "", "", "")
                    mSessionManager?.setDefaultPayment("","")
                }
                // The sheet is not expanded at this point, so this toggle expands it and shows the
                // card-added alert.
                bottomSheetBehaviorAlert()

            } else {
                showToast(responseObject.getString("response"))
            }
        } catch (e: Exception) {
            // Any JSON or other error only dismisses the loader; the user sees no message, and
            // Realm may already have been cleared.
            stopLoader()
        }
    }

    fun closeOnClick(view: View) {
        finish()
    }

    fun setCardTypeIv(type: Int) {
    }

    public fun getCardType(type: Int){
        if(type == CreditCardUtils.VISA){
            CreditCardUtils.VISA_TYPE
        } else if (type == CreditCardUtils.MASTERCARD) {
            CreditCardUtils.MASTERCARD_TYPE
        } else if (type == CreditCardUtils.AMEX) {
            CreditCardUtils.AMEX_TYPE
        } else if (type == CreditCardUtils.DISCOVER) {
            CreditCardUtils.DISCOVER_TYPE
        } else if (type == CreditCardUtils.NONE) {
            CreditCardUtils.NONE_TYPE
        }
    }

    /**
     * Looks for a running service whose class name matches serviceClass, scanning the list of
     * running services returned by ActivityManager.
     */
    fun isMyServiceRunning(context: Activity?, serviceClass: Class<*>): Boolean {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.name == service.service.className) {
                return true

            }
        }
        return false
    }

    fun cardInfoToBase64(jsonObject: JSONObject): String {
        // Converts the given JSON object to a Base64 string through ConvertToBase64String.
        return ConvertToBase64String().convertToBase64(jsonObject)
    }





    fun repeatAnimation(){
    }

    fun stopLoader() {
        // The loader is null only if initialization has not run, so these null checks cover calls
        // made before onCreate finishes.
        if (mLoader != null)
            mLoader?.dismiss()
    }

    fun startLoader() {
        if (mLoader != null)
            mLoader?.show()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initBottomSheetAlertSingle() {
        val bottomSheet = findViewById<ConstraintLayout>(R.id.alert_single_bottom_sheet_layout)
        bottomSheetBehaviorAlert = BottomSheetBehavior.from(bottomSheet)

        //Alert Show Ui Elements
        mCloseBgViewAlert = findViewById(R.id.close_bg_view_alert)

        mTvAlertOkay = findViewById(R.id.tv_alert_okay)
        mTvAlertTitle = findViewById(R.id.tv_alert_title)
        mTvAlertMessage = findViewById(R.id.tv_alert_message)

        mTvAlertTitle?.setText(getString(R.string.app_name))
        mTvAlertMessage?.setText(getString(R.string.card_added_succesfully))
        mTvAlertOkay?.setText(getString(R.string.ok))
        // The empty listener makes the dim background clickable, so taps on it are consumed
        // instead of reaching the views beneath.
        mCloseBgViewAlert?.setOnClickListener {}
        // Collapses the sheet, sets RESULT_OK for the caller and closes this screen.
        mTvAlertOkay?.setOnClickListener {
            closeBottomSheetAlert()
            setResult(Activity.RESULT_OK)
            mContext?.finish()
        }

        bottomSheetBehaviorAlert?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                    }

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // The dim background is visible only while the sheet is expanded and is
                        // hidden again when it collapses.
                        findViewById<View>(R.id.close_bg_view_alert).visibility = View.VISIBLE
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        findViewById<View>(R.id.close_bg_view_alert).visibility = View.GONE
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        // Keep the alert fully open while the user drags it
                        bottomSheetBehaviorAlert?.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                    }
                    BottomSheetBehavior.STATE_SETTLING -> {

                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
    }
    /**
     * Toggles the sheet: expanded becomes collapsed, and any other state, including hidden or
     * settling, becomes expanded.
     */
    private fun bottomSheetBehaviorAlert() {
        if (bottomSheetBehaviorAlert != null && bottomSheetBehaviorAlert!!.state == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehaviorAlert!!.state = BottomSheetBehavior.STATE_COLLAPSED
        else
            bottomSheetBehaviorAlert?.state = BottomSheetBehavior.STATE_EXPANDED
    }
    /**
     * Hides the background at once rather than waiting for the collapse callback, then toggles;
     * after the alert has opened this collapses it.
     */
    fun closeBottomSheetAlert() {
        mCloseBgViewAlert?.visibility = View.GONE
        bottomSheetBehaviorAlert()
    }

}
