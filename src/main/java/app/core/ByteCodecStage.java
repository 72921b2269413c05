/*
 * Stages form a list linking back to the first one built. transform recurses to the oldest stage
 * first, so data passes through the stages in the order they were built. A null from any stage
 * makes the whole chain return null.
 */
package app.core;

import android.util.Base64;

import java.util.zip.Deflater;

/**
 * A byte transform stage, chained after the one given: mode 2 Base64 text, mode 3 deflate,
 * mode 4 unchanged. transform runs the chained stage first.
 */
public final class ByteCodecStage {
    public final ByteCodecStage previous;
    public final int mode;

    public ByteCodecStage(int mode) {
        this(null, mode);
    }

    public ByteCodecStage(ByteCodecStage previous, int mode) {
        this.previous = previous;
        this.mode = mode;
    }

    public final byte[] transform(byte[] data) {
        byte[] input = previous != null ? previous.transform(data) : data;
        if (input == null) {
            return null;
        }
        // Every mode other than 2 and 3, not only 4, returns its input unchanged.
        switch (mode) {
            case 2:
                return Base64.encode(input, Base64.NO_WRAP);
            case 3: {
                // Compresses at the default level with a zlib header. deflate is called until the
                // stream is finished, so output larger than the 1 KB buffer comes out in several
                // pieces. end then frees the deflater's native state.
                Deflater deflater = new Deflater();
                deflater.setInput(input);
                deflater.finish();
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (!deflater.finished()) {
                    int n = deflater.deflate(buffer);
                    out.write(buffer, 0, n);
                }
                deflater.end();
                return out.toByteArray();
            }
            default:
                return input;
        }
    }
}
