/*
 * Drives the whole app through AppDriver against a local server whose JSON files a test can
 * replace with serverData before launching. The tests cover a promo gift reaching lights and
 * sounds at start-up, the optional and mandatory version dialogs, and a sound download that
 * succeeds and then fails. The helpers find dialog buttons by their text, read the dialog header,
 * and check the single store intent that AppDriver records in its external list. tearDown runs
 * after every test, so data replaced in one test does not carry into the next.
 */
package com.synetra.nightlight.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synetra.nightlight.AppDriver;
import com.synetra.nightlight.R;
import com.synetra.nightlight.activities.AMain;
import com.synetra.nightlight.activities.ATutorial;
import com.synetra.nightlight.helpers.HStorage;
import com.synetra.nightlight.jsondata.helpers.HLights;
import com.synetra.nightlight.jsondata.helpers.HSounds;
import com.synetra.nightlight.sound.managers.MDownloadSound;
import com.synetra.nightlight.utils.UDownload;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The app's web calls against the replacement server on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

    @After
    public void tearDown() throws Exception {
        // The driver is reset first, and then the served files that serverData replaced are put
        // back.
        AppDriver.reset();
        AppDriver.restoreServerData();
    }

    @Test
    public void giftAnswerReachesEveryMatchingLightAndSoundAtStartUp() throws Exception {
        // Only nightlight.03 and audio.sound_03 are named, so nightlight.02 below must keep a null
        // giftStart.
        AppDriver.serverData("promo.json", "{\"com.synetra.nightlight\": {\"gifts\": [\"nightlight.03\", \"audio.sound_03\"]}}");
        AppDriver.launch();
        // Start-up counts as done once ATutorial is in front, and 20000 is the wait limit handed
        // to the driver.
        AppDriver.runUntilFront(ATutorial.class, 20000);
        Activity ctx = AppDriver.front();
        // The gift start is expected to be the date on which the test runs, in yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, HLights.instance().getLightBySku(ctx, "synetra.nightlight.nightlight.03").giftStart);
        assertEquals(today, HSounds.instance().getSoundBySku(ctx, "synetra.nightlight.audio.sound_03").giftStart);
        assertNull(HLights.instance().getLightBySku(ctx, "synetra.nightlight.nightlight.02").giftStart);
        assertTrue(HLights.instance().isDailyGift(HLights.instance().getLightBySku(ctx, "synetra.nightlight.nightlight.03")));
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // No serverData is set here, so the default versions file is served, and the dialog
        // container must still be hidden after the run.
        AMain main = AppDriver.toMain();
        AppDriver.run(1000);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ios_like_dialog_main_container).getVisibility());
    }

    @Test
    public void newerVersionShowsTheOptionalDialog() throws Exception {
        AppDriver.serverData("versions.json", "{\"com.synetra.nightlight\": {\"last_version\": \"2.10.1\", \"last_mandatory_version\": \"2.10.0\"}}");
        AMain main = AppDriver.toMain();
        // The condition stays false while the container is hidden, because dialogHeader then gives
        // empty text; it turns true only once the optional title shows.
        assertTrue(AppDriver.runUntil(() -> dialogHeader(main).equals(main.getString(R.string.version_checker_title)), 5000));
        // Download opens the store but leaves the dialog up, which is why Cancel can still be
        // found in it next.
        AppDriver.click(dialogButton(main, R.string.version_checker_download));
        assertStoreOpened();
        AppDriver.click(dialogButton(main, R.string.version_checker_cancel));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ios_like_dialog_main_container).getVisibility());
    }

    @Test
    public void newerMandatoryVersionShowsTheBlockingDialog() throws Exception {
        // Unlike the optional case, last_mandatory_version is raised as well, so the mandatory
        // title is expected.
        AppDriver.serverData("versions.json", "{\"com.synetra.nightlight\": {\"last_version\": \"3.0.0\", \"last_mandatory_version\": \"2.11.0\"}}");
        AMain main = AppDriver.toMain();
        assertTrue(AppDriver.runUntil(() -> dialogHeader(main).equals(main.getString(R.string.version_checker_mandatory_title)), 5000));
        // Back must not dismiss the blocking dialog, and after OK opens the store the dialog must
        // still be visible.
        AppDriver.back();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ios_like_dialog_main_container).getVisibility());
        AppDriver.click(dialogButton(main, R.string.version_checker_ok));
        assertStoreOpened();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ios_like_dialog_main_container).getVisibility());
    }

    /**
     * Searches only the direct children of the buttons container and needs the full text to match
     * exactly; when no button matches, it fails the test instead of returning null.
     */
    public static View dialogButton(Activity a, int textRes) {
        ViewGroup buttons = a.findViewById(R.id.ios_like_dialog_btns_container);
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (buttons.getChildAt(i) instanceof TextView && a.getString(textRes).equals(((TextView) buttons.getChildAt(i)).getText().toString()))
                return buttons.getChildAt(i);
        throw new AssertionError("no dialog button " + a.getString(textRes));
    }

    /** The store app is asked to show this app's page. */
    static void assertStoreOpened() {
        // Exactly one outside intent must have been recorded, and removing it leaves the list
        // empty for a later check in the same test.
        assertEquals(1, AppDriver.external.size());
        Intent store = AppDriver.external.remove(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.synetra.nightlight", store.getDataString());
    }

    static String dialogHeader(Activity a) {
        View dialog = a.findViewById(R.id.ios_like_dialog_main_container);
        // Gives empty text while the dialog is hidden, so callers can compare with equals without
        // checking visibility first.
        return dialog.getVisibility() == View.VISIBLE ? ((TextView) a.findViewById(R.id.ios_like_dialog_header)).getText().toString() : "";
    }

    @Test
    public void downloadWritesTheFileWithProgressAndAMissingFileReportsTheError() throws Exception {
        AMain main = AppDriver.toMain();
        List<String> events = new ArrayList<>();
        List<Float> progress = new ArrayList<>();
        UDownload.IDownloadListener listener = new UDownload.IDownloadListener() {
            @Override public void onDownloadStarted() { events.add("started"); }
            @Override public void onDownloadProgress(float p) { progress.add(p); }
            @Override public void onDownloadSuccess(String path) { events.add("success"); }
            @Override public void onDownloadError() { events.add("error"); }
        };
        MDownloadSound download = new MDownloadSound(main, listener);
        // Sound 3 is expected to be stored under the name sound_waves, matching the served
        // sounds/waves.wav.
        download.addSoundToDownload(HSounds.instance().getSoundById(3));
        download.startDownloading();
        assertTrue(AppDriver.runUntil(() -> events.contains("success"), 10000));
        File file = HStorage.getSoundFileAbsolutePath(main, "sound_waves");
        // startServer gives the folder being served; equal lengths show that the whole file was
        // written.
        assertEquals(new File(AppDriver.startServer(), "sounds/waves.wav").length(), file.length());
        // The last progress value reported must be 1 within 0.001, meaning the download completed.
        assertEquals(1f, progress.get(progress.size() - 1), 0.001f);
        assertEquals("started", events.get(0));

        assertTrue(file.delete());
        // With the served file gone, the second download of the same sound has nothing to fetch,
        // so it must end in onDownloadError and leave no file behind.
        assertTrue(new File(AppDriver.startServer(), "sounds/waves.wav").delete());
        // Only events is cleared; progress keeps the first run's values, but it is not checked
        // again.
        events.clear();
        download = new MDownloadSound(main, listener);
        download.addSoundToDownload(HSounds.instance().getSoundById(3));
        download.startDownloading();
        assertTrue(AppDriver.runUntil(() -> events.contains("error"), 10000));
        assertFalse(file.exists());
    }
}
