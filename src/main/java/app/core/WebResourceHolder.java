/*
 * A four-slot holder whose untyped fields change meaning with its use; callers cast them back to
 * the type they expect.
 */
package app.core;

import android.net.Uri;

/**
 * The map web view's holder of one request or one response, and of the web cache's settings.
 * As a request: b the context, c the map key, d the Uri, e the request headers.
 * As a response: b the body bytes, c the response headers.
 * As the cache settings: b the loaded images by id, c the cache directory, d the assets folder,
 * e the context.
 */
public final class WebResourceHolder {
    public Object b;
    public Object c;
    public Object d;
    public Object e;

    public WebResourceHolder() {
    }

    /**
     * Readies the request before it is sent: the Uri in d gets the map key from c as its "key"
     * parameter, unless it already has one.
     */
    public final void addMapKey() {
        if (d instanceof Uri && c != null) {
            Uri uri = (Uri) d;
            // getQueryParameter throws on a non-hierarchical Uri such as mailto:, so those are
            // left as they are. A Uri with the query x=1 and the key k gets the query x=1&key=k.
            if (uri.isHierarchical() && uri.getQueryParameter("key") == null) {
                d = uri.buildUpon().appendQueryParameter("key", c.toString()).build();
            }
        }
    }
}
