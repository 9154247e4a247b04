/*
 * Handles Baidu push callbacks for binding, arrival and click. A successful bind sends the channel
 * id to PushOnBindService, but only while the user is logged in and the network is up. Otherwise
 * push is stopped and a rebind is flagged, and onUnbind then resumes work up to TOTAL times.
 * Binding state lives in static fields shared by all instances and by PushUtil.stopWork, which
 * resets it through setNeedToBind. Notifications that arrive while the app is in the foreground
 * open DialogPushActivity. Clicks are routed through PushUtil.dealPush, or cold-start MainActivity
 * when no activity is alive.
 */
package com.cyvoria.cgg.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.widget.Toast;

import com.cyvoria.cgg.MainActivity;
import com.cyvoria.cgg.activity.DialogPushActivity;
import com.cyvoria.cgg.service.PushOnBindService;
import com.cyvoria.cgg.util.ApkUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.List;

public class PushReceiver extends PushMessageReceiver {
    /**
     * Upper bound on resumeWork retries for each setNeedToBind reset; count tracks how many have
     * been used.
     */
    private static final int TOTAL = 5;
    private static int count = 0;
    /**
     * Set when onBind cannot hand off the channel id, and cleared after a successful hand-off or
     * by setNeedToBind(false).
     */
    private static boolean needToBind = false;
    private static boolean isBinding = false;//是否正在绑定百度推送

    /**
     * Resets count so that every new request gets all TOTAL retry attempts again.
     */
    public static void setNeedToBind(boolean need) {
        count = 0;
        needToBind = need;
    }
    public static boolean isBinding(){
        return isBinding;
    }

    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        if (ApkUtil.isOpenDebug(context)) {
            ToastUtil.makeTextImmediately("onBind: " + channelId, Toast.LENGTH_LONG);
        }
        // Each of the three conditions must hold; a failed bind, a logged-out user or no network
        // all take the stop-and-retry branch.
        if (errorCode == 0 && ToolUtil.getLoginStatus(context) && ToolUtil.checkNetworkState(context)) {
            Intent intent = new Intent(context, PushOnBindService.class);
            String packageName = ToolUtil.getPackageName(context);
            // Checked in this order, so a package name containing both "debug" and "pro" gets
            // "android.debug". A name matching none of the three sends no notificationType extra
            // at all.
            if (packageName.contains("debug")) {
                intent.putExtra("notificationType", "android.debug");
            } else if (packageName.contains("free")) {
                intent.putExtra("notificationType", "android.free");
            } else if (packageName.contains("pro")) {
                intent.putExtra("notificationType", "android.pro");
            }
            intent.putExtra("notificationCode", channelId);
            context.startService(intent);
            needToBind = false;
            // Stays true until the next onUnbind callback clears it.
            isBinding = true;
        } else {
            // Stops push and flags a rebind so that the next onUnbind can resume work.
            PushManager.stopWork(context);
            needToBind = true;
        }
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        if (ApkUtil.isOpenDebug(context)) {
            ToastUtil.makeTextImmediately("onUnbind: " + errorCode, Toast.LENGTH_LONG);
        }
        isBinding = false;
        // Example: after a failed bind, count goes 0 to 4 over five unbinds and each one calls
        // resumeWork. On the sixth unbind count is 5 and no retry happens until setNeedToBind
        // resets it.
        if (needToBind && count < TOTAL) {
            count++;
            PushManager.resumeWork(context);
        }

    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags,
                          List<String> failTags, String requestId) {
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags,
                          List<String> failTags, String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    @Override
    public void onMessage(Context context, String message, String customContentString, int notifyId, int source) {
        // The toast appears only while a debugger is attached; otherwise pass-through messages are
        // ignored.
        if (Debug.isDebuggerConnected()) {
            ToastUtil.makeTextImmediately(customContentString, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromPush", true);
        bundle.putString("title", title);
        bundle.putString("message", description);
        bundle.putString("jsonString", customContentString);
        // With a live activity the bundle goes to dealPush; the two inner branches differ only in
        // the isBackground flag.
        if (PushUtil.isAppSurvival()) {
            if (ApkUtil.isApplicationBroughtToBackground(context)) {
                bundle.putBoolean("isBackground", true);
                PushUtil.dealPush(context, bundle);
            } else {
                bundle.putBoolean("isBackground", false);
                PushUtil.dealPush(context, bundle);
            }
        } else {
            // With no tracked activity, MainActivity is started with the same bundle. NEW_TASK is
            // required because the start comes from the application context rather than from an
            // activity.
            Intent intent = new Intent();
            bundle.putBoolean("isBackground", true);
            intent.putExtras(bundle);
            intent.setClass(context.getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        }
    }

    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        if (Debug.isDebuggerConnected()) {
            ToastUtil.makeTextImmediately(customContentString, Toast.LENGTH_LONG);
        }

        // The in-app dialog is shown only when an activity is alive and the app is not in the
        // background; otherwise the notification is left for the user to click.
        if (PushUtil.isAppSurvival() && !ApkUtil.isApplicationBroughtToBackground(context)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromPush", true);
            bundle.putString("title", title);
            bundle.putString("message", description);
            bundle.putString("jsonString", customContentString);
            bundle.putBoolean("isBackground", false);
            intent.putExtras(bundle);
            intent.setClass(context.getApplicationContext(), DialogPushActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        }
    }

}
