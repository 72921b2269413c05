/*
 * Logs the error at warning priority, using the class tag as the log tag and the method as the
 * message.
 */
package app.core;

import android.util.Log;

/** Log of the statistics encoders: a class tag, a method tag and the error. */
public final class ErrorLogger {
    public static void logError(String className, String method, Throwable error) {
        Log.w(className, method, error);
    }
}
