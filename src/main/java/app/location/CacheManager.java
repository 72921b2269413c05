/*
 * Static helpers for the statistics code. newSettings and initSettings fill a CacheSettings,
 * loadKey reads the key held by the SDK's location option, and decrypt undoes the AES encryption
 * of replies.
 */
package app.location;

import android.content.Context;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cache and key helpers of the location service: new statistics settings, the app's key, and the
 * AES decryption of server replies (the key's bytes, zero IV). A failed decryption gives null.
 */
public final class CacheManager {
    public static CacheSettings newSettings() {
        return new CacheSettings();
    }

    public static void initSettings(Context context, CacheSettings settings, String type, int minSize, int maxSize, String version) {
        settings.type = type;
        settings.minSize = minSize;
        settings.maxSize = maxSize;
        settings.version = version;
        // An endpoint that is already set is kept; a missing one becomes empty text, so this
        // method never leaves the field null.
        if (settings.endpoint == null) {
            settings.endpoint = "";
        }
    }

    public static String loadKey(Context context) {
        return com.amap.api.location.LocationOption.apiKey;
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] keyBytes = new byte[16];
            // AES needs a 16-byte key, so a longer key is cut to its first 16 bytes and a shorter
            // one is padded with zero bytes; a 10-byte key fills bytes 0 to 9.
            System.arraycopy(key, 0, keyBytes, 0, Math.min(16, key.length));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // With CBC, the first block decrypts correctly only if it was encrypted with this same
            // all-zero IV.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Bad padding from a wrong key or corrupt data also ends here, so callers cannot tell
            // it apart from null input.
            return null;
        }
    }
}
