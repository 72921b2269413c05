/*
 * Sends the location and map code's errors to Android's log, with error and logError at error
 * level and log and logException at warning level, and shares appInfo across threads.
 */
package app.location;

import android.util.Log;

/**
 * The location and map code's log: each entry is a class tag, a method tag and the error. The
 * SDK info the privacy records are written with is held in appInfo; it stays null until set, and
 * then the callers skip those records.
 */
public final class Logger {
    /**
     * Volatile, so a value set on one thread is seen by readers on other threads through
     * currentAppInfo.
     */
    public static volatile AppInfo appInfo;

    public static AppInfo currentAppInfo() {
        return appInfo;
    }

    public static void error(String className, String method, Throwable error) {
        Log.e(className, method, error);
    }

    public static void log(String className, String method, Throwable error) {
        Log.w(className, method, error);
    }

    public static void logError(String className, String method, Throwable error) {
        Log.e(className, method, error);
    }

    public static void logException(String className, String method, Throwable error) {
        Log.w(className, method, error);
    }
}
