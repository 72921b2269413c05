// Stand-in for the AMap SDK class com.amap.api.maps.Projection; no registry serves the AMap SDK.
// The stand-in draws no map, so every screen point stands for the camera's target; the result is
// handed to the callback as the web map does.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public final class Projection {
    public final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public void fromScreenLocation(Point point, AMapCallback<LatLng> callback) {
        if (callback != null) {
            callback.onCallback(map.cameraTarget);
        }
    }
}
