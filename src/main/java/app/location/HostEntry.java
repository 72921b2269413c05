/*
 * Names a Host entry's files inside the cache directory: index i of key k is k.i clean and k.i.tmp
 * dirty, so key "x" with index 1 gives x.1 and x.1.tmp.
 */
package app.location;

import java.io.File;

/** One entry of a Host: whether it can be read, its open edit, and its value files. */
public final class HostEntry {
    public final Host cache;
    public final String key;
    public boolean readable;
    public EditSession currentEditor;

    public HostEntry(Host cache, String key) {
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
