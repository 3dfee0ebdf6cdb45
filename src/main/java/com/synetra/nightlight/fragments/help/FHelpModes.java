package com.synetra.nightlight.fragments.help;

import com.synetra.nightlight.utils.Trifecta;

public class FHelpModes extends FHelpBase {
    /**
     * Help page for modes, read from "07_etats.html". FHelpBase combines index 7 with positions 2
     * to 7, so placeholders "p7_02" to "p7_07" are replaced with their strings, and the page text
     * is left unchanged for images.
     */
    private final String HTML_FILE = "07_etats.html";
    private final int TEXT_RES_INDEX = 7;
    private final int TEXT_RES_START_POS = 2;
    private final int TEXT_RES_END_POS = 7;
    @Override protected String getHtmlFile() { return HTML_FILE; }
    @Override protected Trifecta<Integer, Integer, Integer> getTextResourcesInfo() {
        return new Trifecta<>(TEXT_RES_INDEX, TEXT_RES_START_POS, TEXT_RES_END_POS);
    }
    @Override protected String fillWithImages(String html) { return html; }
}
