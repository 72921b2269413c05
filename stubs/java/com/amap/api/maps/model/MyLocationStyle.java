// Stand-in for the AMap SDK class com.amap.api.maps.model.MyLocationStyle; no registry serves the
// AMap SDK. Holds whether the own-location dot is shown.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    public boolean showMyLocation = true;

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }
}
