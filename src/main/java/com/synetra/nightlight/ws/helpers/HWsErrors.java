/*
 * Turns Volley failures into RBase error objects. getCustomVolleyError writes a local error as a
 * JSON body inside a NetworkResponse, and analyseVolleyErrorResponse decodes any error body, local
 * or from the server, back into RBase, so callers read both kinds the same way. A body that cannot
 * be read or parsed, or that has neither a code nor a first message, becomes the generic error
 * with the localized ws_error_generic text.
 */
package com.synetra.nightlight.ws.helpers;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.synetra.nightlight.R;
import com.synetra.nightlight.utils.UGson;
import com.synetra.nightlight.ws.entities.RBase;

import java.util.ArrayList;
import java.util.Arrays;

public class HWsErrors {

    public static final int NO_INTERNET_ERR = 6550;
    public static final int JSON_PARSE_ERR = 6551;
    public static final int GENERIC_VOLLEY_ERROR = 6552;


    public static RBase analyseVolleyErrorResponse(Context ctx, VolleyError volleyError) {
        RBase rep = null;

        // A null context or error returns null instead of an RBase.
        if(ctx == null || volleyError == null) {
            // NOK
        } else {
            try {
                // An error with no networkResponse throws here and falls into the catch, giving
                // the generic error.
                String jsonString = new String(volleyError.networkResponse.data, "UTF-8");

                rep = UGson.fromJson(jsonString, RBase.class);

                if(rep == null || (rep != null && rep.getErrorCode() == -1 && rep.getFirstErrorMessage() == null)) {
                    rep = getGenericVolleyErrorResponse(ctx);
                } else {
                    switch (rep.getErrorCode()) {
                        // JSON_PARSE_ERR is raised by ResponseListener when a success body fails
                        // to parse; its fixed text is swapped for the localized
                        // ws_error_json_parse string, and other codes keep their server messages.
                        case HWsErrors.JSON_PARSE_ERR:
                            rep.setErrors(new ArrayList<String>(Arrays.asList(ctx.getString(R.string.ws_error_json_parse))));
                            break;
                    }
                }
            } catch (Exception e) {
                System.out.println("=== WS ERRORS :: OUPS :: An unexpected error occured while analizing volley response");
                rep = getGenericVolleyErrorResponse(ctx);
            }
        }

        return rep;
    }


    private static RBase getGenericVolleyErrorResponse(Context ctx) {
        RBase rep;

        ArrayList<String> list = new ArrayList<String>(Arrays.asList(ctx.getString(R.string.ws_error_generic)));
        rep = new RBase(list, HWsErrors.GENERIC_VOLLEY_ERROR);

        return rep;
    }



    public static VolleyError getCustomVolleyError(int errCode, String errMsg, String errTitle) {
        // Builds a server-style error body that analyseVolleyErrorResponse parses like a real one,
        // e.g. code 6550 gives {"errors":["msg"],"code": 6550}. The title goes under
        // "title".
        String errJson = "{ \"errors\": [\"" + errMsg + "\"],";

        // errMsg and errTitle are inserted without escaping, so they must contain no double quote
        // or backslash for the body to parse.
        errJson += (errTitle != null) ? "\"title\": \"" + errTitle + "\"," : "";
        errJson += "\"code\": " + errCode + " }";

        byte[] errData = errJson.getBytes();
        NetworkResponse netResp = new NetworkResponse(errData);
        VolleyError volleyError = new VolleyError(netResp);

        return volleyError;

    }

    public static VolleyError getCustomVolleyError(int errCode, String errMsg) {
        return getCustomVolleyError(errCode, errMsg, null);
    }

}
