/*
 * Wraps one LocationManager built on the application context, so it keeps no reference to an
 * activity. Every message goes through e.
 */
package m4;

import android.content.Context;

import com.amap.api.location.LocationManager;

/**
 * The location client's manager under its short name: e sends a message to the stand-in
 * location manager (1011 destroys: locating stops); q tells it was destroyed.
 */
public final class z1_2 {
    public final LocationManager manager;
    public boolean q;

    public z1_2(Context context) {
        this.manager = new LocationManager(context.getApplicationContext());
    }

    public final void e(Object obj, long delay, int what) {
        // 1011 is never forwarded. Instead the manager gets 1004 with no object and no delay, and
        // its listener is dropped so nothing more reaches it. Any other what goes through
        // unchanged.
        if (what == 1011) {
            manager.sendMessage(null, 0L, 1004);
            manager.listener = null;
            return;
        }
        manager.sendMessage(obj, delay, what);
    }
}
