/*
 * Every DataDecoder method here yields an InputStream. Byte arrays and decoded data URIs are
 * wrapped in memory, and files are opened from disk. close just closes whichever stream it is
 * given, whatever produced it.
 */
package app.asset;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The DataDecoder that gives InputStreams: over bytes, over the base64 payload of a
 * "data:image/...;base64," URI, or over a file.
 */
public final class StreamDecoder implements DataDecoder {
    public final int type;

    public StreamDecoder(int type) {
        this.type = type;
    }

    @Override
    public Object convert(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public Object decode(String dataUri) throws IllegalArgumentException {
        // The checks run in order: the prefix, then a comma, then ";base64" ending the header
        // before the first comma. For example "data:image/png;base64,<payload>" passes, and its
        // payload is everything after that comma.
        if (!dataUri.startsWith("data:image")) {
            throw new IllegalArgumentException("Not a valid image data URL.");
        }
        int comma = dataUri.indexOf(',');
        if (comma == -1) {
            throw new IllegalArgumentException("Missing comma in data URL.");
        }
        if (!dataUri.substring(0, comma).endsWith(";base64")) {
            throw new IllegalArgumentException("Not a base64 image data URL.");
        }
        // Base64.DEFAULT throws IllegalArgumentException on a malformed payload, and
        // ConvertingFetcher reports that exception as a load failure.
        return new ByteArrayInputStream(Base64.decode(dataUri.substring(comma + 1), Base64.DEFAULT));
    }

    @Override
    public Object open(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    @Override
    public void close(Object data) throws IOException {
        ((InputStream) data).close();
    }

    @Override
    public Class getDataClass() {
        return InputStream.class;
    }
}
