// Stand-in for Braintree's drop-in DropInRequest (a billing service; it can't run here). Billing
// stand-in: the intent names no activity that exists, so nothing opens and nothing is paid; the
// screen gets no RESULT_OK, as when the user backs out of the drop-in (RESULT_CANCELED). Under
// Robolectric startActivityForResult only records the intent; on a phone the caller's catch takes
// the ActivityNotFoundException.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

public class DropInRequest {

    private String clientToken;

    public DropInRequest clientToken(String clientToken) {
        this.clientToken = clientToken;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent("com.braintreepayments.api.dropin.DROP_IN")
                .putExtra("com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN", clientToken);
    }
}
