/*
 * Schedules a repeating blink signal on a Handler. Each time the posted runnable runs, it calls
 * the listener's triggerBlinking and reposts itself with a fresh delay. onPause removes the
 * pending runnable and onResume schedules it again, so the owner must forward both calls.
 */
package com.synetra.nightlight.managers;

import android.content.Context;
import android.os.Handler;

import com.synetra.nightlight.utils.UDebug;

import java.util.Random;

/**
 * Light blinking manager class.
 */
public class MBlinking {

    private Context mCtx;
    private Handler mHandler = new Handler();
    private Random mRand;
    private ITriggerBlinkingListener mCallbackBlinking;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCallbackBlinking != null) {
                mCallbackBlinking.triggerBlinking();

                // The runnable restarts the count down
                startTriggerCountdown();
            }
        }
    };

    /**
     * Interface used to communicate with views listening.
     */
    public interface ITriggerBlinkingListener {
        void triggerBlinking();
    }

    public MBlinking(Context ctx, ITriggerBlinkingListener callback) {
        mCtx = ctx;
        mCallbackBlinking = callback;

        init();
    }

    public void init() {
        startTriggerCountdown();
    }


    public void onResume() {
        startTriggerCountdown();
    }

    public void onPause() {
        mHandler.removeCallbacks(mRunnable);
    }


    /**
     * Removing before posting keeps at most one pending runnable, so calling init and then
     * onResume does not schedule two blinks.
     */
    private void startTriggerCountdown() {
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, getBlinkingDelayMs());
    }

    private long getBlinkingDelayMs() {
        long ret;

        if (UDebug.isDebuggable()) {
            ret = 1500;
        } else {
            if (mRand == null) {
                mRand = new Random();
            }
            // The delay is Gaussian, centered on 10000 ms with a spread of 300 ms; a draw of 1.0
            // gives (3 + 100) * 100 = 10300 ms.
            ret = (long) ((mRand.nextGaussian() * 3.0 + 100.0) * 100.0);
        }

        return ret;
    }

}
