/*
 * Callback that receives each newly measured decibel level as a double.
 */
package com.synetra.nightlight.sound.interfaces;

public interface ISoundRecordDbListener {

    public void onNewDecibelsValue(double db);
}
