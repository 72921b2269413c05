/*
 * Mirrors the privacy record in static fields shared by every caller. load copies every field from
 * the private shared-preferences file, and save writes every field back. A load therefore
 * overwrites changes that were not saved, and a save stores whatever the fields hold at that
 * moment.
 */
package app.location;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The location SDK's privacy record: whether the privacy text was shown, contained and agreed to
 * (3 = yes), with the SDK version and build and the times. Callers hold the class lock; load and
 * save go through the app's shared preferences.
 */
public final class ConfigStore {
    public static boolean loaded;
    public static int showState;
    public static int containState;
    public static int agreeState;
    public static String showVersion;
    public static String showBuild;
    public static String agreeVersion;
    public static String agreeBuild;
    public static long showTime;
    public static long agreeTime;
    public static long lastUpdate;

    public static void load(Context context) {
        // Missing keys give 0 for states and times and null for versions and builds, so a first
        // run reads as nothing shown, contained or agreed.
        SharedPreferences prefs = context.getSharedPreferences("AMap.privacy", Context.MODE_PRIVATE);
        showState = prefs.getInt("showState", 0);
        containState = prefs.getInt("containState", 0);
        agreeState = prefs.getInt("agreeState", 0);
        showVersion = prefs.getString("showVersion", null);
        showBuild = prefs.getString("showBuild", null);
        agreeVersion = prefs.getString("agreeVersion", null);
        agreeBuild = prefs.getString("agreeBuild", null);
        showTime = prefs.getLong("showTime", 0L);
        agreeTime = prefs.getLong("agreeTime", 0L);
        lastUpdate = prefs.getLong("lastUpdate", 0L);
    }

    public static void save(Context context) {
        // The ten keys match those load reads, so a save followed by a load restores the same
        // values. apply updates the in-memory preferences at once and writes the file in the
        // background.
        context.getSharedPreferences("AMap.privacy", Context.MODE_PRIVATE).edit()
                .putInt("showState", showState)
                .putInt("containState", containState)
                .putInt("agreeState", agreeState)
                .putString("showVersion", showVersion)
                .putString("showBuild", showBuild)
                .putString("agreeVersion", agreeVersion)
                .putString("agreeBuild", agreeBuild)
                .putLong("showTime", showTime)
                .putLong("agreeTime", agreeTime)
                .putLong("lastUpdate", lastUpdate)
                .apply();
    }
}
