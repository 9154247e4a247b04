package com.cyvoria.cgg.util;

import android.app.Activity;
import android.util.Log;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;

/**
 * Lets a DrawerLayout's left drawer be dragged open from anywhere across the screen instead of
 * only from the thin edge strip.
 */
public enum DrawerLayoutHelper {
    INSTANCE;

    private static final String TAG = DrawerLayoutHelper.class.getName();

    public void setDrawerLeftEdgeFullScreen(Activity activity, DrawerLayout drawerLayout) {
        if (activity == null || drawerLayout == null) {
            return;
        }
        try {
            // DrawerLayout exposes no setter for the drag edge, so its left ViewDragHelper is
            // widened through its private fields.
            Field draggerField = DrawerLayout.class.getDeclaredField("mLeftDragger");
            draggerField.setAccessible(true);
            ViewDragHelper leftDragger = (ViewDragHelper) draggerField.get(drawerLayout);
            Field edgeSizeField = ViewDragHelper.class.getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            edgeSizeField.setInt(leftDragger, Math.max(edgeSizeField.getInt(leftDragger), screenWidth));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }
}
