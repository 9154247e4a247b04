/*
 * Message dialogs are built by one private show method from optional texts and listeners, and are
 * shown on the caller's thread. Progress dialogs are different: their show and hide calls are
 * funnelled through runOnMain, so the two static dialog fields are only read and written on the
 * main thread. Each show call first dismisses the dialog held in its field, then stores the new
 * one. canShow guards both paths, so a null context or a finishing activity produces nothing
 * rather than a window leak.
 */
package com.cyvoria.cgg.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvoria.cgg.staff.R;

/**
 * The app's message dialogs and its two progress dialogs (the "custom progress" one and the
 * "loading" one). Each progress dialog exists once at a time; show and hide may be called from
 * any thread.
 */
public class DialogUtil {

    private static final String TAG = DialogUtil.class.getName();
    /**
     * Bound to the main looper, so runnables posted from worker threads run on the UI thread in
     * the order they were posted.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The custom progress dialog now on screen, or null; hideCustomProgressDialog can only close
     * the instance stored here.
     */
    private static Dialog customProgressDialog;
    /**
     * Tracked apart from customProgressDialog, so a loading dialog and a custom progress dialog
     * can be visible at the same time.
     */
    private static Dialog loadingDialog;

    private DialogUtil() {
    }

    /**
     * Null texts are left out; either button only closes the dialog.
     */
    public static void dialog(Context context, String title, String message, String positiveText,
                              String negativeText) {
        // The only message dialog created with cancelable true, so the back key closes it; every
        // other variant here needs a button press.
        show(context, title, message, positiveText, null, negativeText, null, true);
    }

    /**
     * Asks for automatic date and time; "yes" opens the system date settings.
     */
    public static void dialogAutoTime(Context context) {
        if (context != null) {
            // The negative button gets a null listener, so "no" just closes the dialog and leaves
            // the settings alone.
            show(context, context.getString(R.string.note), context.getString(R.string.auto_time),
                    context.getString(R.string.yes), (dialog, which) -> openSettings(context, Settings.ACTION_DATE_SETTINGS),
                    context.getString(R.string.no), null, false);
        }
    }

    /**
     * Tells the user a mock location is in use; the positive button opens the developer options
     * where mock locations are switched off.
     */
    public static void dialogMockLocation(Context context, String title, String message,
                                          String positiveText, String negativeText) {
        show(context, title, message, positiveText,
                (dialog, which) -> openSettings(context, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS),
                negativeText, null, false);
    }

    /**
     * For camera screens whose camera could not be opened: confirming closes the screen.
     */
    public static void noCameraPermissionDialog(Activity activity, String title, String message,
                                                String positiveText) {
        // With no negative text and cancelable false, the positive button is the only way out, so
        // the activity always finishes when the dialog closes.
        show(activity, title, message, positiveText, (dialog, which) -> activity.finish(), null, null, false);
    }

    public static void showCommonDialog(Context context, String title, String message, String positiveText,
                                        DialogInterface.OnClickListener positiveListener) {
        showCommonDialog(context, title, message, positiveText, positiveListener, null, null);
    }

    public static void showCommonDialog(Context context, String title, String message,
                                        String positiveText, DialogInterface.OnClickListener positiveListener,
                                        String negativeText, DialogInterface.OnClickListener negativeListener) {
        show(context, title, message, positiveText, positiveListener, negativeText, negativeListener, false);
    }

    /**
     * Null texts are left out; a button closes the dialog after its listener (if any) has run.
     */
    private static void show(Context context, String title, String message,
                             String positiveText, DialogInterface.OnClickListener positiveListener,
                             String negativeText, DialogInterface.OnClickListener negativeListener,
                             boolean cancelable) {
        // A finishing activity can no longer host a window; the request is dropped without any
        // signal to the caller.
        if (!canShow(context)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        // false blocks the back key and outside touches, so a listener-bearing button is the only
        // way to close the dialog.
        builder.setCancelable(cancelable);
        builder.show();
    }

    /**
     * The back key closes this one.
     */
    public static void showCustomProgressDialog(Context context, String message) {
        runOnMain(() -> {
            // The old dialog must be dismissed before its reference is overwritten; otherwise it
            // would stay on screen with nothing left to hide it.
            dismiss(customProgressDialog);
            // Gets null when canShow fails, so a later hide finds nothing to dismiss.
            customProgressDialog = createProgressDialog(context, message, true);
        });
    }

    /**
     * Stays until hideCustomProgressDialog.
     */
    public static void showCustomProgressDialogNotDis(Context context, String message) {
        runOnMain(() -> {
            dismiss(customProgressDialog);
            customProgressDialog = createProgressDialog(context, message, false);
        });
    }

    public static void hideCustomProgressDialog() {
        runOnMain(() -> {
            dismiss(customProgressDialog);
            // Clearing the field stops a later show or hide from touching a dialog that is already
            // closed.
            customProgressDialog = null;
        });
    }

    public static void showLoadingDialog(Context context, String message) {
        runOnMain(() -> {
            dismiss(loadingDialog);
            loadingDialog = createProgressDialog(context, message, false);
        });
    }

    public static void hideLoadingDialog() {
        runOnMain(() -> {
            dismiss(loadingDialog);
            loadingDialog = null;
        });
    }

    private static Dialog createProgressDialog(Context context, String message, boolean cancelable) {
        if (!canShow(context)) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // 24 dp converted to pixels, e.g. density 2.0 gives 48 px on every side.
        int padding = (int) (24 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
        layout.addView(new ProgressBar(context));
        // A null or empty message gives a spinner-only dialog.
        if (message != null && !message.isEmpty()) {
            TextView textView = new TextView(context);
            textView.setText(message);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // A 12 dp gap between the spinner and the text, e.g. 36 px at density 3.0.
            textView.setPadding(0, (int) (12 * density), 0, 0);
            layout.addView(textView);
        }
        Dialog dialog = new Dialog(context, R.style.LoadingDialogStyle);
        dialog.setContentView(layout);
        // Only the back key is affected; the next line keeps outside touches from ever closing it.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        // Shown here, so callers store a dialog that is already on screen.
        dialog.show();
        return dialog;
    }

    private static boolean canShow(Context context) {
        // Contexts that are not activities, such as the application context, always pass this
        // check.
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    private static void dismiss(Dialog dialog) {
        // Skips dialogs already closed some other way, for example by the back key on a cancelable
        // one.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window's activity is already gone
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
    }

    private static void openSettings(Context context, String action) {
        try {
            // If no settings screen handles the action, the error is logged and the dialog still
            // closes, since the listener has already run.
            context.startActivity(new Intent(action));
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once, so a show followed by a hide takes effect in
        // the same order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
