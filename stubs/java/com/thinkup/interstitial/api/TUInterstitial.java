// Stand-in for the TopOn SDK's interstitial ad (see com.thinkup.core.api.TUSDK).
package com.thinkup.interstitial.api;

import android.content.Context;

import com.thinkup.core.api.AdError;
import com.thinkup.core.api.StandInAd;
import com.thinkup.core.api.TUAdInfo;

public class TUInterstitial extends StandInAd {
    private TUInterstitialListener listener;

    /**
     * Ignores both arguments, unlike TopOn, which loads ads for that placement.
     */
    public TUInterstitial(Context context, String placementId) {}

    public void setAdListener(TUInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded() {
        listener.onInterstitialAdLoaded();
    }

    @Override
    protected void loadFailed(AdError error) {
        listener.onInterstitialAdLoadFail(error);
    }

    @Override
    protected void played(TUAdInfo info) {
        listener.onInterstitialAdShow(info);
        listener.onInterstitialAdVideoEnd(info);
        listener.onInterstitialAdClose(info);
    }
}
