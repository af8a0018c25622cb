/*
 * Encrypts bytes with AES in one call, using the raw key bytes as the key. The bare "AES"
 * transformation leaves mode and padding to the provider's defaults.
 */
package com.sdk.lib.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * rawKey must be 16, 24 or 32 bytes long, or init throws InvalidKeyException.
     */
    public static byte[] encrypt(byte[] rawKey, byte[] src)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(src);
        return encrypted;
    }

}
