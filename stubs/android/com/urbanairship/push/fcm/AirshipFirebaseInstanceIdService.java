// Stand-in for Urban Airship's AirshipFirebaseInstanceIdService (Airship and Firebase can't run on
// this host): a service that calls onTokenRefresh each time it is started (FirebaseApp's stand-in
// starts it once a new token is made).
package com.urbanairship.push.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AirshipFirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
        AirshipFirebaseIntegration.processNewToken(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
