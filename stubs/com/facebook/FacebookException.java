// Stand-in for com.facebook.FacebookException (Facebook Android SDK, not served by any registry).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) { super(message); }
}
