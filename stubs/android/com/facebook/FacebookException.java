// Stand-in for the Facebook SDK's FacebookException (Facebook sign-in can't run on this host).
package com.facebook;

public class FacebookException extends RuntimeException {
}
