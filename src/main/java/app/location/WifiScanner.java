/*
 * Keeps the scan and result times as statics shared by every scanner, and per instance the Wi-Fi
 * manager, a state-change flag and the worker for new results.
 */
package app.location;

import android.net.wifi.WifiManager;

/**
 * Wi-Fi scanning state of the location service: the times of the last scan and results, whether
 * the Wi-Fi state changed, and the worker that handles new results.
 */
public final class WifiScanner {
    public static long lastScanTime;
    public static long lastResultsTime;
    public WifiManager wifiManager;
    public boolean wifiStateChanged;
    public LocationWorker worker;

    public WifiScanner(WifiManager wifiManager, LocationWorker worker) {
        this.wifiManager = wifiManager;
        this.worker = worker;
    }
}
