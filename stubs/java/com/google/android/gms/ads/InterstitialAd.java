// Stand-in: plain replacement of the interstitial ad; every load ends in "no fill" (posted to the
// main looper, listener read at delivery), nothing is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AdListener mListener;

    public InterstitialAd(Context ctx) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Callers set the listener after loadAd, or clear it on timeout.
                AdListener listener = mListener;
                if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public String getMediationAdapterClassName() {
        return null;
    }
}
