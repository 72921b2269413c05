/*
 * Wraps bytes; toBytes turns a null array into an empty one, so callers always get an array.
 */
package app.location;

/** One piece of statistics data, saved as its bytes. */
public final class Chunk {
    public final byte[] data;

    public Chunk(byte[] data) {
        this.data = data;
    }

    public final byte[] toBytes() {
        return data == null ? new byte[0] : data;
    }
}
