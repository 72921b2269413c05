/*
 * Opens an HttpURLConnection to the request URL, applies the timeout and headers, and POSTs the
 * body when there is one. It reads the whole reply into memory only for status 200. Every failure
 * leaves as InvalidParamException with code 21, and the connection is disconnected in every case.
 */
package app.location;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Makes one HTTP attempt of a request and returns the reply (body, data and headers in a
 * LocationClient). A failed connection throws InvalidParamException with code 21.
 */
public final class HttpRequester {
    public LocationClient execute(HttpRequest request) throws InvalidParamException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // A positive peerIp is used for both timeouts in place of timeout; with peerIp 0 and
            // the default timeout, both are 20000 ms.
            int timeout = request.peerIp > 0 ? request.peerIp : request.timeout;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            // Without a body the method stays GET, which is HttpURLConnection's default.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // Any other status fails, including other 2xx codes such as 204, and the reply body is
            // then not read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new InvalidParamException("http status " + status, 21);
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
            }
            LocationClient reply = new LocationClient();
            reply.body = buffer.toByteArray();
            // data and body refer to the same array.
            reply.data = reply.body;
            reply.headers = connection.getHeaderFields();
            return reply;
        } catch (InvalidParamException e) {
            // Rethrown unchanged so the status failure keeps its own message instead of being
            // wrapped below.
            throw e;
        } catch (Exception e) {
            // Timeouts, unknown hosts and malformed URLs all end here; the message carries the
            // cause's text, not the cause object.
            throw new InvalidParamException("http connect failed: " + e, 21);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
