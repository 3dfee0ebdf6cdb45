/*
 * Keeps the single loaded sound catalogue (sounds, their groups and the purchasable packs) and
 * answers lookups across it. setValues stores the ESounds, sorts sounds and groups, then resolves
 * drawable, raw and string names to resource ids. createSkuList and populate connect the catalogue
 * to billing: the first lists every pack and sound SKU to query, and the second writes prices and
 * ownership from the returned Inventory back onto packs and sounds. Other methods find sounds by
 * id or SKU, map sounds to group positions and packs, and use each sound's mute intervals to
 * decide whether the mouth animation should pause at a given playback time.
 */
package com.synetra.nightlight.jsondata.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.exceptions.helpers.HSingletonDataUnavailable;
import com.synetra.nightlight.iab.readonlyutils.Inventory;
import com.synetra.nightlight.iab.readonlyutils.Purchase;
import com.synetra.nightlight.iab.readonlyutils.SkuDetails;
import com.synetra.nightlight.jsondata.entities.EMuteMouth;
import com.synetra.nightlight.jsondata.entities.ESound;
import com.synetra.nightlight.jsondata.entities.ESoundGroup;
import com.synetra.nightlight.jsondata.entities.ESoundPack;
import com.synetra.nightlight.jsondata.entities.ESounds;
import com.synetra.nightlight.utils.UString;
import com.synetra.nightlight.ws.WsUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HSounds extends HJsonDataBase {

    private static HSounds mInstance = null;
    protected ESounds values;

    /**
     * Created on the first call. The private constructor keeps this the only instance.
     */
    public static HSounds instance() {
        if (mInstance == null) {
            mInstance = new HSounds();
        }
        return mInstance;
    }

    private HSounds() {
    }

    @Override
    protected void sort() throws SingletonDataUnavailable {
        // Sounds use ESound's natural order and groups use ascending position. Both sorts happen
        // in place. Without a sound list nothing is sorted, and validateSounds finds it missing.
        if (getValues().getSounds() == null) return;
        Collections.sort(getValues().getSounds(), new Comparator<ESound>() {
            @Override
            public int compare(ESound lhs, ESound rhs) {
                return lhs.compareTo(rhs);
            }
        });
        Collections.sort(getValues().getGroups(), new Comparator<ESoundGroup>() {
            @Override
            public int compare(ESoundGroup lhs, ESoundGroup rhs) {
                return Integer.valueOf(lhs.position).compareTo(Integer.valueOf(rhs.position));
            }
        });
    }

    /**
     * Some sounds can be provided in the APK and referenced in the JSON.
     * We associate them with their resource indentifiers.
     */
    @Override
    protected void syncWithResources(Context ctx) {
        try {
            if (getValues().getSounds() != null) {
                Resources res = ctx.getResources();
                String pkgName = ctx.getPackageName();

                // A group gets image and name ids only when both names are present; otherwise both
                // fields keep whatever values they already had.
                for (ESoundGroup group : getValues().getGroups()) {
                    if (group != null) {
                        if (UString.stringsExist(group.predefined_image_res, group.predefined_name_res)) {
                            group.group_image_res = res.getIdentifier(group.predefined_image_res, "drawable", pkgName);
                            group.group_name_res = res.getIdentifier(group.predefined_name_res, "string", pkgName);
                        }
                    }
                }

                for (ESound sound : getValues().getSounds()) {
                    if (sound == null) continue;
                    if (UString.stringExists(sound.file)) {
                        sound.imageResId = res.getIdentifier(sound.file, "drawable", pkgName);
                        // The raw audio id is resolved only for sounds already owned at this
                        // point, so sounds that are not owned get no playable resource here.
                        if (sound.isOwned()) {
                            sound.soundRawId = res.getIdentifier(sound.file, "raw", pkgName);
                        }
                        // As with lights, the description is filled from the named string resource
                        // only when none is set.
                        if (UString.stringExists(sound.predefined_name_res) && !UString.stringExists(sound.description)) {
                            sound.description = res.getString(res.getIdentifier(sound.predefined_name_res, "string", pkgName));
                        }
                    }
                }
                // Each pack description falls back to its named string resource when none is set.
                for (ESoundPack pack : getValues().getPacks()) {
                    if (pack == null) continue;
                    if (UString.stringExists(pack.getPredefined_name_res()) && !UString.stringExists(pack.getPackDescription())) {
                        pack.setPackDescription(res.getString(res.getIdentifier(pack.getPredefined_name_res(), "string", pkgName)));
                    }
                }
            }
        } catch (SingletonDataUnavailable e) {
            HSingletonDataUnavailable.instance().exitApplication((Activity) ctx);
        }
    }

    public void setValues(Context ctx, ESounds values) {
        this.values = values;
        try {
            // If sorting fails the app exits, but resource syncing still runs afterwards.
            sort();
        } catch (SingletonDataUnavailable e) {
            HSingletonDataUnavailable.instance().exitApplication((Activity) ctx);
        }
        syncWithResources(ctx);
    }

    public ESounds getValues() throws SingletonDataUnavailable {
        if (values == null) {
            throw new SingletonDataUnavailable("values (sounds)");
        }
        return values;
    }

    /**
     * Returns the first sound whose id matches, or null. The group and mouth-movement lookups
     * below build on this.
     */
    public ESound getSoundById(int soundId) throws SingletonDataUnavailable {
        for (ESound sound : getValues().getSounds()) {
            if (sound.id == soundId) {
                return sound;
            }
        }
        return null;
    }

    /**
     * Matches the group's position exactly, unlike the one-based offset HLights applies to light
     * positions; returns null when no group has that position.
     */
    public ESoundGroup getSoundGroupByPosition(int soundGroupPosition) throws SingletonDataUnavailable {
        for (ESoundGroup soundGroup : getValues().getGroups()) {
            if (soundGroup.position == soundGroupPosition) {
                return soundGroup;
            }
        }
        return null;
    }

    /**
     * Fills a fixed template with "name.extension" and passes it through WsUrls.url, so name
     * "rain" and extension "mp3" insert "rain.mp3". Returns an empty string when either part is
     * missing.
     */
    public String getAbsoluteDownloadUrl(String fileName, String sndExtension) {
        return UString.stringsExist(fileName, sndExtension) ? WsUrls.url(String.format("http://api.sounds-host.example/s3proxy/index.php/babynightlight/sound/%1$s?bucket=media", fileName + '.' + sndExtension)) : "";
    }

    /**
     * A null entry gives an empty string; otherwise its url_name and audioFileExtension are passed
     * to the overload above.
     */
    public String getAbsoluteDownloadUrl(ESound entry) {
        return entry == null ? "" : getAbsoluteDownloadUrl(entry.url_name, entry.audioFileExtension);
    }

    /**
     * All pack SKUs come first when isFull, then each sound's SKU in sorted order; null entries
     * and empty SKUs are skipped. If the catalogue is missing, the app exits and the list
     * collected so far is returned.
     */
    public List<String> createSkuList(Context ctx, boolean isFull) {
        List<String> listSkus = new ArrayList<String>();
        try {

            if (isFull) {
                for (ESoundPack pack : getValues().getPacks()) {
                    if (pack == null) continue;
                    String packSku = pack.getPackSku(ctx);
                    if (UString.stringExists(packSku)) {
                        listSkus.add(packSku);
                    }
                }
            }

            for (ESound sound : getValues().getSounds()) {
                if (sound == null) continue;
                String sku = sound.getSku(ctx);
                if (UString.stringExists(sku)) {
                    listSkus.add(sku);
                }
            }
        } catch (SingletonDataUnavailable e) {
            HSingletonDataUnavailable.instance().exitApplication((Activity) ctx);
        }
        return listSkus;
    }

    /**
     * Unlike HLights, this copies only prices onto packs and sounds; descriptions keep their
     * loaded or resolved values.
     */
    public void populate(Context ctx, Inventory inventory) {
        if (inventory == null) {
            return;
        }
        try {
            for (ESoundPack pack : getValues().getPacks()) {
                if (pack == null) continue;
                SkuDetails skuDetails = inventory.getSkuDetails(pack.getPackSku(ctx));
                if (skuDetails != null) {
                    pack.setPackPriceWithSymbol(skuDetails.getmPriceWithSymbol());
                }
                Purchase packPurchase = inventory.getPurchase(pack.getPackSku(ctx));
                if (packPurchase != null) {
                    // A pack counts as owned only when its purchase state is 0; with no purchase
                    // record it is not owned.
                    pack.setPackOwned(packPurchase.getPurchaseState() == 0);
                } else {
                    pack.setPackOwned(false);
                }
            }

            for (ESound sound : getValues().getSounds()) {
                if (sound == null) continue;
                String skuValue = sound.getSku(ctx);
                SkuDetails skuDetails = inventory.getSkuDetails(skuValue);
                if (skuDetails != null) {
                    sound.priceWithSymbol = skuDetails.getmPriceWithSymbol();
                }
                Purchase purchase = inventory.getPurchase(skuValue);
                if (purchase != null) {
                    sound.setIsOwned(purchase.getPurchaseState() == 0);
                } else {
                    // Items without any sku are not meant to be sold, so they are always owned
                    sound.setIsOwned(!UString.stringExists(skuValue));
                }
            }
        } catch (SingletonDataUnavailable e) {
            HSingletonDataUnavailable.instance().exitApplication((Activity) ctx);
        }
    }

    /**
     * The SKU must match exactly, including case, whereas getPackBySku ignores case.
     */
    public ESound getSoundBySku(Context ctx, String skuValue) throws SingletonDataUnavailable {
        for (ESound sound : getValues().getSounds()) {
            if (sound == null) continue;
            if (sound.getSku(ctx).equals(skuValue)) {
                return sound;
            }
        }
        return null;
    }

    public boolean isDailyGift(ESound sound) {
        return (sound != null) && UString.stringsExist(sound.giftStart, sound.giftEnd) ? isDailyGift(sound.giftStart, sound.giftEnd) : false;
    }

    public boolean haveRedeemedGift(ESound sound) {
        return (sound != null) && sound.haveRedeemedGift;
    }

    /**
     * False for a null sound or when its packId matches no pack; otherwise returns the pack's
     * owned flag, as set by populate.
     */
    public boolean isPackOwned(ESound sound) throws SingletonDataUnavailable {
        boolean result = false;
        if (sound != null) {
            ESoundPack pack = getPackById(sound.packId);
            if (pack != null) {
                result = pack.isPackOwned();
            }
        }
        return result;
    }

    public ESoundPack getPackById(int packId) throws SingletonDataUnavailable {
        for (ESoundPack pack : getValues().getPacks()) {
            if ((pack != null) && (pack.id == packId)) {
                return pack;
            }
        }
        return null;
    }

    /**
     * The SKU comparison ignores case; a null sku returns null without scanning.
     */
    public ESoundPack getPackBySku(Context ctx, String sku) throws SingletonDataUnavailable {
        if (sku != null) {
            for (ESoundPack pack : getValues().getPacks()) {
                if (pack != null) {
                    if (sku.equalsIgnoreCase(pack.getPackSku(ctx))) {
                        return pack;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The first group whose id equals the sound's groupId decides the result; an unknown sound or
     * group gives false.
     */
    public boolean isSoundEligibleForMouthMovement(int soundId) throws SingletonDataUnavailable {
        boolean result = false;
        ESound sound = getSoundById(soundId);
        if (sound != null) {
            for (ESoundGroup group : getValues().getGroups()) {
                if (group.id == sound.groupId) {
                    result = group.eligible_for_mouth_movement;
                    break;
                }
            }
        }
        return result;
    }

    public boolean shouldMuteMouth(ESound sound, long currentAudioTimestamp) {
        boolean result = false;
        // A null or empty interval list, or a negative timestamp, never mutes.
        if ((sound != null) && ((sound.mute_mouth != null) && (sound.mute_mouth.size() != 0 && currentAudioTimestamp >= 0))) {
            for (EMuteMouth mute : sound.mute_mouth) {
                // Both bounds are exclusive. With start 1000 and end 2000, timestamps 1000 and
                // 2000 do not mute while 1500 does; the first covering interval ends the scan.
                if ((mute.start < currentAudioTimestamp) && (currentAudioTimestamp < mute.end)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * -1 means no group. As input it skips the scan, and as the result it means no group has that
     * id.
     */
    public int getSoundGroupPositionFromGroupId(int groupId) throws SingletonDataUnavailable {
        int result = -1;
        if (groupId != -1) {
            for (ESoundGroup group : getValues().getGroups()) {
                if (group == null) continue;
                if (group.id == groupId) {
                    result = group.position;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Passes the sound's groupId to the lookup above; an unknown sound also gives -1.
     */
    public int getSoundGroupPositionFromSoundId(int soundId) throws SingletonDataUnavailable {
        ESound sound = getSoundById(soundId);
        return sound == null ? -1 : getSoundGroupPositionFromGroupId(sound.groupId);
    }
}
