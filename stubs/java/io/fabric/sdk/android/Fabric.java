// Stand-in: plain replacement of the Fabric entry point; with() prints the kits it is given, never throws.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric sInstance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context ctx, Kit... kits) {
        StringBuilder names = new StringBuilder();
        for (Kit kit : kits) {
            names.append(' ').append(kit == null ? "null" : kit.getClass().getSimpleName());
        }
        System.out.println("Fabric: kits" + names);
        if (sInstance == null) sInstance = new Fabric();
        return sInstance;
    }
}
