/*
 * Declares the two web service calls; each hands its parsed result or error to the given
 * ResponseListener instead of returning it.
 */
package com.synetra.nightlight.ws.interfaces;

import android.support.annotation.NonNull;

import com.synetra.nightlight.entities.EGift;
import com.synetra.nightlight.entities.banner.EBanner;

public interface WsInterface {

    public void getGift(ResponseListener<EGift> responseListener, String packageName);

    public void getBanner(ResponseListener<EBanner> responseListener, int width, @NonNull String langCode, @NonNull String bundle);
}
