package com.cyvoria.cgg.helper;

import android.util.Log;

import com.zaldator.share.android.utility.HttpNew;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls made with the signed-in user's token.
 */
public class TokenHelper {
    private static final String TAG = TokenHelper.class.getName();

    private TokenHelper() {
    }

    /**
     * Reports a notice as read; true when the server answers status "success".
     */
    public static boolean markNoticeRead(long noticeId) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("noticeId", noticeId);
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        Object result = HttpNew.httpPost("employeeMarkNoticeRead", requestData.toString(), null);
        if (result instanceof JSONObject) {
            return "success".equals(((JSONObject) result).optString("status"));
        }
        return false;
    }
}
