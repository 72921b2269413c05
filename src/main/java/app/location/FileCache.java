/*
 * Stores one file per key in the directory, named by the hex MD5 of the key, and keeps per-key
 * FileEntry state in memory. put opens an edit, writes the whole value straight to that file, then
 * completeEdit clears the editor and marks the entry readable only on success. get refuses entries
 * that are being edited or whose last write failed. edit, completeEdit and get lock the cache,
 * while put writes the file outside the lock, relying on the editor mark to keep other edits of
 * the key out.
 */
package app.location;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * A disk cache of byte values in one directory, one file per key (named by the key's MD5). An
 * entry is written through an EditSession and becomes readable when the edit completes.
 */
public final class FileCache implements Closeable {
    public final File directory;
    public final int valueCount = 1;
    /**
     * Filled lazily by edit; for a key edit has never seen, get reads straight from disk.
     */
    public final HashMap<String, FileEntry> entries = new HashMap<>();
    public boolean closed;

    public FileCache(File directory) {
        this.directory = directory;
    }

    public static FileCache open(File directory) throws IOException {
        // An existing directory is accepted as is; a missing one that mkdirs cannot create causes
        // an exception.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new FileCache(directory);
    }

    public static String fileName(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, giving a
                // 32-character name; b & 0xff turns a byte of -1 into 255, written as ff.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // Used when MD5 or UTF-8 is unavailable: the key's decimal hash code, which can be
            // negative and can be the same for different keys.
            return String.valueOf(key.hashCode());
        }
    }

    public final synchronized EditSession edit(String key) {
        FileEntry entry = entries.get(key);
        if (entry == null) {
            entry = new FileEntry(key, new File[]{new File(directory, fileName(key))});
            // A new entry reflects what is already on disk, so a file left from an earlier run is
            // readable.
            entry.readable = entry.files[0].exists();
            entries.put(key, entry);
        }
        // Only one edit per key at a time; a second caller gets null at once rather than waiting.
        if (entry.currentEditor != null) {
            return null;
        }
        EditSession session = new EditSession(this, entry);
        entry.currentEditor = session;
        return session;
    }

    public static void completeEdit(FileCache cache, EditSession session, boolean failed) throws IOException {
        synchronized (cache) {
            FileEntry entry = (FileEntry) session.editor;
            // A session that is not the entry's current editor, such as one completed a second
            // time, is rejected.
            if (entry.currentEditor != session) {
                throw new IllegalStateException();
            }
            entry.currentEditor = null;
            // readable also needs the file to exist, so a write that failed before creating the
            // file leaves the entry unreadable.
            entry.readable = !failed && entry.files[0].exists();
            session.committed = !failed;
        }
    }

    public final void put(String key, byte[] value) {
        EditSession session = edit(key);
        // A key already being edited makes put return without writing, so the value is dropped.
        if (session == null) {
            return;
        }
        // Starts true so that any path that fails to reach the assignment below, including an
        // unchecked exception, completes the edit as failed.
        boolean failed = true;
        try {
            try (FileOutputStream out = new FileOutputStream(session.getFile())) {
                out.write(value);
            }
            failed = false;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Always runs, so the editor mark is cleared; otherwise the key could never be
                // edited again.
                completeEdit(this, session, failed);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // The value stored under the key, or null when there is none, it is being written or its last
    // write failed.
    public final synchronized byte[] get(String key) {
        FileEntry entry = entries.get(key);
        // An entry absent from the map is not rejected here; the file check below decides.
        if (entry != null && (entry.currentEditor != null || !entry.readable)) {
            return null;
        }
        File file = new File(directory, fileName(key));
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The array is sized from the file length at the time of the call; read may return
            // fewer bytes, so the loop continues until the array is full or the stream ends.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public synchronized void close() {
        // Only sets the flag; the cache keeps no files open between calls.
        closed = true;
    }
}
