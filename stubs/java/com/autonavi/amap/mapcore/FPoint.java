// Stand-in for the AMap SDK class com.autonavi.amap.mapcore.FPoint: a float point; no registry serves
// the AMap SDK.
package com.autonavi.amap.mapcore;

public class FPoint {
    public float x;
    public float y;
}
