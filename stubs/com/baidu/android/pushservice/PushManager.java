/* Stand-in for the Baidu push SDK: binding to the push service. There is no Baidu cloud here, so
   binding is local: the device gets a lasting channel id, and the result reaches the app's
   PushMessageReceiver as an ACTION_RECEIVE broadcast, as the service would send it. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final String PREFS = "baidu_push_stand_in";
    /** Bind error when no api key was given. */
    public static final int ERROR_NO_API_KEY = 10001;

    private static String apiKey;
    private static PushNotificationBuilder defaultNotificationBuilder;

    private PushManager() {
    }

    public static void enableHonorProxy(Context context, boolean enable) {
        Log.d(TAG, "Honor proxy " + enable);
    }

    public static void enableHuaweiProxy(Context context, boolean enable) {
        Log.d(TAG, "Huawei proxy " + enable);
    }

    public static void enableMeizuProxy(Context context, boolean enable, String appId, String appKey) {
        Log.d(TAG, "Meizu proxy " + enable);
    }

    public static void enableOppoProxy(Context context, boolean enable, String appKey, String appSecret) {
        Log.d(TAG, "Oppo proxy " + enable);
    }

    public static void enableVivoProxy(Context context, boolean enable) {
        Log.d(TAG, "Vivo proxy " + enable);
    }

    public static void enableXiaomiProxy(Context context, boolean enable, String appId, String appKey) {
        Log.d(TAG, "Xiaomi proxy " + enable);
    }

    /**
     * Binds with the api key; the app hears the result in onBind (error code 0 and the channel id,
     * or ERROR_NO_API_KEY).
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        PushManager.apiKey = apiKey;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String channelId = prefs.getString("channelId", null);
        if (channelId == null) {
            channelId = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            prefs.edit().putString("channelId", channelId).apply();
        }
        boolean hasKey = apiKey != null && !apiKey.isEmpty();
        Intent intent = newReceiveIntent(context, PushMessageReceiver.METHOD_BIND, hasKey ? 0 : ERROR_NO_API_KEY);
        intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, hasKey ? apiKey : null);
        intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, hasKey ? context.getPackageName() : null);
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, hasKey ? channelId : null);
        context.sendBroadcast(intent);
    }

    /**
     * Binds again with the last api key.
     */
    public static void resumeWork(Context context) {
        startWork(context, 0, apiKey);
    }

    /**
     * Unbinds; the app hears it in onUnbind.
     */
    public static void stopWork(Context context) {
        context.sendBroadcast(newReceiveIntent(context, PushMessageReceiver.METHOD_UNBIND, 0));
    }

    public static void setDefaultNotificationBuilder(Context context, PushNotificationBuilder builder) {
        defaultNotificationBuilder = builder;
    }

    static PushNotificationBuilder getDefaultNotificationBuilder() {
        return defaultNotificationBuilder;
    }

    private static Intent newReceiveIntent(Context context, String method, int errorCode) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, errorCode);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        return intent;
    }
}
