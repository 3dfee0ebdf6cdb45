// Stand-in: plain replacement of the Fabric kit base class; a kit is only a type here.
package io.fabric.sdk.android;

public abstract class Kit {
}
