package com.cyvoria.cgg.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji lie outside the 16-bit range, so they travel to the server as "\\uXXXX" escapes of their
 * surrogate chars and are turned back into characters on display.
 */
public class EmojiUtil {

    private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    private EmojiUtil() {
    }

    /**
     * Escapes every surrogate char, e.g. "hi😀" -> "hi\\ud83d\\ude00"; other text is kept.
     */
    public static String tranEmojiToUnicode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c)) {
                result.append(String.format("\\u%04x", (int) c));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Turns every "\\uXXXX" escape back into its char.
     */
    public static String unicodeToUtf8(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = UNICODE_ESCAPE.matcher(text);
        StringBuffer result = new StringBuffer(text.length());
        while (matcher.find()) {
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
