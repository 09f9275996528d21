/*
 * Turns one incoming push payload, a JSON object with an "action" field, into the app's reaction
 * to it, and does all of that work while the object is being constructed. The init block fills the
 * fields, then picks a path by action: "driver_loc" goes straight to a location broadcast,
 * "dectar_chat" goes to a chat helper, and "airship" and every other action go through the
 * session's availability state. Every other action is first checked against a Realm-backed record
 * of (time_stamp, action) pairs, so a repeated delivery is dropped. When availability is true,
 * handlerXmppData either broadcasts to an open TrackingPage or starts an activity directly. When
 * it is false, handlerPushNotificationData builds a launch intent and wraps it in a system
 * notification.
 */
package com.ellavel.user.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.util.Log
import android.view.View
import androidx.core.app.NotificationCompat
import com.ellavel.realmdb.DoubleEmitRealmController
import com.ellavel.user.Chat.ChatDatabase.ChatDatabaseHelper
import com.ellavel.user.R
import com.ellavel.user.Utils.JavaUtils
import com.ellavel.user.booking.rating.RatingPage
import com.ellavel.user.booking.tracking.TrackingPage
import com.ellavel.user.extras.FunUtils
import com.ellavel.user.session.SessionManager
import com.ellavel.user.splashandhome.SplashPage
import com.ellavel.user.xmpp.AdsPage
import com.ellavel.user.xmpp.RideReassignPage
import com.ellavel.user.xmpp.xmppnotification.XMPPNotificationPage
import io.realm.Realm
import org.json.JSONObject

/**
 * Each instance handles exactly one payload, and the constructor does all the handling. The
 * context and response parameters are not properties; init copies them into mContext and
 * mResponse, and the handler methods read those fields.
 */
class PushNotificationDataHandler ( context: Context , response: JSONObject ) {

    /**
     * Assigned once in init before any handler runs. Every handler dereferences it with !! or ?.,
     * so each handler depends on init having set it first.
     */
    private var mContext: Context? = null
    /**
     * All fields here are declared above the init block, so their initializers run before init
     * assigns them. A field with an initializer declared below init would overwrite the value that
     * init stored.
     */
    private var mResponse: JSONObject? = null
    private val mNotificationId = 2
    private val mChannelId = "1"
    /**
     * Read for getAvailabilityState(), both in init and again inside handlerPushNotificationData,
     * to choose between acting directly and posting a notification.
     */
    private var mSessionManager: SessionManager? = null
    /**
     * Used only by rideCancelledAlert, to clear the chat table of the cancelled ride.
     */
    private var chat_db: ChatDatabaseHelper? = null
    /**
     * Holds the store of seen (time_stamp, action) pairs that init uses to drop repeated
     * deliveries.
     */
    private var realmControllerDoubleEmit : DoubleEmitRealmController? = null
    private var realmDoubleEmit : Realm? = null
    private var isNotificationInProgress = false
    /**
     * Created on demand in the "dectar_chat" branch and handed the whole payload.
     */
    private var chatHandler : JavaUtils? = null


    /**
     * Registers channel "1" before handlerPushNotificationData runs. The notifications that method
     * posts use the separate "chat" channel. Registering an id that already exists does not create
     * a second channel.
     */
    private fun createNotificationChannel() {

        // Notification channels exist only from API 26 (O); older devices skip this step entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val importance = NotificationManager.IMPORTANCE_DEFAULT

            val notificationChannel = NotificationChannel(mChannelId , "Notification Channel" , importance)

            notificationChannel.description = "Notification Channel Description"

            val notificationManager : NotificationManager = mContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.createNotificationChannel(notificationChannel)

        }

    }

    /**
     * Handles the payload in one pass. Any JSONException from a missing key, or
     * NumberFormatException from a bad time_stamp, is thrown outside the chat branch's try and
     * leaves the constructor, so the caller sees it.
     */
    init {

        if (!isNotificationInProgress) {

            isNotificationInProgress = true

            mContext = context

            mResponse = response

            // mContext was assigned on the line above, so the !! here has a value to unwrap.
            mSessionManager = SessionManager(mContext!!)

            this.chat_db = ChatDatabaseHelper(context)

            realmControllerDoubleEmit = DoubleEmitRealmController()

            realmDoubleEmit = realmControllerDoubleEmit?.getRealm()

            // JSONObject.getString throws if "action" is absent, so every payload must carry it.
            val action = mResponse?.getString("action")

            // Location updates skip both the duplicate check and the availability check, and go
            // straight to a broadcast.
            if (action.equals("driver_loc" , true)) {

                //Update and Track the Driver Live Location.

                updateDriverLocation_TrackRide(response)

            } else if (action.equals("airship")) {

                // The comparison that led here has no ignoreCase flag, so only the exact lowercase
                // "airship" reaches this branch. Any other casing falls through to the
                // duplicate-checked branch below. Airship payloads themselves are not checked for
                // duplicates.
                val state = mSessionManager?.getAvailabilityState()!!

                if (state) {

                    // When availability is true, the direct handlers run. Otherwise the channel is
                    // registered and a system notification is built instead.
                    handlerXmppData(this.mResponse!!)

                } else {

                    createNotificationChannel()

                    handlerPushNotificationData(this.mResponse!!)

                }

            } else if (action.equals("dectar_chat" , true)) {

                // Exceptions from building the chat helper or from handling the message are
                // printed and swallowed, so the rest of init still runs.
                try {

                    if (chatHandler == null) {

                        this.chatHandler = JavaUtils(context)

                        chatHandler!!.onHandleChatMessage(this.mResponse)

                    }

                } catch (e: Exception) {

                    e.printStackTrace()

                }

            } else {

                // time_stamp must be a decimal string that fits in an Int. For example,
                // "1700000000" converts, but "2147483648" exceeds Int.MAX_VALUE and throws
                // NumberFormatException, which escapes init.
                val time_stamp = mResponse?.getString("time_stamp")

                // Returns how many times this exact (time_stamp, action) pair has been recorded
                // before.
                val seenCount = realmControllerDoubleEmit?.getDoubleEmitCount(time_stamp!!.toInt() , action!!)

                // Worked case: the first delivery of (1700000000, "cab_arrived") sees a count of
                // 0, records the pair and is handled. A second delivery of the same pair sees 1
                // and is silently dropped. The pair is recorded before dispatch, so a handler that
                // throws still leaves it marked as seen.
                if (seenCount!! <= 0) {

                    realmControllerDoubleEmit?.addDoubleEmit(time_stamp!!.toInt() , action!!)

                    val state = mSessionManager?.getAvailabilityState()!!

                    if (state) {

                        handlerXmppData(mResponse!!)

                    } else {

                        createNotificationChannel()

                        handlerPushNotificationData(mResponse!!)

                    }

                }

            }

            // Cleared only when init finishes normally; an exception thrown above skips this line.
            isNotificationInProgress = false

        }

    }

    /**
     * Compares the action case-insensitively down a chain where the first match wins. An action
     * not in the chain does nothing.
     */
    private fun handlerXmppData(response: JSONObject) {

        val action = response.getString("action")

        if (action.equals("ride_confirmed" , true)) {

            // ride_confirmed ends any timer screen and opens tracking directly, rather than using
            // the foreground check that the status actions use.
            moveToTrackPage(response)

        } else if (action.equals("ride_later_confirmed" , true)) {

            rideLaterAlert(response)

        } else if (action.equals("cab_arrived" , true)) {

            showCabArrivedAlert(response)

        } else if (action.equals("item_loaded" , true)) {

            itemLoadedAlert(response)

        } else if (action.equals("trip_begin" , true)) {

            beginTripMessage(response)

        } else if (action.equals("location_reached" , true)) {

            locationReached(response)

        } else if (action.equals("ride_completed" , true)) {

            rideCompletedAlert(response)

        } else if (action.equals("ride_cancelled" , true)) {

            rideCancelledAlert(response)

        } else if (action.equals("search_retry" , true)) {

            // search_retry both updates the tracking screen (or notifies) and opens
            // RideReassignPage.
            rideReassigned(response)

        } else if (action.equals("requesting_payment" , true)){

            // requesting_payment, ride_completed and make_payment all reach locationReached, so
            // they share its broadcast-or-notify behaviour.
            requestPayment(response)

        } else if (action.equals("make_payment" , true)) {

            rideCompletedAlert(response)
        } else if (action.equals("payment_paid" , true)) {
          paymentPaid(response)

        } else if (action.equals("ads" , true)) {

            display_Ads(response)

        } else if (action.equals("track_reload" , true)) {

            // Nothing to do for a tracking reload.

        } else if (action.equals("airship" , true)) {

            displayAirship(response)

        }

    }

    /**
     * Chooses the target that a tap on the notification will open, then posts the notification
     * when availability is false. An action matching none of the when branches keeps the plain
     * SplashPage intent, but still gets a notification showing its "message".
     */
    private fun handlerPushNotificationData(response: JSONObject) {
        Log.e("pushNotificationRes",response.toString())

        val action = response.getString("action")

        val sessionManager = SessionManager(mContext!!)

        // This is the default target; SplashPage reads "type" and the optional "to"/"rideId"
        // extras added below to decide where to route.
        var intent = Intent(mContext, SplashPage::class.java)

        intent.putExtra("type" , "fromPushNotification")

        when {

            // These four ride-status actions share one route, with the ride id taken from key1.
            action.equals("cab_arrived" , true) || action.equals("item_loaded" , true) || action.equals("trip_begin" , true) || action.equals("location_reached" , true) -> {

                sessionManager.clearItemAndEquipmentsDetailsAndHelperCount()

                // init has already checked and recorded this (time_stamp, action) pair.
                run {

                    // When availability is true, the activity is opened immediately, and the
                    // notification block at the end does not run.
                    val state = mSessionManager?.getAvailabilityState()!!

                    if (state) {

                        val fun_utils = FunUtils()

                        val foregroundActivity = fun_utils.getCurrentForegroundActivity(mContext)

                        // The literal fully qualified name must match TrackingPage's real class
                        // name; moving or renaming that class would make this comparison fail.
                        if (foregroundActivity.equals("com.ellavel.user.booking.tracking.TrackingPage" , true)) {

                            intent = Intent(mContext , TrackingPage::class.java)

                            intent.putExtra("rideId" , response.getString("key1"))

                            intent.putExtra("showAlert" , "yes")

                            intent.putExtra("message" , response.getString("message"))

                            // NEW_TASK is required to start an activity from a non-Activity
                            // context; CLEAR_TASK also discards the task's existing activities
                            // first.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                            mContext?.startActivity(intent)

                        } else {

                            intent = Intent(mContext , XMPPNotificationPage::class.java)

                            intent.putExtra("rideId" , response.getString("key1"))

                            intent.putExtra("message" , response.getString("message"))

                            intent.putExtra("snackBar" , "true")

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                            mContext?.startActivity(intent)

                        }

                    } else {

                        // When availability is false, the extras ask SplashPage to go on to the
                        // tracking page for this ride.
                        intent.putExtra("to" , "trackPage")

                        intent.putExtra("rideId" , response.getString("key1"))

                    }

                }

            }

            // The confirmed actions carry the ride id in key9, not key1.
            action.equals("ride_confirmed" , true) || action.equals("ride_later_confirmed" , true) -> {

                sessionManager.clearItemAndEquipmentsDetailsAndHelperCount()

                // init has already checked and recorded this (time_stamp, action) pair.
                run {

                    val state = mSessionManager?.getAvailabilityState()!!

                    if (state) {

                        // The end-timer broadcast goes out before tracking opens, so a listening
                        // timer screen can close first.
                        val endTimerIntent = Intent()

                        endTimerIntent.action = "endTimerPageEvent"

                        mContext?.sendBroadcast(endTimerIntent)

                        intent = Intent(mContext!! , TrackingPage::class.java)

                        intent.putExtra("rideId" , response.getString("key9"))

                        intent.putExtra("fromXmpp" , "true")

                        intent.putExtra("showAlert" , "yes")

                        intent.putExtra("message" , response.getString("message"))

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                        mContext?.startActivity(intent)

                    } else {

                        intent.putExtra("to" , "trackPage")

                        intent.putExtra("rideId" , response.getString("key9"))

                    }

                }

            }

            // Tapping a payment_paid notification asks SplashPage to route to rating for the ride
            // in key1.
            action.equals("payment_paid" , true) -> {

                sessionManager.clearItemAndEquipmentsDetailsAndHelperCount()

                intent.putExtra("to" , "ratingPage")

                intent.putExtra("rideId" , response.getString("key1")) //key1 = Ride id

            }

            // Ads carry the title in key1 and the message in key2. The banner in key3 is optional
            // and is only added when present.
            action.equals("ads" , true) -> {

                intent = Intent(mContext!! , AdsPage::class.java)

                intent.putExtra("AdsTitle" , response.getString("key1"))

                intent.putExtra("AdsMessage" , response.getString("key2"))

                if (response.has("key3")) {

                    intent.putExtra("AdsBanner" , response.getString("key3"))

                }

                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            }

            // Airship payloads use their own "AdsTitle" and "message" keys instead of the numbered
            // keys.
            action.equals("airship" , true) -> {

                intent = Intent(mContext!! , AdsPage::class.java)

                intent.putExtra("AdsTitle" , response.getString("AdsTitle"))

                intent.putExtra("AdsMessage" , response.getString("message"))

                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            }

        }

        // The notification is posted only when availability is false.
        val state = mSessionManager?.getAvailabilityState()!!

        if (!state) {

            // Request code 0 combined with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent
            // for an equal intent before creating this one, so the newest extras win.
            // FLAG_IMMUTABLE satisfies the mutability flag that API 31+ requires.
            val pIntent = PendingIntent.getActivity(mContext , 0 , intent , PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            val mNotifyManager = mContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val res = mContext?.resources

            val notification : Notification

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // IMPORTANCE_HIGH on the "chat" channel lets the notification appear as heads-up
                // on O and later.
                val notificationChannel = NotificationChannel("chat" , "chatChannel" , NotificationManager.IMPORTANCE_HIGH)

                mNotifyManager.createNotificationChannel(notificationChannel)

                val builder = Notification.Builder(mContext!! , "chat")

                builder.setContentIntent(pIntent)

                builder.setSmallIcon(R.drawable.ic_push_notification)

                builder.setLargeIcon(BitmapFactory.decodeResource(res , R.mipmap.ic_launcher))

                builder.setTicker(response.getString("message"))

                builder.setColor(mContext?.resources?.getColor(R.color.colorPrimary)!!)

                builder.setWhen(System.currentTimeMillis())

                // BigTextStyle lets a long "message" expand instead of being cut off at one line.
                builder.setStyle(Notification.BigTextStyle().bigText(response.getString("message")))

                builder.setAutoCancel(true)


                builder.setContentTitle(mContext?.resources?.getString(R.string.app_name)!!)

                builder.setContentText(response.getString("message"))

                // The deprecated notification getter builds the Notification the same way build()
                // does.
                notification = builder.notification

            } else {

                // Before O there are no channels, so priority and lights are set on the builder
                // itself.
                val builder = NotificationCompat.Builder(mContext!!)

                builder.setContentIntent(pIntent)

                builder.setSmallIcon(R.drawable.ic_push_notification)

                builder.setLargeIcon(BitmapFactory.decodeResource(res , R.mipmap.ic_launcher))

                builder.setTicker(response.getString("message"))

                builder.setColor(mContext?.resources?.getColor(R.color.colorPrimary)!!)

                builder.setWhen(System.currentTimeMillis())

                builder.setAutoCancel(true)

                builder.setContentTitle(mContext?.resources?.getString(R.string.app_name)!!)

                // The LED is red, on for 100 ms and off for 2000 ms, repeating.
                builder.setLights(Color.RED , 100 , 2000)

                builder.setPriority(Notification.PRIORITY_HIGH)

                builder.setContentText(response.getString("message"))

                notification = builder.notification

            }

            // Looks up the framework's "right_icon" view id in the "android" package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // getIdentifier returns 0 when no such id exists, which is why the next check
                // skips the hiding step in that case.
                val id = mContext?.resources!!.getIdentifier("right_icon" , "id" , android.R::class.java.getPackage()!!.name)

                if (id != 0) {

                    // Each RemoteViews may be null, especially on newer builds, so each one is
                    // checked before its view is hidden.
                    if (notification.contentView != null)

                        notification.contentView.setViewVisibility(id, View.INVISIBLE)

                    if (notification.headsUpContentView != null)

                        notification.headsUpContentView.setViewVisibility(id, View.INVISIBLE)

                    if (notification.bigContentView != null)

                        notification.bigContentView.setViewVisibility(id, View.INVISIBLE)

                }

            }

            // The OR keeps any flags the builder already set while forcing auto-cancel on tap.
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

            // DEFAULT_ALL sets every bit: default sound, vibration and lights.
            notification.defaults = Notification.DEFAULT_ALL

            // Every notification from this class uses id 0 with no tag, so a new one replaces
            // whichever one is showing. For example, two pushes in a row leave one visible
            // notification, carrying the second message.
            mNotifyManager.notify(0 , notification)

        }

    }

    private fun requestPayment(response : JSONObject) {

        // Like the other ride-status pushes: the open TrackingPage reloads, else a notification leads to it.
        locationReached(response)

    }

    /**
     * Does the same as the availability-true ride_confirmed branch of handlerPushNotificationData:
     * it broadcasts the end-timer event, then starts TrackingPage with the ride from key9,
     * clearing the task.
     */
    private fun moveToTrackPage(response : JSONObject) {

        val intent = Intent()

        intent.action = "endTimerPageEvent"

        mContext?.sendBroadcast(intent)

        val notIntent = Intent(mContext !! , TrackingPage::class.java)

        notIntent.putExtra("rideId" , response.getString("key9"))

        notIntent.putExtra("fromXmpp" , "true")

        notIntent.putExtra("showAlert" , "yes")

        notIntent.putExtra("message" , response.getString("message"))

        notIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        mContext?.startActivity(notIntent)

    }

    /**
     * When TrackingPage is in front, it receives a reload broadcast carrying the alert. Otherwise
     * a notification is posted whose tap opens TrackingPage with the same extras.
     */
    private fun showCabArrivedAlert(response: JSONObject) {

        val activityName = FunUtils().getCurrentForegroundActivity(mContext !!)

        if (activityName.equals("com.ellavel.user.booking.tracking.TrackingPage" , true)) {

            val intent = Intent()

            // This broadcast reaches only receivers registered for this action string.
            intent.action = "TrackingPageReloadEvent"

            intent.putExtra("rideId" , response.getString("key1"))

            intent.putExtra("showAlert" , "yes")

            intent.putExtra("message" , response.getString("message"))

            mContext?.sendBroadcast(intent)

        } else {

            val rideid = response.getString("key1")

            val message = response.getString("message")

            notification(rideid , message)

        }

    }

    /**
     * This has the same shape as showCabArrivedAlert; only the triggering action differs.
     */
    private fun itemLoadedAlert(response: JSONObject) {

        val activityName = FunUtils().getCurrentForegroundActivity(mContext !!)

        if (activityName.equals("com.ellavel.user.booking.tracking.TrackingPage" , true)) {

            val intent = Intent()

            intent.action = "TrackingPageReloadEvent"

            intent.putExtra("rideId" , response.getString("key1"))

            intent.putExtra("showAlert" , "yes")

            intent.putExtra("message" , response.getString("message"))

            mContext?.sendBroadcast(intent)

        } else {

            val rideid = response.getString("key1")

            val message = response.getString("message")

            notification(rideid , message)

        }

    }

    /**
     * This also has the same broadcast-or-notify shape, triggered by trip_begin.
     */
    private fun beginTripMessage(response: JSONObject) {

        val activityName = FunUtils().getCurrentForegroundActivity(mContext !!)

        if (activityName.equals("com.ellavel.user.booking.tracking.TrackingPage" , true)) {

            val intent = Intent()

            intent.action = "TrackingPageReloadEvent"

            intent.putExtra("rideId" , response.getString("key1"))

            intent.putExtra("showAlert" , "yes")

            intent.putExtra("message" , response.getString("message"))

            mContext?.sendBroadcast(intent)

        } else {

            val rideid = response.getString("key1")

            val message = response.getString("message")

            notification(rideid , message)

        }

    }

    /**
     * This is the shared target for location_reached, requesting_payment, ride_completed and
     * make_payment.
     */
    private fun locationReached(response: JSONObject) {

        val activityName = FunUtils().getCurrentForegroundActivity(mContext !!)

        if (activityName.equals("com.ellavel.user.booking.tracking.TrackingPage" , true)) {

            val intent = Intent()

            intent.action = "TrackingPageReloadEvent"

            intent.putExtra("rideId" , response.getString("key1"))

            intent.putExtra("showAlert" , "yes")

            intent.putExtra("message" , response.getString("message"))

            mContext?.sendBroadcast(intent)

        } else {

            val rideid = response.getString("key1")

            val message = response.getString("message")

            notification(rideid , message)

        }

    }

    private fun rideCompletedAlert(response: JSONObject) {

        // Like the other ride-status pushes; the reload of a completed ride opens RatingPage.
        locationReached(response)

    }

    /**
     * Runs the same way whichever screen is in front. Only the "inTrackingPage" extra records
     * whether TrackingPage was showing.
     */
    private fun rideCancelledAlert(response: JSONObject) {

        // The ride's stored chat is cleared before the cancellation page opens.
        chat_db?.clearTable(response.getString("key1")!!)

        val intent = Intent(mContext!! , XMPPNotificationPage::class.java)

        intent.putExtra("rideCancelledAlert" , "true")

        intent.putExtra("message" , response.getString("message"))

        val activityName = FunUtils().getCurrentForegroundActivity(mContext!!)

        if (activityName.equals("com.ellavel.user.booking.tracking.TrackingPage" , true)) {

            intent.putExtra("inTrackingPage" , "true")

        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        mContext?.startActivity(intent)

    }

    /**
     * Runs in two steps: first it refreshes the tracking screen or posts a notification, then it
     * always opens RideReassignPage.
     */
    private fun rideReassigned(response : JSONObject) {

        val activityName = FunUtils().getCurrentForegroundActivity(mContext!!)

        if (activityName.equals("com.ellavel.user.booking.tracking.TrackingPage" , true)) {

            val intent = Intent()

            // The action here is "TrackingPageReassigned", not the reload action that the other
            // status handlers use.
            intent.action = "TrackingPageReassigned"

            intent.putExtra("rideId" , response.getString("key1"))

            intent.putExtra("showAlert" , "yes")

            intent.putExtra("message" , response.getString("message"))

            mContext?.sendBroadcast(intent)

        } else {

            val rideid = response.getString("key1")

            val message = response.getString("message")

            notification(rideid , message)

        }

        val intent = Intent(mContext!! , RideReassignPage::class.java)

        intent.putExtra("rideId" , response.getString("key1"))

        // key2 and key3 carry the response and retry times, passed on unchanged as strings.
        intent.putExtra("responseTime" , response.getString("key2"))

        intent.putExtra("retryTime" , response.getString("key3"))

        intent.putExtra("message" , response.getString("message"))

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        mContext?.startActivity(intent)

    }

    /**
     * Sends only a broadcast, using the ride id from key9. With no receiver registered, nothing
     * visible happens and no notification is posted.
     */
    private fun rideLaterAlert(response: JSONObject) {

        val intent = Intent()

        intent.action = "TrackingPageReloadEvent"

        intent.putExtra("rideId" , response.getString("key9"))

        intent.putExtra("showAlert" , "yes")

        intent.putExtra("message" , response.getString("message"))

        mContext?.sendBroadcast(intent)

    }

    private fun paymentPaid(response: JSONObject) {

        // Opens rating for the ride in key1 without any foreground check.
        val intent = Intent(mContext , RatingPage::class.java)

        intent.putExtra("rideId" , response.getString("key1"))

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        mContext?.startActivity(intent)

    }

    /**
     *
     * Update Live Location of Driver On Map
     *
     * @param response This parameter contain the
     * json(driver latitude , longitude , bearing , time , rideId ).
    * */

    private fun updateDriverLocation_TrackRide(response: JSONObject) {

        val intent = Intent()

        intent.action = "UpdateDriverLocationOnMapEvent"

        intent.putExtra("latitude" , response.getString("latitude"))

        intent.putExtra("longitude" , response.getString("longitude"))

        intent.putExtra("bearing" , response.getString("bearing"))

        // The ride id is read from "ride_id" here, unlike the numbered keys that the other actions
        // use.
        intent.putExtra("ride_id" , response.getString("ride_id"))

        // "time" is optional, so receivers must handle its absence.
        if (response.has("time")) {

            intent.putExtra("time" , response.getString("time"))

        }

        mContext?.sendBroadcast(intent)

    }

    /**
     * Uses the same key mapping as the ads branch of handlerPushNotificationData, but starts
     * AdsPage at once instead of waiting for a tap.
     */
    private fun display_Ads(response: JSONObject) {

        val intent = Intent(mContext!! , AdsPage::class.java)

        intent.putExtra("AdsTitle" , response.getString("key1"))

        intent.putExtra("AdsMessage" , response.getString("key2"))

        if (response.has("key3")) {

            intent.putExtra("AdsBanner" , response.getString("key3"))

        }

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        mContext?.startActivity(intent)

    }

    private fun displayAirship(response: JSONObject) {

        val intent = Intent(mContext!! , AdsPage::class.java)

        intent.putExtra("AdsTitle" , response.getString("AdsTitle"))

        intent.putExtra("AdsMessage" , response.getString("message"))

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        mContext?.startActivity(intent)

    }

    /**
     * Posts a notification whose tap opens TrackingPage for the given ride with the alert extras.
     * It shares the channel and notification id 0 with handlerPushNotificationData, so either one
     * replaces the other's notification.
     */
    private fun notification(rideid: String, message: String) {

        val intent = Intent(mContext !! , TrackingPage::class.java)

        intent.putExtra("rideId" , rideid)

        intent.putExtra("fromXmpp" , "true")

        intent.putExtra("showAlert" , "yes")

        intent.putExtra("message" , message)

        // This reuses request code 0, so it also replaces the PendingIntent created by the other
        // notification path.
        val pIntent = PendingIntent.getActivity(mContext , 0 , intent , PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val mNotifyManager = mContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val res = mContext?.resources

        val notification : Notification

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val notificationChannel = NotificationChannel("chat" , "chatChannel" , NotificationManager.IMPORTANCE_HIGH)

            mNotifyManager.createNotificationChannel(notificationChannel)

            val builder = Notification.Builder(mContext !! , "chat")

            builder.setContentIntent(pIntent)

            builder.setSmallIcon(R.drawable.ic_push_notification)

            builder.setLargeIcon(BitmapFactory.decodeResource(res , R.mipmap.ic_launcher))

            builder.setTicker(message)

            builder.setColor(mContext?.resources?.getColor(R.color.colorPrimary) !!)

            builder.setWhen(System.currentTimeMillis())

            builder.setStyle(Notification.BigTextStyle().bigText(message))

            builder.setAutoCancel(true)


            builder.setContentTitle(mContext?.resources?.getString(R.string.app_name) !!)

            builder.setContentText(message)

            notification = builder.notification

        } else {

            val builder = NotificationCompat.Builder(mContext !!)

            builder.setContentIntent(pIntent)

            builder.setSmallIcon(R.drawable.ic_push_notification)

            builder.setLargeIcon(BitmapFactory.decodeResource(res , R.mipmap.ic_launcher))

            builder.setTicker(message)

            builder.setColor(mContext?.resources?.getColor(R.color.colorPrimary) !!)

            builder.setWhen(System.currentTimeMillis())

            builder.setAutoCancel(true)

            builder.setContentTitle(mContext?.resources?.getString(R.string.app_name) !!)

            builder.setLights(Color.RED , 100 , 2000)

            builder.setPriority(Notification.PRIORITY_HIGH)

            builder.setContentText(message)

            notification = builder.notification

        }

        // Hides the framework right icon in every layout that is present, the same as in
        // handlerPushNotificationData.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            val id = mContext?.resources !!.getIdentifier("right_icon" , "id" , android.R::class.java.getPackage() !!.name)

            if (id != 0) {

                if (notification.contentView != null)

                    notification.contentView.setViewVisibility(id, View.INVISIBLE)

                if (notification.headsUpContentView != null)

                    notification.headsUpContentView.setViewVisibility(id, View.INVISIBLE)

                if (notification.bigContentView != null)

                    notification.bigContentView.setViewVisibility(id, View.INVISIBLE)

            }

        }

        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        // This overwrites any defaults the builder set, so the sound, vibration and lights come
        // from the system defaults.
        notification.defaults = Notification.DEFAULT_ALL

        mNotifyManager.notify(0 , notification)

    }

}
