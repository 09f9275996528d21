// Stand-in for Google Play services' ConnectionResult (Play services is not on this host): the reason a
// GoogleApiClient failed to connect; the stand-in client always connects, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}
