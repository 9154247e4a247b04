/* Stand-in for the JPush/JiGuang SDK (cn.jiguang): the data-collection consent switch, logged. */
package cn.jiguang.api.utils;

import android.content.Context;
import android.util.Log;

public class JCollectionAuth {

    private JCollectionAuth() {
    }

    public static void setAuth(Context context, boolean isAuth) {
        Log.d("JCollectionAuth", "auth " + isAuth);
    }
}
