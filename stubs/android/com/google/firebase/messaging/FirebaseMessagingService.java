// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (FCM can't run on this host).
// Started with action com.google.firebase.messaging.NEW_TOKEN (FirebaseApp's stand-in does that
// once a new token is made) it calls onNewToken with the "token" extra; started with any other
// intent with extras (a host delivering a push: com.google.firebase.MESSAGING_EVENT with the data
// as string extras) it calls onMessageReceived with them as the data map. Both run on the main
// thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) data.put(key, String.valueOf(extras.get(key)));
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
