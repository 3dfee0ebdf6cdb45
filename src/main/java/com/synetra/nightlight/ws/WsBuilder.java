/*
 * Chooses the WsInterface implementation: with USE_SIMULATOR false, build always returns a
 * network-backed WsClient rather than the canned WsSimulator.
 */
package com.synetra.nightlight.ws;

import android.content.Context;

import com.synetra.nightlight.ws.interfaces.WsInterface;

public class WsBuilder {

    private static final boolean USE_SIMULATOR = false;

    public static final WsInterface build(Context ctx) {
        if(USE_SIMULATOR) {
            return new WsSimulator();
        } else {
            return new WsClient(ctx);
        }
    }

}
