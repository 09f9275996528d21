// Stand-in for Urban Airship's AirshipFirebaseIntegration (Airship can't run on this host): Airship
// would register the token with its servers and show its own pushes; here both are no-ops.
package com.urbanairship.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class AirshipFirebaseIntegration {

    public static void processNewToken(Context context) {
    }

    public static void processMessageSync(Context context, RemoteMessage message) {
    }

    public static Future<Void> processMessage(Context context, RemoteMessage message) {
        processMessageSync(context, message);
        return CompletableFuture.completedFuture(null);
    }
}
