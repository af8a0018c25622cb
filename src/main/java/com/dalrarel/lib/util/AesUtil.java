/*
 * Encrypts and decrypts byte arrays with AES in a single doFinal call each, creating a fresh
 * Cipher per call so nothing is shared between calls.
 */
package com.dalrarel.lib.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static byte[] decrypt(byte[] skey, byte[] encrypted) throws InvalidKeyException,
        NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key must be 16, 24 or 32 bytes long for AES, otherwise init throws
        // InvalidKeyException.
        SecretKeySpec skeySpec = new SecretKeySpec(skey, "AES");
        // Only the algorithm is named, so mode and padding are the provider's defaults; encrypt
        // and decrypt stay compatible because both use this same transformation string.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] original = cipher.doFinal(encrypted);

        return original;
    }

    public static byte[] encrypt(byte[] skey, byte[] raw) throws InvalidKeyException,
        NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(skey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(raw);

        return encrypted;
    }

}
