/*
 * Per-key state that FileCache keeps in memory: readable is recomputed at each completed edit, and
 * currentEditor is non-null while an edit is open.
 */
package app.location;

import java.io.File;

/** One entry of a FileCache: its value files, whether it can be read, and its open edit. */
public final class FileEntry {
    public final String key;
    public final File[] files;
    public boolean readable;
    public EditSession currentEditor;

    public FileEntry(String key, File[] files) {
        this.key = key;
        this.files = files;
    }
}
