// Stand-in: plain replacement of the social SDK's cancelled operation error.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException() {
    }

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
