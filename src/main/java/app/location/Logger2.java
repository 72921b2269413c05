/*
 * Sends the statistics tasks' errors to Android's log at warning level, tagged by class.
 */
package app.location;

import android.util.Log;

/** Log of the statistics tasks: a class tag, a method tag and the error. */
public final class Logger2 {
    public static void error(String className, String method, Throwable error) {
        Log.w(className, method, error);
    }
}
