package com.lanmetra.rpg.scecce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts MainActivity and talks to its bridge as Capacitor's JS does. */
final class BridgeClient {
    final MainActivity activity;
    final long startedAt;
    private int lastCallbackId;

    BridgeClient() {
        TestHost.installWebView();
        // The overlay lives in statics: drop one that an earlier test left.
        OverlaySplashController.dismissNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        startedAt = SystemClock.uptimeMillis();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A call's options from alternating keys and values. */
    static JSObject options(Object... keysAndValues) throws Exception {
        JSObject options = new JSObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            options.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return options;
    }

    /** Posts a call to the bridge's message handler and returns its callbackId once it has run. */
    String call(String pluginId, String methodName, JSObject options) throws Exception {
        String callbackId = String.valueOf(++lastCallbackId);
        JSObject message = new JSObject();
        message.put("type", "message");
        message.put("callbackId", callbackId);
        message.put("pluginId", pluginId);
        message.put("methodName", methodName);
        message.put("options", options);
        MessageHandler handler = (MessageHandler) shadowOf(activity.getBridge().getWebView())
                .getJavascriptInterface("androidBridge");
        handler.postMessage(message.toString());
        settle(0);
        return callbackId;
    }

    /** Lets the plugin thread finish, then runs the main looper for ms more. */
    void settle(long ms) throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            activity.getBridge().execute(done::countDown);
            done.await(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 0 : ms));
        }
    }

    /** The fromNative replies to a callbackId, events to a listener included, in order. */
    List<JSObject> replies(String callbackId) throws Exception {
        List<JSObject> replies = new ArrayList<>();
        for (String script : TestHost.RecordingWebView.scripts) {
            if (!script.startsWith("window.Capacitor.fromNative(")) continue;
            JSObject reply = new JSObject(script.substring(28, script.length() - 1));
            if (callbackId.equals(reply.getString("callbackId"))) replies.add(reply);
        }
        return replies;
    }

    JSObject reply(String callbackId) throws Exception {
        List<JSObject> replies = replies(callbackId);
        return replies.isEmpty() ? null : replies.get(0);
    }

    View overlay() {
        return overlay(activity);
    }

    /** The overlay on an activity's decor view, or null. */
    static View overlay(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View top = decor.getChildAt(decor.getChildCount() - 1);
        return top instanceof FrameLayout && ((FrameLayout) top).getChildAt(0) instanceof ViewFlipper ? top : null;
    }
}
