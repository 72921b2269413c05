/*
 * Writes each event code to Android's info log as "event <code>" under the tag "Reporter".
 */
package app.location;

import android.util.Log;

/** Records a numbered event of the location service in the log. */
public final class Reporter {
    public static void report(Object context, int code) {
        Log.i("Reporter", "event " + code);
    }
}
