package com.synetra.nightlight.debugging;

import android.content.Context;

import com.synetra.nightlight.utils.UMisc;
import com.synetra.nightlight.utils.UPersistent;

/**
 * Quick and dirty version tracking utility class that allow to keep track of last version
 * usage. This way, once the app is opened, we can save the running version and see if it
 * differs from the last one.
 *
 * In the {@link CrashReport} class, this enables us to log to crashlytics whether the
 * user is running his app with a different version than the last one.
 */
public class VersionTracking {

    /**
     * Key of the previously known version.
     */
    private static final String SHARED_PREF_PREV_VERSION = "prev_version";

    /**
     * Key of the current known version.
     */
    private static final String SHARED_PREF_CUR_VERSION = "cur_version";

    /**
     * Records the given {@link Context context's} application has the current running version.
     *
     * @param ctx The context of the running application.
     */
    public static final void setVersions(Context ctx) {
        // With a null context nothing is stored.
        if (ctx != null) {
            // Order matters: the stored current value is copied to prev before cur is overwritten.
            // Example: stored cur 12, app now 13, gives prev 12 and cur 13. On first launch prev
            // becomes -1. A second call within the same version makes prev equal cur.
            UPersistent.setInt(ctx, getCurVersion(ctx), SHARED_PREF_PREV_VERSION);
            UPersistent.setInt(ctx, UMisc.getAppVersionCode(ctx), SHARED_PREF_CUR_VERSION);
        }
    }

    /**
     * Getter of the previously known version for the given {@link Context context}.
     *
     * @param ctx The context with whom to get the previously known version.
     * @return The previously known version for the given context or -1 if unavailable.
     */
    public static final int getPrevVersion(Context ctx) {
        // -1 both for a null context and for a key never stored.
        return ctx == null ? -1 : UPersistent.getInt(ctx, SHARED_PREF_PREV_VERSION, -1);
    }

    /**
     * Getter of the last registered version for the given {@link Context context}.
     *
     * @param ctx The context with whom to get the last registered version.
     * @return The last registered version for the given context or -1 if unavailable.
     */
    public static final int getCurVersion(Context ctx) {
        return ctx == null ? -1 : UPersistent.getInt(ctx, SHARED_PREF_CUR_VERSION, -1);
    }
}
