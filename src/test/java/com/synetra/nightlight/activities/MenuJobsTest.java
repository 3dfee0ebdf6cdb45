package com.synetra.nightlight.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.synetra.nightlight.AppDriver;
import com.synetra.nightlight.R;
import com.synetra.nightlight.sound.managers.MSoundPlayback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu's jobs, from the main screen's footer, with the shipped data and the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    @After
    public void tearDown() throws Exception {
        MSoundPlayback.instance().stopAndClearPlaying(RuntimeEnvironment.getApplication(), -1);
        AppDriver.reset();
        AppDriver.restoreServerData();
    }

    private static void assertTabShown(Activity menu, int tabId, int colorId, int contentId) {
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
        AMenu menu = AppDriver.toMenu(R.id.a_main_timer_btn);
        assertTabShown(menu, R.id.a_menu_tab_timer_container, R.color.scheme_dark_blue, R.id.a_menu_tab_content_timer);
        AppDriver.click(R.id.a_menu_tab_share_container);
        assertTabShown(menu, R.id.a_menu_tab_share_container, R.color.scheme_dark_green, R.id.a_menu_tab_content_share);
        AppDriver.click(R.id.a_menu_tab_sound_container);
        assertTabShown(menu, R.id.a_menu_tab_sound_container, R.color.scheme_dark_purple, R.id.a_menu_tab_content_sound);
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
        AppDriver.click(R.id.a_menu_tab_info_container);
        ATutorial tutorial = AppDriver.runUntilFront(ATutorial.class, 5000);
        assertTrue(tutorial.findViewById(R.id.a_help_close_btn).isShown());
        AppDriver.click(R.id.a_help_close_btn);
        assertTabShown(AppDriver.runUntilFront(AMenu.class, 5000), R.id.a_menu_tab_sound_container, R.color.scheme_dark_purple, R.id.a_menu_tab_content_sound);
    }
}
