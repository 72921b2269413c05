/*
 * Wraps a single PinfoBodyEncoder, fixed at construction.
 */
package app.core;

/** The body encoder a log upload uses. */
public final class EncoderChain {
    public final PinfoBodyEncoder encoder;

    public EncoderChain(PinfoBodyEncoder encoder) {
        this.encoder = encoder;
    }
}
