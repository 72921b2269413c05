/*
 * A scheduler value with a fixed background flag and a Wi-Fi scanner field that stays null until
 * assigned.
 */
package app.location;

/** The location service's scheduler; it holds the Wi-Fi scanner once one is set up. */
public final class Scheduler {
    public final boolean background;
    public WifiScanner wifiScanner;

    public Scheduler(boolean background) {
        this.background = background;
    }
}
