/*
 * Records microphone audio at 8 kHz mono 16-bit PCM on a background thread, either into memory,
 * into a file, or only to meter the level, and reports progress to one RecordListener on the
 * thread that created the singleton. Each start method opens its own AudioRecord in the shared
 * fields and loops reading buffers, posting m_UpdateRecording after reads, until a time limit
 * passes or StopRecording clears the shared m_OnRecord flag. In the two recording variants the
 * recording thread itself then calls StopRecordingIntern, which releases the recorder and posts
 * m_StopRecording; their failure path releases the recorder and posts the same runnable. The
 * metering variant is ended by StopRecordingFakeToCheckDb instead.
 */
package com.synetra.nightlight.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * USoundRecord is a helper class to record the user voice
 */
public class USoundRecord
{
    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    /**
     * At 8000 two-byte mono samples per second a recording takes 16000 bytes per second, so 5
     * seconds in memory is about 80000 bytes in GetSound.
     */
    public static final int SAMPLE_RATE_IN_HZ = 8000;

    /**
     * Number of ComputeDecibel calls at the start of each session that return the -100 placeholder
     * instead of a measurement.
     */
    private static final int COMPUTE_DECIBEL_FROM_THRESHOLD = 2;
    /**
     * Added in dB to every calculateDecibels result.
     */
    private static final float FUDGE = 0.6f;

    /**
     * Created lazily by instance().
     */
    private static USoundRecord RECORD_SOUND = null;
    private RecordListener m_RecordListener = null;

    private byte m_ByteArray[] = null;
    private AudioRecord m_AudioRecord = null;
    /**
     * Volatile because StopRecording writes it on the caller's thread while a recording thread
     * polls it in its loop; without it the loop might never see the change.
     */
    private volatile boolean m_OnRecord = false;
    /**
     * Counts ComputeDecibel calls up to COMPUTE_DECIBEL_FROM_THRESHOLD and is reset to 0 when a
     * session stops.
     */
    private int m_ComputeDecibelFromThreshold = 0;
    /**
     * Elapsed-realtime start of the current session in milliseconds; m_UpdateRecording subtracts
     * it from the current time.
     */
    private long m_BeginTimer = 0;
    /**
     * Latest level in dB, written by the recording thread and read by m_UpdateRecording when it
     * runs.
     */
    private double m_Decibels = 0;

    /**
     * Created in the constructor, so it posts to the looper of the thread that first calls
     * instance(); that thread must have a Looper or the Handler constructor throws.
     */
    private Handler m_Handler = null;

    //Se encarga de actualizar desde el UI Thread, si lo hiciera desde un Thread la UI no se actualizaria
    private Runnable m_UpdateRecording = new Runnable()
    {
        @Override
        public void run()
        {
            // Time and decibels are read when the runnable runs, not when it was posted, so
            // several queued posts can report the same, newest values.
            long DeltaTimeCummulate = SystemClock.elapsedRealtime() - m_BeginTimer;

            if(m_RecordListener != null)
                m_RecordListener.UpdateRecording(DeltaTimeCummulate, m_Decibels);
        }
    };

    /**
     * Notifies the listener on the handler thread and then drops it, so updates still queued after
     * it find no listener unless a new session has set one.
     */
    private Runnable m_StopRecording = new Runnable()
    {
        @Override
        public void run()
        {
            if(m_RecordListener != null)
                m_RecordListener.OnStopRecording();

            m_RecordListener = null;
        }
    };

    private USoundRecord()
    {
        m_Handler = new Handler();
    }

    /**
     * Creates the singleton on first call; see m_Handler for which thread that call has to come
     * from.
     */
    public static USoundRecord instance()
    {
        if(RECORD_SOUND == null)
            RECORD_SOUND = new USoundRecord();//CREO MI OBJETO

        return RECORD_SOUND;
    }

    /**
     * Bytes of the last in-memory recording from the two-argument StartRecording; null until one
     * finishes, and file or metering sessions don't change it.
     */
    public byte[] GetSound()
    {
        return this.m_ByteArray;
    }

    public boolean IsRecording()
    {
        return this.m_OnRecord;
    }

    /**
     * Duration is in milliseconds: above 0 the recording ends after that long or on StopRecording,
     * 0 or less it runs until StopRecording. Returns at once; read GetSound after OnStopRecording
     * arrives. This variant never computes decibels, so UpdateRecording receives whatever
     * m_Decibels already holds.
     */
    public void StartRecording(final int Duration, RecordListener RecordListener)
    {
        m_RecordListener = RecordListener; //CARGO EL LISTENER DEL OBJETO

        new Thread()
        {
            public void run()
            {
                try
                {
                    //is the final array of bytes recorded
                    ByteArrayOutputStream os = new ByteArrayOutputStream();

                    // getMinBufferSize returns a byte count, or a negative error code for an
                    // unsupported format, in which case the array allocation throws and the catch
                    // reports the stop.
                    int min_buffer_size = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT);
                    byte buffer[] = new byte[min_buffer_size];

                    //define the attribute for the audio recorder
                    m_AudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                            CHANNEL_CONFIG, AUDIO_FORMAT, min_buffer_size);

                    m_AudioRecord.startRecording();
                    // Set only after startRecording succeeds, so IsRecording stays false if
                    // creating or starting the recorder throws.
                    m_OnRecord = true;

                    if(Duration > 0)
                    {
                        // Example: Duration 3000 ends the loop once 3 s of elapsed realtime have
                        // passed; the check runs between reads, so the last read can run slightly
                        // past it.
                        long EndRecording = SystemClock.elapsedRealtime() + Duration;

                        m_BeginTimer = SystemClock.elapsedRealtime();

                        //updates the duration
                        while(m_OnRecord && EndRecording > SystemClock.elapsedRealtime())
                        {
                            int bytesRead = m_AudioRecord.read(buffer, 0, min_buffer_size);
                            // read returns a negative code on error; clamping to 0 writes nothing
                            // for that pass instead of throwing.
                            os.write(buffer, 0, Math.max(bytesRead, 0));

                            m_Handler.post(m_UpdateRecording);
                        }

                        // One last update after the loop so the listener sees the final elapsed
                        // time.
                        m_Handler.post(m_UpdateRecording);
                        Log.v("MyDebug", "RecordSound-StartRecording-Stop-if:" + (SystemClock.elapsedRealtime() - m_BeginTimer));

                        // The recording stays in m_ByteArray after the session ends, for GetSound.
                        m_ByteArray = null;
                        m_ByteArray = new byte[os.toByteArray().length];
                        m_ByteArray = os.toByteArray();
                        os.close();

                        // Stops and releases the recorder and posts OnStopRecording, on this
                        // recording thread rather than in StopRecording.
                        StopRecordingIntern();
                    }
                    else
                    {
                        m_BeginTimer = SystemClock.elapsedRealtime();

                        //updates the duration
                        while(m_OnRecord)
                        {
                            int bytesRead = m_AudioRecord.read(buffer, 0, min_buffer_size);
                            m_Handler.post(m_UpdateRecording);
                            os.write(buffer, 0, Math.max(bytesRead, 0));

                            // Checked after the write so the data read in the pass during which
                            // StopRecording was called is kept before the result is stored; the
                            // while condition then ends the loop.
                            if(!m_OnRecord)
                            {
                                Log.v("MyDebug", "RecordSound-StartRecording-else:" + (SystemClock.elapsedRealtime() - m_BeginTimer));

                                m_ByteArray = null;
                                m_ByteArray = new byte[os.toByteArray().length];
                                m_ByteArray = os.toByteArray();
                                os.close();

                                StopRecordingIntern();
                            }
                        }
                    }
                }
                catch(Throwable t)
                {
                    Log.v("MyDebug", "RecordSound-StartRecording: " + t.toString());
                    // Clears the flag and releases whatever recorder was created, then still posts
                    // m_StopRecording so the listener gets OnStopRecording.
                    m_OnRecord = false;
                    if(m_AudioRecord != null) m_AudioRecord.release();
                    m_AudioRecord = null;
                    m_Handler.post(m_StopRecording);
                }

            };
        }.start();
    }

    /**
     * Writes each sample with DataOutputStream.writeShort, which stores it big-endian with no
     * header. Duration behaves as in the other StartRecording; GetDecibels makes each read also
     * update m_Decibels through ComputeDecibel. GetSound is not affected.
     */
    public void StartRecording(final int Duration, RecordListener RecordListener, final File File, final boolean GetDecibels)
    {
        m_RecordListener = RecordListener;

        new Thread()
        {
            public void run()
            {
                try
                {
                    // createNewFile leaves an existing file in place and FileOutputStream then
                    // truncates it, so an earlier recording at the same path is overwritten.
                    File.createNewFile();
                    OutputStream os = new FileOutputStream(File);
                    DataOutputStream ds = new DataOutputStream(os);
                    int min_buffer_size = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT);
                    // Sized in samples from a byte count: for example, a minimum of 1280 bytes
                    // gives a 1280-sample buffer holding 2560 bytes.
                    short[] buffer = new short[min_buffer_size];
                    int bytesRead = 0;

                    //define the attribute for the audio recorder
                    m_AudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                                                   CHANNEL_CONFIG, AUDIO_FORMAT, min_buffer_size);
                    m_AudioRecord.startRecording();
                    m_OnRecord = true;

                    if(Duration > 0)
                    {
                        long EndRecording = SystemClock.elapsedRealtime() + Duration;

                        m_BeginTimer = SystemClock.elapsedRealtime();

                        //updates the duration
                        while(m_OnRecord && EndRecording > SystemClock.elapsedRealtime())
                        {
                            // For a short[] buffer read returns a sample count, so the loop below
                            // writes exactly that many shorts.
                            bytesRead = m_AudioRecord.read(buffer, 0, min_buffer_size);

                            // The level is computed over all min_buffer_size entries of the
                            // buffer.
                            if(GetDecibels) m_Decibels = ComputeDecibel(buffer, 0, min_buffer_size);

                            m_Handler.post(m_UpdateRecording);

                            for(int i = 0; i < bytesRead; i++)
                                ds.writeShort(buffer[i]);
                        }

                        m_Handler.post(m_UpdateRecording);
                        // Streams are closed before StopRecordingIntern posts the stop, so the
                        // file is complete when OnStopRecording runs.
                        ds.close();
                        os.close();
                        StopRecordingIntern();
                    }
                    else
                    {
                        m_BeginTimer = SystemClock.elapsedRealtime();

                        //updates the duration
                        while(m_OnRecord)
                        {
                            bytesRead = m_AudioRecord.read(buffer, 0, min_buffer_size);

                            if(GetDecibels) m_Decibels = ComputeDecibel(buffer, 0, min_buffer_size);

                            m_Handler.post(m_UpdateRecording);

                            for(int i = 0; i < bytesRead; i++)
                                ds.writeShort(buffer[i]);

                            if(!m_OnRecord)
                            {
                                ds.close();
                                ds = null;
                                os.close();
                                os = null;

                                StopRecordingIntern();
                            }
                        }
                    }
                }
                catch(Throwable t)
                {
                    Log.v("MyDebug","RecordSound-StartRecording: " + t.toString());
                    m_OnRecord = false;
                    if(m_AudioRecord != null) m_AudioRecord.release();
                    m_AudioRecord = null;
                    m_Handler.post(m_StopRecording);
                }

            };
        }.start();
    }

    /**
     * Only clears the flag: the recording thread finishes its current read, saves the data,
     * releases the recorder and posts OnStopRecording later, so callers wait for that callback
     * rather than reading GetSound right away.
     */
    public void StopRecording()
    {
        Log.v("MyDebug","RecordSound-StopRecording");

        try
        {
            m_OnRecord = false;
        }
        catch(Throwable t)
        {
            Log.v("MyDebug","RecordSound-StopRecording: " + t.toString());
        }
    }

    /**
     * Any exception here, such as a null m_AudioRecord, is only logged, and OnStopRecording is
     * then not posted.
     */
    private void StopRecordingIntern()
    {
        Log.v("MyDebug","RecordSound-StopRecordingIntern");

        try
        {
            m_AudioRecord.stop();
            m_AudioRecord.release();
            m_AudioRecord = null;

            m_Handler.post(m_StopRecording);

            // Resetting makes the next session again report -100 for its first two readings.
            m_ComputeDecibelFromThreshold = 0;
        }
        catch(Throwable t)
        {
            Log.v("MyDebug","RecordSound-StopRecordingIntern: " + t.toString());
        }
    }

    /**
     * In the recording variants both methods are called through m_Handler;
     * StopRecordingFakeToCheckDb calls OnStopRecording directly on its caller's thread.
     */
    public interface RecordListener
    {
        public void UpdateRecording(long Time, double Decibels);
        public void OnStopRecording();
    }

    /**
     * Reads the microphone only to measure the level: each buffer goes through ComputeDecibel and
     * is posted as an update, and nothing is stored. On failure it only logs, so the listener gets
     * no stop callback.
     */
    public void StartRecordingFakeToCheckDb(RecordListener RecordListener)
    {
        m_RecordListener = RecordListener; //CARGO EL LISTENER DEL OBJETO

        new Thread()
        {
            public void run()
            {
                try
                {
                    int min_buffer_size = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG,AUDIO_FORMAT);
                    short[] buffer = new short[min_buffer_size];

                    //define the attribute for the audio recorder
                    m_AudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                                                    CHANNEL_CONFIG, AUDIO_FORMAT, min_buffer_size);

                    m_AudioRecord.startRecording();
                    m_OnRecord = true;
                    m_BeginTimer = SystemClock.elapsedRealtime();

                    //updates the duration
                    while(m_OnRecord)
                    {
                        if(m_OnRecord)
                        {
                            m_AudioRecord.read(buffer, 0, min_buffer_size);
                            m_Decibels = ComputeDecibel(buffer, 0, min_buffer_size);
                            m_Handler.post(m_UpdateRecording);
                        }
                    }
                }
                catch(Throwable t)
                {
                    Log.v("MyDebug","RecordSound-StartRecordingFakeToCheckDb: " + t.toString());
                }
            };
        }.start();
    }

    /**
     * Clears the flag, then stops and releases the recorder and calls OnStopRecording
     * synchronously, all on the calling thread. If nothing was started, the null recorder throws
     * and the exception is only logged.
     */
    public void StopRecordingFakeToCheckDb()
    {
        try
        {
            m_OnRecord = false;

            m_AudioRecord.stop();
            m_AudioRecord.release();
            m_AudioRecord = null;

            m_RecordListener.OnStopRecording();
            m_RecordListener = null;

            m_ComputeDecibelFromThreshold = 0;
        }
        catch(Throwable t)
        {
            Log.v("MyDebug","RecordSound-StopRecordingIntern: " + t.toString());
        }
    }

    /**
     * Returns -100 for the first COMPUTE_DECIBEL_FROM_THRESHOLD calls of a session and a measured
     * level afterwards, so the first two buffers report -100 and the third onward report real
     * values.
     */
    private final double ComputeDecibel(short[] sdata, int off, int samples)
    {
        double d = -100;

        if(m_ComputeDecibelFromThreshold < COMPUTE_DECIBEL_FROM_THRESHOLD)
        {
            m_ComputeDecibelFromThreshold += 1;
        }
        else
        {
            d = calculateDecibels(sdata, off, samples);
        }

        return d;
    }

    /**
     * Level in dB relative to full scale after removing the mean: accSqSum/n minus (accSum/n)
     * squared is the variance, which is divided by 32768 squared, passed through 10·log10 and
     * raised by FUDGE. Example: samples 1000 and -1000 give sum 0 and square sum 2,000,000, so
     * variance 1,000,000 and ratio about 9.31e-4, giving -30.31 and a result of about -29.71. A
     * constant buffer gives -Infinity and samples 0 gives NaN.
     */
    public static final double calculateDecibels(short[] sdata, int off, int samples)
    {
        double accSum  = 0;
        double accSqSum = 0;

        for(int i = 0; i < samples; i++)
        {
            long v = sdata[off + i];

            accSum += v;
            accSqSum += v * v;
        }

        double rms_derived = (accSqSum - (accSum * accSum / samples)) / samples;
        return 10.0 * Math.log10(rms_derived / (32768.0 * 32768.0)) + FUDGE;
    }
}
