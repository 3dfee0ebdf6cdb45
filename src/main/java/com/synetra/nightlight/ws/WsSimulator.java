/*
 * Stands in for WsClient with fixed data and no network access. getGift builds an EGift with
 * status "OK" and data holding a bundle id, a list of in-app product ids and a start and end date.
 * It then calls onSuccess on the caller's thread before returning, so code using it sees the
 * success path at once.
 */
package com.synetra.nightlight.ws;

import android.support.annotation.NonNull;

import com.synetra.nightlight.entities.EGift;
import com.synetra.nightlight.entities.banner.EBanner;
import com.synetra.nightlight.ws.interfaces.ResponseListener;
import com.synetra.nightlight.ws.interfaces.WsInterface;

import java.util.ArrayList;

public class WsSimulator implements WsInterface {

    @Override
    public void getGift(ResponseListener<EGift> responseListener, String packageName) {
        EGift.EGiftData giftData = new EGift.EGiftData();
        giftData.bundleid = "com.synetra.nightlighthd";
        // The ids go in three groups, two sound ids, ten numbered ids, then twelve sound ids, and
        // the list keeps that order.
        giftData.inapps = new ArrayList<String>();
        giftData.inapps.add("bipfun.nightlight.audio.sound_09");
        giftData.inapps.add("bipfun.nightlight.audio.sound_11");

        giftData.inapps.add("bipfun.nightlight.nightlight.01");
        giftData.inapps.add("bipfun.nightlight.nightlight.02");
        giftData.inapps.add("bipfun.nightlight.nightlight.03");
        giftData.inapps.add("bipfun.nightlight.nightlight.04");
        giftData.inapps.add("bipfun.nightlight.nightlight.05");
        giftData.inapps.add("bipfun.nightlight.nightlight.06");
        giftData.inapps.add("bipfun.nightlight.nightlight.07");
        giftData.inapps.add("bipfun.nightlight.nightlight.08");
        giftData.inapps.add("bipfun.nightlight.nightlight.09");
        giftData.inapps.add("bipfun.nightlight.nightlight.10");

        giftData.inapps.add("bipfun.nightlight.audio.sound_00");
        giftData.inapps.add("bipfun.nightlight.audio.sound_01");
        giftData.inapps.add("bipfun.nightlight.audio.sound_02");
        giftData.inapps.add("bipfun.nightlight.audio.sound_03");
        giftData.inapps.add("bipfun.nightlight.audio.sound_04");
        giftData.inapps.add("bipfun.nightlight.audio.sound_05");
        giftData.inapps.add("bipfun.nightlight.audio.sound_06");
        giftData.inapps.add("bipfun.nightlight.audio.sound_07");
        giftData.inapps.add("bipfun.nightlight.audio.sound_08");
        giftData.inapps.add("bipfun.nightlight.audio.sound_09");
        giftData.inapps.add("bipfun.nightlight.audio.sound_10");
        giftData.inapps.add("bipfun.nightlight.audio.sound_11");

        giftData.start_date = "2014-12-26";
        giftData.end_date = "2015-01-31";
        // Only data and status are set; any other EGift field keeps its Java default.
        EGift eGift = new EGift();
        eGift.data = giftData;
        eGift.status = "OK";

        responseListener.onSuccess(eGift);
    }

    @Override
    public void getBanner(ResponseListener<EBanner> responseListener, int width, @NonNull String langCode, @NonNull String bundle) {

    }
}
