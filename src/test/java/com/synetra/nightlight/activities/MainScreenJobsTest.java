/*
 * Drives the main screen through AppDriver as a user would. Taps and drags go through the front
 * activity's window, and the main looper's clock is moved forward so the timer and sensor night
 * modes take effect. Most tests start a sound with playRain, which opens the sound tab, expands
 * the first group and taps its first row. nightMode builds on playRain and sets one settings bar
 * to position 1 before returning to the lights. State lives in singletons (playback, recording,
 * the sensor-and-timer helper) and in AppDriver's server data and microphone level, so tearDown
 * puts each back after every test.
 */
package com.synetra.nightlight.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.synetra.nightlight.AppDriver;
import com.synetra.nightlight.R;
import com.synetra.nightlight.customviews.FillerBar.view.FillerBarView;
import com.synetra.nightlight.helpers.HSensorAndTimer;
import com.synetra.nightlight.services.SwipeAwayDetectionService;
import com.synetra.nightlight.sound.managers.MSoundRecord;
import com.synetra.nightlight.sound.managers.MSoundPlayback;
import com.synetra.nightlight.ws.WebServicesTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

/** The main screen's jobs: footer buttons, night modes, notification, back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Runs after every test. The managers and helpers are singletons that outlive a test, so a
     * sound still playing, a set timer or a raised mic level would otherwise reach the next test's
     * checks.
     */
    @After
    public void tearDown() throws Exception {
        Context a = RuntimeEnvironment.getApplication();
        // Stopping and clearing playback first means the next test's isPlaying and isPaused checks
        // start with nothing playing.
        MSoundPlayback.instance().stopAndClearPlaying(a, -1);
        MSoundRecord.instance().stopFakeRecordingToCheckDb();
        // Sensor and timer are both set back to zeros, so a night mode set by nightMode cannot dim
        // or pause anything in a later test.
        HSensorAndTimer.instance().setSensor(a, 0, 0);
        HSensorAndTimer.instance().setTime(a, 0, 0);
        AppDriver.reset();
        // Undoes the promo and versions files a test wrote with serverData; micLevel then goes
        // back to 0 so no noise reaches the sensor mode.
        AppDriver.restoreServerData();
        AppDriver.micLevel = 0;
    }

    /** As the user starts a sound: sound tab, open the first group, tap Rain, back to the lights. */
    private static AMain playRain() throws Exception {
        // The footer's sound button opens the menu on the sound tab, which the check below
        // confirms before the list is touched.
        AMenu menu = AppDriver.toMenu(R.id.a_main_sound_btn);
        // An hour-long clip: the host's looping player posts each loop's end twice, so a short
        // clip floods the looper over the minutes these tests let pass.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        assertTrue(soundTabShown());
        // Row 0 is the first group. Tapping it expands the group, so row 1 becomes its first
        // child, Rain, the name the notification test later expects.
        ExpandableListView list = menu.findViewById(R.id.tab_content_sound_list_view);
        tap(list.getChildAt(0));
        // The wait lets the expanded child rows lay out before row 1 is read.
        AppDriver.run(1000);
        tap(list.getChildAt(1));
        // Back closes the menu; runUntilFront waits up to 5 s for the main screen and returns it
        // for the caller's checks.
        AppDriver.back();
        return AppDriver.runUntilFront(AMain.class, 5000);
    }

    /** A finger down and up on the middle of the view, through the window. */
    static void tap(View v) {
        // getLocationInWindow gives the view's top-left in window coordinates, which
        // dispatchTouchEvent on the activity uses. For example, a 100×40 view at (20, 300) is
        // touched at (70, 320).
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        touch(MotionEvent.ACTION_DOWN, xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f);
        touch(MotionEvent.ACTION_UP, xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f);
        // 300 ms of looper time lets the click and any short reaction run before the caller
        // checks.
        AppDriver.run(300);
    }

    static void touch(int action, float x, float y) {
        // Down time and event time are both now, and meta state is 0. Each event is recycled right
        // after dispatch, so nothing may keep it.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        // Dispatching to the front activity sends the event through its window to the view under
        // the point, as a finger would.
        AppDriver.front().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags the bar's knob to a position and lets go, as a finger does. */
    static void drag(FillerBarView bar, int position) {
        // Child 0 of the bar is taken as the knob, and the finger goes down on its centre so the
        // bar grabs it.
        View knob = bar.getChildAt(0);
        int[] k = new int[2], b = new int[2];
        knob.getLocationInWindow(k);
        bar.getLocationInWindow(b);
        float y = k[1] + knob.getHeight() / 2f;
        // The target spreads the positions evenly over the bar's width. With 4 positions, position
        // 1 is a third of the way: a 300 px bar at x=0 gives x=100.
        float to = b[0] + bar.getWidth() * position / (bar.getTotalPositions() - 1f);
        touch(MotionEvent.ACTION_DOWN, k[0] + knob.getWidth() / 2f, y);
        // A single move jumps straight to the target before the lift; the bar then settles on a
        // position.
        touch(MotionEvent.ACTION_MOVE, to, y);
        touch(MotionEvent.ACTION_UP, to, y);
        AppDriver.run(300);
    }

    /** A sound plays; in the settings tab one bar is dragged to position 1; back on the lights. */
    private static AMain nightMode(int barId) throws Exception {
        // Rain is started first so the tests can see the night mode pause it.
        playRain();
        AMenu menu = AppDriver.toMenu(R.id.a_main_timer_btn);
        // Position 1 is 5 min on the timer bar (as MenuJobsTest's captions show), which the
        // dimming tests reach with minutes().
        drag(menu.findViewById(barId), 1);
        AppDriver.back();
        return AppDriver.runUntilFront(AMain.class, 5000);
    }

    /** Lets device time pass in one step (the countdown's minutes). */
    private static void minutes(int n) {
        // idleFor moves the main looper's clock forward in one step and runs each task due by
        // then, so a 5-minute countdown fires without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n));
        AppDriver.run(2500); // the 2 s dim or undim fade
    }

    private static int darkness(AMain main) {
        // The overlay's alpha is 0 when the light is undimmed and 255 when it is fully dark, the
        // two values the night-mode tests assert.
        return ((ColorDrawable) main.findViewById(R.id.page_item_light_black_overlay).getBackground()).getAlpha();
    }

    private static boolean soundTabShown() {
        // True only when the menu is in front and its sound content is visible; a menu on another
        // tab gives false.
        return AppDriver.front() instanceof AMenu
                && AppDriver.front().findViewById(R.id.a_menu_tab_content_sound).getVisibility() == View.VISIBLE;
    }

    @Test
    public void footerOpensTheSoundTabAndTheAudioButtonPausesAndResumes() throws Exception {
        AppDriver.toMain();
        // With nothing playing, the audio button opens the sound tab instead of pausing.
        AppDriver.click(R.id.a_main_audio_btn);
        assertTrue(AppDriver.runUntil(MainScreenJobsTest::soundTabShown, 5000));
        AppDriver.back();
        AppDriver.runUntilFront(AMain.class, 5000);

        AMain main = playRain();
        // The icon sits two layers down in the button; its activated state is how the footer shows
        // that a sound plays.
        View audioIcon = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.a_main_audio_btn)).getChildAt(0)).getChildAt(0);
        assertTrue(MSoundPlayback.instance().isPlaying());
        assertTrue(audioIcon.isActivated());
        // With a sound playing, the same button now toggles between pause and resume instead of
        // opening the menu.
        AppDriver.click(R.id.a_main_audio_btn);
        assertTrue(MSoundPlayback.instance().isPaused());
        assertFalse(audioIcon.isActivated());
        AppDriver.click(R.id.a_main_audio_btn);
        assertFalse(MSoundPlayback.instance().isPaused());
        assertTrue(audioIcon.isActivated());
    }

    @Test
    public void timerOnlyDimsAndPausesThenATapUndimsAndResumes() throws Exception {
        AMain main = nightMode(R.id.tab_content_timer_bar_timer);
        assertEquals(0, darkness(main));
        // After 4 minutes nothing has changed. The fifth minute reaches the 5 min timer, which
        // both pauses the sound and darkens the overlay fully.
        minutes(4);
        assertFalse(MSoundPlayback.instance().isPaused());
        minutes(1);
        assertTrue(MSoundPlayback.instance().isPaused());
        assertEquals(255, darkness(main));

        // A tap on the light undims over the 2 s fade and resumes the sound. The countdown then
        // starts again, so another 5 minutes darkens the screen again.
        tap(main.findViewById(R.id.light_layout_container));
        AppDriver.run(2500);
        assertFalse(MSoundPlayback.instance().isPaused());
        assertEquals(0, darkness(main));
        minutes(5);
        assertEquals(255, darkness(main));
    }

    @Test
    public void timerAndSensorUndimAndResumeOnNoise() throws Exception {
        // With the sensor at position 1, the timer also sits at 5 min (as MenuJobsTest shows), so
        // the same dimming comes first.
        AMain main = nightMode(R.id.tab_content_timer_bar_sensor);
        minutes(5);
        assertTrue(MSoundPlayback.instance().isPaused());
        assertEquals(255, darkness(main));
        // A further second of quiet, with micLevel still 0, leaves the screen dark, so the undim
        // below comes from the noise alone.
        AppDriver.run(1000);
        assertEquals(255, darkness(main));

        AppDriver.micLevel = 3000; // about 59 dB here, above the minimum level
        assertTrue(AppDriver.runUntil(() -> darkness(main) == 0, 5000));
        assertFalse(MSoundPlayback.instance().isPaused());
    }

    /**
     * Reads what the shadow NotificationManager holds, so the count reflects only what the app
     * posted and has not yet cancelled.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void homeWhilePlayingPostsTheSoundsNotificationUntilReturnOrSwipeAway() throws Exception {
        playRain();
        // Going home with a sound playing posts one ongoing notification. It names the sound in
        // quotes, and its tap reopens the app through the splash screen.
        AppDriver.home();
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("\"Rain\"", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(ASplashscreen.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Coming back to the app cancels the notification.
        AppDriver.returnToApp();
        assertTrue(notifications().isEmpty());

        AppDriver.home();
        assertEquals(1, notifications().size());
        // The second trip home also starts SwipeAwayDetectionService. The test builds that service
        // from the same intent and calls onTaskRemoved, as when the task is removed; this must
        // cancel the notification and stop playback.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SwipeAwayDetectionService.class.getName(), started.getComponent().getClassName());
        SwipeAwayDetectionService service = Robolectric.buildService(SwipeAwayDetectionService.class, started)
                .create().startCommand(0, 1).get();
        service.onTaskRemoved(AppDriver.front().getIntent());
        assertTrue(notifications().isEmpty());
        assertFalse(MSoundPlayback.instance().isPlaying());
    }

    /** A finger swipes the light from right to left, to the next light. */
    static void swipeToNextLight(AMain main) {
        View light = main.findViewById(R.id.light_layout_container);
        int[] xy = new int[2];
        light.getLocationInWindow(xy);
        // The finger starts at 80% of the width and moves left in six steps of 12%, lifting 72% to
        // the left. On a 1000 px light: down at 800, moves to 680 … 80, up at 80.
        float x = xy[0] + light.getWidth() * 0.8f, y = xy[1] + light.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 6; i++) touch(MotionEvent.ACTION_MOVE, x - light.getWidth() * 0.12f * i, y);
        touch(MotionEvent.ACTION_UP, x - light.getWidth() * 0.72f, y);
        // 1.5 s lets the pager settle on the next light.
        AppDriver.run(1500);
    }

    @Test
    public void backClosesTheBuyDialogFirstThenLeaves() throws Exception {
        // The second light carries a price; tapping it opens the buy dialog headed with the
        // light's name, Owl.
        AMain main = AppDriver.toMain();
        swipeToNextLight(main);
        tap(main.findViewById(R.id.page_item_light_price_container));
        View dialog = main.findViewById(R.id.ios_like_dialog_main_container);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals("Owl", ((TextView) main.findViewById(R.id.ios_like_dialog_header)).getText().toString());

        // The first Back only hides the dialog and keeps the activity; the second Back finishes
        // it.
        AppDriver.back();
        assertEquals(View.INVISIBLE, dialog.getVisibility());
        assertFalse(main.isFinishing());
        AppDriver.back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesTheGiftDialogAlsoAfterACancelledUpdateDialog() throws Exception {
        // The server offers a gift for nightlight.02 and a newer version, so at start an update
        // dialog shows first and is cancelled.
        AppDriver.serverData("promo.json", "{\"com.synetra.nightlight\": {\"gifts\": [\"nightlight.02\"]}}");
        AppDriver.serverData("versions.json", "{\"com.synetra.nightlight\": {\"last_version\": \"2.10.1\", \"last_mandatory_version\": \"2.10.0\"}}");
        AMain main = AppDriver.toMain();
        View dialog = main.findViewById(R.id.ios_like_dialog_main_container);
        assertTrue(AppDriver.runUntil(() -> dialog.getVisibility() == View.VISIBLE, 5000));
        AppDriver.click(WebServicesTest.dialogButton(main, R.string.version_checker_cancel));

        // With the gift offered, the second light's price opens the gift dialog instead of the buy
        // dialog. Back must still close it after the earlier cancelled dialog.
        swipeToNextLight(main);
        tap(main.findViewById(R.id.page_item_light_price_container));
        assertEquals(main.getString(R.string.gift_dialog_header), ((TextView) main.findViewById(R.id.ios_like_dialog_header)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        AppDriver.back();
        assertEquals(View.INVISIBLE, dialog.getVisibility());
        assertFalse(main.isFinishing());
    }
}
