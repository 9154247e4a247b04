/*
 * Shows a short Snackbar at the bottom of an activity's screen, and silently skips the call when
 * either argument is null.
 */
package com.cyvoria.cgg.util;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

public class SnackBarUtil {

    private SnackBarUtil() {
    }

    /**
     * A short Snackbar over the activity's content.
     */
    public static void show(Activity activity, String message) {
        if (activity == null || message == null) {
            return;
        }
        // android.R.id.content is the frame holding the activity's layout, which Snackbar uses as
        // the view to attach to.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }
}
