/*
 * An Exception that carries an int code beside its message; the one-argument constructor leaves
 * code at 0, and the two-argument one sets it.
 */
package app.location;

/**
 * A request that could not be made or answered. code tells the reason (21: the connection failed,
 * 0: unset).
 */
public final class InvalidParamException extends Exception {
    public int code;

    public InvalidParamException(String message) {
        super(message);
    }

    public InvalidParamException(String message, int code) {
        super(message);
        this.code = code;
    }
}
