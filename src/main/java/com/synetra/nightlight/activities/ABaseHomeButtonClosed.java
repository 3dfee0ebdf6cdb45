package com.synetra.nightlight.activities;

import android.app.Activity;

public class ABaseHomeButtonClosed extends Activity{
    /**
     * Three states: null right after onPostResume, false after back or setIsNotClosingViaHomeBtn,
     * true when a stop follows with neither.
     */
    private Boolean mAppProbablyClosedWithHomeBtn = true;

    /**
     * ONRESUME:
     * 1.)          call onResume
     * 2.)          call onPostResume() (here it is set to null, check getter)
     *
     *
     * ONSTOP
     * 1.)  pressed back button        (onBackPressed, (isClosing full app))
     * 2.)          call onStop (isClosing full app)
     * *
     * ONSTOP
     * 1.)  pressed home button        (notclosing full app)
     * 2.)          call onStop (notclosing full app)
     * *
     */

    @Override
    protected void onStop() {
        super.onStop();
        // Still null means nothing marked this as a deliberate close since resuming.
        if(mAppProbablyClosedWithHomeBtn == null)
            mAppProbablyClosedWithHomeBtn = true;
    }

    @Override
    public void onBackPressed() {
        mAppProbablyClosedWithHomeBtn = false;
        super.onBackPressed();
    }

    @Deprecated
    public void onFinishedResume() {
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mAppProbablyClosedWithHomeBtn = null;
        // initialize NOT AS HOME BUTTON
        // logic backwards
    }

    protected void setIsNotClosingViaHomeBtn(){
        mAppProbablyClosedWithHomeBtn = false;
    }



    protected boolean wasProbablyClosedWithHomeBtn(){
        return mAppProbablyClosedWithHomeBtn != null && mAppProbablyClosedWithHomeBtn;
    }
}
