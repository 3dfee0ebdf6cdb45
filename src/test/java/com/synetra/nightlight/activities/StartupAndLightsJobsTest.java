/*
 * Robolectric tests that launch the app and follow it through start-up, the tutorial, the main
 * screen's lights, the locked and gift lights and the animated eyes and mouth. Each test drives
 * screens through AppDriver and taps or drags views with touch events built in drag. Results are
 * read back by helpers that record the indicator's drawn dot colours, match bitmap descriptions
 * and look inside the iOS-like dialog's views. The LoudnessVisualizer shadow, registered in
 * @Config, stands in for the audio visualizer: a test sets a loudness in its static fields and
 * triggers a capture. tearDown clears the static and singleton state that would otherwise carry
 * from one test into the next.
 */
package com.synetra.nightlight.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.Visualizer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synetra.nightlight.AppDriver;
import com.synetra.nightlight.R;
import com.synetra.nightlight.helpers.HStorage;
import com.synetra.nightlight.iab.NoAds;
import com.synetra.nightlight.iab.readonlyutils.StorePrices;
import com.synetra.nightlight.jsondata.HGifts;
import com.synetra.nightlight.jsondata.entities.ELights;
import com.synetra.nightlight.jsondata.helpers.HBackgrounds;
import com.synetra.nightlight.jsondata.helpers.HLights;
import com.synetra.nightlight.jsondata.helpers.HSounds;
import com.synetra.nightlight.sound.managers.MSoundPlayback;
import com.synetra.nightlight.utils.UFile;
import com.synetra.nightlight.utils.UGson;
import com.synetra.nightlight.utils.UPersistent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Start-up, tutorial, lights, locked and gift lights, eyes and mouth. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartupAndLightsJobsTest.LoudnessVisualizer.class)
public class StartupAndLightsJobsTest {

    /**
     * Playback, gift values and the shadow's static reference are all reached statically, so each
     * is stopped or cleared here after every test.
     */
    @After
    public void tearDown() throws Exception {
        MSoundPlayback.instance().stopAndClearPlaying(RuntimeEnvironment.getApplication(), -1);
        MSoundPlayback.instance().onDestroy();
        AppDriver.reset();
        AppDriver.restoreServerData();
        // Null values empty the gift singleton, so the next test starts with no gift data in
        // memory.
        HGifts.instance().setValues(null, null);
        // Until a new visualizer registers a listener, sing returns false.
        LoudnessVisualizer.last = null;
    }

    // ---------------------------------------------------------------- start-up

    @Test
    public void firstStartLoadsTheShippedDataSyncsUnpaidTriesTheAdAndOpensTheTutorial() throws Exception {
        AppDriver.startServer();
        // The first activity must be the splash screen. The tutorial is then awaited for up to
        // 20000 ms while the data load and store sync run.
        assertTrue(AppDriver.launch() instanceof ASplashscreen);
        ATutorial tutorial = AppDriver.runUntilFront(ATutorial.class, 20000);
        // The close button is hidden on the tutorial shown at first start. The one opened from the
        // menu has it (see the tutorial test).
        assertEquals(View.GONE, tutorial.findViewById(R.id.a_help_close_btn).getVisibility());
        // These counts match the data shipped with the app: 2 backgrounds, 3 lights, 3 sounds.
        // Only light 1 is owned without a purchase.
        assertEquals(2, HBackgrounds.instance().getValues().getBackgrounds().size());
        assertEquals(3, HLights.instance().getValues().getLights().size());
        assertEquals(3, HSounds.instance().getValues().getSounds().size());
        assertTrue(HLights.instance().getLightById(1).isOwned());
        assertFalse(HLights.instance().getLightById(2).isOwned());
        assertFalse(HLights.instance().getValues().isPackOwned());
        assertFalse(HSounds.instance().getSoundById(3).isOwned());
        assertFalse(NoAds.isBought());
        // the store sync saved both files; the interstitial found no fill, so the next screens may show one
        assertTrue(HStorage.fileExists(tutorial, HStorage.FILE_JSON_LIGHTS) && HStorage.fileExists(tutorial, HStorage.FILE_JSON_SOUNDS));
        // The splash screen hands the ad flag to the tutorial as an intent extra.
        assertTrue(tutorial.getIntent().getBooleanExtra(AMain.BUNDLE_SHOW_AD, false));
    }

    /**
     * Stored data wins over shipped data until the stored version number is older than the shipped
     * one.
     */
    @Test
    public void laterStartsReadTheStoredDataUnlessOutdatedAndOpenTheMainScreen() throws Exception {
        AMain main = AppDriver.toMain();
        HLights.instance().getLightById(1).description = "Stored sheep";
        // The edited description is written to storage, so the next launch can only get "Stored
        // sheep" from the file.
        HStorage.persistObjectToFile(main, 1);
        AppDriver.run(2500);
        // One uninstall-shortcut broadcast is sent after the first start.
        assertEquals(1, shortcutRemovals());

        AppDriver.reset();
        AppDriver.launch();
        main = AppDriver.runUntilFront(AMain.class, 20000);
        assertEquals("Stored sheep", HLights.instance().getLightById(1).description);
        // the launcher shortcut is removed on the first start only
        AppDriver.run(2500);
        // The count is unchanged after the second launch, so no second broadcast was sent.
        assertEquals(1, shortcutRemovals());

        // a stored file older than the shipped versions gives way to res/raw
        UPersistent.setInt(main, 0, "last_jsons_version_lights");
        // With the stored version set to 0, the stored lights count as outdated, and the edited
        // description returns to the shipped "Sheep".
        AppDriver.reset();
        AppDriver.launch();
        AppDriver.runUntilFront(AMain.class, 20000);
        assertEquals("Sheep", HLights.instance().getLightById(1).description);
    }

    /**
     * Files holding an empty JSON object carry no lists. With the gifts list also gone, the launch
     * must fall back to the shipped 3 lights and 3 sounds.
     */
    @Test
    public void storedFilesWithoutTheirListsGiveWayToTheShippedDataBeforeAnyGiftIsStored() throws Exception {
        AMain main = AppDriver.toMain();
        // "{}" replaces the stored lights and sounds, and the gifts file is deleted and its values
        // cleared, so no gift data remains on disk or in memory.
        Files.write(new File(UFile.getStorage(main), HStorage.FILE_JSON_LIGHTS).toPath(), "{}".getBytes());
        Files.write(new File(UFile.getStorage(main), HStorage.FILE_JSON_SOUNDS).toPath(), "{}".getBytes());
        HStorage.deleteFile(main, HStorage.FILE_GIFTS_LIST);
        HGifts.instance().setValues(null, null);

        AppDriver.reset();
        AppDriver.launch();
        AppDriver.runUntilFront(AMain.class, 20000);
        assertEquals(3, HLights.instance().getValues().getLights().size());
        assertEquals(3, HSounds.instance().getValues().getSounds().size());
    }

    /**
     * Counts every broadcast with the launcher's uninstall-shortcut action that the application
     * has sent since the test began. The result is a long, so assertEquals(1, ...) compares longs.
     */
    static long shortcutRemovals() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.UNINSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    @Test
    public void withoutNetworkTheStoreUnavailableDialogShowsAndItsOkGoesOn() throws Exception {
        AppDriver.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline to the start-up code.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = AppDriver.launch();
        assertTrue(AppDriver.runUntil(() -> dialogHeader(splash).equals(splash.getString(R.string.inapp_store_unavailable_header)), 10000));
        // One more second passes and the splash screen is still in front: the dialog holds
        // start-up until its OK is pressed.
        AppDriver.run(1000);
        assertSame(splash, AppDriver.front());
        clickDialogButton(R.string.reusable_ios_dialog_btn_ok);
        AppDriver.runUntilFront(ATutorial.class, 5000);
    }

    // ---------------------------------------------------------------- tutorial

    @Test
    public void reducedTutorialSwipesWithItsDotsYesKeepsItAndTheFullOneCloses() throws Exception {
        AppDriver.startServer();
        AppDriver.launch();
        ATutorial tutorial = AppDriver.runUntilFront(ATutorial.class, 20000);
        ViewPager pager = tutorial.findViewById(R.id.a_tutorial_pager);
        View dots = tutorial.findViewById(R.id.a_tutorial_circle_indicator);
        assertEquals(0, currentDot(dots));
        // Four left swipes reach pages 1 to 4, and after each one the pager and the dot indicator
        // must agree.
        for (int page = 1; page < 5; page++) {
            drag(pager, -0.6f, 0);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, currentDot(dots));
        }
        // A right swipe from page 4 goes back to page 3. The next left swipe returns to page 4
        // before the positive button is pressed.
        drag(pager, 0.6f, 0);
        assertEquals(3, currentDot(dots));
        drag(pager, -0.6f, 0);
        AppDriver.click(R.id.f_help_tutorial_positive_btn);
        AppDriver.runUntilFront(AMain.class, 5000);

        // "yes" keeps the tutorial for the next start; toMain answers "no" to it
        AppDriver.reset();
        AppDriver.toMain();
        AppDriver.toMenu(R.id.a_main_timer_btn);
        // The menu's info tab opens the tutorial with its close button, and closing it returns to
        // the menu rather than the main screen.
        AppDriver.click(R.id.a_menu_tab_info_container);
        AppDriver.runUntilFront(ATutorial.class, 5000);
        AppDriver.click(R.id.a_help_close_btn);
        AppDriver.runUntilFront(AMenu.class, 5000);
        AppDriver.reset();
        // This fresh launch must land on AMain, not on ATutorial.
        AppDriver.launch();
        AppDriver.runUntilFront(AMain.class, 20000);
    }

    // ---------------------------------------------------------------- lights

    @Test
    public void swipesChangeTheLightAndDotsUpToBothEndsTapCyclesTheColourAndDragsSetTheBrightness() throws Exception {
        AMain main = AppDriver.toMain();
        View lights = main.findViewById(R.id.light_layout_container);
        View dots = main.findViewById(R.id.a_main_circle_indicator);
        ImageView animal = main.findViewById(R.id.page_item_light_animal);
        TextView title = main.findViewById(R.id.page_item_light_price_title);
        assertEquals(0, currentDot(dots));
        // A right swipe on the first light leaves dot 0. There is no wrap to the last light.
        drag(lights, 0.6f, 0);
        assertEquals(0, currentDot(dots));
        drag(lights, -0.6f, 0);
        assertEquals(1, currentDot(dots));
        assertEquals("Owl", title.getText().toString());
        drag(lights, -0.6f, 0);
        assertEquals(2, currentDot(dots));
        // A further left swipe on the third light stays on dot 2, so the end is a hard stop too.
        drag(lights, -0.6f, 0);
        assertEquals(2, currentDot(dots));
        // released short of half the width: slowly it goes back, flung it goes on
        drag(lights, 0.3f, 0, 100);
        assertEquals(2, currentDot(dots));
        drag(lights, 0.3f, 0, 2);
        assertEquals(1, currentDot(dots));
        drag(lights, 0.6f, 0);
        assertEquals(0, currentDot(dots));

        // a tap: the next colour (red, "_1") for the light and its background, saved after a moment
        drag(lights, 0, 0);
        ImageView background = main.findViewById(R.id.a_main_rotating_bckgnd);
        assertTrue(AppDriver.runUntil(() -> shows(animal, "light_sheep_1") && shows(background, "bg_meadow_1"), 5000));
        // The file is read back so the test checks the saved colour, not only the one on screen.
        ELights stored = UGson.jsonToObject(HStorage.getInputStreamForFile(main, HStorage.FILE_JSON_LIGHTS), ELights.class);
        assertEquals(Color.RED, stored.getLights().get(0).curColorScale);

        // dragging down darkens the light under a black overlay, dragging up lights it and its halo
        View overlay = main.findViewById(R.id.page_item_light_black_overlay);
        ImageView halo = main.findViewById(R.id.a_main_light_bckgnd);
        // A downward drag of 0.4 of the height brings the overlay to full opacity (alpha 255).
        drag(lights, 0, 0.4f);
        assertEquals(255, Color.alpha(((ColorDrawable) overlay.getBackground()).getColor()));
        // Two upward drags of 0.4 each take the overlay to alpha 0 and the halo to alpha 1.
        drag(lights, 0, -0.4f);
        drag(lights, 0, -0.4f);
        assertEquals(0, Color.alpha(((ColorDrawable) overlay.getBackground()).getColor()));
        assertEquals(1f, halo.getAlpha(), 0.01f);
    }

    @Test
    public void aLightWithoutItsPictureStillEndsLoadingAndSwipesOn() throws Exception {
        AMain main = AppDriver.toMain();
        View lights = main.findViewById(R.id.light_layout_container);
        // The file name is changed before the swipe, so light 2 is loaded with no matching
        // drawable.
        HLights.instance().getLightById(2).file = "light_missing";
        drag(lights, -0.6f, 0);
        // The progress spinner must still be hidden and the eyes shown after the failed load, and
        // swiping must still reach the third light.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.page_item_light_progress).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.page_item_light_animal_eyes).getVisibility());
        drag(lights, -0.6f, 0);
        assertEquals(2, currentDot(main.findViewById(R.id.a_main_circle_indicator)));
    }

    // ---------------------------------------------------------------- locked and gift lights

    @Test
    public void lockedLightOffersBuyRestorePackCancelAndTheGiftLightUnlocksAfterRating() throws Exception {
        AMain main = AppDriver.toMain();
        View lights = main.findViewById(R.id.light_layout_container);
        View tag = main.findViewById(R.id.page_item_light_price_container);
        ImageView lock = main.findViewById(R.id.page_item_light_price_lock);
        TextView price = main.findViewById(R.id.page_item_light_price_value);
        View checking = main.findViewById(R.id.check_purchases_overlay_main_container);
        // the store gave no price: the buy caption leaves it out
        drag(lights, -0.6f, 0);
        AppDriver.click(tag);
        // The caption is the button's format string filled with an empty price.
        assertEquals(String.format(main.getString(R.string.tab_container_buy_dialog_btn_buy), ""), ((TextView) dialogButton(R.string.tab_container_buy_dialog_btn_buy)).getText().toString());
        clickDialogButton(R.string.tab_container_buy_dialog_btn_cancel);
        drag(lights, 0.6f, 0);

        // Gives light 2's product a price and title, so the price tag shows "0,99 €" and the
        // dialog header shows "Owl".
        HLights.instance().populate(main, StorePrices.of("synetra.nightlight.nightlight.02", "0,99 €", "Owl"));
        drag(lights, -0.6f, 0);
        assertEquals(View.VISIBLE, tag.getVisibility());
        assertTrue(AppDriver.runUntil(() -> shows(lock, "ic_lock_large"), 3000));
        assertEquals("0,99 €", price.getText().toString());

        AppDriver.click(tag);
        assertEquals("Owl", dialogHeader(main));
        // In this environment the purchase does not go through, and the failure dialog is shown.
        clickDialogButton(R.string.tab_container_buy_dialog_btn_buy);
        assertEquals(main.getString(R.string.inapp_store_purchase_failed), dialogSubheader(main));
        clickDialogButton(R.string.reusable_ios_dialog_btn_ok);

        AppDriver.click(tag);
        // The click is made with performClick and checked at once, so the purchase-check overlay
        // is seen while it is up. 500 ms later it is hidden and the tag still shows: nothing was
        // restored.
        dialogButton(R.string.tab_container_buy_dialog_btn_restore).performClick();
        assertEquals(View.VISIBLE, checking.getVisibility());
        AppDriver.run(500);
        assertEquals(View.GONE, checking.getVisibility());
        assertEquals(View.VISIBLE, tag.getVisibility());

        AppDriver.click(tag);
        // Buying the pack fails the same way as buying the single light.
        clickDialogButton(R.string.tab_container_buy_dialog_btn_pack);
        assertEquals(main.getString(R.string.inapp_store_purchase_failed), dialogSubheader(main));
        clickDialogButton(R.string.reusable_ios_dialog_btn_ok);

        AppDriver.click(tag);
        clickDialogButton(R.string.tab_container_buy_dialog_btn_cancel);
        // Cancel hides the dialog, so dialogHeader reads "" and light 2 stays unowned.
        assertEquals("", dialogHeader(main));
        assertFalse(HLights.instance().getLightById(2).isOwned());

        // the bear is in the server's gift window: rating the app in the store unlocks it
        drag(lights, -0.6f, 0);
        // The gift icon replaces the lock on light 3, and no price is shown.
        assertTrue(AppDriver.runUntil(() -> shows(lock, "ic_gift_large"), 3000));
        assertEquals(View.GONE, price.getVisibility());
        AppDriver.click(tag);
        assertEquals(main.getString(R.string.gift_dialog_header), dialogHeader(main));
        clickDialogButton(R.string.gift_dialog_btn_rate);
        // The rate button's last outgoing intent opens the app's store page by market URI.
        assertEquals("market://details?id=com.synetra.nightlight", AppDriver.external.get(AppDriver.external.size() - 1).getDataString());
        // Leaving the app and coming back is what completes the gift: the enjoy message shows, the
        // tag hides, and the gift counts as redeemed.
        AppDriver.home();
        AppDriver.returnToApp();
        assertEquals(main.getString(R.string.gift_enjoy_message), dialogSubheader(main));
        assertEquals(View.GONE, tag.getVisibility());
        assertTrue(HLights.instance().haveRedeemedGift(HLights.instance().getLightById(3)));
    }

    // ---------------------------------------------------------------- eyes and mouth

    @Test
    public void eyesBlinkNowAndThenAndTheMouthFollowsALullabyPlayedFromTheMenu() throws Exception {
        AMain main = AppDriver.toMain();
        ImageView eyes = main.findViewById(R.id.page_item_light_animal_eyes);
        // The eyes open on frame 00, reach the blink frame 02 within 15 s, and are open again
        // within 1 s.
        assertTrue(AppDriver.runUntil(() -> shows(eyes, "light_sheep_eyes_00"), 3000));
        assertTrue(AppDriver.runUntil(() -> shows(eyes, "light_sheep_eyes_02"), 15000));
        assertTrue(AppDriver.runUntil(() -> shows(eyes, "light_sheep_eyes_00"), 1000));

        // rain (white noise) does not move the mouth: no loudness is captured for it
        play(R.string.audio_group_list_00, "Rain");
        AppDriver.run(1000);
        // False here means no visualizer has registered a capture listener while rain plays.
        assertFalse(sing(100));
        play(R.string.audio_group_list_01, "Lullaby");

        ImageView mouth = main.findViewById(R.id.page_item_light_animal_mouth);
        assertTrue(shows(mouth, "light_sheep_mouth_00"));
        // The app must show mouth frame 05 at loudness 100 and frame 00 at loudness 1. Each poll
        // sets the level and triggers another capture until the frame matches.
        assertTrue(AppDriver.runUntil(() -> sing(100) && shows(mouth, "light_sheep_mouth_05"), 5000));
        assertTrue(AppDriver.runUntil(() -> sing(1) && shows(mouth, "light_sheep_mouth_00"), 5000));
    }

    /** From the main screen's sound button: opens the group, plays the sound, goes back to the main screen. */
    static void play(int group, String sound) throws Exception {
        AMenu menu = AppDriver.toMenu(R.id.a_main_sound_btn);
        ListView sounds = menu.findViewById(R.id.tab_content_sound_list_view);
        // Clicking the group row expands it, and the wait lets its child rows appear before one is
        // looked up.
        View groupRow = row(sounds, R.id.list_item_sounds_group_label, menu.getString(group));
        sounds.performItemClick(groupRow, sounds.getPositionForView(groupRow), 0);
        AppDriver.run(1000);
        AppDriver.click(row(sounds, R.id.list_item_sounds_child_label, sound));
        // Playback must already be running before the menu is left.
        assertTrue(MSoundPlayback.instance().isPlaying());
        AppDriver.back();
        AppDriver.runUntilFront(AMain.class, 3000);
    }

    /** The sound's loudness as the visualizer captures it; true once captured. */
    static boolean sing(int level) {
        // The level is stored even when no visualizer exists yet, so later captures use it.
        LoudnessVisualizer.level = (byte) level;
        if (LoudnessVisualizer.last == null) return false;
        // Asks the shadow to deliver a capture to the listener the app registered. That capture
        // reads the FFT from native_getFft below.
        LoudnessVisualizer.last.triggerDataCapture();
        return true;
    }

    /** Host side of android.media.audiofx.Visualizer: the capture sizes a device gives, and a settable loudness. */
    @Implements(Visualizer.class)
    public static class LoudnessVisualizer extends ShadowVisualizer {
        /**
         * Set on every listener registration, so this is the shadow of the most recent one. It is
         * static so the test helpers can reach it.
         */
        static LoudnessVisualizer last;
        /**
         * Filled into every FFT byte. Only values up to 127 keep their sign through sing's byte
         * cast.
         */
        static byte level;

        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Capture sizes from 128 to 1024 bytes.
            return new int[] {128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // Visualizer capture rates are in millihertz, so 20000 allows 20 captures a second.
            return 20000;
        }

        @Implementation
        @Override
        protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
            // The shadow is recorded, then the listener is passed on so the base shadow keeps it
            // for triggerDataCapture.
            last = this;
            return super.setDataCaptureListener(listener, rate, waveform, fft);
        }

        @Implementation
        @Override
        protected int native_getFft(byte[] fft) {
            // Every FFT byte is filled with the level, so the whole spectrum has one loudness.
            Arrays.fill(fft, level);
            return Visualizer.SUCCESS;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The row of the list that shows the text in the given view. */
    static View row(ListView list, int textId, String text) {
        // Only rows currently attached to the list are searched. A row scrolled out of view fails
        // with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(textId);
            if (label != null && text.equals(label.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** The index of the one dot drawn in another colour than the others. */
    static int currentDot(View dots) {
        // Draws the indicator into a Canvas that records each circle's paint colour in drawing
        // order. The index of the one colour that occurs once is the current dot. Example: [grey,
        // white, grey] gives 1. With two dots both colours occur once, so 0 is returned.
        List<Integer> colors = new ArrayList<>();
        dots.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        for (int i = 0; i < colors.size(); i++)
            if (Collections.frequency(colors, colors.get(i)) == 1) return i;
        throw new AssertionError("no current dot in " + colors);
    }

    /** A finger drag by fractions of the view's width and height from low in its middle, then release. */
    static void drag(View v, float fracX, float fracY) {
        // Defaults to 10 ms per move step, so the whole drag takes about 100 ms.
        drag(v, fracX, fracY, 10);
    }

    static void drag(View v, float fracX, float fracY, int stepMs) {
        // Starts at the horizontal centre, 90% of the way down the view.
        float x = v.getWidth() / 2f, y = v.getHeight() * 0.9f;
        // The same down time is passed with every event, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each a tenth of the distance, with the clock advanced stepMs before each one.
        // Example: fracX -0.6 on a 1000-px view moves 60 px left per step, 600 px in all.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + i * fracX * v.getWidth() / 10, y + i * fracY * v.getHeight() / 10, 0));
        }
        // The release point is the full offset, the same place as the last move.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + fracX * v.getWidth(), y + fracY * v.getHeight(), 0));
        // 40 frames of 16 ms, about 640 ms, let settling scrolls and animations finish before the
        // caller asserts.
        for (int i = 0; i < 40; i++) {
            // frames: scrolling views move on while the screen is drawn
            v.getRootView().draw(new Canvas());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        AppDriver.run(100);
    }

    /** The image view shows a bitmap decoded from the named drawable. */
    static boolean shows(ImageView v, String drawable) {
        // Robolectric's bitmap description holds the decoded resource path. (?s) lets the match
        // cross newlines, and \b stops "light_sheep_1" from matching "light_sheep_10".
        return v.getDrawable() instanceof BitmapDrawable && shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap())
                .getDescription().matches("(?s).*drawable/" + drawable + "\\b.*");
    }

    static String dialogHeader(Activity a) {
        // Returns "" while the dialog is hidden, so callers can compare or poll without checking
        // visibility.
        View dialog = a.findViewById(R.id.ios_like_dialog_main_container);
        return dialog.getVisibility() == View.VISIBLE ? ((TextView) a.findViewById(R.id.ios_like_dialog_header)).getText().toString() : "";
    }

    static String dialogSubheader(Activity a) {
        View dialog = a.findViewById(R.id.ios_like_dialog_main_container);
        return dialog.getVisibility() == View.VISIBLE ? ((TextView) a.findViewById(R.id.ios_like_dialog_subheader)).getText().toString() : "";
    }

    static View dialogButton(int stringId) {
        // Searches the front activity's dialog. Each button's tag holds its label's string
        // resource id, and Integer.valueOf lets equals compare it with the Object tag.
        ViewGroup buttons = AppDriver.front().findViewById(R.id.ios_like_dialog_btns_container);
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (Integer.valueOf(stringId).equals(buttons.getChildAt(i).getTag())) return buttons.getChildAt(i);
        throw new AssertionError("no dialog button " + stringId);
    }

    static void clickDialogButton(int stringId) {
        // The AssertionError from dialogButton fails the test when the button is absent.
        AppDriver.click(dialogButton(stringId));
    }
}
