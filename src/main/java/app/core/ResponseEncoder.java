/*
 * NO_WRAP keeps the text on one line, with no newline characters in the output.
 */
package app.core;

import android.util.Base64;

/** Encodes request bytes as Base64 text without line breaks (null for null). */
public final class ResponseEncoder {
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
