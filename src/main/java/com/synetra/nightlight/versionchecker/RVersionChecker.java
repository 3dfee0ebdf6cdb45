/*
 * Gson response envelope for the version check, pairing a status string with the version data.
 */
package com.synetra.nightlight.versionchecker;

import com.synetra.nightlight.ws.entities.RBase;
import com.google.gson.annotations.SerializedName;

class RVersionChecker extends RBase
{
    @SerializedName("status")
    public String status;

    @SerializedName("data")
    public EVersionCheckerData data;
}
