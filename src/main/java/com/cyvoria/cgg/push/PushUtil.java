/*
 * Static helpers that start push delivery and turn push payloads into screens and text. initPush
 * chooses JPush or FCM for the device, and an FCM token is passed to PushOnBindService the same
 * way PushReceiver passes a Baidu channel id. initBaiduPush starts Baidu push with the api_key
 * manifest meta-data and a custom notification builder. Payloads are JSON strings carrying
 * notificationType, companyId and sometimes additionalData. dealPush, getContentMessage and
 * getTipMessageFromType each branch on the same five type constants to pick an activity, a message
 * body or a tip string.
 */
package com.cyvoria.cgg.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.cyvoria.cgg.activity.DialogPushActivity;
import com.cyvoria.cgg.activity.JobDetailActivity;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.base.ActivityTaskManager;
import com.cyvoria.cgg.module.myleave.LeaveActivity;
import com.cyvoria.cgg.push.notification.TranslatePushNotificationBuilder;
import com.cyvoria.cgg.service.PushOnBindService;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.EmojiUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.baidu.android.pushservice.PushManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

import java.util.List;

public class PushUtil {
    /**
     * Values of the payload's notificationType field; the three job types and the two leave types
     * are always handled as groups by the methods below.
     */
    private static final String JOB_DELAY_NOTIFICATION = "jobDelayNotification";
    private static final String JOB_NEW_NOTIFICATION = "jobNewNotification";
    private static final String PRE_JOB_EMPLOYEE_NOTIFICATION = "preJobEmployeeNotification";
    private static final String NEW_LEAVE_APPLICATION = "newLeaveApplication";
    private static final String LEAVE_APPLICATION_STATUS_CHANGE = "leaveApplicationStatusChange";
    public static final String TAG = "TAG";

    /**
     * Private so that the class is used only through its static methods.
     */
    private PushUtil() {
    }

    /**
     * Returns null when either argument is null, when the package lookup fails, when there is no
     * meta-data bundle, or when the key is absent or not stored as a string.
     */
    private static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "error " + e.getMessage());
        }
        return apiKey;
    }

    /**
     * Every vendor proxy switch is turned off before startWork. Push is started with the api_key
     * meta-data value, which is null if the manifest lacks it.
     */
    public static void initBaiduPush(Context context) {
        PushManager.enableHonorProxy(context, false);
        PushManager.enableHuaweiProxy(context, false);
        PushManager.enableMeizuProxy(context, false, "", "");
        PushManager.enableOppoProxy(context, false, "", "");
        PushManager.enableVivoProxy(context, false);
        PushManager.enableXiaomiProxy(context, false, "", "");
        PushManager.startWork(context,
                0,
                getMetaValue(context, "api_key"));
        //Create a notification-bar builder
        TranslatePushNotificationBuilder nb = new TranslatePushNotificationBuilder();

        //Configure the notification-bar style
        nb.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        // Only vibration comes from the system defaults; the sound is set explicitly below.
        nb.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
        nb.setStatusbarIcon(R.drawable.notification_icon);

        //Set the sound
        String soundUrl = Uri.withAppendedPath(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6")
                .toString();
        nb.setNotificationSound(soundUrl);
        // Registers the builder as the default for notifications that Baidu push displays.
        PushManager.setDefaultNotificationBuilder(context, nb);
    }

    /**
     * Uses JPush when OSUtil reports a Huawei or Flyme system, or when Google services are
     * unusable, and FCM otherwise. Both JPush branches run the same sequence: collection auth off,
     * init, auth on, resume.
     */
    public static void initPush(Context mContext) {
        if (OSUtil.isHuawei() || OSUtil.isFlyme()) {
            JPushInterface.setDebugMode(true);
            JCollectionAuth.setAuth(mContext, false);
            JPushInterface.init(mContext);
            JCollectionAuth.setAuth(mContext, true);
            JPushInterface.resumePush(mContext);
        } else {
            // This check blocks the calling thread for up to about three seconds while the ping
            // runs.
            if (isSupportGoogleService(mContext)) {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the error is only logged; no other push channel is started.
                        if (!task.isSuccessful()) {
                            Log.e("测试", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.e("测试", "MainActivity token received");
                        // Uses the same extras as PushReceiver.onBind, with notificationType "fcm"
                        // and the token as notificationCode.
                        Intent intent = new Intent(mContext, PushOnBindService.class);
                        intent.putExtra("notificationType", "fcm");
                        intent.putExtra("notificationCode", token);
                        mContext.startService(intent);
                    }
                });

            } else {
                JPushInterface.setDebugMode(true);
                JCollectionAuth.setAuth(mContext, false);
                JPushInterface.init(mContext);
                JCollectionAuth.setAuth(mContext, true);
                JPushInterface.resumePush(mContext);
            }
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS and a single ping to the FCM host, with
     * a three-second deadline, exits with status 0. A non-zero exit, a missing ping binary, an
     * interrupt or any other exception gives false.
     */
    public static boolean isSupportGoogleService(Context mContext) {
        GoogleApiAvailabilityLight googleApiAvailability = GoogleApiAvailabilityLight.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(mContext);
        if (resultCode == ConnectionResult.SUCCESS) {
            try {
                Process p = Runtime.getRuntime().exec("ping -c 1 -w 3 fcm.googleapis.com");
                int status = p.waitFor();
                if (status == 0) {//Ping通,说明GooglePlay服务可用
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True when ActivityTaskManager exists and tracks at least one entry; PushReceiver uses this
     * to tell a running app from a cold start.
     */
    public static boolean isAppSurvival() {
        if (ActivityTaskManager.getInstance() == null
                || ActivityTaskManager.getInstance().getSize() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only when the payload parses and its companyId differs from the current company's id.
     * Any failure, such as null or bad JSON, a missing companyId or no current company, is logged
     * and yields false, so the push is treated as belonging to the current company.
     */
    public static boolean hasSwitchCompany(String jsonString) {
        boolean hasSwitch = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            long companyId = jsonObject.getLong("companyId");
            if (!(companyId == EmployeeApplication.getInstance().getCompany().getCompanyId())) {
                hasSwitch = true;
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return hasSwitch;
    }

    /**
     * Returns "" when the JSON cannot be parsed or has no notificationType.
     */
    public static String getNotificationType(String jsonString) {
        String notificationType = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            notificationType = jsonObject.getString("notificationType");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return notificationType;
    }

    /**
     * Returns null for an empty or unknown type, and callers must check for it. Both job types and
     * pre-job notifications open JobDetailActivity; both leave types open LeaveActivity.
     */
    public static Class getPushClass(String jsonString) {
        String notificationType = getNotificationType(jsonString);
        if (JOB_DELAY_NOTIFICATION.equals(notificationType)) {
            return JobDetailActivity.class;
        } else if (JOB_NEW_NOTIFICATION.equals(notificationType)) {
            return JobDetailActivity.class;
        } else if (PRE_JOB_EMPLOYEE_NOTIFICATION.equals(notificationType)) {
            return JobDetailActivity.class;
        } else if (LEAVE_APPLICATION_STATUS_CHANGE.equals(notificationType)) {
            return LeaveActivity.class;
        } else if (NEW_LEAVE_APPLICATION.equals(notificationType)) {
            return LeaveActivity.class;
        } else {
            return null;
        }
    }

    /**
     * Logged-out users always get DialogPushActivity. A logged-in user whose payload names another
     * company also gets the dialog. Otherwise the type picks the target activity. Example: logged
     * in, same companyId, type "newLeaveApplication" opens LeaveActivity with the bundle as
     * extras.
     */
    public static void dealPush(Context context, Bundle bundle) {
        if (ToolUtil.getLoginStatus(context)) {
            String jsonString = bundle.getString("jsonString");
            if (PushUtil.hasSwitchCompany(jsonString)) {
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(context.getApplicationContext(), DialogPushActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
            } else {
                Class pushClass = PushUtil.getPushClass(jsonString);
                // Same company but an unknown type: nothing is started and the click has no
                // effect.
                if (pushClass == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(context.getApplicationContext(), pushClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(context.getApplicationContext(), DialogPushActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        }
    }

    /**
     * True only for an intent whose extras carry fromPush as true, which PushReceiver sets on
     * every bundle it builds.
     */
    public static boolean isStartByPush(Intent intent) {
        if (intent != null
                && intent.getExtras() != null
                && intent.getExtras().getBoolean("fromPush", false)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For the three job types the given message is returned unchanged. The two leave types are
     * rebuilt from additionalData into a localized sentence. Any missing field or parse error is
     * logged and gives "", and so does any other type.
     */
    public static String getContentMessage(String message, String jsonString, Context context) {
        String content = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String notificationType = jsonObject.getString("notificationType");
            switch (notificationType) {
                case JOB_NEW_NOTIFICATION:
                case PRE_JOB_EMPLOYEE_NOTIFICATION:
                case JOB_DELAY_NOTIFICATION:
                    content = message;
                    break;
                default:
                    JSONObject additionalDataJson = jsonObject.getJSONObject("additionalData");
                    String employmentCode = EmojiUtil.unicodeToUtf8(EmojiUtil.unicodeToUtf8(additionalDataJson.getString("employmentCode")));
                    String leaveName = additionalDataJson.getString("leaveName");
                    String startDate = additionalDataJson.getString("startDate");
                    String endDate = additionalDataJson.getString("endDate");
                    if (LEAVE_APPLICATION_STATUS_CHANGE.equals(notificationType)) {
                        String status = getStatus(context, additionalDataJson.getString("status"));
                        double noOfDays = additionalDataJson.getDouble("noOfDays");
                        // The status-change format gets leaveName before employmentCode, while the
                        // new-application format below gets employmentCode first. These orders
                        // must match the placeholders in the respective string resources.
                        content = String.format(context.getString(R.string.notification_leave_application_status_change), leaveName, employmentCode, startDate, endDate, ToolUtil.getDayString(noOfDays, context), status);
                    } else if (NEW_LEAVE_APPLICATION.equals(notificationType)) {
                        double noOfDays = additionalDataJson.getDouble("noOfDays");
                        content = String.format(context.getString(R.string.notification_new_leave_application), employmentCode, leaveName, startDate, endDate, ToolUtil.getDayString(noOfDays, context));
                    } else {
                        // Other types reach this line only after all four additionalData fields
                        // were read, and still yield "".
                        content = "";
                    }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return content;
    }

    /**
     * Scans up to 100 running tasks and returns true as soon as one task's top activity is
     * NavigationActivity, matched by its full class name.
     */
    public static boolean isAlive(Context context) {
        boolean isAppRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appProcess = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo appInfo : appProcess) {
            Log.d("Running Activity", appInfo.topActivity.getClassName());
            String topActivity = appInfo.topActivity.getClassName();
            if (topActivity.equals("com.cyvoria.cgg.activity.NavigationActivity")) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /**
     * A null status is returned as null, and an unlisted value returns "". Example: "approve" and
     * "approved" both map to R.string.approved.
     */
    private static String getStatus(Context context, String status) {
        String result = "";
        if (status == null) {
            return status;
        }
        switch (status) {
            case "approve":
            case "approved":
                result = context.getString(R.string.approved);
                break;
            case "reject":
            case "rejected":
                result = context.getString(R.string.rejected);
                break;
            case "cancel":
            case "cancelled":
                result = context.getString(R.string.cancelled);
                break;
            case "in_progress":
                result = context.getString(R.string.in_progress);
                break;
        }
        return result;
    }

    /**
     * The argument is parsed as payload JSON through getNotificationType. Job types get the job
     * switch-company tip, leave types get the leave tip, and anything else gets "".
     */
    public static String getTipMessageFromType(String notificationCode, Context context) {
        String notificationType = getNotificationType(notificationCode);
        if (JOB_DELAY_NOTIFICATION.equals(notificationType)) {
            return context.getString(R.string.has_switch_company_job);
        } else if (JOB_NEW_NOTIFICATION.equals(notificationType)) {
            return context.getString(R.string.has_switch_company_job);
        } else if (PRE_JOB_EMPLOYEE_NOTIFICATION.equals(notificationType)) {
            return context.getString(R.string.has_switch_company_job);
        } else if (LEAVE_APPLICATION_STATUS_CHANGE.equals(notificationType)) {
            return context.getString(R.string.has_switch_company_leave);
        } else if (NEW_LEAVE_APPLICATION.equals(notificationType)) {
            return context.getString(R.string.has_switch_company_leave);
        } else {
            return "";
        }
    }

    /**
     * Resets the retry counter and clears needToBind before stopping, so PushReceiver.onUnbind
     * will not call resumeWork after this deliberate stop.
     */
    public static void stopWork(Context context) {
        PushReceiver.setNeedToBind(false);
        PushManager.stopWork(context);
    }
}
