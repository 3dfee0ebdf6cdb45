/*
 * Callback through which a filler bar reports the grid position index it reached.
 */
package com.synetra.nightlight.customviews.FillerBar.interfaces;

import com.synetra.nightlight.customviews.FillerBar.view.FillerBarView;

public interface IFillerBarListener {

    void onFillerBarSnapToGrid(FillerBarView fillerBar, int position);

}
