// Stand-in for the AMap SDK class com.amap.api.maps.model.Marker; no registry serves the AMap SDK.
// It holds the values it was made with and the ones set later, and hands them back.
package com.amap.api.maps.model;

public final class Marker extends BasePointOverlay {
    public LatLng position;
    public String title;
    public String snippet;
    public BitmapDescriptor icon;
    public float zIndex;
    public float rotateAngle;
    public boolean clickable = true;
    public boolean infoWindowEnable = true;
    public boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        super("Marker");
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setRotateAngle(float angle) {
        this.rotateAngle = angle;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Only records the flag and draws nothing, whereas the SDK opens the info window on the map.
     */
    public void showInfoWindow() {
        infoWindowShown = infoWindowEnable;
    }

    @Override
    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    // The stand-in has no view markers.
    public boolean isViewMode() {
        return false;
    }
}
