/*
 * Compares the installed app with versions reported by the update service and then shows a
 * blocking update dialog, shows an optional one, or reports completion to an IVersionChecker.
 * checkVersions sends the request through WsClientVersionChecker with the package name, and the
 * answer arrives in mResponseListener, which compares version strings with newerVersionExists. A
 * newer mandatory version is checked first and wins over a newer optional one. The context must be
 * an Activity whose layout contains the dialog container, since both dialogs cast it and look that
 * view up. While a dialog is showing, onBackPressed tells the host to consume back.
 */
package com.synetra.nightlight.versionchecker;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.synetra.nightlight.R;
import com.synetra.nightlight.ioslike.dialog.handler.IosLikeDialog;
import com.synetra.nightlight.ioslike.dialog.interfaces.IIosLikeDialogListener;
import com.synetra.nightlight.utils.UIntents;
import com.synetra.nightlight.utils.UMisc;
import com.synetra.nightlight.utils.UString;
import com.synetra.nightlight.ws.interfaces.ResponseListener;

public class HVersionChecker
{
    //*********************************************************************************************//
    // ATTRBUTES - WIDGETS
    //*********************************************************************************************//
    private IosLikeDialog mDialog;
    private Context mCtx;
    private IVersionChecker mCallback;
    /**
     * Each response leads to exactly one of the mandatory dialog, the optional dialog or
     * onAppVersionCheckerFinished, the last only if a listener is set.
     */
    private ResponseListener<RVersionChecker> mResponseListener =
            new ResponseListener<RVersionChecker>()
            {
                @Override
                public void onSuccess(RVersionChecker resp)
                {
                    // An unusable response, or an empty installed version name, falls through to
                    // the completion callback below.
                    if(mCtx != null && resp != null && resp.data != null)
                    {
                        String curVersion = getAppVersionName(mCtx);

                        if(UString.stringExists(curVersion))
                        {
                            if(UString.stringExists(resp.data.last_mandatory_version) &&
                                    newerVersionExists(resp.data.last_mandatory_version, curVersion))
                                showMandatoryDialog();
                            else if(UString.stringExists(resp.data.last_version) &&
                                    newerVersionExists(resp.data.last_version, curVersion))
                                showNormalDialog();
                            else if(mCallback != null) mCallback.onAppVersionCheckerFinished();

                            // Returning here keeps the completion callback below from running a
                            // second time.
                            return;
                        }
                    }

                    if(mCallback != null) mCallback.onAppVersionCheckerFinished();
                }

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if(mCallback != null) mCallback.onAppVersionCheckerFinished();
                }
            };

    /**
     * The context supplies the package name and installed version for the whole check, and it must
     * be an Activity for the dialogs.
     */
    public HVersionChecker(Context ctx)
    {
        this.mCtx = ctx;
    }

    //*********************************************************************************************//
    // SETTERS
    //*********************************************************************************************//
    public HVersionChecker setListener(IVersionChecker listener)
    {
        this.mCallback = listener;
        // Returning this lets setListener(...).checkVersions() be chained.
        return this;
    }

    /**
     * After removal, a response still in flight ends without notifying anyone.
     */
    public void removeListener()
    {
        this.mCallback = null;
    }

    //*********************************************************************************************//
    // PUBLIC
    //*********************************************************************************************//
    public HVersionChecker checkVersions()
    {
        // Asynchronous: the outcome arrives later through mResponseListener, and nothing happens
        // when the context is null.
        this.callWS();
        return this;
    }

    public boolean onBackPressed()
    {
        // True while a version dialog is visible, so the host can swallow back; it does not close
        // the dialog. After the optional dialog is cancelled mDialog is null, so this returns
        // false.
        return (this.mDialog != null && this.mDialog.isShowing());
    }

    //*********************************************************************************************//
    // PRIVATE
    //*********************************************************************************************//
    private void callWS()
    {
        if(this.mCtx != null)
            new WsClientVersionChecker(this.mCtx).getLastVersions(this.mResponseListener,
                                                                  this.mCtx.getPackageName());
    }

    private String getAppVersionName(Context ctx)
    {
        return UMisc.getAppVersionName(ctx);
    }

    /**
     * Compares dot-separated numeric parts from left to right: the first larger part means newer,
     * the first smaller part means not newer, and equal parts move on. Different part counts, or a
     * non-numeric part reached before any difference, count as not newer. Examples: "1.10.0"
     * against "1.9.3" is true because 10 > 9, "2.0" against "1.9.9" is false because the lengths
     * differ, and equal versions are false.
     */
    private boolean newerVersionExists(String newerVersion, String curVersion)
    {
        boolean newerExists = false;
        // The dot is escaped because split takes a regex, where a bare dot matches every
        // character.
        String[] newVersionStr = newerVersion.split("\\.");
        String[] curVersionStr = curVersion.split("\\.");

        if(newVersionStr.length == curVersionStr.length)
        {
            for (int i = 0; i < newVersionStr.length; i++)
            {
                try
                {
                    int strInt = Integer.parseInt(newVersionStr[i]);
                    int curStrInt = Integer.parseInt(curVersionStr[i]);

                    if(strInt > curStrInt)
                    {
                        newerExists = true;
                        break;
                    }
                    else if(strInt != curStrInt)
                        break;
                }
                catch (NumberFormatException nfe)
                {
                    break;
                }
            }
        }

        return newerExists;
    }

    /**
     * The only button opens the store listing; hideOnAnyBtnPress(false) keeps the dialog up, and
     * nothing here hides it or notifies the callback.
     */
    private void showMandatoryDialog()
    {
        this.mDialog = new IosLikeDialog()
                .with(((Activity) this.mCtx).findViewById(R.id.ios_like_dialog_main_container))
                .hideOnAnyBtnPress(false)
                .header(R.string.version_checker_mandatory_title)
                .subheader(R.string.version_checker_mandatory_content)
                .btn(R.string.version_checker_ok)
                .listen(new IIosLikeDialogListener()
                        {
                            @Override
                            public void onIosLikeDialogBtnsClick(int btnStringResID)
                            {
                                openAppInGoogleStore(mCtx);
                            }
                        })
                .show();
    }

    /**
     * hideOnAnyBtnPress(false) means download leaves the dialog open; only cancel hides it and
     * reports completion.
     */
    private void showNormalDialog()
    {
        this.mDialog = new IosLikeDialog()
                .with(((Activity)this.mCtx).findViewById(R.id.ios_like_dialog_main_container))
                .hideOnAnyBtnPress(false)
                .header(R.string.version_checker_title)
                .subheader(R.string.version_checker_content)
                .btn(R.string.version_checker_download, true)
                .btn(R.string.version_checker_cancel)
                .listen(new IIosLikeDialogListener()
                        {
                            @Override
                            public void onIosLikeDialogBtnsClick(int btnStringResID)
                            {
                                // Buttons are told apart by the string resource id the dialog
                                // passes back.
                                if(R.string.version_checker_download == btnStringResID)
                                {
                                    openAppInGoogleStore(mCtx);
                                }
                                else if(R.string.version_checker_cancel == btnStringResID)
                                {
                                    if(mDialog != null) mDialog.hide();
                                    // Its container is shared with the screen's other dialogs, so
                                    // back must not be consumed for them once this one is closed.
                                    mDialog = null;
                                    if(mCallback != null) mCallback.onAppVersionCheckerFinished();
                                }
                            }
                        })
                .show();
    }

    private void openAppInGoogleStore(Context ctx)
    {
        UIntents.openThisAppInGoogleStore(ctx);
    }
}
