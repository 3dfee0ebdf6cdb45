package com.synetra.nightlight.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synetra.nightlight.AppDriver;
import com.synetra.nightlight.R;
import com.synetra.nightlight.helpers.HStorage;
import com.synetra.nightlight.iab.NoAds;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 1 to 5 of issue 9: start-up, tutorial, lights, locked and gift lights, eyes and mouth. */
@RunWith(RobolectricTestRunner.class)
public class StartupAndLightsJobsTest {

    @Before
    public void freshStorage() {
        // the app keeps its storage folder in a static; a fresh install starts with an empty one
        UFile.WORKING_DIR = null;
    }

    @After
    public void tearDown() throws Exception {
        UFile.WORKING_DIR = null;
        MSoundPlayback.instance().onDestroy();
        AppDriver.reset();
        AppDriver.restoreServerData();
        HGifts.instance().setValues(null, null);
    }

    // ---------------------------------------------------------------- job 1: start-up

    @Test
    public void firstStartLoadsTheShippedDataSyncsUnpaidTriesTheAdAndOpensTheTutorial() throws Exception {
        AppDriver.startServer();
        AppDriver.launch();
        ATutorial tutorial = AppDriver.runUntilFront(ATutorial.class, 20000);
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
        assertTrue(tutorial.getIntent().getBooleanExtra(AMain.BUNDLE_SHOW_AD, false));
    }

    @Test
    public void laterStartsReadTheStoredDataUnlessOutdatedAndOpenTheMainScreen() throws Exception {
        AMain main = AppDriver.toMain();
        HLights.instance().getLightById(1).description = "Stored sheep";
        HStorage.persistObjectToFile(main, 1);

        AppDriver.reset();
        AppDriver.launch();
        main = AppDriver.runUntilFront(AMain.class, 20000);
        assertEquals("Stored sheep", HLights.instance().getLightById(1).description);

        // a stored file older than the shipped versions gives way to res/raw
        UPersistent.setInt(main, 0, "last_jsons_version_lights");
        AppDriver.reset();
        AppDriver.launch();
        AppDriver.runUntilFront(AMain.class, 20000);
        assertEquals("Sheep", HLights.instance().getLightById(1).description);
    }

    @Test
    public void withoutNetworkTheStoreUnavailableDialogShowsAndItsOkGoesOn() throws Exception {
        AppDriver.startServer();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = AppDriver.launch();
        assertTrue(AppDriver.runUntil(() -> dialogHeader(splash).equals(splash.getString(R.string.inapp_store_unavailable_header)), 10000));
        AppDriver.run(1000);
        assertTrue(splash == AppDriver.front());
        clickDialogButton(R.string.reusable_ios_dialog_btn_ok);
        AppDriver.runUntilFront(ATutorial.class, 5000);
    }

    // ---------------------------------------------------------------- job 2: tutorial

    @Test
    public void reducedTutorialSwipesWithItsDotsYesKeepsItAndTheFullOneCloses() throws Exception {
        AppDriver.startServer();
        AppDriver.launch();
        ATutorial tutorial = AppDriver.runUntilFront(ATutorial.class, 20000);
        ViewPager pager = tutorial.findViewById(R.id.a_tutorial_pager);
        View dots = tutorial.findViewById(R.id.a_tutorial_circle_indicator);
        assertEquals(0, currentDot(dots));
        for (int page = 1; page < 5; page++) {
            drag(pager, -0.6f, 0);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, currentDot(dots));
        }
        drag(pager, 0.6f, 0);
        assertEquals(3, currentDot(dots));
        drag(pager, -0.6f, 0);
        AppDriver.click(R.id.f_help_tutorial_positive_btn);
        AppDriver.runUntilFront(AMain.class, 5000);

        // "yes" keeps the tutorial for the next start; toMain answers "no" to it
        AppDriver.reset();
        AppDriver.toMain();
        AppDriver.toMenu(R.id.a_main_timer_btn);
        AppDriver.click(R.id.a_menu_tab_info_container);
        AppDriver.runUntilFront(ATutorial.class, 5000);
        AppDriver.click(R.id.a_help_close_btn);
        AppDriver.runUntilFront(AMenu.class, 5000);
        AppDriver.reset();
        AppDriver.launch();
        AppDriver.runUntilFront(AMain.class, 20000);
    }

    // ---------------------------------------------------------------- job 3: lights

    @Test
    public void swipesChangeTheLightAndDotsUpToBothEndsTapCyclesTheColourAndDragsSetTheBrightness() throws Exception {
        AMain main = AppDriver.toMain();
        View lights = main.findViewById(R.id.light_layout_container);
        View dots = main.findViewById(R.id.a_main_circle_indicator);
        ImageView animal = main.findViewById(R.id.page_item_light_animal);
        TextView title = main.findViewById(R.id.page_item_light_price_title);
        assertEquals(0, currentDot(dots));
        drag(lights, 0.6f, 0);
        assertEquals(0, currentDot(dots));
        drag(lights, -0.6f, 0);
        assertEquals(1, currentDot(dots));
        assertEquals("Owl", title.getText().toString());
        drag(lights, -0.6f, 0);
        assertEquals(2, currentDot(dots));
        drag(lights, -0.6f, 0);
        assertEquals(2, currentDot(dots));
        drag(lights, 0.6f, 0);
        drag(lights, 0.6f, 0);
        assertEquals(0, currentDot(dots));

        // a tap: the next colour (red, "_1") for the light and its background, saved after a moment
        drag(lights, 0, 0);
        ImageView background = main.findViewById(R.id.a_main_rotating_bckgnd);
        assertTrue(AppDriver.runUntil(() -> shows(animal, "light_sheep_1") && shows(background, "bg_meadow_1"), 5000));
        ELights stored = UGson.jsonToObject(HStorage.getInputStreamForFile(main, HStorage.FILE_JSON_LIGHTS), ELights.class);
        assertEquals(Color.RED, stored.getLights().get(0).curColorScale);

        // dragging down darkens the light under a black overlay, dragging up lights it and its halo
        View overlay = main.findViewById(R.id.page_item_light_black_overlay);
        ImageView halo = main.findViewById(R.id.a_main_light_bckgnd);
        drag(lights, 0, 0.4f);
        assertEquals(255, Color.alpha(((ColorDrawable) overlay.getBackground()).getColor()));
        drag(lights, 0, -0.4f);
        drag(lights, 0, -0.4f);
        assertEquals(0, Color.alpha(((ColorDrawable) overlay.getBackground()).getColor()));
        assertEquals(1f, halo.getAlpha(), 0.01f);
    }

    // ---------------------------------------------------------------- helpers

    /** The index of the one dot drawn in another colour than the others. */
    static int currentDot(View dots) {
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
        float x = v.getWidth() / 2f, y = v.getHeight() * 0.9f;
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + i * fracX * v.getWidth() / 10, y + i * fracY * v.getHeight() / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + fracX * v.getWidth(), y + fracY * v.getHeight(), 0));
        for (int i = 0; i < 40; i++) {
            // frames: scrolling views move on while the screen is drawn
            v.getRootView().draw(new Canvas());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        AppDriver.run(100);
    }

    /** The image view shows a bitmap decoded from the named drawable. */
    static boolean shows(ImageView v, String drawable) {
        return v.getDrawable() instanceof BitmapDrawable && shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap())
                .getDescription().contains("drawable/" + drawable + " ");
    }


    static String dialogHeader(Activity a) {
        View dialog = a.findViewById(R.id.ios_like_dialog_main_container);
        return dialog.getVisibility() == View.VISIBLE ? ((TextView) a.findViewById(R.id.ios_like_dialog_header)).getText().toString() : "";
    }

    static void clickDialogButton(int stringId) {
        ViewGroup buttons = AppDriver.front().findViewById(R.id.ios_like_dialog_btns_container);
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (Integer.valueOf(stringId).equals(buttons.getChildAt(i).getTag())) {
                AppDriver.click(buttons.getChildAt(i));
                return;
            }
        throw new AssertionError("no dialog button " + stringId);
    }
}
