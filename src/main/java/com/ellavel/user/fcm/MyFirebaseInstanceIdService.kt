/*
 * Subclasses the Airship instance-ID service so that each token refresh fetches the current
 * Firebase token and writes it to the debug log.
 */
package com.ellavel.user.fcm

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.urbanairship.push.fcm.AirshipFirebaseInstanceIdService

class MyFirebaseInstanceIdService : AirshipFirebaseInstanceIdService() {

    val TAG = "PushNotifService"

    lateinit var name : String

     override fun onTokenRefresh() {
        val mToken  = FirebaseInstanceId.getInstance().token
        Log.d(TAG, "Token ini: " + mToken);
     }


}
