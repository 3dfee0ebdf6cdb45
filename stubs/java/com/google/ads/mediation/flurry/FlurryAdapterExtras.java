// Stand-in: plain replacement of the Flurry mediation extras; takes the flag and keeps nothing.
package com.google.ads.mediation.flurry;

public class FlurryAdapterExtras {

    public FlurryAdapterExtras() {
    }

    public void setLogEnabled(boolean enabled) {
    }
}
