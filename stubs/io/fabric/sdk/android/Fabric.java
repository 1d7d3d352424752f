/*
 * Stand-in for the Fabric crash-reporting SDK, which no registry serves. It starts nothing and
 * reports nothing; it only lets GalleryActivity's start call run.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
