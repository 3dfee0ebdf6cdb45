// Stand-in: plain replacement of the ad request; the builder takes the extras and keeps nothing.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public Builder addNetworkExtras(Object extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
