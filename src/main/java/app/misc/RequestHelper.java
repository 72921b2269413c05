/*
 * Collects handed-over records in one static list shared by all helpers, guarded by synchronizing
 * on the list itself.
 */
package app.misc;

import java.util.ArrayList;
import java.util.List;

import app.core.EngineRegistry;

/**
 * Holds the location records that a record upload task hands over, until they are sent; one
 * helper is made for each engine registry.
 */
public final class RequestHelper {
    public static final List<Object> savedRecords = new ArrayList<>();
    public final EngineRegistry registry;

    public RequestHelper(EngineRegistry registry) {
        this.registry = registry;
    }

    /** Keeps a copy of the records; a null list keeps nothing. */
    public static void saveRecords(List<?> records) {
        if (records == null)
            return;
        synchronized (savedRecords) {
            // The elements are added, not the caller's list, so later changes to that list are not
            // seen here; readers of savedRecords should lock on it too.
            savedRecords.addAll(records);
        }
    }
}
