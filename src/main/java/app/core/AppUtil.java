/*
 * A single pure method. Polynomial-plus-sine series in x and y, the offsets from longitude 105 and
 * latitude 35, give raw shifts dLat and dLng. These are then divided by latitude-dependent scale
 * factors built from a, ee and the latitude before being added to the input.
 */
package app.core;

/**
 * Coordinate helpers: transformCoordinate shifts a WGS-84 point (longitude, latitude) to GCJ-02
 * and returns {longitude, latitude}.
 */
public final class AppUtil {
    public static double[] transformCoordinate(double longitude, double latitude) {
        double a = 6378245.0d;
        double ee = 0.006693421622965943d;
        double x = longitude - 105.0d;
        double y = latitude - 35.0d;
        double dLat = -100.0d + 2.0d * x + 3.0d * y + 0.2d * y * y + 0.1d * x * y + 0.2d * Math.sqrt(Math.abs(x));
        dLat += (20.0d * Math.sin(6.0d * x * Math.PI) + 20.0d * Math.sin(2.0d * x * Math.PI)) * 2.0d / 3.0d;
        dLat += (20.0d * Math.sin(y * Math.PI) + 40.0d * Math.sin(y / 3.0d * Math.PI)) * 2.0d / 3.0d;
        dLat += (160.0d * Math.sin(y / 12.0d * Math.PI) + 320.0d * Math.sin(y * Math.PI / 30.0d)) * 2.0d / 3.0d;
        double dLng = 300.0d + x + 2.0d * y + 0.1d * x * x + 0.1d * x * y + 0.1d * Math.sqrt(Math.abs(x));
        dLng += (20.0d * Math.sin(6.0d * x * Math.PI) + 20.0d * Math.sin(2.0d * x * Math.PI)) * 2.0d / 3.0d;
        dLng += (20.0d * Math.sin(x * Math.PI) + 40.0d * Math.sin(x / 3.0d * Math.PI)) * 2.0d / 3.0d;
        dLng += (150.0d * Math.sin(x / 12.0d * Math.PI) + 300.0d * Math.sin(x / 30.0d * Math.PI)) * 2.0d / 3.0d;
        // The dLng scale multiplies by the cosine of this latitude, so the same raw shift gives
        // more degrees of longitude farther from the equator.
        double radLat = latitude / 180.0d * Math.PI;
        double magic = 1.0d - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0d) / ((a * (1.0d - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0d) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        // The result is longitude first, in the same order as the parameters.
        return new double[]{longitude + dLng, latitude + dLat};
    }
}
