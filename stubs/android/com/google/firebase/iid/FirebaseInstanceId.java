// Stand-in for Firebase's FirebaseInstanceId (Firebase can't run on this host): the token is a
// random UUID made once per install and kept in SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final Context context;
    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != context) instance = new FirebaseInstanceId(context);
        return instance;
    }

    public boolean hasToken() {
        return preferences.contains("token");
    }

    public synchronized String getToken() {
        if (!hasToken()) preferences.edit().putString("token", UUID.randomUUID().toString()).commit();
        return preferences.getString("token", null);
    }
}
