// Stand-in: plain replacement of the tweet view; a type only (never created).
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.LinearLayout;

public class TweetView extends LinearLayout {

    private TweetView(Context ctx) {
        super(ctx);
    }
}
