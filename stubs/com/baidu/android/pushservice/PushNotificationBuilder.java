/* Stand-in for the Baidu push SDK: the style of the notifications the push service shows. */
package com.baidu.android.pushservice;

import android.app.Notification;
import android.content.Context;

/**
 * Style set by the app (icon, flags, defaults, sound); {@link PushServiceReceiver} asks it for the
 * Notification of each arriving message.
 */
public abstract class PushNotificationBuilder {
    protected int statusbarIcon;
    protected int notificationFlags;
    protected int notificationDefaults;
    protected String notificationSound;

    public void setStatusbarIcon(int statusbarIcon) {
        this.statusbarIcon = statusbarIcon;
    }

    public void setNotificationFlags(int notificationFlags) {
        this.notificationFlags = notificationFlags;
    }

    public void setNotificationDefaults(int notificationDefaults) {
        this.notificationDefaults = notificationDefaults;
    }

    public void setNotificationSound(String notificationSound) {
        this.notificationSound = notificationSound;
    }

    public abstract Notification construct(Context context, String title, String description, String customContent);
}
