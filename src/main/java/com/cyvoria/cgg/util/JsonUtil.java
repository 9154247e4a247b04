package com.cyvoria.cgg.util;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson parsing of reply text into models. A text that does not fit the type gives null.
 */
public class JsonUtil {
    private static final String TAG = JsonUtil.class.getName();
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static <T> T string2Object(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            return null;
        }
    }

    public static <T> List<T> string2ObjectList(String json, Type listType) {
        return string2Object(json, listType);
    }
}
