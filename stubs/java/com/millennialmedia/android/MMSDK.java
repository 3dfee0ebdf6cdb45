// Stand-in: plain replacement of the Millennial Media SDK entry point; initialize does nothing.
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {

    public static void initialize(Context ctx) {
    }
}
