/*
 * decode returns its argument unchanged, so null stays null and any text passes through as is.
 */
package app.location;

/**
 * Holder of the network code's and the device settings' hidden strings: a pass-through that
 * decodes nothing and hands the text back as given.
 */
public final class StringCodec {
    public static String decode(String text) {
        return text;
    }
}
