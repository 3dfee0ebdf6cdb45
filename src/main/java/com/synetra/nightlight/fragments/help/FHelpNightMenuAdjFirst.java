package com.synetra.nightlight.fragments.help;

import com.synetra.nightlight.utils.Trifecta;

/**
 * First settings-menu help page, "04_menu_reglages_1.html". The base class fills placeholders
 * "p4_02" through "p4_14" from string resources, skipping any name with no matching resource, and
 * adds no images.
 */
public class FHelpNightMenuAdjFirst extends FHelpBase {
    private final String HTML_FILE = "04_menu_reglages_1.html";
    private final int TEXT_RES_INDEX = 4;
    private final int TEXT_RES_START_POS = 2;
    private final int TEXT_RES_END_POS = 14;
    @Override protected String getHtmlFile() { return HTML_FILE; }
    @Override protected Trifecta<Integer, Integer, Integer> getTextResourcesInfo() {
        return new Trifecta<>(TEXT_RES_INDEX, TEXT_RES_START_POS, TEXT_RES_END_POS);
    }
    @Override protected String fillWithImages(String html) { return html; }
}
