// Stand-in for the AMap SDK class com.amap.api.maps.CameraUpdateFactory; no registry serves the AMap
// SDK. Builds camera moves that the stand-in AMap applies.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, -1);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
