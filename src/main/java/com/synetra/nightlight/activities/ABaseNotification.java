/*
 * Posts an ongoing notification that names the sound now playing when the activity stops after
 * being left other than by the back button. The notification is removed again on every resume, and
 * tapping it starts the splash screen in a new, cleared task.
 */
package com.synetra.nightlight.activities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.synetra.nightlight.R;
import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.exceptions.helpers.HSingletonDataUnavailable;
import com.synetra.nightlight.jsondata.entities.ESound;
import com.synetra.nightlight.jsondata.helpers.HSounds;
import com.synetra.nightlight.sound.managers.MSoundPlayback;

public class ABaseNotification extends ABaseHomeButtonClosed{

    /**
     * Posting and cancelling use this same id, so cancel removes exactly the notification that was
     * posted.
     */
    public static int NOTIFICATION_ID = 1;

    private NotificationCompat.Builder mBuilder;


    @Override
    protected void onResume(){
        super.onResume();
        removeNotification();
    }

     @Override
    protected void onStop() {
        super.onStop();
        // super.onStop must run first. The parent turns the null flag left by onPostResume into
        // true, so a stop with no back press in between shows the notification.
        if(wasProbablyClosedWithHomeBtn())
            showNotification();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    private void showNotification(){
        try {
            // If no sound matches the current id, nothing is posted. A NullPointerException is
            // swallowed, so any failure just skips the notification.
            ESound sound = HSounds.instance().getSoundById(MSoundPlayback.instance().getCurPlayingSoundId());
            if(sound != null) {
                // setAutoCancel(false) together with setOngoing(true) keeps the notification until
                // removeNotification cancels it on the next resume.
                mBuilder = new NotificationCompat.Builder(this)
                        .setTicker(getString(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setAutoCancel(false)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("\"" + sound.description + "\"")
                        .setContentIntent(getClickPendingIntent())
                        .setOngoing(true);
                NotificationManager mNotifyMgr =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
            }
        }catch(NullPointerException ex){
        }catch(SingletonDataUnavailable ex){
            HSingletonDataUnavailable.instance().exitApplication(this);
        }
    }

    private PendingIntent getClickPendingIntent(){
        Intent resultIntent = new Intent(this, ASplashscreen.class);
        // NEW_TASK combined with CLEAR_TASK drops the existing task, so the app restarts from the
        // splash screen.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(this, 0, resultIntent, 0);
    }

    private void removeNotification(){
        NotificationManager mNotifyMgr =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(NOTIFICATION_ID);
    }
}
