/*
 * Turns a string into its MD5 digest written as lower-case hex; the class is a static helper with
 * no instances.
 */
package com.cyvoria.cgg.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private MD5Util() {
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits, e.g. "abc" -> "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; masking with 0xF drops the
                // sign, so byte -1 gives "ff" and 0x0A keeps its leading zero as "0a".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
