/*
 * Collects Android helpers used across the user app: keyboard and status bar control, connectivity
 * and toast messages, reverse geocoding, signing out, wiping local Realm data, service and
 * foreground-activity checks, signing-key logging, the GPS settings prompt and XMPP reconnection.
 * Most methods take the Activity or Context they act on, while the instance fields hold only what
 * the logout paths and clearAllRealm leave behind. Every logout route ends the same way: the
 * session manager signs out, clearAllRealm empties the local stores, and the splash page is
 * prepared as the root of a new task. The server sign-out methods do this only after the remote
 * call answers with status "1", while sessionLogoutAlert does it at once and hands the splash
 * intent to an alert. The class is also its own GoogleApiClient listener for the GPS check.
 */
package com.ellavel.user.extras

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.ellavel.realmdb.DoubleEmitRealmController
import com.ellavel.realmdb.FewItemsRealmController
import com.ellavel.realmdb.HouseHoldsRealmController
import com.ellavel.realmdb.ItemInfoRealmController
import com.ellavel.realmdb.PaymentMethodsRealmController
import com.ellavel.user.R
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager
import com.ellavel.user.splashandhome.SplashPage
import com.ellavel.user.xmpp.MyXMPP
import com.ellavel.user.xmpp.XmppService

import io.realm.Realm

import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the GoogleApiClient callbacks so that hasGpsEnabled can register this instance as its
 * listener; callers create instances freely, as checkXmppConnectionStatus does, so all fields
 * belong to a single instance.
 */
class FunUtils : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Copied from the session's stored retry count each time a sign-out response arrives.
     */
    private var mRetryCount: Int = 0
    /**
     * Holds the most recent sign-out call; each sign-out method replaces it before enqueuing.
     */
    private var apiCall: Call<ResponseBody>? = null
    /**
     * Recreated from the caller's context by each logout path and reused inside the response
     * callbacks.
     */
    private var mSessionManager: SessionManager? = null

    /**
     * The five Realm references and their controllers are filled in by clearAllRealm, one pair per
     * local store, and stay null until it runs.
     */
    var realmDoubleEmitMethod: Realm? = null
    var realmItemInfo: Realm? = null
    var realmFewItems: Realm? = null
    var realmHouseHolds: Realm? = null
    var realmPaymentMethod: Realm? = null

    var realmControllerItemInfo: ItemInfoRealmController? = null
    var realmControllerFewItems: FewItemsRealmController? = null
    var realmControllerHouseHolds: HouseHoldsRealmController? = null
    var realmControllerPaymentMethod: PaymentMethodsRealmController? = null
    var realmControllerDoubleEmit: DoubleEmitRealmController? = null

    /**
     * Request code passed to startResolutionForResult in hasGpsEnabled; the calling activity
     * receives it in onActivityResult once the user answers the location-settings dialog.
     */
    val mLocationEnableRequestCode: Int = 110

    /**
     * Uses the view's window token to ask the input method manager to close the soft keyboard,
     * passing no extra flags.
     */
    fun hideKeyboard(context: Activity?, view: View) {
        val inputMethodManager = context?.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * SHOW_FORCED opens the keyboard for the given view and keeps it open until it is explicitly
     * hidden, for example by hideKeyboard.
     */
    fun showKeyboard(context: Activity?, view: View) {
        val inputMethodManager = context?.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
    }

    /**
     * The color argument is a color resource id, resolved through the activity's resources before
     * it is set on the window.
     */
    fun setStatusBarColor(context: Activity?, color: Int) {
        val window = context!!.window
        window.statusBarColor = context.resources.getColor(color)
    }

    /**
     * Reports true only when an active network exists and is connected; with no active network the
     * info is null and the result is false.
     */
    fun isConnectedToInternet(context: Activity?): Boolean {
        val cm = context?.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    fun showNoInternetAlert(context: Activity?) {
        val toast =
            Toast.makeText(context, context?.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
        toast.show()
    }

    fun showToast(context: Context?, msg: String) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Reverse geocodes the point with the device locale, takes the country code of the first match
     * and maps it through CountryCodeToDialCode.getCountryCode; when the geocoder finds nothing or
     * throws IOException, the method returns an empty string.
     */
    fun getCountryCode(context: Activity, latitude: Double, longitude: Double): String {
        val country: String
        val gCoder = Geocoder(context, Locale.getDefault())
        var addresses: List<Address>?
        var addressVal = ""
        try {
            // Asks for at most one result, so only the closest match is used.
            addresses = gCoder.getFromLocation(latitude, longitude, 1)
            if (addresses != null && addresses.isNotEmpty()) {
                Log.e("address", addresses[0].toString())
                country = addresses[0].countryCode
                addressVal = CountryCodeToDialCode.getCountryCode(country)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return addressVal
    }

    /**
     * Performs the same lookup as getCountryCode but returns the first address line of the first
     * result, or an empty string when nothing is found or the lookup throws IOException.
     */
    fun getAddressForLocation(context: Activity, latitude: Double, longitude: Double): String {
        val gCoder = Geocoder(context, Locale.getDefault())
        var addresses: List<Address>?
        var addressVal = ""
        try {
            addresses = gCoder.getFromLocation(latitude, longitude, 1)
            if (addresses != null && addresses.isNotEmpty()) {
                Log.e("address", addresses[0].getAddressLine(0))
                addressVal = addresses[0].getAddressLine(0)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return addressVal
    }

    /**
     * Signs out locally without contacting the server: the session is cleared and Realm is wiped
     * before the alert appears, so the data is already gone whatever the user then does with the
     * alert.
     */
    fun sessionLogoutAlert(context: Activity?) {
        mSessionManager = SessionManager(context!!)
        mSessionManager?.signOut()
        clearAllRealm()
        val splashIntent = Intent(context, SplashPage::class.java)
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The intent ends up with NEW_TASK and CLEAR_TASK, so the splash page starts as the root
        // of a fresh task and the previous back stack is dropped.
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val commonAlert = CommonAlert(context)
        val logoutAlert = context.getString(R.string.your_session_has_been_logged_out)
        val ok = context.getString(R.string.done)
        // The splash intent goes to the alert together with the icon, the message, an empty string
        // and the button label.
        commonAlert.singleButtonAlert(R.drawable.ic_exclamatory, logoutAlert, "", ok, splashIntent)
    }

    /**
     * Kotlin chooses between these overloads by the argument's static type: an Activity goes to
     * the second one and any other Context comes here, and both run the same server sign-out.
     */
    fun sessionOutToast(mContext: Context?) {
        signOutApiContect(mContext)
    }

    fun sessionOutToast(mActivity: Activity?) {
        signOutApi(mActivity)
    }

    /**
     * Builds a fresh controller for each local store, keeps its Realm in the matching field, and
     * calls clearAll on each one only after all five controllers exist.
     */
    fun clearAllRealm() {
        realmControllerItemInfo = ItemInfoRealmController()
        realmItemInfo = realmControllerItemInfo?.getRealm()

        realmControllerFewItems = FewItemsRealmController()
        realmFewItems = realmControllerFewItems?.getRealm()

        realmControllerHouseHolds = HouseHoldsRealmController()
        realmHouseHolds = realmControllerHouseHolds?.getRealm()

        realmControllerPaymentMethod = PaymentMethodsRealmController()
        realmPaymentMethod = realmControllerPaymentMethod?.realm

        realmControllerDoubleEmit = DoubleEmitRealmController()
        realmDoubleEmitMethod = realmControllerDoubleEmit?.getRealm()

        realmControllerItemInfo?.clearAll()
        realmControllerFewItems?.clearAll()
        realmControllerHouseHolds?.clearAll()
        realmControllerPaymentMethod?.clearAll()
        realmControllerDoubleEmit?.clearAll()
    }

    /**
     * Performs the server-side sign-out by sending the user id and device type with the session's
     * API header; only when the server answers status "1" does it sign out locally, wipe Realm and
     * restart at the splash page.
     */
    private fun signOutApi(mActivity: Activity?) {
        mSessionManager = SessionManager(mActivity!!)
        val signOutParams = HashMap<String, String>()
        signOutParams["user_id"] = mSessionManager!!.getUserId()
        signOutParams["device"] = "ANDROID"
        Log.e("signoutParams", signOutParams.toString())

        apiCall = RetrofitInstance.getInstance().signOutApi(mSessionManager!!.getApiHeader(), signOutParams)
        // The call runs asynchronously, so this method returns before the session is cleared, and
        // the results arrive in the callback below.
        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    // Unsuccessful HTTP responses and empty bodies fall through without any
                    // action.
                    if (response.isSuccessful && response.body() != null) {
                        // An OkHttp response body can be read only once, so its text is kept in a
                        // value and parsed from there.
                        val responseValue = response.body()?.string()
                        Log.e("signoutResponse", responseValue)
                        val jsonObject = JSONObject(responseValue)
                        val status = jsonObject.getString("status")
                        // Status "1" means the sign-out was accepted; any other status shows the
                        // server's "response" text as a toast instead.
                        if (status == "1") {
                            Toast.makeText(mActivity, mActivity?.getString(R.string.your_session_has_been_logged_out), Toast.LENGTH_SHORT).show()
                            //App Logout here
                            mSessionManager = SessionManager(mActivity!!)
                            mSessionManager?.signOut()

                            clearAllRealm()
                            val splashIntent = Intent(mActivity, SplashPage::class.java)
                            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            mActivity!!.startActivity(splashIntent)
                        } else {
                            val data = jsonObject.getString("response")
                            Toast.makeText(mActivity, data, Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    // JSON errors, missing keys and body read failures end here and leave the
                    // session as it was.
                    e.printStackTrace()
                }
            }

            // Transport failures reach this empty callback, so nothing changes locally.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }


    /**
     * Does the same as signOutApi for callers that hold only a Context, with the same request, the
     * same status handling and the same local cleanup.
     */
    private fun signOutApiContect(mContext: Context?) {
        mSessionManager = SessionManager(mContext!!)
        val signOutParams = HashMap<String, String>()
        signOutParams["user_id"] = mSessionManager!!.getUserId()
        signOutParams["device"] = "ANDROID"
        Log.e("signoutParams", signOutParams.toString())

        apiCall = RetrofitInstance.getInstance().signOutApi(mSessionManager!!.getApiHeader(), signOutParams)
        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    mRetryCount = mSessionManager!!.getRetryCount()
                    if (response.isSuccessful && response.body() != null) {
                        val responseValue = response.body()?.string()
                        Log.e("signoutResponse", responseValue)
                        val jsonObject = JSONObject(responseValue)
                        val status = jsonObject.getString("status")
                        if (status == "1") {
                            Toast.makeText(mContext, mContext?.getString(R.string.your_session_has_been_logged_out), Toast.LENGTH_SHORT).show()
                            //App Logout here
                            mSessionManager = SessionManager(mContext!!)
                            mSessionManager?.signOut()

                            clearAllRealm()
                            val splashIntent = Intent(mContext, SplashPage::class.java)
                            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            // Starting an activity from a context that is not an Activity requires
                            // FLAG_ACTIVITY_NEW_TASK, which the flags set just above include.
                            mContext!!.startActivity(splashIntent)
                        } else {
                            val data = jsonObject.getString("response")
                            Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }

    /**
     * To check whether the given service is running in background
     */
    fun isMyServiceRunning(context: Activity?, serviceClass: Class<*>): Boolean {
        // Passing Integer.MAX_VALUE asks for the whole running-service list; entries are matched
        // by comparing fully qualified class names, and the first equal entry returns true.
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                Log.e("xmpp service status", "service running")
                return true
            }
            // This is logged once for each non-matching entry scanned before a match is found or
            // the list ends.
            Log.e("xmpp service status", "service not running")
        }

        // Reached when no entry matched, including when the list is empty.
        return false
    }

    /**
     * To get the class name of the top running activity
     */
    fun getCurrentForegroundActivity(context: Context?): String {
        // Requests only one task, the most recent, and reads the class name of its top activity.
        val activityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTasks = activityManager.getRunningTasks(1)
        val topActivity = runningTasks[0].topActivity
        val activityName = topActivity.className
        Log.d("TOP Activity ::", runningTasks[0].topActivity.className)
        return activityName
    }

    /**
     * Logs the Base64 SHA hash of each app signing certificate
     */
    fun getKeyHash(context: Context?) {
        try {
            val info = context!!.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            // Each signing certificate is hashed separately with a new digest, so an app with
            // several signers logs several hashes.
            for (signature in info.signatures) {
                // "SHA" is SHA-1, which gives a 20-byte digest. With Base64.DEFAULT each hash is
                // logged as 28 characters followed by a newline.
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val hashKey = String(Base64.encode(md.digest(), Base64.DEFAULT))
                Log.e("hash key", hashKey)
            }
        } catch (e1: PackageManager.NameNotFoundException) {
            // Each failure is logged under its own tag, and the method returns without logging a
            // hash.
            Log.e("name not found", e1.toString())
        } catch (e: NoSuchAlgorithmException) {
            Log.e("no such an algorithm", e.toString())
        } catch (e: Exception) {
            Log.e("exception", e.toString())
        }

    }


    /**
     * To check gps enabled or not
     */
    fun hasGpsEnabled(context: Activity?) {
        // Builds a client with the location API and this instance as its listener, then starts
        // connecting; the settings check below is queued on the same client.
        val googleApiClient = GoogleApiClient.Builder(context!!)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).build()
        googleApiClient.connect()

        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // 1 * 1000 gives an interval of 1000 ms for both the normal and the fastest update rate;
        // here the request only describes the accuracy the settings check must satisfy.
        locationRequest.interval = (1 * 1000).toLong()
        locationRequest.fastestInterval = (1 * 1000).toLong()
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        // setAlwaysShow(true) asks Play services to show the resolution dialog whenever one
        // applies.
        builder.setAlwaysShow(true)
        val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
        result.setResultCallback { result ->
            val status = result.status
            // Only RESOLUTION_REQUIRED is handled, so any other status, success included, leaves
            // the callback without doing anything.
            when (status.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> // Location settings are not satisfied, but this can be fixed by showing the user a dialog.
                    // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                    status.startResolutionForResult(context, mLocationEnableRequestCode)
            }
        }
    }

    /**
     * To check xmpp connection status
     */

    fun checkXmppConnectionStatus(context: Activity?) {
        // Reads the host details and credentials from the session; when all four values are
        // present, it makes sure XmppService is running and asks MyXMPP to connect if it reports a
        // disconnected state.
        try {
            val sessionManager = SessionManager(context!!)
            val xmppDetails = sessionManager.getXmppDetails()
            val xmppCredentials = sessionManager.getXmppCredentials()

            val xmppHostName = xmppDetails["xmppHostName"]
            val xmppHostAddress = xmppDetails["xmppHostAddress"]
            val xmppUserName = xmppCredentials["xmppUserId"]
            val xmppPassword = xmppCredentials["xmppPassword"]

            // The log line carries the host name, the host address and the user id, but not the
            // password.
            Log.e("xmpp details lifecycler",
                "xmppHostName:$xmppHostName, xmppHostAddress:$xmppHostAddress, xmppUserId:$xmppUserName")

            // connect only when all session xmpp details are present
            if (!xmppHostName.isNullOrEmpty() && !xmppHostAddress.isNullOrEmpty() && !xmppUserName.isNullOrEmpty() && !xmppPassword.isNullOrEmpty()) {
                //start service
                if (!FunUtils().isMyServiceRunning(context, XmppService::class.java)) {
                    // The service is started only when the check above finds no matching running
                    // service.
                    context.startService(Intent(context, XmppService::class.java))
                }

                // A separate try around the connection step lets it fail on its own after the
                // service has already been started.
                try {
                    val myXMPP = MyXMPP.getInstance(context, xmppHostName, xmppHostAddress, xmppUserName, xmppPassword)
                    // A true result from connectioncheck is treated as disconnected and triggers
                    // connect with the tag "onCreate"; false is logged as connected and nothing
                    // else happens.
                    if (myXMPP.connectioncheck()) {
                        Log.e("Xmpp Connection Status", "disconnected")
                        myXMPP.connect("onCreate")
                    } else {
                        Log.e("Xmpp Connection Status", "connected")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        } catch (e: Exception) {
            // A null context or a failing session read ends here with a printed stack trace
            // instead of reaching the caller.
            e.printStackTrace()
        }

    }

    /**
     * These three callbacks exist because hasGpsEnabled registers this instance on the
     * GoogleApiClient; none of them acts on the events it receives.
     */
    override fun onConnected(bundle: Bundle?) {}

    override fun onConnectionSuspended(i: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }
}
