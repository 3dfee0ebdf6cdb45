// Stand-in: plain replacement of the tweet UI kit; a kit with nothing behind it.
package com.twitter.sdk.android.tweetui;

import io.fabric.sdk.android.Kit;

public class TweetUi extends Kit {

    public TweetUi() {
    }
}
