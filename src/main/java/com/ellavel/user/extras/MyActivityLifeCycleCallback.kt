/*
 * Reports the user's availability to the server whenever the app moves between foreground and
 * background, judged as activities resume and stop. Each resume also checks the XMPP connection
 * and refreshes Urban Airship and Firebase analytics with the current activity and stored user
 * name. mWasAppInBackground links the two callbacks: a stop that finds the app in the background
 * sets it, and the next resume that finds the app in the foreground sends "available" and clears
 * it. updateAvailability keeps only the newest request in apiCall.
 */
package com.ellavel.user.extras

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.ellavel.user.network.retrofit.RetrofitInstance
import com.ellavel.user.session.SessionManager
import com.urbanairship.UAirship
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class MyActivityLifeCycleCallback : Application.ActivityLifecycleCallbacks {

    /**
     * Starts true so that the first resume in the foreground sends "available". It then stays
     * false, so later resumes skip the request.
     */
    var mWasAppInBackground = true
    /**
     * Holds the latest availability request so the next update can cancel it before it finishes.
     */
    var apiCall: Call<ResponseBody>? = null

    override fun onActivityPaused(activity: Activity?) {

    }

    override fun onActivityResumed(context: Activity?) {

        FunUtils().checkXmppConnectionStatus(context)
        UAirship.shared().analytics.isEnabled = true
        UAirship.shared().analytics.trackScreen("$context")
        UAirship.shared().namedUser.id = SessionManager(context ?: throw NullPointerException()).getUserNameVal()
        // Both checks are needed: moving between activities inside the app resumes with the flag
        // false and sends nothing.
        if (!isAppIsInBackground(context) && mWasAppInBackground) {

            Log.e("Application status", "foreground")
            updateAvailability("available", context)
            mWasAppInBackground = false
            SessionManager(context).updateAvailabilityState(true)
        }

        // Firebase Analytics API Call
        FirebaseAnalytics.getInstance(context).apply {
            this.setAnalyticsCollectionEnabled(true)
            // The screen class override is the activity's toString(), the same value Urban Airship
            // tracks above.
            this.setCurrentScreen(context, ":", context.toString())
            this.setUserId(SessionManager(context).getUserNameVal())
        }

    }

    override fun onActivityStopped(context: Activity?) {

        // This does not look at the flag, so each stop while the app is judged to be in the
        // background sends "unavailable" again.
        if (isAppIsInBackground(context)) {
            Log.e("Application status", "background")
            updateAvailability("unavailable", context)
            mWasAppInBackground = true
            SessionManager(context ?: throw NullPointerException()).updateAvailabilityState(false)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity?) {

    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity?) {

    }

    private fun updateAvailability(mode: String, context: Activity?) {
        val map = HashMap<String, String>()
        // The mode is "available" or "unavailable" from the two callers, and the id comes from the
        // stored session.
        map["user_type"] = "user"
        map["id"] = SessionManager(context?: throw NullPointerException()).getUserId()
        map["mode"] = mode
        Log.e("appAvailabilityParams", map.toString())
        // Cancel any previous availability request
        if (apiCall != null) {
            // With Retrofit, a cancelled call reaches onFailure, which here only logs.
            apiCall?.cancel()
        }
        apiCall = RetrofitInstance.getInstance().appAvailabilityStatusApi(SessionManager(context).getApiHeader(), map)
        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        val responseBody = it.string()
                        val jsonObject = JSONObject(responseBody)

                        // Only the presence of the key matters, not its value.
                        if(jsonObject.has("is_dead")){
                            FunUtils().sessionOutToast(context)
                        }
                        Log.e("appAvailabilityStatus", responseBody)
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("appAvailabilityError", "")
            }
        })
    }

    /**
     * Starts as background and turns false only when this package is found in the foreground.
     */
    private fun isAppIsInBackground(context: Activity?): Boolean {
        var isInBackground = true
        val am = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val runningProcesses = am.runningAppProcesses
            // A null or empty process list leaves the result as background.
            if (runningProcesses != null && runningProcesses.size > 0) {
                for (processInfo in runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (activeProcess in processInfo.pkgList) {
                            if (activeProcess == context?.packageName)
                                isInBackground = false
                        }
                    }
                }
            }
        } else {
            // Before Lollipop, only the top activity of the most recent task is compared with this
            // package.
            val taskInfo = am.getRunningTasks(1)
            val topActivity = taskInfo[0].topActivity
            if (topActivity?.packageName == context?.packageName)
                isInBackground = false
        }
        return isInBackground
    }

}
