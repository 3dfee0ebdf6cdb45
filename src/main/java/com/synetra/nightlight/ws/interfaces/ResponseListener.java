/*
 * Adapts Volley's JSONObject callbacks into typed results: onResponse parses the body into T with
 * UGson and passes it to onSuccess, while subclasses implement onErrorResponse.
 */
package com.synetra.nightlight.ws.interfaces;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.synetra.nightlight.debugging.CrashReport;
import com.synetra.nightlight.utils.UGson;
import com.synetra.nightlight.ws.helpers.HWsErrors;

import java.lang.reflect.ParameterizedType;

import org.json.JSONObject;

public abstract class ResponseListener<T> implements Response.Listener<JSONObject>, Response.ErrorListener {


    @Override
    public void onResponse(JSONObject jsonObject) {
        // Any exception here, including one thrown by onSuccess, is logged and turned into a
        // JSON_PARSE_ERR error response.
        try {
            Class<T> cls = findClassParameterType();
            T obj = UGson.fromJson(jsonObject.toString(), cls);

            onSuccess(obj);
        } catch (Exception ex) {

            CrashReport.logGeneric(null, ex);

            System.out.println("=== OUPS :: JSON parsing error :: " + ex.getMessage());

            VolleyError volleyError = HWsErrors.getCustomVolleyError(HWsErrors.JSON_PARSE_ERR, "JSON parse err");
            onErrorResponse(volleyError);
        }
    }

    public abstract void onSuccess(T response);



    private Class<T> findClassParameterType() {
        // T comes from the subclass's declared superclass, so the listener must directly name a
        // concrete type, as in new ResponseListener<EGift>() {...}.
        ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();

        return (Class<T>) parameterizedType.getActualTypeArguments()[0];
    }
}
