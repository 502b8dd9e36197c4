// Stand-in for the TopOn SDK's rewarded ad (see com.thinkup.core.api.TUSDK).
package com.thinkup.rewardvideo.api;

import android.content.Context;

import com.thinkup.core.api.AdError;
import com.thinkup.core.api.StandInAd;
import com.thinkup.core.api.TUAdInfo;

public class TURewardVideoAd extends StandInAd {
    private TURewardVideoListener listener;

    public TURewardVideoAd(Context context, String placementId) {}

    public void setAdListener(TURewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded() {
        listener.onRewardedVideoAdLoaded();
    }

    @Override
    protected void loadFailed(AdError error) {
        listener.onRewardedVideoAdFailed(error);
    }

    /**
     * Rewards every show at once, while TopOn rewards only a watched ad.
     */
    @Override
    protected void played(TUAdInfo info) {
        listener.onRewardedVideoAdPlayStart(info);
        listener.onReward(info);
        listener.onRewardedVideoAdPlayEnd(info);
        listener.onRewardedVideoAdClosed(info);
    }
}
