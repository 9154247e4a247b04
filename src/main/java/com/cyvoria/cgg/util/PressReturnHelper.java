package com.cyvoria.cgg.util;

import android.app.Activity;
import android.view.KeyEvent;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.staff.R;

/**
 * "Press back again to exit": the first back press shows a hint, a second one within
 * Config.EXIT_TIME closes the activity. Other keys are left to the activity.
 */
public class PressReturnHelper {

    private final Activity activity;
    private long lastBackPressTime;

    public PressReturnHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime > Config.EXIT_TIME) {
            lastBackPressTime = now;
            ToastUtil.show(activity, activity.getString(R.string.again_to_exit));
        } else {
            activity.finish();
        }
        return true;
    }
}
