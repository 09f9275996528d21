// Stand-in for Google Play services' Api (Play services is not on this host): names an API that a
// GoogleApiClient is built for (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {
    public Api() {
    }
}
