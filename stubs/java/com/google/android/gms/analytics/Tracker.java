// Stand-in: plain replacement of the analytics tracker; keeps and prints (System.out) every hit,
// sends nothing; the enable* calls only set flags (no exception handler is installed).
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final int mXmlResId;
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
    private boolean mAutoActivityTracking, mExceptionReporting, mAdvertisingIdCollection;

    Tracker(int xmlResId) {
        mXmlResId = xmlResId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        mAutoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        mExceptionReporting = enabled;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public synchronized void send(Map<String, String> hit) {
        mHits.add(hit);
        System.out.println("Analytics hit (tracker 0x" + Integer.toHexString(mXmlResId) + "): " + hit);
    }
}
