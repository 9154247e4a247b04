package com.cyvoria.cgg.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cyvoria.cgg.data.UserInfo;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

/**
 * RSA keys of the fingerprint login: the key pair made at enrolment, the device id the server gave
 * for it (kept with the user it belongs to), SHA256withRSA signatures of login challenges, and the
 * company's allowCardByBiometric setting.
 */
public class RSAUtil {
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    private static final int KEY_SIZE = 2048;
    private static final String PUBLIC_KEY = "RSAPublicKey";
    private static final String PRIVATE_KEY = "RSAPrivateKey";
    /** LoginActivity reads the private key from this file and key. */
    private static final String SP_PRIVATE_KEY = "privateKey";
    private static final String SP_PUBLIC_KEY = "publicKey";
    private static final String SP_DEVICE = "deviceId";
    private static final String DEVICE_ID = "deviceId";
    private static final String USER_ID = "userId";
    private static final String SP_BIOMETRIC = "biometric";
    private static final String ALLOW_CARD_BY_BIOMETRIC = "allowCardByBiometric";

    private RSAUtil() {
    }

    public static Map<String, Object> initKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        generator.initialize(KEY_SIZE);
        KeyPair keyPair = generator.generateKeyPair();
        Map<String, Object> keyMap = new HashMap<>();
        keyMap.put(PUBLIC_KEY, keyPair.getPublic());
        keyMap.put(PRIVATE_KEY, keyPair.getPrivate());
        return keyMap;
    }

    /**
     * PEM body of the X.509 public key: Base64 in lines of 64 chars, each ending in "\n".
     */
    public static String getPublicKey(Map<String, Object> keyMap) {
        RSAPublicKey key = (RSAPublicKey) keyMap.get(PUBLIC_KEY);
        String base64 = Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
        StringBuilder pem = new StringBuilder();
        for (int i = 0; i < base64.length(); i += 64) {
            pem.append(base64, i, Math.min(base64.length(), i + 64)).append('\n');
        }
        return pem.toString();
    }

    /**
     * Base64 of the PKCS#8 private key, the form {@link #sign(byte[], String)} takes.
     */
    public static String getPrivateKey(Map<String, Object> keyMap) {
        RSAPrivateKey key = (RSAPrivateKey) keyMap.get(PRIVATE_KEY);
        return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    }

    /**
     * SHA256withRSA signature of data, Base64 without line breaks.
     */
    public static String sign(byte[] data, String privateKey) throws Exception {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
        PrivateKey key = KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(keySpec);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(key);
        signature.update(data);
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    public static void savePublicKey(Context context, String publicKey) {
        context.getSharedPreferences(SP_PUBLIC_KEY, Context.MODE_PRIVATE).edit()
                .putString(SP_PUBLIC_KEY, publicKey).apply();
    }

    public static void savePrivateKey(Context context, String privateKey) {
        context.getSharedPreferences(SP_PRIVATE_KEY, Context.MODE_PRIVATE).edit()
                .putString(SP_PRIVATE_KEY, privateKey).apply();
    }

    public static void saveDeviceId(Context context, String userId, String deviceId) {
        context.getSharedPreferences(SP_DEVICE, Context.MODE_PRIVATE).edit()
                .putString(USER_ID, userId).putString(DEVICE_ID, deviceId).apply();
    }

    /**
     * The enrolled device id, or "" when this device has none.
     */
    public static String getDeviceId(Context context) {
        return context.getSharedPreferences(SP_DEVICE, Context.MODE_PRIVATE).getString(DEVICE_ID, "");
    }

    /**
     * True when this device holds an enrolment: a device id and its private key.
     */
    public static boolean hasEnableFingerPrint(Context context) {
        String privateKey = context.getSharedPreferences(SP_PRIVATE_KEY, Context.MODE_PRIVATE)
                .getString(SP_PRIVATE_KEY, "");
        return !getDeviceId(context).isEmpty() && !privateKey.isEmpty();
    }

    /**
     * True when this device's enrolment belongs to the given user.
     */
    public static boolean hasUserEnableFingerPrint(Context context, UserInfo user) {
        if (user == null || !hasEnableFingerPrint(context)) {
            return false;
        }
        String userId = context.getSharedPreferences(SP_DEVICE, Context.MODE_PRIVATE).getString(USER_ID, "");
        return String.valueOf(user.getId()).equals(userId);
    }

    /**
     * Forgets the enrolment: keys and device id.
     */
    public static void unEnrollBiometric(Context context) {
        context.getSharedPreferences(SP_PRIVATE_KEY, Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences(SP_PUBLIC_KEY, Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences(SP_DEVICE, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Keeps the current company's allowCardByBiometric setting.
     */
    public static void setBiometric(Context context, boolean allowCardByBiometric) {
        context.getSharedPreferences(SP_BIOMETRIC, Context.MODE_PRIVATE).edit()
                .putBoolean(ALLOW_CARD_BY_BIOMETRIC, allowCardByBiometric).apply();
    }

    /**
     * Whether the current company lets staff punch with a fingerprint.
     */
    public static boolean biometric(Context context) {
        return context.getSharedPreferences(SP_BIOMETRIC, Context.MODE_PRIVATE)
                .getBoolean(ALLOW_CARD_BY_BIOMETRIC, false);
    }
}
