/*
 * Holds the single loaded background list and answers lookups on it, keyed by the background id
 * that each light carries. setValues stores the parsed EBackgrounds and then resolves each entry's
 * drawable name to a resource id, so lookups see resolved ids only after that call. Until values
 * are set, getValues throws SingletonDataUnavailable. Methods that catch that exception end the
 * app through HSingletonDataUnavailable, so they need an Activity as their Context.
 */
package com.synetra.nightlight.jsondata.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.exceptions.helpers.HSingletonDataUnavailable;
import com.synetra.nightlight.helpers.HLightColors;
import com.synetra.nightlight.jsondata.entities.EBackground;
import com.synetra.nightlight.jsondata.entities.EBackgrounds;
import com.synetra.nightlight.jsondata.entities.ELight;
import com.synetra.nightlight.utils.UString;

public class HBackgrounds extends HJsonDataBase {

    private static HBackgrounds mInstance = null;
    protected EBackgrounds values;

    /**
     * Created on the first call; every later call returns that same instance, together with
     * whatever values it holds.
     */
    public static HBackgrounds instance() {
        if (mInstance == null) {
            mInstance = new HBackgrounds();
        }
        return mInstance;
    }

    @Override
    protected void sort() {
    }

    /**
     * A background can be provided in the APK and referenced in the JSON.
     * We associate it with its resource indentifier.
     */
    @Override
    protected void syncWithResources(Context ctx) {
        try {
            if (getValues().getBackgrounds() != null) {
                Resources res = ctx.getResources();
                String pkgName = ctx.getPackageName();
                for (EBackground bckgnd : getValues().getBackgrounds()) {
                    if (bckgnd == null) continue;
                    if (UString.stringExists(bckgnd.file)) {
                        // getIdentifier yields 0 when no drawable has that name, so a background
                        // with missing artwork ends up with imageResId 0.
                        bckgnd.imageResId = res.getIdentifier(bckgnd.file, "drawable", pkgName);
                    }
                }
            }
        } catch (SingletonDataUnavailable e) {
            HSingletonDataUnavailable.instance().exitApplication((Activity) ctx);
        }
    }

    /**
     * sort does nothing here, so this replaces any earlier list and resolves its drawables.
     */
    public void setValues(Context ctx, EBackgrounds values) {
        this.values = values;
        sort();
        syncWithResources(ctx);
    }

    public EBackgrounds getValues() throws SingletonDataUnavailable {
        if (values == null) {
            throw new SingletonDataUnavailable("backgrounds is null !");
        }
        return values;
    }

    /**
     * Scans for the first background whose id equals the light's background field; returns null
     * for a null light or when nothing matches.
     */
    public EBackground getBackgroundById(ELight light) throws SingletonDataUnavailable {
        if (light != null) {
            int id = light.background;
            for (EBackground bckgnd : getValues().getBackgrounds()) {
                if (bckgnd.id == id) {
                    return bckgnd;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same scan as getBackgroundById but returns the resolved imageResId. A null light or
     * no match gives 0, the same value an unresolved drawable name gives.
     */
    public int getBackgroundImageResById(ELight light) throws SingletonDataUnavailable {
        if (light != null) {
            int id = light.background;
            for (EBackground bckgnd : getValues().getBackgrounds()) {
                if (bckgnd.id == id) {
                    return bckgnd.imageResId;
                }
            }
        }
        return 0;
    }

    /**
     * Unlike the two lookups above, light must not be null and ctx must be an Activity, because
     * both are dereferenced or cast before any check.
     */
    public int getColoredBackgroundResIdFromLight(Context ctx, ELight light) {
        int id = light.background;
        Activity activity = (Activity) ctx;
        Resources res = ctx.getResources();

        try {
            for (EBackground bckgnd : getValues().getBackgrounds()) {
                if (bckgnd.id != id) continue;
                // The drawable name is the background file followed by the colour index of the
                // light's current scale: file "bg" with index 2 looks up "bg2". A drawable that
                // does not exist gives 0.
                return res.getIdentifier(bckgnd.file + HLightColors.getIndexFromColor(light.curColorScale), "drawable",
                        activity.getPackageName());
            }
        } catch (SingletonDataUnavailable e) {
            HSingletonDataUnavailable.instance().exitApplication((Activity) ctx);
        }

        return 0;
    }

}
