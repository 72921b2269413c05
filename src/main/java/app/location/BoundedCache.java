/*
 * A LinkedHashMap in access order, so each get moves the entry to the end and the entry evicted is
 * the one left untouched longest.
 */
package app.location;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map that keeps at most maxSize entries, dropping the least recently used one. */
public final class BoundedCache extends LinkedHashMap<Object, Object> {
    public final int maxSize;

    public BoundedCache(int maxSize) {
        // 16 and 0.75 are the initial capacity and load factor; true selects access order over
        // insertion order.
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        // Checked after each insertion; with maxSize 2, putting a third key removes the eldest and
        // leaves 2.
        return size() > maxSize;
    }
}
