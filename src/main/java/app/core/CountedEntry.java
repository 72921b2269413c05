/*
 * Holds a fixed key, a replaceable value and an AtomicInteger counter seeded from the given count.
 */
package app.core;

import java.util.concurrent.atomic.AtomicInteger;

public final class CountedEntry {
    public final String key;
    public String value;
    public final AtomicInteger counter;

    public CountedEntry(String key, String value, int count) {
        this.key = key;
        this.value = value;
        this.counter = new AtomicInteger(count);
    }
}
