package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric crash-reporting SDK, which no registry serves. It only remembers, inside
 * this process, that the app started it; nothing is sent anywhere.
 */
public class Fabric {

    private static boolean initialized;

    public static void with(Context context, Object... kits) {
        // The kits are ignored and none are started here, unlike the real Fabric.with, which
        // starts each kit it is given.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
