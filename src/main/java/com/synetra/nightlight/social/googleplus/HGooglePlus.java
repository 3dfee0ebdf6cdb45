package com.synetra.nightlight.social.googleplus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.synetra.nightlight.R;

/**
 * Google+ entry of the share overlay. It shares caption and link as plain text; the lifecycle
 * calls forwarded by HSocial have nothing to do.
 */
public class HGooglePlus {

    private Activity mActivity;

    public HGooglePlus() {

    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Sends caption, a space, then the share link. If no app can take the intent, a toast is shown
     * instead.
     */
    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, mActivity.getString(R.string.share_caption) + " " + mActivity.getString(R.string.share_link));
        try {
            mActivity.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(mActivity, mActivity.getString(R.string.toast_no_application_found_for_action), Toast.LENGTH_LONG).show();
        }
    }
}
