package app.core;

import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * Hands a touch to the map's listeners on the map core's thread. Kind 2 is a long click: each
 * AMap.OnMapLongClickListener gets the map point under the touch (null when the map core is gone).
 */
public final class ListenerDispatch implements Runnable {
    public final GestureController controller;
    public final List listeners;
    public final MotionEvent event;
    public final int kind;

    public ListenerDispatch(GestureController controller, List listeners, MotionEvent event, int kind) {
        this.controller = controller;
        this.listeners = listeners;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 2 || listeners == null) {
            return;
        }
        LatLng point = null;
        MapCore core = controller.mapEngine != null ? controller.mapEngine.hostContext : null;
        if (core != null) {
            point = core.projection.fromScreenLocation(event.getX(), event.getY());
        }
        synchronized (listeners) {
            for (Object listener : listeners) {
                ((AMap.OnMapLongClickListener) listener).onMapLongClick(point);
            }
        }
    }
}
