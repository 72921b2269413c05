/*
 * Holds only the two references given at construction. Both fields are final, so a listener always
 * points to the same manager and tracker.
 */
package app.core;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestTracker;

/**
 * What a ConnectivityMonitor tells when the device connects again: the request manager whose lock
 * guards the restart, and the tracker whose requests restart.
 */
public final class ConnectivityListener {
    public final RequestManager requestManager;
    public final RequestTracker requestTracker;

    public ConnectivityListener(RequestManager requestManager, RequestTracker requestTracker) {
        this.requestManager = requestManager;
        this.requestTracker = requestTracker;
    }
}
