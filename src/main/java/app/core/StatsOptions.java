/*
 * rule is fixed at construction; name stays null until a caller sets it.
 */
package app.core;

/** Options of the statistics client: its call limit and the configuration name. */
public final class StatsOptions {
    public final RateLimitRule rule;
    public String name;

    public StatsOptions(RateLimitRule rule) {
        this.rule = rule;
    }
}
