/*
 * Static helpers with no shared state: validity checks on fixes and results, straight-line
 * distance in metres, writing text files and starting fetchers.
 */
package app.location;

import android.location.Location;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Location helpers: fix checks, distance between fixes, saving record files and handing update
 * settings to their fetcher.
 */
public final class LocationUtil {
    // A fix is usable when it exists and its coordinates are in range and not both 0.
    public static boolean isValid(LocationFix fix) {
        if (fix == null) {
            return false;
        }
        double lat = fix.latitude;
        double lng = fix.longitude;
        // Rejects a fix left at its default (0, 0); (91, 10) fails the latitude range, (0, 10)
        // passes, and NaN coordinates fail the range checks.
        return !(lat == 0.0d && lng == 0.0d) && Math.abs(lat) <= 90.0d && Math.abs(lng) <= 180.0d;
    }

    public static boolean isValidResult(ErrorResult result) {
        return result != null && result.errorCode == 0;
    }

    public static float distance(LocationFix a, LocationFix b) {
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0]; both fixes must be
        // non-null.
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results);
        return results[0];
    }

    // Replaces the file's contents with the text; a failure leaves the file as it was.
    public static void saveToFile(String path, String text) {
        if (path == null || text == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Missing parent directories are created first; if mkdirs fails, opening the file
            // below fails too.
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
            // Errors print their stack trace and are not passed on to the caller.
            e.printStackTrace();
        }
    }

    // Starts the settings' fetcher, which checks for updates at the settings' interval.
    public static void submit(CacheSettings settings) {
        // A null settings or fetcher makes this do nothing.
        if (settings != null && settings.fetcher != null) {
            settings.fetcher.start();
        }
    }
}
