// Stand-in: plain replacement of the ad size; no ad is ever shown, so the size is only taken.
package com.google.android.gms.ads;

public class AdSize {

    public static final int AUTO_HEIGHT = -2;

    public AdSize(int widthDp, int heightDp) {
    }
}
