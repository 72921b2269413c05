package app.location;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Edit handle for one entry of one of three cache types. kind selects the type: 0 Host, 1
 * BlobCache, 2 FileCache. The casts in each method depend on it.
 */
public final class EditSession {

    public final Object editor;
    public final boolean[] writtenFlags;
    public final Closeable entry;
    public final int kind;
    public boolean committed;

    public EditSession(Host host, HostEntry item) {
        this.kind = 0;
        this.entry = host;
        this.editor = item;
        // One flag per value, created only for entries not yet readable. For readable entries it
        // stays null, and every write to it is guarded by that same readable check.
        this.writtenFlags = item.readable ? null : new boolean[host.valueCount];
    }

    public EditSession(FileCache cache, FileEntry fileEntry) {
        this.kind = 2;
        this.entry = cache;
        this.editor = fileEntry;
        this.writtenFlags = fileEntry.readable ? null : new boolean[cache.valueCount];
    }

    public EditSession(BlobCache entry, BlobEntry diskItem) {
        this.kind = 1;
        this.entry = entry;
        this.editor = diskItem;
        this.writtenFlags = diskItem.readable ? null : new boolean[entry.valueCount];
    }

    /**
     * Opens an output stream for the first value of the edited entry.
     */
    public OutputStream newOutputStream() {
        // Kind 0 is handled as a Host. Every other kind is treated as a BlobCache.
        switch (this.kind) {
            case 0: {
                Host host = (Host) this.entry;
                if (host.valueCount <= 0) {
                    throw new IllegalArgumentException("Expected index 0 to be greater than 0 and less than the maximum value count of "
                            + ((Host) this.entry).valueCount);
                }
                synchronized (host) {
                    HostEntry item = (HostEntry) this.editor;
                    // Only the session currently registered on the entry may write. Any other
                    // session gets IllegalStateException.
                    if (item.currentEditor != this) {
                        throw new IllegalStateException();
                    } else {
                        if (!item.readable) {
                            // Records that value 0 was written for an entry that is not yet
                            // readable.
                            this.writtenFlags[0] = true;
                        }

                        File file = item.dirtyFile(0);

                        FileOutputStream stream = null;
                        try {
                            stream = new FileOutputStream(file);
                        } catch (FileNotFoundException e) {
                            // Make missing directories
                            ((Host) this.entry).directory.mkdirs();
                            try {
                                // One retry after creating the directory. If it still fails, the
                                // shared null stream is returned instead of an exception being
                                // thrown.
                                stream = new FileOutputStream(file);
                            } catch (FileNotFoundException e2) {
                                return Host.nullStream;
                            }
                        }
                        // The last argument matches this branch's kind, 0 for Host.
                        return new FaultHidingOutputStream(this, stream, 0);
                    }
                }
            }
            default: {
                BlobCache cache = (BlobCache) this.entry;
                if (cache.valueCount <= 0) {
                    throw new IllegalArgumentException("Expected index 0 to be greater than 0 and less than the maximum value count of "
                            + ((BlobCache) this.entry).valueCount);
                }
                synchronized (cache) {
                    BlobEntry item = (BlobEntry) this.editor;
                    if (item.currentEditor != this) {
                        throw new IllegalStateException();
                    } else {
                        if (!item.readable) {
                            this.writtenFlags[0] = true;
                        }
                        File file = item.dirtyFile(0);
                        FileOutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(file);
                        } catch (FileNotFoundException e) {
                            ((BlobCache) this.entry).directory.mkdirs();
                            try {
                                outputStream = new FileOutputStream(file);
                            } catch (FileNotFoundException e2) {
                                // Drop edits
                                return BlobCache.nullStream;
                            }
                        }
                        // The last argument matches this branch's kind, 1 for BlobCache.
                        return new FaultHidingOutputStream(this, outputStream, 1);
                    }
                }
            }
        }
    }

    public void commit() throws IOException {
        // Assumes a FileCache session. Other kinds fail the cast.
        FileCache.completeEdit((FileCache) this.entry, this, false);
    }

    public File getFile() {
        File file;
        synchronized ((FileCache) this.entry) {
            FileEntry fileEntry = (FileEntry) this.editor;
            if (fileEntry.currentEditor != this) {
                throw new IllegalStateException();
            } else {
                if (!fileEntry.readable) {
                    this.writtenFlags[0] = true;
                }

                // files[0] is returned under the cache lock. The directory is recreated if it has
                // gone, so the caller can write to the returned path.
                file = fileEntry.files[0];
                if (!((FileCache) this.entry).directory.exists()) {
                    ((FileCache) this.entry).directory.mkdirs();
                }
            }
        }
        return file;
    }
}
