// Stand-in for Braintree's PaymentMethodNonce (a billing service; it can't run here): the one-time
// nonce string.
package com.braintreepayments.api.models;

public class PaymentMethodNonce {

    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
