/*
 * Subclasses supply the counting and checking; next only links rules so a caller can walk them in
 * turn.
 */
package app.core;

/**
 * A limit on the statistics calls; rules can be chained through next. getLimit is the day's
 * limit, addCount records calls, isAvailable tells whether more calls may be made today.
 */
public abstract class RateLimitRule {
    public RateLimitRule next;

    public abstract int getLimit();

    public abstract void addCount(int count);

    public abstract boolean isAvailable();
}
