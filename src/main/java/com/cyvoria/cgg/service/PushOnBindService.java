package com.cyvoria.cgg.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cyvoria.cgg.http.HttpUtil;

import java.util.Map;

/**
 * Sends the push channel (notificationType + notificationCode extras: Baidu channel id or FCM
 * token) to the server with employeeSetNotificationInfo, on a worker thread, then stops.
 */
public class PushOnBindService extends Service {
    private static final String TAG = PushOnBindService.class.getName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String notificationType = intent.getStringExtra("notificationType");
        final String notificationCode = intent.getStringExtra("notificationCode");
        new Thread(() -> {
            Map<String, Object> result = HttpUtil.setNotificationInfo(notificationType, notificationCode);
            Log.d(TAG, "setNotificationInfo " + notificationType + ": " + result.get("isSuccess"));
            stopSelf(startId);
        }).start();
        return START_REDELIVER_INTENT;
    }
}
