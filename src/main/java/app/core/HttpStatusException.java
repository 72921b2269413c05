/*
 * Keeps the status, message and headers as fields beside the exception text, which reads "http
 * status " followed by the code and the message, e.g. "http status 404 Not Found".
 */
package app.core;

import java.util.Map;

/** A map request answered with a status other than 200 (304: not modified). */
public final class HttpStatusException extends RequestException {
    public final int statusCode;
    public final String message;
    public final Map headers;

    public HttpStatusException(int statusCode, String message, Map headers) {
        super("http status " + statusCode + " " + message);
        this.statusCode = statusCode;
        this.message = message;
        this.headers = headers;
    }
}
