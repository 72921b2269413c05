/*
 * Receives sensor readings and hands each one, throttled, to the shared MultiCallback executor as
 * a CallbackRunnable that carries this listener and the event. The public fields hold the map,
 * sensor handles and marker that travel with the listener.
 */
package app.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps.model.Marker;

public final class CompassListener implements SensorEventListener {
    public Context context;
    public MapCore mapDelegate;
    public Sensor sensor;
    public SensorManager sensorManager;
    public boolean active;
    public Marker locationMarker;
    public float lastValue;
    public long lastEventTime;

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        try {
            // Readings within 100 ms of lastEventTime are dropped: with lastEventTime 1000, a
            // reading at 1080 returns here, while one at 1100 goes on.
            if (System.currentTimeMillis() - this.lastEventTime < 100) {
                return;
            }

            MultiCallback.getInstance().execute(new CallbackRunnable(this, sensorEvent, 2, false));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
