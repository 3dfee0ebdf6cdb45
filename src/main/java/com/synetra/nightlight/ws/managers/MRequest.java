/*
 * Keeps one process-wide Volley RequestQueue in a static field behind a lazily created singleton.
 * The first getInstance call builds the queue from its context, and later contexts are ignored
 * until init runs again.
 */
package com.synetra.nightlight.ws.managers;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public class MRequest {

    private static MRequest i = null;
    private static RequestQueue queue = null;

    private MRequest(Context c) {
        init(c);
    }

    public static MRequest getInstance(Context c) {
        if(i == null) { i = new MRequest(c); }
        return i;
    }

    public void call(Context context, JsonObjectRequest request) {
        queue.add(request);
    }

    /**
     * Cancels only queued requests whose tag equals the given object.
     */
    public void onDestroy(Object tag) {
        queue.cancelAll(tag);
    }


    /**
     * Stops and replaces the static queue, including the one an existing instance sends through.
     */
    public static void init(Context context) {
        if (queue != null) queue.stop();
        queue = Volley.newRequestQueue(context);
    }

    /**
     * Throws until getInstance or init has run once.
     */
    public static RequestQueue getRequestQueue() throws IllegalStateException {
        if (queue == null) {
            throw new IllegalStateException("Not initialized");
        } else {
            return queue;
        }
    }
}
