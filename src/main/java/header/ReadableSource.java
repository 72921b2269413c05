package header;

import java.io.IOException;

/**
 * Reads the header bytes of an image one at a time (Glide's image header parser reads through it).
 */
public interface ReadableSource {
    /** Two bytes, big-endian. */
    int readUInt16() throws IOException;

    /** One unsigned byte; EndOfStreamException at the end. */
    short readByte() throws IOException;

    /** Skips up to count bytes and returns how many were skipped. */
    long skip(long count) throws IOException;
}
