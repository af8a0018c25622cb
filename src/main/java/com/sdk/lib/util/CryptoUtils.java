package com.sdk.lib.util;

import android.util.Base64;

/**
 * Request body cipher. The key is the first 16 characters of md5(deviceId + time); the body is
 * AES-encrypted with it and sent as "deviceId:base64". The time travels as "ticks" beside it.
 */
public class CryptoUtils {

    public static String encrypt(String deviceId, long time, String body) throws Exception {
        byte[] key = Md5Utils.stringMd5(deviceId + time).substring(0, 16).getBytes("UTF-8");
        byte[] data = AesCipher.encrypt(key, body.getBytes("UTF-8"));
        return deviceId + ":" + Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
