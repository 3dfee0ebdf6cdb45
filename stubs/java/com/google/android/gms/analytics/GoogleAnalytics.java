// Stand-in: plain replacement of the analytics entry point; one instance, hands out local trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context ctx) {
        if (sInstance == null) sInstance = new GoogleAnalytics();
        return sInstance;
    }

    /** Only the id of the tracker configuration XML is kept. */
    public Tracker newTracker(int xmlResId) {
        return new Tracker(xmlResId);
    }
}
