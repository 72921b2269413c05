/*
 * Holds one request's settings for HttpRequester: url, headers and body are what is sent, and
 * timeout bounds connecting and reading unless peerIp is positive. getEndpoint falls back to url
 * when endpoint is unset, and subclasses may override the getters.
 */
package app.location;

import java.util.HashMap;
import java.util.Map;

/**
 * A request of the location and map code. type picks the attempt plan (4 and 5: no fallback),
 * mode is 1 for the plain URL and 2 for the routed one, timeout is in ms; shrinkCode and peerIp
 * are set for the attempt being made. A request with no body is sent as GET.
 */
public class HttpRequest {
    public String url;
    public String endpoint;
    public String hostOverride;
    public boolean routeHint;
    public int mode = 1;
    public int type;
    public int timeout = 20000;
    public int shrinkCode;
    public int peerIp;
    public byte[] body;
    /**
     * Final and created with each request, so callers add headers to this map rather than replace
     * it.
     */
    public final Map<String, String> headers = new HashMap<>();

    public String getUrl() {
        return url;
    }

    public String getEndpoint() {
        return endpoint != null ? endpoint : url;
    }

    public String getHostOverride() {
        return hostOverride;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte[] getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
