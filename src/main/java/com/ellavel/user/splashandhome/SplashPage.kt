/*
 * Runs the app's start-up screen. onCreate sets up analytics, crash reporting and push, clears a
 * few session values, reads the installed versionName and logs the signing-key hash, then calls
 * init. When online, init posts one app-info request with device details. Its response is stored
 * in SessionManager by parseResponse, which also sets the locale and compares versions. An older
 * install gets a blocking update dialog; otherwise the screen routes to a push-notification
 * target, the booking landing screen or AppHomePage. The two network calls share apiCall, which
 * onDestroy cancels, and a retry budget in mRetryCount.
 */
package com.ellavel.user.splashandhome

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ellavel.user.R
import com.ellavel.user.booking.bookinglanding.view.BookingLandingActivity
import com.ellavel.user.booking.rating.RatingPage
import com.ellavel.user.booking.tracking.TrackingPage
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.fcm.MyFirebaseMessagingService
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.network.retrofit.RetrofitInterface
import com.ellavel.user.session.LanguageSessionManager
import com.ellavel.user.session.SessionManager
import com.urbanairship.UAirship

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This class calls finish() only when it navigates away; the update dialog, the development-mode
 * toast, a non-"1" status and the error paths all leave it on screen.
 */
class SplashPage : AppCompatActivity() {

    private lateinit var mContext: Activity
    /**
     * Both appInfoApi and userLocationApi assign this, so it holds only the most recently enqueued
     * call and onDestroy cancels just that one.
     */
    private var apiCall: Call<ResponseBody>? = null
    private val mSplashPageDelayInMs: Long = 1000
    private lateinit var mSessionManager: SessionManager
    /**
     * Filled in onCreate from the installed versionName and split into numbers in parseResponse;
     * it stays empty if the package lookup fails.
     */
    private var currentVersion: String = ""
    private var mLanguageSessionManager: LanguageSessionManager? = null
    /**
     * Set once a successful app-info body is read, after which any further app-info onResponse is
     * ignored entirely.
     */
    private var mHasAppInfoResponseRetrieved = false
    /**
     * Retry budget shared by both APIs: reloaded from the session on every onResponse and
     * decremented on every counted failure. With a stored value of 2, failures retry at 2 and 1
     * and stop at 0, so there are two retries.
     */
    private var mRetryCount = 0
    /**
     * Keeps init from sending app info twice; onFailure clears it before retrying.
     */
    private var isAppInfoHitted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_page)

        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
        mContext = this
        FunUtils().getKeyHash(mContext)
        mSessionManager = SessionManager(mContext)
        mLanguageSessionManager = LanguageSessionManager(applicationContext)
        // The SessionManager must exist before this read and before the setters below.
        mRetryCount = mSessionManager.getRetryCount()
        FirebaseApp.initializeApp(mContext)
        // takeOff has to precede both UAirship.shared() calls; the one at the channel-id line
        // reads the value at once.
        UAirship.takeOff(this.application)
        UAirship.shared(object : UAirship.OnReadyCallback {
            override fun onAirshipReady(airship: UAirship) {
                // Runs when the push library reports ready and turns on user-facing notifications.
                airship.pushManager.userNotificationsEnabled = true
            }
        })
        FirebaseCrashlytics.getInstance()
        FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = true
        mSessionManager.setGcmId(MyFirebaseMessagingService().getFcmId(mContext))
        // A null channel id here becomes the text "null", because toString() on a nullable String
        // yields that.
        mSessionManager.setAirshipId(UAirship.shared().pushManager.channelId.toString())
        // Each launch resets the multi-ride flag to "0" and clears the selected coupon.
        mSessionManager.setmulitridestatus("0")
        mSessionManager.setSelectedCouponCode("", "", "", "")
        try {
            val pInfo =
                mContext.packageManager.getPackageInfo(this.packageName, 0)
            // Compared later against the server's user_version_code.
            currentVersion = pInfo.versionName
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        }
        //printing Key_hash
        try {
            val info: PackageInfo = packageManager.getPackageInfo(
                this.packageName,
                PackageManager.GET_SIGNATURES
            )
            // One hash is logged per signing certificate, made by digesting its bytes and encoding
            // the result as Base64.
            for (signature in info.signatures) {
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }
        // Reached whatever the outcome of the lookups above.
        getLocationPermissions()
    }

    /**
     * Both branches make the same init call, so the permission state does not change what follows
     * and no location permission is requested here.
     */
    private fun getLocationPermissions() {
        if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        )
            init(mContext)
        else
            init(mContext)
    }

    private fun init(context: Activity) {
        // When offline, only the alert is shown and no request is sent, so the screen stays until
        // relaunched.
        if (FunUtils().isConnectedToInternet(context)) {
            if (!isAppInfoHitted) {
                // Gives a string such as "DEVICE MODEL (PRODUCT)"; the OS string looks like
                // "RELEASE(SDK_INT)".
                val deviceModel = Build.DEVICE + " " + Build.MODEL + " (" + Build.PRODUCT + ")"
                val deviceOS =
                    Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")"
                // Coordinates are always sent as 0.0 and 0.0 here; the real location is only sent
                // later by userLocationApi.
                appInfoApi(context, 0.0, 0.0, deviceModel, deviceOS)
            }
        } else {
            FunUtils().showNoInternetAlert(context)
        }
        // Replaces the session manager created in onCreate with a new one for the same activity.
        mSessionManager = SessionManager(context)
    }

    /**
     * Marks app info as sent, posts the form map with the session's API header and handles the
     * reply asynchronously.
     */
    private fun appInfoApi(
        context: Activity,
        lat: Double,
        lon: Double,
        deviceModel: String,
        deviceOS: String
    ) {
        // Set first so that a second init before the reply does not send a duplicate.
        isAppInfoHitted = true
        val appInfoParams = HashMap<String, String>()
        appInfoParams["user_type"] = "user"
        appInfoParams["id"] =
            mSessionManager.getUserId()
        appInfoParams["lat"] = lat.toString()
        appInfoParams["lon"] = lon.toString()
        appInfoParams["device_model"] = deviceModel
        appInfoParams["device_os"] = deviceOS
        Log.e("appInfoParams", appInfoParams.toString())
        val apiService: RetrofitInterface = RetrofitInstance.getInstance()
        apiCall = apiService.appInfoApi(mSessionManager.getApiHeader(), appInfoParams)
        apiCall!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // Once a body has been processed, later responses from retried calls are dropped.
                if (!mHasAppInfoResponseRetrieved)
                    try {
                        // Refilling the budget on any response means a later failure starts
                        // counting from the stored value again.
                        mRetryCount = mSessionManager.getRetryCount()
                        // A non-2xx status or an empty body does nothing here. Retrofit calls
                        // onFailure only for transport errors, so no retry follows and the screen
                        // stays put.
                        if (response.isSuccessful && response.body() != null) {
                            val responseBody = response.body()!!.string()
                            Log.e("appInfoResponse", response.code().toString())
                            val responseObj = JSONObject(responseBody)
                            // Set before the status checks, so session-out and error payloads also
                            // count as retrieved.
                            mHasAppInfoResponseRetrieved = true
                            // Only the presence of either key matters, not its value.
                            if (responseObj.has("is_dead") || responseObj.has("is_out")) {
                                FunUtils().sessionOutToast(applicationContext)
                            } else if (responseObj.getString("status")
                                    .equals("1")) {
                                val responseObject =
                                    responseObj.getJSONObject("response")
                                val infoObj = responseObject.getJSONObject("info")
                                // In development mode the server message is only toasted; nothing
                                // is saved and no screen is opened.
                                if (infoObj.getString("site_mode")
                                        .equals("development")) {
                                    Toast
                                        .makeText(
                                            mContext,
                                            infoObj.getString("site_mode_string"),
                                            Toast.LENGTH_SHORT
                                        )
                                        .show()
                                } else {
                                    parseResponse(context, infoObj)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Catches JSON errors, missing required keys and version-parse failures,
                        // so each of them ends with this toast and no navigation.
                        Toast.makeText(mContext, getString(R.string.api_failure_toast_label), Toast.LENGTH_SHORT).show()
                        Log.e("appInfoError", e.localizedMessage)
                    }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("appInfoErr\"\"+or", t.message + "")
                // retry while the count before decrementing is still positive, unless onDestroy
                // cancelled the call
                if (!call.isCanceled && mRetryCount-- > 0) {
                    // Clearing the flag keeps its state consistent with a fresh request, since
                    // appInfoApi sets it again.
                    isAppInfoHitted = false
                    if (!isAppInfoHitted) {
                        val deviceModel = Build.DEVICE + " " + Build.MODEL + " (" + Build.PRODUCT + ")"
                        val deviceOS =
                            Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")"
                        // Repeats the request with the same zero coordinates and freshly built
                        // device strings.
                        appInfoApi(context, 0.0, 0.0, deviceModel, deviceOS)
                    }
                }
            }
        })
    }

    private fun parseResponse(
        context: Activity,
        infoObj: JSONObject
    ) {
        // Every getString() key is required: a missing one throws JSONException. The catch in
        // onResponse then shows a toast, and none of the values below are saved.
        val contactMail  = infoObj.getString("site_contact_mail")
        val contactAddress =	infoObj.getString("site_contact_address")
        val customerServiceNumber =infoObj.getString("customer_service_number")
        val siteUrl		=infoObj.getString("site_url")
        val xmppHostUrl = infoObj.getString("xmpp_host_url")
        val xmppHostName = 	infoObj.getString("xmpp_host_name")
        val appIdentityName = 	infoObj.getString("app_identity_name")
        val langCode		=infoObj.getString("lang_code")
        val selectedCategory=infoObj.getString("selected_Category")
        val facebookId =infoObj.getString("facebook_id")
        val s3BucketName=infoObj.getString("s3_bucket_name")
        val s3AccessKey	=infoObj.getString("s3_access_key")
        val s3SecretKey=infoObj.getString("s3_secret_key")
        // Missing optional keys take these defaults, such as "inches", "lbs" and "10".
        val termCondition	=infoObj.optString("user_term_condition","")
        val privacyPolicy=infoObj.optString("user_privacy_poilcy","")
        val placeSearchKey=infoObj.optString("android_google_map_key","")
        val longestSide=infoObj.optString("longest_side","0")
        val girth=infoObj.optString("girth","0")
        val weight=infoObj.optString("weight","0")
        val areaUnit=infoObj.optString("area_unit","inches")
        val weightUnit=infoObj.optString("weight_unit","lbs")
        val maximumItem=infoObj.optString("maximum_item","10")
        val maximumRoom=infoObj.optString("maximum_room","10")
        val card=infoObj.optString("card","")
        val paypal=infoObj.optString("paypal","")
        val maximumBalloon=infoObj.optString("maximum_balloon","10")
        // With no fallback given, a missing key yields an empty string.
        val balloonEnable=infoObj.optString("balloon_enable")


        // Arguments are positional: longestSide, read first above, is passed seventh, after
        // maximumRoom.
        mSessionManager.setHelperSuggestionInfo(girth,weight,areaUnit,weightUnit,maximumItem,maximumRoom,longestSide,maximumBalloon)
        mSessionManager.setContactDetails(
            contactMail,
            contactAddress,
            customerServiceNumber,
            siteUrl
        )
        mSessionManager.setXmppDetails(xmppHostName, xmppHostUrl)
        // The auth key is stored from app_identity_name.
        mSessionManager.setAuthKey(appIdentityName)
        // This stored value is overwritten just below with either "es" or "en".
        mLanguageSessionManager?.setAppLanguage(langCode)
        mSessionManager.setDefaultCarCategory(selectedCategory)
        mSessionManager.setSocialId(facebookId, "")
        // This required key is read after several setters have already run, so if it is missing
        // those earlier values stay saved while the rest are skipped.
        val profileImage = infoObj.getString("user_image")
        mSessionManager.setUserProfileImage(profileImage)
        mSessionManager.setS3Info(s3BucketName, s3AccessKey, s3SecretKey)
        mSessionManager.setTermsConditionInfo(
            termCondition,
            privacyPolicy
        )
        mSessionManager.setPlaceSearchKey(placeSearchKey)
        mSessionManager.setPaymentMethodsAvail(card, paypal)
        mSessionManager.setBallonSuggestion(balloonEnable)


        val locale: Locale
        // Only "es" is kept as is; any other code, such as "fr", becomes "en".
        if (langCode == "es") {
            locale = Locale("es")
            mLanguageSessionManager?.setAppLanguage("es")
        } else {
            locale = Locale("en")
            mLanguageSessionManager?.setAppLanguage("en")
        }
        // This runs before the update dialog and the routing, so strings loaded afterwards by this
        // activity use the chosen locale.
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        resources.updateConfiguration(
            config,
            resources!!.displayMetrics
        )

        // A missing or empty version code skips the version check and goes straight to routing in
        // the else branch.
        val latestVersion = infoObj.optString("user_version_code","")
        if (latestVersion != "" && latestVersion.isNotEmpty()) {
            // Both versions are compared part by part as whole numbers, e.g. "2.9" against "2.10"
            // shows the update dialog. A non-numeric part, or an empty currentVersion left by a
            // failed lookup, throws NumberFormatException; the try in onResponse catches it and
            // shows a toast, so no screen is opened.
            val current = currentVersion.split(".").map { it.toInt() }
            val latest = latestVersion.split(".").map { it.toInt() }
            // Missing parts are padded with 0 and the sign of the first non-zero difference
            // decides. For "1.4.2" against "1.5" the diffs are [0,-1,2], so the first is -1 and
            // the dialog shows. For "1.5.0" against "1.5" all diffs are 0, so the code proceeds.
            if (((0 until maxOf(current.size, latest.size)).map { current.getOrElse(it) { 0 } - latest.getOrElse(it) { 0 } }
                    .firstOrNull { it != 0 } ?: 0) < 0) {
                // If the activity is already finishing, neither the dialog nor any navigation
                // happens.
                if (!mContext.isFinishing) {
                    val alertTitle = resources.getString(R.string.app_update_title)
                    val alertBody = resources.getString(R.string.app_update_message)
                    AlertPlayStore(alertTitle, alertBody)
                }
            } else {
                // The location lookup is asynchronous; navigation below goes ahead without waiting
                // for it.
                if (mSessionManager.hasSession()) {
                    updateUserLocation(context)
                }
                    // The return is needed
                    // because handlerPushNotificationData already finishes this activity and must
                    // not be followed by the home navigation below.
                    if (this.intent.hasExtra("type")) {
                        // The null-safe equals returns false when there is no "type" string.
                        if (this.intent.extras?.getString("type").equals("fromPushNotification")) {
                            if (this.getIntent().hasExtra("to")) {
                            Log.e("splashpage",intent.extras?.getString("to")+","+this.intent.extras?.getString("rideId"))
                                handlerPushNotificationData(this.intent.extras?.getString("to"),this.intent.extras?.getString("rideId"))
                            return
                        }
                        }
                    }

                    // A logged-in user goes to the booking landing screen, with fromHomePage
                    // passed as the string "true"; anyone else goes to AppHomePage.
                    if (mSessionManager.hasSession()) {
                        val detailPageIntent =
                            Intent(mContext, BookingLandingActivity::class.java)
                        detailPageIntent.putExtra("fromHomePage", "true")
                        startActivity(detailPageIntent)
                        finish()
                    } else {
                        val moveToHome = Intent(context, AppHomePage::class.java)
                        startActivity(moveToHome)
                        finish()
                    }
            }
        } else {
            // Same routing as the branch above, taken when the server sends no version code.
            if (mSessionManager.hasSession()) {
                updateUserLocation(context)
            }
                if (this.intent.hasExtra("type")) {
                    if (this.intent.extras?.getString("type").equals("fromPushNotification")) {
                        if (this.getIntent().hasExtra("to")) {
                            Log.e("splashpage",intent.extras?.getString("to")+","+this.intent.extras?.getString("rideId"))
                            handlerPushNotificationData(this.intent.extras?.getString("to"),this.intent.extras?.getString("rideId"))
                            return
                        }
                    }
                }

                if (mSessionManager.hasSession()) {
                    val detailPageIntent =
                        Intent(mContext, BookingLandingActivity::class.java)
                    detailPageIntent.putExtra("fromHomePage", "true")
                    startActivity(detailPageIntent)
                    finish()
                } else {
                    val moveToHome = Intent(context, AppHomePage::class.java)
                    startActivity(moveToHome)
                    finish()
                }
        }

    }

    /**
     * Maps the push "to" value onto a screen and passes the ride id along.
     */
    private fun handlerPushNotificationData(pageToRedirect:String?,rideId:String?) {
        var intent:Intent?=null
        // An unknown or null target leaves the intent null.
        when (pageToRedirect) {
            "bookNowPage" -> {
                intent=Intent(mContext,BookingLandingActivity::class.java)
            }
            "trackPage" -> {
               intent=Intent(mContext,TrackingPage::class.java)

            }
            "ratingPage" -> {
                intent=Intent(mContext,RatingPage::class.java)
            }


        }
        // Finishes before starting the target, so with no matched target the app leaves this
        // screen and opens nothing.
        finish()
        if (intent != null) {
            // rideId may be null and is then put as a null extra.
            intent.putExtra("rideId",rideId)
            // The optional "key" extra is forwarded unchanged when present.
            if(this.getIntent().hasExtra("key")){
                intent.putExtra("key", this.getIntent().extras?.getString("key"))
            }

            startActivity(intent)
        }
    }

    /**
     * Requests the last known location and sends it only if one exists; a null location, meaning
     * no cached fix, sends nothing.
     */
    @SuppressLint("MissingPermission")
    private fun updateUserLocation(context: Activity) {
        if (FunUtils().isConnectedToInternet(context)) {
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
            fusedLocationClient.getLastLocation()
                .addOnSuccessListener(object : OnSuccessListener<Location?> {
                    override fun onSuccess(location: Location?) {
                        if (location != null) {
                            userLocationApi(location.latitude, location.longitude)
                        }
                    }
                })
        } else {
            // Offline, the alert is shown and no location is sent.
            FunUtils().showNoInternetAlert(context)
        }
    }

    /**
     * Posts user_id with latitude and longitude; this replaces apiCall, so onDestroy will cancel
     * this call rather than the app-info one.
     */
    private fun userLocationApi(lat: Double, lon: Double) {
        val userLocationParams = HashMap<String, String>()
        userLocationParams["user_id"] =
            mSessionManager.getUserId()
        userLocationParams["latitude"] = lat.toString()
        userLocationParams["longitude"] = lon.toString()
        Log.e("userLocationParams", userLocationParams.toString())
        val apiService: RetrofitInterface = RetrofitInstance.getInstance()
        apiCall = apiService.updateUserLocationApi(mSessionManager.getApiHeader(), userLocationParams)
        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    mRetryCount = mSessionManager.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val responseBody = response.body()!!.string()
                        Log.e("userLocationResponse", responseBody)
                        val responseObj = JSONObject(responseBody)
                        // Only is_dead is checked here; every other reply is just logged.
                        if (responseObj.has("is_dead")) {
                            FunUtils().sessionOutToast(applicationContext)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("userLocationError", t.message + "")
                // A retry calls updateUserLocation again, which reads a fresh last location, while
                // the shared budget lasts.
                if (mRetryCount-- > 0) {
                    updateUserLocation(mContext)
                }
            }
        })
    }

    /**
     * A cancelled app-info call reaches onFailure with isCanceled set, so it is not retried after
     * the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (apiCall != null) {
            if (apiCall != null) {
                apiCall?.cancel()
            }
        }
    }

    /**
     * Shows a full-screen translucent dialog that cannot be dismissed by back or outside touches,
     * so the user can only go to the store.
     */
    private fun AlertPlayStore(title: String, alert: String) {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_appupdate_dialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()

        val titleTxt = dialog.findViewById<TextView>(R.id.dialog_title_txt)
        val messageTxt = dialog.findViewById<TextView>(R.id.dialog_message_txt)
        val okTxt = dialog.findViewById<TextView>(R.id.dialog_ok_txt)

        titleTxt.text = title
        messageTxt.text = alert
        okTxt.text = resources.getString(R.string.app_update_ok)

        // Opens the store app through a market URI, and falls back to the web store page when no
        // app handles that URI; the dialog stays open afterwards.
        okTxt.setOnClickListener {
            val appPackageName = packageName
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appPackageName")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
                )
            }
        }
    }
}
