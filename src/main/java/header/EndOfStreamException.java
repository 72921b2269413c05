/*
 * Checked IOException with a fixed message, so callers catch it along with other IOExceptions.
 */
package header;

import java.io.IOException;

/**
 * A ReadableSource reached the end of its data before the header was read.
 */
public final class EndOfStreamException extends IOException {
    public EndOfStreamException() {
        super("Unexpectedly reached end of a file");
    }
}
