/*
 * Keeps the single loaded light catalogue, prepares it for display and merges store billing data
 * into it. setValues stores the ELights, sorts them by ELight's natural order, then resolves
 * drawable and string names to resource ids, so later lookups work on the sorted, resolved list.
 * createSkuList supplies the SKUs for the billing query, and populate copies prices, descriptions
 * and ownership from the returned Inventory back onto the pack and each light. Calls made before
 * values are set throw SingletonDataUnavailable; methods that catch it exit through
 * HSingletonDataUnavailable, which needs the Context to be an Activity.
 */
package com.synetra.nightlight.jsondata.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;

import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.exceptions.helpers.HSingletonDataUnavailable;
import com.synetra.nightlight.iab.readonlyutils.Inventory;
import com.synetra.nightlight.iab.readonlyutils.Purchase;
import com.synetra.nightlight.iab.readonlyutils.SkuDetails;
import com.synetra.nightlight.jsondata.entities.ELight;
import com.synetra.nightlight.jsondata.entities.ELights;
import com.synetra.nightlight.utils.UString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HLights extends HJsonDataBase {

    public final static int EYES_AND_MOUTH_WIDTH_REFERENCE_PX = 720; // The width of our eyes and mouth artwork are defined in this resolution.

    private static HLights mInstance = null;
    protected ELights values;

    /**
     * Created on the first call. The private constructor keeps this the only instance.
     */
    public static HLights instance() {
        if (mInstance == null) {
            mInstance = new HLights();
        }
        return mInstance;
    }

    private HLights() {
    }

    @Override
    protected void sort() throws SingletonDataUnavailable {
        // Sorts the list in place; a null list is left for validateLights, a null entry throws here.
        if (getValues().getLights() == null) return;
        Collections.sort(getValues().getLights(), new Comparator<ELight>() {
            @Override
            public int compare(ELight lhs, ELight rhs) {
                return lhs.compareTo(rhs);
            }
        });
    }

    /**
     * Some lights can be provided in the APK and referenced in the JSON.
     * We associate them with their resource indentifiers.
     */
    @Override
    protected void syncWithResources(Context ctx) {
        try {
            if (getValues().getLights() != null) {
                Resources res = ctx.getResources();
                String pkgName = ctx.getPackageName();
                // Only entries with a file name are resolved. Their description is filled from the
                // named string resource only when none is already set.
                for (ELight light : getValues().getLights()) {
                    if (light == null) continue;
                    if (UString.stringExists(light.file)) {
                        light.imageResId = res.getIdentifier(light.file, "drawable", pkgName);
                        if (UString.stringExists(light.predefined_name_res) && !UString.stringExists(light.description)) {
                            light.description = res.getString(res.getIdentifier(light.predefined_name_res, "string", pkgName));
                        }
                        if (UString.stringExists(light.eyes_base) && (light.eyes_count > 0)) {
                            // Frame names are the base plus a two-digit index below 10. For
                            // example, base "eyes_" with count 3 resolves eyes_00, eyes_01 and
                            // eyes_02, while index 10 gives eyes_10. Each id is stored at its
                            // index in the array.
                            light.eyes_res = new int[light.eyes_count];
                            for (int i = 0; i <= light.eyes_count - 1; i++) {
                                light.eyes_res[i] = res.getIdentifier(light.eyes_base + (i >= 10 ? i : ("0" + i)), "drawable", pkgName);
                            }
                        }
                        if (UString.stringExists(light.mouth_base) && (light.mouth_count > 0)) {
                            // Mouth frames use the same naming and array layout as the eye frames.
                            light.mouth_res = new int[light.mouth_count];
                            for (int i = 0; i <= light.mouth_count - 1; i++) {
                                light.mouth_res[i] = res.getIdentifier(light.mouth_base + (i >= 10 ? i : ("0" + i)), "drawable", pkgName);
                            }
                        }
                    }
                }
                // The pack description falls back to its string resource in the same way, but this
                // happens once per sync rather than once per light.
                if (UString.stringExists(getValues().getPredefined_name_res()) && !UString.stringExists(getValues().getPackDescription())) {
                    getValues().setPackDescription(res.getString(res.getIdentifier(getValues().getPredefined_name_res(), "string", pkgName)));
                }
            }
        } catch (SingletonDataUnavailable e) {
            HSingletonDataUnavailable.instance().exitApplication((Activity) ctx);
        }
    }

    public void setValues(Context ctx, ELights values) {
        this.values = values;
        try {
            // If sorting fails the app exits, but resource syncing is still attempted afterwards.
            sort();
        } catch (SingletonDataUnavailable e) {
            HSingletonDataUnavailable.instance().exitApplication((Activity) ctx);
        }
        syncWithResources(ctx);
    }

    public ELights getValues() throws SingletonDataUnavailable {
        if (values == null) {
            throw new SingletonDataUnavailable("values (lights)");
        }
        return values;
    }

    /**
     * The pack SKU comes first when isFull, then each light's SKU in sorted order; null lights and
     * empty SKUs are skipped. If values are missing, the app exits and the list collected so far
     * is returned.
     */
    public List<String> createSkuList(Context ctx, boolean isFull) {
        List<String> listSkus = new ArrayList<>();
        try {
            if (isFull) {
                String sku = getValues().getPackSku(ctx);
                if (UString.stringExists(sku)) {
                    listSkus.add(sku);
                }
            }
            for (ELight light : getValues().getLights()) {
                if (light == null) continue;
                String sku = light.getSku(ctx);
                if (UString.stringExists(sku)) {
                    listSkus.add(sku);
                }
            }
        } catch (SingletonDataUnavailable e) {
            HSingletonDataUnavailable.instance().exitApplication((Activity) ctx);
        }
        return listSkus;
    }

    public void populate(Context ctx, Inventory inventory) {
        if (inventory == null) {
            return;
        }
        try {
            // Store data takes precedence over the JSON: when the store knows the pack SKU, the
            // pack's description and price come from SkuDetails.
            SkuDetails pack = inventory.getSkuDetails(getValues().getPackSku(ctx));
            if (pack != null) {
                getValues().setPackDescription(pack.getDescription());
                getValues().setPackPriceWithSymbol(pack.getmPriceWithSymbol());
            }

            Purchase purchasePack = inventory.getPurchase(getValues().getPackSku(ctx));
            if (purchasePack != null) {
                getValues().setPackOwned(purchasePack.getPurchaseState() == 0); // When a user cancels, purchaseState is set at 1
            } else {
                getValues().setPackOwned(false);
            }

            for (ELight light : getValues().getLights()) {
                if (light == null) continue;
                String itemSku = light.getSku(ctx);
                SkuDetails skuDetails = inventory.getSkuDetails(itemSku);
                if (skuDetails != null) {
                    light.priceWithSymbol = skuDetails.getmPriceWithSymbol();
                    // The store description replaces any description resolved from resources in
                    // syncWithResources.
                    light.description = skuDetails.getDescription();
                }
                Purchase purchase = inventory.getPurchase(itemSku);
                if (purchase != null) {
                    // A light counts as owned only when the purchase state is 0.
                    light.setIsOwned(purchase.getPurchaseState() == 0);
                } else {
                    // Items without any sku are not meant to be sold, so they are always owned
                    light.setIsOwned(!UString.stringExists(itemSku));
                }
            }
        } catch (SingletonDataUnavailable e) {
            HSingletonDataUnavailable.instance().exitApplication((Activity) ctx);
        }
    }

    @Nullable
    public ELight getLightByPosition(int position) throws SingletonDataUnavailable {
        for (ELight light : getValues().getLights()) {
            if (light == null) continue;
            // position is zero-based while light.position is one-based, so position 0 returns the
            // light whose position is 1. Returns null when no light matches.
            if ((light.position) == (position + 1)) {
                return light;
            }
        }
        return null;
    }

    /**
     * Returns the first light whose id matches, or null when none does.
     */
    public ELight getLightById(int id) throws SingletonDataUnavailable {
        for (ELight light : getValues().getLights()) {
            if (light.id == id) {
                return light;
            }
        }
        return null;
    }

    /**
     * False for a null light or when either gift bound is missing; otherwise the base date-window
     * check decides.
     */
    public boolean isDailyGift(ELight light) {
        return (light != null) && UString.stringsExist(light.giftStart, light.giftEnd) ? isDailyGift(light.giftStart, light.giftEnd) : false;
    }

    /**
     * The light's SKU must match exactly, including case; returns null when no light has that SKU.
     */
    public ELight getLightBySku(Context ctx, String skuValue) throws SingletonDataUnavailable {
        for (ELight light : getValues().getLights()) {
            if (light == null) continue;
            if (light.getSku(ctx).equals(skuValue)) {
                return light;
            }
        }
        return null;
    }

    /**
     * Reads the flag stored on the light without any date check; a null light counts as not
     * redeemed.
     */
    public boolean haveRedeemedGift(ELight light) {
        return (light != null) && light.haveRedeemedGift;
    }
}
