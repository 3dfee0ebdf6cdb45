/*
 * Base for the app's full-screen activities. On create it hides the title and notification bars
 * and keeps the screen on. On create, resume and state restore it checks that the light and sound
 * singleton data can be read, and exits the app if not. Memory callbacks are logged to both the
 * crash report and the debug log, and the severe ones ask the subclass to release memory. It also
 * keeps at most one gift dialog reference at a time.
 */
package com.synetra.nightlight.activities;

import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.view.View;

import com.synetra.nightlight.R;
import com.synetra.nightlight.debugging.CrashReport;
import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.exceptions.helpers.HSingletonDataUnavailable;
import com.synetra.nightlight.ioslike.dialog.handler.IosLikeDialog;
import com.synetra.nightlight.jsondata.helpers.HLights;
import com.synetra.nightlight.jsondata.helpers.HSounds;
import com.synetra.nightlight.utils.UDebug;
import com.synetra.nightlight.utils.UScreen;

public abstract class ABase extends ABaseNotification{

    private IosLikeDialog mEnjoyGiftDialog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These run before any subclass code that follows its own super.onCreate call.
		UScreen.removeTitleBar(this);
        UScreen.removeNotificationBar(this);
        UScreen.keepScreenAlwaysOn(this);
		checkSingletonValues();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check is repeated here and on restore so that it also runs when the activity comes
        // back without a fresh onCreate.
        checkSingletonValues();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        checkSingletonValues();
    }

    @Override
    public void onTrimMemory(int level) {
        // Levels not listed here do nothing. Only RUNNING_CRITICAL and COMPLETE go on to
        // killSystem; the other cases only log.
        switch (level){
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                CrashReport.log("TRIM_MEMORY_RUNNING_MODERATE");
                UDebug.log("memory :: TRIM_MEMORY_RUNNING_MODERATE");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                CrashReport.log("TRIM_MEMORY_RUNNING_LOW");
                UDebug.log("memory :: TRIM_MEMORY_RUNNING_LOW");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                CrashReport.log("TRIM_MEMORY_RUNNING_CRITICAL");
                UDebug.log("memory :: TRIM_MEMORY_RUNNING_CRITICAL");
                killSystem();
                break;
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                CrashReport.log("TRIM_MEMORY_UI_HIDDEN");
                UDebug.log("memory :: TRIM_MEMORY_UI_HIDDEN");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                CrashReport.log("TRIM_MEMORY_BACKGROUND");
                UDebug.log("memory :: TRIM_MEMORY_BACKGROUND");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                CrashReport.log("TRIM_MEMORY_MODERATE");
                UDebug.log("memory :: TRIM_MEMORY_MODERATE");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                CrashReport.log("TRIM_MEMORY_COMPLETE");
                UDebug.log("memory :: TRIM_MEMORY_COMPLETE");
                killSystem();
                break;
        }
    }

    @Override
    public void onLowMemory() {
        CrashReport.log("onLowMemory");
        UDebug.log("memory :: onLowMemory");
        killSystem();
    }

    /**
     * The subclass first frees what it can through onMemoryProblems, and only then is a collection
     * requested; System.gc is a hint and may do nothing.
     */
    private void killSystem(){
        CrashReport.log("Killing system");
        UDebug.log("memory :: Killing system");
        onMemoryProblems();
        System.gc();
    }

    protected abstract void onMemoryProblems();

	private void checkSingletonValues(){
		// The getValues results are thrown away, because the calls are made only to see whether
		// they throw. If the lights data throws, the sounds data is never checked.
		if(shouldCheckSingletonValues()) try{
            HLights.instance().getValues();
            HSounds.instance().getValues();
        }catch(SingletonDataUnavailable ex){
            // The helper exits the application, and this activity is also finished.
            HSingletonDataUnavailable.instance().exitApplication(this);
            finish();
        }
	}

	/**
	 * Returning false skips the singleton check on create, resume and restore.
	 */
	protected abstract boolean shouldCheckSingletonValues();

    protected void showEnjoyGiftDialog(View dialog_layout){
        // A null layout leaves any current dialog untouched.
        if(dialog_layout != null) {
            // A dialog that is still showing is hidden before its reference is overwritten by the
            // new one.
            if(mEnjoyGiftDialog != null && mEnjoyGiftDialog.isShowing())
                       mEnjoyGiftDialog.hide();
            mEnjoyGiftDialog = new IosLikeDialog().with(dialog_layout)
                .subheader(R.string.gift_enjoy_message)
                .btn(R.string.reusable_ios_dialog_btn_ok)
                .show();
        }
    }

    /** Closes the dialog if it was showing and returns true */
    protected boolean closeEnjoyGiftDialogIfShowing(){
        boolean wasShowingAndHasClosed = false;
        if(mEnjoyGiftDialog != null && mEnjoyGiftDialog.isShowing()) {
            mEnjoyGiftDialog.hide();
            // Clearing the reference makes a second call return false.
            mEnjoyGiftDialog = null;
            wasShowingAndHasClosed = true;
        }
        return wasShowingAndHasClosed;
    }
}
