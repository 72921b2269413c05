/*
 * Holds the update check's settings and records its start time; start only stamps startedAt with
 * the wall clock and makes no request.
 */
package app.location;

import android.content.Context;

/**
 * The statistics update check of the map SDK, with its interval, cache key and check. start
 * records when it was started; the check itself asks the SDK's own server, which this app does
 * not reach, so no request is made.
 */
public final class UpdateFetcher {
    public final Context context;
    public final int intervalMs;
    public final String cacheKey;
    public final ConditionalCheck check;
    /**
     * Stays 0 until start runs; each call overwrites it.
     */
    public long startedAt;

    public UpdateFetcher(Context context, int intervalMs, String cacheKey, ConditionalCheck check) {
        this.context = context;
        this.intervalMs = intervalMs;
        this.cacheKey = cacheKey;
        this.check = check;
    }

    public final void start() {
        startedAt = System.currentTimeMillis();
    }
}
