/*
 * Collects a user's first name, last name, email and optional referral code, prefilled from
 * Facebook login data held in the session, and posts a registration request. onCreate calls init,
 * which binds the views, reads the phone number and country code from the session, and picks a
 * signup mode from the stored Facebook token. Tapping next validates the fields and sends the
 * request to either the normal or the social endpoint. Both callbacks hand the parsed JSON body to
 * parseSubmitOtpResponse, which fills the session and routes to the next screen.
 */
package com.ellavel.user.signup

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.extras.CurrencyCodeToSymbol
import com.ellavel.user.extras.Loader
import com.ellavel.user.fcm.MyFirebaseMessagingService
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.permissions.LocationPermissionActivity
import com.ellavel.user.session.SessionManager

import mumayank.com.airlocationlibrary.AirLocation

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterEmailActivity : AppCompatActivity(), View.OnClickListener {
    private var mSessionManager: SessionManager? =  null
    private var mLoader: Dialog? =  null
    private lateinit var mNextIv: ImageView
    /**
     * Holds the last enqueued request and is replaced on each submit.
     */
    private var apiCall: Call<ResponseBody>? =  null
    private var airLocation: AirLocation? =  null
    private lateinit var mContext: Activity
    private var mRetryCount: Int = 0

    private lateinit var mEmailEt: EditText
    private lateinit var editTextFirstName: EditText
    private lateinit var editTextLastName: EditText
    private lateinit var editTextReferralCode: EditText

    private var mEmail: String = ""
    private var mReferralCode: String = ""
    private var mFirstName: String = ""
    private var mLastName: String = ""
    private var mPhoneNumber: String = ""
    private var mCountryCode: String = ""
    private var mName: String = ""
    /**
     * Holds either "facebook" or "normal". init sets it once, and onClick reads it to choose which
     * request method to call.
     */
    private var mMedia: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_email)

        // Must be assigned before init, because init passes it to Loader and SessionManager, and
        // reading a lateinit property before it is set throws.
        mContext = this
        init()
    }

    fun init(){
        mLoader = Loader(mContext).create()
        mEmailEt = findViewById(R.id.etEmail)
        editTextFirstName = findViewById(R.id.etFirstName)
        editTextLastName = findViewById(R.id.etLastName)
        editTextReferralCode = findViewById(R.id.et_referral_code)
        mNextIv = findViewById(R.id.iv_next)
        mSessionManager = SessionManager(mContext)
        // The chain ends in toString(), so these fields are non-null Strings, and a null result
        // from the session becomes the text "null".
        mPhoneNumber = mSessionManager?.mobileNumber.toString()
        mCountryCode = mSessionManager?.getCountryCode().toString()

        // Each !! throws NullPointerException if the key is missing, so init needs fbLoginInfo to
        // hold all three keys. Empty values leave the fields blank for the user to type in.
        mEmail = mSessionManager!!.fbLoginInfo[mSessionManager!!.KEY_FB_EMAIL]!!
        mFirstName = mSessionManager!!.fbLoginInfo[mSessionManager!!.KEY_FB_FIRST_NAME]!!
        mLastName = mSessionManager!!.fbLoginInfo[mSessionManager!!.KEY_FB_LAST_NAME]!!

        mEmailEt.setText(mEmail)
        editTextFirstName.setText(mFirstName)
        editTextLastName.setText(mLastName)

        // A stored Facebook token means the user signs up through the social login endpoint
        if(mSessionManager!!.fbLoginInfo[mSessionManager!!.KEY_FB_TOKEN] != ""){
            // A missing token key yields null, which also differs from "", so it selects this mode
            // too.
            mMedia = "facebook"
        }
        else{
            mMedia = "normal"
        }

        mNextIv.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        // Only the next button and the back button are handled; back is matched by looking up
        // iv_back again.
        if(viewId != null && viewId == mNextIv.id){
            mEmail = mEmailEt.text.toString()
            mFirstName = editTextFirstName.text.toString()
            mLastName = editTextLastName.text.toString()
            mReferralCode = editTextReferralCode.text.toString()

            // Checks run in the order first name, last name, email, and only the first empty field
            // gets a toast. The email is tested for emptiness only.
            if(mFirstName.isEmpty()){
                Toast.makeText(this, getString(R.string.first_name_is_mandatory), Toast.LENGTH_SHORT).show()
            }
            else if (mLastName.isEmpty()){
                Toast.makeText(this, getString(R.string.last_name_is_mandatory), Toast.LENGTH_SHORT).show()
            }
            else if(mEmail.isEmpty()){
                Toast.makeText(this, getString(R.string.please_enter_valid_email), Toast.LENGTH_SHORT).show()
            }
            else{
                if(mMedia == "facebook"){
                    // Coordinates are fixed at zero here, so the request carries "0.0" for both
                    // lat and lon.
                    callRegisterFBAPI(0.0, 0.0)
                }
                else{
                    callRegisterAPI(0.0, 0.0)
                }

            }
        }
        else if(viewId == findViewById<ImageView>(R.id.iv_back).id){
            finish()
        }
    }

    /**
     * Shows the loader, builds a form map from the fields onClick just read, and enqueues it on
     * submitOtpApi. The loader is dismissed in both callbacks, and a successful body goes to
     * parseSubmitOtpResponse.
     */
    fun callRegisterAPI(latitude: Double, longitude: Double){
        mLoader?.show()
        mName = mFirstName +" "+ mLastName
        val requestMap = HashMap<String, String>()
        requestMap["first_name"] = mFirstName
        requestMap["last_name"] = mLastName
        requestMap["email"] = mEmail
        requestMap["phone_number"] = mPhoneNumber
        requestMap["country_code"] = mCountryCode
        requestMap["referal_code"] = mReferralCode
        requestMap["gcm_id"] = MyFirebaseMessagingService().getFcmId(this)
        requestMap["lat"] = latitude.toString()
        requestMap["lon"] = longitude.toString()
        // Logs only the key names, not their values.
        Log.e("submitOtpParams", requestMap.keys.toString())
        val retrofit = RetrofitInstance.getInstance()
        apiCall = retrofit.submitOtpApi(mSessionManager!!.getApiHeader(), requestMap)
        // The call runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so they may touch the dialog and show toasts.
        apiCall!!.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    mLoader?.dismiss()
                    // A non-2xx status or a null body just dismisses the loader with no message to
                    // the user.
                    if (response.isSuccessful && response.body() != null) {
                        // string() consumes the body. Text that is not a JSON object makes
                        // JSONObject throw, and the catch below handles it.
                        val obj = JSONObject(response.body()?.string())
                        parseSubmitOtpResponse(obj)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("submitOtpError", "" + t.message)
                mLoader?.dismiss()
            }
        })
    }
    /**
     * Same flow as callRegisterAPI, but it also sends the stored Facebook token as media_id with
     * media set to "facebook", and posts to loginSocialApi.
     */
    fun callRegisterFBAPI(latitude: Double, longitude: Double){
        mLoader?.show()
        mName = mFirstName +" "+ mLastName
        val requestMap = HashMap<String, String>()
        requestMap["media_id"] = mSessionManager!!.fbLoginInfo[mSessionManager!!.KEY_FB_TOKEN]!!
        requestMap["media"] = "facebook"
        requestMap["first_name"] = mFirstName
        requestMap["last_name"] = mLastName
        requestMap["email"] = mEmail
        requestMap["phone_number"] = mPhoneNumber
        requestMap["country_code"] = mCountryCode
        requestMap["referal_code"] = mReferralCode
        requestMap["gcm_id"] = MyFirebaseMessagingService().getFcmId(this)
        requestMap["lat"] = latitude.toString()
        requestMap["lon"] = longitude.toString()
        Log.e("submitOtpParams", requestMap.keys.toString())
        val retrofit = RetrofitInstance.getInstance()
        apiCall = retrofit.loginSocialApi(mSessionManager!!.getApiHeader(), requestMap)
        apiCall!!.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    mLoader?.dismiss()
                    if (response.isSuccessful && response.body() != null) {
                        val obj = JSONObject(response.body()?.string())
                        parseSubmitOtpResponse(obj)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("submitOtpError", "" + t.message)
                mLoader?.dismiss()
            }
        })
    }

    /**
     * A status of "1" means success. Each getString throws JSONException if its key is absent, and
     * the catch then stops processing after the session calls already made.
     */
    private fun parseSubmitOtpResponse(response: JSONObject) {
        try {
            if (response.getString("status") == "1") {
                mSessionManager?.createLoginSession(
                        response.getString("email"),
                        response.getString("user_id"),
                        response.getString("user_name"),
                        response.getString("user_image"),
                        response.getString("country_code"),
                        response.getString("phone_number"),
                        response.getString("referal_code"),
                        response.getString("category"),
                        response.getString("key"))
                mSessionManager?.setUserProfileImage(response.getString("user_image"))
                // The currency code is turned into a symbol before it is stored with the wallet
                // amount.
                mSessionManager?.setWalletDetails(CurrencyCodeToSymbol.getCurrencySymbol(response.getString("currency")), response.getString("wallet_amount"))
                mSessionManager?.setXmppCredentials(response.getString("user_id"),
                        response.getString("sec_key"))
                // Goes straight to booking only when both coarse and fine location are granted.
                // Otherwise it opens LocationPermissionActivity without clearing the task, so this
                // screen stays on the back stack.
                if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                    val intent = Intent(this, BookingLandingActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK removes the activities already in the
                    // task, so back from the landing screen cannot return to signup.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
                else{
                    val intent = Intent(this, LocationPermissionActivity::class.java)
                    startActivity(intent)
                }

            } else {
                // Any status other than "1" shows the server's message text, and the user stays on
                // this screen.
                Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
