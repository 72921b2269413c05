/*
 * With a null delegate, get and put both return null: there is no cached answer and nothing is
 * stored, so connections go to the network. Otherwise every call goes straight to the delegate
 * with its arguments unchanged.
 */
package app.core;

import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/** The process-wide response cache, passing every call on to the cache it wraps (if any). */
public final class CacheResponseWrapper extends ResponseCache {
    public final ResponseCache delegate;

    public CacheResponseWrapper(ResponseCache delegate) {
        this.delegate = delegate;
    }

    @Override
    public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) throws IOException {
        return delegate == null ? null : delegate.get(uri, method, headers);
    }

    @Override
    public CacheRequest put(URI uri, URLConnection connection) throws IOException {
        return delegate == null ? null : delegate.put(uri, connection);
    }
}
