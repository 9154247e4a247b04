/* Stand-in for the JPush client (cn.jpush): a push service that is not here. The calls are
   logged so the code runs; no messages arrive through it. */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean debugMode;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    public static void resumePush(Context context) {
        if (debugMode) {
            Log.d(TAG, "resumePush " + context.getPackageName());
        }
    }
}
