package androidx.activity;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small app helpers kept under a library package: a preference write, an inflate and string
 * building.
 */
public final class b_2 {
    private b_2() {
    }

    /** Stores value under key in prefs. */
    public static void n(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Inflates layoutId with root's context and layout params. */
    public static View b(ViewGroup parent, int layoutId, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attach);
    }

    public static String g(String a, String b, String c) {
        return a + b + c;
    }

    public static String h(StringBuilder sb, Object value, char end) {
        return sb.append(value).append(end).toString();
    }
}
