// Stand-in for Urban Airship's UAirship (Airship's push and analytics service can't run on this
// host): takeOff makes the one instance, with a channel id made once per install; the rest is kept
// in memory. Like Airship, shared() fails before takeOff.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.NamedUser;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship instance;
    private static final List<OnReadyCallback> waiting = new ArrayList<>();

    private final Application application;
    private final PushManager pushManager;
    private final Analytics analytics = new Analytics();
    private final NamedUser namedUser = new NamedUser();
    private final UALocationManager locationManager = new UALocationManager();

    private UAirship(Application application, String channelId) {
        this.application = application;
        pushManager = new PushManager(channelId);
    }

    public static synchronized void takeOff(Application application) {
        // A later takeOff with another Application replaces the instance and its in-memory
        // settings, whereas Airship ignores every takeOff after the first.
        if (instance != null && instance.application == application) return;
        SharedPreferences preferences = application.getSharedPreferences("airship", Context.MODE_PRIVATE);
        if (!preferences.contains("channel_id")) {
            preferences.edit().putString("channel_id", UUID.randomUUID().toString()).commit();
        }
        instance = new UAirship(application, preferences.getString("channel_id", null));
        for (OnReadyCallback callback : waiting) callback.onAirshipReady(instance);
        waiting.clear();
    }

    public static synchronized UAirship shared() {
        if (instance == null) throw new IllegalStateException("Take off must be called before shared()");
        return instance;
    }

    public static synchronized void shared(OnReadyCallback callback) {
        // Runs the callback at once on this thread, or later inside takeOff, rather than posting
        // it to a looper as Airship does.
        if (instance != null) callback.onAirshipReady(instance);
        else waiting.add(callback);
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }

    public UALocationManager getLocationManager() {
        return locationManager;
    }
}
