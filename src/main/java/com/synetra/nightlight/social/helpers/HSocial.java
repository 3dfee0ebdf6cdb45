/*
 * Drives a share overlay: the constructor wires click handling on the overlay and its five
 * buttons, and each click sends the app's caption and link to Facebook, Google+, Twitter, SMS or
 * email. The host Activity must forward its lifecycle calls and onActivityResult here. These are
 * passed on to the Facebook and Google+ helpers in the combinations each one takes, and Twitter
 * needs none. show and hide toggle the overlay's visibility, and onBackPressed lets the back key
 * close an open overlay.
 */
package com.synetra.nightlight.social.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.synetra.nightlight.R;
import com.synetra.nightlight.analytics.HGA;
import com.synetra.nightlight.social.ISocial;
import com.synetra.nightlight.social.facebook.HFacebook;
import com.synetra.nightlight.social.googleplus.HGooglePlus;
import com.synetra.nightlight.social.twitter.HTwitter;
import com.synetra.nightlight.utils.UIntents;
import com.synetra.nightlight.utils.UViews;

import java.util.MissingResourceException;

public class HSocial  implements View.OnClickListener {

    private Context mCtx;
    private ISocial mListener;

    private View main_view;

    // Social
    private View facebook;
    private View googleplus;
    private View twitter;
    private View messages;
    private View mail;

    // Social objects
    private HFacebook mFacebook;
    private HGooglePlus mGooglePlus;
    private HTwitter mTwitter;


    /**
     * Constructor, make sure to pass in the main overlay view
     */
    public HSocial(Context ctx, View social_overlay, ISocial listener) {
        mCtx = ctx;
        main_view = social_overlay;
        mListener = listener;

        // Null Checks
        if(main_view == null) {
            // Fails fast when the overlay view is null, since init and every show, hide and
            // back-press call dereference it.
            throw new MissingResourceException("You might have forgotten to add the social overlay to your layout", HSocial.class.getSimpleName(), "");
        }

        init();
    }

    @Override
    public void onClick(View v) {
        // Each share button first logs an analytics event in the share category, then calls its
        // handler; ids that match none of the branches have no effect.
        int id = v.getId();
        if(id == R.id.social_share_overlay_main_container) {
            hide();

        } else if(id == R.id.social_share_overlay_fb) {
            HGA.setEvent(mCtx, HGA.CATEG_SHARE, "Share_click_social_facebook", "Click Social > facebook");
            onFbClick();

        } else if(id == R.id.social_share_overlay_googleplus) {
            HGA.setEvent(mCtx, HGA.CATEG_SHARE, "Share_click_social_google_plus", "Click Social > google+");
            onGooglePlayClick();

        } else if(id == R.id.social_share_overlay_twitter) {
            HGA.setEvent(mCtx, HGA.CATEG_SHARE, "Share_click_social_twitter", "Click Social > twitter");
            onTwitterClick();

        } else if(id == R.id.social_share_overlay_messages) {
            HGA.setEvent(mCtx, HGA.CATEG_SHARE, "Share_click_social_sms", "Click Social > SMS");
            onMessagesClick();

        } else if(id == R.id.social_share_overlay_mail) {
            HGA.setEvent(mCtx, HGA.CATEG_SHARE, "Share_click_social_mail", "Click Social > Mail");
            onMailClick();
        }
    }

    private void init() {
        // OnClickListeners
        main_view.setOnClickListener(this);
        UViews.setOnClickListenerToViews(this, main_view, new int[]{
                R.id.social_share_overlay_fb,
                R.id.social_share_overlay_googleplus,
                R.id.social_share_overlay_twitter,
                R.id.social_share_overlay_messages,
                R.id.social_share_overlay_mail
        });

        // Social objects
        mFacebook = new HFacebook();
        mGooglePlus = new HGooglePlus();
        mTwitter = new HTwitter();
    }

    /**
     * Returns true when the overlay was visible and has just been hidden, telling the caller the
     * back press is consumed; returns false otherwise, including when the overlay is INVISIBLE
     * rather than GONE.
     */
    public boolean onBackPressed() {
        boolean doBack;
        if(main_view.getVisibility() == View.VISIBLE) {
            hide();
            doBack = true;
        } else {
            doBack = false;
        }
        return doBack;
    }

    public void show() {
        UViews.makeVisible(main_view);
    }

    public void hide() {
        UViews.makeGone(main_view);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mFacebook.onCreate(activity, savedInstanceState);
        mGooglePlus.onCreate(activity, savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mFacebook.onActivityResult(requestCode, resultCode, data);
        mGooglePlus.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        mFacebook.onSaveInstanceState(outState);
    }

    public void onStart() {
        mGooglePlus.onStart();
    }

    public void onResume() {
        mFacebook.onResume();
    }

    public void onPause() {
        mFacebook.onPause();
    }

    public void onStop() {
        mGooglePlus.onStop();
    }

    public void onDestroy() {
        mFacebook.onDestroy();
    }

    /*FACEBOOK*/
    private void onFbClick() {
        mFacebook.share();
    }

    /*GOOGLE PLUS*/
    private void onGooglePlayClick() {
        mGooglePlus.share();
    }

    /*TWITTER*/
    private void onTwitterClick() {
        mTwitter.share(mCtx);

    }

    /*MESSAGES*/
    private void onMessagesClick() {
        // The SMS body is the caption and the link joined by one space, sent to an empty
        // recipient.
        UIntents.openSMS(mCtx, "", mCtx.getString(R.string.share_caption) + " " + mCtx.getString(R.string.share_link));
    }

    /*MAIL*/
    private void onMailClick() {
        String body = mCtx.getString(R.string.share_email_body);
        // The literal token LINKKK in the email body resource is replaced by the share link, and
        // the result is parsed as HTML so markup in the resource is rendered.
        body = body.replace("LINKKK", mCtx.getString(R.string.share_link));

        UIntents.openEmail(mCtx, "", mCtx.getString(R.string.share_email_subject), Html.fromHtml(body), "");
    }
}
