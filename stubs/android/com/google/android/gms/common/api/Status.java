// Stand-in for Google Play services' Status (Play services is not on this host): a status code and
// message, and the screen that can resolve it (for location settings: the system's location settings).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;

public final class Status {
    private final int statusCode;
    private final String statusMessage;
    private final Intent resolution;

    public Status(int statusCode, String statusMessage, Intent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /** Opens the resolving screen; its answer comes back to the activity's onActivityResult with requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) {
        if (resolution != null) activity.startActivityForResult(resolution, requestCode);
    }
}
