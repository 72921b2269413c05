/*
 * Reads the location service's saved state time from the private "pref" preferences into a shared
 * field, marks config as loaded, and checks fix times against the current clock.
 */
package app.location;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Location service state: the saved state and config are read from the service's preferences;
 * isTimeValid tells whether a fix time is set and not in the future.
 */
public final class MapUtil {
    public static volatile long lastStateTime;
    public static volatile boolean configLoaded;

    public static void loadState(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Gives 0 when no state was saved; isTimeValid treats 0 as unset.
        lastStateTime = prefs.getLong("lastStateTime", 0L);
    }

    public static void loadConfig(Context context) {
        if (context == null) {
            return;
        }
        configLoaded = true;
    }

    public static boolean isTimeValid(long time) {
        // A time of 0 fails, and so does one even a millisecond ahead of the clock.
        return time > 0L && time <= System.currentTimeMillis();
    }

    // The stand-in location runs in-process, so there is no other service to call.
    public static void callOtherService(Context context) {
    }
}
