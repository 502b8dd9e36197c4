// Stand-in for the TopOn SDK's interstitial ad (see com.thinkup.core.api.TUSDK).
package com.thinkup.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.thinkup.core.api.AdError;
import com.thinkup.core.api.TUAdInfo;
import com.thinkup.core.api.TUSDK;

public class TUInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private TUInterstitialListener listener;
    private boolean ready;

    public TUInterstitial(Context context, String placementId) {}

    public void setAdListener(TUInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            if (!TUSDK.isInitialized()) {
                listener.onInterstitialAdLoadFail(new AdError("2001", "SDK not initialized"));
                return;
            }
            ready = true;
            listener.onInterstitialAdLoaded();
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
            listener.onInterstitialAdShow(info);
            listener.onInterstitialAdVideoEnd(info);
            listener.onInterstitialAdClose(info);
        });
    }
}
