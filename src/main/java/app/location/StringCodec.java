package app.location;

/**
 * Holder of the network code's hidden strings: a pass-through that decodes nothing and hands the
 * text back as given.
 */
public final class StringCodec {
    public static String decode(String text) {
        return text;
    }
}
