/*
 * Computes MD5 digests as 32-character lowercase hex for files, paths, strings and byte arrays.
 * Errors are printed and give "" rather than an exception.
 */
package com.sdk.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Helper methods to compute md5 for some string and files.
 */
public class Md5Utils {

    public static String fileMd5(File f) {
        String strMD5 = "";
        FileInputStream in = null;
        try {
            if (!f.exists()) {
                return "";
            }
            in = new FileInputStream(f);
            // Reads in 8 KB chunks, so large files are hashed without loading them whole.
            byte buffer[] = new byte[8192];
            int len;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }

            BigInteger bigInt = new BigInteger(1, digest.digest());
            // %032x restores leading zeros that BigInteger drops, e.g. a digest starting with 0x0f
            // keeps its "0f".
            strMD5 = String.format("%032x", bigInt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return strMD5;
    }

    public static String stringMd5(String value) {
        if (value != null) {
            // Uses the platform default charset, so hashes of non-ASCII input depend on it.
            return bytesMd5(value.getBytes());
        } else {
            return "";
        }

    }

    public static String bytesMd5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5Data = digest.digest(data);

            StringBuffer md5Buff = new StringBuffer();
            for (int i = 0; i < md5Data.length; ++i) {
                int cur = ((int) md5Data[i]) & 0xFF;
                // Pads each byte to two digits, e.g. 0x0a becomes "0a" instead of "a".
                if (cur < 16)
                    md5Buff.append("0");
                md5Buff.append(Integer.toHexString(cur));
            }
            return md5Buff.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns "" when the path does not exist.
     */
    public static String pathMd5(String path) {
        File f = new File(path);
        return fileMd5(f);
    }
}
