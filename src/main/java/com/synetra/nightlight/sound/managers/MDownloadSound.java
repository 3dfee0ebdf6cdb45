package com.synetra.nightlight.sound.managers;

import android.app.Activity;
import android.content.Context;

import com.synetra.nightlight.helpers.HStorage;
import com.synetra.nightlight.jsondata.entities.ESound;
import com.synetra.nightlight.jsondata.helpers.HSounds;
import com.synetra.nightlight.utils.UDownload;
import com.synetra.nightlight.utils.UNetwork;
import com.synetra.nightlight.utils.UString;

import java.util.ArrayList;
import java.util.List;

/*
This Manager will manage the download of 1 or more sounds' files.
It allows you to queue the downloads and handles all callbacks for each of the downloads.
The UDownload class is the one that will actually download each of the resources.
 */
public class MDownloadSound implements UDownload.IDownloadListener {

    /**
     * Downloads a queue of sounds one at a time on background threads, resolving each sound's
     * final URL and saving the file to its storage path. It reports combined progress and one
     * final success or error to a listener, the final result posted on the UI thread. Callers add
     * sounds, then call startDownloading, and each UDownload callback moves on to the next entry.
     * A failed file does not stop the queue, but any failure makes the final result an error.
     * State is reset after the final callback.
     */
    private Context mCtx;
    private UDownload.IDownloadListener mListener;

    private List<ESound> mSoundsToDownload = new ArrayList<>();
    /**
     * Index of the file in progress; -1 means none has started, and downloadNextFile increments it
     * before use.
     */
    private int mCurIndexBeingDownloaded = -1;
    private boolean mCapturedError = false;
    private List<Integer> mDownloadedSoundIds = new ArrayList<>();


    public MDownloadSound(Context ctx, UDownload.IDownloadListener listener) {
        mCtx = ctx;
        mListener = listener;
    }

    @Override
    public void onDownloadStarted() {
        // Only the first file's start is forwarded, so the listener sees one start for the whole
        // queue. The cast requires the Context to be an Activity.
        if(mCurIndexBeingDownloaded == 0) {
            if(mListener != null) {
                ((Activity)mCtx).runOnUiThread(new Runnable() {
                    @Override public void run() {
                        mListener.onDownloadStarted();
                    }
                });
            }
        }
    }

    @Override
    public void onDownloadProgress(float progress) {
        // progress will be a decimal between 0 and 1, which symbolizes a percentage
        float partialProgress = ((float) mCurIndexBeingDownloaded/mSoundsToDownload.size()) + (progress/mSoundsToDownload.size());

        if(mListener != null) mListener.onDownloadProgress(partialProgress);
    }

    @Override
    public void onDownloadSuccess(String pathToFile) {
        mDownloadedSoundIds.add(mSoundsToDownload.get(mCurIndexBeingDownloaded).id);

        if(hasNextFile()) {
            downloadNextFile();

        } else {
            // At the end of the queue an earlier failure turns the result into an error through
            // onDownloadError, which finds no next file and reports it.
            if(mCapturedError) {
                onDownloadError();

            } else {
                if(mListener != null) {
                    ((Activity)mCtx).runOnUiThread(new Runnable() {
                        @Override public void run() {
                            mListener.onDownloadSuccess("");

                            // The reset runs after the listener callback, so getDownloadedSoundIds
                            // still holds this batch's ids inside onDownloadSuccess.
                            resetAll();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDownloadError() {
        mCapturedError = true;
        if(hasNextFile()) {
            downloadNextFile();

        } else {
            if(mListener != null) {
                ((Activity)mCtx).runOnUiThread(new Runnable() {
                    @Override public void run() {
                        mListener.onDownloadError();

                        resetAll();
                    }
                });
            }
        }
    }

    /**
     * REQUIRED - Method used to add a sound to be downloaded
     */
    public void addSoundToDownload(ESound sound) {
        mSoundsToDownload.add(sound);
    }

    /**
     * REQUIRED - Method used to begin all downloads of the sound files
     */
    public void startDownloading() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if(hasNextFile()) {
                    downloadNextFile();

                } else {
                    // An empty queue is reported as an error.
                    onDownloadError();
                }
            }
        });
        t.start();
    }

    public void downloadNextFile() {
        mCurIndexBeingDownloaded++;
        startFileDownload(mCurIndexBeingDownloaded);
    }

    public boolean hasNextFile() {
        return (mCurIndexBeingDownloaded+1 < mSoundsToDownload.size());
    }

    public void startFileDownload(int index) {
        ESound sound = mSoundsToDownload.get(index);
        String downloadUrl = HSounds.instance().getAbsoluteDownloadUrl(sound);
        final String downloadPath = HStorage.getSoundFileAbsolutePath(mCtx, sound.file).getAbsolutePath();

        UNetwork.getFinalUrl(downloadUrl, new UNetwork.IFinalUrlListener() {
            @Override
            public void onFinalUrlObtained(String url) {
                // A missing or empty resolved URL counts as a failed file and moves the queue on.
                if(!UString.stringExists(url)) {
                    onDownloadError();
                    return;
                }

                UDownload.downloadFile(url, downloadPath, MDownloadSound.this);
            }

            @Override
            public void onFinalUrlError() {
                onDownloadError();
            }
        });

    }

    private void resetAll() {
        mCurIndexBeingDownloaded = -1;
        mSoundsToDownload = new ArrayList<>();
        mCapturedError = false;
        mDownloadedSoundIds = new ArrayList<>();
    }

    public List<Integer> getDownloadedSoundIds() {
        // Returns the live list; resetAll swaps in a new list rather than clearing it, so a
        // reference obtained earlier keeps its ids.
        return mDownloadedSoundIds;
    }
}
