// Stand-in for the AMap SDK class com.amap.api.maps.model.BasePointOverlay: an overlay at one
// position that may show an info window; no registry serves the AMap SDK.
package com.amap.api.maps.model;

public abstract class BasePointOverlay extends BaseOverlay {
    protected BasePointOverlay(String prefix) {
        super(prefix);
    }

    public abstract LatLng getPosition();

    public abstract boolean isInfoWindowEnable();
}
