package com.synetra.nightlight.fragments.help;

import com.synetra.nightlight.utils.Trifecta;

/**
 * Second settings-menu help page, "05_menu_reglages_2.html". Index 5 with positions 2 to 7 gives
 * the placeholders "p5_02" to "p5_07", which FHelpBase replaces with string resources before the
 * page is displayed.
 */
public class FHelpNightMenuAdjSecond extends FHelpBase {
    private final String HTML_FILE = "05_menu_reglages_2.html";
    private final int TEXT_RES_INDEX = 5;
    private final int TEXT_RES_START_POS = 2;
    private final int TEXT_RES_END_POS = 7;
    @Override protected String getHtmlFile() { return HTML_FILE; }
    @Override protected Trifecta<Integer, Integer, Integer> getTextResourcesInfo() {
        return new Trifecta<>(TEXT_RES_INDEX, TEXT_RES_START_POS, TEXT_RES_END_POS);
    }
    @Override protected String fillWithImages(String html) { return html; }
}
