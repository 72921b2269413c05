/*
 * Holds one compile-time constant, which the compiler inlines wherever it is read.
 */
package m4;

/** The location SDK's service constants; a is the service's protocol version. */
public final class l4 {
    public static final int a = 1;
}
