/*
 * Computes MD5 digests as lowercase hexadecimal strings. It returns an empty string for null input
 * or when the digest throws.
 */
package com.dalrarel.sdk.install;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String str) {
        if (str != null) {
            return md5Bytes(str.getBytes());
        } else {
            return "";
        }
    }

    public static String md5Bytes(byte[] vars) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] resultByte = messageDigest.digest(vars);
            StringBuffer strBuff = new StringBuffer();
            for (int i = 0; i < resultByte.length; i++) {
                int digit = resultByte[i] & 0xff;
                // A leading zero pads bytes below 16 so each byte gives two hex characters. For
                // example, 0x0a becomes "0a", which keeps the result at 32 characters.
                if (digit < 16) {
                    strBuff.append("0");
                }
                strBuff.append(Integer.toHexString(digit));
            }
            return strBuff.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
