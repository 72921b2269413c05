/*
 * Writes the error at warning level, using the class name as the tag and the method name as the
 * message.
 */
package app.location;

import android.util.Log;

/** Log of the map request code: a class tag, a method tag and the error. */
public final class CrashLogger {
    public static void logException(String className, String method, Throwable error) {
        Log.w(className, method, error);
    }
}
