// Stand-in for Firebase's FirebaseApp (Firebase can't run on this host). It keeps the application
// context and, like Firebase on a phone, hands a token made for this install to the app's
// messaging and instance id services the first time it starts.
package com.google.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        if (instance != null && instance.context == context.getApplicationContext()) return instance;
        instance = new FirebaseApp(context.getApplicationContext());
        boolean fresh = !FirebaseInstanceId.getInstance().hasToken();
        String token = FirebaseInstanceId.getInstance().getToken();
        if (fresh) {
            for (String action : new String[]{"com.google.firebase.MESSAGING_EVENT", "com.google.firebase.INSTANCE_ID_EVENT"}) {
                Intent intent = new Intent(action).setPackage(context.getPackageName());
                for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
                    context.startService(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                            .setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
                            .putExtra("token", token));
                }
            }
        }
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) throw new IllegalStateException("Default FirebaseApp is not initialized");
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
