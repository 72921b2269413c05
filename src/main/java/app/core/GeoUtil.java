/*
 * Static map helpers: a concurrent map of named long values, a warning log under the "GeoUtil"
 * tag, and the polygon containment test.
 */
package app.core;

import android.util.Log;

import com.amap.api.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map helpers: the map's timing values (cache), an error log, and a point-in-polygon test (ray
 * casting; a point on an edge may fall either way).
 */
public final class GeoUtil {
    public static final ConcurrentHashMap<String, Long> cache = new ConcurrentHashMap<>();

    public static void logError(Throwable error) {
        Log.w("GeoUtil", "map error", error);
    }

    public static boolean isInPolygon(List polygon, LatLng point) {
        if (polygon == null || point == null || polygon.size() < 3) {
            return false;
        }
        boolean inside = false;
        int count = polygon.size();
        // j trails i by one vertex and starts at the last one, so every edge, including the
        // closing one, is tested once. An odd number of crossings means inside: the square
        // (0,0),(0,2),(2,2),(2,0) and the point (1,1) cross once, at longitude 2, so the result is
        // true.
        for (int i = 0, j = count - 1; i < count; j = i++) {
            LatLng a = (LatLng) polygon.get(i);
            LatLng b = (LatLng) polygon.get(j);
            // The straddle test also keeps the divisor below non-zero; every element must be a
            // LatLng or the cast throws.
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
