package com.cyvoria.cgg.custom.util;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations used to point at a field.
 */
public class AnimationUtil {

    private AnimationUtil() {
    }

    /**
     * Shakes the view sideways a few times, to mark a field whose input was refused.
     */
    public static void shake(Context context, View view) {
        float distance = 8 * context.getResources().getDisplayMetrics().density;
        TranslateAnimation shake = new TranslateAnimation(0, distance, 0, 0);
        shake.setDuration(700);
        shake.setInterpolator(new CycleInterpolator(7));
        view.startAnimation(shake);
    }
}
