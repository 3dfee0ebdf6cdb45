// Stand-in: plain replacement of the tweet model; a type only.
package com.twitter.sdk.android.core.models;

public class Tweet {
}
