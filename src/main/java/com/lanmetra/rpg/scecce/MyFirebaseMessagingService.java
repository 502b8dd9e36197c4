/*
 * Receives Firebase Cloud Messaging callbacks and keeps the Adjust SDK supplied with the device's
 * push token. The token is handed over along two paths: once asynchronously when the service is
 * created, and again whenever FCM issues a new one. Incoming messages are split into data and
 * notification parts. Adjust's own uninstall-detection data is left alone, and everything else is
 * only logged.
 */
package com.lanmetra.rpg.scecce;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.Util;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Firebase Cloud Messaging 服务
 * 用于处理推送通知和 Adjust 卸载监测
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "FirebaseMessagingService onCreate");
        
        // 获取设备 token 并传递给 Adjust SDK
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(task -> {
                // getToken completes later on this listener. On failure or a null result no token
                // is set here, leaving onNewToken as the other path that supplies one.
                if (task.isSuccessful() && task.getResult() != null) {
                    String token = task.getResult();
                    Log.d(TAG, "获取到FCM token: " + token);

                    // 将 token 传递给 Adjust SDK
                    Adjust.setPushToken(token, getApplicationContext());
                    Log.d(TAG, "已将FCM token设置到Adjust SDK");
                } else {
                    Log.e(TAG, "获取FCM token失败", task.getException());
                }
            });
    }

    /**
     * 处理新的设备 token
     */
    @Override
    public void onNewToken(String token) {
        // Called when FCM replaces the token; forwarding it at once means Adjust is not left
        // holding the old one.
        super.onNewToken(token);
        Log.d(TAG, "收到新的FCM token: " + token);
        
        // 将新的 token 传递给 Adjust SDK
        Adjust.setPushToken(token, getApplicationContext());
        Log.d(TAG, "已将新的FCM token设置到Adjust SDK");
    }

    /**
     * 处理接收到的消息
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message can carry both parts, and the data and notification checks below are
        // independent, so both handlers may run for one message.
        super.onMessageReceived(remoteMessage);
        
        Log.d(TAG, "收到推送消息，发送者: " + remoteMessage.getFrom());
        
        // 检查消息是否包含数据载荷
        if (!remoteMessage.getData().isEmpty()) {
            Map<String, String> messageData = remoteMessage.getData();
            Log.d(TAG, "消息包含数据载荷: " + messageData);
            
            // 检查是否为 Adjust 卸载监测载荷
            if (Util.isAdjustUninstallDetectionPayload(messageData)) {
                // Util recognises Adjust's uninstall-detection pushes, which are skipped so they
                // are not handled as app data.
                Log.d(TAG, "检测到Adjust卸载监测数据载荷，无需特殊处理");
            } else {
                // 对于其他载荷的处理
                Log.d(TAG, "处理其他数据载荷");
                handleDataPayload(messageData);
            }
        }
        
        // 检查消息是否还包含通知载荷
        if (remoteMessage.getNotification() != null) {
            // getNotification is null for data-only messages, which is why it is checked before
            // its title is read.
            Log.d(TAG, "消息包含通知载荷: " + remoteMessage.getNotification().getTitle());
            handleNotificationPayload(remoteMessage.getNotification());
        }
    }
    
    /**
     * 处理数据载荷
     */
    private void handleDataPayload(Map<String, String> messageData) {
        // Only logs the payload; no action is taken on its keys.
        Log.d(TAG, "处理应用数据载荷: " + messageData.toString());
    }
    
    /**
     * 处理通知载荷
     */
    private void handleNotificationPayload(RemoteMessage.Notification notification) {
        Log.d(TAG, "处理应用通知: " + notification.getTitle() + " - " + notification.getBody());
    }
}
