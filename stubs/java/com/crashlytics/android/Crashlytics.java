// Stand-in: plain replacement of the crash logging kit; hands the keys and lines it is given to
// its core (CrashlyticsCore), sends nothing, never throws.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static Crashlytics sInstance;

    public final CrashlyticsCore core = new CrashlyticsCore();

    public Crashlytics() {
    }

    public static synchronized Crashlytics getInstance() {
        if (sInstance == null) sInstance = new Crashlytics();
        return sInstance;
    }

    public static void setBool(String key, boolean value) {
        getInstance().core.setBool(key, value);
    }

    public static void logException(Throwable throwable) {
        getInstance().core.logException(throwable);
    }
}
