/*
 * Opens the app from its launcher entry under Robolectric and prints which activity ends up
 * showing. It follows each activity a screen starts, advancing the main looper in 100 ms steps.
 * For the main screen it also prints whether the splash overlay is up, the URL the WebView loaded
 * and the names of the registered plugins.
 */
package com.lanmetra.rpg.scecce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.TreeSet;

/** The start (README): opens the app as a launcher does and prints what is showing. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestHost.installWebView();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = launch(intent);
        // The main looper runs through the carousel until the splash opens the next activity.
        for (int ms = 0; !(shown instanceof MainActivity) && ms < 10000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null) shown = launch(next);
        }
        System.out.println("showing: " + shown.getClass().getName());
        if (shown instanceof MainActivity) {
            Bridge bridge = ((MainActivity) shown).getBridge();
            // The bridge's plugin map is private, so reflection reads it, and a TreeSet prints the
            // names sorted.
            Field plugins = Bridge.class.getDeclaredField("plugins");
            plugins.setAccessible(true);
            System.out.println("overlay up: " + (BridgeClient.overlay(shown) != null));
            System.out.println("url: " + shadowOf(bridge.getWebView()).getLastLoadedUrl());
            System.out.println("plugins: " + new TreeSet<>(((Map<String, ?>) plugins.get(bridge)).keySet()));
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        // Resolves the intent to the activity the manifest declares for it, so started intents and
        // the launcher intent are handled the same way.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        System.out.println("start: " + info.name);
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
    }
}
