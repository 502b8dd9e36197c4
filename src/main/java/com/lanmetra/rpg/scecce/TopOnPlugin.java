/*
 * Capacitor plugin that lets the web layer drive the ad SDK for rewarded-video and interstitial
 * ads. initialize has to succeed first, because both load methods reject until it sets
 * isSDKInitialized. A load creates one ad object per placement id, caches it and attaches a
 * listener. The show and readiness methods look the object up in that cache, so they only see
 * placements that were loaded. Calls resolve as soon as a request is handed to the SDK; the actual
 * load, show, reward and click outcomes reach JavaScript later as events sent through
 * notifyListeners, each carrying its placementId.
 */
package com.lanmetra.rpg.scecce;

import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.thinkup.core.api.AdError;
import com.thinkup.core.api.TUAdInfo;
import com.thinkup.core.api.TUSDK;
import com.thinkup.interstitial.api.TUInterstitial;
import com.thinkup.interstitial.api.TUInterstitialListener;
import com.thinkup.rewardvideo.api.TURewardVideoAd;
import com.thinkup.rewardvideo.api.TURewardVideoListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@CapacitorPlugin(name = "TopOnPlugin")
public class TopOnPlugin extends Plugin {
    private static final String TAG = "TopOnPlugin";
    
    /**
     * Caches keyed by placement id. They are concurrent maps because the UI thread uses them and
     * the readiness checks also read them on whatever thread the plugin call arrives on. Nothing
     * in this class removes entries.
     */
    private Map<String, TURewardVideoAd> rewardedVideoAds = new ConcurrentHashMap<>();
    private Map<String, TUInterstitial> interstitialAds = new ConcurrentHashMap<>();
    /**
     * Set only after init returns without throwing, and never cleared. The show and readiness
     * methods do not check it.
     */
    private boolean isSDKInitialized = false;

    /**
     * Capacitor hook that runs when the plugin is registered; it only logs.
     */
    @Override
    public void load() {
        Log.d(TAG, "TopOnPlugin 加载完成");
    }

    /**
     * appId and appKey must both be non-empty. If either is missing or empty, the call is rejected
     * before the SDK is touched.
     */
    @PluginMethod
    public void initialize(PluginCall call) {
        try {
            String appId = call.getString("appId");
            String appKey = call.getString("appKey");
            
            if (appId == null || appId.isEmpty()) {
                call.reject("缺少appId参数");
                return;
            }
            
            if (appKey == null || appKey.isEmpty()) {
                call.reject("缺少appKey参数");
                return;
            }

            Log.d(TAG, "开始初始化TopOn SDK, appId: " + appId);
            
            // The SDK work runs on the UI thread, so this method returns before the call is
            // settled; the lambda resolves or rejects it.
            getActivity().runOnUiThread(() -> {
                try {
                    TUSDK.init(getContext(), appId, appKey);
                    // Network debug logging is turned on by every successful init.
                    TUSDK.setNetworkLogDebug(true);
                    isSDKInitialized = true;
                    
                    Log.d(TAG, "TopOn SDK初始化成功");
                    
                    JSObject result = new JSObject();
                    result.put("success", true);
                    call.resolve(result);
                } catch (Exception e) {
                    Log.e(TAG, "TopOn SDK初始化失败: " + e.getMessage(), e);
                    call.reject("TopOn SDK初始化失败: " + e.getMessage());
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "初始化异常: " + e.getMessage(), e);
            call.reject("初始化异常: " + e.getMessage());
        }
    }

    // ========== 激励广告 ==========

    @PluginMethod
    public void loadRewardedAd(PluginCall call) {
        // Loading needs an initialized SDK. The check runs on the call's thread before anything is
        // queued.
        if (!isSDKInitialized) {
            call.reject("SDK未初始化");
            return;
        }

        String placementId = call.getString("placementId");
        if (placementId == null || placementId.isEmpty()) {
            call.reject("缺少placementId参数");
            return;
        }

        Log.d(TAG, "加载激励广告: " + placementId);

        getActivity().runOnUiThread(() -> {
            try {
                // An existing object for the placement is reused, so the listener is attached
                // exactly once per placement and a repeated load just calls load again.
                TURewardVideoAd rewardVideoAd = rewardedVideoAds.get(placementId);
                if (rewardVideoAd == null) {
                    rewardVideoAd = new TURewardVideoAd(getContext(), placementId);
                    rewardedVideoAds.put(placementId, rewardVideoAd);
                    
                    setupRewardedAdListener(rewardVideoAd, placementId);
                }

                rewardVideoAd.load();

                JSObject result = new JSObject();
                result.put("success", true);
                // Resolving means the load was requested, not finished. The result arrives later
                // as onRewardedAdLoaded or onRewardedAdLoadFailed.
                call.resolve(result);

            } catch (Exception e) {
                Log.e(TAG, "加载激励广告失败: " + e.getMessage(), e);
                call.reject("加载激励广告失败: " + e.getMessage());
            }
        });
    }

    @PluginMethod
    public void showRewardedAd(PluginCall call) {
        // Unlike loading, showing does not check isSDKInitialized. A placement that was never
        // loaded is not in the cache and is rejected as not loaded.
        String placementId = call.getString("placementId");
        
        if (placementId == null || placementId.isEmpty()) {
            call.reject("缺少placementId参数");
            return;
        }

        Log.d(TAG, "显示激励广告: " + placementId);

        getActivity().runOnUiThread(() -> {
            try {
                TURewardVideoAd rewardVideoAd = rewardedVideoAds.get(placementId);
                if (rewardVideoAd == null) {
                    call.reject("广告未加载");
                    return;
                }

                // An ad that is still loading, or whose load failed, is not ready and is rejected.
                // Resolving only means show was invoked; the outcome arrives as onRewardedAdShown,
                // onRewardedAdShowFailed, onRewardedAdRewarded or onRewardedAdClosed.
                if (rewardVideoAd.isAdReady()) {
                    rewardVideoAd.show(getActivity());
                    
                    JSObject result = new JSObject();
                    result.put("success", true);
                    call.resolve(result);
                } else {
                    call.reject("广告未准备就绪");
                }
            } catch (Exception e) {
                Log.e(TAG, "显示激励广告失败: " + e.getMessage(), e);
                call.reject("显示激励广告失败: " + e.getMessage());
            }
        });
    }

    @PluginMethod
    public void isRewardedAdReady(PluginCall call) {
        String placementId = call.getString("placementId");
        
        if (placementId == null || placementId.isEmpty()) {
            call.reject("缺少placementId参数");
            return;
        }

        // Read directly on the call's thread without moving to the UI thread. An unknown placement
        // resolves with isReady false rather than rejecting.
        TURewardVideoAd rewardVideoAd = rewardedVideoAds.get(placementId);
        boolean isReady = rewardVideoAd != null && rewardVideoAd.isAdReady();
        
        JSObject result = new JSObject();
        result.put("isReady", isReady);
        call.resolve(result);
    }

    // ========== 插屏广告 ==========

    @PluginMethod
    public void loadInterstitialAd(PluginCall call) {
        if (!isSDKInitialized) {
            call.reject("SDK未初始化");
            return;
        }

        String placementId = call.getString("placementId");
        if (placementId == null || placementId.isEmpty()) {
            call.reject("缺少placementId参数");
            return;
        }

        Log.d(TAG, "加载插屏广告: " + placementId);

        getActivity().runOnUiThread(() -> {
            try {
                // Reused per placement as in the rewarded path. The load outcome comes back as
                // onInterstitialAdLoaded or onInterstitialAdLoadFailed.
                TUInterstitial interstitialAd = interstitialAds.get(placementId);
                if (interstitialAd == null) {
                    interstitialAd = new TUInterstitial(getContext(), placementId);
                    interstitialAds.put(placementId, interstitialAd);
                    
                    setupInterstitialAdListener(interstitialAd, placementId);
                }

                interstitialAd.load();

                JSObject result = new JSObject();
                result.put("success", true);
                call.resolve(result);

            } catch (Exception e) {
                Log.e(TAG, "加载插屏广告失败: " + e.getMessage(), e);
                call.reject("加载插屏广告失败: " + e.getMessage());
            }
        });
    }

    @PluginMethod
    public void showInterstitialAd(PluginCall call) {
        // Same checks as showRewardedAd: no initialization check, and a rejection for a placement
        // that was never loaded or an ad that is not ready.
        String placementId = call.getString("placementId");
        
        if (placementId == null || placementId.isEmpty()) {
            call.reject("缺少placementId参数");
            return;
        }

        Log.d(TAG, "显示插屏广告: " + placementId);

        getActivity().runOnUiThread(() -> {
            try {
                TUInterstitial interstitialAd = interstitialAds.get(placementId);
                if (interstitialAd == null) {
                    call.reject("广告未加载");
                    return;
                }

                if (interstitialAd.isAdReady()) {
                    interstitialAd.show(getActivity());
                    
                    JSObject result = new JSObject();
                    result.put("success", true);
                    call.resolve(result);
                } else {
                    call.reject("广告未准备就绪");
                }
            } catch (Exception e) {
                Log.e(TAG, "显示插屏广告失败: " + e.getMessage(), e);
                call.reject("显示插屏广告失败: " + e.getMessage());
            }
        });
    }

    @PluginMethod
    public void isInterstitialAdReady(PluginCall call) {
        String placementId = call.getString("placementId");
        
        if (placementId == null || placementId.isEmpty()) {
            call.reject("缺少placementId参数");
            return;
        }

        // As with rewarded ads, an unknown placement gives isReady false.
        TUInterstitial interstitialAd = interstitialAds.get(placementId);
        boolean isReady = interstitialAd != null && interstitialAd.isAdReady();
        
        JSObject result = new JSObject();
        result.put("isReady", isReady);
        call.resolve(result);
    }

    // ========== 监听器设置 ==========

    private void setupRewardedAdListener(TURewardVideoAd rewardVideoAd, String placementId) {
        // Each callback captures placementId, so JavaScript can tell placements apart under the
        // shared event names.
        rewardVideoAd.setAdListener(new TURewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d(TAG, "激励广告加载成功: " + placementId);
                JSObject data = new JSObject();
                data.put("placementId", placementId);
                notifyListeners("onRewardedAdLoaded", data);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError errorInfo) {
                // Load failures send both the numeric code and the full error text. The
                // playback-failure event further down sends only the text.
                Log.e(TAG, "激励广告加载失败: " + placementId + ", error: " + errorInfo.getFullErrorInfo());
                JSObject data = new JSObject();
                data.put("placementId", placementId);
                data.put("errorCode", errorInfo.getCode());
                data.put("errorMessage", errorInfo.getFullErrorInfo());
                notifyListeners("onRewardedAdLoadFailed", data);
            }

            @Override
            public void onRewardedVideoAdPlayStart(TUAdInfo entity) {
                Log.d(TAG, "激励广告开始播放: " + placementId);
                JSObject data = new JSObject();
                data.put("placementId", placementId);
                if (entity != null) {
                    // The network firm id is sent as a string by concatenation. network, revenue
                    // and currency are added only when the SDK passes ad info, so listeners must
                    // handle them being absent.
                    data.put("network", entity.getNetworkFirmId() + "");
                    data.put("revenue", entity.getPublisherRevenue());
                    data.put("currency", entity.getCurrency());
                }
                notifyListeners("onRewardedAdShown", data);
            }

            // The end of playback is only logged; JavaScript receives no event for it.
            @Override
            public void onRewardedVideoAdPlayEnd(TUAdInfo entity) {
                Log.d(TAG, "激励广告播放结束: " + placementId);
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorInfo, TUAdInfo entity) {
                Log.e(TAG, "激励广告播放失败: " + placementId);
                JSObject data = new JSObject();
                data.put("placementId", placementId);
                data.put("errorMessage", errorInfo.getFullErrorInfo());
                notifyListeners("onRewardedAdShowFailed", data);
            }

            @Override
            public void onRewardedVideoAdClosed(TUAdInfo entity) {
                Log.d(TAG, "激励广告关闭: " + placementId);
                JSObject data = new JSObject();
                data.put("placementId", placementId);
                notifyListeners("onRewardedAdClosed", data);
            }

            @Override
            public void onRewardedVideoAdPlayClicked(TUAdInfo entity) {
                Log.d(TAG, "激励广告被点击: " + placementId);
                JSObject data = new JSObject();
                data.put("placementId", placementId);
                notifyListeners("onRewardedAdClicked", data);
            }

            // The reward event carries the same optional ad-info fields as onRewardedAdShown.
            @Override
            public void onReward(TUAdInfo entity) {
                Log.d(TAG, "激励广告奖励发放: " + placementId);
                JSObject data = new JSObject();
                data.put("placementId", placementId);
                if (entity != null) {
                    data.put("network", entity.getNetworkFirmId() + "");
                    data.put("revenue", entity.getPublisherRevenue());
                    data.put("currency", entity.getCurrency());
                }
                notifyListeners("onRewardedAdRewarded", data);
            }
        });
    }

    /**
     * Follows the rewarded listener's pattern, with interstitial event names and the same optional
     * ad-info fields on the shown event.
     */
    private void setupInterstitialAdListener(TUInterstitial interstitialAd, String placementId) {
        interstitialAd.setAdListener(new TUInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                Log.d(TAG, "插屏广告加载成功: " + placementId);
                JSObject data = new JSObject();
                data.put("placementId", placementId);
                notifyListeners("onInterstitialAdLoaded", data);
            }

            @Override
            public void onInterstitialAdLoadFail(AdError errorInfo) {
                Log.e(TAG, "插屏广告加载失败: " + placementId + ", error: " + errorInfo.getFullErrorInfo());
                JSObject data = new JSObject();
                data.put("placementId", placementId);
                data.put("errorCode", errorInfo.getCode());
                data.put("errorMessage", errorInfo.getFullErrorInfo());
                notifyListeners("onInterstitialAdLoadFailed", data);
            }

            @Override
            public void onInterstitialAdShow(TUAdInfo entity) {
                Log.d(TAG, "插屏广告显示: " + placementId);
                JSObject data = new JSObject();
                data.put("placementId", placementId);
                if (entity != null) {
                    data.put("network", entity.getNetworkFirmId() + "");
                    data.put("revenue", entity.getPublisherRevenue());
                    data.put("currency", entity.getCurrency());
                }
                notifyListeners("onInterstitialAdShown", data);
            }

            @Override
            public void onInterstitialAdClose(TUAdInfo entity) {
                Log.d(TAG, "插屏广告关闭: " + placementId);
                JSObject data = new JSObject();
                data.put("placementId", placementId);
                notifyListeners("onInterstitialAdClosed", data);
            }

            // Video start, video end and video error are only logged; none of them sends an event
            // to JavaScript.
            @Override
            public void onInterstitialAdVideoStart(TUAdInfo entity) {
                Log.d(TAG, "插屏视频广告开始: " + placementId);
            }

            @Override
            public void onInterstitialAdVideoEnd(TUAdInfo entity) {
                Log.d(TAG, "插屏视频广告结束: " + placementId);
            }

            @Override
            public void onInterstitialAdVideoError(AdError errorInfo) {
                Log.e(TAG, "插屏视频广告错误: " + placementId);
            }

            @Override
            public void onInterstitialAdClicked(TUAdInfo entity) {
                Log.d(TAG, "插屏广告被点击: " + placementId);
                JSObject data = new JSObject();
                data.put("placementId", placementId);
                notifyListeners("onInterstitialAdClicked", data);
            }
        });
    }
}
