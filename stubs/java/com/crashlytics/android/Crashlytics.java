// Stand-in: plain replacement of the crash logging kit; keeps the keys and lines it is given and
// prints them (System.out), sends nothing, never throws.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static Crashlytics sInstance;

    public final Core core = new Core();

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

    public static class Core {

        private final Map<String, Object> mKeys = new LinkedHashMap<String, Object>();
        private final List<String> mLines = new ArrayList<String>();

        Core() {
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
}
