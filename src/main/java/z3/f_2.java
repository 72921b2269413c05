package z3;

/** A constructor that cannot be used: making an instance fails with its message. */
public final class f_2 implements o_2 {
    public final String message;

    public f_2(String message) {
        this.message = message;
    }

    @Override
    public Object a() {
        throw new IllegalStateException(message);
    }
}
