package com.synetra.nightlight.jsondata.helpers;

import android.content.Context;

import com.synetra.nightlight.jsondata.entities.EVersions;

/**
 * Holds the latest known versions of the backgrounds, lights and sounds JSON data. It is compared
 * against the versions last saved in shared preferences. Sorting and resource sync do nothing for
 * this type.
 */
public class HVersions extends HJsonDataBase {
    public static final int BACKGROUNDS = 0;
    public static final int LIGHTS = 1;
    public static final int SOUNDS = 2;

    public static final String SHARED_PREF_LAST_JSONS_VERSION_BCKGNDS = "last_jsons_version_bckgnds";
    public static final String SHARED_PREF_LAST_JSONS_VERSION_LIGHTS = "last_jsons_version_lights";
    public static final String SHARED_PREF_LAST_JSONS_VERSION_SOUNDS = "last_jsons_version_sounds";

    private static HVersions mInstance = null;
    protected EVersions values;

    /**
     * Singleton full-lazy loading.
     */
    public static HVersions instance() {
        if (mInstance == null) {
            mInstance = new HVersions();
        }
        return mInstance;
    }

    @Override
    protected void sort() {}

    @Override
    protected void syncWithResources(Context ctx) {}

    /**
     * Values setter.
     *
     * @param ctx application context
     * @param values the new values to set
     */
    public void setValues(Context ctx, EVersions values) {
        this.values = values;
        sort();
        syncWithResources(ctx);
    }

    /**
     * Values getter.
     *
     * @return values
     */
    public EVersions getValues() {
        return values;
    }

    /**
     * Gets the version for the type requested in parameter.
     *
     * @param type see static int constants of this class
     * @param lastVersion returned as is when no values are set
     * @return version asked
     */
    private int getVersion(int type, int lastVersion) {
        // With no values set, lastVersion comes back unchanged, so shouldUpdateFromResources
        // returns false.
        int ret = lastVersion;

        if (values != null) {
            switch (type) {
                case BACKGROUNDS:
                    ret = values.backgrounds;
                    break;
                case LIGHTS:
                    ret = values.lights;
                    break;
                case SOUNDS:
                    ret = values.sounds;
                    break;
                default:
                    // Only reached when values are set. With null values, an unknown type quietly
                    // returns lastVersion.
                    throw new IllegalArgumentException("The type of the version is unknown: " + type);
            }
        }

        return ret;
    }

    /**
     * Should we update the formerly saved version from resources.
     *
     * @param type see static int constants of this class
     * @param lastVersion last version saved to compare with the asked version
     * @return true if it should be updated, otherwise false
     */
    public boolean shouldUpdateFromResources(int type, int lastVersion) {
        // Strictly greater, so equal versions never trigger an update. For example, saved 3 and
        // current 4 gives true; saved 4 and current 4 gives false.
        return (getVersion(type, lastVersion) > lastVersion);
    }
}
