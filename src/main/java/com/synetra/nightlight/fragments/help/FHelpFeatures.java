/*
 * Help page for features, loaded from "01_fonctionnalites.html" by FHelpBase. With index 1 and
 * positions 2 to 16, the base class fills the placeholders "p1_02" through "p1_16" from string
 * resources, and no images are added.
 */
package com.synetra.nightlight.fragments.help;

import com.synetra.nightlight.utils.Trifecta;

public class FHelpFeatures extends FHelpBase {
    private final String HTML_FILE = "01_fonctionnalites.html";
    private final int TEXT_RES_INDEX = 1;
    private final int TEXT_RES_START_POS = 2;
    private final int TEXT_RES_END_POS = 16;
    @Override protected String getHtmlFile() { return HTML_FILE; }
    @Override protected Trifecta<Integer, Integer, Integer> getTextResourcesInfo() {
        return new Trifecta<>(TEXT_RES_INDEX, TEXT_RES_START_POS, TEXT_RES_END_POS);
    }
    @Override protected String fillWithImages(String html) { return html; }
}
