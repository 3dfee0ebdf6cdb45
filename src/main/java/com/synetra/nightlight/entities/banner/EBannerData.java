/*
 * Gson data object for the "data" part of the promotion banner response; each field is filled from
 * the JSON key named in its annotation, and any key missing from the response leaves its field
 * null.
 */
package com.synetra.nightlight.entities.banner;

import com.google.gson.annotations.SerializedName;

/**
 * Data object of the promotion banner object.
 */
public class EBannerData {

    @SerializedName("id")
    public String id;

    @SerializedName("app_id")
    public String appId;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("end_date")
    public String endDate;

    @SerializedName("customer_id")
    public String customerId;

    @SerializedName("lang")
    public String lang;

    @SerializedName("use_country")
    public String useCountry;

    @SerializedName("banner")
    public String banner;

    @SerializedName("url")
    public String url;

    @Override
    public String toString() {
        // Only url and banner are printed, so log output does not show the id, dates, customer or
        // language fields.
        return "EBannerData{" +
                "url='" + url + '\'' +
                ", banner='" + banner + '\'' +
                '}';
    }
}
