/*
 * Captures the raw body of each Baidu notification-show broadcast before the library handles it,
 * and stores its custom content in a static concurrent map. The map key is built from the title
 * and description, so later code holding only those two strings can fetch the content once through
 * getCustomContent. Both the writer and the reader build the key with getMessageKey, which is what
 * lets their keys match.
 */
package com.cyvoria.cgg.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushServiceReceiver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PushMyServiceReceiver extends PushServiceReceiver {
    private static final String TAG = PushMyServiceReceiver.class.getName();
    private static final String SEPARATOR = "#@&$(*@#$";
    private static final String EMPTY_DESCRIPTION_STRING = ")%*&$^";
    /**
     * Static, so it is shared by every receiver instance and by callers of getCustomContent. A
     * second message with the same title and description overwrites the first, and an entry that
     * is never looked up stays in the map.
     */
    static private Map<String, String> messageMap = new ConcurrentHashMap<>();

    /**
     * Consumes the entry by reading and then removing it, so a second call with the same title and
     * description returns null.
     */
    public static String getCustomContent(Context context, String title, String description) {
        String key = getMessageKey(context, title, description);
        String customContent = messageMap.get(key);
        messageMap.remove(key);
        return customContent;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Only the show action is parsed; any other intent falls through to the superclass
            // call in finally.
            if ("com.baidu.android.pushservice.action.notification.SHOW".equals(intent.getAction())) {
                byte[] contents = intent.getByteArrayExtra("baidu_message_body");
                if (contents != null && contents.length > 0) {
                    JSONObject messageJson = new JSONObject(new String(contents));
                    String title = "";
                    if (!messageJson.isNull("title")) {
                        title = messageJson.getString("title");
                    }
                    // Unlike title and custom_content, description has no isNull check, so a body
                    // without it throws, the exception is logged, and nothing is stored.
                    String description = messageJson.getString("description");
                    String customContent = "";
                    if (!messageJson.isNull("custom_content")) {
                        customContent = messageJson.getString("custom_content");
                    }
                    // An empty title is stored under the app label, and getCustomContent maps an
                    // empty or null title to the same label, so both lookups match.
                    messageMap.put(getMessageKey(context, title, description), customContent);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        } finally {
            // Runs even when parsing throws, so the library always gets the broadcast whatever
            // happened above.
            super.onReceive(context, intent);
        }
    }

    /**
     * Example: title "" and description "Hi" give the application label, then SEPARATOR, then
     * "Hi". A null description is replaced by EMPTY_DESCRIPTION_STRING so that a null still yields
     * a fixed key.
     */
    private static String getMessageKey(Context context, String title, String description) {
        if (title == null || title.isEmpty()) {
            title = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        }
        if (description == null) {
            description = EMPTY_DESCRIPTION_STRING;
        }
        return title + SEPARATOR + description;
    }

}
