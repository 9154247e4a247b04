/* Stand-in for TrueTime (com.instacart.library.truetime): reads the device clock and boot clock stored with the
   last SNTP sync; 0 when no sync is stored. */
package com.instacart.library.truetime;

import android.content.Context;

public final class TrueTimeUtil {

    private TrueTimeUtil() {
    }

    public static long getCacheDeviceTime(Context context) {
        return TrueTime.getCache(context).getLong(TrueTime.KEY_DEVICE_TIME, 0L);
    }

    public static long getCacheUpTime(Context context) {
        return TrueTime.getCache(context).getLong(TrueTime.KEY_UP_TIME, 0L);
    }
}
