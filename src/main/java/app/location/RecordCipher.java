/*
 * Encrypts record bytes with AES/ECB/PKCS5Padding, keyed by the 16-byte MD5 digest of the secret's
 * UTF-8 bytes, which makes a 128-bit key.
 */
package app.location;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a record with AES under a key made from the MD5 of the secret; any failure gives an
 * empty array.
 */
public final class RecordCipher {
    public static byte[] encrypt(byte[] data, String secretKey) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest((secretKey == null ? "" : secretKey).getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Any failure yields an empty array, never null or an exception.
            return new byte[0];
        }
    }
}
