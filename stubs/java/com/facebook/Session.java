// Stand-in: plain replacement of the social SDK's session; opening it sets it OPENED as after a
// sign-in (no credentials are asked or kept) and posts the callback once to the main looper.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private static Session sActiveSession;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<String> mPermissions = new ArrayList<String>();
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState = SessionState.CREATED;

    private Session() {
    }

    /**
     * This always makes a session when there is none, whereas the SDK returns null when no session
     * is active.
     */
    public static synchronized Session getActiveSession() {
        if (sActiveSession == null) sActiveSession = new Session();
        return sActiveSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = getActiveSession();
        session.open(callback);
        return session;
    }

    public void openForPublish(OpenRequest openRequest) {
        mPermissions.addAll(openRequest.mPermissions);
        open(openRequest.mCallback);
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(mPermissions);
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * The session opens at once with no login, whatever allowLoginUI or the permissions are; the
     * SDK goes through OPENING and a login flow, can end in CLOSED_LOGIN_FAILED, and calls back on
     * each state change.
     */
    private void open(final StatusCallback callback) {
        mState = SessionState.OPENED;
        if (callback == null) return;
        mCallbacks.add(callback);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A callback removed before delivery is not called.
                if (mCallbacks.remove(callback)) callback.call(Session.this, SessionState.OPENED, null);
            }
        });
    }

    public static class OpenRequest {

        private final List<String> mPermissions = new ArrayList<String>();
        private StatusCallback mCallback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            mPermissions.clear();
            mPermissions.addAll(permissions);
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
