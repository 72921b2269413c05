/*
 * Holds the map activity, a Power helper made with that activity, and the bound service's
 * messenger and flags. prepare only marks prepared. Power.init must run before manager is used,
 * since the constructor leaves manager null.
 */
package app.location;

import android.content.Context;
import android.os.Messenger;
import android.os.PowerManager;

import com.dradevex.cims.ActivityMap;

/**
 * The client side of the location service for the map screen: the messenger of the bound service
 * and its state. prepare runs on the service thread before its looper starts.
 */
public final class LocationService {
    public final ActivityMap activity;
    public final Power power;
    public Messenger messenger;
    public boolean bound;
    public boolean ready;
    public boolean prepared;

    public LocationService(ActivityMap activity) {
        this.activity = activity;
        this.power = new Power(activity);
    }

    public final void prepare() {
        prepared = true;
    }

    /** The power service the locating thread checks for idle mode. */
    public static final class Power {
        public final Context context;
        public PowerManager manager;

        public Power(Context context) {
            this.context = context;
        }

        public final void init() {
            if (context != null) {
                // manager stays null when context is null.
                manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            }
        }
    }
}
