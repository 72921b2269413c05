/*
 * Layout parameters for a child view of the map, adding an anchor point, gravity and pixel
 * offsets.
 */
package app.core;

import android.view.ViewGroup;

import com.autonavi.amap.mapcore.FPoint;

public final class MapLayoutParams extends ViewGroup.LayoutParams {
    public FPoint anchor;
    public int gravity;
    public int offsetX;
    public int offsetY;

    public MapLayoutParams(int width, int height) {
        super(width, height);
    }
}
