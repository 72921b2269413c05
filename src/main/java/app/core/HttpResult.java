/*
 * An immutable pair; the one-argument constructor leaves data null, for results that carry no body
 * bytes.
 */
package app.core;

/** The result of a map request: the answer for the web view and the body bytes (null if none). */
public final class HttpResult {
    public final CachedResponse response;
    public final byte[] data;

    public HttpResult(CachedResponse response) {
        this(response, null);
    }

    public HttpResult(CachedResponse response, byte[] data) {
        this.response = response;
        this.data = data;
    }
}
