// Stand-in for the AWS SDK's TransferService (S3 can't be reached from this host). The app starts
// it before uploading; TransferUtility's stand-in runs each upload on its own thread, so the
// service has nothing to do.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TransferService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
