package com.ellavel.user.xmpp;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder handed to clients that bind a local service; it holds the service weakly, so a client
 * that keeps the binder does not keep a destroyed service alive.
 */
public class LocalBinder<S> extends Binder {

    private final WeakReference<S> mService;

    public LocalBinder(final S service) {
        mService = new WeakReference<S>(service);
    }

    public S getService() {
        return mService.get();
    }
}
