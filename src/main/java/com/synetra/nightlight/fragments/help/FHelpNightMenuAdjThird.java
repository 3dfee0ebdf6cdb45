package com.synetra.nightlight.fragments.help;

import com.synetra.nightlight.utils.Trifecta;

/**
 * Third settings-menu help page, "06_menu_reglages_3.html". Only three placeholders are filled:
 * positions 2 to 4 with index 6 give "p6_02", "p6_03" and "p6_04". The html is returned unchanged
 * for images.
 */
public class FHelpNightMenuAdjThird extends FHelpBase {
    private final String HTML_FILE = "06_menu_reglages_3.html";
    private final int TEXT_RES_INDEX = 6;
    private final int TEXT_RES_START_POS = 2;
    private final int TEXT_RES_END_POS = 4;
    @Override protected String getHtmlFile() { return HTML_FILE; }
    @Override protected Trifecta<Integer, Integer, Integer> getTextResourcesInfo() {
        return new Trifecta<>(TEXT_RES_INDEX, TEXT_RES_START_POS, TEXT_RES_END_POS);
    }
    @Override protected String fillWithImages(String html) { return html; }
}
