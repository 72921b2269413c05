/*
 * An entry whose identity is its key alone: equals and hashCode ignore value and weight, so a set
 * or map keeps one entry per key.
 */
package app.location;

/**
 * A keyed entry with a value and a weight; entries with the same key are equal.
 */
public final class TimedEntry {
    public final String key;
    public long value;
    public long weight;

    public TimedEntry(String key, long value) {
        this.key = key;
        this.value = value;
        // The weight starts equal to the value; both stay mutable.
        this.weight = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimedEntry)) {
            return false;
        }
        String other = ((TimedEntry) o).key;
        return key == null ? other == null : key.equals(other);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
