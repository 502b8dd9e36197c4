/*
 * Bridges calls from the web layer to the Adjust SDK through Capacitor. Each plugin method reads
 * arguments from the PluginCall and checks the required ones. It then forwards them to Adjust and
 * resolves, or rejects with the exception message. getAttribution starts one shared Timer: one
 * task polls attribution every second and pushes it into the WebView as a window event through
 * notifyAttributionChange, and a second task calls sendFirstPackages up to ten times. The timer
 * and the call counter are the only state the methods share, and timer work is posted to the main
 * looper rather than run on the timer thread.
 */
package com.lanmetra.rpg.scecce;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Timer;
import java.util.TimerTask;

@CapacitorPlugin(name = "AdjustPlugin")
public class AdjustPlugin extends Plugin {

    private static final String TAG = "AdjustPlugin";

    /**
     * Created by getAttribution and replaced on each call; the previous timer is cancelled first,
     * so two polling loops are not left running side by side.
     */
    private Timer attributionTimer;
    /**
     * Lives as long as the plugin and is never reset, so the ten-call limit counts across every
     * getAttribution call together; only the timer task reads and writes it.
     */
    private int sendPackagesCount = 0; // 前10次调用 sendFirstPackages 的计数器

    @Override
    public void load() {
        Log.d(TAG, "AdjustPlugin 加载完成");
    }

    /**
     * Reports revenue for one ad. type is passed to the AdjustAdRevenue constructor, and network,
     * sourceId and placeId set the network, unit and placement only when they are non-empty, so
     * blank optional fields are left unset.
     */
    @PluginMethod
    public void trackAdEvent(PluginCall call){
        try {
            String type = call.getString("type");
            Double revenue = call.getDouble("revenue");
            String currency = call.getString("currency");
            String network = call.getString("network");
            String sourceId = call.getString("sourceId");
            String placeId = call.getString("placeId");

            // 验证必需参数
            if (type == null || type.isEmpty()) {
                call.reject("type is required");
                return;
            }
            // The first failing check wins: a call that lacks both revenue and currency is
            // rejected with "Revenue is required" only.
            if (revenue == null) {
                call.reject("Revenue is required");
                return;
            }
            if (currency == null || currency.isEmpty()) {
                call.reject("Currency is required");
                return;
            }

            Log.d(TAG, "trackAdEvent: type=" + type + ", revenue=" + revenue + ", currency=" + currency);

            AdjustAdRevenue adRevenue = new AdjustAdRevenue(type);
            // Only null is rejected above, so a revenue of 0 passes validation and is sent as is.
            adRevenue.setRevenue(revenue, currency);

            if (network != null && !network.isEmpty()) {
                adRevenue.setAdRevenueNetwork(network);
            }
            if (sourceId != null && !sourceId.isEmpty()) {
                adRevenue.setAdRevenueUnit(sourceId);
            }
            if (placeId != null && !placeId.isEmpty()) {
                adRevenue.setAdRevenuePlacement(placeId);
            }
            Adjust.trackAdRevenue(adRevenue);
            // Resolves with no data, meaning only that the calls above returned without throwing.
            call.resolve();

        } catch (Exception e) {
            Log.e(TAG, "trackAdEvent: " + e.getMessage());
            call.reject("trackAdEvent: " + e.getMessage());
        }
    }

    /**
     * Flushes the WebView cookie store, then waits a fixed 200 ms on the main thread before
     * resolving, so JS awaiting this call goes on only after that pause; the delay is a timer, not
     * a signal from flush.
     */
    @PluginMethod
    public void forceCookieSync(PluginCall call) {
        try {
            Log.d(TAG, "开始强制同步WebView Cookie");

            // 刷新WebView的Cookie管理器
            CookieManager.getInstance().flush();
            Log.d(TAG, "使用新API同步Cookie (Android 5.0+)");

            // 延迟一段时间，确保Cookie同步完成
            // 使用主线程Handler来延迟resolve
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Log.d(TAG, "WebView Cookie同步完成");
                call.resolve();
            }, 200);

        } catch (Exception e) {
            Log.e(TAG, "强制同步Cookie失败: " + e.getMessage());
            call.reject("强制同步Cookie失败: " + e.getMessage());
        }
    }

    /**
     * Does no setup itself: it reads the ADID only to log it, with a placeholder when Adjust
     * returns null, and then resolves. It rejects only if reading the ADID throws.
     */
    @PluginMethod
    public void initialize(PluginCall call) {
        try {
            String adid = Adjust.getAdid();
            Log.d(TAG, "Adjust SDK 已在 Application 中初始化，ADID: " + (adid != null ? adid : "暂未获取"));
            call.resolve();
        } catch (Exception e) {
            Log.e(TAG, "检查 Adjust SDK 状态失败: " + e.getMessage());
            call.reject("检查 Adjust SDK 状态失败: " + e.getMessage());
        }
    }

    /**
     * Resolves at once, and results arrive later as adjustAttribution window events, not through
     * this call. Timeline: attribution is read at 0 s, 1 s, 2 s and so on. sendFirstPackages runs
     * at 30 s, 60 s and so on up to 300 s, taking the counter from 1 to 10. The run at 330 s sees
     * 10 and cancels both tasks and the timer.
     */
    @PluginMethod
    public void getAttribution(PluginCall call) {
        try {
            Log.d(TAG, "启动归因信息定时轮询");

            if (attributionTimer != null) {
                attributionTimer.cancel();
            }
            attributionTimer = new Timer();

            // TimerTask bodies run on the Timer's own thread, so the attribution read and the
            // WebView dispatch are handed to the main looper. The event is sent every second
            // whether or not the attribution changed.
            final TimerTask getAttributionTask = new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        notifyAttributionChange(Adjust.getAttribution());
                    });
                }
            };

            final TimerTask sendFirstPackagesTask = new TimerTask() {
                @Override
                public void run() {
                    // 次数限制检查
                    if (sendPackagesCount >= 10) {
                        Log.d(TAG, "sendFirstPackages 已达到10次限制，停止所有定时任务。");
                        // Cancelling the Timer from inside one of its own tasks stops all of its
                        // pending runs; the task cancels beside it keep either task from running
                        // again.
                        getAttributionTask.cancel(); // 停止获取归因信息的轮询
                        this.cancel(); // 停止自己
                        attributionTimer.cancel(); // 取消 Timer
                        return;
                    }
                    // Only the Adjust call is posted; the counter is raised here on the timer
                    // thread, before the posted call has run.
                    new Handler(Looper.getMainLooper()).post(Adjust::sendFirstPackages);
                    sendPackagesCount++;
                    Log.d(TAG, "已调用 sendFirstPackages (" + sendPackagesCount + "/10)");
                }
            };

            attributionTimer.schedule(getAttributionTask, 0, 1000);
            // 第一次调用 sendFirstPackages 延迟30秒
            attributionTimer.schedule(sendFirstPackagesTask, 30000, 30000);

            call.resolve();
        } catch (Exception e) {
            Log.e(TAG, "启动归因轮询失败: " + e.getMessage());
            call.reject("启动归因轮询失败: " + e.getMessage());
        }
    }

    /**
     * Sends a plain Adjust event identified by its token, with no revenue or extra parameters
     * attached.
     */
    @PluginMethod
    public void trackEvent(PluginCall call) {
        try {
            String eventToken = call.getString("eventToken");
            if (eventToken == null || eventToken.isEmpty()) {
                call.reject("Event token is required");
                return;
            }
            Log.d(TAG, "跟踪事件: " + eventToken);
            AdjustEvent event = new AdjustEvent(eventToken);
            Adjust.trackEvent(event);
            Log.d(TAG, "事件跟踪成功");
            call.resolve();
        } catch (Exception e) {
            Log.e(TAG, "事件跟踪失败: " + e.getMessage());
            call.reject("事件跟踪失败: " + e.getMessage());
        }
    }

    /**
     * Uses the same validation order as trackAdEvent, then attaches the amount and currency to an
     * ordinary event rather than to ad revenue.
     */
    @PluginMethod
    public void trackRevenueEvent(PluginCall call) {
        try {
            String eventToken = call.getString("eventToken");
            Double revenue = call.getDouble("revenue");
            String currency = call.getString("currency");
            if (eventToken == null || eventToken.isEmpty()) {
                call.reject("Event token is required");
                return;
            }
            if (revenue == null) {
                call.reject("Revenue is required");
                return;
            }
            if (currency == null || currency.isEmpty()) {
                call.reject("Currency is required");
                return;
            }
            Log.d(TAG, "跟踪充值事件: " + eventToken + ", 金额: " + revenue + ", 货币: " + currency);
            AdjustEvent event = new AdjustEvent(eventToken);
            event.setRevenue(revenue, currency);
            Adjust.trackEvent(event);
            Log.d(TAG, "充值事件跟踪成功");
            call.resolve();
        } catch (Exception e) {
            Log.e(TAG, "充值事件跟踪失败: " + e.getMessage());
            call.reject("充值事件跟踪失败: " + e.getMessage());
        }
    }

    /**
     * Registers nothing: it logs and resolves. Attribution still reaches JS only through the
     * events started by getAttribution.
     */
    @PluginMethod
    public void setAttributionCallback(PluginCall call) {
        try {
            Log.d(TAG, "设置归因回调");
            call.resolve();
        } catch (Exception e) {
            Log.e(TAG, "设置归因回调失败: " + e.getMessage());
            call.reject("设置归因回调失败: " + e.getMessage());
        }
    }

    /**
     * Copies the attribution fields only when an attribution exists and adds adid only when it is
     * non-null, so with neither the page receives detail {}. The JSON is spliced into a script
     * string and evaluated on the WebView through post. Failures are only logged, because there is
     * no call to reject.
     */
    private void notifyAttributionChange(AdjustAttribution attribution) {
        try {
            JSObject result = new JSObject();
            if (attribution != null) {
                result.put("trackerToken", attribution.trackerToken);
                result.put("trackerName", attribution.trackerName);
                result.put("network", attribution.network);
                result.put("campaign", attribution.campaign);
                result.put("adgroup", attribution.adgroup);
                result.put("creative", attribution.creative);
                result.put("clickLabel", attribution.clickLabel);
            }
            String adid = Adjust.getAdid();
            if (adid != null) {
                result.put("adid", adid);
            }
            getBridge().getWebView().post(() -> {
                getBridge().getWebView().evaluateJavascript(
                    "window.dispatchEvent(new CustomEvent('adjustAttribution', { detail: " + result.toString() + " }));",
                    null
                );
            });
            // Logged when the script is queued, before the posted evaluation has run.
            Log.d(TAG, "归因变化通知已发送到 JS");
        } catch (Exception e) {
            Log.e(TAG, "发送归因变化通知失败: " + e.getMessage());
        }
    }
}
