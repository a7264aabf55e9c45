/*
 * Hashes UTF-8 text with MD5 to 32 lowercase hex characters.
 */
package com.syvador.tool;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {
    // 32 位小写十六进制 MD5
    public static String encryption(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 keeps a digest with its top bit set positive, and %032x restores leading
            // zeros.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // A null text fails inside the try and also ends up here.
            throw new IllegalStateException(e);
        }
    }
}
