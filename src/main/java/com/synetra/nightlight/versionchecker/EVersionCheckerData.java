/*
 * Gson-mapped version data: the newest mandatory version and the newest available version, as
 * strings.
 */
package com.synetra.nightlight.versionchecker;

import com.google.gson.annotations.SerializedName;

public class EVersionCheckerData
{
    @SerializedName("last_mandatory_version")
    public String last_mandatory_version;

    @SerializedName("last_version")
    public String last_version;
}
