// Stand-in for the TopOn (ThinkUp) ad SDK, com.thinkup.*, which no registry here serves. It shows no
// real ad: a load after init makes the ad ready, a show uses it up, and listeners hear each step on
// the main thread.
package com.thinkup.core.api;

import android.content.Context;
import android.util.Log;

public final class TUSDK {
    private static boolean initialized;

    private TUSDK() {}

    public static void init(Context context, String appId, String appKey) {
        initialized = true;
        Log.d("TUSDK", "init appId=" + appId);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setNetworkLogDebug(boolean debug) {}
}
