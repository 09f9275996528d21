/*
 * Serves as the entry screen offering sign-in by phone number, by a Facebook account, or a
 * language change. A tap on the phone field clears stored Facebook details and opens the mobile
 * number screen, while a tap on the Facebook button checks connectivity, shows the loader and
 * starts the Facebook SDK login. On success, the access token drives a Graph API request for the
 * id, name and email. That result feeds logincallhit, which posts the id, email and FCM id to the
 * social validate endpoint. The reply status then decides between storing a full session and
 * routing onward, asking for a phone number, or showing a server message.
 */
package com.ellavel.user.splashandhome

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.hbb20.CountryCodePicker
import com.ellavel.user.Chat.ConnectionDetector
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.customwidgets.CustomTextViewRegular
import com.ellavel.user.extras.CurrencyCodeToSymbol
import com.ellavel.user.extras.Loader
import com.ellavel.user.facebook.Facebook
import com.ellavel.user.facebook.Util
import com.ellavel.user.fcm.MyFirebaseMessagingService
import com.ellavel.user.menu.languagesetting.view.LanguageSettingActivity
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.permissions.LocationPermissionActivity
import com.ellavel.user.session.SessionManager
import com.ellavel.user.signup.MobileNumberActivity
import com.urbanairship.UAirship

import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AppHomePage : AppCompatActivity(), View.OnClickListener {
    private val APP_ID = "YOUR_FACEBOOK_APP_ID"
    private lateinit var mRelativePhoneLayout: RelativeLayout
    private lateinit var mCountryCodePicker: CountryCodePicker
    private var mPhoneNumberTv: TextView? = null
    private val facebook = Facebook(APP_ID)
    /**
     * Set to this activity in onCreate; most calls below unwrap it with !!, so they rely on
     * onCreate having run first.
     */
    var mContext: Activity? = null
    /**
     * Created anew on each facebookLogin call; onActivityResult forwards to it so the SDK can
     * deliver the login outcome to the registered callback.
     */
    private var callbackManager: CallbackManager? = null
    private var cd: ConnectionDetector? = null
    private var isinternetpresent = false
    private var apiCall: Call<ResponseBody>? = null
    private var mSessionManager: SessionManager? = null
    /**
     * Built once in init and shared by the Facebook flow and both network callbacks; onDestroy
     * dismisses it so it does not outlive the window.
     */
    private var mLoader: Dialog? = null

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_home_page)
        // mContext must be assigned before init, because init passes it with !! to Loader and
        // SessionManager.
        mContext = this@AppHomePage
        init()
    }

    override fun onRestart() {
        super.onRestart()
        // Finishing and relaunching means that coming back to this screen after it was stopped
        // yields a new instance that reruns onCreate and init, rather than resuming the old views.
        finish()
        startActivity(Intent(mContext, AppHomePage::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        mLoader?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the result of the Facebook login activity never reaches the
        // FacebookCallback registered in facebookLogin.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed here and closes the activity, while onBackPressed below has an
        // empty body.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        //disable this function
    }

    /**
     * handles the initialization
     */
    private fun init() {
        // The loader exists before any click listener is attached, so the Facebook branch of
        // onClick can always show it.
        mLoader = Loader(mContext!!).create()
        mSessionManager = SessionManager(mContext!!)
        // Both push identifiers are stored on each creation, before any login request; a null
        // Airship channel id becomes the text null through toString.
        mSessionManager?.setGcmId(MyFirebaseMessagingService().getFcmId(this))
        mSessionManager?.setAirshipId((UAirship.shared().pushManager.channelId as String?).toString())
        mRelativePhoneLayout = findViewById(R.id.main_Rl)
        mCountryCodePicker = findViewById(R.id.registration_input_ccp)
        mPhoneNumberTv = findViewById(R.id.registration_phone_editText)
        // The picker starts on US until the user picks another country.
        mCountryCodePicker.setDefaultCountryUsingNameCode("US")
        initializeOnClick()
    }

    /**
     * OnClickListener Initialized
     */
    private fun initializeOnClick() {
        mRelativePhoneLayout.setOnClickListener(this)
        mCountryCodePicker.setOnClickListener(this)
        mPhoneNumberTv?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_change_language).setOnClickListener(this)
        findViewById<CustomTextViewRegular>(R.id.tv_app_home_page_connect_with_fb).setOnClickListener(this)
    }

    /**
     * user can click here
     */
    override fun onClick(v: View?) {
        // Each branch compares the clicked id with one registered view; the layout and the country
        // picker are also registered but have no branch of their own, so their taps do nothing
        // here.
        val id = v!!.id
        when {
            mPhoneNumberTv != null && id == mPhoneNumberTv!!.id -> {
                //go to the phone number screen
                mSessionManager?.setFbLoginInfo("", "", "", "", "")
                startActivity(Intent(mContext, MobileNumberActivity::class.java))
            }
            id == findViewById<CustomTextViewRegular>(R.id.tv_app_home_page_connect_with_fb).id -> {
                //facebook login
                cd = ConnectionDetector(mContext)
                // Connectivity is checked anew on each tap, so a dropped connection shows a toast
                // instead of starting the login.
                isinternetpresent = cd!!.isConnectingToInternet
                if (isinternetpresent) {
                    // The loader shown here stays up through the Facebook dialog and the Graph
                    // request that follows.
                    mLoader?.show()
                    facebookLogin()
                } else {
                    Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show()
                }
            }
            id == findViewById<ImageView>(R.id.iv_change_language).id -> {
                //change language here
                val intent = Intent(mContext, LanguageSettingActivity::class.java)
                // The extra tells the language screen that it was opened from this page.
                intent.putExtra("from_page", "app_home")
                startActivity(intent)
            }
        }
    }

    /**
     * activity resumes here
     */
    override fun onResume() {
        super.onResume()
    }

    /**
     * activity on pause
     */
    override fun onPause() {
        super.onPause()
        // Zero animation resources turn off the transition animation when this screen is left.
        overridePendingTransition(0, 0)
    }

    private fun facebookLogin() {
        // Logging out first clears any cached Facebook session and cookies, so each attempt starts
        // a fresh login.
        logoutFromFacebook()
        callbackManager = CallbackManager.Factory.create()
        // Set permissions
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
        // Registering after starting the login still works, because the result only arrives later
        // through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val accessToken = loginResult.accessToken
                val token = accessToken.token
                // The access token goes into the query string of a Graph API me request that asks
                // for id, name, picture and email.
                JsonRequest("https://graph.facebook.com/me?fields=id,name,picture,email&access_token=$token")
            }

            override fun onCancel() {
                // A cancelled login only hides the loader and leaves the user on this screen.
                mLoader?.dismiss()
            }

            override fun onError(error: FacebookException) {
                mLoader?.dismiss()
                facebookLogin()
            }
        })
    }


    fun logoutFromFacebook() {
        LoginManager.getInstance().logOut()
        Util.clearCookies(this)
        // Mode 0 is MODE_PRIVATE; clearing the file wipes every stored entry in it.
        val editor = applicationContext.getSharedPreferences("pdq_fb_preference", 0).edit()
        editor.clear()
        editor.apply()
    }


    /**
     * token receives the Facebook user id from JsonRequest and is sent as media_id; the name parts
     * are not sent and are only saved when the reply has status 2.
     */
    fun logincallhit(token: String, namef: String, firstnamef: String, lastnamef: String, emailf: String) {
        val single_login_map = HashMap<String, String>()
        single_login_map["media_id"] = token
        single_login_map["email"] = emailf
        single_login_map["gcm_id"] = MyFirebaseMessagingService().getFcmId(this)
        // The header comes from the session manager, so init must have set mSessionManager before
        // this runs.
        apiCall = RetrofitInstance.getInstance().getSocialValidateApi(mSessionManager!!.getApiHeader(), single_login_map)
        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    mLoader?.dismiss()
                    // A non-success code or an empty body leaves the screen unchanged, with the
                    // loader already dismissed above.
                    if (response.isSuccessful && response.body() != null) {
                        // parse 'n' save data
                        val responseBody = response.body()?.string()
                        val responseObject = JSONObject(responseBody)
                        val status = responseObject.getString("status")
                        when {
                            // Status 1 stores a full session; every key read here must exist,
                            // since getString throws on a missing key and the catch below then
                            // only logs it and skips the navigation.
                            status.equals("1") -> {
                                if (mSessionManager != null) {
                                    val mail = responseObject.getString("email")
                                    val userId = responseObject.getString("user_id")
                                    val fullName = responseObject.getString("user_name")
                                    val profileImage = responseObject.getString("user_image")
                                    val countryCode = responseObject.getString("country_code")
                                    val phone = responseObject.getString("phone_number")
                                    val refCode = responseObject.getString("referal_code")
                                    val category = responseObject.getString("category")
                                    val key = responseObject.getString("key")
                                    mSessionManager!!.createLoginSession(mail, userId, fullName, profileImage, countryCode, phone, refCode, category, key)
                                }
                                if (mSessionManager != null) {
                                    mSessionManager!!.setUserProfileImage(responseObject.getString("user_image"))
                                }
                                if (mSessionManager != null) {
                                    // The currency code from the reply is turned into a display
                                    // symbol before being saved with the wallet amount.
                                    val currency = CurrencyCodeToSymbol.getCurrencySymbol(responseObject.getString("currency"))
                                    val walletAmount = responseObject.getString("wallet_amount")
                                    mSessionManager!!.setWalletDetails(currency, walletAmount)
                                }
                                if (mSessionManager != null) {
                                    mSessionManager!!.setXmppCredentials(responseObject.getString("user_id"),
                                            responseObject.getString("sec_key"))
                                }
                                // Both coarse and fine location must be granted to open booking,
                                // where the new-task and clear-task flags remove this screen and
                                // everything under it; otherwise the permission screen opens with
                                // this one left on the back stack.
                                if (ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    val intent = Intent(mContext, BookingLandingActivity::class.java)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    startActivity(intent)
                                } else {
                                    val intent = Intent(mContext, LocationPermissionActivity::class.java)
                                    startActivity(intent)
                                }
                            }
                            // Status 2 saves the Facebook id, names and email in the session, then
                            // opens the mobile number screen.
                            status.equals("2") -> {
                                if (mSessionManager != null) {
                                    mSessionManager!!.setFbLoginInfo(token, namef, firstnamef, lastnamef, emailf)
                                }
                                startActivity(Intent(mContext, MobileNumberActivity::class.java))
                            }
                            status.equals("0") -> {
                                // Status 0 shows the server message; any other status value does
                                // nothing.
                                Toast.makeText(mContext, responseObject.getString("message"), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any parse or read failure is logged, and the loader is hidden so the screen
                    // stays usable.
                    mLoader?.dismiss()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                mLoader?.dismiss()
            }
        })
    }

    private fun JsonRequest(url: String) {
        // The full Graph URL is passed straight to the Retrofit method, so no base URL is joined
        // to it.
        RetrofitInstance.getInstance().getFacebookLoginApi(url).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                mLoader?.dismiss()
                if (response.isSuccessful && response.body() != null) {
                    try {
                        // parse 'n' save data
                        val responseBody = response.body()
                        val responseObject = JSONObject(responseBody?.string())
                        // The email defaults to empty text, so logincallhit always receives a
                        // non-null email.
                        var email = ""
                        //email may be absent from the response
                        if (responseObject.has("email")) {
                            email = responseObject.getString("email")
                        }
                        val name = responseObject.getString("name")
                        val facebookUserId = responseObject.getString("id")
                        // Splitting on single spaces keeps only the first two parts: Jo Van Dyke
                        // gives first name Jo and last name Van, and a one-word name gives an
                        // empty last name.
                        val separated = name.split(" ")
                        if (separated.size >= 2) {
                            logincallhit(facebookUserId, name, separated[0], separated[1], email)
                        } else {
                            logincallhit(facebookUserId, name, separated[0], "", email)
                        }

                    } catch (e: Exception) {
                        // A parse failure is only logged, and no validate call follows.
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A network failure hides the loader and no validate call is made.
                mLoader?.dismiss()
            }
        })
    }
}
