/*
 * Keeps gesture flags for the map and pushes each change to the render bridge. Each change is sent
 * as an updateMapOptions call with a short option string.
 */
package app.core;

public final class GestureController2 implements GestureSettings {
    public MapCore mapCore;
    /**
     * These flags mirror the last value passed to the matching setter.
     */
    public boolean zoomEnabled;
    public boolean dragEnabled;
    public boolean rotateEnabled;
    public boolean pitchEnabled;
    public boolean scrollEnabled;

    /**
     * The flag is stored before the bridge call, so the field keeps the new value even if the call
     * throws. For example, b=true sends {'dragEnable' : true }.
     */
    public final void setDragEnabled(boolean b) {
        this.dragEnabled = b;
        MapBridge mapRender = this.mapCore.bridge;
        mapRender.callMethod("updateMapOptions", "{'dragEnable' : " + b + " }");
    }

    public final void setZoomEnabled(boolean b) {
        this.zoomEnabled = b;
        MapBridge mapRender = this.mapCore.bridge;
        mapRender.callMethod("updateMapOptions", "{'zoomEnable' : " + b + " }");
    }

    public final void setPitchEnabled(boolean b) {
        this.pitchEnabled = b;
        MapBridge mapRender = this.mapCore.bridge;
        mapRender.callMethod("updateMapOptions", "{'pitchEnable' : " + b + " }");
    }

    public final void setRotateEnabled(boolean b) {
        this.rotateEnabled = b;
        MapBridge mapRender = this.mapCore.bridge;
        mapRender.callMethod("updateMapOptions", "{'rotateEnable' : " + b + " }");
    }

}
