/*
 * Hands out EditSessions under the cache lock. edit makes a new HostEntry for the key and a
 * session over it, and records that session as the entry's editor. close only sets the closed
 * flag.
 */
package app.location;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A disk cache of values in one directory; each entry has valueCount values, written through an
 * EditSession to dirty files. Writes that cannot open a file go to nullStream and are dropped.
 */
public final class Host implements Closeable {
    /**
     * Discards every byte, so writes to it always succeed and store nothing.
     */
    public static final OutputStream nullStream = new OutputStream() {
        @Override
        public void write(int b) {
        }
    };

    public final File directory;
    public final int valueCount;
    public boolean closed;

    public Host(File directory, int valueCount) {
        this.directory = directory;
        this.valueCount = valueCount;
    }

    public final synchronized EditSession edit(String key) {
        HostEntry entry = new HostEntry(this, key);
        EditSession session = new EditSession(this, entry);
        // Without this link the entry would not show that an edit is open.
        entry.currentEditor = session;
        return session;
    }

    @Override
    public synchronized void close() throws IOException {
        closed = true;
    }
}
