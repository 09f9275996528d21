/*
 * Collects a phone number for sign-up, asks the server for an OTP and opens OTPPage when the
 * server accepts it. A tap on next runs checkMobileNumber, then resendOtp, which may route through
 * checkOtpBlock, then resendOtpApi, whose callback hands the JSON to parseResponse. The wrong-OTP
 * status, number, time and block interval live in SessionManager and decide whether a request is
 * sent at all. resendOtpApi records mPhoneNumber and mCountryCode, which parseResponse later
 * passes on to the OTP screen. init also builds the tappable terms and privacy links under the
 * input.
 */
package com.ellavel.user.signup

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ellavel.user.R
import com.ellavel.user.customwidgets.CustomTextViewLight
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.extras.Loader
import com.ellavel.user.fcm.MyFirebaseMessagingService
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.LanguageSessionManager
import com.ellavel.user.session.SessionManager
import com.urbanairship.UAirship

import java.util.Calendar
import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class MobileNumberActivity : AppCompatActivity(), View.OnClickListener {

    private var mContext: Activity? = null
    private var mLoader: Dialog? = null
    private lateinit var mPhoneNumberEt: EditText
    private lateinit var mNextIv: ImageView
    private var back_iv: ImageView? = null
    private var mSessionManager: SessionManager? = null
    /**
     * Retry budget for network failures, read from the session in init and lowered by one on each
     * failure in the request callback.
     */
    private var mRetryCount: Int = 0
    private var apiCall: Call<ResponseBody>? = null
    private var mLanguageSessionManager: LanguageSessionManager? = null
    private var mEmail: String = ""
    private var mCountryCode: String = ""
    private var mPhoneNumber: String = ""
    var terms_condition: String = ""
    var privacy_policy: String = ""
    private val mOtpPageRequestCode = 11

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_number)

        mContext = this
        init()
        setClickListeners()

    }


    /**
     * Dismissing the loader here keeps a dialog that is still showing for an in-flight request
     * from leaking the destroyed activity's window.
     */
    override fun onDestroy() {

        super.onDestroy()

        if (mLoader != null) {
            if (mLoader != null) {
                mLoader!!.dismiss()
            }
        }

    }

    private fun init() {

        // The loader must exist before any request, because resendOtpApi shows it and every
        // callback path dismisses it.
        mLoader = Loader(mContext!!).create()
        mPhoneNumberEt = findViewById(R.id.activity_sign_up_page_edit_text_phone_number)
        mNextIv = findViewById(R.id.iv_next)
        back_iv = findViewById(R.id.activity_otp_page_layout_back_iv)
        mSessionManager = SessionManager(mContext!!)
        mLanguageSessionManager = LanguageSessionManager(applicationContext)
        mRetryCount = mSessionManager!!.getRetryCount()
        // Stores the current FCM and Airship push ids in the session each time the screen opens.
        mSessionManager?.setGcmId(MyFirebaseMessagingService().getFcmId(this))
        mSessionManager?.setAirshipId(UAirship.shared().pushManager.channelId.toString())

        // Stored links take precedence; the default server links are used when none are saved
        if (mSessionManager?.termsCondition.equals("")) {
            // The language is appended as a query parameter: with language "en" the link ends in
            // "?lng=en"; the !! throws if the language is null.
            terms_condition = RetrofitInstance.getTermsAndServiceUrl() + "?lng=" + mLanguageSessionManager?.getAppLanguage()!!
        } else {
            terms_condition = mSessionManager?.termsCondition + "?lng=" + mLanguageSessionManager?.getAppLanguage()!!
        }

        if (mSessionManager?.privacyPolicy.equals("")) {
            privacy_policy = RetrofitInstance.getPrivacyPolicyUrl() + "?lng=" + mLanguageSessionManager?.getAppLanguage()!!
        } else {
            privacy_policy = mSessionManager?.privacyPolicy + "?lng=" + mLanguageSessionManager?.getAppLanguage()!!
        }

        val termsOfservice = this.resources.getString(R.string.terms_of_service)
        val privacyPolicy = this.resources.getString(R.string.privacy_policy)

        val str = this.resources.getString(R.string.mobile_login_terms_condition_tv)
        // Case-insensitive search; the label must contain both phrases in every translation,
        // because an index of -1 makes the setSpan calls below throw.
        val idx1: Int = str.indexOf(termsOfservice, 0, false)
        val idx2: Int = str.indexOf(privacyPolicy, 0, false)
        val highlightColor: Int = this.resources.getColor(R.color.colorPrimary)

        val mySpannable = SpannableStringBuilder(str)

        mySpannable.setSpan(
            ForegroundColorSpan(highlightColor),
            idx1,
            idx1 + termsOfservice.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        mySpannable.setSpan(
            ForegroundColorSpan(highlightColor),
            idx2,
            idx2 + privacyPolicy.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The URL spans cover the same ranges as the colour spans, so exactly the highlighted
        // words open the links.
        mySpannable.setSpan(URLSpan(terms_condition), idx1, idx1 + termsOfservice.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        mySpannable.setSpan(
            URLSpan(privacy_policy),
            idx2,
            idx2 + privacyPolicy.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        findViewById<CustomTextViewLight>(R.id.tv_mobile_login_terms_condition_label_one).text =
            mySpannable
        // Without LinkMovementMethod the URL spans are drawn but taps on them do nothing.
        findViewById<CustomTextViewLight>(R.id.tv_mobile_login_terms_condition_label_one).movementMethod =
            LinkMovementMethod.getInstance()



    }

    private fun setClickListeners() {

        mNextIv.setOnClickListener(this)

        back_iv?.setOnClickListener(this)
    }

    @SuppressLint("MissingPermission")
    override fun onClick(v: View?) {

        val id = v?.id

        when {


            id == back_iv?.id -> {

                finish()
            }
            id == R.id.iv_next -> {
                checkMobileNumber()
            }

        }
    }

    /**
     * Only length is checked: "" shows the mandatory message, "1234567" (7 characters) shows the
     * invalid message, "12345678" goes on to request an OTP.
     */
    private fun checkMobileNumber() {
        if (mPhoneNumberEt.text.toString().length == 0) {
            Toast.makeText(this, getString(R.string.mobile_number_is_mandatory), Toast.LENGTH_SHORT).show()
        } else if (mPhoneNumberEt.text.toString().length < 8) {
            Toast.makeText(this, getString(R.string.enter_valid_mobile), Toast.LENGTH_SHORT).show()
        } else {
            resendOtp("register")
        }
    }

    /**
     * The type argument is not sent; the request always uses "register", and the argument is only
     * carried into retries from onFailure.
     */
    private fun resendOtpApi(type: String) {
        if (mLoader != null) {
            mLoader!!.show()
        }
        mPhoneNumber = mPhoneNumberEt.text.toString()


        // The dial code is fixed, so every request and the OTP screen get "+1".
        mCountryCode = "+1"

        val resendOtpParams = HashMap<String, String>()
        resendOtpParams["type"] = "register"
        resendOtpParams["user_id"] = mSessionManager!!.getUserId()
        resendOtpParams["mobile_number"] = mPhoneNumber
        resendOtpParams["dail_code"] = mCountryCode


        resendOtpParams["email"] = mEmail

        Log.e("resendOtpParams", resendOtpParams.toString())

        apiCall = RetrofitInstance.getInstance().resendOtpApi(mSessionManager!!.getApiHeader(), resendOtpParams)
        apiCall!!.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The number and code are saved for every response, including non-2xx ones and
                // those with an error status.
                if (mSessionManager != null) {
                    mSessionManager!!.setMobileNumberAndCode(mPhoneNumber, mCountryCode)
                }

                try {
                    if (mLoader != null) {
                        mLoader!!.dismiss()
                    }
                    // Only a successful response with a body is parsed; a malformed body throws
                    // inside JSONObject, is caught below and leaves the user with no message.
                    if (response.isSuccessful && response.body() != null) {
                        val regResponse = response.body()?.string()
                        parseResponse(JSONObject(regResponse))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("resendOtpError", "" + t.message)
                // Stop the loader, then retry while attempts remain (the retry shows it again)
                if (mRetryCount-- > 0) {
                    mLoader?.dismiss()
                    resendOtp(type)
                } else {
                    if (mLoader != null) {
                        mLoader!!.dismiss()
                    }
                }
            }
        })
    }

    /**
     * Status 1 with the same number goes through checkOtpBlock, status 0 with the same number
     * calls the API directly, and any other case, including status 1 for a different number,
     * resets tracking to the typed number first.
     */
    private fun resendOtp(type: String) {
        if (FunUtils().isConnectedToInternet(mContext)) {
            // Same number that was blocked for wrong OTPs: check whether the block has expired
            if (mSessionManager?.getIncorrectOtpStatus() != null && mSessionManager?.getIncorrectOtpStatus() == 1) {
                // The !! throws if status is set but no number was stored.
                if (mSessionManager?.getIncorrectOtpNumber()!!.equals(mPhoneNumberEt.text.toString())) {
                    checkOtpBlock(type)
                    return
                }
            }
            if (mSessionManager?.getIncorrectOtpStatus() != null && mSessionManager?.getIncorrectOtpStatus() == 0) {
                if (mSessionManager?.getIncorrectOtpNumber()!!.equals(mPhoneNumberEt.text.toString())) {
                    resendOtpApi(type)
                    return
                }
            }
            // A new number resets the wrong-OTP tracking
            if (mSessionManager != null) {
                mSessionManager?.setIncorrectOtpTime("", 0, mPhoneNumberEt.text.toString())
            }
            if (mSessionManager != null) {
                mSessionManager?.setIncorrectOtpStatus(0)
            }
            if (mSessionManager != null) {
                mSessionManager?.setIncorrectOtpCount(0)
            }
            resendOtpApi(type)
        } else {
            FunUtils().showNoInternetAlert(mContext)
        }
    }

    /**
     * The stored time is read as epoch milliseconds and compared, in whole minutes, with the block
     * interval.
     */
    private fun checkOtpBlock(type: String) {
        val otpBlockMinute = mSessionManager?.getIncorrectOtpBlockInterval()
        val updatedTime = mSessionManager?.getIncorrectOtpTime()
        val now = Calendar.getInstance()
        val currentDate = now.time
        val currentTime = currentDate.time
        // The stored time must be a numeric string; toLong throws otherwise, and nothing here
        // catches it.
        val updateDate = updatedTime?.toLong()
        // Elapsed seconds and minutes since the block started
        val difference = ((currentTime - updateDate!!) / 1000)
        val diffMinute = (difference / 60)
        val diffHours = (diffMinute / 60)
        // Examples: interval 1, blocked 45 s ago gives 0 minutes, so "Wait for 15 seconds";
        // interval 5, 130 s ago gives 2 minutes, so "Wait for 3 mins". An interval other than 1, 5
        // or 10 inside its window shows nothing and sends nothing.
        if (diffMinute.toInt() < otpBlockMinute!!) {
            when (otpBlockMinute) {
                1 -> {
                    val otpTimer = (60 - difference)
                    Toast.makeText(mContext, "Wait for $otpTimer seconds and try again", Toast.LENGTH_SHORT).show()
                }
                5 -> {
                    val otpTimer = (5 - diffMinute)
                    Toast.makeText(mContext, "Wait for $otpTimer mins and try again", Toast.LENGTH_SHORT).show()
                }
                10 -> {
                    val otpTimer = (10 - diffMinute)
                    Toast.makeText(mContext, "Wait for $otpTimer mins and try again", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            // Once the interval has passed the request goes out; the block status itself is left
            // unchanged here.
            resendOtpApi(type)
        }
    }

    /**
     * Status "1" opens OTPPage with the country code, OTP status, OTP, optional action and number,
     * and this screen stays on the back stack; any other status shows the server's message. A
     * missing key throws JSONException, which is only logged.
     */
    private fun parseResponse(response: JSONObject) {

        try {
            val status = response.getString("status")
            if (status == "1") {
                val intent = Intent(mContext, OTPPage::class.java)
                intent.putExtra("countryCode", mCountryCode)
                intent.putExtra("otpStatus", response.getString("otp_status"))
                intent.putExtra("otp", response.getString("otp"))
                if (response.has("action")) {
                    intent.putExtra("action", response.getString("action"))
                }
                intent.putExtra("phoneNumber", mPhoneNumber)
                startActivity(intent)
            } else {
                val errorMsg = response.getString("message")
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
