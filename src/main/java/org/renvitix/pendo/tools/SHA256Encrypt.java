package org.renvitix.pendo.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 加密
 */
public class SHA256Encrypt {

    /**
     * SHA-256 of the UTF-8 bytes of plain, as 64 lowercase hex characters.
     */
    public static String bin2hex(String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java/Android runtime has SHA-256
            throw new IllegalStateException(e);
        }
    }
}
