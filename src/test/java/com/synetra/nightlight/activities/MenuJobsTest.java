/*
 * Exercises the menu opened from the main screen's footer: the coloured tabs and the tutorial, the
 * settings bars and what they store, the share tab's outgoing intents, the sound list (bundled,
 * downloaded, locked and gift sounds), the banner, and settings read back at the next start.
 * Gestures are built by hand as MotionEvents and sent either to a bar directly or to a view's
 * root. AppDriver runs the looper, records intents sent out of the app in external, and serves the
 * promo, version and sound files. nextStart imitates a new process by resetting the driver and the
 * gift singleton while storage and preferences stay, so later checks see only what was saved.
 */
package com.synetra.nightlight.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.synetra.nightlight.AppDriver;
import com.synetra.nightlight.R;
import com.synetra.nightlight.customviews.FillerBar.view.FillerBarView;
import com.synetra.nightlight.helpers.HBrightness;
import com.synetra.nightlight.helpers.HSensorAndTimer;
import com.synetra.nightlight.helpers.HStorage;
import com.synetra.nightlight.iab.readonlyutils.PaidInventory;
import com.synetra.nightlight.jsondata.HGifts;
import com.synetra.nightlight.jsondata.helpers.HLights;
import com.synetra.nightlight.jsondata.helpers.HSounds;
import com.synetra.nightlight.sound.managers.MSoundPlayback;
import com.synetra.nightlight.utils.USoundRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The menu's jobs, from the main screen's footer, with the shipped data and the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    @After
    public void tearDown() throws Exception {
        // Playback and the gift values are singletons, so they are cleared here; otherwise a
        // playing sound or an offered gift would carry into the next test.
        MSoundPlayback.instance().stopAndClearPlaying(RuntimeEnvironment.getApplication(), -1);
        AppDriver.reset();
        HGifts.instance().setValues(null, null);
        AppDriver.restoreServerData();
        AppDriver.micLevel = 0;
    }

    /** The next start of the app: a new process has no gifts in memory; storage and preferences stay. */
    private static AMain nextStart() {
        // The gift values are cleared along with the driver because HGifts keeps them in memory.
        // The 20 s wait allows a full start-up to reach the main screen.
        AppDriver.reset();
        HGifts.instance().setValues(null, null);
        AppDriver.launch();
        return AppDriver.runUntilFront(AMain.class, 20000);
    }

    /** A finger on the bar's icon, moved to the fraction toFrac of the bar's width and lifted. */
    private static void drag(FillerBarView bar, float toFrac) {
        // These events go to the bar itself, so x and y are in the bar's own coordinates: the
        // icon's centre, the bar's vertical middle, and toFrac of its width as the target.
        View icon = bar.getChildAt(0);
        float x = icon.getLeft() + icon.getWidth() / 2f, y = bar.getHeight() / 2f, to = bar.getWidth() * toFrac;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A halfway move at 50 ms and the lift at 100 ms make a moving gesture. With the icon's
        // centre at 20, a 600 px bar and toFrac 0.3: down at 20, move to 100, up at 180.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x + to) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
        AppDriver.run(100);
    }

    /** A finger put down and lifted on the middle of the view, through its window. */
    private static void tap(View v) {
        // Window coordinates are used because the events go to the root view, which passes them to
        // whatever lies under the centre. A dialog over the view would take the tap.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 500 ms lets a list expansion or a dialog appear before the next check.
        AppDriver.run(500);
    }

    /** The row of the sound list that shows this text, null if none does. */
    private static View row(Activity menu, String label) {
        // Only laid-out children are searched, so the rows of a collapsed group are not found. The
        // tests use that null to check that a group has collapsed.
        ViewGroup list = menu.findViewById(R.id.tab_content_sound_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            // isShown also skips rows that exist but are hidden; the first matching row wins.
            if (!found.isEmpty() && list.getChildAt(i).isShown()) return list.getChildAt(i);
        }
        return null;
    }

    private static int iconOf(View row, int imageViewId) {
        // The resource id the shadow drawable was created from tells which icon the row shows,
        // such as play or pause.
        return shadowOf(((ImageView) row.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    /** The dialog in front shows this header and text; its first button closes it. */
    private static void answerDialog(Activity a, int headerRes, int textRes) {
        // The dialog must be visible with the given header and subheader. Child 1 is clicked
        // because a separator sits before each button, as the gift dialog's count of 4 for two
        // buttons shows. The dialog must be gone afterwards.
        assertTrue(a.findViewById(R.id.ios_like_dialog_main_container).isShown());
        assertEquals(a.getString(headerRes), ((TextView) a.findViewById(R.id.ios_like_dialog_header)).getText().toString());
        assertEquals(a.getString(textRes), ((TextView) a.findViewById(R.id.ios_like_dialog_subheader)).getText().toString());
        AppDriver.click(((ViewGroup) a.findViewById(R.id.ios_like_dialog_btns_container)).getChildAt(1));
        assertFalse(a.findViewById(R.id.ios_like_dialog_main_container).isShown());
    }

    private static View dialogButton(Activity a, int btnRes) {
        // Buttons are found by their tag, the string resource of their label; this gives null when
        // the dialog has no such button.
        return a.findViewById(R.id.ios_like_dialog_btns_container).findViewWithTag(btnRes);
    }

    private static void assertCaption(Activity a, int textViewId, int positionRes) {
        // The caption shows the position's string in brackets: a string X is shown as (X).
        assertEquals("(" + a.getString(positionRes) + ")", ((TextView) a.findViewById(textViewId)).getText().toString());
    }

    private static void assertTabShown(Activity menu, int tabId, int colorId, int contentId) {
        // Checks all three tabs. Only the chosen tab's wrapper has the colour and the others have
        // 0; the content panel's background takes the same colour; only the matching content is
        // shown.
        int color = menu.getResources().getColor(colorId);
        for (int tab : new int[]{R.id.a_menu_tab_timer_container, R.id.a_menu_tab_share_container, R.id.a_menu_tab_sound_container}) {
            View wrapper = ((ViewGroup) menu.findViewById(tab)).getChildAt(0);
            assertEquals(tab == tabId ? color : 0, ((ColorDrawable) wrapper.getBackground()).getColor());
        }
        View content = menu.findViewById(R.id.a_menu_tab_content_container);
        assertEquals(color, ((GradientDrawable) content.getBackground()).getColor().getDefaultColor());
        for (int c : new int[]{R.id.a_menu_tab_content_timer, R.id.a_menu_tab_content_share, R.id.a_menu_tab_content_sound})
            assertEquals(c == contentId, menu.findViewById(c).isShown());
    }

    @Test
    public void tabsHighlightInTheirColourAndCloseBackToTheMainScreen() throws Exception {
        // The footer's timer button opens the menu on the timer tab in dark blue; the share tab
        // turns it dark green and the sound tab dark purple.
        AMenu menu = AppDriver.toMenu(R.id.a_main_timer_btn);
        assertTabShown(menu, R.id.a_menu_tab_timer_container, R.color.scheme_dark_blue, R.id.a_menu_tab_content_timer);
        AppDriver.click(R.id.a_menu_tab_share_container);
        assertTabShown(menu, R.id.a_menu_tab_share_container, R.color.scheme_dark_green, R.id.a_menu_tab_content_share);
        AppDriver.click(R.id.a_menu_tab_sound_container);
        assertTabShown(menu, R.id.a_menu_tab_sound_container, R.color.scheme_dark_purple, R.id.a_menu_tab_content_sound);
        // Clicking the sound tab while it is already shown closes the menu back to the main
        // screen. Each tab's close button below does the same.
        AppDriver.click(R.id.a_menu_tab_sound_container);
        AppDriver.runUntilFront(AMain.class, 5000);

        AppDriver.toMenu(R.id.a_main_timer_btn);
        AppDriver.click(R.id.tab_content_timer_close_btn);
        AppDriver.runUntilFront(AMain.class, 5000);
        AppDriver.toMenu(R.id.a_main_timer_btn);
        AppDriver.click(R.id.a_menu_tab_share_container);
        AppDriver.click(R.id.tab_content_share_close_btn);
        AppDriver.runUntilFront(AMain.class, 5000);

        AppDriver.toMenu(R.id.a_main_sound_btn);
        // The info tab opens the tutorial with its close button shown and six pages. Closing it
        // returns to the menu, still on the sound tab.
        AppDriver.click(R.id.a_menu_tab_info_container);
        ATutorial tutorial = AppDriver.runUntilFront(ATutorial.class, 5000);
        assertTrue(tutorial.findViewById(R.id.a_help_close_btn).isShown());
        assertEquals(6, ((ViewPager) tutorial.findViewById(R.id.a_tutorial_pager)).getAdapter().getCount());
        AppDriver.click(R.id.a_help_close_btn);
        assertTabShown(AppDriver.runUntilFront(AMenu.class, 5000), R.id.a_menu_tab_sound_container, R.color.scheme_dark_purple, R.id.a_menu_tab_content_sound);
    }

    @Test
    public void aBarWithoutItsPositionsCountSnapsToItsEnds() {
        // A bar built from an empty attribute set has no positions count. Set to 0.6 with no wait,
        // it settles at the full end, 1.
        FillerBarView bar = new FillerBarView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        bar.setFillingAfterWait(0.6f, false);
        assertEquals(1f, bar.getCurrentFilling(), 0.001f);
    }

    @Test
    public void settingsBarsSnapShowTheirCaptionAndSaveWhatTheMainScreenUses() throws Exception {
        // a microphone that hears a steady noise of about -30 dB full scale
        AppDriver.micLevel = 1000;
        // The noise bar fills from the microphone while the timer tab is open; more than half full
        // within 3 s shows that recording runs.
        AMenu menu = AppDriver.toMenu(R.id.a_main_timer_btn);
        FillerBarView sensor = menu.findViewById(R.id.tab_content_timer_bar_sensor);
        FillerBarView timer = menu.findViewById(R.id.tab_content_timer_bar_timer);
        FillerBarView brightness = menu.findViewById(R.id.tab_content_timer_bar_brightness);
        FillerBarView noise = menu.findViewById(R.id.tab_content_timer_bar_noise);
        assertTrue(AppDriver.runUntil(() -> noise.getCurrentFilling() > 0.5f, 3000));
        assertCaption(menu, R.id.tab_content_timer_text_position_timer, R.string.tab_container_timer_text_pos_off);

        // 0.3 settles on 1/3, position 1 of the sensor's four, the minimum. Turning the sensor on
        // also moves the timer from off to position 1, 5 min, and both positions are saved in
        // HSensorAndTimer.
        drag(sensor, 0.3f);
        assertEquals(1 / 3f, sensor.getCurrentFilling(), 0.001f);
        assertCaption(menu, R.id.tab_content_timer_text_position_sensor, R.string.tab_container_timer_text_pos_minimum);
        assertCaption(menu, R.id.tab_content_timer_text_position_timer, R.string.tab_container_timer_text_pos_5_min);
        assertEquals(1, HSensorAndTimer.instance().getSensorPos());
        assertEquals(1, HSensorAndTimer.instance().getTimePos());

        // the timer cannot be turned off while the sensor is on: it stays at 5 min
        drag(timer, 0f);
        // The timer refuses position 0 while the sensor is on. The stored value for 5 min is 1/6,
        // position 1 of the timer's positions 0 to 6.
        assertEquals(1, timer.getCurrentPosition());
        assertCaption(menu, R.id.tab_content_timer_text_position_timer, R.string.tab_container_timer_text_pos_5_min);
        assertEquals(1, HSensorAndTimer.instance().getTimePos());
        assertEquals(1 / 6f, HSensorAndTimer.instance().getTimeValue(), 0.001f);

        // 0.55 settles on 0.5, position 3, which is 15 min; brightness dragged to the full end
        // reads maximum.
        drag(timer, 0.55f);
        assertEquals(0.5f, timer.getCurrentFilling(), 0.001f);
        assertCaption(menu, R.id.tab_content_timer_text_position_timer, R.string.tab_container_timer_text_pos_15_min);
        drag(brightness, 1f);
        assertCaption(menu, R.id.tab_content_timer_text_position_brightness, R.string.tab_container_timer_text_pos_maximum);

        // The info popup is closed through the button tagged with its label.
        AppDriver.click(R.id.tab_content_timer_info_btn);
        assertEquals(menu.getString(R.string.tab_container_timer_info_popup_header), ((TextView) menu.findViewById(R.id.ios_like_dialog_header)).getText().toString());
        AppDriver.click(menu.findViewById(R.id.ios_like_dialog_btns_container).findViewWithTag(R.string.tab_container_timer_info_popup_btn));
        assertFalse(menu.findViewById(R.id.ios_like_dialog_main_container).isShown());

        // Closing the menu stops the recording that fed the noise bar and keeps timer position 3.
        // With brightness at maximum, the light background shows alpha 0.9, and the footer's timer
        // icon switches to its enabled drawable.
        AppDriver.click(R.id.tab_content_timer_close_btn);
        AMain main = AppDriver.runUntilFront(AMain.class, 5000);
        assertFalse(USoundRecord.instance().IsRecording());
        assertEquals(3, HSensorAndTimer.instance().getTimePos());
        assertEquals(0.9f, main.findViewById(R.id.a_main_light_bckgnd).getAlpha(), 0.001f);
        View timerIcon = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.a_main_timer_btn)).getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.ic_tab_menu_timer_enabled, shadowOf(((ImageView) timerIcon).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareTabOpensTheStoreAndMailAndItsSocialOverlayShares() throws Exception {
        AMenu menu = AppDriver.toMenu(R.id.a_main_timer_btn);
        AppDriver.click(R.id.a_menu_tab_share_container);
        // Each click adds one intent to AppDriver.external in click order: the publisher search,
        // the app's store page, then a mail whose body holds the device model, the Android release
        // and the app version.
        AppDriver.click(R.id.tab_content_share_more_apps);
        AppDriver.click(R.id.tab_content_share_rate);
        AppDriver.click(R.id.tab_content_share_email);
        assertEquals("market://search?q=pub:" + menu.getString(R.string.publisher_name), AppDriver.external.get(0).getDataString());
        assertEquals("market://details?id=com.synetra.nightlight", AppDriver.external.get(1).getDataString());
        Intent contact = AppDriver.external.get(2);
        assertEquals(menu.getString(R.string.tab_container_share_email_email), contact.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = contact.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains(Build.MODEL) && body.contains("2.10.0") && body.contains(Build.VERSION.RELEASE));

        // The social overlay closes on a tap on itself or on Back, and Back stops there: the menu
        // stays in front.
        View overlay = menu.findViewById(R.id.social_share_overlay_main_container);
        AppDriver.click(R.id.tab_content_share_fb);
        assertTrue(overlay.isShown());
        AppDriver.click(overlay);
        assertFalse(overlay.isShown());
        AppDriver.click(R.id.tab_content_share_fb);
        AppDriver.back();
        assertFalse(overlay.isShown());
        assertSame(menu, AppDriver.front());

        AppDriver.click(R.id.tab_content_share_fb);
        // Facebook sharing ends in an error toast. The four others each add one intent: two
        // ACTION_SEND texts that start with the caption and end with the link, an SMS to smsto:
        // with the link at the end of sms_body, and an rfc822 mail with the subject and the link.
        AppDriver.click(R.id.social_share_overlay_fb);
        assertEquals("Error posting story", ShadowToast.getTextOfLatestToast());
        AppDriver.external.clear();
        for (int id : new int[]{R.id.social_share_overlay_googleplus, R.id.social_share_overlay_twitter, R.id.social_share_overlay_messages, R.id.social_share_overlay_mail})
            AppDriver.click(id);
        String link = menu.getString(R.string.share_link);
        assertEquals(4, AppDriver.external.size());
        for (Intent share : AppDriver.external.subList(0, 2)) {
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(menu.getString(R.string.share_caption)));
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        }
        Intent sms = AppDriver.external.get(2);
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith(link));
        Intent mail = AppDriver.external.get(3);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(menu.getString(R.string.share_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link));
    }

    @Test
    public void soundTabGroupsExpandAndABundledSoundPlaysStopsAndResumes() throws Exception {
        AMenu menu = AppDriver.toMenu(R.id.a_main_sound_btn);
        ExpandableListView list = menu.findViewById(R.id.tab_content_sound_list_view);
        String whiteNoise = menu.getString(R.string.audio_group_list_00);
        // Group 00 starts collapsed, so there is no Rain row. Tapping the group expands it and
        // turns its arrow 180°.
        assertNull(row(menu, "Rain"));
        tap(row(menu, whiteNoise));
        assertTrue(list.isGroupExpanded(0));
        assertEquals(180f, row(menu, whiteNoise).findViewById(R.id.list_item_sounds_group_arrow).getRotation(), 0.1f);
        // Rain is sound id 1. While it plays, its row shows the pause icon and the group shows its
        // playing mark; a second tap stops it and clears both.
        tap(row(menu, "Rain"));
        assertTrue(MSoundPlayback.instance().isPlaying());
        assertEquals(1, MSoundPlayback.instance().getCurPlayingSoundId());
        assertEquals(R.drawable.sound_list_pause_btn, iconOf(row(menu, "Rain"), R.id.list_item_sounds_child_play_pause_btn));
        assertTrue(row(menu, whiteNoise).findViewById(R.id.list_item_sounds_group_cur_group_playing).isShown());
        tap(row(menu, "Rain"));
        assertFalse(MSoundPlayback.instance().isPlaying());
        assertEquals(R.drawable.sound_list_play_btn, iconOf(row(menu, "Rain"), R.id.list_item_sounds_child_play_pause_btn));
        assertFalse(row(menu, whiteNoise).findViewById(R.id.list_item_sounds_group_cur_group_playing).isShown());
        // Collapsing the group hides Rain again.
        tap(row(menu, whiteNoise));
        assertFalse(list.isGroupExpanded(0));
        assertNull(row(menu, "Rain"));

        // play, pause from the main screen's footer, resume from the list
        tap(row(menu, whiteNoise));
        // After Rain starts and the menu is closed, the footer's sound icon keeps its plain
        // drawable while the audio icon is activated.
        tap(row(menu, "Rain"));
        AppDriver.back();
        AMain main = AppDriver.runUntilFront(AMain.class, 5000);
        View sound = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.a_main_sound_btn)).getChildAt(0)).getChildAt(0);
        View audio = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.a_main_audio_btn)).getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.ic_tab_menu_sound, shadowOf(((ImageView) sound).getDrawable()).getCreatedFromResId());
        assertTrue(audio.isActivated());
        // The footer pauses the sound; tapping Rain in the reopened list then resumes it instead
        // of starting over paused, and the audio icon is activated again on return.
        AppDriver.click(R.id.a_main_audio_btn);
        assertTrue(MSoundPlayback.instance().isPaused());
        assertFalse(audio.isActivated());
        // The reopened menu shows the group collapsed, so the group is tapped before Rain.
        menu = AppDriver.toMenu(R.id.a_main_sound_btn);
        tap(row(menu, whiteNoise));
        tap(row(menu, "Rain"));
        assertTrue(MSoundPlayback.instance().isPlaying());
        assertFalse(MSoundPlayback.instance().isPaused());
        AppDriver.back();
        assertTrue(audio.isActivated());
    }

    @Test
    public void anOwnedSoundNotBundledIsDownloadedThenPlaysOrTheDialogSaysWhyNot() throws Exception {
        AMain main = AppDriver.toMain();
        // An inventory that owns sound_03 unlocks Waves in the second group while its file is not
        // stored yet, so a tap must download it.
        HSounds.instance().populate(main, PaidInventory.of("synetra.nightlight.audio.sound_03"));
        AMenu menu = AppDriver.toMenu(R.id.a_main_sound_btn);
        tap(row(menu, menu.getString(R.string.audio_group_list_01)));
        View overlay = menu.findViewById(R.id.download_overlay_main_container);
        File file = HStorage.getSoundFileAbsolutePath(menu, "sound_waves");

        // With no active network, the tap shows the no-network error at once; the saved network
        // info is put back afterwards.
        ShadowConnectivityManager network = shadowOf(menu.getSystemService(ConnectivityManager.class));
        NetworkInfo connected = menu.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        tap(row(menu, "Waves"));
        answerDialog(menu, R.string.ws_error_title, R.string.no_network_available);
        network.setActiveNetworkInfo(connected);

        // startServer returns the folder the server serves from. Deleting the sound there makes
        // the download fail: the download error shows, no overlay stays and no file is written.
        File onServer = new File(AppDriver.startServer(), "sounds/waves.wav");
        assertTrue(onServer.delete());
        tap(row(menu, "Waves"));
        assertTrue(AppDriver.runUntil(() -> menu.findViewById(R.id.ios_like_dialog_main_container).isShown(), 10000));
        answerDialog(menu, R.string.ws_error_title, R.string.ws_error_download_sound);
        assertFalse(overlay.isShown());
        assertFalse(file.exists());

        AppDriver.restoreServerData();
        // With the file restored, performClick skips the tap helper's looper run so the download
        // can be watched. The worker writes the file in real time, then main-thread tasks run one
        // at a time until the overlay appears, before playback of sound 3 hides it.
        row(menu, "Waves").performClick();
        // the download runs on its worker; the main thread then takes its news one by one
        for (long t = 0; !file.exists() && t < 10000; t += 10) Thread.sleep(10);
        // A further 200 ms after the file appears gives the worker time to post to the main
        // thread.
        Thread.sleep(200);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!overlay.isShown() && !looper.isIdle()) looper.runOneTask();
        assertTrue(overlay.isShown());
        assertTrue(AppDriver.runUntil(() -> MSoundPlayback.instance().getCurPlayingSoundId() == 3 && MSoundPlayback.instance().isPlaying(), 5000));
        assertFalse(overlay.isShown());
        // The stored file has the same length as the served one.
        assertEquals(onServer.length(), file.length());
        assertEquals(R.drawable.sound_list_pause_btn, iconOf(row(menu, "Waves"), R.id.list_item_sounds_child_play_pause_btn));
    }

    @Test
    public void aLockedSoundOrTheNoAdsRowOpensItsBuyDialogAndTheUnpaidStoreRefuses() throws Exception {
        // Without a purchase, Waves is locked. Its buy dialog offers the pack, All sounds, and the
        // single sound, each label formatted with an empty price.
        AMenu menu = AppDriver.toMenu(R.id.a_main_sound_btn);
        tap(row(menu, menu.getString(R.string.audio_group_list_01)));
        assertTrue(row(menu, "Waves").findViewById(R.id.list_item_sounds_child_lock).isShown());
        tap(row(menu, "Waves"));
        assertEquals("Waves", ((TextView) menu.findViewById(R.id.ios_like_dialog_header)).getText().toString());
        assertEquals(String.format(menu.getString(R.string.tab_container_buy_dialog_btn_pack), "All sounds", ""),
                ((TextView) dialogButton(menu, R.string.tab_container_buy_dialog_btn_pack)).getText().toString());
        assertEquals(String.format(menu.getString(R.string.tab_container_buy_dialog_btn_buy), ""),
                ((TextView) dialogButton(menu, R.string.tab_container_buy_dialog_btn_buy)).getText().toString());
        // Each purchase fails at the store, and the failure dialog is closed through answerDialog.
        AppDriver.click(dialogButton(menu, R.string.tab_container_buy_dialog_btn_buy));
        answerDialog(menu, R.string.inapp_store_unavailable_header, R.string.inapp_store_purchase_failed);
        tap(row(menu, "Waves"));
        AppDriver.click(dialogButton(menu, R.string.tab_container_buy_dialog_btn_pack));
        answerDialog(menu, R.string.inapp_store_unavailable_header, R.string.inapp_store_purchase_failed);

        tap(row(menu, "Waves"));
        // Restore shows the checking overlay. After 500 ms the overlay and the dialog are both
        // gone, and Waves stays locked.
        dialogButton(menu, R.string.tab_container_buy_dialog_btn_restore).performClick();
        View checking = menu.findViewById(R.id.check_purchases_overlay_main_container);
        assertTrue(checking.isShown());
        AppDriver.run(500);
        assertFalse(checking.isShown());
        assertFalse(menu.findViewById(R.id.ios_like_dialog_main_container).isShown());
        assertTrue(row(menu, "Waves").findViewById(R.id.list_item_sounds_child_lock).isShown());
        tap(row(menu, "Waves"));
        AppDriver.click(dialogButton(menu, R.string.tab_container_buy_dialog_btn_cancel));
        assertFalse(menu.findViewById(R.id.ios_like_dialog_main_container).isShown());

        // The no-ads row's dialog has no pack button, and its buy fails the same way.
        tap(row(menu, menu.getString(R.string.group_no_ads)));
        assertEquals(menu.getString(R.string.no_ads), ((TextView) menu.findViewById(R.id.ios_like_dialog_header)).getText().toString());
        assertNull(dialogButton(menu, R.string.tab_container_buy_dialog_btn_pack));
        AppDriver.click(dialogButton(menu, R.string.tab_container_buy_dialog_btn_buy));
        answerDialog(menu, R.string.inapp_store_unavailable_header, R.string.inapp_store_purchase_failed);
    }

    @Test
    public void aSoundInTheGiftWindowAsksForAReviewIsRedeemedOnReturnAndStaysUnlocked() throws Exception {
        // The server gifts sound_03, so the group and Waves carry gift marks.
        AppDriver.serverData("promo.json", "{\"com.synetra.nightlight\": {\"gifts\": [\"audio.sound_03\"]}}");
        AMenu menu = AppDriver.toMenu(R.id.a_main_sound_btn);
        String nature = menu.getString(R.string.audio_group_list_01);
        assertTrue(row(menu, nature).findViewById(R.id.list_item_sounds_group_gift).isShown());
        // a dialog closed with Back leaves no buttons in the gift dialog
        tap(row(menu, menu.getString(R.string.group_no_ads)));
        AppDriver.back();
        tap(row(menu, nature));
        assertTrue(row(menu, "Waves").findViewById(R.id.list_item_sounds_child_gift).isShown());
        tap(row(menu, "Waves"));
        assertEquals(menu.getString(R.string.gift_dialog_header), ((TextView) menu.findViewById(R.id.ios_like_dialog_header)).getText().toString());
        assertEquals(4, ((ViewGroup) menu.findViewById(R.id.ios_like_dialog_btns_container)).getChildCount()); // rate, no thanks, each under its separator
        // Rate opens the store page. After home and return, the dialog shows the enjoy message;
        // once it is closed, Waves is playable and no longer marked as a gift.
        AppDriver.click(dialogButton(menu, R.string.gift_dialog_btn_rate));
        assertEquals("market://details?id=com.synetra.nightlight", AppDriver.external.get(AppDriver.external.size() - 1).getDataString());
        AppDriver.home();
        AppDriver.returnToApp();
        assertTrue(menu.findViewById(R.id.ios_like_dialog_main_container).isShown());
        assertEquals(menu.getString(R.string.gift_enjoy_message), ((TextView) menu.findViewById(R.id.ios_like_dialog_subheader)).getText().toString());
        AppDriver.back();
        assertFalse(menu.findViewById(R.id.ios_like_dialog_main_container).isShown());
        assertTrue(row(menu, "Waves").findViewById(R.id.list_item_sounds_child_play_pause_btn).isShown());
        assertFalse(row(menu, "Waves").findViewById(R.id.list_item_sounds_child_gift).isShown());

        // next start, the gift no longer offered: the sound stays unlocked
        AppDriver.restoreServerData();
        // The gift is withdrawn from the server before a new start, yet Waves stays unlocked, so
        // the redemption was stored rather than held in memory.
        nextStart();
        menu = AppDriver.toMenu(R.id.a_main_sound_btn);
        tap(row(menu, nature));
        assertTrue(row(menu, "Waves").findViewById(R.id.list_item_sounds_child_play_pause_btn).isShown());
        assertFalse(row(menu, "Waves").findViewById(R.id.list_item_sounds_child_lock).isShown());
    }

    @Test
    public void theBannerUnderTheSoundListAsksForAnAdAndHidesWhenNoneComes() throws Exception {
        // The banner holds one NativeExpressAdView, which stays GONE when no ad comes, leaving the
        // sound list shown.
        AMenu menu = AppDriver.toMenu(R.id.a_main_sound_btn);
        ViewGroup banner = menu.findViewById(R.id.banner_container);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof NativeExpressAdView);
        assertEquals(View.GONE, banner.getChildAt(0).getVisibility());
        assertTrue(menu.findViewById(R.id.tab_content_sound_list_view).isShown());
    }

    @Test
    public void aColourAndTheSettingsAreReadBackAtTheNextStart() throws Exception {
        AMain main = AppDriver.toMain();
        // A tap on the first light sets its colour to red; the sensor, timer and brightness bars
        // are then dragged to 0.7, 1 and 0.
        tap(main.findViewById(R.id.light_layout_container));
        assertEquals(Color.RED, HLights.instance().getLightByPosition(0).curColorScale);
        AMenu menu = AppDriver.toMenu(R.id.a_main_timer_btn);
        drag(menu.findViewById(R.id.tab_content_timer_bar_sensor), 0.7f);
        drag(menu.findViewById(R.id.tab_content_timer_bar_timer), 1f);
        drag(menu.findViewById(R.id.tab_content_timer_bar_brightness), 0f);

        // After the next start, the colour and all three captions come back from storage: sensor
        // medium, timer 60 min at position 6, brightness minimum with value 0.1.
        nextStart();
        assertEquals(Color.RED, HLights.instance().getLightByPosition(0).curColorScale);
        menu = AppDriver.toMenu(R.id.a_main_timer_btn);
        assertCaption(menu, R.id.tab_content_timer_text_position_sensor, R.string.tab_container_timer_text_pos_medium);
        assertCaption(menu, R.id.tab_content_timer_text_position_timer, R.string.tab_container_timer_text_pos_60_min);
        assertCaption(menu, R.id.tab_content_timer_text_position_brightness, R.string.tab_container_timer_text_pos_minimum);
        assertEquals(0.1f, HBrightness.instance().get(), 0.001f);
        assertEquals(6, HSensorAndTimer.instance().getTimePos());
    }
}
