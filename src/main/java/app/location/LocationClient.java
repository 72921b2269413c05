/*
 * Wraps either the SDK location manager or an HTTP reply that HttpRequester fills field by field.
 * The manager is built on the application context, so the client does not keep the caller's
 * activity alive. release clears the manager, so a second release sends nothing.
 */
package app.location;

import android.content.Context;

import com.amap.api.location.LocationManager;

/**
 * The location client: made with a context, it holds the SDK's location manager, which the
 * callers drive by messages. The same class carries an HTTP reply's body for the request code
 * (made with no context).
 */
public final class LocationClient {
    public Object manager;
    public Object body;
    public Object data;
    public java.util.Map headers;

    public LocationClient() {
    }

    public LocationClient(Context context) {
        this.manager = new LocationManager(context.getApplicationContext());
    }

    // Stops locating (message 1004) and drops the manager.
    public final void release() {
        LocationManager locationManager = (LocationManager) manager;
        if (locationManager != null) {
            locationManager.sendMessage(null, 0L, 1004);
        }
        manager = null;
    }
}
