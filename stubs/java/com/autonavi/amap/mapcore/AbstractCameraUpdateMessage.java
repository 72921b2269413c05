// Stand-in for the AMap SDK class com.autonavi.amap.mapcore.AbstractCameraUpdateMessage; no registry
// serves the AMap SDK. Only its kind of camera move is used.
package com.autonavi.amap.mapcore;

public abstract class AbstractCameraUpdateMessage {
    public Type nowType = Type.none;

    public enum Type {
        none, zoomIn, zoomOut, zoomTo, zoomBy, scrollBy, newCameraPosition, changeCenter,
        newLatLngBounds, newLatLngBoundsWithSize
    }
}
