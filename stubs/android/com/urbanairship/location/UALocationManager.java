// Stand-in for Urban Airship's UALocationManager (Airship can't run on this host): the two flags
// and the registered listeners, in memory.
package com.urbanairship.location;

import java.util.ArrayList;
import java.util.List;

public class UALocationManager {

    private boolean locationUpdatesEnabled;
    private boolean backgroundLocationAllowed;
    private final List<LocationListener> listeners = new ArrayList<>();

    public boolean isLocationUpdatesEnabled() {
        return locationUpdatesEnabled;
    }

    public void setLocationUpdatesEnabled(boolean enabled) {
        locationUpdatesEnabled = enabled;
    }

    public boolean isBackgroundLocationAllowed() {
        return backgroundLocationAllowed;
    }

    public void setBackgroundLocationAllowed(boolean allowed) {
        backgroundLocationAllowed = allowed;
    }

    public void addLocationListener(LocationListener listener) {
        listeners.add(listener);
    }
}
