/*
 * Asks the server which native library file suits a device's API level and CPU type, and downloads
 * files from one shared download path on the same host. getFileName supplies the name that
 * downLoadSOFile expects. Both downloads run asynchronously and report only through the caller's
 * callback.
 */
package com.cyvoria.cgg.facerecognizer;

import com.zaldator.share.android.utility.HttpNew;
import com.zaldator.share.android.utility.OKHttpClientManager;

import org.json.JSONObject;

public class HttpUtil {

    public static String getFileName(int apiLevel, String cpuType) {
        JSONObject filter = new JSONObject();
        String fileName = null;

        try {
            filter.put("apiLevel", apiLevel);
            filter.put("cpuType", cpuType);
            // Any thrown Exception, a reply that is not a JSONObject, or a reply without fileName
            // leaves the result null, because the catch block swallows everything.
            Object root = HttpNew.httpPost("getAndroidOpenCVLibPath", filter.toString(), null);
            if (root instanceof JSONObject) {
                JSONObject json = (JSONObject) root;
                if (json.has("fileName")) {
                    fileName = json.getString("fileName");
                }
            }
        } catch (Exception ignored) {
        }

        return fileName;
    }

    public static void downLoadSOFile(String fileName, String destFileDir, OKHttpClientManager.ResultCallback<Object> resultCallback) {
        String requestPath = HttpNew.getHost() + "assets/android/opencv/download/" + fileName;
        OKHttpClientManager.downloadAsync(requestPath,destFileDir, resultCallback,null,0);
    }

    public static void downLoadPhoto(String headPath, String destFileDir, OKHttpClientManager.ResultCallback<Object> resultCallback){
        String requestPath = HttpNew.getHost() + "assets/android/opencv/download/"+ headPath;
        OKHttpClientManager.downloadAsync(requestPath,destFileDir, resultCallback,null,0);
    }
}
