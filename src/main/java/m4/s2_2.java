package m4;

/** The reply state of a location request: i the error code text. */
public final class s2_2 {
    public String i;
}
