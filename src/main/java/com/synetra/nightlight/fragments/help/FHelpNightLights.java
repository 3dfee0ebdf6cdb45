package com.synetra.nightlight.fragments.help;

import com.synetra.nightlight.utils.Trifecta;

/**
 * Night-light help page. FHelpBase loads "02_veilleuses.html" and, for index 2 with positions 2 to
 * 10, replaces the first occurrence of each placeholder "p2_02" to "p2_10" with the matching
 * string resource.
 */
public class FHelpNightLights extends FHelpBase {
    private final String HTML_FILE = "02_veilleuses.html";
    private final int TEXT_RES_INDEX = 2;
    private final int TEXT_RES_START_POS = 2;
    private final int TEXT_RES_END_POS = 10;
    @Override protected String getHtmlFile() { return HTML_FILE; }
    @Override protected Trifecta<Integer, Integer, Integer> getTextResourcesInfo() {
        return new Trifecta<>(TEXT_RES_INDEX, TEXT_RES_START_POS, TEXT_RES_END_POS);
    }
    @Override protected String fillWithImages(String html) { return html; }
}
