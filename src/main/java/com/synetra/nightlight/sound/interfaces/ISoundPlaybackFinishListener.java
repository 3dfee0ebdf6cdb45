/*
 * Callback contract whose single method restarts playback and returns a Context.
 */
package com.synetra.nightlight.sound.interfaces;

import android.content.Context;

public interface ISoundPlaybackFinishListener {

    public Context restartPlayback();
}
