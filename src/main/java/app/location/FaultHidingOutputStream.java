/*
 * Wraps an edit's output stream so that each write, flush and close goes straight to the wrapped
 * stream, and any IOException becomes hasErrors = true instead of being thrown. Once set,
 * hasErrors is never cleared by this class.
 */
package app.location;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The output stream of an edit: write failures are not thrown but remembered in hasErrors, so the
 * edit can be dropped instead of committed. kind is the cache kind of the session (0 Host,
 * 1 BlobCache).
 */
public final class FaultHidingOutputStream extends FilterOutputStream {
    public final EditSession session;
    public final int kind;
    public boolean hasErrors;

    public FaultHidingOutputStream(EditSession session, OutputStream out, int kind) {
        super(out);
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void write(int oneByte) {
        try {
            out.write(oneByte);
        } catch (IOException e) {
            hasErrors = true;
        }
    }

    /**
     * Overriding the array form matters, because FilterOutputStream's default sends one byte at a
     * time through write(int); this passes the whole range in one call.
     */
    @Override
    public void write(byte[] buffer, int offset, int length) {
        try {
            out.write(buffer, offset, length);
        } catch (IOException e) {
            hasErrors = true;
        }
    }

    @Override
    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            hasErrors = true;
        }
    }

    @Override
    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            hasErrors = true;
        }
    }
}
