/*
 * Holds the location code's network settings as mutable statics, with a ready flag that
 * ensureReady sets on first use.
 */
package app.location;

import java.util.HashSet;

/**
 * Network settings of the location and map code: whether a failed request may fall back to its
 * other route, the cap on a first attempt's timeout (ms), the hosts kept off the fallback route,
 * and the address of the SDK's key service (empty: none, so its requests are not made).
 */
public final class Platform {
    public static boolean fallbackEnabled = true;
    public static int timeoutCap = 8000;
    public static String apiEndpoint = "";
    /**
     * Holds exact, case-sensitive host strings; isExcludedHost checks membership.
     */
    public static final HashSet<String> excludedHosts = new HashSet<>();
    public static boolean ready;

    public static synchronized void init() {
        ready = true;
    }

    public static void ensureReady() {
        if (!ready) {
            init();
        }
    }

    /**
     * Synchronized on the class, like init; a null host is never excluded.
     */
    public static synchronized boolean isExcludedHost(String host) {
        return host != null && excludedHosts.contains(host);
    }
}
