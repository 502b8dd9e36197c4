/*
 * Drives TopOnPlugin through the bridge, covering the initialization rules and then rewarded and
 * interstitial ads from load to close. Listeners are registered with addListener before the ad
 * calls. Each listener's callbackId then receives the event replies, which event() reads back.
 * initialize() has to succeed before any load call works.
 */
package com.lanmetra.rpg.scecce;

import static com.lanmetra.rpg.scecce.BridgeClient.options;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.JSObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopOnPluginTest {
    private BridgeClient app;

    @Before
    public void setUp() {
        app = new BridgeClient();
    }

    @Test
    public void initializeNeedsAppIdAndAppKeyAndComesBeforeLoads() throws Exception {
        // Loading before initialize fails with the not-initialized error. An initialize call
        // missing appId or appKey fails and names the missing key.
        assertEquals("SDK未初始化", error(app.call("TopOnPlugin", "loadRewardedAd", options("placementId", "r1"))));
        assertEquals("缺少appKey参数", error(app.call("TopOnPlugin", "initialize", options("appId", "a1"))));
        assertEquals("缺少appId参数", error(app.call("TopOnPlugin", "initialize", options("appKey", "k1"))));
        initialize();
    }

    @Test
    public void rewardedAdLoadsShowsRewardsAndCloses() throws Exception {
        // Listeners are added before the load and show calls, so the events those calls fire have
        // somewhere to go.
        initialize();
        String loaded = listen("onRewardedAdLoaded");
        String shown = listen("onRewardedAdShown");
        String rewarded = listen("onRewardedAdRewarded");
        String closed = listen("onRewardedAdClosed");
        // Showing an ad before any load fails with the not-loaded error.
        assertEquals("广告未加载", error(app.call("TopOnPlugin", "showRewardedAd", options("placementId", "r1"))));

        assertTrue(app.reply(app.call("TopOnPlugin", "loadRewardedAd", options("placementId", "r1"))).getBool("success"));
        assertEquals("r1", event(loaded).getString("placementId"));
        assertTrue(data(app.call("TopOnPlugin", "isRewardedAdReady", options("placementId", "r1"))).getBool("isReady"));

        // One show call fires the shown, rewarded and closed events in turn within its settle, so
        // all three can be read right after it.
        assertTrue(app.reply(app.call("TopOnPlugin", "showRewardedAd", options("placementId", "r1"))).getBool("success"));
        assertEquals("r1", event(shown).getString("placementId"));
        JSObject reward = event(rewarded);
        // The reward reports network "0", revenue 0.0 and currency USD.
        assertEquals("0 0.0 USD", reward.getString("network") + " " + reward.getDouble("revenue") + " "
                + reward.getString("currency"));
        assertEquals("r1", event(closed).getString("placementId"));
        // Once closed, the ad is used up and no longer ready.
        assertFalse(data(app.call("TopOnPlugin", "isRewardedAdReady", options("placementId", "r1"))).getBool("isReady"));
    }

    @Test
    public void interstitialAdLoadsShowsOnceAndCloses() throws Exception {
        initialize();
        String loaded = listen("onInterstitialAdLoaded");
        String shown = listen("onInterstitialAdShown");
        String closed = listen("onInterstitialAdClosed");

        app.call("TopOnPlugin", "loadInterstitialAd", options("placementId", "i1"));
        assertEquals("i1", event(loaded).getString("placementId"));
        assertTrue(data(app.call("TopOnPlugin", "isInterstitialAdReady", options("placementId", "i1"))).getBool("isReady"));
        assertTrue(app.reply(app.call("TopOnPlugin", "showInterstitialAd", options("placementId", "i1"))).getBool("success"));
        assertEquals("i1", event(shown).getString("placementId"));
        assertEquals("i1", event(closed).getString("placementId"));
        // A second show fails as not ready, so an interstitial shows only once per load.
        assertEquals("广告未准备就绪", error(app.call("TopOnPlugin", "showInterstitialAd", options("placementId", "i1"))));
    }

    private void initialize() throws Exception {
        assertTrue(data(app.call("TopOnPlugin", "initialize", options("appId", "a1", "appKey", "k1"))).getBool("success"));
    }

    /** Adds a JS listener as Capacitor's JS does; returns the callbackId its events come to. */
    private String listen(String eventName) throws Exception {
        return app.call("TopOnPlugin", "addListener", options("eventName", eventName));
    }

    /**
     * Takes the first event sent to the listener's callbackId and ignores any later events for the
     * same listener.
     */
    private JSObject event(String listener) throws Exception {
        return app.replies(listener).get(0).getJSObject("data");
    }

    private JSObject data(String callbackId) throws Exception {
        return app.reply(callbackId).getJSObject("data");
    }

    /**
     * Assumes the reply exists and is an error; a missing reply ends the test with an exception.
     */
    private String error(String callbackId) throws Exception {
        return app.reply(callbackId).getJSObject("error").getString("message");
    }
}
