package com.cyvoria.cgg.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.activity.UpdateActivity;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facts about the installed app (name, debug build, foreground state, language) and the update
 * prompt.
 */
public class ApkUtil {

    private static final String TAG = ApkUtil.class.getName();

    private ApkUtil() {
    }

    /**
     * Offers the update that MainActivity stored under Config.NEED_UPDATE (the server's
     * checkAppVersion reply) in UpdateActivity when ToolUtil.needUpdate says this version is older.
     */
    public static void checkUpdate(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String jsonString = (String) SPUtils.get(activity, Config.NEED_UPDATE, "");
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        String serverVersion;
        try {
            serverVersion = new JSONObject(jsonString).getString("version");
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            return;
        }
        if (!ToolUtil.needUpdate(ToolUtil.getVersion(activity), serverVersion)) {
            return;
        }
        activity.startActivity(new Intent(activity, UpdateActivity.class).putExtra("version", serverVersion));
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(applicationInfo));
    }

    /**
     * True when the app is no longer the one the user sees (no process of it in the foreground).
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /**
     * True for a debuggable build.
     */
    public static boolean isOpenDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isZh(Context context) {
        return "zh".equals(getLocale(context).getLanguage());
    }

    /**
     * Simplified Chinese: mainland China, or any locale written in the Hans script.
     */
    public static boolean isZhCN(Context context) {
        Locale locale = getLocale(context);
        return isZh(context) && ("CN".equals(locale.getCountry()) || "Hans".equals(locale.getScript()));
    }

    private static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
