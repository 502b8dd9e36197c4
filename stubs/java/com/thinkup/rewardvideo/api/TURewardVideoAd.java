// Stand-in for the TopOn SDK's rewarded ad (see com.thinkup.core.api.TUSDK).
package com.thinkup.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.thinkup.core.api.AdError;
import com.thinkup.core.api.TUAdInfo;
import com.thinkup.core.api.TUSDK;

public class TURewardVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private TURewardVideoListener listener;
    private boolean ready;

    public TURewardVideoAd(Context context, String placementId) {}

    public void setAdListener(TURewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            if (!TUSDK.isInitialized()) {
                listener.onRewardedVideoAdFailed(new AdError("2001", "SDK not initialized"));
                return;
            }
            ready = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) return;
        ready = false;
        TUAdInfo info = new TUAdInfo();
        main.post(() -> {
            listener.onRewardedVideoAdPlayStart(info);
            listener.onReward(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onRewardedVideoAdClosed(info);
        });
    }
}
