/*
 * Shares a post built from app string resources through the Facebook SDK. The host activity
 * forwards its lifecycle and result callbacks here, calling onCreate first, because onCreate sets
 * the activity and creates the UiLifecycleHelper that every other lifecycle method uses. share
 * uses the native share dialog when it can be presented. Otherwise it opens or reopens the active
 * session and, once the session callback reports no cancel or authorization error, shows a web
 * feed dialog whose outcome is reported in a toast.
 */
package com.synetra.nightlight.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.synetra.nightlight.R;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.Arrays;

public class HFacebook {
    private static final String PERMISSION = "publish_actions";

    private UiLifecycleHelper uiHelper;
    private Activity mActivity;

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;

        // No session status callback is passed, so session changes reach only the callbacks given
        // when a session is opened.
        uiHelper = new UiLifecycleHelper(mActivity, null);
        uiHelper.onCreate(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding the result lets the helper finish the dialog call registered by
        // trackPendingDialogCall; the outcome is only logged.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("Activity", "Success!");
            }
        });
    }

    public void onResume() {
        uiHelper.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        uiHelper.onSaveInstanceState(outState);
    }

    public void onPause() {
        uiHelper.onPause();
    }

    public void onDestroy() {
        uiHelper.onDestroy();
    }

    public void share() {
        if (FacebookDialog.canPresentShareDialog(mActivity.getApplicationContext(),
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            // Publish the post using the Share Dialog
            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(mActivity)
                    .setName(mActivity.getString(R.string.app_name))
                    .setLink(mActivity.getString(R.string.share_link))
                    .setCaption(mActivity.getString(R.string.share_caption))
                    .setPicture(mActivity.getString(R.string.share_image))
                    .setDescription(mActivity.getString(R.string.share_description))
                    .build();
            // Registers the presented call so that onActivityResult can match the returning result
            // to it.
            uiHelper.trackPendingDialogCall(shareDialog.present());
        } else {
            // Fallback: publish the post using the Feed Dialog
            publishWithNoOfficialAppInstalled();
        }
    }

    private void publishWithNoOfficialAppInstalled() {
        Session session = Session.getActiveSession();
        // An opened or closed session is reopened through openActiveSession with the login UI
        // allowed; any other state calls openForPublish on the same session, asking for the
        // publish_actions permission.
        if (session.isOpened() || session.isClosed()) {
            Session.openActiveSession(mActivity, true, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // The callback removes itself on its first call, so later session state
                    // changes do not publish again.
                    session.removeCallback(this);
                    // A null exception passes this test, so a callback without an error goes on to
                    // publish; only cancel and authorization failures show the toast.
                    if (!(exception instanceof FacebookOperationCanceledException)
                            && !(exception instanceof FacebookAuthorizationException)) {
                        publishWithNoOfficialAppInstalledWithOpenedSession();
                    } else {
                        Toast.makeText(mActivity, "Open active session error :: "+exception,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            session.openForPublish(new Session.OpenRequest(mActivity).setPermissions(Arrays.asList(PERMISSION))
                    .setCallback(new Session.StatusCallback() {
                        @Override
                        public void call(Session session, SessionState state, Exception exception) {
                            // Calls in states other than opened are ignored, and the callback
                            // stays registered until the session opens.
                            if (session.isOpened()) {
                                session.removeCallback(this);
                                if (!(exception instanceof FacebookOperationCanceledException)
                                        && !(exception instanceof FacebookAuthorizationException)) {
                                    publishWithNoOfficialAppInstalledWithOpenedSession();
                                } else {
                                    Toast.makeText(mActivity, "Open session for reading error :: "+exception,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }));
        }
    }

    private void publishWithNoOfficialAppInstalledWithOpenedSession() {
        publishWithWebdialog();
    }

    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        // Returns true when an active session holds either publish_actions or public_profile.
        return session != null && (session.getPermissions().contains(PERMISSION) ||
                session.getPermissions().contains("public_profile"));
    }

    private void publishWithWebdialog() {
        // Uses the same name, caption, description, link and picture resources as the share dialog
        // in share, so both paths post the same content.
        Bundle postParams = new Bundle();
        postParams.putString("name", mActivity.getString(R.string.app_name));
        postParams.putString("caption", mActivity.getString(R.string.share_caption));
        postParams.putString("description", mActivity.getString(R.string.share_description));
        postParams.putString("link", mActivity.getString(R.string.share_link));
        postParams.putString("picture", mActivity.getString(R.string.share_image));

        WebDialog feedDialog = new WebDialog.FeedDialogBuilder(mActivity, Session.getActiveSession(), postParams)
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        // There are four outcomes: no error with a post_id is a posted story, no
                        // error without one and a cancel exception are both reported as cancelled,
                        // and any other error is reported generically.
                        if (error == null) {
                            // When the story is posted, echo the success
                            // and the post Id.
                            final String postId = values.getString("post_id");
                            if (postId != null) {
                                Toast.makeText(mActivity,
                                        "Posted story, id: " + postId,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // No post id: publishing was cancelled
                                Toast.makeText(mActivity.getApplicationContext(),
                                        "Publish cancelled",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            Toast.makeText(mActivity.getApplicationContext(),
                                    "Publish cancelled",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Generic, ex: network error
                            Toast.makeText(mActivity.getApplicationContext(),
                                    "Error posting story",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                })
                .build();
        // The result of this dialog arrives through the completion listener above, not through
        // onActivityResult.
        feedDialog.show();
    }
}
