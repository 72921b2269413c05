/*
 * An immutable bundle of the statistics update request's context, secure flag, connect and read
 * timeouts, name and byte limit, all fixed at construction, so an instance can be passed around
 * and read unchanged.
 */
package app.location;

import android.content.Context;

/** Options of the statistics update request. */
public final class RequestOptions {
    public final Context context;
    public final boolean secure;
    public final int connectTimeout;
    public final int readTimeout;
    public final String name;
    public final int maxBytes;

    public RequestOptions(Context context, boolean secure, int connectTimeout, int readTimeout, String name, int maxBytes) {
        this.context = context;
        this.secure = secure;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.name = name;
        this.maxBytes = maxBytes;
    }
}
