package com.synetra.nightlight.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.synetra.nightlight.AppDriver;
import com.synetra.nightlight.R;
import com.synetra.nightlight.sound.managers.MSoundPlayback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's jobs: footer buttons, night modes, notification, back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    @After
    public void tearDown() {
        MSoundPlayback.instance().stopAndClearPlaying(AppDriver.front(), -1);
        AppDriver.reset();
    }

    /** As the user starts a sound: sound tab, open the first group, tap Rain, back to the lights. */
    private static AMain playRain() throws Exception {
        AMenu menu = AppDriver.toMenu(R.id.a_main_sound_btn);
        assertTrue(soundTabShown());
        ExpandableListView list = menu.findViewById(R.id.tab_content_sound_list_view);
        tap(list.getChildAt(0));
        AppDriver.run(1000);
        tap(list.getChildAt(1));
        AppDriver.back();
        return AppDriver.runUntilFront(AMain.class, 5000);
    }

    /** A finger down and up on the middle of the view, through the window. */
    static void tap(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        touch(MotionEvent.ACTION_DOWN, xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f);
        touch(MotionEvent.ACTION_UP, xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f);
        AppDriver.run(300);
    }

    static void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        AppDriver.front().dispatchTouchEvent(e);
        e.recycle();
    }

    private static boolean soundTabShown() {
        return AppDriver.front() instanceof AMenu
                && AppDriver.front().findViewById(R.id.a_menu_tab_content_sound).getVisibility() == View.VISIBLE;
    }

    @Test
    public void footerOpensTheSoundTabAndTheAudioButtonPausesAndResumes() throws Exception {
        AppDriver.toMain();
        AppDriver.click(R.id.a_main_audio_btn);
        assertTrue(AppDriver.runUntil(MainScreenJobsTest::soundTabShown, 5000));
        AppDriver.back();
        AppDriver.runUntilFront(AMain.class, 5000);

        AMain main = playRain();
        View audioIcon = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.a_main_audio_btn)).getChildAt(0)).getChildAt(0);
        assertTrue(MSoundPlayback.instance().isPlaying());
        assertTrue(audioIcon.isActivated());
        AppDriver.click(R.id.a_main_audio_btn);
        assertTrue(MSoundPlayback.instance().isPaused());
        assertFalse(audioIcon.isActivated());
        AppDriver.click(R.id.a_main_audio_btn);
        assertFalse(MSoundPlayback.instance().isPaused());
        assertTrue(audioIcon.isActivated());
    }
}
