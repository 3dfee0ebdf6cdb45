// Stand-in: plain replacement of the social SDK's base error class.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }
}
