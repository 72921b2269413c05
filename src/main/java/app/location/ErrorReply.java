/*
 * A plain holder of two text fields, both null until set.
 */
package app.location;

/** The code and next action sent back with a failed location request. */
public final class ErrorReply {
    public String code;
    public String action;
}
