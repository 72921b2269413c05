/*
 * One q1_2 is created when the class loads and is shared by every reader.
 */
package m4;

/** Holds the location SDK's shared executor. */
public final class o1_2 {
    public static final q1_2 d = new q1_2();
}
