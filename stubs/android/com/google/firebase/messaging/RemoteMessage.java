// Stand-in for Firebase Cloud Messaging's RemoteMessage (FCM can't run on this host): a push's
// data map. A host or test builds one to deliver a push as the phone would.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
