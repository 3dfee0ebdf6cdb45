/*
 * Sends the version-check POST through the shared WsClient base and passes the caller's listener
 * on to it.
 */
package com.synetra.nightlight.versionchecker;

import android.content.Context;

import com.android.volley.Request;
import com.synetra.nightlight.ws.WsClient;
import com.synetra.nightlight.ws.WsUrls;
import com.synetra.nightlight.ws.interfaces.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

class WsClientVersionChecker extends WsClient
{
    public WsClientVersionChecker(Context ctx)
    {
        super(ctx);
    }

    public void getLastVersions(ResponseListener<RVersionChecker> responseListener, String bundle)
    {
        // Always the production endpoint, passed through WsUrls.url.
        String url = WsUrls.url(WSUrlsVersionChecker.VERSION_CHECKER_PROD);
        JSONObject params = new JSONObject();
        try
        {
            // The body holds type 2 and the package name as bundle; a JSONException is ignored, so
            // the request still goes out with whatever was added.
            params.put("type", 2);
            params.put("bundle", bundle);
        }
        catch (JSONException e)
        {
        }

        this.preWsCall(Request.Method.POST, url, params, responseListener);
    }
}
