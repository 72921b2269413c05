/*
 * Both helpers catch every exception: digest then gives "" and encrypt gives null. On success
 * digest writes each of the 16 MD5 bytes as two lowercase hex digits, so the result is 32
 * characters long.
 */
package app.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and encryption for the map code: digest gives the MD5 of a text as hex (the key of a
 * cached marker), encrypt keeps a device setting unreadable (AES of the bytes, as Base64).
 */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash)
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** data encrypted with AES (key: MD5 of this class's name), as Base64; null on failure. */
    public static String encrypt(byte[] data) {
        if (data == null)
            return null;
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(CryptoUtils.class.getName().getBytes(StandardCharsets.UTF_8));
            // The 16-byte MD5 gives an AES-128 key. PKCS5 padding rounds the output up to the next
            // multiple of 16 bytes; for example 20 bytes in give 32 bytes before Base64.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
