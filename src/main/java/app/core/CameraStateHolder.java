/*
 * Pairs an OverlayManager with an OverlayPose. The constructor builds a fresh pose every time,
 * filling its position and numeric fields with the same fixed starting values.
 */
package app.core;

import com.amap.api.maps.model.LatLng;

public final class CameraStateHolder {
    public final OverlayManager engine;
    public final OverlayPose cameraState;

    public CameraStateHolder(OverlayManager mapEngine) {
        this.engine = mapEngine;

        OverlayPose initialState = new OverlayPose();
        initialState.position = new LatLng(39.909230, 116.397428, false);
        initialState.width = 10.0f;
        initialState.height = 0.0f;
        initialState.rotation = 0.0f;
        initialState.alpha = 20.0f;
        initialState.scale = 3.0f;
        this.cameraState = initialState;
    }
}
