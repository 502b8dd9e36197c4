/*
 * Launch activity that plays the asset carousel full screen and then opens MainActivity. onCreate
 * loads up to three images into the layout's flipper and schedules gotoMain: immediately with
 * none, after 1.5 s with one, and after loaded × 1.5 s, capped at 5 s, with two or three. All
 * delays go through one handler whose queue is cleared in onDestroy.
 */
package com.lanmetra.rpg.scecce;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends Activity {
    private static final String ASSETS_DIR = "carousel"; // 放 loading_1.webp/2/3
    private static final long INTERVAL_MS = 1500L;       // 切换间隔
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ViewFlipper viewFlipper;
    /**
     * Posted rather than run directly, so flipping starts after onCreate returns.
     */
    private final Runnable startFlipRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewFlipper != null && viewFlipper.getChildCount() > 1) {
                viewFlipper.startFlipping();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The no-title request above must come before setContentView, which is why the window
        // setup runs first.
        setContentView(R.layout.activity_splash);
        viewFlipper = findViewById(R.id.splash_flipper);
        viewFlipper.setFlipInterval((int) INTERVAL_MS);

        // 逐个加载 assets/carousel/loading_{1,2,3}.webp
        int loaded = 0;
        // Each name is tried on its own. A missing or undecodable image is skipped, so loaded
        // counts only the views actually added.
        for (String n : new String[]{"loading_1", "loading_2", "loading_3"}) {
            Bitmap bmp = tryDecodeFromAssets(n + ".webp");
            if (bmp != null) {
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setImageBitmap(bmp);
                viewFlipper.addView(iv, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                loaded++;
            }
        }

        // 没有可播放图就直接进主界面
        if (loaded == 0) {
            gotoMain();
            return;
        }

        // Example: three images give min(3 × 1500, 5000) = 4500 ms and two give 3000 ms, so with
        // at most three images the 5 s cap is never reached.
        if (viewFlipper.getChildCount() > 1) {
            // 延迟开启轮播
            handler.post(startFlipRunnable);
            // 每张 1.5s，最多 5s 后自动进主界面
            handler.postDelayed(this::gotoMain, Math.min(loaded * INTERVAL_MS, 5000L));
        } else {
            // 只有一张图，显示1.5秒再进入主界面
            handler.postDelayed(this::gotoMain, INTERVAL_MS);
        }
    }

    private void gotoMain() {
        // Stops a second navigation if a pending post runs after the activity has already started
        // finishing.
        if (isFinishing()) return;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        // Called right after finish so the switch to MainActivity cross-fades instead of using the
        // default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending flip start and navigation posts so neither runs on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    // ---- 工具函数 ----

    // 从 assets 读取图片（字符串如 "loading_1.webp"）
    private Bitmap tryDecodeFromAssets(String nameWithExt) {
        // Returns null both when the asset cannot be opened and when decodeStream cannot decode
        // it; callers treat the two cases the same.
        try (InputStream in = getAssets().open(ASSETS_DIR + "/" + nameWithExt)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException ignored) {
            return null;
        }
    }
}
