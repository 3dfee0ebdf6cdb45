package com.synetra.nightlight.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.synetra.nightlight.activities.ABaseNotification;
import com.synetra.nightlight.sound.managers.MSoundPlayback;

/**
 * Started by the splash screen only to learn when the user swipes the app away from the recent
 * tasks. Playback then stops and its notification is removed.
 */
public class SwipeAwayDetectionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        MSoundPlayback.instance().stopPlaying();
        NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.cancel(ABaseNotification.NOTIFICATION_ID);
        stopSelf();
    }
}
