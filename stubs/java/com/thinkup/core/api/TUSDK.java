// Stand-in for the TopOn (ThinkUp) ad SDK, com.thinkup.*, which no registry here serves. It shows no
// real ad: see StandInAd for what its ads do.
package com.thinkup.core.api;

import android.content.Context;
import android.util.Log;

public final class TUSDK {
    static boolean initialized;

    private TUSDK() {}

    public static void init(Context context, String appId, String appKey) {
        initialized = true;
        Log.d("TUSDK", "init appId=" + appId);
    }

    public static void setNetworkLogDebug(boolean debug) {}
}
