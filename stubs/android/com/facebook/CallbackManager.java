// Stand-in for the Facebook SDK's CallbackManager (Facebook sign-in can't run on this host). No
// Facebook activity is opened (LoginManager's stand-in answers its callback itself), so no
// activity result is ever its own.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
