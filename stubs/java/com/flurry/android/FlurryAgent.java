// Stand-in: plain replacement of the Flurry agent; prints what it is told, sends nothing, never throws.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

    public static void setLogEnabled(boolean enabled) {
        System.out.println("FlurryAgent: log enabled = " + enabled);
    }

    public static void init(Context ctx, String apiKey) {
        System.out.println("FlurryAgent: init (nothing is sent)");
    }
}
