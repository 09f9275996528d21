/*
 * Receives FCM callbacks and passes each one to both Airship and the app's own handling. A new
 * token is logged, stored under the key "fcmId" in the private "fcm" preferences file, and passed
 * to Airship; getFcmId reads that same entry back. An incoming message goes to Airship
 * synchronously first. Then, only if its data map has an "action" key and SessionManager reports a
 * session, the message is wrapped in a JSONObject and given to PushNotificationDataHandler.
 */
package com.ellavel.user.fcm

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ellavel.realmdb.DoubleEmitRealmController
import com.ellavel.user.session.SessionManager
import com.urbanairship.push.fcm.AirshipFirebaseIntegration

import io.realm.Realm

import java.util.concurrent.Future

import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

     var realmControllerDoubleEmit: DoubleEmitRealmController? = null
     var realmDoubleEmit: Realm? = null
    private val mChannelId = "1"
    private val mNotificationId = 2

    /*Saving token for device*/
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.e("fcmId",token)

        saveFcmId(token)

        AirshipFirebaseIntegration.processNewToken(applicationContext)
        Log.e("airfcm",AirshipFirebaseIntegration.processNewToken(applicationContext).toString())
    }

    private fun saveFcmId(fcmId: String) {
        val preferences = applicationContext.getSharedPreferences("fcm", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putString("fcmId", fcmId)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getFcmId call already sees the new token.
        editor.apply()
    }

    fun getFcmId(context: Activity): String {
        // Returns the empty default when no token has been saved yet.
        return context.getSharedPreferences("fcm", Context.MODE_PRIVATE).getString("fcmId", "")!!
    }

    private var mSessionManager: SessionManager? = null
    /*Receives messages from FCM*/
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        AirshipFirebaseIntegration.processMessageSync(applicationContext, message)

        // A new controller, Realm and SessionManager are created on every incoming message.
        realmControllerDoubleEmit = DoubleEmitRealmController()
        realmDoubleEmit = realmControllerDoubleEmit?.getRealm()
        mSessionManager = SessionManager(applicationContext)

        val data = message.data
        // JSONObject(Map) turns the string-to-string data payload into JSON keys with string
        // values.
        val jsonObject = JSONObject(data)

        if (jsonObject.has("action")){
            if (mSessionManager!!.hasSession()) {
                // The handler is constructed only for its side effects, and the instance is not
                // kept. getString("action") cannot throw here because has() was checked, while
                // optString returns an empty string when "time_stamp" is absent.
                PushNotificationDataHandler(applicationContext,jsonObject)
                // driver_loc, airship and dectar_chat messages carry no "time_stamp".
                println("Notify by Fcm:"+jsonObject.getString("action")+", time_stamp:"+jsonObject.optString("time_stamp"))
            }
        }

    }

    /*It will process incoming pushes from FCM*/
    @Deprecated("")
    fun processMessage(context: Context, message: RemoteMessage): Future<Void> {
        // Hands back Airship's Future for the asynchronous processing of the message.
        return AirshipFirebaseIntegration.processMessage(context, message)
    }

    /*It will process incoming pushes from FCM synchronously*/
    @Deprecated("Use {@link AirshipFirebaseIntegration#processMessageSync(Context, RemoteMessage)} instead.")
    fun processMessageSync(context: Context, message: RemoteMessage) {
        AirshipFirebaseIntegration.processMessageSync(context, message)
    }

}
