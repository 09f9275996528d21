// Stand-in for Google Play services' ResultCallback (Play services is not on this host).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
