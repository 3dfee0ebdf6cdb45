package com.synetra.nightlight.fragments.help;

import com.synetra.nightlight.utils.Trifecta;

/**
 * Sound-menu help page loaded from "03_menu_son.html". FHelpBase fills placeholders "p3_02" to
 * "p3_08" from string resources and then replaces the text-size placeholder.
 */
public class FHelpSound extends FHelpBase {
    private final String HTML_FILE = "03_menu_son.html";
    private final int TEXT_RES_INDEX = 3;
    private final int TEXT_RES_START_POS = 2;
    private final int TEXT_RES_END_POS = 8;
    @Override protected String getHtmlFile() { return HTML_FILE; }
    @Override protected Trifecta<Integer, Integer, Integer> getTextResourcesInfo() {
        return new Trifecta<>(TEXT_RES_INDEX, TEXT_RES_START_POS, TEXT_RES_END_POS);
    }
    @Override protected String fillWithImages(String html) { return html; }
}
