package com.synetra.nightlight.entities.banner;

import com.google.gson.annotations.SerializedName;

/**
 * Class holding information related to the app's promotion banner.
 */
public class EBanner {

    @SerializedName("status")
    public Integer status;

    @SerializedName("data")
    private EBannerData data;

    /**
     * Never returns null: missing data yields a fresh, unstored EBannerData whose fields are all
     * null.
     */
    public EBannerData getData() { return data == null ? new EBannerData() : data; }
}
