package com.synetra.nightlight.exceptions.helpers;

import android.app.Activity;
import android.os.Bundle;

import com.synetra.nightlight.activities.AMain;
import com.synetra.nightlight.activities.ASplashscreen;
import com.synetra.nightlight.debugging.CrashReport;
import com.synetra.nightlight.exceptions.RuntimeSingletonDataUnavailable;

/**
 * Helper dealing with unavailable singleton data.
 */
public class HSingletonDataUnavailable {

    /**
     * Key, stored in Intent's {@link Bundle} indicating to the launcher that the app has crashed.
     */
    public static final String BUNDLE_PREVIOUSLY_CRASHED_SINGLETON_NA = "singleton_na";

    /**
     * Singleton's unique instance.
     */
    private static HSingletonDataUnavailable mInstance;

    /**
     * Launcher and main activity classes.
     */
    private final Class ACTIVITY_LAUNCHER = ASplashscreen.class;
    private final Class ACTIVITY_MAIN = AMain.class;

    /**
     * Constructor
     */
    private HSingletonDataUnavailable() {}

    /**
     * Singleton implementation.
     *
     * @return The unique instance of the helper.
     */
    public static HSingletonDataUnavailable instance() {
        // Created lazily on first call; the instance holds only constant fields.
        if (mInstance == null) mInstance = new HSingletonDataUnavailable();
        return mInstance;
    }

    /**
     * Kills the app's process, throws if the given activity is null.
     */
    public void exitApplication(Activity activity) {
        if (activity != null) {
            // Ending the whole process discards all static singleton state. The activity itself is
            // only null-checked and is not otherwise used.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // A null activity throws instead of killing the process.
            throw new RuntimeSingletonDataUnavailable("Activity is null when needed to restart activity");
        }
    }

    /**
     * Reads the activity's bundle and checks if it was launched after an app crash.
     *
     * It avoids situations where the app has just been relaunched after a crash and the
     * singleton is still unavailable, which might result in an infinite relaunch loop.
     *
     * @param activity The activity to be checked.
     */
    public void analyzeBundle(Activity activity) {
        // A missing activity, intent or extras means this is not a post-crash launch, and the
        // method returns with no effect.
        if (activity != null && activity.getIntent() != null) {
            Bundle bundle = activity.getIntent().getExtras();
            // The flag defaults to false, so only an explicit true in the extras stops the launch.
            if (bundle != null && bundle.getBoolean(BUNDLE_PREVIOUSLY_CRASHED_SINGLETON_NA, false)) {
                // Records the diagnostic keys with this activity as context; no throwable is
                // passed.
                CrashReport.logGeneric(activity, null);
                // Throwing here, rather than starting again, breaks the relaunch loop.
                throw new RuntimeSingletonDataUnavailable("Restart loop avoided in activity " + activity.getClass().toString());
            }
        }
    }
}
