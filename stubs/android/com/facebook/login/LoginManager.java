// Stand-in for the Facebook SDK's LoginManager (Facebook sign-in can't run on this host). No login
// screen opens: on the main looper's next turn the registered callback gets onSuccess with the
// account signed in on this device (deviceAccount, set by a host or test), or onCancel when there
// is none.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    public static volatile AccessToken deviceAccount;

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logOut() {
        callback = null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            AccessToken account = deviceAccount;
            if (account != null) callback.onSuccess(new LoginResult(account));
            else callback.onCancel();
        });
    }
}
