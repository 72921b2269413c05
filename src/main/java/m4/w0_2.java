package m4;

/** A request of the location SDK: a the client session id, d the reply headers, e the key. */
public final class w0_2 {
    public String a;
    public Object d;
    public Object e;
}
