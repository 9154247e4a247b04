/*
 * Builds the notification the push SDK shows for a message. The text comes from PushUtil when
 * custom content is present and falls back to the pushed description; the title falls back to the
 * app's label. On Android 8 and later a "push" channel is created first. The icon, defaults, sound
 * and flags come from fields that the SDK's base builder holds.
 */
package com.cyvoria.cgg.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushNotificationBuilder;
import com.cyvoria.cgg.push.PushUtil;

/**
 * Builds the push notification with its text translated into the app's language: leave
 * notifications are written from their additionalData, job notifications keep the pushed text.
 */
public class TranslatePushNotificationBuilder extends PushNotificationBuilder {
    private static final String CHANNEL_ID = "push";

    @Override
    public Notification construct(Context context, String title, String description, String customContent) {
        // Null custom content skips translation entirely.
        String content = customContent == null ? "" : PushUtil.getContentMessage(description, customContent, context);
        // An empty translation also falls back to the pushed description.
        if (TextUtils.isEmpty(content)) {
            content = description;
        }
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists only updates it, so doing this for each
            // notification keeps a single channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(statusbarIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new Notification.BigTextStyle().bigText(content))
                .setDefaults(notificationDefaults);
        if (notificationSound != null) {
            builder.setSound(Uri.parse(notificationSound));
        }
        Notification notification = builder.build();
        // Applied after build, and OR-ed in, so flags the builder already set are kept.
        notification.flags |= notificationFlags;
        return notification;
    }
}
