// Stand-in for Urban Airship's LocationListener (Airship can't run on this host).
package com.urbanairship.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
