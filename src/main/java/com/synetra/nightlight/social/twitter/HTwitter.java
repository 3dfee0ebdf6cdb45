/*
 * Opens the Twitter Kit tweet composer, prefilled either with the app's caption, image and link or
 * with caller text only.
 */
package com.synetra.nightlight.social.twitter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.synetra.nightlight.R;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

public class HTwitter {

    public HTwitter() {

    }

    /**
     * The link goes through java.net.URL, so a malformed link throws before show and only a stack
     * trace is printed; when no app can handle the action a long toast is shown instead.
     */
    public void share(Context ctx) {
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(ctx)
                    .text(ctx.getString(R.string.share_caption))
                    .image(Uri.parse(ctx.getString(R.string.share_image)))
                    .url(new URL(ctx.getString(R.string.share_link)));
            builder.show();
        } catch(MalformedURLException e) {
            e.printStackTrace();
        } catch(ActivityNotFoundException e) {
            Toast.makeText(ctx, ctx.getString(R.string.toast_no_application_found_for_action), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This overload catches nothing, so exceptions from show reach the caller.
     */
    public void share(Context ctx, String text) {
        TweetComposer.Builder builder = new TweetComposer.Builder(ctx).text(text);
        builder.show();
    }
}
