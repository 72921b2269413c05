/*
 * Its identity transform makes it the end point of a ByteEncoderStage chain.
 */
package app.core;

/** The start of a byte encoder chain: hands the bytes on unchanged. */
public final class ByteSource {
    public byte[] transform(byte[] data) {
        return data;
    }
}
