// Stand-in: plain replacement of the AdColony extras builder; builds an empty Bundle.
package com.jirbo.adcolony;

import android.os.Bundle;

public class AdColonyBundleBuilder {

    public static void setZoneId(String zoneId) {
    }

    public static Bundle build() {
        return new Bundle();
    }
}
