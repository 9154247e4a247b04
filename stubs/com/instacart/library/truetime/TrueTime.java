/* Stand-in for TrueTime (com.instacart.library.truetime): network time from an SNTP reply, kept in
   SharedPreferences as the server time, the device clock and the boot clock at the moment of the reply. */
package com.instacart.library.truetime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.Date;

public class TrueTime {
    static final String PREFS_NAME = "com.instacart.library.truetime";
    static final String KEY_SNTP_TIME = "sntpTime";
    static final String KEY_DEVICE_TIME = "deviceTime";
    static final String KEY_UP_TIME = "upTime";

    private static final TrueTime INSTANCE = new TrueTime();
    private static SharedPreferences cache;

    public static TrueTime build() {
        return INSTANCE;
    }

    public TrueTime withSharedPreferencesCache(Context context) {
        cache = getCache(context);
        return this;
    }

    static SharedPreferences getCache(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A sync counts only while the boot clock has not gone back past the stored mark (a reboot
     * resets it).
     */
    public static boolean isInitialized() {
        return cache != null && cache.contains(KEY_SNTP_TIME)
                && cache.getLong(KEY_UP_TIME, Long.MAX_VALUE) <= SystemClock.elapsedRealtime();
    }

    public static Date now() {
        if (!isInitialized()) {
            throw new IllegalStateException("TrueTime was not initialized successfully yet");
        }
        long elapsed = SystemClock.elapsedRealtime() - cache.getLong(KEY_UP_TIME, 0L);
        return new Date(cache.getLong(KEY_SNTP_TIME, 0L) + elapsed);
    }

    public static void clearCachedInfo() {
        if (cache != null) {
            cache.edit().clear().apply();
        }
    }

    static void saveSync(long sntpTime, long deviceTime, long upTime) {
        if (cache != null) {
            cache.edit()
                    .putLong(KEY_SNTP_TIME, sntpTime)
                    .putLong(KEY_DEVICE_TIME, deviceTime)
                    .putLong(KEY_UP_TIME, upTime)
                    .apply();
        }
    }
}
