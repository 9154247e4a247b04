package com.cyvoria.cgg.push;

import android.os.Build;

import java.util.Locale;

/**
 * Which vendor system the device runs, for choosing the push provider.
 */
public class OSUtil {

    private OSUtil() {
    }

    public static boolean isHuawei() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("huawei");
    }

    /**
     * Meizu's Flyme names itself in the build display id, e.g. "Flyme 8.1.5.0A".
     */
    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.ROOT).contains("flyme");
    }
}
