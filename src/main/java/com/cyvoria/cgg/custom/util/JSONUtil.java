package com.cyvoria.cgg.custom.util;

/**
 * Tells a JSON object text from a JSON array text by its first non-blank character.
 */
public class JSONUtil {

    public enum JSON_TYPE {
        JSON_TYPE_OBJECT,
        JSON_TYPE_ARRAY,
        JSON_TYPE_ERROR
    }

    private JSONUtil() {
    }

    public static JSON_TYPE getJSONType(String str) {
        if (str == null) {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }
        String text = str.trim();
        if (text.startsWith("{")) {
            return JSON_TYPE.JSON_TYPE_OBJECT;
        } else if (text.startsWith("[")) {
            return JSON_TYPE.JSON_TYPE_ARRAY;
        }
        return JSON_TYPE.JSON_TYPE_ERROR;
    }
}
