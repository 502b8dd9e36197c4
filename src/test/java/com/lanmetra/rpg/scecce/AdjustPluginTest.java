/*
 * Drives AdjustPlugin through BridgeClient's bridge calls and checks what reaches the Adjust
 * class, whose static lists, adid and attribution the tests read and set directly. Each call is
 * posted the way Capacitor's JS would post it, and the reply is read back from the scripts the
 * WebView was given. Those statics outlive a test, so setUp empties the two lists before building
 * a fresh main screen, and tearDown clears adid and attribution.
 */
package com.lanmetra.rpg.scecce;

import static com.lanmetra.rpg.scecce.BridgeClient.options;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.getcapacitor.JSObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdjustPluginTest {
    private BridgeClient app;

    @Before
    public void setUp() {
        // The tracked lists are static, so without this the counts asserted below would include
        // events from earlier tests.
        Adjust.trackedEvents.clear();
        Adjust.trackedAdRevenues.clear();
        app = new BridgeClient();
    }

    @After
    public void tearDown() {
        // A test that sets these would otherwise leave an answer in place for later tests, which
        // expect null until they set one.
        Adjust.adid = null;
        Adjust.attribution = null;
    }

    @Test
    public void trackCallsReachTheSdkAndMissingFieldsAreRejected() throws Exception {
        assertTrue(app.reply(app.call("AdjustPlugin", "trackEvent", options("eventToken", "abc123"))).getBool("success"));
        String revenue = app.call("AdjustPlugin", "trackRevenueEvent",
                options("eventToken", "rev456", "revenue", 6.99, "currency", "USD"));
        assertTrue(app.reply(revenue).getBool("success"));
        String ad = app.call("AdjustPlugin", "trackAdEvent", options("type", "applovin_max_sdk", "revenue", 0.02,
                "currency", "EUR", "network", "pangle", "sourceId", "unit-1", "placeId", "place-1"));
        assertTrue(app.reply(ad).getBool("success"));

        // trackEvent and trackRevenueEvent both land in trackedEvents in call order, so index 0 is
        // abc123 and index 1 is the paid event. The ad call goes to trackedAdRevenues instead.
        assertEquals(2, Adjust.trackedEvents.size());
        assertEquals("abc123", Adjust.trackedEvents.get(0).eventToken);
        AdjustEvent paid = Adjust.trackedEvents.get(1);
        assertEquals("rev456 6.99 USD", paid.eventToken + " " + paid.revenue + " " + paid.currency);
        AdjustAdRevenue adRevenue = Adjust.trackedAdRevenues.get(0);
        // Shows how the ad call's options are mapped: type goes to source, network to
        // adRevenueNetwork, sourceId to adRevenueUnit and placeId to adRevenuePlacement.
        assertEquals("applovin_max_sdk 0.02 EUR pangle unit-1 place-1", adRevenue.source + " " + adRevenue.revenue + " "
                + adRevenue.currency + " " + adRevenue.adRevenueNetwork + " " + adRevenue.adRevenueUnit + " "
                + adRevenue.adRevenuePlacement);

        JSObject noCurrency = app.reply(app.call("AdjustPlugin", "trackRevenueEvent",
                options("eventToken", "rev456", "revenue", 1.0)));
        assertEquals("Currency is required", noCurrency.getJSObject("error").getString("message"));
        JSObject noToken = app.reply(app.call("AdjustPlugin", "trackEvent", options("eventToken", "")));
        // An empty eventToken is rejected in the same way as a missing one.
        assertEquals("Event token is required", noToken.getJSObject("error").getString("message"));
        JSObject noType = app.reply(app.call("AdjustPlugin", "trackAdEvent", options("revenue", 1.0, "currency", "USD")));
        assertEquals("type is required", noType.getJSObject("error").getString("message"));
        // The counts are the same as before the three rejected calls, so a rejected call tracks
        // nothing.
        assertEquals(2, Adjust.trackedEvents.size());
        assertEquals(1, Adjust.trackedAdRevenues.size());
    }

    @Test
    public void getAttributionSendsTheAttributionAndAdidAsWindowEvents() throws Exception {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "Organic";
        attribution.network = "Organic";
        Adjust.attribution = attribution;
        Adjust.adid = "adid-1";
        assertTrue(app.reply(app.call("AdjustPlugin", "getAttribution", new JSObject())).getBool("success"));

        // The attribution event arrives after the success reply, from work the main looper runs
        // later, so the test polls the recorded scripts until it appears.
        TestHost.waitFor(() -> attributionEvent() != null);
        String event = attributionEvent();
        // The detail JSON sits between "detail: " (8 characters, hence +8) and the last " }", so
        // cutting it out lets it be parsed back into a JSObject.
        JSObject detail = new JSObject(event.substring(event.indexOf("detail: ") + 8, event.lastIndexOf(" }")));
        assertEquals("Organic", detail.getString("trackerName"));
        assertEquals("adid-1", detail.getString("adid"));
    }

    @Test
    public void initializeAndSetAttributionCallbackResolve() throws Exception {
        assertTrue(app.reply(app.call("AdjustPlugin", "initialize", new JSObject())).getBool("success"));
        assertTrue(app.reply(app.call("AdjustPlugin", "setAttributionCallback", new JSObject())).getBool("success"));
    }

    @Test
    public void forceCookieSyncResolves200MsAfterTheCall() throws Exception {
        String callbackId = app.call("AdjustPlugin", "forceCookieSync", new JSObject());
        // settle(199) lets 199 ms pass after the call and no reply exists yet. One more
        // millisecond brings the reply, which pins the delay at exactly 200 ms.
        app.settle(199);
        assertNull(app.reply(callbackId));
        app.settle(1);
        assertTrue(app.reply(callbackId).getBool("success"));
    }

    /**
     * Returns the first recorded script that mentions the 'adjustAttribution' event name, or null
     * while none has been evaluated.
     */
    private static String attributionEvent() {
        for (String script : TestHost.RecordingWebView.scripts) {
            if (script.contains("'adjustAttribution'")) return script;
        }
        return null;
    }
}
