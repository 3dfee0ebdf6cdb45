package com.synetra.nightlight.versionchecker;

public interface IVersionChecker
{
    /**
     * Called on a request error, on an unusable response, when no newer version exists, or when
     * the user cancels the optional update dialog.
     */
    void onAppVersionCheckerFinished();
}
