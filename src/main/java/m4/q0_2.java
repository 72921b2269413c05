package m4;

/** A key and value pair the SDK's adapters hand on. */
public final class q0_2 {
    public Object a;
    public Object b;
}
