/*
 * Sets up the Capacitor host activity: it registers three native plugins, lets the bridge be
 * created, then adjusts the bridge's WebView settings, the window insets and a splash overlay.
 * Each step after the bridge exists has its own try/catch, so a failure is only logged and the
 * later steps still run.
 */
package com.lanmetra.rpg.scecce;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins are registered before super.onCreate, because the Capacitor bridge is built
        // there and picks up the plugin classes registered so far.
        registerPlugin(AdjustPlugin.class);
        registerPlugin(BootPlugin.class);
        registerPlugin(TopOnPlugin.class);
        super.onCreate(savedInstanceState);
        // Enable WebView Payment Request API if available

        try {
            // This can only run after super.onCreate, since the bridge and its WebView do not
            // exist until then.
            WebSettings s = getBridge().getWebView().getSettings();
            // 确保 JavaScript 可用于 Payment Request API
            s.setJavaScriptEnabled(true);

            // 检查并启用 Payment Request API 支持
            if (WebViewFeature.isFeatureSupported(WebViewFeature.PAYMENT_REQUEST)) {
                // Reached only when the installed WebView reports the feature; otherwise a warning
                // is logged and the setting stays unchanged.
                WebSettingsCompat.setPaymentRequestEnabled(s, true);
                Log.d("MainActivity", "Payment Request API enabled for WebView");
            } else {
                Log.w("MainActivity", "PAYMENT_REQUEST feature not supported by current WebView");
            }
        } catch (Exception e) {
            Log.w("MainActivity", "Enable PaymentRequest failed: " + e.getMessage());
        }

        // 防止全面屏导航栏覆盖 WebView 底部导航 只在 Android 15+ 执行
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                View decorView = getWindow().getDecorView();
                // Pads the decor view by the system bar insets and passes the insets on. For
                // example, a 48px bottom bar gives 48px of bottom padding.
                ViewCompat.setOnApplyWindowInsetsListener(decorView, (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return insets;
                });
                Log.d("MainActivity", "WindowInsets已应用 (Android 15+)");
            } catch (Exception e) {
                Log.w("MainActivity", "WindowInsets设置失败: " + e.getMessage());
            }
        } else {
            Log.d("MainActivity", "Android 14及以下版本，跳过WindowInsets处理");
        }

        // 安装原生遮罩
        try {
            // Runs last, and a failure here is only logged.
            OverlaySplashController.install(this);
        } catch (Exception e) {
            Log.w("MainActivity", "安装遮罩失败: " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
