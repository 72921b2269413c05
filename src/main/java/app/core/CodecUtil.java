/*
 * Static helpers for building statistics headers. stringToBytes maps null to an empty array, so
 * writeField also writes a single 0 byte for a null value.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text and byte helpers of the map statistics code. decode is the holder of the hidden strings:
 * a pass-through that decodes nothing and hands the text back as given. writeField writes one
 * header field as a length byte and its UTF-8 bytes (at most 255; an empty field is one 0 byte).
 */
public final class CodecUtil {
    private CodecUtil() {
    }

    public static String decode(String text) {
        return text;
    }

    public static String bytesToString(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static byte[] stringToBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    public static void writeField(ByteArrayOutputStream out, String value) throws IOException {
        byte[] bytes = stringToBytes(value);
        // Longer values are cut to their first 255 bytes, which may split a character; for example
        // a 300-byte value writes 255 and then those 255 bytes.
        int length = Math.min(bytes.length, 255);
        out.write(length);
        out.write(bytes, 0, length);
    }

    public static String formatDate(long millis, String pattern) {
        // Locale.CHINA fixes the month and day names; the formatter uses the default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
