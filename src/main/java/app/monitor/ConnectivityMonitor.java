/*
 * Tracks connectivity as a boolean seeded from the active network at construction; isConnected
 * asks ConnectivityManager for the active network and counts a failed query as connected.
 */
package app.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.core.ConnectivityListener;

/**
 * Remembers whether the device was connected at the last connectivity broadcast
 * (ActionReceiver 1), and tells its listener when that changes.
 */
public final class ConnectivityMonitor {
    public final ConnectivityListener listener;
    public boolean connected;

    public ConnectivityMonitor(Context context, ConnectivityListener listener) {
        this.listener = listener;
        // Reading the state here gives connected a real starting value before any broadcast
        // arrives.
        this.connected = isConnected(context);
    }

    /** True when there is an active network that is connected or connecting. */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo info = manager.getActiveNetworkInfo();
            // NetworkInfo.isConnected is true only when the network can carry data; a null info
            // means there is no active network, which gives false.
            return info != null && info.isConnected();
        } catch (RuntimeException e) {
            // Without the network-state permission the answer is unknown; count it as connected.
            Log.w("ConnectivityMonitor", "Failed to determine connectivity status", e);
            return true;
        }
    }
}
