/*
 * Collects location records in a pending list and moves them into records on flush; both methods
 * are synchronized on the manager, so a record added during a flush is neither lost nor moved
 * twice.
 */
package app.location;

import java.util.ArrayList;

/**
 * Location records waiting for upload. flush moves the pending ones into records; pendingFlush
 * tells that some wait.
 */
public final class RecordManager {
    public final ArrayList records = new ArrayList();
    public final ArrayList pending = new ArrayList();
    public boolean pendingFlush;

    public final synchronized void add(Object record) {
        pending.add(record);
        pendingFlush = true;
    }

    public final synchronized void flush(boolean all) {
        records.addAll(pending);
        pending.clear();
        pendingFlush = false;
    }
}
