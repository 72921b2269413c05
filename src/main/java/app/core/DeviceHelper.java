/*
 * log always writes at debug priority, joining level, message and detail with spaces. encode maps
 * null to null and otherwise returns Base64 bytes without line breaks.
 */
package app.core;

import android.util.Base64;
import android.util.Log;

/** Debug log of the map code, and the Base64 encoding of setting values. */
public final class DeviceHelper {
    public static void log(int level, String tag, String message, String detail) {
        Log.d(tag, level + " " + message + " " + detail);
    }

    public static byte[] encode(byte[] data) {
        return data == null ? null : Base64.encode(data, Base64.NO_WRAP);
    }
}
