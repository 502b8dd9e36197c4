/*
 * Covers an activity's window with a black full-screen layer showing a carousel of up to three
 * images from the carousel assets folder, and takes it down on request or after a fixed delay.
 * install builds the layer, adds it to the decor view and posts a timeout; dismissNow, called from
 * outside or by that timeout, fades the layer out over 250 ms and detaches it 260 ms later. All
 * state is static and shared, so one overlay, one flipper and one weak activity reference exist at
 * a time, and dismissal runs through a single main-looper handler.
 */
package com.lanmetra.rpg.scecce;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public final class OverlaySplashController {
    /**
     * Posted by install. A later install that builds a new overlay restarts the 8 s count.
     */
    private static final long TIMEOUT_MS = 8000L;
    private static final long INTERVAL_MS = 1500L;
    private static final String ASSETS_DIR = "carousel"; // loading_1.webp/2/3

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so this static field does not keep a finished activity reachable; dismissNow reads it
     * to find the decor view to remove the layer from.
     */
    private static WeakReference<Activity> activityRef;

    private static FrameLayout overlayRoot;
    private static ViewFlipper flipper;
    /**
     * A single shared instance, so handler.removeCallbacks in install can find and cancel an
     * earlier pending post.
     */
    private static final Runnable timeout = new Runnable() {
        @Override public void run() { dismissNow(); }
    };

    private OverlaySplashController() {}

    public static void install(Activity activity) {
        // ❗️绝不主动隐藏 WebView
        activityRef = new WeakReference<>(activity);
        // The activity reference is updated first. A repeat call on the same activity while its
        // overlay exists then returns without building views or posting another timeout. An
        // overlay left on an earlier activity is taken off it, and a new one is built here.
        if (overlayRoot != null) {
            if (overlayRoot.getContext() == activity) return;
            if (overlayRoot.getParent() != null) ((ViewGroup) overlayRoot.getParent()).removeView(overlayRoot);
        }

        // 1) 黑色全屏层
        overlayRoot = new FrameLayout(activity);
        overlayRoot.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        overlayRoot.setBackgroundColor(Color.BLACK);

        // 2) 轮播容器
        flipper = new ViewFlipper(activity);
        flipper.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        // Auto-start is off so flipping begins only after the images are added, and only if more
        // than one loaded.
        flipper.setAutoStart(false);
        flipper.setFlipInterval((int) INTERVAL_MS);
        flipper.setInAnimation(activity, android.R.anim.fade_in);
        flipper.setOutAnimation(activity, android.R.anim.fade_out);

        // Missing or undecodable assets are skipped, so the flipper holds zero to three images;
        // with zero the overlay is a plain black screen.
        addImageIfPresent(activity, flipper, "loading_1.webp");
        addImageIfPresent(activity, flipper, "loading_2.webp");
        addImageIfPresent(activity, flipper, "loading_3.webp");

        overlayRoot.addView(flipper);

        // The layer is added as the decor's last child, so it draws above the activity's content
        // without changing any existing view.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // 盖在最上层，但仍在 WebView 之上；取消时再移除
        decor.addView(overlayRoot);

        // With a single image there is nothing to flip to, so that view just stays shown.
        if (flipper.getChildCount() > 1) flipper.startFlipping();

        // 兜底超时自动撤下遮罩（绝不 hide WebView）
        // An earlier overlay's timeout is dropped first, so it cannot take down this one.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    /** 外部调用：淡出并移除遮罩，且不影响 WebView 状态 */
    public static void dismissNow() {
        // Posting to the main-looper handler lets callers on any thread use this. The null check
        // inside turns a late call, such as the timeout firing after a manual dismiss, into a
        // no-op once the fields are cleared.
        handler.post(new Runnable() {
            @Override public void run() {
                if (overlayRoot == null) return;
                try { if (flipper != null) flipper.stopFlipping(); } catch (Throwable ignore) {}

                AlphaAnimation fade = new AlphaAnimation(1f, 0f);
                fade.setDuration(250);
                // Fill-after keeps the layer fully transparent during the short gap before
                // removal, so it does not flash back at full opacity.
                fade.setFillAfter(true);
                overlayRoot.startAnimation(fade);

                // 260 ms is just past the 250 ms fade, so the layer is detached after the
                // animation ends.
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        try {
                            Activity a = activityRef != null ? activityRef.get() : null;
                            ViewGroup decor = a != null ? (ViewGroup) a.getWindow().getDecorView() : null;
                            // The parent check skips removal if the layer is already detached or
                            // sits in another window.
                            if (decor != null && overlayRoot.getParent() == decor) {
                                decor.removeView(overlayRoot);
                            }
                        } catch (Throwable ignore) {}
                        // Clearing both fields lets the next install build a fresh overlay and
                        // makes later dismissNow calls return early.
                        overlayRoot = null;
                        flipper = null;
                    }
                }, 260);
            }
        });
    }

    /**
     * Adds a full-size, center-cropped page. An asset that fails to open (IOException) or that
     * BitmapFactory cannot decode (null) adds nothing.
     */
    private static void addImageIfPresent(Activity a, ViewFlipper f, String name) {
        try (InputStream in = a.getAssets().open(ASSETS_DIR + "/" + name)) {
            Bitmap bm = BitmapFactory.decodeStream(in);
            if (bm != null) {
                ImageView iv = new ImageView(a);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setImageBitmap(bm);
                f.addView(iv, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));
            }
        } catch (IOException ignore) {}
    }
}
