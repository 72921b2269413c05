/*
 * A plain mutable holder with no locking; callers coordinate access.
 */
package app.location;

/** The state of a request builder: whether it was started and when it was last used. */
public final class StateHolder {
    public boolean started;
    public long lastUsed;
}
