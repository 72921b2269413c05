// Stand-in for the AMap SDK class com.amap.api.maps.CameraUpdate: holds the target and zoom a camera
// move asks for (a zoom below 0 keeps the current zoom).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
