/*
 * Converts between text and UTF-8 bytes with null handling. toText and bytesToString map null to
 * null, while encodeBytes and bytes map null to an empty array. decode, decodeText and encode
 * return their argument unchanged.
 */
package app.location;

import java.nio.charset.StandardCharsets;

/**
 * Text and byte helpers of the location code. The SDK hides its fixed strings behind decode and
 * decodeText; here they are a pass-through that decodes nothing and hands the text back as given
 * (the hidden strings stay hidden). encode is the same pass-through in the other direction.
 */
public final class Codec {
    public static String decode(String text) {
        return text;
    }

    public static String decodeText(String text) {
        return text;
    }

    public static String encode(String text) {
        return text;
    }

    public static String toText(byte[] data) {
        // Invalid UTF-8 sequences become replacement characters rather than causing an exception.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String bytesToString(byte[] data) {
        return toText(data);
    }

    public static byte[] encodeBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] bytes(byte[] data) {
        return data == null ? new byte[0] : data;
    }
}
