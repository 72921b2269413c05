// Stand-in for the AMap SDK class com.autonavi.amap.mapcore.DPoint: a pooled double point; no
// registry serves the AMap SDK.
package com.autonavi.amap.mapcore;

import java.util.ArrayDeque;

public final class DPoint {
    private static final ArrayDeque<DPoint> pool = new ArrayDeque<>();
    public double x;
    public double y;

    public static DPoint obtain() {
        synchronized (pool) {
            DPoint point = pool.poll();
            return point != null ? point : new DPoint();
        }
    }

    public static DPoint obtain(double x, double y) {
        DPoint point = obtain();
        point.x = x;
        point.y = y;
        return point;
    }

    public void recycle() {
        synchronized (pool) {
            if (pool.size() < 32) {
                x = 0;
                y = 0;
                pool.push(this);
            }
        }
    }
}
