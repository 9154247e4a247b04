package com.cyvoria.cgg.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleUtil {

    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private GoogleUtil() {
    }

    /**
     * True when Google Play services is installed on the device.
     */
    public static boolean isGoogleServiceAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
