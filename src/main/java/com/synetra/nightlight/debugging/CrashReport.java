package com.synetra.nightlight.debugging;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.synetra.nightlight.jsondata.helpers.HBackgrounds;
import com.synetra.nightlight.jsondata.helpers.HLights;
import com.synetra.nightlight.jsondata.helpers.HSounds;
import com.synetra.nightlight.utils.UDebug;
import com.synetra.nightlight.utils.UNetwork;

/**
 * Utility class to log exceptions.
 */
public class CrashReport {

    /**
     * Whether logging to Crashlytics is enabled (only effective on non debuggable builds).
     */
    private static final boolean LOG_TO_CRASHLYTICS = true;

    /**
     * Utility method to log useful informations along the exception to Crashlytics.
     *
     * @param ctx If the context is available, network and version information are added to the report
     * @param err The throwable instance to log
     */
    public static final void logGeneric(Context ctx, Throwable err) {
        // Context-dependent keys are set only when ctx is non-null; otherwise the report keeps
        // whatever values were set earlier, if any.
        if (ctx != null) Crashlytics.getInstance().core.setBool("network_available", UNetwork.isNetworkAvailable(ctx));
        if (ctx != null) Crashlytics.getInstance().core.setInt("prev_known_version", VersionTracking.getPrevVersion(ctx));
        if (ctx != null) Crashlytics.getInstance().core.setInt("cur_known_version", VersionTracking.getCurVersion(ctx));

        // Each block walks instance, values, then list. The first null throws, is swallowed, and
        // leaves later keys unset. For example, a null instance sets lights_instance_null=true,
        // then getValues() throws, so no count is recorded.
        try {
            Crashlytics.getInstance().core.setBool("lights_instance_null", HLights.instance() == null);
            Crashlytics.getInstance().core.setBool("lights_values_null", HLights.instance().getValues() == null);
            Crashlytics.getInstance().core.setBool("lights_backgrounds_null", HLights.instance().getValues().getLights() == null);
            Crashlytics.getInstance().core.setInt("lights_count", HLights.instance().getValues().getLights().size());
        } catch (Exception ignored) {}
        try {
            Crashlytics.getInstance().core.setBool("bckgd_instance_null", HBackgrounds.instance() == null);
            Crashlytics.getInstance().core.setBool("bckgd_values_null", HBackgrounds.instance().getValues() == null);
            Crashlytics.getInstance().core.setBool("bckgd_backgrounds_null", HBackgrounds.instance().getValues().getBackgrounds() == null);
            Crashlytics.getInstance().core.setInt("bckgd_count", HBackgrounds.instance().getValues().getBackgrounds().size());
        } catch (Exception ignored) {}
        try {
            Crashlytics.getInstance().core.setBool("sounds_instance_null", HSounds.instance() == null);
            Crashlytics.getInstance().core.setBool("sounds_values_null", HSounds.instance().getValues() == null);
            Crashlytics.getInstance().core.setBool("sounds_backgrounds_null", HSounds.instance().getValues().getSounds() == null);
            Crashlytics.getInstance().core.setInt("sounds_count", HSounds.instance().getValues().getSounds().size());
        } catch (Exception ignored) {}
        // Printed on every call, including debuggable builds where nothing is sent.
        System.out.println("========================= CRASHLYTICS LOGGED THING ");
        // The keys above are set on every build type; only sending the throwable is gated. err may
        // be null, as analyzeBundle passes.
        if (LOG_TO_CRASHLYTICS && !UDebug.isDebuggable()) Crashlytics.getInstance().core.logException(err);
    }

    /**
     * Utility method to log a simple {@link String} to Crashlytics
     *
     * @param message The {@link String} to log.
     */
    public static final void log(String message) {
        if (LOG_TO_CRASHLYTICS && !UDebug.isDebuggable()) Crashlytics.getInstance().core.log(message);
    }

    public static final void generateNonFatalException(String msg) {}

    public static final void generateNonFatalException() { generateNonFatalException(""); }
}
