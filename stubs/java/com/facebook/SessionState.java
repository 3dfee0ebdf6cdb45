// Stand-in: plain replacement of the social SDK's session states.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
