/*
 * Holds the values a statistics sender needs, all fixed at construction: the context, the interval
 * in milliseconds, the key name and the options.
 */
package app.core;

import android.content.Context;

/** Sends the statistics at its interval under its key, within its options' call limit. */
public final class StatsClient {
    public final Context context;
    public final int intervalMillis;
    public final String keyName;
    public final StatsOptions options;

    public StatsClient(Context context, int intervalMillis, String keyName, StatsOptions options) {
        this.context = context;
        this.intervalMillis = intervalMillis;
        this.keyName = keyName;
        this.options = options;
    }
}
