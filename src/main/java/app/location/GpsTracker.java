/*
 * Tracks the number of satellites used, and stop tears the tracking down. stop unregisters the
 * listener from the system location service, logs any failure, then always clears the listener and
 * sets the count to zero.
 */
package app.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * Follows the GPS status: the number of satellites used in the last fix, reported by its
 * GnssStatusListener. stop unregisters the listener.
 */
public final class GpsTracker {
    public final Context context;
    public int usedSatelliteCount;
    public GnssStatusListener statusListener;

    public GpsTracker(Context context) {
        this.context = context;
    }

    public final void stop() {
        // Throwable is caught so that an error raised while unregistering, even one that is not an
        // Exception, cannot prevent the reset below.
        try {
            if (statusListener != null && context != null) {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (manager != null) {
                    manager.unregisterGnssStatusCallback(statusListener);
                }
            }
        } catch (Throwable e) {
            Logger.error("GpsTracker", "stop", e);
        }
        // Runs even when unregistering fails, which returns the tracker to its initial state; a
        // second call skips the unregister because the listener is null.
        statusListener = null;
        usedSatelliteCount = 0;
    }
}
