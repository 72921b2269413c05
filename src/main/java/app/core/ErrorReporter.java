/*
 * Logs the error at warning priority, using the class tag as the log tag and the method as the
 * message.
 */
package app.core;

import android.util.Log;

/** Reports an error of the map code: a class tag, a method tag and the error. */
public final class ErrorReporter {
    public static void report(String className, String method, Throwable error) {
        Log.w(className, method, error);
    }
}
