/*
 * Adds public status code and message fields that start as 200 and "OK". The constructor passes
 * the MIME type, encoding and stream to WebResourceResponse unchanged.
 */
package app.core;

import android.webkit.WebResourceResponse;

import java.io.InputStream;

/** A web resource answer of the map page, with the status it came with. */
public final class CachedResponse extends WebResourceResponse {
    public int statusCode = 200;
    public String statusMessage = "OK";

    public CachedResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
