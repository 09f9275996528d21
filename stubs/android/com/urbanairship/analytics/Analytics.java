// Stand-in for Urban Airship's Analytics (it reports to Airship's servers, which this host can't
// reach): keeps the flag, the last screen and the last location in memory.
package com.urbanairship.analytics;

import android.location.Location;

public class Analytics {

    private boolean enabled;
    private String screen;
    private Location location;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void trackScreen(String screen) {
        this.screen = screen;
    }

    public void recordLocation(Location location) {
        this.location = location;
    }
}
