/*
 * Attaches an Android Visualizer and Equalizer to a MediaPlayer's audio session and turns each
 * captured FFT frame into a rough peak decibel value for an IMPDecibelListener. link must be
 * called once the player has an audio session, and release frees both effects. Calling link again
 * releases the previous Visualizer and Equalizer first. Waveform frames are only stored. A static
 * helper separately computes a level from 16-bit PCM samples.
 */
package com.synetra.nightlight.sound.helpers;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.util.Log;

import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.jsondata.helpers.HSounds;
import com.synetra.nightlight.sound.managers.MSoundPlayback;
import com.synetra.nightlight.utils.UDebug;

public class HMediaPlayerDecibelDetector {

    private IMPDecibelListener mCallback;
    private Visualizer mVisualizer;
    private Equalizer mEqualizer;
    private AudioManager mAudioManager;

    private byte[] mWaveformBytes;
    private float mAmplitude = 0.0f;

    /**
     * Stride in bytes between the FFT entries sampled in onNewFFT; with a 1024-byte capture it
     * samples 32 entries.
     */
    private int mDivisions = 32; // Higher value = less accuracy but fastest response
    private static float FFT_PEAK_VALUE = (float)(128 * Math.sqrt(2));


    public HMediaPlayerDecibelDetector(IMPDecibelListener callback) {
        mCallback = callback;
    }

    public void link(AudioManager audioManager, MediaPlayer mediaPlayer) throws SingletonDataUnavailable {
        // Sounds not flagged for mouth movement return here without creating any effect, before
        // the null check on the player.
        if(!HSounds.instance().isSoundEligibleForMouthMovement(MSoundPlayback.instance().getCurPlayingSoundId())) {
            return;
        }

        if(mediaPlayer == null) {
            throw new NullPointerException("Cannot link to null MediaPlayer");
        }
        mAudioManager = audioManager;

        Log.d("", "Visualizer :: LINKING");
        // An earlier Visualizer is released before a new one is created, so repeated link calls
        // keep at most one attached.
        if(mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }

        int audioSessionId;
        try {
            Thread.sleep(100);
        } catch(InterruptedException e) {
            UDebug.printExceptionStackTrace(e);
        }
        try {
            // getAudioSessionId can throw IllegalStateException; that, or any failure while
            // constructing the Visualizer, ends the method with no Visualizer attached.
            audioSessionId = mediaPlayer.getAudioSessionId();
            try {
                mVisualizer = new Visualizer(audioSessionId);
            } catch(RuntimeException e) {
                UDebug.printExceptionStackTrace(e);
                return;
            } catch(ExceptionInInitializerError e) {
                UDebug.printExceptionStackTrace(e);
                return;
            }
        } catch(IllegalStateException e) {
            UDebug.printExceptionStackTrace(e);
            return;
        }

        // Index 1 of the range is the largest capture size the device allows, giving the most FFT
        // bytes per frame.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                onNewWaveform(bytes);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                onNewFFT(bytes);
            }

        };

        // Capture runs at half the maximum rate and delivers both waveform and FFT frames.
        mVisualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, true);

        if(mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }

        try {
            // If the Equalizer cannot be created the method returns before the Visualizer is
            // enabled, so no frames are captured.
            mEqualizer = new Equalizer(0, audioSessionId);
            mEqualizer.setEnabled(true);
        } catch(RuntimeException e) {
            UDebug.printExceptionStackTrace(e);
            return;
        }
        //  Enable Visualizer
        mVisualizer.setEnabled(true);

    }

    private void onNewWaveform(byte[] waveform) {
        mWaveformBytes = waveform;
    }

    private void onNewFFT(byte[] fft) {
        for (int i = 1; i < fft.length / 2; i++) {
            float amplitude = (float) Math.sqrt(Math.pow(fft[2 * i], 2) + Math.pow(fft[2 * i + 1], 2));
            float decibel = (float) (20 * Math.log10(amplitude / FFT_PEAK_VALUE));
        }

        // Takes the real and imaginary byte pair at every mDivisions-th offset, converts its
        // squared magnitude to decibels and keeps the largest. For example, bytes 10 and 0 give
        // 100, so 10·log10(100) = 20. maxdb starts at 0, so silent frames report 0 and the value
        // passed on is never negative.
        int maxArrayIndex = fft.length / mDivisions;
        int maxdb = 0;
        for(int y = 0; y < maxArrayIndex; ++y)
        {
            byte rfk = fft[mDivisions * y];
            byte ifk = fft[mDivisions * y + 1];
            float magnitude = (rfk * rfk + ifk * ifk);
            int dbValue = (int) (10 * Math.log10(magnitude));

            if (dbValue > maxdb) {
                maxdb = dbValue;
            }
        }

        mCallback.onNewDecibelDetected(maxdb);
    }

    public static final double calculateDecibels (short data[], int setSize)
    {
        double sum = 0, sqsum = 0;
        for (int i = 0; i < setSize; i++)
        {
            long v = data[i];
            sum += v;
            sqsum += v * v;
        }
        // Variance of the samples, the mean square minus the square of the mean, which removes any
        // DC offset. For example, samples 100 and -100 give sum 0, sqsum 20000 and variance 10000,
        // so the result is 10·log10(10000/2^30)+0.6 ≈ -49.7.
        double amplitude = (sqsum - sum * sum / setSize) / setSize;
        // Normalized against 16 bit full scale (32768^2)
        return Math.log10(amplitude / 1073741824.0) * 10 + 0.6;
    }

    public void release() {
        // The null checks make a repeat call, or a call before link, leave the effects untouched.
        mAudioManager = null;
        if(mVisualizer != null) {
            Log.d("", "Visualizer :: RELEASE");
            mVisualizer.release();
            mVisualizer = null;
        }

        if(mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }
    }

    private float getAmplitude() {
        float amplitude;
        if(mWaveformBytes != null){
            amplitude = 0;
            for(int i = 0; i < mWaveformBytes.length - 1; i++) {
                amplitude += Math.abs((float) mWaveformBytes[i]);
            }
            amplitude = amplitude/(128f * mWaveformBytes.length); //128 for 8 bit, 32768 for 16 bit

        }else{
            amplitude = 0;
        }
        return amplitude;
    }

    public interface IMPDecibelListener
    {
        public void onNewDecibelDetected(float normalizedDecibel);
    }
}
