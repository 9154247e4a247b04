package com.cyvoria.cgg.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cyvoria.cgg.application.EmployeeApplication;

/**
 * Toasts for the whole app. The "immediately" and show variants replace the toast on screen
 * instead of queueing behind it, and may be called from any thread.
 */
public class ToastUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static Toast currentToast;

    private ToastUtil() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /**
     * A plain toast that queues behind any toast already showing.
     */
    public static void makeTextDefault(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void makeTextImmediately(CharSequence text, int duration) {
        show(EmployeeApplication.getInstance(), text, duration);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        Runnable showToast = () -> {
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = Toast.makeText(appContext, text, duration);
            currentToast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast.run();
        } else {
            MAIN_HANDLER.post(showToast);
        }
    }
}
