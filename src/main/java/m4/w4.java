/*
 * Static copy of the privacy record's fields. h loads the record once and copies its fields while
 * holding the ConfigStore lock. h does not set k, l or m.
 */
package m4;

import android.content.Context;

import app.location.ConfigStore;

/**
 * The location SDK's privacy state under its short name, read from the same record as
 * app.location.ConfigStore: a contained, b shown, f agreed (3 = yes), c/d and h/i the SDK build
 * and version shown and agreed, e/g their times, j the record's last change and k the last one
 * reported, l whether the record was read, m a report is pending.
 */
public final class w4 {
    public static int a;
    public static int b;
    public static String c;
    public static String d;
    public static long e;
    public static int f;
    public static long g;
    public static String h;
    public static String i;
    public static long j;
    public static long k;
    public static boolean l;
    public static boolean m;

    public static void h(Context context) {
        // Loading and copying share the lock on ConfigStore.class, so among callers of h the store
        // is loaded at most once and two copies never interleave.
        synchronized (ConfigStore.class) {
            if (!ConfigStore.loaded) {
                ConfigStore.load(context);
                ConfigStore.loaded = true;
            }
            a = ConfigStore.containState;
            b = ConfigStore.showState;
            c = ConfigStore.showBuild;
            d = ConfigStore.showVersion;
            e = ConfigStore.showTime;
            f = ConfigStore.agreeState;
            g = ConfigStore.agreeTime;
            h = ConfigStore.agreeBuild;
            i = ConfigStore.agreeVersion;
            j = ConfigStore.lastUpdate;
        }
    }
}
