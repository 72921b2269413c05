package androidx.fragment.app;

/**
 * A stage of the map statistics' byte encoder chain (DeviceInfoTransform, PinfoBodyEncoder):
 * d gives this stage's output for its input, transform runs d and hands the result to the next
 * stage (another g, or the chain's app.core.ByteSource start), e passes written bytes on to the
 * next stage that keeps them.
 */
public abstract class g {
    public final int kind;
    public final Object next;

    public g(int kind, Object next) {
        this.kind = kind;
        this.next = next;
    }

    public abstract byte[] d(byte[] data) throws Exception;

    public byte[] transform(byte[] data) throws Exception {
        byte[] out = d(data);
        if (next instanceof g) {
            return ((g) next).transform(out);
        }
        if (next instanceof app.core.ByteSource) {
            return ((app.core.ByteSource) next).transform(out);
        }
        return out;
    }

    public void e(byte[] data) {
        if (next instanceof g) {
            ((g) next).e(data);
        }
    }
}
