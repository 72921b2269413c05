/*
 * Writes every message at debug priority, with the level number put in front of the text.
 */
package app.core;

import android.util.Log;

/** Debug log of the map code: a level, a tag and a message. */
public final class MapLog {
    public static void log(int level, String tag, String message) {
        Log.d(tag, level + " " + message);
    }
}
