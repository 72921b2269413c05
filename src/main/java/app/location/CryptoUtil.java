/*
 * encode and encodeText are the same: a null array gives null, and any other array gives standard
 * Base64 text in which every three bytes become four characters.
 */
package app.location;

import android.util.Base64;

/**
 * Encodes record bytes for storage and upload as Base64 text without line breaks.
 */
public final class CryptoUtil {
    public static String encodeText(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        return encodeText(data);
    }
}
