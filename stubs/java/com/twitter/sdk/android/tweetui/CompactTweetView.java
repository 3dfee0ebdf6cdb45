// Stand-in: plain replacement of the compact tweet view; an empty LinearLayout.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.models.Tweet;

public class CompactTweetView extends LinearLayout {

    public CompactTweetView(Context ctx, Tweet tweet) {
        super(ctx);
    }
}
