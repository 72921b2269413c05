/*
 * The bounds are inclusive on all four sides, so a point exactly at latitude 3.86 or longitude
 * 135.05 counts as inside.
 */
package app.core;

/**
 * The rough box of mainland China where map coordinates are offset (GCJ-02): latitude 3.86 to
 * 53.55, longitude 73.66 to 135.05.
 */
public final class ChinaRegion {
    public static boolean contains(double latitude, double longitude) {
        return latitude >= 3.86d && latitude <= 53.55d && longitude >= 73.66d && longitude <= 135.05d;
    }
}
