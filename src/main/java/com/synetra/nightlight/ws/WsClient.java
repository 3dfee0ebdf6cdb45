/*
 * Sends the app's web service requests through Volley and hands each result to a ResponseListener.
 * Each call method builds a POST body, resolves its URL through WsUrls.url, and passes both to
 * preWsCall. When offline, preWsCall reports a synthetic error at once; otherwise it wraps the
 * body in a JsonObjectRequest on the shared MRequest queue. The same listener gets both success
 * and error callbacks, so offline failures and server errors reach callers by one onErrorResponse
 * path.
 */
package com.synetra.nightlight.ws;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synetra.nightlight.R;
import com.synetra.nightlight.entities.EGift;
import com.synetra.nightlight.entities.banner.EBanner;
import com.synetra.nightlight.utils.UDebug;
import com.synetra.nightlight.utils.UNetwork;
import com.synetra.nightlight.ws.helpers.HWsErrors;
import com.synetra.nightlight.ws.interfaces.ResponseListener;
import com.synetra.nightlight.ws.interfaces.WsInterface;
import com.synetra.nightlight.ws.managers.MRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WsClient implements WsInterface {

    private Context mCtx;

    /**
     * Fetched lazily on the first call; MRequest is a process-wide singleton, so this shares its
     * single queue with every other user of MRequest.
     */
    private MRequest requestManager;


    public WsClient(Context ctx) {
        mCtx = ctx;
    }

    private WsClient() {

    }

    private void call(Context ctx, JsonObjectRequest request) {
        if(requestManager == null) { requestManager = MRequest.getInstance(ctx); }

        // Caching is turned off for each request, so every call goes to the server.
        request.setShouldCache(false);

        requestManager.call(ctx, request);
    }

    protected <T> void preWsCall(int method, String url, JSONObject params, ResponseListener<T> genericResp) {
        if(!UNetwork.isNetworkAvailable(mCtx)) {
            // The error carries a body in the server's JSON shape with code NO_INTERNET_ERR, so
            // HWsErrors.analyseVolleyErrorResponse reads it like a real failure.
            VolleyError volleyErr = HWsErrors.getCustomVolleyError(HWsErrors.NO_INTERNET_ERR, mCtx.getString(R.string.no_network_available));
            genericResp.onErrorResponse(volleyErr);
        } else {
            JsonObjectRequest request = new JsonObjectRequest(method, url, params, genericResp, genericResp);
            call(mCtx, request);
        }
    }



    // CALLS

    @Override
    public void getGift(ResponseListener<EGift> responseListener, String packageName) {

        String url = WsUrls.url(WsUrls.GIFT_LIVE);

        JSONObject params = new JSONObject();
        try {
            params.put("bundleid", packageName);
        } catch (JSONException e) {

        }

        preWsCall(Request.Method.POST, url, params, responseListener);
    }

    @Override
    public void getBanner(ResponseListener<EBanner> responseListener, int width, @NonNull String langCode, @NonNull String bundle) {

        // Debug builds target the test banner endpoint, while getGift always uses the live gift
        // URL.
        String url = WsUrls.url(UDebug.isDebuggable() ? WsUrls.BANNER_DEBUG : WsUrls.BANNER_LIVE);

        JSONObject params = new JSONObject();
        try {
            params.put("width", width);
            params.put("lang", langCode);
            params.put("bundle", bundle);
            params.put("device_type", 2);
        } catch (JSONException e) {

        }

        preWsCall(Request.Method.POST, url, params, responseListener);
    }
}
