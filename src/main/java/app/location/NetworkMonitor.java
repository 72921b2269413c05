/*
 * A network callback that mirrors one kind of network's availability into a shared static flag:
 * kind 0 writes wifiAvailable, and any other kind writes cellularAvailable.
 */
package app.location;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Follows whether a network of its kind (0 Wi-Fi, 1 cellular) is available.
 */
public final class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    /**
     * Static and volatile, so every monitor of a kind shares the flag and readers on other threads
     * see updates.
     */
    public static volatile boolean wifiAvailable;
    public static volatile boolean cellularAvailable;
    public final int kind;

    public NetworkMonitor(int kind) {
        this.kind = kind;
    }

    @Override
    public void onAvailable(Network network) {
        set(true);
    }

    @Override
    public void onLost(Network network) {
        set(false);
    }

    private void set(boolean available) {
        if (kind == 0) {
            wifiAvailable = available;
        } else {
            cellularAvailable = available;
        }
    }
}
