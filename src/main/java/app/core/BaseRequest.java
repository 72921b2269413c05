/*
 * Subclasses supply the URL, the headers and the parse hooks; performRequest is final, so the flow
 * itself stays fixed. It opens a fresh HttpURLConnection, copies the headers and reads a 200 body
 * fully into memory before parsing. The connection is disconnected in finally whatever the
 * outcome.
 */
package app.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A GET request of the map code. performRequest sends it with getHeaders; a 200 answer is handed
 * to parseNetworkResponse as a holder with b = the body bytes and c = the header map; any other
 * status throws HttpStatusException, and a failed connection RequestException.
 */
public abstract class BaseRequest {
    public final Context context;
    public final Object cacheEntry;
    public boolean allowCache;
    public boolean shouldRetry;
    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    public int timeout = 20000;

    public BaseRequest(Context context, Object cacheEntry) {
        this.context = context;
        this.cacheEntry = cacheEntry;
    }

    public abstract Map getHeaders();

    public abstract String getUrl();

    public abstract Object parseNetworkResponse(WebResourceHolder result);

    public abstract Object parseErrorData(byte[] errorData);

    public final Object performRequest() throws RequestException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(allowCache);
            Map headers = getHeaders();
            if (headers != null) {
                for (Object key : headers.keySet()) {
                    Object value = headers.get(key);
                    // Null keys and null values are skipped; other objects are sent as their
                    // toString text.
                    if (key != null && value != null) {
                        connection.setRequestProperty(key.toString(), value.toString());
                    }
                }
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // The status text and all response headers travel in the exception; the body of an
                // error answer is never read.
                throw new HttpStatusException(status, connection.getResponseMessage(), connection.getHeaderFields());
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, and the > 0 test stops the loop there.
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
            }
            WebResourceHolder result = new WebResourceHolder();
            result.b = buffer.toByteArray();
            result.c = connection.getHeaderFields();
            return parseNetworkResponse(result);
        } catch (RequestException e) {
            throw e;
        } catch (Exception e) {
            throw new RequestException("request failed: " + getUrl(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
