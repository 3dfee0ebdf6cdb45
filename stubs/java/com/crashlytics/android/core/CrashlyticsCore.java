// Stand-in: the crash logging kit's core (Crashlytics.core); keeps the keys and lines it is given
// and prints them (System.out), sends nothing, never throws.
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashlyticsCore {

    private final Map<String, Object> mKeys = new LinkedHashMap<String, Object>();
    private final List<String> mLines = new ArrayList<String>();

    public CrashlyticsCore() {
    }

    public synchronized void setBool(String key, boolean value) {
        mKeys.put(key, value);
        System.out.println("Crashlytics: " + key + " = " + value);
    }

    public synchronized void setInt(String key, int value) {
        mKeys.put(key, value);
        System.out.println("Crashlytics: " + key + " = " + value);
    }

    public synchronized void log(String message) {
        mLines.add(message);
        System.out.println("Crashlytics: " + message);
    }

    public synchronized void logException(Throwable throwable) {
        String line = "exception: " + throwable;
        mLines.add(line);
        System.out.println("Crashlytics: " + line);
    }
}
