// Stand-in for Urban Airship's PushManager (Airship can't run on this host): the channel id and the
// notifications flag, in memory.
package com.urbanairship.push;

public class PushManager {

    private final String channelId;
    private boolean userNotificationsEnabled;

    public PushManager(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }
}
