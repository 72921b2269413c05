/*
 * Names the files of one BlobCache key inside the cache directory: value index i is key.i clean
 * and key.i.tmp dirty, so key "a" with index 0 gives a.0 and a.0.tmp.
 */
package app.location;

import java.io.File;

/** One entry of a BlobCache: whether it can be read, its open edit, and its value files. */
public final class BlobEntry {
    public final BlobCache cache;
    public final String key;
    public boolean readable;
    public EditSession currentEditor;

    public BlobEntry(BlobCache cache, String key) {
        this.cache = cache;
        this.key = key;
    }

    public final File cleanFile(int index) {
        return new File(cache.directory, key + "." + index);
    }

    public final File dirtyFile(int index) {
        return new File(cache.directory, key + "." + index + ".tmp");
    }
}
