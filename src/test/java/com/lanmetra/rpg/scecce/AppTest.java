/*
 * Checks the app's screens under Robolectric: the launcher entry, the splash carousel and its
 * hand-off to MainActivity, and the main screen's bridge, WebView, system-bar padding and splash
 * overlay. Timing is driven by moving the main looper's clock to exact offsets from a recorded
 * start. That lets each test assert both the last moment before an event and the moment it
 * happens.
 */
package com.lanmetra.rpg.scecce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.JSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void launcherOpensSplashWhichFlipsThenOpensMain() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.lanmetra.rpg.scecce");
        // Resolving the launcher intent against the package's manifest shows which activity a
        // launcher would open.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        assertEquals(SplashActivity.class.getName(), launcher);

        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ViewFlipper flipper = splash.findViewById(R.id.splash_flipper);
        assertEquals(3, flipper.getChildCount());
        // Flipping starts only after the work posted to the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flipper.isFlipping());

        // Advances the clock until 4499 ms have passed since start, however long setup took; if
        // setup used 120 ms, this idles 4379 ms. Nothing has started by then, and one more
        // millisecond starts MainActivity, so the splash hands off at exactly 4500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 4499 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenBuildsTheBridgeWithThePluginsUnderTheOverlay() throws Exception {
        BridgeClient app = new BridgeClient();
        for (String plugin : new String[] {"Boot", "AdjustPlugin", "TopOnPlugin"}) {
            assertNotNull(plugin, app.activity.getBridge().getPlugin(plugin));
        }
        WebView webView = app.activity.getBridge().getWebView();
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());
        // The overlay's first child is a ViewFlipper with three pages, the same count as the
        // splash screen.
        assertEquals(3, ((ViewFlipper) ((ViewGroup) app.overlay()).getChildAt(0)).getChildCount());

        // On SDK 35 the decor view is padded for the system bars.
        View decor = app.activity.getWindow().getDecorView();
        ViewCompat.dispatchApplyWindowInsets(decor, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 40, 0, 60)).build());
        assertEquals(40, decor.getPaddingTop());
        assertEquals(60, decor.getPaddingBottom());
    }

    @Test
    public void overlayIsGoneEightSecondsAfterStart() throws Exception {
        BridgeClient app = new BridgeClient();
        // Brings the clock to 7999 ms after the main screen was built, one millisecond before the
        // 8-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.startedAt + 7999 - SystemClock.uptimeMillis()));
        assertNotNull(app.overlay());
        // Moving on 300 ms takes the clock to 8299 ms after start, past the 8-second mark, and the
        // overlay is gone by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(app.overlay());
    }

    @Test
    public void aRecreatedMainScreenGetsItsOwnOverlayForItsOwnEightSeconds() throws Exception {
        BridgeClient app = new BridgeClient();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        long recreatedAt = SystemClock.uptimeMillis();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once the second main screen is set up, the first screen's decor view no longer shows an
        // overlay.
        assertNull(app.overlay());
        assertNotNull(BridgeClient.overlay(again));
        // The first screen's timeout does not take down the new overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.startedAt + 8300 - SystemClock.uptimeMillis()));
        assertNotNull(BridgeClient.overlay(again));
        // The new screen was built about 4000 ms after the first one. Its own 8-second timeout
        // therefore falls near 12000 ms after the first start, and its overlay is gone only by
        // recreatedAt + 8300.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(recreatedAt + 8300 - SystemClock.uptimeMillis()));
        assertNull(BridgeClient.overlay(again));
    }

    @Test
    public void bootNotifyReadyResolvesAndRemovesTheOverlay() throws Exception {
        BridgeClient app = new BridgeClient();
        assertNotNull(app.overlay());
        // notifyReady takes no options, and both its reply and the overlay's removal happen within
        // the call's settle.
        String callbackId = app.call("Boot", "notifyReady", new JSObject());
        assertTrue(app.reply(callbackId).getBool("success"));
        assertNull(app.overlay());
    }
}
