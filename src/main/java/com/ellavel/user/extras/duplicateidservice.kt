/*
 * Handles queued work items that carry an incoming ride chat message. When the intent has a ride
 * id, the message is saved to the local chat database and broadcast inside the app. It then goes
 * to the open chat screen, or else is shown as a notification that opens ChatActivity. Intents
 * without a ride id post a plain notification that opens SplashPage. The last handled ride id and
 * timestamp are kept in fields so that a repeat of the same pair on the same instance is dropped.
 * Both notification paths use Notification.Builder with a "chat" channel on API 26 and up, and
 * NotificationCompat.Builder below that; both post under id 0.
 */
package com.ellavel.user.extras

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.view.View

import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat

import com.ellavel.user.Chat.ChatActivity
import com.ellavel.user.Chat.ChatDatabase.ChatDatabaseHelper
import com.ellavel.user.Chat.model.ChatPojo
import com.ellavel.user.R
import com.ellavel.user.session.SessionManager
import com.ellavel.user.splashandhome.SplashPage

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONObject

class duplicateidservice : JobIntentService() {
    private var session: SessionManager? = null
    val JOB_ID = 101
    /**
     * Filled from the current intent's extras in onHandleWork and read again by ChatNotification,
     * so they must be set before that method runs.
     */
    var ride_id: String = ""
    var time_stamp: String = ""
    var chat_message: String = ""
    var chat_data: String = ""
    /**
     * Ride id and timestamp of the last message that passed the duplicate check; a later intent
     * matching both is skipped.
     */
    var duplicate_rideid: String = ""
    var duplicate_timestamp: String = ""

    /**
     * Twelve-hour clock with an AM/PM marker; for example 14:05 formats as 02:05 PM in an English
     * locale. It gives the local receive time stored with each chat row.
     */
    internal var df_time = SimpleDateFormat("hh:mm a")
    /**
     * Created anew for each chat intent before its first use in onHandleWork.
     */
    internal lateinit var db: ChatDatabaseHelper

    /**
     * JobIntentService runs this on a background worker thread, one queued intent at a time.
     */
    override fun onHandleWork(intent: Intent) {
        if (intent.hasExtra("ride_id")) {
            // Each extra is forced non-null, so an intent that has ride_id but lacks any of the
            // other three throws a NullPointerException here.
            ride_id = intent.getStringExtra("ride_id")!!
            time_stamp = intent.getStringExtra("voice_timing")!!
            chat_message = intent.getStringExtra("message")!!
            chat_data = intent.getStringExtra("chat_msg")!!

            db = ChatDatabaseHelper(applicationContext)
            session = SessionManager(applicationContext)
            // Parsed before the duplicate check, so malformed chat_msg JSON throws JSONException
            // even for a repeated message.
            val messageObject = JSONObject(chat_data)

            // Ignore a message that repeats the last handled ride and timestamp
            if (ride_id != duplicate_rideid || time_stamp != duplicate_timestamp) {
                // Recorded before the work below, so if a later step throws, a resend of the same
                // pair on this instance is still skipped.
                duplicate_rideid = ride_id
                duplicate_timestamp = time_stamp
                val c = Calendar.getInstance()
                // The local receive time, which is separate from time_stamp, the timestamp that
                // arrived in the intent.
                val currenttime = df_time.format(c!!.time)

                val appChatIntent = Intent()
                appChatIntent.action = "com.ellavel.app.conversation.chat.send"
                // Limiting the broadcast to this app's package means only its own receivers get
                // the raw message JSON and ride id.
                appChatIntent.setPackage(packageName)
                appChatIntent.putExtra("chat_msg", chat_data)
                appChatIntent.putExtra("chat_rideid", ride_id)
                sendBroadcast(appChatIntent)
                // Stored as an incoming message tagged "OTHER", with the local receive time and
                // the timestamp from the intent, before deciding how to alert the user.
                db.addChat(ChatPojo(chat_message, "OTHER", currenttime, "0", time_stamp, ride_id))

                // The chat screen's open state is read from the session. When it is open, a
                // broadcast with a second action replaces the notification.
                if (session!!.chatActivitystatus.equals("open", ignoreCase = true)) {
                    val chatScreenIntent = Intent()
                    chatScreenIntent.action = "com.app.conversation.chat.send"
                    chatScreenIntent.setPackage(packageName)
                    chatScreenIntent.putExtra("chat_msg", chat_data)
                    chatScreenIntent.putExtra("chat_rideid", ride_id)
                    sendBroadcast(chatScreenIntent)
                } else {
                    ChatNotification(messageObject, chat_message)
                }
            }
        } else {
            notificationmessage()
        }
    }

    /**
     * Shared by both notification methods; each assigns it before building its PendingIntent.
     */
    internal var notificationIntent: Intent? = null



    /**
     * Posts a notification with empty ticker and content text, showing only the app name as title.
     * Tapping it opens SplashPage.
     */
    private fun notificationmessage() {
        notificationIntent =  Intent(applicationContext, SplashPage::class.java)
        // With request code 0 and FLAG_CANCEL_CURRENT, any existing matching PendingIntent is
        // cancelled and replaced by this one.
        val contentIntent = PendingIntent.getActivity(applicationContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val res = resources
        val notification: Notification
        if (Build.VERSION.SDK_INT >= 26) {

            // Safe to call on every post: for an existing channel id the system keeps the
            // importance that was set when the channel was first created.
            val notificationChannel = NotificationChannel("chat", "chatChannel", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(notificationChannel)

            val notification_builder = Notification.Builder(applicationContext, "chat")
            notification_builder
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                    .setTicker("")
                    .setColor(resources.getColor(R.color.colorPrimary))
                    .setWhen(System.currentTimeMillis())
                    .setStyle(Notification.BigTextStyle().bigText(""))
                    .setAutoCancel(true)
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setContentText("")
            notification = notification_builder.notification

        } else {
            // Below API 26 there are no channels, so priority and the red light pattern (100 ms
            // on, 2000 ms off) are set on the builder itself.
            val notification_builder = NotificationCompat.Builder(applicationContext)
            notification_builder
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                    .setTicker("")
                    .setColor(resources.getColor(R.color.colorPrimary))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setLights(Color.RED, 100, 2000)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentText("")
            notification = notification_builder.notification
        }



        // Hide the small right-hand icon in the system notification layouts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Looks up the framework's "right_icon" view id by name. A result of 0 means no such
            // id exists, and the hiding step is skipped.
            val id = resources.getIdentifier("right_icon", "id", android.R::class.java.`package`!!.name)
            if (id != 0) {
                notification.contentView?.setViewVisibility(id, View.INVISIBLE)
                notification.headsUpContentView?.setViewVisibility(id, View.INVISIBLE)
                notification.bigContentView?.setViewVisibility(id, View.INVISIBLE)
            }
        }

        // OR-ing keeps any flags the builder already set. DEFAULT_ALL adds the default sound,
        // vibration and lights.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        notification.defaults = notification.defaults or Notification.DEFAULT_ALL
        // Uses the same id 0 as ChatNotification, so each new notification from this service
        // replaces the one already shown.
        notificationManager.notify(0, notification)



    }



    /**
     * Builds the tap intent for ChatActivity from the ride id and the sender fields in the message
     * JSON. If sender_ID, username or userimage is missing, getString throws and the catch ends
     * the method. In that case neither the notification nor the broadcast below is sent.
     */
    private fun ChatNotification(messageObject: JSONObject, message: String) {
        try {
            notificationIntent = Intent(applicationContext, ChatActivity::class.java)
            notificationIntent!!.putExtra("Ride_id", ride_id)
            notificationIntent!!.putExtra("driverid", messageObject.getString("sender_ID"))
            notificationIntent!!.putExtra("drivername", messageObject.getString("username"))
            notificationIntent!!.putExtra("driverimage", messageObject.getString("userimage"))

            // Request code 0 with FLAG_CANCEL_CURRENT replaces an earlier matching PendingIntent,
            // so tapping opens the chat with this message's extras.
            val contentIntent = PendingIntent.getActivity(applicationContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val res = resources
            val notification: Notification
            if (Build.VERSION.SDK_INT >= 26) {

                val notificationChannel = NotificationChannel("chat", "chatChannel", NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(notificationChannel)

                val notification_builder = Notification.Builder(applicationContext, "chat")
                notification_builder
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                        .setTicker(message)
                        .setColor(resources.getColor(R.color.colorPrimary))
                        .setWhen(System.currentTimeMillis())
                        .setStyle(Notification.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setContentTitle(resources.getString(R.string.app_name))
                        .setContentText(message)
                notification = notification_builder.notification

            } else {
                val notification_builder = NotificationCompat.Builder(applicationContext)
                notification_builder
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                        .setTicker(message)
                        .setColor(resources.getColor(R.color.colorPrimary))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(resources.getString(R.string.app_name))
                        .setLights(Color.RED, 100, 2000)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentText(message)
                notification = notification_builder.notification
            }



            // Hide the small right-hand icon in the system notification layouts
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val id = resources.getIdentifier("right_icon", "id", android.R::class.java.`package`!!.name)
                if (id != 0) {
                    notification.contentView?.setViewVisibility(id, View.INVISIBLE)
                    notification.headsUpContentView?.setViewVisibility(id, View.INVISIBLE)
                    notification.bigContentView?.setViewVisibility(id, View.INVISIBLE)
                }
            }

            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
            notification.defaults = notification.defaults or Notification.DEFAULT_ALL
            notificationManager.notify(0, notification)



            // Sent after the notification too, so a receiver for this action still gets the
            // message when the session did not report the chat screen as open.
            val chatScreenIntent = Intent()
            chatScreenIntent.action = "com.app.conversation.chat.send"
            chatScreenIntent.setPackage(packageName)
            chatScreenIntent.putExtra("chat_msg", chat_data)
            chatScreenIntent.putExtra("chat_rideid", ride_id)
            sendBroadcast(chatScreenIntent)
        } catch (e: Exception) {
        }

    }
}
