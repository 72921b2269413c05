/*
 * Three one-line static helpers used by the app's screens.
 */
package util;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small app helpers: a preference write, an inflate and string building.
 */
public final class Helpers {
    private Helpers() {
    }

    /** Stores value under key in prefs. */
    public static void putString(SharedPreferences prefs, String key, String value) {
        // apply changes the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(key, value).apply();
    }

    /** Inflates layoutId with root's context and layout params. */
    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attach) {
        // The inflater comes from parent's context. root gives the layout params and, when attach
        // is true, receives the view, and inflate then returns root.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attach);
    }

    public static String appendAndBuild(StringBuilder sb, Object value, char end) {
        // sb is changed in place, and the returned text is all of sb, not only the part just
        // appended.
        return sb.append(value).append(end).toString();
    }
}
