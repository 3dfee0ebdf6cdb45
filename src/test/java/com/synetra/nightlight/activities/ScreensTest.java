package com.synetra.nightlight.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.synetra.nightlight.AppDriver;
import com.synetra.nightlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every screen opens with the resources and data the app ships. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void tearDown() {
        AppDriver.reset();
    }

    @Test
    public void splashThenReducedTutorialWithoutCloseButton() throws Exception {
        AppDriver.startServer();
        assertTrue(AppDriver.launch() instanceof ASplashscreen);
        assertNotNull(AppDriver.front().findViewById(R.id.a_splashscreen_sheep));
        ATutorial tutorial = AppDriver.runUntilFront(ATutorial.class, 20000);
        assertEquals(View.GONE, tutorial.findViewById(R.id.a_help_close_btn).getVisibility());
        assertEquals(5, ((ViewPager) tutorial.findViewById(R.id.a_tutorial_pager)).getAdapter().getCount());
    }

    @Test
    public void mainScreenShowsTheFirstLight() throws Exception {
        AMain main = AppDriver.toMain();
        ImageView animal = main.findViewById(R.id.page_item_light_animal);
        assertTrue(AppDriver.runUntil(() -> animal.getDrawable() != null, 5000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.a_main_timer_btn).getVisibility());
    }

    @Test
    public void menuTabsAndFullTutorialOpen() throws Exception {
        AMenu menu = AppDriver.toMenu(R.id.a_main_timer_btn);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.a_menu_tab_content_timer).getVisibility());

        AppDriver.click(R.id.a_menu_tab_share_container);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.a_menu_tab_content_share).getVisibility());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.a_menu_tab_content_timer).getVisibility());

        AppDriver.click(R.id.a_menu_tab_sound_container);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.a_menu_tab_content_sound).getVisibility());
        // three groups of the data and the adapter's hidden trailing row
        assertEquals(4, ((ExpandableListView) menu.findViewById(R.id.tab_content_sound_list_view)).getExpandableListAdapter().getGroupCount());

        AppDriver.click(R.id.a_menu_tab_info_container);
        ATutorial tutorial = AppDriver.runUntilFront(ATutorial.class, 5000);
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.a_help_close_btn).getVisibility());
        assertEquals(6, ((ViewPager) tutorial.findViewById(R.id.a_tutorial_pager)).getAdapter().getCount());
    }
}
