/*
 * Plain holder for an overlay's geographic position, size, rotation, opacity and scale.
 */
package app.core;

import com.amap.api.maps.model.LatLng;

public final class OverlayPose {
    public LatLng position;
    public float width;
    public float height;
    public float rotation;
    public float alpha;
    public float scale;
}
