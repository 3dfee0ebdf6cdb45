// Stand-in: plain replacement of the Twitter app credentials holder; keeps nothing.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
