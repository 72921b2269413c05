/*
 * Static helpers shift LatLng coordinates, changing only points that ChinaRegion.contains accepts
 * or, in toGcj02, points inside an eight-vertex polygon. toGcj02 uses the two-pass computeOffset
 * inside the region and, for points found only in taiwanPolygon, feeds that result through
 * applyGcjOffset. toWgs84 runs an integer-scaled correction and then passes its result through
 * correctOffset, which applies AppUtil.transformCoordinate. DPoint values come from a pool through
 * obtain and recycle, and their numbers are copied into a new LatLng before release. Failures are
 * caught, and most failure paths return the input point unchanged.
 */
package app.core;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.DPoint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class CoordinateConverter {
    /**
     * Vertices are given as latitude, longitude; the polygon is read only by toGcj02 through
     * GeoUtil.isInPolygon.
     */
    public static final ArrayList taiwanPolygon = new ArrayList(Arrays.asList(new LatLng[]{
            new LatLng(23.379947d, 119.757001d),
            new LatLng(24.983296d, 120.474496d),
            new LatLng(25.518722d, 121.359866d),
            new LatLng(25.41329d, 122.443582d),
            new LatLng(24.862708d, 122.288354d),
            new LatLng(24.461292d, 122.188319d),
            new LatLng(21.584761d, 120.968923d),
            new LatLng(21.830837d, 120.654445d)}));
    /**
     * Both constants feed only the radius-of-curvature terms in applyGcjOffset.
     */
    public static final double eccentricitySquared = 0.006693421622965943d;
    public static final double earthRadius = 6378245.0d;

    /**
     * Returns null for a null context and the same instance for points outside the region. If the
     * transform throws, the values of the untransformed point are used.
     */
    public static LatLng correctOffset(Context context, LatLng latLng) {
        if (context == null) {
            return null;
        }
        if (!ChinaRegion.contains(latLng.latitude, latLng.longitude)) {
            return latLng;
        }
        DPoint obtain = DPoint.obtain(latLng.longitude, latLng.latitude);
        try {
            if (ChinaRegion.contains(obtain.y, obtain.x)) {
                if (MapConfig.debugMode) {
                    AppInfo.logWithTag("OffsetUtil", "use default offset", 111);
                }
                // The returned array is read as [longitude, latitude], matching DPoint x and y.
                double[] transformCoordinate = AppUtil.transformCoordinate(obtain.x, obtain.y);
                obtain.recycle();
                obtain = DPoint.obtain(transformCoordinate[0], transformCoordinate[1]);
            }
        } catch (Throwable unused) {
        }
        LatLng latLng2 = new LatLng(obtain.y, obtain.x, false);
        obtain.recycle();
        return latLng2;
    }

    public static LatLng toGcj02(LatLng latLng) {
        if (latLng != null) {
            try {
                if (ChinaRegion.contains(latLng.latitude, latLng.longitude)) {
                    double longitude = latLng.longitude;
                    double latitude = latLng.latitude;
                    DPoint computeOffset = computeOffset(longitude, latitude);
                    LatLng latLng2 = new LatLng(computeOffset.y, computeOffset.x, false);
                    computeOffset.recycle();
                    return latLng2;
                }
                if (GeoUtil.isInPolygon(taiwanPolygon, new LatLng(latLng.latitude, latLng.longitude))) {
                    DPoint computeOffset2 = computeOffset(latLng.longitude, latLng.latitude);
                    latLng = applyGcjOffset(computeOffset2.y, computeOffset2.x);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return latLng;
    }

    // Two passes, each refining the offset estimated in the previous one.
    public static DPoint computeOffset(double longitude, double latitude) {
        DPoint dPoint = null;
        double latOffset = 0.0060424805d;
        double lngOffset = 0.006401062d;
        for (int i = 0; i < 2; i++) {
            dPoint = DPoint.obtain();
            double x = longitude - lngOffset;
            double y = latitude - latOffset;
            DPoint obtain = DPoint.obtain();
            // 0.017453292519943295 is π/180, so this is 3000 times x converted to radians.
            double xAngle = x * 3000.0d * 0.017453292519943295d;
            double cos = Math.cos(Math.atan2(y, x) + Math.cos(xAngle) * 3.0E-6d);
            double yAngle = 3000.0d * y * 0.017453292519943295d;
            double distanceSq = y * y + x * x;
            double shiftedX = (Math.sqrt(distanceSq) + Math.sin(yAngle) * 2.0E-5d) * cos + 0.0065d;
            double sin = Math.sin(Math.atan2(y, x) + Math.cos(xAngle) * 3.0E-6d);
            double shiftedY = (Math.sqrt(distanceSq) + Math.sin(yAngle) * 2.0E-5d) * sin + 0.006d;
            obtain.x = roundTo8Digits(shiftedX);
            obtain.y = roundTo8Digits(shiftedY);
            // guess + (input − forward(guess)) moves the estimate so that the forward shift of the
            // result lands closer to the input.
            dPoint.x = roundTo8Digits(longitude + x - obtain.x);
            dPoint.y = roundTo8Digits(latitude + y - obtain.y);
            lngOffset = longitude - dPoint.x;
            latOffset = latitude - dPoint.y;
        }
        return dPoint;
    }

    /**
     * Builds latitude and longitude deltas from a polynomial and sine series in the distances from
     * 35°N, 105°E. It converts them to degrees with the ellipsoid radii and then reflects the
     * result: it returns 2·input − shifted, so the shift is subtracted. For example, a shifted
     * longitude of input + 0.005 yields input − 0.005.
     */
    public static LatLng applyGcjOffset(double latitude, double longitude) {
        double dx = longitude - 105.0d;
        double dy = latitude - 35.0d;
        double dx2 = dx * 2.0d;
        double dxTenth = dx * 0.1d;
        double dxdyTenth = dxTenth * dy;
        double lat = Math.sqrt(Math.abs(dx)) * 0.2d + (dxdyTenth + (dy * 0.2d * dy + (dy * 3.0d + (-100.0d + dx2))));
        double angle6x = 6.0d * dx * 3.141592653589793d;
        double sin6x = Math.sin(angle6x) * 20.0d;
        double angle2x = dx2 * 3.141592653589793d;
        lat = (Math.sin(angle2x) * 20.0d + sin6x) * 2.0d / 3.0d + lat;
        double angleY = dy * 3.141592653589793d;
        double sinY = Math.sin(angleY) * 20.0d;
        lat = (Math.sin(dy / 3.0d * 3.141592653589793d) * 40.0d + sinY) * 2.0d / 3.0d + lat;
        double sinY12 = Math.sin(dy / 12.0d * 3.141592653589793d) * 160.0d;
        lat = (Math.sin(angleY / 30.0d) * 320.0d + sinY12) * 2.0d / 3.0d + lat;
        double lng = Math.sqrt(Math.abs(dx)) * 0.1d + (dxTenth * dx + (dy * 2.0d + (dx + 300.0d)) + dxdyTenth);
        double sin6xLng = Math.sin(angle6x) * 20.0d;
        lng = (Math.sin(angle2x) * 20.0d + sin6xLng) * 2.0d / 3.0d + lng;
        double sinX = Math.sin(dx * 3.141592653589793d) * 20.0d;
        lng = (Math.sin(dx / 3.0d * 3.141592653589793d) * 40.0d + sinX) * 2.0d / 3.0d + lng;
        double sinX12 = Math.sin(dx / 12.0d * 3.141592653589793d) * 150.0d;
        lng = (Math.sin(dx / 30.0d * 3.141592653589793d) * 300.0d + sinX12) * 2.0d / 3.0d + lng;
        double radLat = latitude / 180.0d * 3.141592653589793d;
        double sinLat = Math.sin(radLat);
        // 1 − e²·sin²φ; the meridian radius uses a(1 − e²)/magic^1.5 and the parallel radius uses
        // a/√magic times cos φ.
        double magic = 1.0d - eccentricitySquared * sinLat * sinLat;
        double sqrtMagic = Math.sqrt(magic);
        double lngDelta = lng * 180.0d / (earthRadius / sqrtMagic * Math.cos(radLat) * 3.141592653589793d);
        LatLng shifted = new LatLng(latitude + lat * 180.0d / ((1.0d - eccentricitySquared) * earthRadius / (magic * sqrtMagic) * 3.141592653589793d), longitude + lngDelta);
        double resultLng = longitude * 2.0d - shifted.longitude;
        double resultLat = latitude * 2.0d - shifted.latitude;
        return new LatLng(resultLat, resultLng);
    }

    public static LatLng toWgs84(Context context, LatLng latLng) {
        try {
            if (!ChinaRegion.contains(latLng.latitude, latLng.longitude)) {
                return latLng;
            }
            double longitude = latLng.longitude;
            double latitude = latLng.latitude;
            // Degrees are scaled by 100000 and truncated, so longitude 116.39748 becomes 11639748;
            // the modulo keeps the value below 36000000.
            double x = (long) (longitude * 100000.0d) % 36000000L;
            double y = (long) (latitude * 100000.0d) % 36000000L;
            double yRad = y / 100000.0d;
            double cosY = Math.cos(yRad);
            double xStep = x / 18000.0d;
            double xRad = x / 100000.0d;
            double sinX = Math.sin(xRad);
            double yStep = y / 9000.0d;
            double sinY = Math.sin(yRad);
            int y1 = (int) ((-((Math.cos(xRad) * yStep) + (sinY * xStep))) + y);
            double y1Value = y1;
            double x1 = (int) ((-((sinX * yStep) + (cosY * xStep))) + x);
            double x1Step = x1 / 18000.0d;
            double x1Cos = Math.cos(y1Value / 100000.0d) * x1Step;
            double x1Sin = Math.sin(x1 / 100000.0d);
            double y1Step = y1Value / 9000.0d;
            // The second round adds 1 or −1 by the sign of the original value before truncating to
            // int again.
            int x2 = (int) ((-((x1Sin * y1Step) + x1Cos)) + x + (x > 0.0d ? 1 : -1));
            double x2Step = x2 / 18000.0d;
            double x2Sin = Math.sin(y1Value / 100000.0d) * x2Step;
            double x2Rad = x2 / 100000.0d;
            int y2 = (int) ((-((y1Step * Math.cos(x2Rad)) + x2Sin)) + y + (y > 0.0d ? 1 : -1));
            // Dividing by 100000 turns the integer results back into degrees, with x as longitude
            // and y as latitude.
            DPoint obtain = DPoint.obtain(x2Rad, y2 / 100000.0d);
            // The integer-corrected point then goes through correctOffset, so a null context makes
            // the whole result null.
            LatLng correctOffset = correctOffset(context, new LatLng(obtain.y, obtain.x, false));
            obtain.recycle();
            return correctOffset;
        } catch (Throwable th) {
            th.printStackTrace();
            return latLng;
        }
    }

    public static double roundTo8Digits(double d) {
        // Rounding mode 4 is half-up on the exact binary value of d; for example, 116.123456789
        // becomes 116.12345679.
        return new BigDecimal(d).setScale(8, 4).doubleValue();
    }
}
