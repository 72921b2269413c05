package app.location;

import android.content.Context;

/**
 * Runs the statistics update check at an interval; start records when it was started. With no
 * endpoint there is nothing to ask, so no request is made.
 */
public final class UpdateFetcher {
    public final Context context;
    public final int intervalMs;
    public final String cacheKey;
    public final ConditionalCheck check;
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
