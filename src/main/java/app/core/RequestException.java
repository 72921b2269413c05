/*
 * Base of the map request failures; the two-argument form keeps the underlying cause.
 */
package app.core;

/** A map request that failed. */
public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
