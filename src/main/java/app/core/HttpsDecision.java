/*
 * A single mutable flag that stays true until a caller sets it false.
 */
package app.core;

/** Whether map requests go over HTTPS; on by default, as the SDK decides. */
public final class HttpsDecision {
    public boolean useHttps = true;
}
