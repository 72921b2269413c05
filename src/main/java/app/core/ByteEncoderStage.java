/*
 * Data moves forward from the stage transform is called on: its encode runs first, then the
 * transform of next. The chain ends at a ByteSource, or at a next of any other type including
 * null, and returns the last output. The base write only forwards the bytes.
 */
package app.core;

/**
 * A stage of the map statistics' byte encoder chain (DeviceInfoTransform, PinfoBodyEncoder):
 * encode gives this stage's output for its input, transform runs encode and hands the result to
 * the next stage (another ByteEncoderStage, or the chain's ByteSource start), write passes written
 * bytes on to the next stage that keeps them.
 */
public abstract class ByteEncoderStage {
    public final int kind;
    public final Object next;

    public ByteEncoderStage(int kind, Object next) {
        this.kind = kind;
        this.next = next;
    }

    public abstract byte[] encode(byte[] data) throws Exception;

    public byte[] transform(byte[] data) throws Exception {
        byte[] out = encode(data);
        if (next instanceof ByteEncoderStage) {
            return ((ByteEncoderStage) next).transform(out);
        }
        if (next instanceof ByteSource) {
            return ((ByteSource) next).transform(out);
        }
        return out;
    }

    public void write(byte[] data) {
        if (next instanceof ByteEncoderStage) {
            ((ByteEncoderStage) next).write(data);
        }
    }
}
