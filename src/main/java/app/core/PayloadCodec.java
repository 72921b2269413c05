package app.core;

/**
 * Holder of the device settings' hidden strings: a pass-through that decodes nothing and hands
 * the text back as given.
 */
public final class PayloadCodec {
    public static String decode(String text) {
        return text;
    }
}
