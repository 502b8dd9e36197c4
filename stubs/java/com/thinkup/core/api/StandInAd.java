// Part of the TopOn SDK stand-in (see TUSDK.java): what its rewarded and interstitial ads share.
// A load after init makes the ad ready, a show uses it up; callbacks come on the main thread.
package com.thinkup.core.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class StandInAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    protected abstract void loaded();

    protected abstract void loadFailed(AdError error);

    /** The listener's calls for one showing, in order. */
    protected abstract void played(TUAdInfo info);

    public void load() {
        main.post(() -> {
            if (!TUSDK.initialized) {
                loadFailed(new AdError("2001", "SDK not initialized"));
                return;
            }
            ready = true;
            loaded();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) return;
        ready = false;
        main.post(() -> played(new TUAdInfo()));
    }
}
