package com.cyvoria.cgg.util;

import android.content.Context;

/**
 * Whether the user has accepted the privacy policy and the terms of service (asked on the login
 * screen).
 */
public class PrivacyUtil {

    private static final String KEY_AGREE_PROTOCOL = "agreeProtocol";

    private PrivacyUtil() {
    }

    public static boolean hasAgreeProtocol(Context context) {
        return (boolean) SPUtils.get(context, KEY_AGREE_PROTOCOL, false);
    }

    public static void updateAgreeProtocol(Context context, boolean agree) {
        SPUtils.set(context, KEY_AGREE_PROTOCOL, agree);
    }
}
