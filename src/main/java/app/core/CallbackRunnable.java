/*
 * run does anything only in mode 2 and never reads flag. In that mode the target must be a
 * CompassListener and the value a SensorEvent, or the casts throw.
 */
package app.core;

import android.hardware.SensorEvent;

import com.amap.api.maps.model.Marker;

/**
 * Work handed to the map's thread pool. Mode 2 is a compass reading for a CompassListener: the
 * heading (values[0], degrees) turns the own-location marker when it moved by 3 degrees or more.
 */
public final class CallbackRunnable implements Runnable {
    public final Object target;
    public final Object value;
    public final int mode;
    public final boolean flag;

    public CallbackRunnable(Object target, Object value, int mode, boolean flag) {
        this.target = target;
        this.value = value;
        this.mode = mode;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (mode != 2) {
            return;
        }
        CompassListener listener = (CompassListener) target;
        SensorEvent event = (SensorEvent) value;
        if (event == null || event.values == null || event.values.length == 0) {
            return;
        }
        float heading = event.values[0];
        // For example, with a last value of 10, a reading of 12 is skipped and 14 is taken. The
        // difference is not wrapped at 360, so 359 after 1 counts as a move of 358.
        if (Math.abs(heading - listener.lastValue) < 3.0f) {
            return;
        }
        listener.lastValue = heading;
        listener.lastEventTime = System.currentTimeMillis();
        Marker marker = listener.locationMarker;
        if (marker != null) {
            // Turns the marker against the heading; a heading of 90 gives an angle of 270.
            marker.setRotateAngle(360.0f - heading);
        }
    }
}
