/*
 * Shared static values of the location SDK, and H, which finds the key the SDK runs with: a key
 * set on LocationOption wins, else the manifest's meta-data entry is read.
 */
package m4;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The location SDK's shared values: E the token the service got, C and d the caller's extras, and
 * H the app's AMap key (the one set for the client, else the manifest's "com.amap.api.v2.apikey").
 */
public final class p4_2 {
    public static String E;
    public static String C;
    public static String d;

    public static String H(Context context) {
        String key = com.amap.api.location.LocationOption.apiKey;
        // An empty key counts as unset, so it falls through to the manifest lookup.
        if (key != null && key.length() > 0) {
            return key;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString("com.amap.api.v2.apikey");
            }
        } catch (Throwable e) {
            // Any failure is logged through j2_2.p and H returns null. A missing metaData bundle,
            // or a bundle without the entry, also gives null.
            j2_2.p("p4", "H", e);
        }
        return null;
    }
}
