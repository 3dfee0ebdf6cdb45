// Stand-in: plain replacement of the native banner view; an empty FrameLayout whose every load ends
// in "no fill" (posted to the main looper, listener read at delivery).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AdListener mListener;

    public NativeExpressAdView(Context ctx) {
        super(ctx);
    }

    public NativeExpressAdView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public void setAdSize(AdSize adSize) {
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
                AdListener listener = mListener;
                if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
