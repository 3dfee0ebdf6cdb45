/*
 * Drives dimming and sound playback from a timer and a noise sensor, switching between four cases
 * read from the HSensorAndTimer settings. onResume calls start, which recomputes the case, arms a
 * countdown when the timer is on and undims the light. When the countdown finishes, playback is
 * paused and the light dimmed, and in the sensor case the decibel listener is started. A loud
 * enough decibel reading stops listening and, in the sensor-and-timer case, calls start again,
 * closing the loop. onPause stops listening and cancels the countdown.
 */
package com.synetra.nightlight.managers;

import android.content.Context;
import android.os.CountDownTimer;

import com.synetra.nightlight.helpers.HSensorAndTimer;
import com.synetra.nightlight.sound.interfaces.ISoundRecordDbListener;
import com.synetra.nightlight.sound.managers.MSoundPlayback;
import com.synetra.nightlight.sound.managers.MSoundRecord;

public class MSensorAndTimer implements ISoundRecordDbListener {
    private Context mCtx;
    private ISensorAndTimerListener mListener;

    private final int S_ON_T_ON = 0; // sensor on, timer on
    private final int S_ON_T_OFF = 1; // sensor on, timer off
    private final int S_OFF_T_ON = 2; // sensor off, timer on
    private final int S_OFF_T_OFF = 3; // sensor off, timer off

    /**
     * Holds the last case computed by determineCurrentCase; onNewDecibelsValue,
     * onScreenTapWhileDimmed and onTimerEnded read it without recomputing.
     */
    private int mCurCase = S_OFF_T_OFF;
    private CountDownTimer mCountdown;
    // Timer durations in minutes
    private int[] mTimes = {0, 5, 10, 15, 30, 45, 60};

    /**
     * Guards startNoiseDetector and stopNoiseDetector so that repeated calls start or stop the
     * recorder only once.
     */
    private boolean mIsRecording = false;

    public interface ISensorAndTimerListener {
        void dimLight();
        void undimLight();

        boolean canRestartPlaying();
        boolean canStopPlaying();
    }

    public MSensorAndTimer(Context ctx, ISensorAndTimerListener listener) {
        mCtx = ctx;
        mListener = listener;
    }

    @Override
    public void onNewDecibelsValue(double db) {
        // Maps 15 to 70 dB onto 0 to 1, so 48 dB gives 33 / 55 = 0.6, which wakes the light when
        // the sensor setting is 0.6 or less; readings outside that range are ignored.
        float value = (float)((db - 15.0) / 55.0);
        if (value >= 0 && value <= 1 && value >= HSensorAndTimer.instance().getSensorValue()) {
            stopNoiseDetector();

            switch (mCurCase) {
                case S_ON_T_ON:
                    start();
                    break;
                default:
                    break;
            }
        }
    }

    public void onResume() {
        start();
    }

    public void onPause() {
        if (getListener().canStopPlaying()) {
            MSoundPlayback.instance().onPause();
        }
        stop();
    }

    public void onDestroy() {
        MSoundPlayback.instance().onDestroy();
    }

    public void onScreenTapWhileDimmed() {
        // Only the timer-only case needs a tap to wake up, and only after the countdown has
        // finished and cleared itself; in the sensor case, noise does this instead.
        if (mCurCase == S_OFF_T_ON && mCountdown == null) {
            start();
        }
    }

    private void start() {
        determineCurrentCase();
        switch (mCurCase) {
            case S_ON_T_ON:
            case S_OFF_T_ON:
                // The settings give an index into mTimes, converted here to milliseconds: position
                // 3 gives 15 * 60 * 1000 = 900000 ms.
                startCountdown(mTimes[HSensorAndTimer.instance().getTimePos()] * 60 * 1000);
                // falls through to resume playback and undim the light
            case S_OFF_T_OFF:
                if (isPaused() && getListener().canRestartPlaying()) {
                    MSoundPlayback.instance().resume(mCtx);
                }
                getListener().undimLight();
                break;
            case S_ON_T_OFF:
                // With the sensor on and the timer off there is nothing to count down, so playback
                // is stopped instead of resumed.
                MSoundPlayback.instance().stopPlaying();
                break;
            default:
                break;
        }
    }

    private void stop() {
        stopNoiseDetector();
        if (mCountdown != null) {
            mCountdown.cancel();
            mCountdown = null;
        }
    }

    private void startNoiseDetector() {
        if (!mIsRecording) {
            MSoundRecord.instance().listenDb(this).startFakeRecordingToCheckDb();
            mIsRecording = true;
        }
    }

    private void stopNoiseDetector() {
        if (mIsRecording) {
            MSoundRecord.instance().stopFakeRecordingToCheckDb();
            mIsRecording = false;
        }
    }

    private void determineCurrentCase() {
        if (HSensorAndTimer.instance().isSensorEnabled()) {
            if (HSensorAndTimer.instance().isTimerEnabled()) {
                mCurCase = S_ON_T_ON;
            } else {
                mCurCase = S_ON_T_OFF;
            }
        } else {
            if (HSensorAndTimer.instance().isTimerEnabled()) {
                mCurCase = S_OFF_T_ON;
            } else {
                mCurCase = S_OFF_T_OFF;
            }
        }
    }

    private CountDownTimer startCountdown(int ms) {
        if (mCountdown != null) {
            mCountdown.cancel();
        }

        // Passing the duration as both the total and the tick interval leaves onTick unused;
        // clearing mCountdown in onFinish is what lets onScreenTapWhileDimmed restart the timer.
        mCountdown = new CountDownTimer(ms, ms) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                onTimerEnded();
                mCountdown = null;
            }
        }.start();

        return mCountdown;
    }

    private void onTimerEnded() {
        switch (mCurCase) {
            case S_ON_T_ON:
                MSoundPlayback.instance().pause();
                getListener().dimLight();
                startNoiseDetector();
                break;
            case S_OFF_T_ON:
                MSoundPlayback.instance().pause();
                getListener().dimLight();
                break;
            default:
                break;
        }
    }

    private ISensorAndTimerListener getListener() {
        // A null listener is replaced with a no-op that never allows stopping playback on pause
        // but does allow restarting it.
        return (mListener != null ? mListener : new ISensorAndTimerListener() {
            @Override
            public void dimLight() {
            }

            @Override
            public void undimLight() {
            }

            @Override
            public boolean canStopPlaying() {
                return false;
            }

            @Override
            public boolean canRestartPlaying() {
                return true;
            }
        });
    }

    private boolean isPaused() {
        // Playback counts as paused only while it reports both playing and paused, so start
        // resumes only a sound that was interrupted.
        return MSoundPlayback.instance().isPlaying() && MSoundPlayback.instance().isPaused();
    }

}
