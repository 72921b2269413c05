/*
 * Writes the statistics code's values into private SharedPreferences files; every write goes
 * through editor and is saved asynchronously with apply.
 */
package app.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Preference helpers of the statistics code. saveBytes keeps the pending statistics bytes; secure
 * and cacheSizeKb are the upload settings.
 */
public final class PrefsUtil {
    public static boolean secure = true;
    public static int cacheSizeKb = 300;

    public static void saveBytes(Context context, byte[] data) {
        // Stored as one line of Base64 under "pending" in the "stats" file, replacing any earlier
        // value.
        editor(context, "stats").putString("pending", Base64.encodeToString(data, Base64.NO_WRAP)).apply();
    }

    public static void putString(Context context, String file, String key, String value) {
        SharedPreferences.Editor editor = editor(context, file);
        editor.putString(key, value);
        commit(editor);
    }

    public static SharedPreferences.Editor editor(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
    }

    public static void commit(SharedPreferences.Editor editor) {
        // A null editor is ignored; apply updates memory at once and writes to disk in the
        // background.
        if (editor != null) {
            editor.apply();
        }
    }
}
