// Stand-in for the Facebook SDK's AccessToken (Facebook sign-in can't run on this host): the token
// string that the Graph API stand-in takes.
package com.facebook;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
