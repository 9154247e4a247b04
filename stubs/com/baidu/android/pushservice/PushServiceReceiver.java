/* Stand-in for the Baidu push SDK: the receiver that shows a pushed notification. An
   ACTION_NOTIFICATION_SHOW broadcast with "baidu_message_body" (JSON: title, description,
   custom_content) is posted with the app's PushNotificationBuilder (or a plain one); tapping it broadcasts
   ACTION_NOTIFICATION_CLICK, and ACTION_NOTIFICATION_ARRIVED goes out at once, both to the app's
   PushMessageReceiver. */
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

public class PushServiceReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_SHOW = "com.baidu.android.pushservice.action.notification.SHOW";
    public static final String EXTRA_MESSAGE_BODY = "baidu_message_body";
    private static final String TAG = "PushServiceReceiver";
    private static final String CHANNEL_ID = "baidu_push";
    private static int nextNotifyId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] body = intent.getByteArrayExtra(EXTRA_MESSAGE_BODY);
        if (!ACTION_NOTIFICATION_SHOW.equals(intent.getAction()) || body == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject(new String(body, "UTF-8"));
            String title = message.optString("title", "");
            String description = message.optString("description", "");
            String customContent = message.isNull("custom_content") ? null : message.optString("custom_content");
            int notifyId = nextNotifyId++;

            PushNotificationBuilder builder = PushManager.getDefaultNotificationBuilder();
            Notification notification = builder != null ? builder.construct(context, title, description, customContent)
                    : plainNotification(context, title, description);
            Intent click = newMessageIntent(context, PushMessageReceiver.ACTION_NOTIFICATION_CLICK,
                    title, description, customContent);
            notification.contentIntent = PendingIntent.getBroadcast(context, notifyId, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notifyId, notification);
            context.sendBroadcast(newMessageIntent(context, PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED,
                    title, description, customContent));
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /** The service's own style when the app set no builder: the app's name (or the title) and the text. */
    private static Notification plainNotification(Context context, String title, String description) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title.isEmpty() ? label : title)
                .setContentText(description)
                .setAutoCancel(true)
                .build();
    }

    private static Intent newMessageIntent(Context context, String action, String title, String description,
            String customContent) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TITLE, title);
        intent.putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, description);
        intent.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        return intent;
    }
}
